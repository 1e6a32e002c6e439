/*
 * Runs the main screen: it wires the header buttons, starts the location check and puts
 * HomeFragment into the container. Each header tap is first passed to the single registered
 * OnHeaderItemClickListener and then handled here. Log-out shows a non-cancelable progress dialog
 * and calls the server. On HTTP 200 it clears the stored preferences and restarts at LoginActivity
 * in a new task; on any other code it shows an error and keeps the session. Location is started
 * and reported as "1" once permission is held, or reported as "0" after a refusal. showProgress
 * and hideProgress share the dialog field, so a hide only dismisses the dialog the last show
 * created.
 */
package com.seldario.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.seldario.R;
import com.seldario.fragments.HomeFragment;
import com.seldario.fragments.ProfileFragment;
import com.seldario.services.LocationService;
import com.seldario.services.Webservices;
import com.seldario.utils.CommonFunctions;
import com.seldario.utils.Constant;
import com.seldario.utils.Debugger;
import com.seldario.utils.FragmentUtils;

import org.json.JSONObject;

/**
 * Main screen: a header (title, global / personal tabs, profile and log-out buttons) over the
 * fragment container. HomeFragment is loaded at the root; other screens are pushed on the back
 * stack and hide the header while they are shown.
 */
public class Mainactivity extends AppCompatActivity {

    LinearLayout header_layout;
    TextView prayer_textview, textview_global, textview_personal;
    ImageView profile_imageview, logout_imageview;
    Dialog dialog;
    /**
     * Only one listener is kept; a later call to setOnHeaderItemClickListener replaces it, and
     * null means nobody is told.
     */
    private OnHeaderItemClickListener onHeaderItemClickListener;

    /**
     * Told about every tap on a header button, before the screen handles it.
     */
    public interface OnHeaderItemClickListener {
        void onHeaderItemClick(View view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views must be found before initListener attaches click handlers to them, or those
        // calls would run on null fields.
        initComponent();
        initListener();
        // Location is started before the feed is loaded, so HomeFragment can already read a fix.
        checkLocationPermission();
        FragmentUtils.getInstance().loadFragment(getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_ROOT, R.id.fl_main_container, HomeFragment.class);
    }

    private void initComponent() {
        header_layout = findViewById(R.id.header_layout);
        prayer_textview = findViewById(R.id.prayer_textview);
        textview_global = findViewById(R.id.textview_global);
        textview_personal = findViewById(R.id.textview_personal);
        profile_imageview = findViewById(R.id.profile_imageview);
        logout_imageview = findViewById(R.id.logout_imageview);
    }

    private void initListener() {
        // The tabs' listeners are set by HomeFragment.
        profile_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the profile screen is pushed, so it sees the tap
                // while it is still the visible screen.
                notifyHeaderItemClick(v);
                // No arguments: ProfileFragment shows the signed-in user's own profile.
                FragmentUtils.getInstance().loadFragment(getSupportFragmentManager(), FragmentUtils.LOAD_IN_A_BACKSTACK, R.id.fl_main_container, ProfileFragment.class);
            }
        });

        logout_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyHeaderItemClick(v);
                // When offline, logoutUser is never called, so no progress dialog is opened that
                // nothing would close.
                if (CommonFunctions.isNetworkAvailable(getContext())) {
                    logoutUser();
                } else {
                    CommonFunctions.showAlertDialog(getContext(), getString(R.string.err_title_100), getString(R.string.err_msg_100));
                }
            }
        });
    }

    private void notifyHeaderItemClick(View view) {
        // With no listener registered, the tap goes straight on to its own handling.
        if (onHeaderItemClickListener != null) {
            onHeaderItemClickListener.onHeaderItemClick(view);
        }
    }

    public void setOnHeaderItemClickListener(OnHeaderItemClickListener onHeaderItemClickListener) {
        this.onHeaderItemClickListener = onHeaderItemClickListener;
    }

    public void hideHeader() {
        // GONE, unlike INVISIBLE, also frees the header's space, so the container below can use
        // the whole screen.
        header_layout.setVisibility(View.GONE);
    }

    public void showHeader() {
        header_layout.setVisibility(View.VISIBLE);
    }

    private void logoutUser() {
        // The dialog cannot be cancelled, which blocks further taps until the callback dismisses
        // it.
        showProgress();

        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Debugger.logE("status.getCode-->", status.getCode() + "");

                // Only the HTTP code is checked here; the body is handed on as it came.
                if (status.getCode() == 200) {
                    try {
                        // Any failure to dismiss is only logged, so the reply is still handled.
                        hideProgress();
                    } catch (Exception e) {
                        Debugger.logE("ProgressDialog-->", e.getMessage());
                    }
                    // The dialog is dismissed first because parsing finishes this activity.
                    parseLogoutResponce(object);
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

        Webservices.logout(getContext(), cb);
    }

    private void parseLogoutResponce(JSONObject object) {
        // Any reply from the server ends the session here, also a status 0 (for example a token
        // the server no longer knows), so the user is never kept signed in locally.
        Debugger.logD("Logout-->", "" + object);
        // clear() removes every key under Constant.PREF_NAME, the auth token included, and
        // commit() writes synchronously, so the values are gone before the login screen starts.
        SharedPreferences prayfulapp_pref = getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prayfulapp_pref.edit();
        editor.clear();
        editor.commit();

        redirectToOtherScreen();
    }

    private void redirectToOtherScreen() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK starts LoginActivity as the root of a fresh task, so
        // Back cannot return to the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void checkLocationPermission() {
        // When permission is already held, the service starts at once. Otherwise nothing is
        // reported until the user answers, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
            updateLocationState("1");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constant.REQUEST_CODE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.REQUEST_CODE_LOCATION) {
            // An empty result array, as when the request is interrupted, counts as a refusal and
            // reports "0".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationService();
                // "1" is reported even if starting the service failed, because
                // startLocationService catches its own errors.
                updateLocationState("1");
            } else {
                updateLocationState("0");
            }
        }
    }

    private void startLocationService() {
        // A failure to start the service is only printed, so the main screen still opens.
        try {
            LocationService.getInstance().start(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server whether location is on ("1") or off ("0"). Nothing is shown to the user.
     */
    private void updateLocationState(String locationState) {
        // When offline, nothing is sent and the state is not sent again later.
        if (CommonFunctions.isNetworkAvailable(getContext())) {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    Debugger.logD("updateUserLocation-->", status.getCode() + " " + object);
                }
            };
            Webservices.updateUserLocation(getContext(), locationState, cb);
        }
    }

    protected void showProgress() {
        // Each call builds a new dialog and overwrites the field.
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ProgressBar mProgressBar = dialog.findViewById(R.id.progressBar);
        // MULTIPLY tints the spinner's indeterminate drawable with colorPrimary.
        mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        dialog.show();
    }

    protected void hideProgress() {
        // This dismisses only the dialog the last showProgress stored; it needs showProgress to
        // have run first, or the field is still null.
        dialog.dismiss();
    }

    private Context getContext() {
        return this;
    }
}
