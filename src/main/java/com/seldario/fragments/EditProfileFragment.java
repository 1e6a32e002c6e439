/*
 * Edits the stored profile. The view is prefilled from stored user data, and the current photo is
 * loaded from the server. Tapping the photo opens the camera, and a decoded result goes into the
 * static Constant.bitmap. Done validates, checks the network, and sends the name, the email and
 * that bitmap. On HTTP 200 with a body status of 1, the name, email and photo name are written to
 * the preferences, the bitmap is cleared, and the screen pops back. The app header is hidden both
 * when the view is set up and on every resume.
 */
package com.seldario.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldario.R;
import com.seldario.handler.CustomFontHandler;
import com.seldario.model.MainRegisterResponce;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Constant;
import com.seldario.utils.Debugger;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Edits the signed-in user's display name, email and photo. On success the new values are stored
 * in "Prayfulapp_pref" and the screen goes back to the profile, which reads them again.
 */
public class EditProfileFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by initComponent, which relies on onActivityCreated running
     * after the view exists.
     */
    View view;
    ImageView back_icon_imageview, button_done, user_profile_image;
    TextView header_title, textview_change_photo;
    EditText edittext_display_name, edittext_email;
    LinearLayout parentlayout;
    File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A photo picked on an earlier screen must not be sent with this update.
        Constant.bitmap = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.hideHeader();
        initComponent();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding on every resume keeps the header gone when the user comes back to this screen,
        // for example from the camera app.
        super.hideHeader();
    }

    private void initComponent() {
        parentlayout = view.findViewById(R.id.parentlayout);
        header_title = view.findViewById(R.id.header_title);
        back_icon_imageview = view.findViewById(R.id.back_icon_imageview);
        button_done = view.findViewById(R.id.button_done);
        user_profile_image = view.findViewById(R.id.user_profile_image);
        textview_change_photo = view.findViewById(R.id.textview_change_photo);
        edittext_display_name = view.findViewById(R.id.edittext_display_name);
        edittext_email = view.findViewById(R.id.edittext_email);

        header_title.setVisibility(View.VISIBLE);
        header_title.setText("Edit profile");

        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.ROBOTOLIGHT, edittext_display_name, edittext_email, textview_change_photo);
        CustomFontHandler.getInstance().setCustomFont(CustomFontHandler.FontType.LIGHT, header_title);

        // The fields start with the stored values; if the user empties one, isDataValide stops the
        // update.
        edittext_display_name.setText(CommonFunctions.getUserName(getActivity()));
        edittext_email.setText(CommonFunctions.getUserEmail(getActivity()));

        // The current photo is shown until a new one is taken; without one the camera
        // placeholder of the layout stays.
        try {
            String user_photo = CommonFunctions.getUserProfilePhoto(getActivity());
            // An empty stored name means there is no photo. A null value would make
            // equalsIgnoreCase throw, and the catch below then leaves the placeholder.
            if (!user_photo.equalsIgnoreCase("")) {
                // The address is URL_PREFIX, then IMAGE_URL_PREFIX, then the stored file name. A
                // failed load shows app_icon, and dontAnimate sets the image without a fade.
                Glide.with(getActivity())
                        .load(Webservices.URL_PREFIX + Webservices.IMAGE_URL_PREFIX + user_photo)
                        .error(R.drawable.app_icon)
                        .dontAnimate()
                        .into(user_profile_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        back_icon_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back through the activity pops this fragment in the same way as the system
                // Back key.
                getActivity().onBackPressed();
            }
        });

        user_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDataValide()) {
                    // Validation runs before the network check, and each failure stops the update
                    // with one message.
                    if (CommonFunctions.isNetworkAvailable(getContext())) {
                        updateProfile();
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
            // A new file is made for each shot; if making it or starting the camera throws, a
            // snackbar is shown instead.
            photoFile = CommonFunctions.getPhotoFile(getActivity());
            startActivityForResult(CommonFunctions.getCameraIntent(getActivity(), photoFile), Constant.REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            CommonFunctions.showSnackBar(getContext(), parentlayout, "Camera is not available");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted camera result with a target file is decoded; a cancelled shot leaves
        // any earlier photo.
        if (requestCode == Constant.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && photoFile != null) {
            Bitmap bitmap = CommonFunctions.decodePhoto(photoFile.getAbsolutePath());
            // If decoding gives null, the previous photo and its preview stay.
            if (bitmap != null) {
                Constant.bitmap = bitmap;
                user_profile_image.setImageBitmap(bitmap);
            }
        }
    }

    private void updateProfile() {
        // The dialog is local and final so the callback dismisses exactly the dialog of its own
        // request.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing FLAG_DIM_BEHIND leaves the form behind the spinner undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        dialog.show();

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Only the HTTP code is checked here; the body's status is checked in
                // parseUpdateProfileResponce.
                if (status.getCode() == 200) {
                    Debugger.logD("Data-->", json.toString());
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    parseUpdateProfileResponce(json);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), getString(R.string.err_msg_110));
                }
            }
        };
        // Constant.bitmap is null unless a new photo was taken on this screen.
        Webservices.updateProfile(getActivity(), edittext_display_name.getText().toString().trim(), edittext_email.getText().toString().trim(), Constant.bitmap, cb);
    }

    private void parseUpdateProfileResponce(JSONObject jsonobject) {
        try {
            // Only the name, email and photo are rewritten; the user id and auth token already
            // stored are kept.
            if (jsonobject.getInt("status") == 1) {
                Type type = new TypeToken<MainRegisterResponce>() {
                }.getType();
                MainRegisterResponce mainRegisterResponce = new Gson().fromJson(jsonobject.toString(), type);
                SharedPreferences prayfulapp_pref = getActivity().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prayfulapp_pref.edit();
                editor.putString("display_name", mainRegisterResponce.getData().getDisplayName());
                editor.putString("email", mainRegisterResponce.getData().getEmail());
                editor.putString("user_profile_photo", mainRegisterResponce.getData().getUserProfilePhoto());
                editor.commit();

                // The photo has been sent, so it is not kept for a later screen.
                Constant.bitmap = null;

                // The success message is shown on this fragment's layout just before it is popped.
                CommonFunctions.showSnackBarSuccess(getActivity(), parentlayout, jsonobject.getString("msg"));
                // Back to the profile, which reads the stored values again.
                getActivity().onBackPressed();
            } else {
                CommonFunctions.showAlertDialog(getContext(), getString(R.string.app_name), jsonobject.getString("msg"));
            }
        } catch (Exception e) {
            // A body without "status" or "msg" throws, and the exception is only printed; the
            // dialog is already dismissed.
            e.printStackTrace();
        }
    }

    private boolean isDataValide() {
        // The checks run in order and only the first failure is shown; there is no password check
        // here.
        if (edittext_display_name.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentlayout, "Please enter display name");
            return false;
        } else if (edittext_email.getText().toString().trim().length() == 0) {
            CommonFunctions.showSnackBar(getContext(), parentlayout, "Please enter email address");
            return false;
        } else if (!CommonFunctions.isValidEmail(edittext_email.getText().toString().trim())) {
            CommonFunctions.showSnackBar(getContext(), parentlayout, "Please enter valid email address");
            return false;
        }
        return true;
    }
}
