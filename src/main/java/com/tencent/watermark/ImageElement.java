/*
 * Lays out one image node of a watermark tree as Android views and picks which image file it
 * shows. refresh() clones the node's extras, has the root frame merge logic values into the clone,
 * and keeps the earlier file names unless that merge replaced them. It may then take the file name
 * from the logic dictionary, from size items or from an updated online resource, and marks the
 * node dirty when the name changes. layout2() acts only while dirty: it reads geometry, click
 * margins and file names from the contentData that refresh builds, then loads the bitmap and
 * builds or reuses a display view and an optional click view. Finally it offsets, rotates and
 * scales those views.
 */
package com.tencent.watermark;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.foundation.widget.DynamicImageView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.ResourceManager;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.loadimage.ImageDrawable;
import com.tencent.zebra.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

public class ImageElement extends NodeElement {
    /**
     * Used as the key for logic dictionary lookups, image loading, online resource requests and
     * the view's type. The names "sunrise_Icon", "profileAvatarCircle" and ones containing
     * "memorialDay" get extra handling in layout2.
     */
    public String keyName;

    /**
     * Attached to the click view with setTag, so the shared ImageLoader click listener receives
     * it.
     */
    public DynamicAttr tag;

    /**
     * Stored on every layout2 call and read by refresh for the file-exists check, so it is null
     * until the first layout.
     */
    private Context context;

    /**
     * Merged copy of extras rebuilt by each refresh and read by layout2. Keys used here include 1
     * type, 2 click type, 3-10 geometry, 11-14 click margins, 15 and 16 online sources, 19
     * visibility, and 100, 101 and 105 file names.
     */
    private SparseArrayCompat<Object> contentData;

    /**
     * Replaces the base values that refresh clones, so new data only reaches layout2 after the
     * next refresh.
     */
    public void setData(SparseArrayCompat<Object> data) {
        extras = data;
    }

