/*
 * Drives Mainactivity's profile editor end to end against a Backend that is started fresh for each
 * test and stopped after it. setUp registers Ann and Bob, then signs Ann in before any activity is
 * built, so openEditor reaches Ann's own profile; Bob is there so that his email is already taken.
 * One test follows a successful save from the form to the server record, the stored photo, the
 * shared preferences and the profile screen. The other checks the app's own email check first,
 * then a refusal that comes from the server.
 */
package com.seldario.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.seldario.Backend;
import com.seldario.R;
import com.seldario.activity.Mainactivity;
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

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    private Backend backend;
    private JSONObject ann;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ann = backend.register("Ann", "ann@example.com", "secret1");
        backend.register("Bob", "bob@example.com", "secret1");
        // Signing in must come before openEditor builds the activity, because the editor is
        // reached through the signed-in user's own profile.
        Backend.signIn(ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void editedNameEmailAndPhotoReachTheServerPrefsAndProfile() throws Exception {
        Mainactivity activity = openEditor();
        assertEquals("Ann", text(activity, R.id.edittext_display_name));
        assertEquals("ann@example.com", text(activity, R.id.edittext_email));
        Backend.takePhoto(activity, R.id.user_profile_image);
        ((EditText) activity.findViewById(R.id.edittext_display_name)).setText("Ann Lee");
        ((EditText) activity.findViewById(R.id.edittext_email)).setText("ann.lee@example.com");
        activity.findViewById(R.id.button_done).performClick();

        // The done click leads back to the profile screen, and the test waits for its name view
        // before reading it.
        Backend.waitFor(() -> activity.findViewById(R.id.textview_profile_name) != null);
        assertEquals("Ann Lee", text(activity, R.id.textview_profile_name));
        // Reads Ann's record back from the server with her own token, so the checks do not rest on
        // anything the app stored locally.
        JSONObject me = backend.call("getUserByID", ann.getString("auth_token"), "{\"user_id\":" + ann.getInt("user_id") + "}").getJSONObject("data");
        assertEquals("Ann Lee", me.getString("display_name"));
        assertEquals("ann.lee@example.com", me.getString("email"));
        byte[] photo = backend.photo(me.getString("user_profile_photo"));
        // The photo named in the server record must exist on the server and begin with the two
        // header bytes the test expects.
        assertTrue(photo != null && (photo[0] & 0xff) == 0xFF && (photo[1] & 0xff) == 0xD8);
        SharedPreferences pref = activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals("Ann Lee", pref.getString("display_name", ""));
        assertEquals("ann.lee@example.com", pref.getString("email", ""));
        // The stored photo value must equal the one the server returned.
        assertEquals(me.getString("user_profile_photo"), pref.getString("user_profile_photo", ""));
    }

    @Test
    public void invalidEmailAsksAndAnotherUsersEmailShowsTheServersMessage() throws Exception {
        Mainactivity activity = openEditor();
        EditText email = activity.findViewById(R.id.edittext_email);
        // This address has no dot after the @, and the snackbar is asserted at once with no wait.
        email.setText("ann@example");
        activity.findViewById(R.id.button_done).performClick();
        assertEquals("Please enter valid email address", Backend.snackbarText(activity));

        // Bob's address passes the local check but is already registered, so the refusal has to
        // come from the server and is shown in an alert.
        email.setText("bob@example.com");
        activity.findViewById(R.id.button_done).performClick();
        Backend.waitFor(() -> Backend.alertMessage() != null);
        assertEquals("This email is already registered", Backend.alertMessage());
        // After a refused save, the stored email keeps its old value and the editor stays open.
        assertEquals("ann@example.com", activity.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString("email", ""));
        assertTrue(activity.findViewById(R.id.edittext_email).isShown());
    }

    /** Main screen → profile button → own profile → edit icon. */
    private static Mainactivity openEditor() throws Exception {
        Mainactivity activity = Robolectric.buildActivity(Mainactivity.class).setup().get();
        activity.findViewById(R.id.profile_imageview).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.edit_imageview) != null);
        activity.findViewById(R.id.edit_imageview).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.edittext_display_name) != null);
        return activity;
    }

    /**
     * The cast to TextView also covers the EditText fields, since EditText extends TextView.
     */
    private static String text(Mainactivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
