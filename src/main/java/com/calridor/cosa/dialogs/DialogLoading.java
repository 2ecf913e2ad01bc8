/*
 * Shows the view_loading layout full-screen on a transparent window background, and cannot be
 * closed by the user.
 */
package com.calridor.cosa.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.calridor.cosa.R;

/**
 * Full-screen spinner shown and dismissed by DialogManager.
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading);
        // The window is sized after the content is set, so the layout fills the screen instead of
        // wrapping its views.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it; only a dismiss() call from code does.
        setCancelable(false);
    }
}
