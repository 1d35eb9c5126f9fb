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
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host here, Robolectric, as the directory's sign-in
 * would leave it for a sample provider (Alice unless -Dnpi= -DuserNameET=
 * -DfirstName= -DlastName= name another), and prints the users it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("DirectoryAppSettings", 0).edit()
                .putString("npi", System.getProperty("npi", "1111111111"))
                .putString("userNameET", System.getProperty("userNameET", "alice"))
                .putString("firstName", System.getProperty("firstName", "Alice"))
                .putString("lastName", System.getProperty("lastName", "Sample"))
                .commit();
        ChatUsersListActivity activity = Robolectric
                .setupActivity(ChatUsersListActivity.class);
        for (int i = 0; i < 100 && App.getInstance().getChatUsers() == null; i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView users = activity.findViewById(R.id.usersList);
        for (int i = 0; i < users.getCount(); i++) {
            System.out.println("User: " + ((ChatUserModel) users.getItemAtPosition(i)).getName());
        }
    }
}
