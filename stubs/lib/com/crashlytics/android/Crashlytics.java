// Stand-in for the Crashlytics crash-report SDK: writes to logcat instead of a crash-report service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "userIdentifier: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "userName: " + name);
    }
}
