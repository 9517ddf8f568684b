/*
 * Loads typefaces from the app's assets and keeps each one in a static map keyed by asset path, so
 * a given font file is read from assets only once per process.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontChanger {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = cache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            cache.put(fontName, typeface);
        }
        return typeface;
    }
}
