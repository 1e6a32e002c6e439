package com.seldario;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * Test helper: a fresh web-service stand-in on a free loopback port, the proxy settings that send
 * the app there, direct calls to seed its data, and a wait that runs the main looper.
 */
public final class Backend {

    public final ServiceServer server;

    private Backend(ServiceServer server) {
        this.server = server;
    }

    public static Backend start() {
        // Port 0 lets the server pick a free port; server.port() tells which.
        Backend backend = new Backend(ServiceServer.start(0));
        // These JVM proxy settings route the app's requests to the stub. The HTTPS port is set by
        // failRequests below.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + backend.server.port());
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Without this, the HTTPS proxy would have a host but no port.
        backend.failRequests(false);
        return backend;
    }

    public void stop() {
        server.stop();
    }

    /** Points the app's HTTPS proxy setting at a closed port, so its requests fail, or back. */
    public void failRequests(boolean fail) {
        // Port 1 on loopback is taken as closed, so connections are refused and the app sees a
        // failed request.
        System.setProperty("https.proxyPort", fail ? "1" : "" + server.port());
    }

    /** Calls a service directly, as the signed-in user of token (or nobody when null). */
    public JSONObject call(String service, String token, String body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/API/PrayerApp/live/Service.php?Service=" + service);
        // NO_PROXY: seeding goes straight to the stub, whatever the proxy settings or failRequests
        // say.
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
        // HttpURLConnection throws here on a 4xx or 5xx reply, so a failed seed call fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Registers a user and returns the user object of the reply (with its auth_token). */
    public JSONObject register(String name, String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("display_name", name).put("email", email).put("password", password).put("user_photo", "");
        // Registration needs no token.
        return call("registerUser", null, body.toString()).getJSONObject("data");
    }

    /** Adds a prayer by the user (a register/login reply's user); returns its prayer_id. */
    public int addPrayer(JSONObject user, String body) throws Exception {
        // Only the body varies; the other fields are sent blank.
        JSONObject prayer = new JSONObject().put("title", "").put("body", body).put("lat", "").put("lng", "").put("address", "").put("tagged_user_id", "");
        return call("addPrayer", user.getString("auth_token"), prayer.toString()).getJSONObject("data").getInt("prayer_id");
    }

    /** Lays the list out at 1080x1920 so its rows are bound, and returns the row at position. */
    public static View row(RecyclerView list, int position) {
        // At most two layouts. A row that is off screen is scrolled to and laid out once more.
        for (int pass = 0; ; pass++) {
            // EXACTLY specs size the list at 1080x1920 whatever its parent is.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null || pass == 1) {
                return holder.itemView;
            }
            list.scrollToPosition(position);
        }
    }

    /** Stores the user in the app's preferences, as a log-in does. */
    public static void signIn(JSONObject user) throws Exception {
        // commit() writes before returning, so an activity built next reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.USER_ID, "" + user.getInt("user_id"))
                .putString(Constant.DISPLAY_NAME, user.getString("display_name"))
                .putString(Constant.EMAIL, user.getString("email"))
                .putString(Constant.AUTH_TOKEN, user.getString("auth_token"))
                .putString(Constant.USER_PROFILE_PHOTO, user.getString("user_profile_photo"))
                .commit();
    }

    /** The bytes the server serves as user_profile_photos/file, or null when it has none. */
    public byte[] photo(String file) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/API/PrayerApp/live/user_profile_photos/" + file);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // Checked first, because getInputStream would throw on a 404.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Taps the photo view and plays the camera app for the photo request it starts: writes a small
     * JPEG through the content provider to the EXTRA_OUTPUT uri and returns RESULT_OK.
     */
    public static void takePhoto(Activity activity, int photoViewId) throws Exception {
        // FileProvider caches its roots statically, but each test has new app folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private in FileProvider.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The click must come before reading the started activities, or there is nothing to read.
        activity.findViewById(photoViewId).performClick();
        android.content.Intent camera;
        do { // skips other requests, like Mainactivity's location permission request
            camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // Any small valid JPEG will do; the size and colour have no meaning.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The photo goes where the app asked, as a real camera app would write it.
        android.net.Uri uri = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The descriptor is closed through the stream (closing the ParcelFileDescriptor itself
        // needs reflective access the JDK refuses here).
        try (OutputStream out = new java.io.FileOutputStream(activity.getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor())) {
            out.write(jpeg.toByteArray());
        }
        // No result data: with EXTRA_OUTPUT the app must read the photo from its own uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Runs the main looper until the condition holds (replies arrive there), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the main looper, where replies are delivered, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the network threads time between idles.
            Thread.sleep(20);
        }
    }

    /** The message of the snackbar shown now, or null. */
    public static String snackbarText(Activity activity) {
        // The view id comes from the topsnackbar library, not from the app.
        TextView text = activity.getWindow().getDecorView().findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the latest alert of CommonFunctions.showAlertDialog, or null. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.textviewMessage);
        // A dialog that was dismissed counts as no alert.
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }
}
