/*
 * The text size is fontSize, or the fixed view width when fontSize is not above 0. Each column is
 * that size plus the stroke width wide, and the measured content size is one column holding every
 * character.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Vertical text (verticalText): the characters run top to bottom in columns, the first column at
 * the right; a column ends at the view's height or at a line break.
 */
public class VerticalTextView extends BaseTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    private float textSize() {
        return fontSize > 0 ? fontSize : Math.max(1, viewWidth);
    }

    @Override
    protected int contentWidth() {
        return (int) Math.ceil(textSize() + strokeWidth);
    }

    @Override
    protected int contentHeight() {
        paint.setTextSize(textSize());
        return (int) Math.ceil(lineHeight() * content.length());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        paint.setTextSize(textSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float cell = lineHeight();
        float column = textSize() + strokeWidth;
        int col = 0;
        int row = 0;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // A column wraps when the next cell would pass the bottom. The row > 0 check means a
            // column always takes at least one character, even in a view shorter than one cell. A
            // '\n' starts a new column and is not drawn, so two breaks in a row leave an empty
            // column.
            if (c == '\n' || (row > 0 && (row + 1) * cell > getHeight())) {
                col++;
                row = 0;
                if (c == '\n') {
                    continue;
                }
            }
            // With a width of 100 and columns 30 wide, column 0 is centred at 85 and column 1 at
            // 55.
            float x = getWidth() - column * (col + 0.5f);
            drawText(canvas, String.valueOf(c), x, row * cell - paint.ascent(), color);
            row++;
        }
    }
}
