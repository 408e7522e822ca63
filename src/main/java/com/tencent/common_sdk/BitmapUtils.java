package com.tencent.common_sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decodes a camera JPEG into a bitmap that fits in memory, turned upright.
 */
public class BitmapUtils {
    /** The longest side a photo keeps, and the smaller one for devices short of memory. */
    private static final int MAX_SIDE = 2048;
    private static final int SMALL_MAX_SIDE = 1024;

    /**
     * Decodes the JPEG, sampled down until its longer side fits (the small size when useSmall),
     * and turns it by orientation degrees. Null when the data does not decode.
     */
    public static Bitmap makeFitBitmap(byte[] jpegData, int orientation, boolean useSmall) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        int maxSide = useSmall ? SMALL_MAX_SIDE : MAX_SIDE;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation);
        Bitmap rotated = createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix);
        if (rotated != null && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Bitmap.createBitmap with filtering; null when memory runs out. */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m) {
        try {
            return Bitmap.createBitmap(source, x, y, width, height, m, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
