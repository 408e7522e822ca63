/*
 * Lays out a container node: its children are laid out first, then every child's views are shifted
 * horizontally to align the group inside the container's width. The same pass adds the root frame
 * offset, rotates for orientation 90 and scales the views. Child image elements skip the frame
 * offset, rotation and scaling when their parent is a LayoutElement, so these steps happen here
 * once. refresh only logs and delegates to the superclass.
 */
package com.tencent.watermark;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.log.Logger;

public class LayoutElement extends NodeElement {
    /**
     * Only "center", "left" and "right" are recognised; any other value, including null, leaves
     * the anchor at 0.
     */
    public String align;

    /**
     * When the node is clean, only the children are laid out and no shifting is applied, so
     * offsets are never added twice.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void layout2(ViewGroup parent, int orientation, boolean isVertical, int originalOrientation, Context context) {
        markChanged(orientation, isVertical);

        Logger.debug("LayoutElement", "layout() this = " + this + " ; dirty = " + dirty);

        if (!dirty) {
            super.layout2(parent, orientation, isVertical, originalOrientation, context);

        } else {
            this.lastVisible = isVertical;

            // Children must be laid out first so their views, layout params and extents exist
            // before they are measured and shifted.
            super.layout2(parent, orientation, isVertical, originalOrientation, context);

            int tmpOrientation = isVertical ? orientation : originalOrientation;
            SparseArrayCompat<Object> frameContentData;
            int maxX = -1;
            int maxY = -1;
            int minX = -1;
            int minY = -1;

            int[] tmpArray;
            // w1, the container width for the current orientation, is the width the children are
            // aligned within.
            int x1 = ValueUtils.getIntOrZero(extras, tmpOrientation == 0 ? 7 : 3);
            int y1 = ValueUtils.getIntOrZero(extras, tmpOrientation == 0 ? 8 : 4);
            int w1 = ValueUtils.getIntOrZero(extras, tmpOrientation == 0 ? 9 : 5);
            int h1 = ValueUtils.getIntOrZero(extras, tmpOrientation == 0 ? 10 : 6);

            // The root frame offset is added to every child's views below, in place of the offset
            // the children skip.
            frameContentData = getRoot().extras;
            int x2 = ValueUtils.getIntOrZero(frameContentData, tmpOrientation == 0 ? 7 : 3);
            int y2 = ValueUtils.getIntOrZero(frameContentData, tmpOrientation == 0 ? 8 : 4);
            int w2 = ValueUtils.getIntOrZero(frameContentData, tmpOrientation == 0 ? 9 : 5);
            int h2 = ValueUtils.getIntOrZero(frameContentData, tmpOrientation == 0 ? 10 : 6);

            lastLevel = orientation;
            // Builds the children's bounding box, using -1 for "not yet set". With no children,
            // minX and maxX stay -1 and w is 0; only the horizontal extent affects alignment.
            for (int i = 0; i < this.getChildren().size(); i++) {
                NodeElement ne = this.getChildren().get(i);

                int x, y, x_end, y_end;
                tmpArray = ne.getMinOffset();
                x = tmpArray[0];
                y = tmpArray[1];
                tmpArray = ne.getMaxExtent();
                x_end = tmpArray[0];
                y_end = tmpArray[1];

                if (minX > x || minX == -1) {
                    minX = x;
                }

                if (minY > y || minY == -1) {
                    minY = y;
                }

                if (maxX < x_end || maxX == -1) {
                    maxX = x_end;
                }

                if (maxY < y_end || maxY == -1) {
                    maxY = y_end;
                }
            }

            // For example, children spanning x 10 to 70 give w = 60. With w1 = 200, center gives
            // anchorX 60 (the block at 70), right gives 130, and left or any unknown align keeps 0.
            int w = maxX - minX;
            int anchorX = 0;
            if ("center".equals(this.align)) {
                anchorX = (w1 - w) / 2 - minX;
            } else if ("left".equals(this.align)) {
                anchorX = 0;
            } else if ("right".equals(this.align)) {
                anchorX = w1 - w - minX;
            }

            // Each child's image view and click view get the same anchor and frame offset, so the
            // click area stays over its image.
            for (int i = 0; i < this.getChildren().size(); i++) {
                NodeElement ne = this.getChildren().get(i);
                View firstView = ne.firstView;
                View secondView = ne.secondView;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
                params.leftMargin += anchorX;

                params.topMargin += y2;
                params.leftMargin += x2;
                if (secondView != null) {
                    RelativeLayout.LayoutParams clickParams = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
                    clickParams.leftMargin += anchorX;
                    clickParams.topMargin += y2;
                    clickParams.leftMargin += x2;
                }

                // 水平， 旋转方位
                if (orientation == 90) {
                    // Rotation runs on the child after its margins are final.
                    ne.applyLayout(orientation);
                }

                scaleIfNeeded(firstView, orientation, isVertical, originalOrientation);
                scaleIfNeeded(secondView, orientation, isVertical, originalOrientation);
            }

            dirty = false;
        }
    }

    /**
     * No content of its own to refresh; the superclass handles the rest.
     */
    @Override
    public void refresh() {

        Logger.debug("LayoutElement", "refreshContent() this = " + this);

        super.refresh();
    }

    @Override
    public String toString() {
        return "LayoutElement { mAlign='" + align + "' }";
    }
}
