/*
 * An ImageView with public fields that other code reads and writes to place and identify a
 * watermark element. Its own methods only set the drawable, the rotation or a relayout.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.tencent.watermark.PlacementInfo;
import com.tencent.zebra.util.loadimage.ImageDrawable;

/**
 * Image view of a watermark element, with the element's placement and flags.
 */
public class PowerImageView extends ImageView {
    /** Where the element was placed; offset elements are placed against it. */
    public PlacementInfo placementInfo;
    /** The element's key name and type, kept for lookups and logs. */
    public String keyName;
    public String type;
    public boolean dynamic;
    public boolean bitmapDownloadEnable;
    /** Set on a text image that has a click view, and on that click view. */
    public boolean hasClickArea;
    public boolean isClickArea;

    public PowerImageView(Context context) {
        super(context);
    }

    /** Shows the nine-patch stretched over the view when there is one, else the image. */
    public void setImage(ImageDrawable image, NinePatchDrawable ninePatch) {
        if (ninePatch != null) {
            // FIT_XY is set only on the nine-patch path; the plain image keeps whatever scale type
            // the view already has, including a FIT_XY left from an earlier nine-patch.
            setScaleType(ScaleType.FIT_XY);
            setImageDrawable(ninePatch);
        } else {
            setImageDrawable(image);
        }
    }

    /** Turns the view by the face's angle, in degrees. */
    public void setAngle(float angle) {
        // The view turns about its pivot, which is its centre unless set otherwise.
        setRotation(angle);
    }

    /** Lays out and redraws the view after its params or padding changed. */
    public void refresh() {
        // invalidate makes sure the view redraws even when the new layout leaves its size
        // unchanged.
        requestLayout();
        invalidate();
    }
}