    /**
     * Does nothing unless markChanged leaves the node dirty, and clears dirty only after the whole
     * layout, including the superclass call, has run.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void layout2(ViewGroup parent, int orientation, boolean isVertical, int originalOrientation, Context context) {
        this.context = context;
        markChanged(orientation, isVertical);

        Logger.debug("ImageElement", "layout() this = " + this + " ; dirty = " + dirty);
        if (dirty) {
            this.lastVisible = isVertical;

            // When isVertical is false the original orientation chooses the geometry, so
            // orientation 0 reads keys 7-10 and any other value reads keys 3-6.
            int tmpOrientation = isVertical ? orientation : originalOrientation;

            String imageType = ValueUtils.getStringOrNull(contentData, 1);

            int clickType = ValueUtils.getIntOrZero(contentData, 2);
            int x1 = ValueUtils.getIntOrZero(contentData, tmpOrientation == 0 ? 7 : 3);
            int y1 = ValueUtils.getIntOrZero(contentData, tmpOrientation == 0 ? 8 : 4);
            int w1 = ValueUtils.getIntOrZero(contentData, tmpOrientation == 0 ? 9 : 5);
            int h1 = ValueUtils.getIntOrZero(contentData, tmpOrientation == 0 ? 10 : 6);

            // Root frame position, added further down only when the parent is not a LayoutElement,
            // because a LayoutElement adds it for its children.
            int x2 = ValueUtils.getIntOrZero(getRoot().extras, tmpOrientation == 0 ? 7 : 3);
            int y2 = ValueUtils.getIntOrZero(getRoot().extras, tmpOrientation == 0 ? 8 : 4);

            // 可点击范围
            int h_margin_top = ValueUtils.getIntOrZero(contentData, 11);
            int h_margin_bottom = ValueUtils.getIntOrZero(contentData, 12);
            int h_margin_left = ValueUtils.getIntOrZero(contentData, 13);
            int h_margin_right = ValueUtils.getIntOrZero(contentData, 14);

            // A name under key 105 wins outright: the key 100 and landscape key 101 names are then
            // not used at all.
            String filenameNoScale = ValueUtils.getStringOrNull(contentData, 105);
            String filename;
            String filenameLand;
            if (filenameNoScale != null) {
                filenameLand = null;
                filename = filenameNoScale;
            } else {
                filename = ValueUtils.getStringOrNull(contentData, 100);
                filenameLand = ValueUtils.getStringOrNull(contentData, 101);
            }

            // An empty name, or the literal "nil", means no image is loaded and entity stays null.
            if (filename == null) {
                filename = "";
            }

            ImageDrawable entity = null;
            String sid = ((FrameElement) getRoot()).sid;
            NinePatchDrawable np = null;
            if (!TextUtils.isEmpty(filename) && !"nil".equals(filename)) {
                FrameElement frame = (FrameElement) getRoot();
                String tmpSid = frame.sid;
                String rcDir = frame.resourceDir;
                entity = ImageLoader.getInstance().loadImage(rcDir, filename, tmpSid, keyName);
                // 是9path
                if (filename.endsWith(".9.png")) {
                    // The nine-patch drawable is built from the bitmap just loaded and is passed
                    // alongside it to setImage.
                    np = NinePatchChunk.create9PatchDrawable(context.getResources(), entity.getBitmap(), rcDir + "/" + filename);
                }
            }

            // 横屏并且有横屏图片
            if (tmpOrientation == 90 && !TextUtils.isEmpty(filenameLand) && !"nil".equals(filenameLand)) {
                // The landscape image replaces the portrait entity, and np is reset so a portrait
                // nine-patch is never paired with the landscape bitmap.
                Logger.info("ImageElement", "filename land exist:" + filenameLand);

                FrameElement frame = (FrameElement) getRoot();
                String tmpSid = frame.sid;
                String rcDir = frame.resourceDir;

                entity = ImageLoader.getInstance().loadImage(rcDir, filenameLand, tmpSid, keyName);
                np = null;
                // 是9path
                if (filenameLand.endsWith(".9.png")) {
                    np = NinePatchChunk.create9PatchDrawable(context.getResources(), entity.getBitmap(), rcDir + "/" + filenameLand);
                }
            }

            // With no image, the width, the left margin and the horizontal click-margin growth all
            // drop to 0.
            boolean isNilValue = (entity == null);
            // 纪念日数字超出位数或与当天状态不符时不显示
            boolean shouldHideNumeric = false;


            // Memorial-day digit images, except under sid "babymemorialDay": a day count of 0
            // hides every one but "memorialDayToday", and a nonzero count hides
            // "memorialDayToday". Otherwise the first digit run in keyName is the digit position.
            // With 2 digits, "memorialDay2" gives 2 + 1 = 3 > 2 and is hidden, while
            // "memorialDay1" gives 2 and is shown.
            if (WaterMarkDictionary.getInstance().getLogicData(keyName) != null) {
                if (keyName.contains("memorialDay") && !"babymemorialDay".equals(sid)) {
                    String anniversaryDigits = String.valueOf(WaterMarkDictionary.getInstance().getLogicData("anniversary_day_digits"));
                    int digits = Integer.valueOf(anniversaryDigits);
                    String anniversaryDay = String.valueOf(WaterMarkDictionary.getInstance().getLogicData("anniversary_day_count"));
                    int anniversaryValue = Integer.valueOf(anniversaryDay);

                    if ((anniversaryValue == 0) && !keyName.equals("memorialDayToday")) {
                        shouldHideNumeric = true;
                    } else if (anniversaryValue != 0 && keyName.equals("memorialDayToday")) {
                        shouldHideNumeric = true;
                    } else {
                        String digitKeyName = "";
                        Matcher matcher = Pattern.compile("\\d+").matcher(keyName);
                        if (matcher.find()) {
                            digitKeyName = matcher.group();
                            int digitKey = Integer.valueOf(digitKeyName);
                            if (digitKey + 1 > digits) {
                                shouldHideNumeric = true;
                            }
                        }
                    }
                }
            }

            lastLevel = orientation;


            /*日出日落图标移动*/
            if ("sunrise_Icon".equals(keyName)) {
                // Both logic objects must be present. They then replace x1 and y1 before the
                // margins and the geometry array passed to placeView are built.
                Object obj_x = WaterMarkDictionary.getInstance().getLogicObject("sunrizeset_moved_x");
                Object obj_y = WaterMarkDictionary.getInstance().getLogicObject("sunrizeset_moved_y");
                if (obj_x != null && obj_y != null) {
                    int moved_x = Integer.valueOf(String.valueOf(obj_x));
                    int moved_y = Integer.valueOf(String.valueOf(obj_y));
                    x1 = moved_x;
                    y1 = moved_y;
                }
            }

