/*
 * Keeps one shared, static white Paint for dashed outlines: a 5 px stroke with 10-on, 7-off dashes
 * at phase 1. Each constructor call replaces that static paint with a new one.
 */
package com.tencent.zebra.ui.camera;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

public class DashedPaint {
    public static final Paint.Style strokeStyle = Paint.Style.STROKE;
    public static final PathEffect dashEffect = new DashPathEffect(new float[] {10, 7, 10, 7}, 1);
    public static Paint paint = null;
    /**
     * Always white: set in the constructor and never changed.
     */
    private int color;

    public DashedPaint() {
        color = Color.WHITE;
        paint = new Paint();
        paint.setStyle(strokeStyle);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(dashEffect);
    }

    public int getColor() {
        return color;
    }
}
