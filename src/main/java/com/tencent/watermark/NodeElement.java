/*
 * Base for a tree of watermark elements, each of which drives up to two PowerImageViews inside a
 * RelativeLayout. Parents keep children in insertion order, and layout2, refresh and
 * invalidateChildren walk the tree depth first, while invalidate spreads the dirty flag to
 * children, to siblings under a LayoutElement parent and to that parent. Positions live in
 * RelativeLayout.LayoutParams margins: scaleView shrinks them to three quarters, placeView anchors
 * a view beside the element named by offset, and getMinOffset and getMaxExtent give the box
 * spanned by the two views. Several methods reach the root through parent links and read its
 * extras or cast it to FrameElement for its sid.
 */
package com.tencent.watermark;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.log.Logger;
import com.tencent.watermark.layout.MarginHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeElement {
    /**
     * Compared with the current orientation by markChanged.
     */
    public int lastLevel;
    /**
     * Compared with isVertical by markChanged.
     */
    public boolean lastVisible = true;
    public PowerImageView firstView, secondView;
    public String position;
    /**
     * Element whose firstView placementInfo anchors this one in placeView; null turns placement
     * off.
     */
    public NodeElement offset;
    /**
     * Null only at the root; getRoot follows these links upward.
     */
    public NodeElement parent;
    /**
     * Typed values read through ValueUtils; on the root, scaleView uses key 10 as a width and key
     * 9 as a height.
     */
    public SparseArrayCompat<Object> extras = new SparseArrayCompat<>();
    private List<NodeElement> children = new ArrayList<>();
    /**
     * invalidate only spreads when this is false, and it starts true.
     */
    protected boolean dirty = true;

    /*!
     * append a child
     */
    public void addChild(NodeElement child) {
        children.add(child);
    }

    /*!
     * return the children list
     */
    public List<NodeElement> getChildren() {
        return children;
    }

    /*!
     * layout the children, default implementation only delegates to them.
     */
    public void layout2(ViewGroup parent, int orientation, boolean isVertical, int originalOrientation, Context context) {
        for (int i = 0; i < children.size(); i++) {
            // Each child's layout time is logged once it returns.
            long startsAt = System.currentTimeMillis();
            children.get(i).layout2(parent, orientation, isVertical, originalOrientation, context);
            Logger.debug("NodeElement", "layout(), child @ " + i + ", child = " + children.get(i) + ", time cost = " + DateUtils.calcTimeCost(startsAt));
        }
    }

    /*!
     * refresh the views, default implementation only refreshes the children.
     */
    public void refresh() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).refresh();
        }
    }

    /*!
     * apply changes in screen size
     */
    protected void scaleIfNeeded(View targetView, int orientation, boolean isVertical, int originalOrientation) {
        // Scaling happens only when not vertical and the original orientation differs from the
        // orientation. An orientation of 0 keeps the left/top anchoring (type 1). Any other
        // orientation keeps the right/top anchoring (type 2).
        if (!isVertical
            && originalOrientation != orientation) {
            if (orientation == 0) {
                scaleView(targetView, 1);
            } else {
                scaleView(targetView, 2);
            }
        }
    }

    /*!
     * scale a view
     */
    protected void scaleView(View targetView, int scaleType) {
        if (targetView != null) {
            // The cast requires the view to sit in a RelativeLayout; a null view is skipped.
            RelativeLayout.LayoutParams pl0 = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            if (scaleType == 1) {
                // scale left, top margin and size only
                pl0.leftMargin = (int) (pl0.leftMargin * 0.75);
                pl0.topMargin = (int) (pl0.topMargin * 0.75);
                pl0.width = (int) (pl0.width * 0.75);
                pl0.height = (int) (pl0.height * 0.75);
            } else if (scaleType == 2) {
                pl0.rightMargin = (int) (pl0.rightMargin * 0.75);
                pl0.topMargin = (int) (pl0.topMargin * 0.75);
                pl0.width = (int) (pl0.width * 0.75);
                pl0.height = (int) (pl0.height * 0.75);
                // Type 2 keeps right and top anchoring, so left and bottom margins are rebuilt
                // from the root's extras 10 and 9 scaled by 3/4: with extra 10 = 1000, rightMargin
                // 40 and width 200 shrink to 30 and 150, and leftMargin becomes 750 - 30 - 150 =
                // 570.
                pl0.leftMargin = ValueUtils.getIntOrZero(getRoot().extras, 10) * 3 / 4 - pl0.rightMargin - pl0.width;
                pl0.bottomMargin = ValueUtils.getIntOrZero(getRoot().extras, 9) * 3 / 4 - pl0.topMargin - pl0.height;
                Logger.debug("FreeMove", "scaleView - sid = " + ((FrameElement)getRoot()).sid);
            }
        }
    }

    /*!
     * mark this element, its children and its layout siblings as dirty.
     */
    public void invalidate(boolean llForce) {
        // Setting dirty before recursing ends the chain: a node reached again through a sibling,
        // child or parent is already dirty and returns at once.
        if (!dirty) {
            dirty = true;

            // Under a LayoutElement parent each sibling, this node included, is invalidated first,
            // then this node's children, then the parent itself.
            if (parent != null && parent instanceof LayoutElement) {
                List<NodeElement> cl = parent.getChildren();
                for (int i = 0; i < cl.size(); i++) {
                    cl.get(i).invalidate(false);
                }
            }

            List<NodeElement> cl = getChildren();
            if (cl != null) {
                for (int i = 0; i < cl.size(); i++) {
                    cl.get(i).invalidate(false);
                }
            }
            if (parent != null && parent instanceof LayoutElement) {
                parent.invalidate(false);
            }
        }
    }

    public void invalidateChildren() {
        if (children == null || children.size() == 0) {
            return;
        }
        for (NodeElement child : children) {
            child.invalidate(true);
        }
    }

    /*!
     * get root element
     */
    public NodeElement getRoot() {
        NodeElement p = this;
        while (p.parent != null) {
            p = p.parent;
        }
        return p;
    }

    /*
     * Place a view according to offset
     */
    public void placeView(RelativeLayout.LayoutParams pl0, View v, int[] offsets) {
        // Nothing changes when there is no offset element or its first view has no placementInfo.
        if (offset == null) {
            return;
        }
        // Ratio of the display size to the original size held by ImageLoader.
        float scale = (float)ImageLoader.getInstance().displaySize / ImageLoader.getInstance().originalSize;
        PlacementInfo _inf = offset.firstView.placementInfo;
        if (_inf == null) {
            return;
        }
        // Despite the names, endX and endY hold the anchor's x and y, while startX and startY hold
        // its width and height.
        int endX = _inf.x;
        int endY = _inf.y;
        int startX = _inf.width;
        int startY = _inf.height;
        // topright puts the view at the anchor's right edge and top: with offsets (10, 20) and an
        // anchor at (100, 50) sized 80x30, leftMargin is 190 and topMargin 70. Any position value
        // not matched below leaves pl0 and v unchanged.
        if (position.compareTo("topright") == 0) {
            pl0.topMargin = offsets[1] + endY;
            pl0.leftMargin = offsets[0] + startX + endX;
            v.setLayoutParams(pl0);
            startX = (int)((endX + startX) * scale);
            startY = (int)(endY * scale);
        }
        else if (position.compareTo("topleft") == 0) {
            pl0.topMargin = offsets[1] + endY;
            // topleft subtracts the view's own width so its right edge meets the anchor's left.
            pl0.leftMargin = offsets[0] + endX - pl0.width;
            v.setLayoutParams(pl0);
            startX = (int)(endX * scale);
            startY = (int)(endY * scale);
        }
        else if (position.compareTo("bottomright") == 0) {
            // bottomright also drops by the anchor's height.
            pl0.topMargin = startY + offsets[1] + endY;
            pl0.leftMargin = offsets[0] + startX + endX;
            v.setLayoutParams(pl0);
            startX = (int)((endX + startX) * scale);
            startY = (int)(endY * scale);
        }
        else if (position.compareTo("bottomleft") == 0) {
            pl0.topMargin = offsets[1] + startY + endY;
            pl0.leftMargin = offsets[0] + endX;
            v.setLayoutParams(pl0);
            startX = (int)(endX * scale);
            startY = (int)((startY + endY) * scale);
        }
        else if (position.compareTo("background") == 0) {
            // background grows the anchor box by the four offsets: an anchor 80x30 at (100, 50)
            // with offsets (5, 5, 5, 5) gives a 90x40 view at (95, 45).
            pl0.leftMargin = endX - offsets[0];
            pl0.topMargin = endY - offsets[1];
            pl0.width = offsets[0] + startX + offsets[2];
            pl0.height = offsets[1] + startY + offsets[3];
            v.setLayoutParams(pl0);
        }
    }

    /*!
     * retrieve the top-left corner of two views
     * @return int[2], which holds left, top
     */
    public int[] getMinOffset() {
        // Returns the smaller left and top margins of the two views. With only the first view,
        // its own margins are returned.
        RelativeLayout.LayoutParams pl0;
        int[] result = new int[2];
        int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
        if (firstView != null) {
            pl0 = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            leftMargin = pl0.leftMargin;
            topMargin = pl0.topMargin;
            // Seeding the second pair with the first view's values means a missing second view
            // cannot lower the minimum; with no first view the comparison is against 0.
            rightMargin = leftMargin;
            bottomMargin = topMargin;
        }

        if (secondView != null) {
            pl0 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            rightMargin = pl0.leftMargin;
            bottomMargin = pl0.topMargin;
        }

        if (rightMargin < leftMargin) {
            leftMargin = rightMargin;
        }

        if (bottomMargin < topMargin) {
            topMargin = bottomMargin;
        }
        result[0] = leftMargin;
        result[1] = topMargin;
        return result;
    }

    /*!
     * calculate the maximum extent of two views,
     * @return the first two elements of the array holds the maximum x- and y- dimension, respectively
     */
    public int[] getMaxExtent() {
        // Far edge of each view is margin plus size, from its left and top margins. A missing view
        // contributes 0.
        RelativeLayout.LayoutParams pl0;
        int[] result = new int[2];
        int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;
        if (firstView != null) {
            pl0 = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            leftMargin = pl0.leftMargin + pl0.width;
            topMargin = pl0.topMargin + pl0.height;
        }

        if (secondView != null) {
            pl0 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            rightMargin = pl0.leftMargin + pl0.width;
            bottomMargin = pl0.topMargin + pl0.height;
        }

        // Example: a first view at left 10, width 100 and a second at left 50, width 120 give
        // max(110, 170) = 170.
        if (rightMargin > leftMargin) {
            leftMargin = rightMargin;
        }

        if (bottomMargin > topMargin) {
            topMargin = bottomMargin;
        }
        result[0] = leftMargin;
        result[1] = topMargin;
        return result;
    }

    /*
     * Apply current layout.
     */
    protected void applyLayout(int orientation) {
        // firstView must be set and hold RelativeLayout params; secondView is optional.
        RelativeLayout.LayoutParams pl0 = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
        String sid = ((FrameElement)getRoot()).sid;
        // MarginHelper adjusts margins from the size SizeManager keeps for the root's sid, then
        // padding for the orientation is set and the view refreshed.
        MarginHelper.applyMargins(pl0, SizeManager.getInstance().getSize(sid)[0], SizeManager.getInstance().getSize(sid)[1], orientation);
        int[] conf = MarginHelper.getPadding(firstView, orientation);
        firstView.setPadding(conf[0], conf[1], conf[2], conf[3]);
        firstView.refresh();

        if (secondView != null) {
            pl0 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            MarginHelper.applyMargins(pl0, SizeManager.getInstance().getSize(sid)[0], SizeManager.getInstance().getSize(sid)[1], orientation);
            conf = MarginHelper.getPadding(secondView, orientation);
            secondView.setPadding(conf[0], conf[1], conf[2], conf[3]);
            secondView.refresh();
        }
    }

    /*!
     * updates the `dirty` flag.
     */
    protected void markChanged(int orientation, boolean isVertical) {
        // Only ever sets dirty, never clears it, and leaves lastLevel and lastVisible unchanged.
        if (orientation != lastLevel
                || lastVisible != isVertical) {
            dirty = true;
        }
    }
}
