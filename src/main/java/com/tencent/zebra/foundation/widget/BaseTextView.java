/*
 * Gives the self-drawn text views a shared paint and the styling state their setters fill in. Each
 * setter stores its value and calls invalidate; the setters that can change the size (content,
 * font size, view size) also request a layout. onMeasure takes the fixed view size when one is
 * set, else the content size a subclass reports. onDraw paints the special picture first and then
 * the subclass's drawContent, so text always lies over the picture. drawText is the helper
 * subclasses use to give text its stroke and fill.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the watermark text views that draw their content themselves: the font, colour, size,
 * stroke, shadow and view size their setters are given, over the picture that a special param
 * names in the watermark's asset folder.
 */
public abstract class BaseTextView extends View {
    /**
     * The paint keeps whatever size, alignment, style and colour the last draw left on it, so each
     * drawContent sets what it needs before drawing.
     */
    protected final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected String content = "";
    /** The text size in px; not above 0 lets the view fit the size to its box. */
    protected int fontSize = -1;
    protected int color;
    protected float strokeWidth;
    protected int strokeColor;
    protected int viewWidth, viewHeight;
    /**
     * Decoded once per setSpecialParam call and drawn on every frame; null draws nothing.
     */
    private Bitmap specialImage;

    public BaseTextView(Context context) {
        super(context);
    }

    public void setContent(String content) {
        // Null becomes an empty string so subclasses can trim, measure and index the content
        // without checks.
        this.content = content == null ? "" : content;
        requestLayout();
        invalidate();
    }

    public void setFont(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setShadow(int radius, int dx, int dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        requestLayout();
    }

    public void setViewWidth(int width) {
        // Makes the view square: both sides take the width.
        setViewSize(width, width);
    }

    public void setSpecialParam(String sid, String param) {
        specialImage = loadSpecialImage(getContext(), sid, param);
        invalidate();
    }

    /** The picture named {@code name} in the watermark's asset folder {@code sid}, or null. */
    static Bitmap loadSpecialImage(Context context, String sid, String name) {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(name)) {
            return null;
        }
        // The asset path is sid, a separator, then the name, for example "abc/bg.png". Any
        // IOException, such as a missing file, yields null.
        try (InputStream in = context.getAssets().open(sid + File.separator + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Draws {@code bitmap}, when there is one, scaled into the view's bounds. */
    static void drawSpecialImage(Canvas canvas, Bitmap bitmap, View view) {
        if (bitmap != null) {
            // A null source rect takes the whole bitmap, and the destination is the view's current
            // size, so the picture is stretched to fill the view without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, view.getWidth(), view.getHeight()), null);
        }
    }

    /** The size the content takes when no view size is set; none unless a view says. */
    protected int contentWidth() {
        return 0;
    }

    protected int contentHeight() {
        return 0;
    }

    /** Draws the content into the view's bounds. */
    protected abstract void drawContent(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed side of 0 or less counts as unset and falls back to the content size, which
        // resolveSize then fits to the parent's spec.
        int w = viewWidth > 0 ? viewWidth : contentWidth();
        int h = viewHeight > 0 ? viewHeight : contentHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSpecialImage(canvas, specialImage, this);
        drawContent(canvas);
    }

    /** Draws text at a baseline: its stroke first when a stroke width is set, then the fill. */
    protected void drawText(Canvas canvas, String text, float x, float y, int fillColor) {
        // The stroke is drawn first so the fill covers its inner half. The style is set back to
        // FILL for the fill pass, while the stroke width stays on the paint.
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawText(text, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(fillColor);
        canvas.drawText(text, x, y, paint);
    }

    /** The line height at the paint's current size. */
    protected float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so the difference is the full height: an ascent of -28 and a descent
        // of 7 give 35.
        return fm.descent - fm.ascent;
    }
}
