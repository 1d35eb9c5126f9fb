/*
 * Renders each message as a single TextView row, left for incoming and right for outgoing. A
 * message containing ChatActivity.MEETING_ID_PREFIX becomes clickable. The text after that prefix
 * goes to the hosting ChatActivity, which joins the meeting for incoming messages and starts it
 * for outgoing ones.
 */
package com.dorbenix.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbenix.activities.ChatActivity;
import com.dorbenix.activities.R;
import com.dorbenix.model.ChatMessageModel;

/**
 * Incoming messages on the left, outgoing on the right; a tapped invitation starts or joins its meeting.
 */
public class ChatMessageListAdapter extends ArrayAdapter<ChatMessageModel> {

    public ChatMessageListAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the inflated layout's root to be a TextView. A recycled row keeps its
        // old listener, which is why the listener is reset below on every call, to null for plain
        // messages.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(
                R.layout.list_item_message, parent, false));
        final ChatMessageModel msg = getItem(position);
        row.setText(msg.getMessage());
        row.setGravity(msg.isIncomingMessage() ? Gravity.START : Gravity.END);
        // Only the first occurrence counts. Everything after the prefix, trimmed, is the meeting
        // number: a message ending in the prefix followed by " 123456789" yields "123456789".
        final int idStart = msg.getMessage().indexOf(ChatActivity.MEETING_ID_PREFIX);
        row.setOnClickListener(idStart < 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must have been built with the ChatActivity itself as its Context, or
                // this cast throws on the first tap.
                ChatActivity activity = (ChatActivity) getContext();
                String meetingNo = msg.getMessage().substring(idStart
                        + ChatActivity.MEETING_ID_PREFIX.length()).trim();
                if (msg.isIncomingMessage()) {
                    activity.joinMeeting(meetingNo);
                } else {
                    activity.startMeeting(meetingNo);
                }
            }
        });
        return row;
    }
}
