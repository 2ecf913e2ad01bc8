// Stand-in for the Answers analytics SDK (Crashlytics): writes events to logcat instead of an analytics service.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login");
    }

    public void logSignUp(SignUpEvent event) {
        Log.i(TAG, "signUp");
    }
}
