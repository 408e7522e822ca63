/*
 * Checks CameraGuide's static helpers, which fill a guide RelativeLayout with arrow, hand,
 * watermark and mask images on a Robolectric activity. CameraGuide keeps static state in
 * guideLayout and guideShowing and reads the static CameraActivity.bottomBarHeight, so setUp
 * resets them before each test. Expected sizes and margins are in pixels at twice the design
 * values.
 */
package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** On a 640 px wide screen, twice the 320 px design width. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp")
public class CameraGuideTest {

    private Activity activity;
    private RelativeLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        // The layout starts GONE so each show call can be seen to make it visible.
        layout.setVisibility(View.GONE);
        activity.setContentView(layout);
        // Statics survive between tests; clearing guideLayout gives the null fallback in
        // stopGuideAnimation a known start, and a bottom bar of 100 keeps offsets readable.
        CameraGuide.guideLayout = null;
        CameraActivity.bottomBarHeight = 100;
    }

    private ImageView child(int index) {
        return (ImageView) layout.getChildAt(index);
    }

    @Test
    public void arrowGuideLiftsTheArrowAndLoopsTheGuide() {
        CameraGuide.showArrowGuide(layout, activity);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertSame(layout, CameraGuide.guideLayout);
        assertEquals(2, layout.getChildCount());
        // arrow 48x96, guide 160x80
        assertEquals(100 + 48, child(0).getPaddingBottom());
        // The guide's offsets combine the sizes noted above with the 320 px half width and the 100
        // px bar.
        assertEquals(24 + 320 + 10, child(1).getPaddingLeft());
        assertEquals(100 - 48 - 40, child(1).getPaddingBottom());
        assertTrue(child(1).getAnimation() != null);
    }

    @Test
    public void watermarkGuideInPortraitAndLandscape() {
        CameraGuide.showWatermarkGuide(layout, activity, 0, 0, true);
        assertTrue(CameraGuide.guideShowing);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(3, layout.getChildCount());
        RelativeLayout box = (RelativeLayout) layout.getChildAt(0);
        // The watermark's box starts fully transparent with its image invisible.
        assertEquals(0f, box.getAlpha(), 0f);
        ImageView watermark = (ImageView) box.getChildAt(0);
        assertEquals(View.INVISIBLE, watermark.getVisibility());
        assertTrue(watermark.getBackground() instanceof BitmapDrawable);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
        assertEquals(344, lp.width);
        assertEquals(164, lp.height);
        assertEquals(120, lp.leftMargin); // guide_watermark_move_x
        RelativeLayout.LayoutParams hand = (RelativeLayout.LayoutParams) child(1).getLayoutParams();
        // The hand sits 6 right of the 320 px half width and 24 below 120.
        assertEquals(320 + 6, hand.leftMargin);
        assertEquals(120 + 24, hand.topMargin);
        assertEquals(320, child(2).getPaddingLeft());
        assertEquals(120, child(2).getPaddingTop());

        // after the press (2.7 s) the hand hides and the watermark's box turns half visible
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.INVISIBLE, child(1).getVisibility());
        assertEquals(0.5f, box.getAlpha(), 0f);
        CameraGuide.stopGuide(layout, activity);
        assertFalse(CameraGuide.guideShowing);
        assertEquals(View.GONE, layout.getVisibility());

        // With the last argument false, the guide is built for landscape.
        CameraGuide.showWatermarkGuide(layout, activity, 0, 0, false);
        watermark = (ImageView) ((RelativeLayout) layout.getChildAt(0)).getChildAt(0);
        // the 200x80 watermark is enlarged 1.5 times and turned by 90 degrees
        BitmapDrawable turned = (BitmapDrawable) watermark.getDrawable();
        // 200 by 80 times 1.5 is 300 by 120; turned by 90 it becomes 120 wide and 300 tall.
        assertEquals(120, turned.getBitmap().getWidth());
        assertEquals(300, turned.getBitmap().getHeight());
        lp = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
        assertEquals(176, lp.width);
        assertEquals(360, lp.height);
        assertEquals(80, lp.leftMargin); // guide_watermark_move_x_land
        assertEquals(100, child(2).getPaddingLeft());
        assertEquals(80, child(2).getPaddingTop());
    }

    @Test
    public void bottomGuidesAndStoppingKeepTheTaggedOneOrNot() {
        CameraGuide.showArrowGuide(layout, activity);
        CameraGuide.showBottomRightGuide(layout, activity, 5, 6);
        // Showing the right guide clears the two views the arrow guide added.
        assertEquals(1, layout.getChildCount()); // everything else was cleared
        assertEquals("1", child(0).getTag());
        assertEquals(5, child(0).getPaddingLeft());
        CameraGuide.showBottomLeftGuide(layout, activity, 7, 8);
        assertEquals(2, layout.getChildCount()); // the tagged right guide stays
        assertEquals(7, child(1).getPaddingLeft());
        assertEquals(8, child(1).getPaddingTop());
        assertTrue(child(1).getAnimation() != null);

        // A plain stopGuide keeps the view tagged "1" and leaves the layout visible.
        CameraGuide.stopGuide(layout, activity);
        assertEquals(1, layout.getChildCount());
        assertEquals("1", child(0).getTag());
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Given null, the call acts on CameraGuide.guideLayout, set by the show calls, and removes
        // even the tagged view before hiding the layout.
        CameraGuide.stopGuideAnimation(null, activity, true); // falls back to guideLayout
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void maskCoversAllButTheBottomBar() {
        CameraGuide.showMask(layout, activity, true);
        assertEquals(View.VISIBLE, layout.getVisibility());
        ImageView mask = child(0);
        assertEquals(ImageView.ScaleType.FIT_XY, mask.getScaleType());
        assertTrue(mask.getDrawable() != null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mask.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        // The mask's bottom margin equals CameraActivity.bottomBarHeight, so the bar stays
        // uncovered.
        assertEquals(100, lp.bottomMargin);
    }
}
