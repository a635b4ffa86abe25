/*
 * A TextView subclass with no behaviour of its own; both constructors delegate to TextView, and
 * the attribute-set one lets XML layouts inflate it.
 */
package com.torbelor.tsmviews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text views of the library's layouts; CustomTimePicker and CustomCalendarView set their typeface.
 */
public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
