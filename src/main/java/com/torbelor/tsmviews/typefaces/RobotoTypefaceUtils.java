/*
 * Loads the Roboto font files from the library's assets by index and caches each Typeface in a
 * static array. Every instance shares the same Typeface for a font, whatever context created it.
 * getTypeface creates a font on its first request and returns the cached one after that.
 */
package com.torbelor.tsmviews.typefaces;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The Roboto fonts in the library's assets. Each Typeface is created once and then shared.
 */
public class RobotoTypefaceUtils implements TypefaceUtils {
    // Indexed by the custom_view typeface values: regular, light, medium, bold.
    private static final String[] FONT_PATHS = {"fonts/Roboto-Regular.ttf", "fonts/Roboto-Light.ttf",
            "fonts/Roboto-Medium.ttf", "fonts/Roboto-Bold.ttf"};
    /**
     * Static, so it is shared by all instances; a null slot means that font has not been loaded
     * yet.
     */
    private static final Typeface[] TYPEFACES = new Typeface[FONT_PATHS.length];

    private final AssetManager mAssetManager;

    private RobotoTypefaceUtils(Context context) {
        this.mAssetManager = context.getAssets();
    }

    public static TypefaceUtils newInstance(Context context) {
        return new RobotoTypefaceUtils(context);
    }

    @Override
    public Typeface getTypeface(int typefaceValue) {
        // The index must be 0 to 3, the length of FONT_PATHS; any other value throws
        // ArrayIndexOutOfBoundsException here.
        if (TYPEFACES[typefaceValue] == null) {
            TYPEFACES[typefaceValue] = Typeface.createFromAsset(mAssetManager, FONT_PATHS[typefaceValue]);
        }
        return TYPEFACES[typefaceValue];
    }
}
