/*
 * Action bar item shown as an image: the ImageView with the item id in the inflated layout gets
 * the icon, while the text is used only as its content description.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ibg.camera.R;

public class ImageActionBarItem extends ActionBarItem {

    @Override
    protected View createView() {
        // Passing actionBar as root with attachToRoot false lets the layout's parameters be
        // resolved against it without adding the view to it.
        return LayoutInflater.from(context).inflate(R.layout.layout_actionbar_item_image, actionBar, false);
    }

    @Override
    protected void bindView() {
        super.bindView();
        ImageView imageView = (ImageView) view.findViewById(R.id.id_action_bar_item);
        imageView.setImageDrawable(icon);
        imageView.setContentDescription(text);
    }

    @Override
    protected void refreshText() {
        super.refreshText();
        view.findViewById(R.id.id_action_bar_item).setContentDescription(text);
    }

    @Override
    protected void refreshIcon() {
        super.refreshIcon();
        ImageView imageView = (ImageView) view.findViewById(R.id.id_action_bar_item);
        imageView.setImageDrawable(icon);
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Margins are read from the public fields here, so setMargins must come before these
        // params are built to take effect.
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return params;
    }
}
