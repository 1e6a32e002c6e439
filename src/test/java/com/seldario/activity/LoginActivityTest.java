package com.seldario.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.seldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheLoginForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.seldario");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.edittext_email) instanceof EditText);
        assertTrue(activity.findViewById(R.id.edittext_password) instanceof EditText);
        assertTrue(((TextView) activity.findViewById(R.id.textview_log_in)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.textview_sign_up)).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.textview_forgot)).isShown());
    }
}
