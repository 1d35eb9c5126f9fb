/*
 * Application singleton that holds the XMPP connection, roster users, per-user message history and
 * unread counts, and one slot for each screen listener. onCreate builds the unencrypted connection
 * from resources, restores unread counts from preferences and initializes the meeting SDK.
 * startConnection then connects and logs in, and initializeChatListener hooks incoming chats. Each
 * incoming message flows through addMessage, the count map and its saved JSON before the two
 * listeners are told.
 */
package com.dorbenix.constants;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorbenix.activities.R;
import com.dorbenix.model.ChatMessageModel;
import com.dorbenix.model.ChatUserModel;
import com.dorbenix.security.SecurityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;

/**
 * Holds the chat connection, the roster's users, each user's messages and unread counts.
 */
public class App extends Application {

    /**
     * The tests write this preference file by name directly, so renaming it also needs those
     * writes changed.
     */
    private static final String SETTINGS = "DirectoryAppSettings";
    private static final String CHAT_COUNT = "chatCount";
    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    private static App instance;

    /**
     * These are single slots, not lists: a second screen registering replaces the first, and null
     * means nobody is notified.
     */
    public ChatInListener chatInListener;
    public ChatUserListUpdateListener chatUserListUpdateListener;
    /**
     * Keyed by bare address with the resource stripped. The field is public and mutable, and
     * changes are persisted only when saveChatCountMap is called.
     */
    public HashMap<String, Integer> chatCount = new HashMap<>();

    private AbstractXMPPConnection chatConnection;
    private ArrayList<ChatUserModel> chatUsers;
    /**
     * Keyed like chatCount. The history lives only in memory.
     */
    private final HashMap<String, List<ChatMessageModel>> chatMessages = new HashMap<>();
    private boolean chatListenerInitialized;

    public interface ChatInListener {
        void chatMessage(Message msg);
    }

    public interface ChatUserListUpdateListener {
        void modifyChatUserList();
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Builds the connection but does not connect it; startConnection does that.
        // SecurityMode.disabled means no TLS on the stream.
        chatConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration
                .builder()
                .setServiceName(getString(R.string.chat_domain))
                .setHost(getString(R.string.chat_host))
                .setPort(getResources().getInteger(R.integer.chat_port))
                .setSecurityMode(SecurityMode.disabled).build());
        try {
            // Counts are stored as one JSON object of address to number, and with nothing saved
            // the default "{}" gives an empty map. If the saved text fails to parse, nothing is
            // restored. If a value is not an int, the loop stops there but keeps the entries
            // already read.
            JSONObject saved = new JSONObject(getSettings().getString(
                    CHAT_COUNT, "{}"));
            for (Iterator<String> users = saved.keys(); users.hasNext(); ) {
                String user = users.next();
                chatCount.put(user, saved.getInt(user));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZoomSDK.getInstance().initialize(this,
                getString(R.string.zoom_app_key),
                getString(R.string.zoom_app_secret));
    }

    private SharedPreferences getSettings() {
        return getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public AbstractXMPPConnection getChatConnection() {
        return chatConnection;
    }

    /**
     * The password is the stored userNameET followed by npi: "alice" and "1111111111" give
     * "alice1111111111". Missing values default to empty strings. Failures are only printed, so
     * callers cannot tell whether the login succeeded.
     */
    public void startConnection() {
        String npi = getSettings().getString("npi", "");
        try {
            // connect is skipped when already connected, but login is attempted on every call.
            if (!chatConnection.isConnected()) {
                chatConnection.connect();
            }
            chatConnection.login(npi,
                    getSettings().getString("userNameET", "") + npi);
        } catch (SmackException | IOException | XMPPException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ChatUserModel> getChatUsers() {
        return chatUsers;
    }

    public void setChatUsers(ArrayList<ChatUserModel> chatUsers) {
        this.chatUsers = chatUsers;
    }

    public HashMap<String, List<ChatMessageModel>> getChatMessages() {
        return chatMessages;
    }

    /**
     * Creates the user's list on their first message; messages keep arrival order.
     */
    public void addMessage(String user, ChatMessageModel message) {
        List<ChatMessageModel> messages = chatMessages.get(user);
        if (messages == null) {
            messages = new ArrayList<>();
            chatMessages.put(user, messages);
        }
        messages.add(message);
    }

    /**
     * apply() writes asynchronously. The whole map is serialized each time, replacing the
     * previously saved JSON.
     */
    public void saveChatCountMap(HashMap<String, Integer> chatCount) {
        getSettings().edit().putString(CHAT_COUNT,
                new JSONObject(chatCount).toString()).apply();
    }

    /**
     * Keeps each incoming message under its sender, counts it unread and tells the screens.
     */
    public void initializeChatListener() {
        // Repeated calls register the chat hook only once per App instance.
        if (chatListenerInitialized) {
            return;
        }
        chatListenerInitialized = true;
        final ChatMessageListener messageListener = new ChatMessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                // Messages without a body are dropped before anything is stored or counted.
                if (message.getBody() == null) {
                    return;
                }
                // Drops the resource part, so a@host/phone and a@host/laptop share one history and
                // one count.
                String user = message.getFrom().split("/")[0];
                ChatMessageModel msg = new ChatMessageModel();
                msg.setIncomingMessage(true);
                // Bodies that fail to decrypt are stored unchanged, because
                // decodeServiceResponseWithDES returns its input on any error.
                msg.setMessage(SecurityUtils
                        .decodeServiceResponseWithDES(message.getBody()));
                addMessage(user, msg);
                Integer count = chatCount.get(user);
                // Incremented for every incoming message, whichever screen is showing: a count of
                // 2 becomes 3, and the map is saved at once.
                chatCount.put(user, count == null ? 1 : count + 1);
                saveChatCountMap(chatCount);
                // Both callbacks run on whatever thread Smack delivers the message on, after the
                // history and count are already updated.
                if (chatUserListUpdateListener != null) {
                    chatUserListUpdateListener.modifyChatUserList();
                }
                if (chatInListener != null) {
                    chatInListener.chatMessage(message);
                }
            }
        };
        // Attaches the message listener to every chat created after this call, whether opened
        // locally or by the other party.
        ChatManager.getInstanceFor(chatConnection).addChatListener(
                new ChatManagerListener() {
                    @Override
                    public void chatCreated(Chat chat, boolean createdLocally) {
                        chat.addMessageListener(messageListener);
                    }
                });
    }
}
