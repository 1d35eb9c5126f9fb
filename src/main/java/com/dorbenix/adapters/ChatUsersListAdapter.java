/*
 * Shows each roster user's display name next to their unread count. The count is read live from
 * the App singleton's chatCount map, keyed by the user's address, not from the model.
 */
package com.dorbenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbenix.activities.R;
import com.dorbenix.constants.App;
import com.dorbenix.model.ChatUserModel;

import java.util.ArrayList;

public class ChatUsersListAdapter extends ArrayAdapter<ChatUserModel> {

    public ChatUsersListAdapter(Context context, ArrayList<ChatUserModel> users) {
        super(context, R.layout.list_item_user, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_user, parent, false);
        }
        ChatUserModel user = getItem(position);
        // A missing entry and a count of 0 both show as blank. Storing 0 therefore clears the
        // badge just as removing the entry would.
        Integer count = App.getInstance().chatCount.get(user.getUser());
        ((TextView) convertView.findViewById(R.id.userName)).setText(user
                .getName());
        ((TextView) convertView.findViewById(R.id.chatCount))
                .setText(count == null || count == 0 ? "" : count.toString());
        return convertView;
    }
}
