/*
 * Splits its content at whitespace into rows, gives each row an equal slice of the height, and
 * draws each row centred in its slice. Fonts and colours are set by index: 0 for the upper rows
 * and 1 for the last row.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A lunar calendar label (lunarCalendarText): the words of the text stacked in rows that share the
 * view's height, centred; the last (the date itself) in font and colour 1, those above it in
 * font and colour 0.
 */
public class LunarCalendarView extends BaseTextView {
    /**
     * An unset font stays null, which the paint treats as the default typeface; an unset colour
     * stays 0, which is fully transparent.
     */
    private final Typeface[] fonts = new Typeface[2];
    private final int[] colors = new int[2];

    public LunarCalendarView(Context context) {
        super(context);
    }

    public void setFont(Typeface typeface, int index) {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        fonts[index] = typeface;
        invalidate();
    }

    public void setColor(int color, int index) {
        colors[index] = color;
        invalidate();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Trimming keeps a leading blank from producing an empty first row. Empty content still
        // yields one empty row, so rowHeight is then the whole height.
        String[] rows = content.trim().split("\\s+");
        float rowHeight = (float) getHeight() / rows.length;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < rows.length; i++) {
            int index = i == rows.length - 1 ? 1 : 0;
            paint.setTypeface(fonts[index]);
            // Each row is as large as its share of the height and the view's width allow.
            paint.setTextSize(rowHeight);
            // The size is first set to the row height, then scaled so the line height matches the
            // row. For example, a row of 40 whose line height at size 40 is 46 gets size 40 × 40 /
            // 46 ≈ 34.8.
            paint.setTextSize(rowHeight * rowHeight / lineHeight());
            float width = paint.measureText(rows[i]) + strokeWidth;
            // A row wider than the view, stroke included, is shrunk in proportion until it fits.
            if (width > getWidth()) {
                paint.setTextSize(paint.getTextSize() * getWidth() / width);
            }
            // Centres the glyph box in the slice: the baseline sits at the slice's top plus half
            // of what remains after ascent and descent.
            float baseline = rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            drawText(canvas, rows[i], getWidth() / 2f, baseline, colors[index]);
        }
    }
}
