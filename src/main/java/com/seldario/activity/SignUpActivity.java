/*
 * Signs up a new user. The form is checked, the network is checked, and then the trimmed name,
 * email and password go to the server together with any photo held in Constant.bitmap. The camera
 * flow shares two pieces of state with sign-up. takePhoto sets photoFile, onActivityResult decodes
 * that file into the static Constant.bitmap, and registerUser reads that bitmap. On HTTP 200 with
 * a body status of 1, the profile is stored and the push token is read and sent. Only the token
 * request's callback opens Mainactivity, so the redirect waits for that reply.
 */
package com.seldario.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.seldario.utils.Constant;
import com.seldario.utils.Debugger;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Sign-up screen: display name, email, password and an optional photo taken with the camera.
 * After a successful sign-up it stores the profile like the login screen does, registers the push
 * token and opens the main screen with a fresh task.
 */
public class SignUpActivity extends AppCompatActivity {

    TextView textview_sign_up, textview_add_photo;
    EditText edittext_display_name, edittext_email, edittext_password;
    ImageView user_profile_image;
    LinearLayout parentLinearlayout;
    Dialog dialog;
    /**
     * The file the camera writes into. It is null until the first takePhoto, and while it is null
     * onActivityResult ignores camera results.
     */
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // A photo picked on an earlier screen must not be sent with this sign-up.
        Constant.bitmap = null;
        // Views must be found before initListener sets listeners on them.
        initComponent();
        initListener();
    }

    private void initComponent() {
        // A failure to find a view or set a font is only printed; initListener then runs with
        // whatever fields were set.
        try {
            textview_sign_up = findViewById(R.id.textview_sign_up);
            textview_add_photo = findViewById(R.id.textview_add_photo);
            edittext_display_name = findViewById(R.id.edittext_display_name);
            edittext_email = findViewById(R.id.edittext_email);
            edittext_password = findViewById(R.id.edittext_password);
            user_profile_image = findViewById(R.id.user_profile_image);
            parentLinearlayout = findViewById(R.id.parentLinearlayout);

            // The inputs and the photo label use the light style; the sign-up button uses
            // semibold.
            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, edittext_display_name, edittext_email, edittext_password, textview_add_photo);

            CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.SEMIBOLD, textview_sign_up);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {

        user_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        textview_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so an offline user with a bad form
                // sees the form message first. Each failed check shows one message and sends
                // nothing.
                if (isDataValide()) {
                    if (CommonFunctions.isNetworkAvailable(getContext())) {
                        registerUser();
                    } else {
                        CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                    }
                }
            }
        });
    }

    /**
     * The camera app writes the full photo into photoFile through the app's FileProvider.
     */
    private void takePhoto() {
        try {
            // A new file is made for each photo taken; if making it or starting the camera throws,
            // a snackbar tells the user instead.
            photoFile = CommonFunctions.getPhotoFile(getContext());
            startActivityForResult(CommonFunctions.getCameraIntent(getContext(), photoFile), Constant.REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Camera is not available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions are needed: it is the camera request, the user accepted the photo,
        // and a target file exists. A cancelled shot leaves any earlier photo in place.
        if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && photoFile != null) {
            Bitmap bitmap = CommonFunctions.decodePhoto(photoFile.getAbsolutePath());
            // If decoding gives null, both the previous photo and its preview stay as they were.
            if (bitmap != null) {
                Constant.bitmap = bitmap;
                user_profile_image.setImageBitmap(bitmap);
            }
        }
    }

    private void registerUser() {
        showProgress();

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Debugger.logE("status.getCode-->", status.getCode() + "");

                // Only the HTTP code is checked here; parseRegisterResponce checks the body's own
                // status.
                if (status.getCode() == 200) {
                    try {
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseRegisterResponce(object);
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

        // The fields are trimmed the same way as in isDataValide, so the text that passed
        // validation is the text sent. Constant.bitmap is null when no photo was taken.
        Webservices.registerUser(getContext(), edittext_display_name.getText().toString().trim(), edittext_email.getText().toString().trim(), edittext_password.getText().toString().trim(), Constant.bitmap, cb);
    }

    private void parseRegisterResponce(JSONObject object) {
        try {
            // A body status other than 1 shows the server's msg. A body without "status" throws,
            // and the exception is only printed; the progress dialog is already gone, so the form
            // stays usable.
            if (object.getInt("status") == 1) {
                Type type = new TypeToken<MainRegisterResponce>() {
                }.getType();
                MainRegisterResponce mainRegisterResponce = new Gson().fromJson(object.toString(), type);
                SharedPreferences prayfulapp_pref = getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prayfulapp_pref.edit();
                // Concatenating with "" turns the value into text; a null reference would be
                // stored as "null".
                editor.putString("user_id", "" + mainRegisterResponce.getData().getUserId());
                editor.putString("display_name", mainRegisterResponce.getData().getDisplayName());
                editor.putString("email", mainRegisterResponce.getData().getEmail());
                editor.putString("auth_token", mainRegisterResponce.getData().getAuthToken());
                editor.putString("user_profile_photo", mainRegisterResponce.getData().getUserProfilePhoto());
                editor.putString("currently_praying", "" + mainRegisterResponce.getData().getCurrentlyPraying());
                // commit() writes synchronously, so the profile is on disk before the token
                // request and the screen change.
                editor.commit();

                // The photo has been sent, so it is not kept for a later screen.
                Constant.bitmap = null;

                // Sign-up is complete at this point, but the screen only changes in the token
                // request's callback.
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
            final String device_token = FirebaseInstanceId.getInstance().getToken();
            try {
                // Analytics has its own try, so a failure there does not stop the token from
                // reaching the server.
                App.mixpanel.getPeople().setPushRegistrationId(device_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Debugger.logE("Token-->", device_token);

            AjaxCallback cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // Redirects on any response status, so a failed token update does not block
                    // sign-up.
                    redirectToOtherScreen();
                }
            };
            // The token is sent as it was read, without any check.
            Webservices.updateDeviceToken(getContext(), device_token, cb);

        } catch (Exception e) {
            // If anything above throws before the request is made, no callback runs and no
            // redirect happens, so the user stays on this screen.
            e.printStackTrace();
        }
    }

    private void redirectToOtherScreen() {
        Intent intent = new Intent(getContext(), Mainactivity.class);
        // CLEAR_TASK with NEW_TASK removes the sign-up and login screens from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    protected void showProgress() {
        // Each call replaces the field with a new non-cancelable dialog whose spinner is tinted
        // with colorPrimary.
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
        // This dismisses the dialog the last showProgress created, so it must run after
        // showProgress.
        dialog.dismiss();
    }

    private boolean isDataValide() {
        // The checks run in order and only the first failure is shown. With an empty name and a
        // bad email, only "Please enter display name" appears. The password is only required to be
        // non-empty after trimming.
        if (edittext_display_name.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter display name");
            return false;
        } else if (edittext_email.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter email address");
            return false;
        } else if (!CommonFunctions.isValidEmail(edittext_email.getText().toString().trim())) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter valid email address");
            return false;
        } else if (edittext_password.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentLinearlayout, "Please enter password");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screen finishes first, and then the slide-out animation replaces the default
        // transition.
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private Context getContext() {
        return this;
    }
}
