/*
 * Decodes a stream with the given options. Only when a bitmap came out and both sizes are positive
 * is it scaled, with filtering, to exactly width x height, ignoring its aspect ratio. A failed
 * decode returns null.
 */
package com.tencent.zebra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap decoding.
 */
public class BitmapUtils {

    /** Decodes the stream, scaled to width x height when both are positive (-1 keeps the size). */
    public static Bitmap decodeBitmap(InputStream in, int width, int height, BitmapFactory.Options opts) {
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
