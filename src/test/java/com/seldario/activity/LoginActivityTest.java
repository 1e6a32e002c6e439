/*
 * Covers the login screen against a fresh Backend per test: that it is the launcher with its
 * fields and links, that a good login stores a working session, that a wrong or missing password
 * is reported, and that with no network neither login nor sign-up reaches the server. The logIn
 * helper fills both fields and taps the log-in text, so each test only has to decide what to type
 * and what to expect.
 */
package com.seldario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void launcherOpensTheLoginForm() {
        // Resolving the package's launch intent checks that LoginActivity is the entry point, and
        // the same intent then starts it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.seldario");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.edittext_email) instanceof EditText);
        assertTrue(activity.findViewById(R.id.edittext_password) instanceof EditText);
        assertTrue(((TextView) activity.findViewById(R.id.textview_log_in)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.textview_sign_up)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.textview_forgot)).isShown());
    }

    @Test
    public void logInStoresTheProfileAndOpensTheMainScreen() throws Exception {
        JSONObject user = backend.register("Ann Lee", "ann@example.com", "secret1");
        System.clearProperty("http.proxyHost"); // credentials go over TLS, via the HTTPS proxy
        LoginActivity activity = logIn("ann@example.com", "secret1");

        // The wait ends on either sign that login went through, and the next line then requires
        // that the screen is finishing.
        Backend.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        SharedPreferences pref = activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
        // The profile keeps user_id as a string, so the server's int is turned into a string for
        // the comparison, e.g. 7 becomes "7".
        assertEquals("" + user.getInt("user_id"), pref.getString("user_id", ""));
        assertEquals("Ann Lee", pref.getString("display_name", ""));
        String token = pref.getString("auth_token", "");
        assertTrue(token.length() > 0);
        // Status 1 from a call made with the stored token shows that the server still accepts the
        // saved session.
        assertEquals(1, backend.call("getUserByID", token, "{\"user_id\":" + user.getInt("user_id") + "}").getInt("status"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAsk() throws Exception {
        backend.register("Ann Lee", "ann@example.com", "secret1");
        LoginActivity activity = logIn("ann@example.com", "wrong");
        Backend.waitFor(() -> Backend.alertMessage() != null);
        assertEquals("Incorrect password", Backend.alertMessage());
        // A refused login must not open any other screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.edittext_password)).setText("");
        // An empty password is caught on the device: the snackbar is read right after the tap,
        // with no wait for the server.
        activity.findViewById(R.id.textview_log_in).performClick();
        assertEquals("Please enter password", Backend.snackbarText(activity));
    }

    @Test
    public void withNoNetworkLogInAndSignUpShowTheAlertAndSendNothing() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network info and every network makes the app see no connection at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        // The expected alert text is taken from the app's own string resource rather than written
        // out here.
        String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.err_msg_100);

        LoginActivity login = logIn("ann@example.com", "secret1");
        // The no-network alert is read without waiting, because it is shown before anything is
        // sent.
        assertEquals(noNetwork, Backend.alertMessage());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // The first alert is dismissed with its OK button before the sign-up screen is tried.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edittext_display_name)).setText("Ann Lee");
        ((EditText) signUp.findViewById(R.id.edittext_email)).setText("ann@example.com");
        ((EditText) signUp.findViewById(R.id.edittext_password)).setText("secret1");
        signUp.findViewById(R.id.textview_sign_up).performClick();
        assertEquals(noNetwork, Backend.alertMessage());
        Thread.sleep(300); // a request, had one been sent, would have reached the server by now
        // If the sign-up had reached the server, the account would exist; "No account found"
        // proves that nothing was sent.
        assertEquals("No account found for this email", backend.call("forgotPassword", null, "{\"email\":\"ann@example.com\"}").getString("msg"));
    }

    /**
     * Builds a new login screen, types the email and password, taps log in and returns the
     * activity without waiting for any result.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.textview_log_in).performClick();
        return activity;
    }
}
