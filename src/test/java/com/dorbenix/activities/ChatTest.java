/*
 * Robolectric tests that run Alice's screens against a live chat server while a second Smack
 * connection plays Bob. They cover roster display, unread counts, encrypted send and receive,
 * offline handling, meeting scheduling and tapping invitations. Before each test, Alice's
 * credentials are stored in preferences, Bob logs in with an inbox collector, and the users list
 * opens and is polled until the roster arrives. After each test both connections are closed.
 */
package com.dorbenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.constants.App;
import com.dorbenix.model.ChatMessageModel;
import com.dorbenix.security.SecurityUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import us.zoom.sdk.ZoomSDK;

/**
 * Alice's app against the chat server (server/start.sh); Bob is a Smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Bob's bare address. App keys his history and count by this form because it strips resources.
     */
    private static final String BOB = "2222222222@localhost";
    private App app;
    private XMPPTCPConnection bob;
    private PacketCollector bobInbox;
    private ListView users;

    @Before
    public void signInAndLaunch() throws Exception {
        app = App.getInstance();
        // These are the file and keys App.startConnection reads, so Alice logs in as 1111111111
        // with password alice1111111111. commit() writes synchronously, so the values are in place
        // before the activity starts.
        app.getSharedPreferences("DirectoryAppSettings", 0).edit().putString("npi", "1111111111")
                .putString("userNameET", "alice").putString("firstName", "Alice")
                .putString("lastName", "Sample").commit();
        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("localhost").setPort(5322)
                .setSecurityMode(SecurityMode.disabled).build());
        // Bob's password follows the same rule: name followed by number.
        bob.connect().login("2222222222", "bob2222222222");
        // Collects every Message stanza Bob receives from here on, so sentToBob reads Alice's
        // messages in arrival order.
        bobInbox = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
        users = Robolectric.setupActivity(ChatUsersListActivity.class).findViewById(R.id.usersList);
        // The roster arrives asynchronously; this polls for up to about ten seconds.
        waitFor(() -> app.getChatUsers() != null);
    }

    @After
    public void disconnect() {
        bob.disconnect();
        app.getChatConnection().disconnect();
    }

    /**
     * Polls up to 100 times at 100 ms, running queued main-looper tasks between checks so posted
     * UI updates happen. On timeout it returns quietly and leaves the next assertion to fail.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    View row(ListView list, int position) {
        // Passing null forces a fresh inflate, so the row reflects the adapter's current data
        // whether or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    ChatActivity openChatWithBob() {
        // Clicking the first row must start ChatActivity. That started intent is taken from the
        // users screen and run through a full activity setup.
        users.performItemClick(row(users, 0), 0, 0);
        return Robolectric.buildActivity(ChatActivity.class,
                shadowOf((Activity) users.getContext()).getNextStartedActivity()).setup().get();
    }

    String sentToBob() throws Exception {
        // Waits up to 5 seconds. On timeout nextResult gives null, and getBody then throws
        // NullPointerException.
        return ((Message) bobInbox.nextResult(5000)).getBody();
    }

    void bobSends(String body) throws Exception {
        // Bob opening the chat makes Alice's ChatManager create a remote chat, which is when App's
        // message listener gets attached.
        ChatManager.getInstanceFor(bob).createChat("1111111111@localhost").sendMessage(body);
    }

    static void noNetwork(Activity activity) {
        // A null active network is what makes isNetworkAvailable return false, as the
        // base-activity test checks.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static ChatMessageModel lastShown(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.messagesContainer);
        // Gives null for an empty list, because getItemAtPosition returns null for the position
        // -1.
        return (ChatMessageModel) list.getItemAtPosition(list.getCount() - 1);
    }

    @Test
    public void usersListShowsTheRosterAndUnreadCounts() throws Exception {
        // The server roster holds only Bob. He has no unread entry, so his count shows blank.
        assertEquals(1, users.getCount());
        assertEquals("Bob", text(row(users, 0), R.id.userName));
        assertEquals("", text(row(users, 0), R.id.chatCount));
        // Forces a second roster load and checks that the screen does not add duplicates.
        Roster roster = Roster.getInstanceFor(app.getChatConnection());
        boolean[] reloaded = {false};
        roster.addRosterLoadedListener(r -> reloaded[0] = true);
        roster.reloadAndWait();
        waitFor(() -> reloaded[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, users.getCount());
    }

    @Test
    public void openingAConversationClearsItsUnreadCountForGood() {
        // Seeds three unread messages and persists them before the chat opens.
        app.chatCount.put(BOB, 3);
        app.saveChatCountMap(app.chatCount);
        ChatActivity chat = openChatWithBob();
        assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.companionLabel));
        assertEquals("", text(row(users, 0), R.id.chatCount));
        // Simulates a restart by disconnecting, clearing the in-memory map and rerunning onCreate,
        // so counts come only from preferences. Reading 0 proves the cleared count was saved, not
        // just set in memory.
        app.getChatConnection().disconnect();
        app.chatCount = new HashMap<>();
        app.onCreate();
        assertEquals(0, (int) app.chatCount.get(BOB));
    }

    @Test
    public void sendEncryptsShowsAndKeepsTheMessage() throws Exception {
        ChatActivity chat = openChatWithBob();
        TextView edit = chat.findViewById(R.id.messageEdit);
        edit.setText("hello Bob");
        chat.findViewById(R.id.chatSendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String body = sentToBob();
        // The body on the wire must differ from the typed text and decrypt back to it with the
        // shared key.
        assertNotEquals("hello Bob", body);
        assertEquals("hello Bob", SecurityUtils.decodeServiceResponseWithDES(body));
        assertFalse(lastShown(chat).isIncomingMessage());
        assertEquals("hello Bob", lastShown(chat).getMessage());
        // The input box is emptied after sending, and the line is also kept in App's history under
        // Bob.
        assertEquals("", edit.getText().toString());
        assertEquals("hello Bob", app.getChatMessages().get(BOB).get(0).getMessage());
    }

    @Test
    public void receivedMessageIsShownKeptAndCounted() throws Exception {
        ChatActivity chat = openChatWithBob();
        // Bob encrypts with the same helper, so Alice's listener decrypts it back to "hi Alice".
        bobSends(SecurityUtils.encodeServiceRequestWithDES("hi Alice"));
        waitFor(() -> lastShown(chat) != null);
        assertTrue(lastShown(chat).isIncomingMessage());
        assertEquals("hi Alice", lastShown(chat).getMessage());
        assertEquals("hi Alice", app.getChatMessages().get(BOB).get(0).getMessage());
        // The unread count rises to 1 even while the chat with Bob is open.
        assertEquals("1", text(row(users, 0), R.id.chatCount));
    }

    @Test
    public void emptyUnsentOrOfflineTextIsNotShown() {
        ChatActivity chat = openChatWithBob();
        View send = chat.findViewById(R.id.chatSendButton);
        // Three sends must all show nothing: empty text, text while the chat connection is closed,
        // and text with no active network. Only the last is checked for the network toast.
        send.performClick();
        ((TextView) chat.findViewById(R.id.messageEdit)).setText("hello");
        app.getChatConnection().disconnect();
        send.performClick();
        noNetwork(chat);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastShown(chat));
    }

    @Test
    public void baseActivityReadsProviderNetworkAndLabels() {
        // CreateMeetingActivity serves here as a concrete BaseActivity.
        BaseActivity screen = Robolectric.setupActivity(CreateMeetingActivity.class);
        assertEquals("1111111111", screen.getProviderFromSharedPreference().getNpi());
        assertEquals("Alice", screen.getProviderFromSharedPreference().getFirstName());
        assertTrue(screen.isNetworkAvailable());
        noNetwork(screen);
        assertFalse(screen.isNetworkAvailable());
        // The required form of a label appends an asterisk.
        assertEquals("Topic*", BaseActivity.convertLabelToRequired("Topic").toString());
    }

    Intent scheduleFromChat(ChatActivity chat) {
        // The attach button must launch the scheduling screen for a result, with request code 21.
        chat.findViewById(R.id.attachButton).performClick();
        IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(21, request.requestCode);
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class,
                request.intent).setup().get();
        // The first click, with an empty topic, must toast and keep the screen open. The second
        // click, with a topic, must finish it.
        create.findViewById(R.id.createMeetingButton).performClick();
        assertEquals(create.getString(R.string.topic_required), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((TextView) create.findViewById(R.id.topicEdit)).setText("Referral");
        create.findViewById(R.id.createMeetingButton).performClick();
        assertTrue(create.isFinishing());
        Intent result = shadowOf(create).getResultIntent();
        // The result is passed back to the chat explicitly, as if the scheduling screen had
        // returned to it.
        shadowOf(chat).receiveResult(request.intent, shadowOf(create).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void schedulingAMeetingSendsTheInvitation() throws Exception {
        Intent meeting = scheduleFromChat(openChatWithBob());
        String time = meeting.getStringExtra("DateAndTime");
        // The invitation travels encrypted like any message. Decoded, it must name Alice in full
        // from preferences and carry the topic and DateAndTime text. It must end with the meeting
        // number after the prefix.
        String invitation = SecurityUtils.decodeServiceResponseWithDES(sentToBob());
        assertTrue(invitation, invitation.startsWith("Alice Sample is inviting you")
                && invitation.contains("Topic: Referral Time: " + time)
                && invitation.endsWith("Meeting ID: #$*" + meeting.getStringExtra("MEETING_ID")));
        // Reformatting START_TIME's instant with the DateAndTime pattern must give the same text,
        // so both extras describe one moment.
        assertEquals(time, new SimpleDateFormat("MMM-dd-yyyy hh:mm").format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(meeting.getStringExtra("START_TIME"))));
    }

    @Test
    public void tappingAnInvitationStartsOrJoinsItsMeetingOrShowsSdkErrors() throws Exception {
        ChatActivity chat = openChatWithBob();
        ListView messages = chat.findViewById(R.id.messagesContainer);
        scheduleFromChat(chat);
        // The first row is Alice's own invitation, so tapping it starts the meeting. The service
        // scheduled that number, so ret=0.
        row(messages, 0).performClick();
        assertEquals("onClickBtnStartMeeting, ret=0", ShadowLog.getLogsForTag("start Meeting").get(0).msg);
        // Bob echoes the encrypted invitation back, giving an incoming copy that joins instead of
        // starts.
        bobSends(sentToBob());
        waitFor(() -> messages.getCount() == 2);
        row(messages, 1).performClick();
        assertEquals("onClickBtnJoinMeeting, ret=0", ShadowLog.getLogsForTag("join meeting").get(0).msg);
        // Calls the meeting listener directly with event 3 and error code 4, and expects the toast
        // ChatActivity shows for that case.
        chat.onMeetingEvent(3, 4, 0);
        assertEquals(chat.getString(R.string.zoom_sdk_version_not_valid), ShadowToast.getTextOfLatestToast());
        // Empty key and secret leave the SDK uninitialized here, so the next join must toast
        // instead of reaching the meeting service.
        ZoomSDK.getInstance().initialize(chat, "", "");
        chat.joinMeeting("123456789");
        assertEquals(chat.getString(R.string.zoom_sdk_not_initialized), ShadowToast.getTextOfLatestToast());
    }
}
