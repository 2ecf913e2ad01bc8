/*
 * Shows the view_search layout full-screen on a transparent background, with the message given to
 * the constructor placed in its text view; the user cannot close it.
 */
package com.calridor.cosa.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calridor.cosa.R;

/**
 * Full-screen "searching" spinner with a message, shown and dismissed by DialogManager.
 */
public class DialogSearch extends Dialog {

    private String message;

    public DialogSearch(Activity a, String message) {
        super(a);

        // The views do not exist until onCreate, so the message is kept here and set into the text
        // view there.
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which adds the content; the text view is looked up only
        // after the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_search);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without this, back presses or outside taps would close the dialog while the work it
        // covers is still running.
        setCancelable(false);

        ((TextView) findViewById(R.id.view_search_text_view_message)).setText(message);
    }
}
