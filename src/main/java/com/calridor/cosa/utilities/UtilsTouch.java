package com.calridor.cosa.utilities;

import android.app.Activity;
import android.view.WindowManager;

public class UtilsTouch {

    /**
     * Makes the whole window ignore touches (true) while a screen is being left, so a double tap
     * cannot start twice; onResume lifts it again (false).
     */
    public static void blockTouchEvents(Activity activity, boolean block) {
        if (block)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
