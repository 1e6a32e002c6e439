/*
 * Covers sign-up against a fresh Backend per test. The first test reaches the form from the login
 * link, attaches a camera photo, and checks the stored profile, the server's record and the served
 * JPEG. The second test walks the local field checks one by one and then sends an email that is
 * already taken. The fill helper overwrites all three fields at once, so each step starts from a
 * fully known form.
 */
package com.seldario.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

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
public class SignUpActivityTest {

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
    public void signUpWithACameraPhotoStoresTheProfileAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textview_sign_up).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        // Gives the profile image a captured photo before the form is filled, so the registration
        // carries a picture.
        Backend.takePhoto(activity, R.id.user_profile_image);
        fill(activity, "Ann Lee", "ann@example.com", "secret1");
        activity.findViewById(R.id.textview_sign_up).performClick();

        // Sign-up finishes the screen when it succeeds, so waiting for finishing waits for the
        // server's reply.
        Backend.waitFor(activity::isFinishing);
        assertEquals(Mainactivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences pref = activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals("Ann Lee", pref.getString("display_name", ""));
        assertEquals("ann@example.com", pref.getString("email", ""));
        String photo = pref.getString("user_profile_photo", "");
        // user_id is stored as a string and placed unquoted into the JSON, so the server reads it
        // as a number.
        JSONObject me = backend.call("getUserByID", pref.getString("auth_token", ""), "{\"user_id\":" + pref.getString("user_id", "") + "}");
        // The photo name saved on the device must match the one the server returns for this user.
        assertEquals(photo, me.getJSONObject("data").getString("user_profile_photo"));
        byte[] served = backend.photo(photo);
        // Masking with 0xff turns each signed byte into 0 to 255, so byte -1 becomes 255 and can
        // equal 0xFF. The leading pair 0xFF, 0xD8 is the JPEG start-of-image marker.
        assertTrue(served != null && (served[0] & 0xff) == 0xFF && (served[1] & 0xff) == 0xD8);
    }

    @Test
    public void badFieldsAskAndATakenEmailShowsTheServersMessage() throws Exception {
        backend.register("Ann Lee", "ann@example.com", "secret1");
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        // The display name is checked first, so an empty name alone brings up its snackbar even
        // though the other fields are valid.
        fill(activity, "", "bob@example.com", "pass");
        activity.findViewById(R.id.textview_sign_up).performClick();
        assertEquals("Please enter display name", Backend.snackbarText(activity));
        // "bob@example" has no dotted domain and is refused as an invalid address.
        fill(activity, "Bob", "bob@example", "pass");
        activity.findViewById(R.id.textview_sign_up).performClick();
        assertEquals("Please enter valid email address", Backend.snackbarText(activity));
        // A password of one space is treated as empty.
        fill(activity, "Bob", "bob@example.com", " ");
        activity.findViewById(R.id.textview_sign_up).performClick();
        assertEquals("Please enter password", Backend.snackbarText(activity));

        fill(activity, "Bob", "ANN@example.com", "pass");
        activity.findViewById(R.id.textview_sign_up).performClick();
        Backend.waitFor(() -> Backend.alertMessage() != null);
        assertEquals("This email is already registered", Backend.alertMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A refused sign-up leaves no auth token in the preferences.
        assertEquals("", activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString("auth_token", ""));
    }

    /**
     * Overwrites all three form fields so the next tap sees exactly these values.
     */
    private static void fill(SignUpActivity activity, String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.edittext_display_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
    }
}