            FrameElement root = (FrameElement) getRoot();

            // An avatar that loaded is replaced by a circular copy cached under the file name plus
            // "_circle". Without one, the asset "<sid>/avatar_default.png" is decoded instead, and
            // any failure is swallowed, leaving entity null and isNilValue true.
            if ("profileAvatarCircle".equals(keyName) && entity != null) {
                Logger.warn("avatar", "origin avatar: " + entity);
                entity = ImageLoader.createCircleImage(root.sid, keyName, filename + "_circle",
                        entity.getBitmap());
                Logger.warn("avatar", "circle avatar: " + entity);
            } else if ("profileAvatarCircle".equals(keyName)) {
                InputStream inputStream = null;
                BufferedInputStream bis = null;
                try {
                    AssetManager am = context.getResources().getAssets();
                    String assetsPath = root.sid + File.separator + "avatar_default.png";
                    inputStream = am.open(assetsPath);
                    if (inputStream != null) {
                        bis = new BufferedInputStream(inputStream);
                        Bitmap bitmap = BitmapUtils.decodeBitmap(bis, -1,
                                -1, null);
                        entity = new ImageDrawable(context.getResources(), bitmap);
                        if (entity != null) {
                            isNilValue = false;
                        }
                    }
                } catch (Exception ex) {

                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Hidden memorial digits keep their height h1 but get width 0, so they take up no
            // horizontal space.
            int width = 0;
            if (!isNilValue && !shouldHideNumeric) {
                width = w1;
            }
            int paddingLeft = isNilValue ? 0 : x1;

            // 创建view
            if (firstView == null) {
                // Views are created once and reused on later layouts. A face-expression angle is
                // applied only when the stored value for the sid is "dynamicFaceExpression". A
                // background image with an offset is inserted at index 0, so it draws beneath its
                // siblings.
                if (this instanceof DynamicImageElement) {
                    firstView = new DynamicImageView(context);
                    firstView.dynamic = true;
                    // view 是人脸跟随特效，创建角度
                    String tmpSid = ((FrameElement) getRoot()).sid;
                    if ("dynamicFaceExpression".equals(CountStore.getInstance().getStoredValue(tmpSid))) {
                        float angle = ((DynamicImageElement) this).angle;
                        firstView.setAngle(angle);
                    }
                    parent.addView(firstView);
                } else {
                    firstView = new PowerImageView(context);

                    if (offset != null && position.compareTo("background") == 0) {
                        parent.addView(firstView, 0);
                    } else {
                        parent.addView(firstView);
                    }
                }
            }

            // 设置图片
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, h1);
            // The loader's nine-patch, when present, is handed over together with the bitmap.
            firstView.setImage(entity, np);
            params.topMargin = y1;
            params.leftMargin = paddingLeft;

            firstView.setLayoutParams(params);
            firstView.type = keyName;

            int childMinX = params.leftMargin;
            int childMinY = params.topMargin;
            int childMaxWidth = params.width;
            int childMaxHeight = params.height;

            // placeView receives the raw geometry, and PlacementInfo then records the margins as
            // placeView left them but the width and height read before it ran.
            placeView(params, firstView, new int[]{x1, y1, w1, h1});
            firstView.placementInfo = new PlacementInfo(firstView, params.leftMargin,
                    params.topMargin, childMaxWidth, childMaxHeight);

            // 图片为空时不扩展点击范围
            if (isNilValue) {
                h_margin_left = 0;
                h_margin_right = 0;
            }
            // 创建点击view
            if (clickType == 2 || clickType == 8 || clickType == 9 || clickType == 14 || clickType == 18 || clickType == 10) {
                // Click types 2, 8, 9, 10, 14 and 18 get a transparent click view, created once
                // and added after the image view so it sits on top.
                if (secondView == null) {
                    if (this instanceof DynamicImageElement) {
                        secondView = new DynamicImageView(context);
                    } else {
                        secondView = new PowerImageView(context);
                    }
                    parent.addView(secondView);
                }

                firstView.bitmapDownloadEnable = true;
                secondView.dynamic = true;

                // 点击区域布局
                int w2 = firstView.getLayoutParams().width;
                int h2 = firstView.getLayoutParams().height;
                int x = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).leftMargin;
                int y = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).topMargin;

