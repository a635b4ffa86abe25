/*
 * A Button subclass that adds no behaviour; both constructors pass straight to Button's, and the
 * attribute-set one lets layouts inflate it.
 */
package com.torbelor.tsmviews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The day and year cells of CustomCalendarView.
 */
public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
