/*
 * Lays the characters out in a near-square grid: ceil(sqrt(n)) columns and as many rows as needed,
 * filled top to bottom and right to left inside a frame. setSid must come before the one-argument
 * setSpecialParam, which loads the picture from that sid's folder.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A square seal (stamptext): a frame in the text colour, the characters in a grid inside it read
 * top to bottom, the first column at the right, over the picture the special param names in the
 * watermark's folder.
 */
public class TraditionalStampView extends BaseTextView {
    private String sid;

    public TraditionalStampView(Context context) {
        super(context);
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSpecialParam(String param) {
        setSpecialParam(sid, param);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Five characters give 3 columns and 2 rows; empty content counts as 1 so the grid never
        // has zero columns.
        int n = Math.max(1, content.length());
        int columns = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil((double) n / columns);
        // The frame is a twentieth of the shorter side and at least 2 px. It is drawn centred half
        // a frame inside the edges, so it stays fully in view.
        float frame = Math.max(2, Math.min(getWidth(), getHeight()) / 20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(frame);
        paint.setColor(color);
        canvas.drawRect(frame / 2, frame / 2, getWidth() - frame / 2, getHeight() - frame / 2, paint);
        paint.setStyle(Paint.Style.FILL);

        // The cells share the area left after a margin of 1.5 frames on each side, 3 frames in
        // all.
        float cellW = (getWidth() - frame * 3) / columns;
        float cellH = (getHeight() - frame * 3) / rows;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize > 0 ? fontSize : Math.min(cellW, cellH) * 0.9f);
        for (int i = 0; i < content.length(); i++) {
            // i / rows picks the column counted from the right and i % rows the row. With 2 rows,
            // character 0 is at top right, 1 is below it, and 2 starts the next column to the
            // left.
            float x = getWidth() - frame * 1.5f - cellW * (i / rows + 0.5f);
            float y = frame * 1.5f + cellH * (i % rows + 0.5f) - (paint.ascent() + paint.descent()) / 2;
            drawText(canvas, String.valueOf(content.charAt(i)), x, y, color);
        }
    }
}
