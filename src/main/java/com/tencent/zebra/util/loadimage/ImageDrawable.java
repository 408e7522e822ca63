/*
 * A BitmapDrawable that adds nothing: it passes the resources and bitmap to the parent, which
 * sizes the drawable by the resources' density.
 */
package com.tencent.zebra.util.loadimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A loaded watermark image.
 */
public class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
