/*
 * Lists the user's XMPP roster as chat contacts. onCreate reads the first name from preferences,
 * registers with App for list-update callbacks, and attaches roster listeners. When the roster
 * loads, its entries become ChatUserModel items that are published to App as its chat users and
 * displayed. Unread counts live in App's shared chatCount map: new contacts get zero, and opening
 * a contact resets and saves its count. Tapping a row starts ChatActivity with the contact's name,
 * address, list position and the user's first name.
 */
package com.dorbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbenix.adapters.ChatUsersListAdapter;
import com.dorbenix.constants.App;
import com.dorbenix.model.ChatUserModel;
import com.dorbenix.utilities.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;

/**
 * Shows the list of chat users.
 */
public class ChatUsersListActivity extends BaseActivity implements
        App.ChatUserListUpdateListener {

    private ChatUsersListAdapter mListAdapter;
    private ListView mChatList;
    private ArrayList<ChatUserModel> mChatUsers;
    private AbstractXMPPConnection mConnection;
    private Roster mRoster;
    private RosterLoadedListener mRosterLoadedListener;
    private RosterListener mRosterListener;
    private SharedPreferences mSharedPrefs;
    private String mFirstName;
    private HashMap<String, Integer> mChatCount;

    /**
     * Sets up the user list and loads the roster.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_users);
        // onResume registers again and onPause clears this listener, so list updates reach this
        // screen only while it is in the foreground.
        App.getInstance().chatUserListUpdateListener = this;
        Utility.setFont(findViewById(R.id.main_layout), this, 0);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        init();
        getRosterList();
    }

    @Override
    protected void onResume() {
        App.getInstance().chatUserListUpdateListener = this;
        // mListAdapter is still null if getRosterList found no connection, so the refresh is
        // skipped then.
        if (mListAdapter != null) {
            refreshList();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        App.getInstance().chatUserListUpdateListener = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().chatUserListUpdateListener = null;
        // mRoster is assigned only when getRosterList found a connection, and these removals rely
        // on it.
        mRoster.removeRosterLoadedListener(mRosterLoadedListener);
        mRoster.removeRosterListener(mRosterListener);
        super.onDestroy();
    }

    private void init() {
        mConnection = App.getInstance().getChatConnection();
        // Holds a reference to App's chatCount map itself, so puts here change App's map directly.
        mChatCount = App.getInstance().chatCount;
        mChatList = findViewById(R.id.usersList);
        mChatUsers = new ArrayList<>();

        mSharedPrefs = this.getApplicationContext().getSharedPreferences(
                "DirectoryAppSettings", Context.MODE_PRIVATE);
        mFirstName = mSharedPrefs.getString("firstName", "");
    }

    private void getRosterList() {
        if (mConnection == null) {
            Log.e("connection", "null");
        } else {
            mRoster = Roster.getInstanceFor(mConnection);
            // The loaded callback hands its work to the UI thread because it rebuilds mChatUsers,
            // which the adapter displays.
            mRoster.addRosterLoadedListener(mRosterLoadedListener = new RosterLoadedListener() {
                @Override
                public void onRosterLoaded(Roster roster) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the list from all roster entries. Existing counts are kept
                            // and only new users get 0. For example, entries A and B with counts
                            // {A:3} become {A:3, B:0}.
                            mChatUsers.clear();
                            for (RosterEntry entry : mRoster.getEntries()) {
                                ChatUserModel model = new ChatUserModel();
                                String userName = entry.getUser();
                                model.setName(entry.getName());
                                model.setUser(userName);
                                mChatUsers.add(model);
                                if (!mChatCount.containsKey(userName))
                                    mChatCount.put(userName, 0);
                            }
                            // ChatActivity indexes this published list by the CHAT_POS position.
                            // The order here must therefore match the rows shown.
                            App.getInstance().setChatUsers(mChatUsers);
                            refreshList();
                        }
                    });
                }
            });
            mRoster.addRosterListener(mRosterListener = new RosterListener() {
                @Override
                public void presenceChanged(Presence presence) {
                    System.out.println("Presence changed: " + presence.getFrom()
                            + " " + presence);
                }

                @Override
                public void entriesUpdated(Collection<String> addresses) {
                }

                @Override
                public void entriesDeleted(Collection<String> addresses) {
                }

                @Override
                public void entriesAdded(Collection<String> addresses) {
                }
            });
            // An unauthenticated connection is restarted on a background thread without waiting.
            if (!mConnection.isAuthenticated()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().startConnection();
                    }
                }).start();
            }
            // Runs immediately rather than after the roster loads. Rows appear once onRosterLoaded
            // refreshes the list.
            setListView();
        }
    }

    private void setListView() {
        App.getInstance().initializeChatListener();
        // When App already holds a users list, that object replaces the local one, so the click
        // handler and adapter read App's list.
        if (App.getInstance().getChatUsers() != null)
            mChatUsers = App.getInstance().getChatUsers();
        mChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped position indexes mChatUsers and is also passed as CHAT_POS. The
                // user's count is reset to 0, and the whole shared map is saved.
                String userName = mChatUsers.get(position)
                        .getUser();
                mChatCount.put(userName, 0);
                App.getInstance().saveChatCountMap(
                        App.getInstance().chatCount);

                Intent intent = new Intent(ChatUsersListActivity.this,
                        ChatActivity.class);
                intent.putExtra("CHAT_TO_FRIEND", mChatUsers
                        .get(position).getName());
                intent.putExtra("CHAT_TO", userName);
                intent.putExtra("CHAT_POS", position);
                intent.putExtra("firstName", mFirstName);
                startActivity(intent);
            }
        });

        // The adapter wraps mChatUsers. setAdapter is posted to the UI thread because this method
        // also runs from onCreate's call chain.
        mListAdapter = new ChatUsersListAdapter(this, mChatUsers);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mChatList.setAdapter(mListAdapter);
            }
        });
    }

    @Override
    public void modifyChatUserList() {
        // App invokes this callback when the user list changes. It only redraws the current data.
        refreshList();
    }

    /**
     * Posts notifyDataSetChanged to the UI thread so it can be called from any thread.
     * mListAdapter must already exist.
     */
    private void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

}
