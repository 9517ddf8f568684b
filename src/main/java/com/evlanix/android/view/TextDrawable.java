/*
 * Oval drawable filled with one colour, with white text centred inside; instances come only from
 * Builder.buildRound.
 */
package com.evlanix.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The text size is half the shorter side of the bounds.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative, so this moves the baseline down to centre the glyphs; with ascent
        // -30 and descent 8 the baseline sits 11 px below centre.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
