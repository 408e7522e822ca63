/*
 * Action bar item shown as text: the TextView with the item id in the inflated layout shows the
 * text and also uses it as content description, and this class does not display the icon.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

public class TextActionBarItem extends ActionBarItem {

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.layout_actionbar_item_text, actionBar, false);
    }

    @Override
    protected void bindView() {
        super.bindView();
        TextView textView = (TextView) view.findViewById(R.id.id_action_bar_item);
        // bindView and refreshText set the same two values, so the view matches whether the text
        // was set before or after the view existed.
        textView.setText(text);
        textView.setContentDescription(text);
    }

    @Override
    protected void refreshText() {
        super.refreshText();
        TextView textView = (TextView) view.findViewById(R.id.id_action_bar_item);
        textView.setText(text);
        textView.setContentDescription(text);
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return params;
    }
}
