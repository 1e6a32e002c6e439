/*
 * Shared constants: the preferences file name and the keys saved in it, request header names,
 * other field-key strings, an intent action string, activity request codes, and one mutable static
 * bitmap.
 */
package com.seldario.utils;

import android.graphics.Bitmap;

public class Constant {

    /**
     * CommonFunctions' getters all read this file, so renaming it loses access to values already
     * saved under the old name.
     */
    public static final String PREF_NAME = "Prayfulapp_pref";
    public static final String STATUS = "status";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String USER_ID = "user_id";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String USER_PROFILE_PHOTO = "user_profile_photo";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION = "location";
    public static final String LOCATION_STATE = "location_state";

    /**
     * Header names used as keys in the map built by CommonFunctions.getHeaders; APPAUTHTOKEN
     * carries the saved token.
     */
    public static final String APPTRACKVERSION = "App-Track-Version";
    public static final String APPDEVICETYPE = "App-Device-Type";
    public static final String APPSTOREVERSION = "App-Store-Version";
    public static final String APPDEVICEMODEL = "App-Device-Model";
    public static final String APPOSVERSION = "App-Os-Version";
    public static final String APPAUTHTOKEN = "Auth-Token";
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String PRAYER_ID = "prayer_id";
    public static final String COMMENT_TEXT = "comment_text";
    public static final String TAGGED_USER_ID = "tagged_user_id";
    public static final String CURRENTLY_PRAYING = "currently_praying";
    public static final String FOLLOW = "follow";

    public static final String PASSWORD = "password";
    /**
     * EMAIL and DISPLAY_NAME also serve as preference keys in CommonFunctions.getUserEmail and
     * getUserName.
     */
    public static final String EMAIL = "email";
    public static final String USERNAME = "username";
    public static final String DISPLAY_NAME = "display_name";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String ADDRESS = "address";
    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String PAGE = "page";
    public static final String TEXT = "text";

    public static final String FOLLOWEE_ID = "followee_id";

    public static final String USER_PHOTO = "user_photo";

    public static final String CUSTOM_INTENT_NOTIFICATION ="com.seldario.intent.action.NOTIFYPUSH";

    /**
     * Not final: a process-wide bitmap slot that keeps whatever it references in memory until it
     * is set back to null.
     */
    public static Bitmap bitmap = null;

    /**
     * Kept distinct from REQUEST_CODE_CAMERA so a result callback can tell the two requests apart.
     */
    public static final int REQUEST_CODE_LOCATION = 601;

    /**
     * Request code used to match the camera photo result (sign-up, edit profile).
     */
    public static final int REQUEST_CODE_CAMERA = 602;
}
