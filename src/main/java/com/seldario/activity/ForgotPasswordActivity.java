/*
 * Sends the typed email to the password-recovery web service and shows the server's reply in an
 * alert. A tap on the done button checks the network, then opens a blocking progress dialog and
 * starts the request. The callback closes the dialog before it looks at the HTTP code. A 200 reply
 * goes to the JSON parser; any other code gets a generic error alert.
 */
package com.seldario.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Debugger;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private TextView textview_forgot_password;
    private TextView textview_password_recovery;
    private EditText edittext_forgot_email;
    private Button button_done;
    /**
     * Set by showProgress, and hideProgress dismisses it; the two calls are always paired around
     * one request.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initcomponent();
        initListener();
    }

    private void initListener() {
        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check on the field is made first, so an empty email is sent as it is and the
                // server decides.
                if (CommonFunctions.isNetworkAvailable(getContext())) {
                    requestForForgotPassword();
                } else {
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                }
            }
        });
    }

    private void requestForForgotPassword() {
        showProgress();

        // The dialog is closed on both branches before any alert, so the alert is not hidden
        // behind the progress overlay.
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", object.toString());
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseForgotPasswordResponce(object);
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

        Webservices.forgotPassword(getContext(), edittext_forgot_email.getText().toString().trim(), cb);
    }

    private void parseForgotPasswordResponce(JSONObject object) {
        try {
            // Both branches show the server's "msg"; only success clears the field, so a rejected
            // address stays to be corrected.
            if (object.getInt("status") == 1) {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), object.getString("msg"));
                edittext_forgot_email.setText("");
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgress() {
        // A new dialog per call that back and outside touches cannot cancel, so the screen stays
        // locked until the reply comes back.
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

    private void initcomponent() {
        textview_forgot_password = findViewById(R.id.textview_forgot_password);
        textview_password_recovery = findViewById(R.id.textview_password_recovery);
        edittext_forgot_email = findViewById(R.id.edittext_forgot_email);
        button_done = findViewById(R.id.button_done);
        // Applies the app's custom typefaces to the input, labels and button after they are looked
        // up.
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, edittext_forgot_email);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.REGULAR, textview_forgot_password, textview_password_recovery);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.SEMIBOLD, button_done);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish so the exit slides to the right, the reverse of the way this screen
        // slid in.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private Context getContext() {
        return this;
    }
}
