/*
 * Full-screen face effect element. On its first layout it builds one DynamicFullScreenView for the
 * stored key, hands it the face nodes along with the layout's type, flip and inType values, and
 * adds it to the parent. Later layouts reuse that view and do not pass it new faces.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zebra.foundation.widget.DynamicFullScreenView;
import com.tencent.zebra.util.qqface.QQFaceNode;

public class DynamicFullScreenElement extends NodeElement {
    private QQFaceNode[] faceNodes;
    private String key;

    public DynamicFullScreenElement(QQFaceNode[] faces, String sid) {
        faceNodes = faces;
        key = sid;
    }

    @Override
    public void layout2(ViewGroup parent, int type, boolean flip, int inType, Context context) {
        if (firstView == null) {
            // 移除已有的全屏视图，只保留一个
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Only the first DynamicFullScreenView found is removed before the loop breaks, so
                // a view left by another element is replaced rather than stacked.
                if (child instanceof DynamicFullScreenView) {
                    parent.removeView(child);
                    break;
                }
            }
            firstView = new DynamicFullScreenView(context, key);
            ((DynamicFullScreenView) firstView).setFaces(faceNodes, type, flip, inType);
            parent.addView(firstView);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
