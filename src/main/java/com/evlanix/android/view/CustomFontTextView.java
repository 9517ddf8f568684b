/*
 * TextView that uses the asset font Titillium.otf from the shared typeface cache and keeps any
 * bold or italic style set in attributes; the layout editor preview keeps the default font.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.android.util.FontChanger;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(FontChanger.getTypeface("Titillium.otf", context), getTypeface() == null ? 0 : getTypeface().getStyle());
        }
    }
}
