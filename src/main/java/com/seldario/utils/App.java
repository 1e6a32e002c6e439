package com.seldario.utils;

import android.app.Application;
import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * The application: keeps the instance for code that has no context at hand (Debugger, request
 * headers) and the analytics client the screens track events with.
 */
public class App extends Application {

    /**
     * Analytics project token; events go nowhere useful until a real token is set here.
     */
    private static final String MIXPANEL_TOKEN = "";

    /**
     * Set in onCreate. Before that, getAppContext() throws a NullPointerException.
     */
    public static App mInstance;
    public static MixpanelAPI mixpanel;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Created once per process. Screens read it through this static field.
        mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }
}
