/*
 * Hides the soft keyboard when the user touches outside text fields.
 * setTouchListenerToHideKeyboard walks the view tree from the given root and attaches a listener
 * that calls hideKeyboard, so views added after the walk get no listener.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UtilsKeyboard {
    public static void setTouchListenerToHideKeyboard(final Activity activity, View view) {
        // EditText views are skipped so that touching a field can still open the keyboard; the
        // listener replaces any touch listener the view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setTouchListenerToHideKeyboard(activity, innerView);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity != null ? activity.getCurrentFocus() : null;
        // Without an activity, a focused view or a window token there is no window to hide the
        // keyboard from, so nothing happens.
        if (view != null && view.getWindowToken() != null) {
            view.clearFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
