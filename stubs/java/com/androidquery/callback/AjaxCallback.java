/*
 * Stand-in for the AQuery library's AjaxCallback (com.androidquery). Maven Central serves AQuery
 * only as 0.24.3 and 0.25.9, and neither has the AjaxCallback.headers(Map) the app calls, so this
 * small class is compiled with the app instead. It holds the request headers and is told the
 * outcome: AQuery runs callback(url, object, status) on the main thread when the request ends.
 */
package com.androidquery.callback;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxCallback<T> {

    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Adds these headers to the request; returns this callback. */
    public AjaxCallback<T> headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    /** The headers to send with the request. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Called on the main thread with the reply parsed to the asked type (null when there is none)
     * and the status of the request. Does nothing unless overridden.
     */
    public void callback(String url, T object, AjaxStatus status) {
    }
}
