/*
 * A titleless dialog over an EditText that edits the ElementTag it was handed by ImageLoader's
 * click handler. Confirm writes the text both into the shared tag and to GlobalConfig, while
 * cancel changes nothing. Both buttons close the dialog.
 */
package com.tencent.watermark;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.GlobalConfig;

/**
 * The text editor a tap on a watermark text opens (layout mark_text_change). It shows the text the
 * element's tag holds; confirm keeps the text entered as the customised words under the element's
 * key, which the element's refresh then shows.
 */
public class TextChangeDialog extends Dialog implements View.OnClickListener {
    private final ElementTag tag;
    private final EditText editText;

    public TextChangeDialog(Context context, ElementTag tag) {
        super(context);
        this.tag = tag;
        // Must come before setContentView, because the platform refuses a window feature once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mark_text_change);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setText(tag.value);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // Written into the tag the view holds, so a later tap opens the editor with this text.
            tag.value = editText.getText().toString();
            GlobalConfig.setCostomizeWatermarkWords(tag.keyName, tag.value);
        }
        dismiss();
    }
}
