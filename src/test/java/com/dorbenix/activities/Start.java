/*
 * A manual launcher rather than a check. It stores login preferences from system properties,
 * falling back to Alice's values. It then opens the users screen, waits up to about ten seconds
 * for the roster, and prints each user's name. It asserts nothing, so it passes even when no users
 * arrive.
 */
package com.dorbenix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.dorbenix.constants.App;
import com.dorbenix.model.ChatUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as Alice (or as -Dnpi= -DuserNameET= -DfirstName=).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        App.getInstance().getSharedPreferences("DirectoryAppSettings", 0).edit()
                .putString("npi", System.getProperty("npi", "1111111111"))
                .putString("userNameET", System.getProperty("userNameET", "alice"))
                .putString("firstName", System.getProperty("firstName", "Alice")).commit();
        ChatUsersListActivity activity = Robolectric.setupActivity(ChatUsersListActivity.class);
        // Same polling as ChatTest.waitFor: sleep, then run queued main-looper work so the roster
        // callback can fill the list.
        for (int i = 0; i < 100 && App.getInstance().getChatUsers() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView users = activity.findViewById(R.id.usersList);
        for (int i = 0; i < users.getCount(); i++) {
            System.out.println("User: " + ((ChatUserModel) users.getItemAtPosition(i)).getName());
        }
    }
}
