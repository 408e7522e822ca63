/*
 * Thin static wrappers that pick the target size and hand the decoding and transforming to
 * BitmapUtils2.
 */
package com.tencent.common_sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tencent.watermark.BitmapUtils2;

/**
 * The camera's bitmap calls, done by {@link BitmapUtils2}.
 */
public class BitmapUtils {
    /** The size a photo is sampled down to, and the smaller one for devices short of memory. */
    private static final int PHOTO_SIZE = 1000;
    private static final int SMALL_PHOTO_SIZE = 650;

    /**
     * Decodes the JPEG sampled down towards the photo size (the small one when useSmall) and
     * turned by orientation degrees. Null when the data does not decode.
     */
    public static Bitmap makeFitBitmap(byte[] jpegData, int orientation, boolean useSmall) {
        // useSmall picks 650 over 1000, and it is also passed on to the decoder.
        return BitmapUtils2.decodeSampledBitmap(jpegData, useSmall ? SMALL_PHOTO_SIZE : PHOTO_SIZE, orientation,
                useSmall);
    }

    /** The region of source drawn through the matrix into a new bitmap; null when memory runs out. */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m) {
        return BitmapUtils2.transformBitmap(source, x, y, width, height, m);
    }
}
