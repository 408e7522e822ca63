/*
 * Static helpers used together for a turned element. applyMargins moves the box and swaps its size
 * in the layout params, in place; getPadding then reads those same params back to pad the view.
 * Both do nothing for any angle but 90.
 */
package com.tencent.watermark.layout;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Turns an element's box for the landscape (90 degree) layout of a watermark.
 */
public class MarginHelper {

    /**
     * At 90 degrees the box, laid out in a watermark of width x height, is turned a quarter turn
     * clockwise: (left, top, w, h) becomes (height - top - h, left, h, w). Other orientations keep it.
     */
    public static void applyMargins(RelativeLayout.LayoutParams params, int width, int height, int nScreenX) {
        if (nScreenX != 90) {
            return;
        }
        int left = params.leftMargin;
        int w = params.width;
        // Example: in a 400 x 300 watermark, the box (10, 20, 100, 50) becomes (300 - 20 - 50, 10,
        // 50, 100) = (230, 10, 50, 100).
        params.leftMargin = height - params.topMargin - params.height;
        params.topMargin = left;
        params.width = params.height;
        params.height = w;
    }

    /**
     * Padding {left, top, right, bottom} that keeps the turned box's upright image in its first
     * proportions, centred in the box. Zero for other orientations.
     */
    public static int[] getPadding(View view, int nScreenX) {
        // The view must carry RelativeLayout params, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int w = params.width;
        int h = params.height;
        // MATCH_PARENT and WRAP_CONTENT sizes are negative, so they get no padding.
        if (nScreenX != 90 || w <= 0 || h <= 0) {
            return new int[] {0, 0, 0, 0};
        }
        // The image was h x w before the turn; fit that shape into w x h.
        float scale = Math.min((float) w / h, (float) h / w);
        // For a 50 x 100 box the scale is 0.5, so the 100 x 50 image shows at 50 x 25: padX is 0,
        // and padY is (100 - 25) / 2 = 37.
        int padX = (int) ((w - h * scale) / 2);
        int padY = (int) ((h - w * scale) / 2);
        return new int[] {padX, padY, padX, padY};
    }
}
