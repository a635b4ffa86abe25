/*
 * Implemented by RobotoTypefaceUtils, which maps values 0 to 3 onto its cached fonts.
 */
package com.torbelor.tsmviews.typefaces;

import android.graphics.Typeface;

/**
 * Hands out the typeface for a value of the custom_view typeface attribute.
 */
public interface TypefaceUtils {
    Typeface getTypeface(int typefaceValue);
}
