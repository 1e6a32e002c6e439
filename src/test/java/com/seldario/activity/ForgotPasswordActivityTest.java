/*
 * Drives the forgot-password screen in Robolectric against a Backend that is started before each
 * test and stopped after it, so no server state carries over between tests. One test reaches the
 * screen through the login link and checks the success alert and the cleared field. The other
 * starts the screen directly with an unregistered address and checks the refusal and the kept
 * text.
 */
package com.seldario.activity;

import android.content.Intent;
import android.widget.EditText;

import com.seldario.Backend;
import com.seldario.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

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
    public void forgotLinkSendsTheEmailAndShowsTheServersMessage() throws Exception {
        backend.register("Ann Lee", "ann@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textview_forgot).performClick();
        // The intent the login link fired is reused to build the next activity, so the screen
        // starts as it would from the link.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        EditText email = activity.findViewById(R.id.edittext_forgot_email);
        email.setText("ann@example.com");
        activity.findViewById(R.id.button_done).performClick();
        // The reset request completes asynchronously, so the test polls until an alert exists
        // before reading its text.
        Backend.waitFor(() -> Backend.alertMessage() != null);
        assertEquals("A password reset link has been sent to ann@example.com", Backend.alertMessage());
        // A successful send empties the email field, while the refusal in the next test leaves the
        // address in place.
        assertEquals("", email.getText().toString());
    }

    @Test
    public void unknownEmailShowsTheRefusalAndKeepsTheAddress() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.edittext_forgot_email);
        email.setText("nobody@example.com");
        activity.findViewById(R.id.button_done).performClick();
        Backend.waitFor(() -> Backend.alertMessage() != null);
        assertEquals("No account found for this email", Backend.alertMessage());
        assertEquals("nobody@example.com", email.getText().toString());
    }
}
