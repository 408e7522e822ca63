/*
 * A TextView with a fixed size, a stroke pass and a background picture. onMeasure forces the fixed
 * size when both sides are set, and otherwise measures the text unbounded. onDraw draws the
 * picture, then, when a stroke width is set, draws the text once as an outline tinted in the
 * stroke colour, then the normal filled text on top.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextView that draws a stroke of its own width and colour around the text, can be given a
 * fixed size and a letter spacing in px, and draws the picture its special param names in the
 * watermark's folder behind the text.
 */
public class StrokeTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;
    private int viewWidth, viewHeight;
    private Bitmap specialImage;

    public StrokeTextView(Context context) {
        super(context);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        requestLayout();
    }

    public void setSpecialParam(String sid, String param) {
        // Uses BaseTextView's loader, so the same asset path rules and null result apply.
        specialImage = BaseTextView.loadSpecialImage(getContext(), sid, param);
        invalidate();
    }

    /** Sets the stroke width; the padding keeps the stroke inside the view. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        // Half the stroke reaches outside the glyph outline, so a width of 5 gives 3 px of padding
        // on every side. This replaces any padding set earlier.
        int pad = (int) Math.ceil(width / 2);
        setPadding(pad, pad, pad, pad);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    /** Sets the space between letters in px. */
    public void setTextSpacing(float spacing) {
        // letterSpacing is measured in ems, so dividing by the current text size converts px: 4 px
        // at size 40 gives 0.1. A later size change scales the spacing along with it.
        setLetterSpacing(spacing / getTextSize());
    }

    /**
     * The fixed size when one is set, else the text's own size whatever box the view is given: the
     * element fits the text to its box itself (ellipsis, line breaks, text size) and then anchors
     * the text's own bitmap in the box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be above 0; a single set side falls through to the unbounded measure.
        if (viewWidth > 0 && viewHeight > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        } else {
            // UNSPECIFIED ignores the parent's spec, so the view takes the text's natural size.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            super.onMeasure(unspecified, unspecified);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BaseTextView.drawSpecialImage(canvas, specialImage, this);
        if (strokeWidth > 0) {
            // The same text drawn as an outline in the stroke colour, under the filled text.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // SRC_IN replaces the colour of every drawn pixel with strokeColor while keeping its
            // alpha, so the outline comes out in the stroke colour whatever the text colour is.
            paint.setColorFilter(new PorterDuffColorFilter(strokeColor, PorterDuff.Mode.SRC_IN));
            super.onDraw(canvas);
            // Reset before the second pass so it draws ordinary filled text in the text colour.
            paint.setStyle(Paint.Style.FILL);
            paint.setColorFilter(null);
        }
        super.onDraw(canvas);
    }
}