                // The click area is the image bounds grown by the margins. An image of 100x40 at
                // (20,30) with margins of 5 top, 5 bottom and 10 left and right gives a 120x50
                // area at (10,25). A missing image pins the left edge to 0.
                RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(w2 + h_margin_left + h_margin_right, h2 + h_margin_top + h_margin_bottom);
                clickParams.topMargin = y - h_margin_top;
                clickParams.leftMargin = isNilValue ? 0 : x - h_margin_left;
                secondView.setLayoutParams(clickParams);
                secondView.setTag(tag);
                secondView.setOnClickListener(ImageLoader.getInstance());

                // In button debug mode the click area is tinted so its bounds can be seen.
                if (Util.WM_BTN_DEBUG_MODE) {
                    secondView.setBackgroundColor(this.context.getResources().getColor(R.color.wm_image_btn_bg));
                }
            }

            Logger.info("ImageElement", "image keyname = " + keyName + ", image type = " + imageType + ", clickType = " + clickType);
            if (!(this.parent instanceof LayoutElement)) {
                // params is re-read from the view so the offset lands on the layout params that
                // placeView may have set.
                params = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
                params.topMargin += y2;
                params.leftMargin += x2;
                if (secondView != null) {
                    RelativeLayout.LayoutParams clickParams = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
                    clickParams.topMargin += y2;
                    clickParams.leftMargin += x2;
                }
            }
            // 水平， 旋转方位
            if (orientation == 90 && !(this.parent instanceof LayoutElement)) {
                // Inside a LayoutElement, the parent rotates and scales its children itself after
                // aligning them.
                applyLayout(orientation);
            }

            // 处理缩放
            if (!(this.parent instanceof LayoutElement)) {
                scaleIfNeeded(firstView, orientation, isVertical, originalOrientation);
                scaleIfNeeded(secondView, orientation, isVertical, originalOrientation);
            }

            // A value of "invisible" under key 19 hides both views. Otherwise they are set back to
            // visible, so removing the value on a later refresh shows them again.
            if ("invisible".equals(ValueUtils.getStringOrNull(contentData, 19))) {
                if (firstView != null) {
                    firstView.setVisibility(View.INVISIBLE);
                }
                if (secondView != null) {
                    secondView.setVisibility(View.INVISIBLE);
                }

            } else {
                if (firstView != null && firstView.getVisibility() != View.VISIBLE) {
                    firstView.setVisibility(View.VISIBLE);
                }
                if (secondView != null && secondView.getVisibility() != View.VISIBLE) {
                    secondView.setVisibility(View.VISIBLE);
                }
            }
            // Runs after this node's own views are placed, and dirty is cleared only after it
            // returns.
            super.layout2(parent, orientation, isVertical, originalOrientation, context);


            dirty = false;
        }
    }


    /**
     * Decides which file name the next layout2 should load and invalidates the node only when that
     * name or the logic result changed.
     */
    @Override
    public void refresh() {
        boolean haveNoScale = false;
        String filenameOld = null;
        String filenameLandOld = null;

        String sid = ((FrameElement) getRoot()).sid;

        // The key is chosen from the base extras rather than contentData, so 105 is used whenever
        // the source defines a no-scale name.
        haveNoScale = ValueUtils.getStringOrNull(extras, 105) != null;
        // Names chosen by the previous refresh; both stay null on the first call, and such a call
        // always ends in invalidation.
        if (contentData != null) {
            if (haveNoScale) {
                filenameOld = ValueUtils.getStringOrNull(contentData, 105);
            } else {
                filenameOld = ValueUtils.getStringOrNull(contentData, 100);
            }
            filenameLandOld = ValueUtils.getStringOrNull(contentData, 101);
        }

        Logger.debug("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", before merge logic filenameOld = " + filenameOld);


        // Merging into a clone leaves extras untouched as the base for every later refresh.
        SparseArrayCompat<Object> after = extras.clone();

        // Flag 0 forces invalidation even when the file name is unchanged. Flag 1 stops the
        // previous names from being restored over the merged values.
        boolean[] logicResults = ((FrameElement) getRoot()).mergeLogicCase(keyName, after);

        boolean isChangeInLogic = logicResults[0];
        boolean isChangeLogicMerged = logicResults[1];


        contentData = after;

        // 只有保存了filenameOld值，而且逻辑层没有使用其它值替换，才去更新filenameOld值
        if (!TextUtils.isEmpty(filenameOld) && !isChangeLogicMerged) {
            contentData.put(haveNoScale ? 105 : 100, filenameOld);
        }

        if (!TextUtils.isEmpty(filenameLandOld) && !isChangeLogicMerged) {
            contentData.put(101, filenameLandOld);
        }

        String filename = ValueUtils.getStringOrNull(contentData, haveNoScale ? 105 : 100);
        Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", after merge logic filename = " + filename);

        Object[] urlArray = ValueUtils.getArrayCopy(contentData, 16);
        String onlineUrl = ValueUtils.getStringOrNull(contentData, 15);
        // Requests the file online only when a URL exists under key 15 and the named file is not
        // found for this sid.
        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(onlineUrl)) {
            boolean fileExist = FileChecker.isFileExists(context, sid, filename);
            if (!fileExist) {
                Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", sid = " + sid + ", filename = " + filename + " file not found, do online request = " + onlineUrl);
                ResourceManager.getInstance().requestOnline(sid, keyName, filename, onlineUrl);
            }
        }

        if (filename == null) {
            filename = "";
        }
        Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", filename = " + filename);

        //逻辑字典值替换
        String logicValue = WaterMarkDictionary.getInstance().getLogicData(keyName);
        //Sticker根据逻辑值选择要加载的图片
        if (this instanceof DynamicImageElement) {
            // Stickers take the value of the first size item whose key equals the logic value.
            // Other images use the logic value itself as the name when FileUtil accepts it as an
            // sdcard file.
            for (DatabaseItem item : SizeManager.getInstance().getItems(sid)) {
                String key = item.getKey();
                if (key.equals(logicValue)) {
                    filename = item.getValue();
                    break;
                }
            }
        } else {
            if (!TextUtils.isEmpty(logicValue) && FileUtil.isSdcardFileLegal(logicValue)) {
                filename = logicValue;
            }
        }
        Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", logicValue = " + logicValue);

        String tempName = filename;
        // 在线资源
        if (urlArray != null) {
            // An unknown status only starts a check and keeps the current name for now. An updated
            // status swaps in the downloaded content name when it is non-empty.
            int status = ResourceManager.getInstance().getStatus(sid, keyName);
            Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + status);
            switch (status) {
                case ResourceManager.STATUS_UNKNOWN:
                    Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + status + ", request to check res");
                    ResourceManager.getInstance().requestCheck(sid, keyName, urlArray, 2);
                    break;
                case ResourceManager.STATUS_UPDATED:
                    String content = ResourceManager.getInstance().getContent(sid, keyName, 2);
                    Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = " + status + ", content = " + content);
                    if (!TextUtils.isEmpty(content) && !content.equals(tempName)) {
                        tempName = content;
                    }
                    break;
                default:
                    break;
            }
        }
        filename = tempName;

        Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", filenameOld = " + filenameOld + ", filename = " + filename + ", isChangeInLogic = " + isChangeInLogic);

        // Unchanged name and no logic change: the node stays clean, although contentData has
        // already been replaced by the merged copy.
        if (filenameOld != null && filenameOld.equals(filename) && !isChangeInLogic) {
            return;
        }
        // The final name is stored after invalidating, so the next layout2 loads it from the same
        // key it reads.
        super.invalidate(true);
        Logger.info("ImageElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", filename = " + filename + ", set image to dirty");
        contentData.put(haveNoScale ? 105 : 100, filename);
    }

    @Override
    public String toString() {
        return "ImageElement {keyname='" + keyName + "' }";
    }
}
