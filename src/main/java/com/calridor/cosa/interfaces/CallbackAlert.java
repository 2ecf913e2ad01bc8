/*
 * Callback that receives an AlertDialog and an integer count of responses.
 */
package com.calridor.cosa.interfaces;

import android.support.v7.app.AlertDialog;

public interface CallbackAlert {
    void onSuccessResponse(AlertDialog alertDialog, int timesResponded);
}
