/*
 * Signs a user in with email and password, saves the returned profile and auth token, registers
 * the device's push token, and then opens the main screen as a new task. A tap on log in validates
 * both fields and checks the network. It then shows a blocking progress dialog and posts the
 * credentials. A 200 reply with "status" 1 is parsed with Gson into the saved preferences. Only
 * then is the push token fetched and sent, and the screen changes when that call returns. Any
 * other reply shows an alert and stays on this screen.
 */
package com.seldario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.MainRegisterResponce;
import com.seldario.services.Webservices;
import com.seldario.utils.App;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    TextView textview_log_in, textview_sign_up, textview_or, textview_dont_account, textview_forgot;
    EditText edittext_email, edittext_password;
    /**
     * Root view used as the anchor for the validation snackbars.
     */
    LinearLayout parentLinearlayout;
    /**
     * Created by showProgress and dismissed by hideProgress around the login request.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initComponent();
        initListener();
    }


    private void initComponent() {
        // Any exception while finding views or setting fonts is only printed, so the screen still
        // opens.
        try {
            textview_sign_up = findViewById(R.id.textview_sign_up);
            textview_forgot = findViewById(R.id.textview_forgot);
            textview_log_in = findViewById(R.id.textview_log_in);
            textview_or = findViewById(R.id.textview_or);
            textview_dont_account = findViewById(R.id.textview_dont_account);
            edittext_email = findViewById(R.id.edittext_email);
            edittext_password = findViewById(R.id.edittext_password);
            parentLinearlayout = findViewById(R.id.parentLinearlayout);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, edittext_email, edittext_password, textview_forgot);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.SEMIBOLD, textview_log_in);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOBOLD, textview_sign_up);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, textview_or);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, textview_dont_account);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {

        // Sign-up and forgot-password open on top of this screen with a slide-left animation; this
        // screen stays in the back stack.
        textview_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });

        textview_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });

        textview_log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so empty fields are reported even when
                // offline.
                if (isDataValide()) {
                    if (CommonFunctions.isNetworkAvailable(getContext())) {
                        loginUser();
                    } else {
                        CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                    }
                }
            }
        });
    }

    /**
     * Starts the main screen and finishes this one, but unlike redirectToOtherScreen it sets no
     * task flags.
     */
    public void navigateToMain() {
        Intent intent = new Intent(LoginActivity.this, Mainactivity.class);
        startActivity(intent);
        finish();
    }

    private void loginUser() {
        showProgress();

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Logs the HTTP code of every reply, success or not.
                Debugger.logE("status.getCode-->", status.getCode() + "");

                // A non-200 code shows the generic error alert and does not touch the saved
                // preferences.
                if (status.getCode() == 200) {
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseLoginResponce(object);
                } else {
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };

        // Both values are trimmed, so spaces around the password are removed before it is sent.
        Webservices.loginUser(getContext(), edittext_email.getText().toString().trim(), edittext_password.getText().toString().trim(), cb);
    }

    private void parseLoginResponce(JSONObject object) {
        try {
            // Values other than 1 show the server's "msg", and nothing is saved.
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainRegisterResponce>() {
                }.getType();
                MainRegisterResponce mainRegisterResponce = new Gson().fromJson(object.toString(), type);
                // All values go to the private "Prayfulapp_pref" file that other screens read by
                // these keys.
                SharedPreferences prayfulapp_pref = getContext().getSharedPreferences("Prayfulapp_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prayfulapp_pref.edit();
                // The "" + turns the id into a String so it can go in with putString.
                editor.putString("user_id", "" + mainRegisterResponce.getData().getUserId());
                editor.putString("display_name", mainRegisterResponce.getData().getDisplayName());
                editor.putString("email", mainRegisterResponce.getData().getEmail());
                editor.putString("auth_token", mainRegisterResponce.getData().getAuthToken());
                editor.putString("user_profile_photo", mainRegisterResponce.getData().getUserProfilePhoto());
                editor.putString("currently_praying", "" + mainRegisterResponce.getData().getCurrentlyPraying());
                // commit writes at once and returns only when done, so the token is stored before
                // the device-token request that follows.
                editor.commit();

                // Runs only after the profile is saved, and is the only path from here to the main
                // screen.
                generateDeviceToken();
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), "" + object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateDeviceToken() {
        try {
            // An exception in this block is only printed; the update request is then not made, and
            // no screen change follows.
            final String device_token = FirebaseInstanceId.getInstance().getToken();
            try {
                // Kept in its own try, so a failure in the Mixpanel call does not stop the token
                // update.
                App.mixpanel.getPeople().setPushRegistrationId(device_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Debugger.logE("Token-->", device_token);

            AjaxCallback cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // Redirects whatever the reply's status, so a failed token update still opens
                    // the main screen.
                    redirectToOtherScreen();
                }
            };
            Webservices.updateDeviceToken(getContext(), device_token, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void redirectToOtherScreen() {
        Intent intent = new Intent(getContext(), Mainactivity.class);
        // Together with the next two flags this clears the current task and starts the main screen
        // in a new one, so back does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    protected void showProgress() {
        // A new dialog per call that back and outside touches cannot cancel, held in the field for
        // hideProgress.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ProgressBar mProgressBar = dialog.findViewById(R.id.progressBar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.show();
    }

    protected void hideProgress() {
        dialog.dismiss();
    }

    private boolean isDataValide() {
        // The email is checked first, so with both fields empty only the email message shows.
        if (edittext_email.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter email address");
            return false;
        } else if (edittext_password.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter password");
            return false;
        }
        return true;
    }

    private Context getContext() {
        return this;
    }
}
