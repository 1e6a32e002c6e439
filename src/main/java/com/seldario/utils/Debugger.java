/*
 * Thin wrappers over android.util.Log at error, debug, info and verbose levels, all under the
 * app_name string as tag; the two-argument forms prefix the message, so logE("Login", "failed")
 * logs "Login --> failed".
 */
package com.seldario.utils;

import android.util.Log;

import com.seldario.R;

public class Debugger {
    /**
     * Resolved once when the class loads, so App.mInstance must be set before any logging call or
     * class initialisation fails.
     */
    final static String TAG  =  (String) App.mInstance.getText(R.string.app_name);

    public static void logE(String msg){
        Log.e(TAG,msg);
    }

    public static void logE(String tag, String msg){
        Log.e(TAG, tag +" --> "+msg);
    }

    public static void logD(String msg) {
        Log.d(TAG,msg);
    }

    public static void logD(String tag, String msg){
        Log.d(TAG, tag +" --> "+msg);
    }

    public static void logI(String msg){
        Log.i(TAG,msg);
    }

    public static void logI(String tag, String msg){
        Log.i(TAG, tag +" --> "+msg);
    }

    public static void logV(String msg){
        Log.v(TAG,msg);
    }

    public static void logV(String tag, String msg){
        Log.v(TAG, tag +" --> "+msg);
    }

}
