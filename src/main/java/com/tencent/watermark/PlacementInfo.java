/*
 * A plain record filled once by its constructor: x and y take the left and top margins, and width
 * and height take the view's size.
 */
package com.tencent.watermark;

import com.tencent.zebra.foundation.widget.PowerImageView;

/**
 * Where an element's view was placed: its margins and size.
 */
public class PlacementInfo {
    public PowerImageView view;
    public int x, y, width, height;

    public PlacementInfo(PowerImageView view, int left, int top, int width, int height) {
        this.view = view;
        this.x = left;
        this.y = top;
        this.width = width;
        this.height = height;
    }
}
