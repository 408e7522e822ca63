/*
 * Draws in a square of the view's shorter side: a ring in the text colour, then the content laid
 * along the upper half of a smaller circle inside it. The text size is fontSize, or an eighth of
 * the size when fontSize is not above 0.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A round stamp (circleLabel): a ring of the view's width in the text colour with the text
 * running along the inside of its upper arc.
 */
public class StampTextView extends BaseTextView {

    public StampTextView(Context context) {
        super(context);
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is a fortieth of the size and at least 2 px.
        float ring = Math.max(2, size / 40);
        paint.setTextSize(fontSize > 0 ? fontSize : Math.max(1, size / 8));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(color);
        RectF oval = new RectF(ring, ring, size - ring, size - ring);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.FILL);

        // The upper half of the circle, left to right; the text is centred on it, hanging inside.
        float inset = ring * 2;
        oval.inset(inset, inset);
        Path arc = new Path();
        // The half-circle runs from 180 degrees over the top to 0, so the text reads left to
        // right. With CENTER alignment and no horizontal offset it is centred on the arc, and the
        // vertical offset of minus the ascent lowers the glyphs so their tops touch the arc.
        arc.addArc(oval, 180, 180);
        canvas.drawTextOnPath(content, arc, 0, -paint.ascent(), paint);
    }
}
