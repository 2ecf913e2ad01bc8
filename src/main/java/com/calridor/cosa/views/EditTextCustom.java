package com.calridor.cosa.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText whose underline colour is set from code.
 */
public class EditTextCustom extends AppCompatEditText {

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * colorResId is a colour resource, e.g. R.color.register_edit_text_line_focused.
     */
    public void setLineColor(Context context, int colorResId) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorResId)));
    }
}
