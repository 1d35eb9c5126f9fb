/*
 * One-to-one chat screen over the XMPP connection held by App. onCreate reads the peer address and
 * roster position from the intent, resets that user's unread count, and loads the peer's cached
 * messages into the list adapter. It then creates a Smack Chat to the peer. Outgoing text is
 * encoded with SecurityUtils and sent before it is shown and cached. Incoming messages arrive
 * through App's ChatInListener callback, are filtered by sender, decoded and shown. The attach
 * button opens CreateMeetingActivity, and its result goes out as an invitation message; the
 * meeting listener registered in onCreate is removed in onDestroy.
 */
package com.dorbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.adapters.ChatMessageListAdapter;
import com.dorbenix.constants.App;
import com.dorbenix.model.ChatMessageModel;
import com.dorbenix.model.ChatUserModel;
import com.dorbenix.security.SecurityUtils;
import com.dorbenix.utilities.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class ChatActivity extends BaseActivity implements
        App.ChatInListener, MeetingServiceListener {

    /**
     * Numeric argument passed to startMeeting together with the user id and token.
     */
    private static final int STYPE = 100;
    private EditText chatMessage;
    private ChatMessageListAdapter chatMessageListAdapter;
    private ListView chatMessageListView;
    /**
     * Placed directly before the meeting ID in the invitation text that onActivityResult builds.
     */
    public static String MEETING_ID_PREFIX = "#$*";

    private ImageButton sendBtn;
    private ImageButton mAttachBtn;
    private TextView companionLabel;
    private String toAddress;
    private String mFirstName = "";
    private AbstractXMPPConnection connection;
    private Chat newChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Routes incoming chat messages to this screen. onBackPressed and onDestroy set the
        // listener back to null.
        App.getInstance().chatInListener = this;
        // Adds the meeting listener only when the SDK is already initialized. onDestroy removes it
        // under the same check.
        if (ZoomSDK.getInstance().isInitialized()) {
            ZoomSDK.getInstance().getMeetingService().addListener(this);
        }
        // With permitAll, the Smack send in showChatMessage can run on the main thread without a
        // StrictMode violation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        this.connection = App.getInstance().getChatConnection();
        toAddress = getIntent().getStringExtra("CHAT_TO");
        String friendName = getIntent().getStringExtra(
                "CHAT_TO_FRIEND");
        mFirstName = getIntent().getStringExtra("firstName");
        // pos defaults to 0 and indexes App's shared chat users list. That list must hold an entry
        // at pos, or get throws IndexOutOfBoundsException.
        int pos = getIntent().getIntExtra("CHAT_POS", 0);
        ArrayList<ChatUserModel> users = App.getInstance().getChatUsers();
        users.get(pos).setChatCount(0);
        chatMessageListView = findViewById(R.id.messagesContainer);
        chatMessage = findViewById(R.id.messageEdit);
        sendBtn = findViewById(R.id.chatSendButton);
        mAttachBtn = findViewById(R.id.attachButton);

        // initializing companionLabel
        companionLabel = findViewById(R.id.companionLabel);
        companionLabel.setText(friendName);
        // An unauthenticated connection is restarted on a background thread. Setup continues
        // without waiting for it.
        if (connection != null) {
            if (!connection.isAuthenticated()) {
                Log.e("Chat activity", "auth failed");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().startConnection();
                    }
                }).start();
            }
        }
        chatMessageListAdapter = new ChatMessageListAdapter(this, 0);
        // ALWAYS_SCROLL keeps the newest message in view as items are added.
        chatMessageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatMessageListView.setAdapter(chatMessageListAdapter);
        List<ChatMessageModel> msgList = null;
        // Cached messages are keyed by peer address. Any exception while reading leaves msgList
        // null, and the list then starts empty.
        try {
            msgList = App.getInstance().getChatMessages().get(toAddress);
        } catch (Exception e) {

        }

        if (msgList != null) {
            chatMessageListAdapter.addAll(msgList);
        }
        // Selects the last item after every adapter change. For example, with 5 messages the
        // selection becomes index 4.
        chatMessageListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                chatMessageListView.setSelection(chatMessageListAdapter
                        .getCount() - 1);
            }
        });

        // Creates one Chat per screen and reuses it for every send in showChatMessage.
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        newChat = chatManager.createChat(toAddress);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, a toast is shown and the typed text stays in the field.
                if (isNetworkAvailable()) {
                    showChatMessage(false, chatMessage.getText().toString());
                } else {
                    Utility.showLongToast(
                            ChatActivity.this,
                            getString(R.string.network_not_available));
                }
            }
        });

        mAttachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleMeeting();
            }
        });
    }

    /**
     * Outgoing messages are ignored when empty. Otherwise they are encoded and sent first, and any
     * send failure returns before anything is shown. So only text the send call accepted reaches
     * the list. Incoming messages skip sending. Both kinds are then added to the adapter on the UI
     * thread, which triggers the scroll observer.
     */
    private void showChatMessage(final boolean isIncomingMessage,
                                 final String message) {
        if (!isIncomingMessage) {
            if (message.length() == 0) {
                return;
            }

            try {
                newChat.sendMessage(SecurityUtils
                        .encodeServiceRequestWithDES(message));

            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Utility.showLongToast(this,
                        getString(R.string.network_not_available));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatMessageModel msg = new ChatMessageModel();
                msg.setIncomingMessage(isIncomingMessage);
                msg.setMessage(message);
                // Only outgoing messages are stored in App's per-peer cache by this method.
                if (!isIncomingMessage) {
                    App.getInstance().addMessage(toAddress, msg);
                }
                chatMessage.setText("");
                chatMessageListAdapter.add(msg); // This will update the listview
            }
        });
    }

    /**
     * Request code 21 goes out both as an extra and as the result code that onActivityResult
     * matches.
     */
    private void scheduleMeeting() {
        Intent intent = new Intent(ChatActivity.this,
                CreateMeetingActivity.class);
        intent.putExtra("requestCode", 21);
        startActivityForResult(intent, 21);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request 21 with RESULT_OK is handled, and in that case data must be non-null.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                String meetingId = data.getStringExtra("MEETING_ID");
                String startTime = data.getStringExtra("START_TIME");
                String topic = data.getStringExtra("TOPIC");
                String timeZone = data.getStringExtra("TIME_ZONE");
                String dateAndTime = data.getStringExtra("DateAndTime");
                SharedPreferences sharedPreferences = this
                        .getApplicationContext().getSharedPreferences(
                                "DirectoryAppSettings", Context.MODE_PRIVATE);
                // Builds the invitation from the stored first and last names, topic, date and
                // time, time zone, and prefixed meeting ID. A meeting ID "123" ends the text as
                // "Meeting ID: #$*123". The text is then sent like any typed message.
                String path = sharedPreferences.getString("firstName", "")
                        + " "
                        + sharedPreferences.getString("lastName", "")
                        + " is inviting you to a scheduled meeting."
                        + " Topic: " + topic + " Time: " + dateAndTime + " " + timeZone
                        + " Meeting ID: " + MEETING_ID_PREFIX + meetingId;
                showChatMessage(false, path);
            }

        }
    }

    /**
     * Converts a timestamp in "yyyy-MM-dd'T'HH:mm:ssZ" form to "MMM-dd-yyyy hh:mm". It returns ""
     * if formatting throws, for example on null input.
     */
    private String getDateTime(String startTime) {
        String dateTime = "";
        try {
            dateTime = formatDateWithFormats(startTime,
                    "yyyy-MM-dd'T'HH:mm:ssZ", "MMM-dd-yyyy hh:mm");
        } catch (Exception e) {

        }
        return dateTime;
    }

    /**
     * Both formats use the default locale. On a ParseException, the trimmed input is returned
     * unchanged.
     */
    private String formatDateWithFormats(String dateString, String ipFormat,
                                         String opFormat) {
        String outputDate;
        DateFormat inputFormat = new SimpleDateFormat(ipFormat);
        DateFormat outputFormat = new SimpleDateFormat(opFormat);
        outputDate = dateString.trim();
        try {
            Date date = inputFormat.parse(dateString.trim());
            outputDate = outputFormat.format(date);
        } catch (ParseException e) {
        }

        return outputDate;
    }

    /**
     * Shows only messages whose sender, cut at the first "/" to drop the resource, equals
     * toAddress.
     */
    private void filterAndShowMessage(Message msg, String from) {
        try {
            if (msg.getFrom().split("/")[0].equals(toAddress)) {
                String message = SecurityUtils
                        .decodeServiceResponseWithDES(msg.getBody());
                showChatMessage(true, message);
            }
        } catch (Exception e) {
            showChatMessage(true, SecurityUtils
                    .decodeServiceResponseWithDES(msg.getBody()));
        }
    }

    /**
     * Entry point for App's ChatInListener. Sender filtering and decoding happen in
     * filterAndShowMessage.
     */
    @Override
    public void chatMessage(Message msg) {
        filterAndShowMessage(msg, msg.getFrom());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default. Unregistering here stops
        // further message callbacks before onDestroy runs.
        super.onBackPressed();
        App.getInstance().chatInListener = null;
        finish();
    }

    /**
     * Joins a meeting with the first name passed in the intent as display name. It requires both a
     * network and an initialized SDK, and shows a toast if either is missing. The SDK return code
     * is only logged.
     */
    public void joinMeeting(String strMeetingNo) {
        if (isNetworkAvailable()) {
            ZoomSDK zoomSDK = ZoomSDK.getInstance();

            if (!zoomSDK.isInitialized()) {
                Utility.showLongToast(this,
                        getString(R.string.zoom_sdk_not_initialized));
                return;
            }

            MeetingService meetingService = zoomSDK.getMeetingService();

            MeetingOptions opts = new MeetingOptions();
            opts.no_driving_mode = true;
            int ret = meetingService.joinMeeting(this, strMeetingNo,
                    mFirstName, opts);
            Log.i("join meeting", "onClickBtnJoinMeeting, ret=" + ret);
        } else {
            Utility.showLongToast(this,
                    getString(R.string.network_not_available));
        }
    }

    /**
     * Starts a meeting under the same network and SDK checks as joinMeeting, with the first name
     * as display name. The return code is only logged.
     */
    public void startMeeting(String strMeetingNo) {
        if (isNetworkAvailable()) {
            ZoomSDK zoomSDK = ZoomSDK.getInstance();

            if (!zoomSDK.isInitialized()) {
                Utility.showLongToast(this,
                        getString(R.string.zoom_sdk_not_initialized));
                return;
            }

            MeetingService meetingService = zoomSDK.getMeetingService();
            MeetingOptions opts = new MeetingOptions();
            opts.no_driving_mode = true;
            String strUserId = "YOUR_ZOOM_USER_ID";
            String strToken = "YOUR_ZOOM_TOKEN";
            int ret = meetingService.startMeeting(this, strUserId, strToken,
                    STYPE, strMeetingNo, mFirstName,
                    opts);
            Log.i("start Meeting", "onClickBtnStartMeeting, ret=" + ret);

        } else {
            Utility.showLongToast(this,
                    getString(R.string.network_not_available));
        }
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode,
                               int internalErrorCode) {
        // SDK reports an incompatible version
        if (meetingEvent == 3
                && errorCode == 4) {
            Utility.showLongToast(this,
                    getString(R.string.zoom_sdk_version_not_valid));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so App stops delivering messages to a destroyed activity.
        App.getInstance().chatInListener = null;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();

        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }

}
