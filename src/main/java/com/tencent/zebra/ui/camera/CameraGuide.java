/*
 * Draws animated onboarding hints into a RelativeLayout overlay that the caller supplies. Each
 * show method makes the layout visible, adds new ImageViews (arrows, a hand dot, a watermark or a
 * mask) and starts view animations. Several of these animations restart themselves from their end
 * listeners, so they loop until removed. The first layout passed to showArrowGuide or
 * showWatermarkGuide is kept in guideLayout, so stopGuideAnimation can still clear it when called
 * with null. stopGuideAnimation removes children and keeps views tagged "1" unless told otherwise,
 * hides the layout once it is empty and resets guideShowing, which only showWatermarkGuide sets.
 */
package com.tencent.zebra.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.ImageLoader;

public class CameraGuide {

    /**
     * Set to true by showWatermarkGuide and back to false by stopGuideAnimation, even when tagged
     * children survive the stop.
     */
    public static boolean guideShowing = false;
    /**
     * Fallback overlay for stopGuideAnimation when it receives null. It is filled only while still
     * null, so a later call with another layout never replaces it.
     */
    static RelativeLayout guideLayout;

    public static void showArrowGuide(RelativeLayout layout, Context context){

        if(guideLayout == null )
            guideLayout = layout;

        layout.setVisibility(View.VISIBLE);

        final ImageView arrow = new ImageView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        arrow.setLayoutParams(params);


        arrow.setImageResource(R.drawable.arrow_guide);
        // Bottom padding lifts the arrow above the centre by CameraActivity.bottomBarHeight plus
        // half its own height.
        arrow.setPadding(0,0,0, CameraActivity.bottomBarHeight + arrow.getDrawable().getIntrinsicHeight()/2 );
        layout.addView(arrow);

        final ImageView guide = new ImageView(context);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        guide.setImageResource(R.drawable.topleft_guide);
        guide.setLayoutParams(params2);
        // Left padding pushes the hint right of centre by half the arrow's width, plus twice the
        // guide's width, plus 10 px. For example, an 80 px arrow and a 30 px guide give 40 + 60 +
        // 10 = 110.
        int left = arrow.getDrawable().getIntrinsicWidth()/2 + guide.getDrawable().getIntrinsicWidth()*2 + 10;
        // Bottom padding is bottomBarHeight minus half the arrow's height minus half the guide's
        // height. With 100, 60 and 30 that is 100 - 30 - 15 = 55.
        guide.setPadding(left,0,0,( CameraActivity.bottomBarHeight - arrow.getDrawable().getIntrinsicHeight()/2)
        - (guide.getDrawable().getIntrinsicHeight()/2));
        layout.addView(guide);


        // shareInterpolator false lets each child keep its own interpolator. The timeline is: fade
        // in over 0–1000 ms, slide left by the arrow's width over 1000–2500 ms, then fade out over
        // 2500–3500 ms.
        AnimationSet as = new AnimationSet(false);
        AlphaAnimation a1 = new AlphaAnimation(0,1);
        a1.setDuration(1000);

        TranslateAnimation a2 = new TranslateAnimation(0, -arrow.getDrawable().getIntrinsicWidth(), 0, 0);
        a2.setStartOffset(1000);
        a2.setDuration(1500);


        AlphaAnimation a3 = new AlphaAnimation(1,0);
        a3.setStartOffset(2500);
        a3.setDuration(1000);


        as.addAnimation(a1);
        as.addAnimation(a2);
        as.addAnimation(a3);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Undoes the GONE set by the previous end callback, so each pass of the loop
                // starts shown.
                guide.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the guide and restarting the same set makes the hint repeat with no count
                // limit. Only removing the view in stopGuideAnimation takes it off screen.
                guide.setVisibility(View.GONE);
                guide.startAnimation(as);
            }

        });


        guide.startAnimation(as);
    }

    public static void showWatermarkGuide(RelativeLayout layout, Context context,int xPadding,int yPadding,boolean isPortrait){
        guideShowing = true;

        if(guideLayout == null )
            guideLayout = layout;

        // Scale factor against a 320 px wide reference screen. At 720 px wide, xiShu is 2.25, so
        // the portrait xPadding becomes 160 × 2.25 = 360.
        float xiShu = (float)ImageLoader.getInstance().screenWidth / 320f;
        // The xPadding and yPadding arguments are overwritten here, so only these computed values
        // reach the layout.
        xPadding = (int)((isPortrait ? 160 : 50) * xiShu);
        yPadding = (int)(context.getResources().getDimension(isPortrait ? R.dimen.guide_watermark_hand_top : R.dimen.guide_watermark_hand_top_land) * xiShu);

        layout.setVisibility(View.VISIBLE);

        /** watermark **/
        final ImageView watermark = new ImageView(context);


        // The watermark sits in its own full-size container, so the container's alpha (0, later
        // 0.5) fades it without affecting the other hint views.
        final RelativeLayout relativeLayout = new RelativeLayout(context);

        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        relativeLayout.addView(watermark);


        if(isPortrait){
            watermark.setBackgroundResource(R.drawable.move_guide_watermark);
        }else {
            // Landscape builds a new bitmap, scaled by 1.5 and then rotated 90 degrees with
            // filtering. Portrait uses the drawable unchanged as a background.
            Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.move_guide_watermark)).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setScale(1.5f,1.5f);
            matrix.postRotate(90);
            Bitmap newB = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            watermark.setImageBitmap(newB);
        }


        // Starts fully transparent and invisible; the end of the hand's scale animation reveals
        // it.
        ViewHelper.setAlpha(relativeLayout,0);
        watermark.setVisibility(View.INVISIBLE);
        // Size is scaled from fixed reference sizes: 172×82 in portrait and 88×180 in landscape.
        // For example, portrait at xiShu 2.25 gives 387×184.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                (int)((isPortrait ? 172 : 88 ) * xiShu),(int)((isPortrait ? 82 : 180 )*xiShu));
        params3.setMargins((int)context.getResources().getDimension(isPortrait ? R.dimen.guide_watermark_move_x : R.dimen.guide_watermark_move_x_land),
                (int)context.getResources().getDimension(isPortrait ? R.dimen.guide_watermark_move_y : R.dimen.guide_watermark_move_y_land),
                0, 0);
        watermark.setLayoutParams(params3);

        layout.addView(relativeLayout);

        /** hand **/
        final ImageView hand = new ImageView(context);

        // A 1×1 view that only shows anything once the ScaleAnimation below enlarges it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                1,1
        );
        // The hand is offset from the computed paddings: 3·xiShu right and 12·xiShu down in
        // portrait, or 35·xiShu right in landscape.
        params.setMargins(xPadding+(isPortrait ? (int)(3 * xiShu) : (int)(35 * xiShu) ),yPadding +(isPortrait ? (int)(12 * xiShu) : 0),0,0);

        hand.setImageResource(R.drawable.hand_press_dot);
        hand.setLayoutParams(params);
        layout.addView(hand);

        /** arrow **/
        final ImageView guide = new ImageView(context);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        guide.setImageResource(isPortrait ? R.drawable.topleft_guide : R.drawable.righttop_guide);
        guide.setLayoutParams(params2);
        guide.setPadding(xPadding, yPadding, 0, 0);
        layout.addView(guide);

        // Drag distance shared by the watermark and the arrow, in reference pixels. Portrait at
        // xiShu 2.25 moves (90, -450) px, that is, right and up.
        int gXPadding = isPortrait ? 40 : 130;
        int gYPadding = isPortrait ? -200 : 85;

        final TranslateAnimation animation = new TranslateAnimation(0, gXPadding * xiShu , 0, gYPadding*xiShu);
        animation.setStartOffset(0);
        animation.setDuration(2000);




        // Grows the hand from 0 to 50 times its 1×1 size around the absolute point (0.5, 0.5), its
        // centre. With a 1200 ms offset and 1500 ms duration, the scale ends at 2700 ms.
        ScaleAnimation sc = new ScaleAnimation(0,50,0,50,0.5f,0.5f);
        sc.setStartOffset(1200);
        sc.setDuration(1500);



        sc.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }
            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // The press is over: hide the hand, show the watermark at half alpha through its
                // container, and start dragging it along the shared path.
                hand.setVisibility(View.INVISIBLE);
                watermark.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(relativeLayout, 0.5f);
                watermark.startAnimation(animation);
            }

        });

        hand.startAnimation(sc);

        final TranslateAnimation animation2 = new TranslateAnimation(0, gXPadding* xiShu, 0, gYPadding* xiShu);
        // The 2700 ms offset matches the end of the hand's scale, so the arrow moves together with
        // the watermark.
        animation2.setStartOffset(2700);
        animation2.setDuration(2000);


        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                watermark.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting both the arrow move and the hand scale here forms the loop. The
                // hand's end callback then starts the watermark drag again.
                guide.startAnimation(animation2);

                watermark.setVisibility(View.INVISIBLE);


                hand.startAnimation(sc);
            }

        });

        guide.startAnimation(animation2);

        Animation anim = new AlphaAnimation(0.5f,0.5f);
        watermark.setAnimation(anim);
    }

    /**
     * Clears every child except a bottom-right hint tagged "1", then adds a bottom-left arrow at
     * the given padding.
     */
    public static void showBottomLeftGuide(RelativeLayout layout, Context context,int xPadding,int yPadding){
        stopGuideAnimation(layout,context,false);

        layout.setVisibility(View.VISIBLE);

        final ImageView guide = new ImageView(context);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        guide.setImageResource(R.drawable.bottomleft_guide);
        guide.setLayoutParams(params2);
        guide.setPadding(xPadding,yPadding,0,0);
        layout.addView(guide);

        // Starts 50 px right and 50 px up and moves into place in 500 ms. REVERSE with INFINITE
        // repeat makes it bounce diagonally until removed.
        TranslateAnimation animation = new TranslateAnimation(50, 0, -50, 0);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        guide.startAnimation(animation);
    }

    public static void showBottomRightGuide(RelativeLayout layout, Context context,int xPadding,int yPadding){
        // Passing true clears all children, including an earlier bottom-right hint, so only the
        // new one remains.
        stopGuideAnimation(layout,context,true);

        layout.setVisibility(View.VISIBLE);

        final ImageView guide = new ImageView(context);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        guide.setImageResource(R.drawable.rightbottom_guide);
        guide.setLayoutParams(params2);
        guide.setPadding(xPadding,yPadding,0,0);
        layout.addView(guide);

        // Same bounce as the bottom-left hint, but starting 50 px right and 50 px down.
        TranslateAnimation animation = new TranslateAnimation(50, 0, 50, 0);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        // This tag is what lets stopGuide and showBottomLeftGuide leave this hint in place.
        guide.setTag("1");
        guide.startAnimation(animation);
    }

    public static void stopGuide(RelativeLayout layout,Context context){
        stopGuideAnimation(layout,context,false);
    }

    /**
     * A null layout falls back to guideLayout. If both are null, nothing happens and guideShowing
     * keeps its value.
     */
    public static void stopGuideAnimation(RelativeLayout layout, Context context,boolean showRight){
        if(layout == null )
            layout = guideLayout;

        if(layout != null) {
            Log.d("guide","---------stopGuideAnimation: " + layout.getChildCount());
            // Walks from the last child down, so removing a view does not shift the indices still
            // to be visited.
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                View view = layout.getChildAt(i);
                // A child is removed, with its animation cleared, when showRight is true or its
                // tag is missing or not "1".
                if (showRight ||  (view.getTag() == null || !view.getTag().toString().equals("1"))  ) {
                    view.clearAnimation();
                    layout.removeView(view);
                }
            }

            // The layout is hidden only when no child survived; a tagged bottom-right hint keeps
            // it visible.
            if (layout.getChildCount() <= 0)
                layout.setVisibility(View.GONE);

            guideShowing = false;
        }
    }

    /**
     * Adds the mask on top of the existing children without clearing them. It has no tag, so any
     * stop call removes it.
     */
    public static void showMask(RelativeLayout layout, Context context,boolean removeTitleBar){
        layout.setVisibility(View.VISIBLE);

        final ImageView guide = new ImageView(context);

        if(removeTitleBar){
            guide.setImageResource(R.drawable.mask_hastitlebar);
        }else {
            guide.setImageResource(R.drawable.mask_hastitlebar);
        }
        // FIT_XY stretches the mask over the layout. The bottom margin of
        // CameraActivity.bottomBarHeight leaves that bottom strip uncovered.
        guide.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,CameraActivity.bottomBarHeight);
        guide.setLayoutParams(params);
        layout.addView(guide);
    }
}
