/*
 * A lazily created singleton holding shared size fields, with one static drawable cache. loadImage
 * and createCircleImage both look up and fill that cache under its lock, keyed as
 * sid$keyName$path-or-name, and no entry is ever removed. breakLines and viewToBitmap are
 * stateless helpers for text and view elements. onClick is the listener for the watermark click
 * views.
 */
package com.tencent.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.loadimage.ImageDrawable;
import com.tencent.zebra.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads and caches the watermark images and keeps the sizes they are shown at.
 */
public class ImageLoader implements View.OnClickListener {
    private static ImageLoader instance;
    /** Loaded images by sid, key name and file. */
    private static final HashMap<String, ImageDrawable> cache = new HashMap<String, ImageDrawable>();

    /** Width of the screen in px. */
    public int screenWidth;
    /** The preview's display size against the original size the templates are drawn for. */
    public int displaySize;
    public int originalSize;
    /** The two watermark sizes, portrait and landscape. */
    public int firstSizeWidth;
    public int firstSizeHeight;
    public int secondSizeWidth;
    public int secondSizeHeight;
    public String fontName;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The image file in dir (or at its own path when absolute), cached per sid and key name; null
     * when it can't be read.
     */
    public ImageDrawable loadImage(String dir, String file, String sid, String keyName) {
        // A null or empty file name returns null without touching the cache.
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        // An absolute file path ignores dir: dir /d with a.png gives /d/a.png, but /x/a.png stays
        // as it is.
        String path = file.startsWith("/") ? file : dir + File.separator + file;
        // E.g. sid s1, key name bg and path /d/a.png give s1$bg$/d/a.png; the same file under
        // another key name is loaded and cached separately.
        String cacheKey = sid + "$" + keyName + "$" + path;
        // The decode runs inside the lock, so two threads asking for the same key never decode it
        // twice; other callers wait in the meantime.
        synchronized (cache) {
            ImageDrawable drawable = cache.get(cacheKey);
            if (drawable == null) {
                Bitmap bitmap = null;
                try (InputStream in = new FileInputStream(path)) {
                    bitmap = BitmapUtils.decodeBitmap(in, -1, -1, null);
                } catch (IOException e) {
                    // A read failure is only logged, and bitmap stays null.
                    Logger.debug("ImageLoader", "loadImage(), can't read " + path, e);
                }
                // Failures are not cached, so the next call tries the file again.
                if (bitmap == null) {
                    return null;
                }
                drawable = new ImageDrawable(Resources.getSystem(), bitmap);
                cache.put(cacheKey, drawable);
            }
            return drawable;
        }
    }

    /**
     * Gives the same result as loadImage, from the same cache.
     */
    public ImageDrawable loadDrawable(String dir, String file, String sid, String keyName) {
        return loadImage(dir, file, sid, keyName);
    }

    /** A round copy of the bitmap (centre square), cached per sid and key name under name. */
    public static ImageDrawable createCircleImage(String sid, String keyName, String name, Bitmap bitmap) {
        // The name takes the place of loadImage's path in the key, so a name equal to a path
        // already loaded under the same sid and key name returns that cached image instead.
        String cacheKey = sid + "$" + keyName + "$" + name;
        synchronized (cache) {
            ImageDrawable drawable = cache.get(cacheKey);
            if (drawable == null) {
                // Example: a 300 x 200 bitmap gives size 200, and the shader shifts it by -50, 0,
                // so the centre 200 x 200 square lies under a circle of radius 100 drawn at (100,
                // 100).
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
                drawable = new ImageDrawable(Resources.getSystem(), circle);
                cache.put(cacheKey, drawable);
            }
            return drawable;
        }
    }

    /**
     * Breaks each line of text every width characters, keeping at most maxLength characters
     * (newlines aside) when maxLength is positive.
     */
    public static String breakLines(String text, int width, int maxLength) {
        // Null or empty text, or a width of 0 or less, comes back unchanged.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int kept = 0;
        int inLine = 0;
        // A maxLength of 0 or less means no limit; otherwise the loop stops as soon as maxLength
        // characters are kept and drops the rest, newlines included.
        for (int i = 0; i < text.length() && (maxLength <= 0 || kept < maxLength); i++) {
            char c = text.charAt(i);
            // Newlines from the text reset the line count and are not counted against maxLength.
            if (c == '\n') {
                inLine = 0;
            } else {
                // The break is added only before the next character, so a line of exactly width
                // characters gets no trailing newline. Example: abcdefg with width 3 gives abc,
                // def and g on three lines; with maxLength 5 it gives abc and de.
                if (inLine == width) {
                    sb.append('\n');
                    inLine = 0;
                }
                inLine++;
                kept++;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Draws the view into a new bitmap, measured to its layout params each time, so that a reused
     * view whose content changed is drawn at its new size.
     */
    public static Bitmap viewToBitmap(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // -2 is WRAP_CONTENT, so a view with no layout params is measured to its own content.
        view.measure(measureSpec(lp == null ? -2 : lp.width), measureSpec(lp == null ? -2 : lp.height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // At least 1 x 1, because Bitmap.createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        // A positive size is exact, e.g. 200 measures at exactly 200 px; 0, MATCH_PARENT and
        // WRAP_CONTENT all measure unbounded, which lets the view pick its own size.
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /** Clicks on the watermarks' click views: a text's opens the text editor for it. */
    @Override
    public void onClick(View v) {
        // Other tags, such as a face element's DynamicAttr, are ignored here.
        if (v.getTag() instanceof ElementTag) {
            new TextChangeDialog(v.getContext(), (ElementTag) v.getTag()).show();
        }
    }
}
