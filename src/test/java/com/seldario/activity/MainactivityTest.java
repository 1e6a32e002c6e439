/*
 * Checks that tapping log out on the main screen opens the login screen, finishes the main screen,
 * empties the app's preferences and makes the server refuse the old token. The user is registered
 * and signed in through Backend before Mainactivity starts, so the screen opens already logged in.
 */
package com.seldario.activity;

import android.content.Context;
import android.content.Intent;

import com.seldario.Backend;
import com.seldario.R;
import com.seldario.utils.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainactivityTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndLocally() throws Exception {
        JSONObject user = backend.register("Ann Lee", "ann@example.com", "secret1");
        String token = user.getString("auth_token");
        Backend.signIn(user);
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();

        activity.findViewById(R.id.logout_imageview).performClick();
        // A one-element array lets the lambda keep the intent it read, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, and the wait ends only when one targets
        // LoginActivity.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
        JSONObject reply = backend.call("getUserByID", token, "{\"user_id\":" + user.getInt("user_id") + "}");
        // Status 0 shows the server no longer accepts the token that was issued before logging
        // out.
        assertEquals(0, reply.getInt("status"));
    }
}
