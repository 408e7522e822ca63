/*
 * Draws the content one character at a time, looking up each character's ElementConfig by its
 * index in the SparseArray. The text size is fontSize, or the fixed view height when fontSize is
 * not above 0. The text is cut to maxLength when one is set, and measuring and drawing both use
 * the cut text. Without setHorizontalBounds, alignment uses the view's own width.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import com.tencent.watermark.ElementConfig;

/**
 * Text whose characters are placed by the element's properties: the config under a character's
 * index puts it at its positionArray (left, top in the view), sizes it by its scale and turns it
 * by its rotation; the other characters follow the one before, the first of them aligned in the
 * horizontal bounds as the x origin says.
 */
public class PropertyTextView extends BaseTextView {
    private final SparseArray<ElementConfig> properties;
    private int boundsWidth;
    private String xOrigin;
    private int maxLength;

    /**
     * size must hold at least a width and a height. The fixed size is set before the content so
     * the layout that setContent requests already sees it.
     */
    public PropertyTextView(Context context, SparseArray<ElementConfig> properties, int[] size, String text,
            int color, int fontSize) {
        super(context);
        this.properties = properties;
        this.color = color;
        this.fontSize = fontSize;
        setViewSize(size[0], size[1]);
        setContent(text);
    }

    public void setHorizontalBounds(int left, int right, String xOrigin, int maxLength) {
        // Only the width between left and right is kept; left itself does not shift the text.
        this.boundsWidth = right - left;
        this.xOrigin = xOrigin;
        this.maxLength = maxLength;
        invalidate();
    }

    public void setStroke(int color, float width) {
        setStrokeColor(color);
        setStrokeWidth(width);
    }

    private String shown() {
        // For example, maxLength 3 turns "abcdef" into "abc"; a maxLength of 0 or less shows
        // everything.
        return maxLength > 0 && content.length() > maxLength ? content.substring(0, maxLength) : content;
    }

    private float textSize() {
        // The fallback is at least 1 px, so the paint is never given a size of 0 or less.
        return fontSize > 0 ? fontSize : Math.max(1, viewHeight);
    }

    @Override
    protected int contentWidth() {
        paint.setTextSize(textSize());
        return (int) Math.ceil(paint.measureText(shown()) + strokeWidth);
    }

    @Override
    protected int contentHeight() {
        paint.setTextSize(textSize());
        return (int) Math.ceil(lineHeight() + strokeWidth);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        String text = shown();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize());
        // free is the space left after the whole text at the base size; per-character scales are
        // not counted. With bounds of 200 and text of 120, "right" starts at 80, "center" at 40,
        // and anything else at 0.
        float free = (boundsWidth > 0 ? boundsWidth : getWidth()) - paint.measureText(text);
        float x = "right".equals(xOrigin) ? free : "center".equals(xOrigin) ? free / 2 : 0;
        float top = (getHeight() - lineHeight()) / 2;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            ElementConfig config = properties.get(i);
            // The size is reset for each character because the previous character's scale may have
            // changed it.
            paint.setTextSize(textSize());
            float y = top;
            float rotation = 0;
            if (config != null) {
                if (config.positionArray != null) {
                    // A positioned character jumps to its own x and y in the view. Following
                    // characters continue from its x plus its width, and back at the default top,
                    // because y is reset on each pass.
                    x = config.positionArray[0];
                    y = config.positionArray[1];
                }
                if (config.scale > 0) {
                    paint.setTextSize(textSize() * config.scale);
                }
                // -1 marks a rotation that is not set.
                if (config.rotation != -1) {
                    rotation = config.rotation;
                }
            }
            float w = paint.measureText(c);
            canvas.save();
            // The character turns about the centre of its own box, which is one advance wide and
            // one line high.
            canvas.rotate(rotation, x + w / 2, y + lineHeight() / 2);
            // y is the top of the line; subtracting the negative ascent gives the baseline.
            drawText(canvas, c, x, y - paint.ascent(), color);
            canvas.restore();
            x += w;
        }
    }
}
