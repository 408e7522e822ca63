/*
 * Adds nothing to PowerImageView; it exists only as a separate type.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;

/**
 * Image view of a face or sticker element.
 */
public class DynamicImageView extends PowerImageView {

    public DynamicImageView(Context context) {
        super(context);
    }
}
