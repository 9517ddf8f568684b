/*
 * A header grid with one extra call that resizes a header view.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CustomGridView extends GridViewWithHeaderAndFooter {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateHeaderView(View header, int width, int height) {
        // FrameLayout params match the full-width frame that the header grid wraps each header in.
        header.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        header.requestLayout();
    }
}
