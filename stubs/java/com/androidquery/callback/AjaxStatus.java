/*
 * Stand-in for the AQuery library's AjaxStatus (com.androidquery). Maven Central serves AQuery only
 * as 0.24.3 and 0.25.9, and neither has the members the app calls, so this small class is compiled
 * with the app instead. It carries the outcome of one request: the HTTP status code, or a negative
 * code when the request could not be made or its reply could not be read.
 */
package com.androidquery.callback;

public class AjaxStatus {

    /** The request could not be made (no connection, bad URL, I/O failure). */
    public static final int NETWORK_ERROR = -101;
    /** The reply arrived but could not be turned into the asked type. */
    public static final int TRANSFORM_ERROR = -103;

    private final int code;

    public AjaxStatus(int code) {
        this.code = code;
    }

    /** The HTTP status code, or a negative code when there is no usable reply. */
    public int getCode() {
        return code;
    }
}
