/*
 * Stand-in for the AQuery library (com.androidquery). Maven Central serves AQuery only as 0.24.3
 * and 0.25.9, and neither has the AQuery.post(String, JSONObject, Class, AjaxCallback) the app
 * calls, so this small class is compiled with the app instead. It makes real HTTP requests through
 * java.net.HttpURLConnection (so the standard http(s).proxyHost / http(s).proxyPort settings
 * apply) on a background thread, parses the reply into the asked type (the app asks for
 * JSONObject) and runs the callback on the main thread.
 */
package com.androidquery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AQuery {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AQuery-request");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public AQuery(Context context) {
    }

    /** HTTP POST of the JSON body to url; the reply is parsed to type and handed to cb. */
    public <T> void post(String url, JSONObject body, Class<T> type, AjaxCallback<T> cb) {
        request("POST", url, body.toString().getBytes(StandardCharsets.UTF_8), type, cb);
    }

    /** HTTP GET of url; the reply is parsed to type and handed to cb. */
    public <T> void ajax(String url, Class<T> type, AjaxCallback<T> cb) {
        request("GET", url, null, type, cb);
    }

    private <T> void request(final String method, final String url, final byte[] body,
                             final Class<T> type, final AjaxCallback<T> cb) {
        EXECUTOR.execute(() -> {
            int code;
            String text = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setUseCaches(false);
                for (Map.Entry<String, String> header : cb.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = conn.getResponseCode();
                // Unlike AQuery, whose callback gets a null object for an error reply and the body
                // only as the status error, here the error body is parsed and passed as the
                // result.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                text = in == null ? "" : readAll(in);
            } catch (Exception e) {
                code = AjaxStatus.NETWORK_ERROR;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            T object = null;
            if (text != null) {
                try {
                    object = parse(text, type);
                } catch (Exception e) {
                    code = AjaxStatus.TRANSFORM_ERROR;
                }
            }
            final T result = object;
            final AjaxStatus status = new AjaxStatus(code);
            MAIN.post(() -> cb.callback(url, result, status));
        });
    }

    private static <T> T parse(String text, Class<T> type) throws Exception {
        if (type == JSONObject.class) {
            return type.cast(new JSONObject(text));
        }
        throw new IllegalArgumentException("Unsupported reply type " + type.getName());
    }

    private static String readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
