/*
 * A horizontal LinearLayout that items join through addItem, which returns the bar so calls can be
 * chained.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The horizontal bar the items belong to: each added item is attached, given its index and shown
 * with its own layout params.
 */
public class ActionBar extends LinearLayout {

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ActionBar addItem(ActionBarItem item) {
        item.attach(this);
        // The child count before addView is the item's position, so the first item gets index 0
        // and the next gets 1.
        item.setIndex(getChildCount());
        addView(item.getView(), item.createLayoutParams());
        return this;
    }
}
