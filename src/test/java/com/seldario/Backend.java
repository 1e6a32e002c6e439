package com.seldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.seldario.utils.Constant;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.ServiceServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh web-service stand-in on a free loopback port, the proxy setting that sends
 * the app there, direct calls to seed its data, and a wait that runs the main looper.
 */
public final class Backend {

    public final ServiceServer server;

    private Backend(ServiceServer server) {
        this.server = server;
    }

    public static Backend start() {
        Backend backend = new Backend(ServiceServer.start(0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.server.port());
        return backend;
    }

    public void stop() {
        server.stop();
    }

    /** Calls a service directly, as the signed-in user of token (or nobody when null). */
    public JSONObject call(String service, String token, String body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/API/PrayerApp/live/Service.php?Service=" + service);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty(Constant.APPTRACKVERSION, "v2");
        if (token != null) {
            connection.setRequestProperty(Constant.APPAUTHTOKEN, token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Registers a user and returns the user object of the reply (with its auth_token). */
    public JSONObject register(String name, String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("display_name", name).put("email", email).put("password", password).put("user_photo", "");
        return call("registerUser", null, body.toString()).getJSONObject("data");
    }

    /** Stores the user in the app's preferences, as a log-in does. */
    public static void signIn(JSONObject user) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.USER_ID, "" + user.getInt("user_id"))
                .putString(Constant.DISPLAY_NAME, user.getString("display_name"))
                .putString(Constant.EMAIL, user.getString("email"))
                .putString(Constant.AUTH_TOKEN, user.getString("auth_token"))
                .putString(Constant.USER_PROFILE_PHOTO, user.getString("user_profile_photo"))
                .commit();
    }

    /** Runs the main looper until the condition holds (replies arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The message of the snackbar shown now, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the latest alert of CommonFunctions.showAlertDialog, or null. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.textviewMessage);
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }
}
