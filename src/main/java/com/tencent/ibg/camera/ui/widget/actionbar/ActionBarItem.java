/*
 * Base for one item in an action bar: it holds the attached context and bar, its index, icon, text
 * and margins, and builds its view lazily. Callers attach it first, then call getView, which
 * creates the view once and binds the current icon and text. Later setIcon or setText calls push
 * changes into an existing view through the refresh hooks, which subclasses fill in.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ActionBarItem {
    protected Context context;
    protected ActionBar actionBar;
    private int index;

    // 子类使用
    protected Drawable icon;
    protected CharSequence text;

    protected View view;
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginRight = 0;
    public int marginBottom = 0;

    protected void bindView() {
        // 什么也没有
    }

    protected void refreshText() {
        // 什么也没有
    }

    protected void refreshIcon() {
        // 什么也没有
    }

    protected void onReset() {
        // 什么也没有
    }

    /**
     * 由外界代码调用，返回自己的view。
     */
    public View getView() {
        // The view is created and bound only on the first call; later calls return that same view,
        // so createView runs at most once per item.
        if (view == null) {
            view = createView();
            bindView();
        }
        return view;
    }

    /**
     * 由子类定义，并且创建自己的view。这里不要绑定view
     */
    protected abstract View createView();

    /**
     * setIconResource and setTextResource read context, so they need attach to have run first.
     */
    void attach(ActionBar ab) {
        this.context = ab.getContext();
        this.actionBar = ab;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public ActionBarItem setIconResource(int iconRes) {
        return setIcon(context.getResources().getDrawable(iconRes));
    }

    /**
     * Only a different reference does anything; the refresh hook runs just when a view already
     * exists, otherwise bindView picks up the new value when the view is built.
     */
    public ActionBarItem setIcon(Drawable icon) {
        if (icon != this.icon) {
            this.icon = icon;
            if (view != null) {
                refreshIcon();
            }
        }
        return this;
    }

    public ActionBarItem setTextResource(int textRes) {
        return setText(context.getString(textRes));
    }

    public ActionBarItem setText(CharSequence text) {
        if (text != this.text) {
            this.text = text;
            if (view != null) {
                refreshText();
            }
        }
        return this;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

}
