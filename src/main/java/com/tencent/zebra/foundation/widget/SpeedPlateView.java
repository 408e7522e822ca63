/*
 * Draws in a square of the view's shorter side at its top-left corner: a 270-degree ring open at
 * the bottom, with the content centred inside. The text colour defaults to white.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A speed plate (speedPlateLabel): a dial of the view's width, an open ring like a speedometer's,
 * with the label written large in its middle.
 */
public class SpeedPlateView extends BaseTextView {

    public SpeedPlateView(Context context) {
        super(context);
        color = Color.WHITE;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is a sixteenth of the size and at least 2 px, so a size of 160 gives 10.
        float ring = Math.max(2, size / 16);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(color);
        // The sweep runs 270 degrees clockwise from 135 degrees (lower left) to the lower right,
        // leaving the bottom quarter open. The oval is inset by a full ring width.
        canvas.drawArc(new RectF(ring, ring, size - ring, size - ring), 135, 270, false, paint);
        paint.setStyle(Paint.Style.FILL);

        // The label fills half the dial's width at most.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 3);
        float textWidth = paint.measureText(content);
        // At a size of 160 the text size is 53.3; text measuring 120, which is over 80, shrinks to
        // 53.3 × 80 / 120 ≈ 35.6.
        if (textWidth > size / 2) {
            paint.setTextSize(paint.getTextSize() * size / 2 / textWidth);
        }
        drawText(canvas, content, size / 2, size / 2 - (paint.ascent() + paint.descent()) / 2, color);
    }
}
