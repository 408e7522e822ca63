/*
 * Frame element that lays out a frame image and its child elements, and merges condition-based
 * attribute overrides for those children. layout2 does the full work only while dirty: it sizes
 * one PowerImageView from the root's extras, loads a portrait or landscape image or falls back to
 * a background color, then runs the superclass layout and clears dirty. refresh rebuilds
 * face-driven children from SizeManager's face nodes according to effectType before delegating.
 * mergeLogic folds the logicCases table into mergedAttributes, which mergeLogicCase later copies
 * into an attribute array, and getLogicCase must create a path before putLogicCase can fill it.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.logic.watermark.WaterMarkManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.data.database.FaceTemplate;
import com.tencent.zebra.util.loadimage.ImageDrawable;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相框元素
 */
public class FrameElement extends NodeElement {
    public String sid;
    public String title;
    public String portraitImage;
    public String landscapeImage;
    public int backgroundColor;
    protected String resourceDir; // 这里需要资源的路径
    public String effectType = ""; // 特效类型
    /**
     * 每类元素允许的最大个数
     */
    private Map<String, Integer> maxCounts = new HashMap<String, Integer>();
    /**
     * logicKey -> logicValue -> keyname -> 属性
     */
    private HashMap<String, HashMap<String, HashMap<String, SparseArrayCompat<Object>>>> logicCases
            = new HashMap<String, HashMap<String, HashMap<String, SparseArrayCompat<Object>>>>();

    /**
     * Per-keyName attribute overrides built by mergeLogic and read by mergeLogicCase. It is null
     * until the first mergeLogic call and is never cleared, so attributes written by earlier calls
     * stay until the same attribute key is written again.
     */
    Map<String, SparseArray<Object>> mergedAttributes;

    /**
     * Logic value seen for each logicKey on the previous mergeLogic run; an unchanged non-empty
     * value makes mergeLogic skip that key.
     */
    Map<String, String> lastLogicValues = new HashMap<String, String>();

    /**
     * When not dirty this only forwards to the superclass layout. When dirty it positions and
     * fills firstView before calling the superclass layout for the sub views, and clears dirty
     * only after that call.
     */
    @Override
    public void layout2(ViewGroup parent, int type, boolean flip, int inType, Context context) {
        // 标记下是否需要继续解析
        markChanged(type, flip);

        long ts = System.currentTimeMillis();
        Logger.i("FrameElement", "layout(), sid = " + sid + ", title = " + title + " ; dirty = " + dirty);
        // dirty is sampled after markChanged(type, flip) has run, so that call has to stay first.
        boolean needLayout = dirty;
        // 只有在dirty的时候执行自己的流程
        if (!needLayout) {
            super.layout2(parent, type, flip, inType, context);
        } else {
            long layoutMarginStartTime;
            long layoutBgColorStartTime;
            long layoutSizeStartTime;
            long layoutImageStartTime;
            long layoutResetSizeStartTime;
            long layoutScaleIfNeedStartTime;
            long layoutAddViewStartTime;
            long layoutSubLayoutStartTime;
            // lastVisible records flip and lastLevel records type for this dirty pass.
            lastVisible = flip;

            // calculate parent's size
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // When flip is true, inType replaces type only for choosing which extras keys are
            // read.
            int realType = flip ? inType : type;
            lastLevel = type;

            Logger.d("FrameElement", "layout(), [1], time cost = " + DateUtils.calcTimeCost(ts));

            // realType 0 reads extras keys 7 to 10, and any other value reads keys 3 to 6. All
            // sizes come from the root frame's extras.
            layoutMarginStartTime = System.currentTimeMillis();
            // set layout params
            params.topMargin = ValueUtils.getIntOrZero(getRoot().extras, realType == 0 ? 8 : 4);
            params.leftMargin = ValueUtils.getIntOrZero(getRoot().extras, realType == 0 ? 7 : 3);
            params.width = ValueUtils.getIntOrZero(getRoot().extras, realType == 0 ? 9 : 5);
            params.height = ValueUtils.getIntOrZero(getRoot().extras, realType == 0 ? 10 : 6);
            Logger.d("FrameElement", "layout(), [2], time cost = " + DateUtils.calcTimeCost(layoutMarginStartTime));

            layoutSizeStartTime = System.currentTimeMillis();
            // view
            if (firstView == null) {
                // The view is created and attached once; later dirty layouts only update its
                // params, scale type and content.
                firstView = new PowerImageView(context);
                parent.addView(firstView);
            }
            firstView.setLayoutParams(params);
            firstView.setScaleType(ImageView.ScaleType.FIT_XY);
            Logger.d("FrameElement", "layout(), [3], time cost = " + DateUtils.calcTimeCost(layoutSizeStartTime));

            layoutImageStartTime = System.currentTimeMillis();
            // Image choice and applyLayout go by type, not realType. With type 90, flip true and
            // inType 0, the margins come from keys 7 to 10 while the landscape image is loaded if
            // set, and otherwise the portrait one. For any type other than 90, a null
            // portraitImage leaves d null.
            ImageDrawable d = null;
            // 旋转后必须重新适配
            if (type == 90) {
                // 横图，先判断横向图是否存在
                if (landscapeImage != null) {
                    d = ImageLoader.getInstance().loadDrawable(resourceDir, landscapeImage, sid, "");
                } else {
                    // 横向图片没有，使用纵向图片来解析
                    d = ImageLoader.getInstance().loadDrawable(resourceDir, portraitImage, sid, "");
                }
            } else {
                // 竖图，使用竖向的图片来解析
                if (portraitImage != null) {
                    d = ImageLoader.getInstance().loadDrawable(resourceDir, portraitImage, sid, "");
                }
            }
            // 设置图片或者背景颜色
            Logger.d("FrameElement", "layout(), [4], time cost = " + DateUtils.calcTimeCost(layoutImageStartTime));

            layoutBgColorStartTime = System.currentTimeMillis();
            // Without a drawable the view shows backgroundColor, and an unset color of 0 maps to
            // Color.TRANSPARENT. An image set by an earlier layout is not cleared here.
            if (d != null) {
                firstView.setImageDrawable(d);
            } else {
                if (backgroundColor == 0) {
                    firstView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    firstView.setBackgroundColor(backgroundColor);
                }
            }
            Logger.d("FrameElement", "layout(), [5], time cost = " + DateUtils.calcTimeCost(layoutBgColorStartTime));
            layoutResetSizeStartTime = System.currentTimeMillis();
            // Only the landscape case (type 90) gets the extra applyLayout pass, after the content
            // is set.
            if (type == 90) {
                // 横图重新布局size和margin
                applyLayout(type);
            }
            Logger.d("FrameElement", "layout(), [6], time cost = " + DateUtils.calcTimeCost(layoutResetSizeStartTime));
            layoutScaleIfNeedStartTime = System.currentTimeMillis();
            // 下面得针对贴纸来进行适配
            scaleIfNeeded(firstView, type, flip, inType);
            Logger.d("FrameElement", "layout(), [7], time cost = " + DateUtils.calcTimeCost(layoutScaleIfNeedStartTime));
            layoutSubLayoutStartTime = System.currentTimeMillis();
            // sub view
            super.layout2(parent, type, flip, inType, context);
            Logger.d("FrameElement", "layout(), [8], time cost = " + DateUtils.calcTimeCost(layoutSubLayoutStartTime));
            layoutAddViewStartTime = System.currentTimeMillis();
            // 保障dirty在子视图解析之后才置为false
            dirty = false;
        }
    }

    /**
     * 给脸型添加信息
     *
     */
    public void attachFaceNodes(QQFaceNode[] faces, String sid) {
        // With no faces, no children are added and the shared template order is left untouched.
        if (faces == null) {
            return;
        }
        String paramName;
        // paramName feeds SizeManager.getKeyName for each face's keyName. It is empty when there
        // is no DOM data or no dynamic image parameter for sid.
        WaterMarkDomData domData = WaterMarkManager.getInstance().getDomStore().findDomData(sid);
        if (domData != null && domData.dynamicImageParm != null) {
            paramName = domData.dynamicImageParm.name;
        } else {
            paramName = "";
        }
        int nFaces = faces.length;
        // 记录对应的虎头牟定的顺序
        if (SizeManager.getInstance().templateOrder == null
                || SizeManager.getInstance().templateOrder.length < nFaces) {
            // Allocated when null or shorter than this call's face count; otherwise reused.
            SizeManager.getInstance().templateOrder = new int[nFaces];
        }
        // Templates are required. Without them the method returns, although templateOrder may
        // already have been resized above.
        ArrayList<FaceTemplate> tigerList = SizeManager.getInstance().getFaceTemplates(sid);
        // 虎头模版必须存在
        if (tigerList == null || tigerList.size() == 0) {
            return;
        }
        int[] tigerIdx = SizeManager.getInstance().templateOrder;

        // The count limit is looked up by this element's sid field, not by the sid argument used
        // for the DOM data and templates. A null limit, or one above the face count, is clamped to
        // nFaces; for example, a limit of 3 with 2 faces adds 2 elements.
        Integer count = CountStore.getInstance().getMaxFaceCount(this.sid);
        if (count == null || count > nFaces) {
            count = nFaces;
        }
        for (int i = 0; i < count; i++) {
            QQFaceNode face = faces[i];
            // idx picks which template serves face i through SizeManager's templateOrder, and
            // falls back to 0 when that array is null or empty.
            int idx = 0;
            if (tigerIdx != null && tigerIdx.length != 0) {
                idx = tigerIdx[i];
            }

            // 虎头
            FaceTemplate tiger = tigerList.get(idx);
            FaceTemplate.Region tigerRegion = tiger.getRegion();
            // 缩放系数 = 人脸宽度 / 模版保存的宽度
            float fScale = face.w / SizeManager.getInstance().templateFaceWidth;
            int xPadding = (int) (tigerRegion.x * fScale);
            int yPadding = (int) (tigerRegion.y * fScale);
            int w = (int) (tigerRegion.width * fScale);
            int h = (int) (tigerRegion.height * fScale);
            Logger.d("FrameElement", "[FrameElement]: face[" + i + "](x,y,w,h,gender,expression,beauty)=" + face.x + "," + face.y + "," + face.w + "," + face.h + "," + face.gender + "," + face.expression + "," + face.beauty);
            DynamicImageElement faceElement = new DynamicImageElement(face.angle);
            // The element and its DynamicAttr tag carry the same generated keyName for face index
            // i.
            faceElement.keyName = SizeManager.getInstance().getKeyName(paramName, i);
            DynamicAttr faceTag = new DynamicAttr();
            faceTag.keyName = SizeManager.getInstance().getKeyName(paramName, i);
            faceTag.type = 10;
            if (faceElement != null) {
                faceElement.tag = faceTag;
            }
            SparseArrayCompat<Object> logicCase = new SparseArrayCompat<Object>();
            // Keys 100 and 101 both carry the template image path. The same box is written under
            // keys 7 to 10 and 3 to 6, the two groups that layout2 selects between by realType.
            logicCase.put(2, 10);
            logicCase.put(100, tiger.getImagePath());
            logicCase.put(101, tiger.getImagePath());
            logicCase.put(7, face.x + xPadding);
            logicCase.put(8, face.y + yPadding);
            logicCase.put(9, w);
            logicCase.put(10, h);
            logicCase.put(3, face.x + xPadding);
            logicCase.put(4, face.y + yPadding);
            logicCase.put(5, w);
            logicCase.put(6, h);
            faceElement.setData(logicCase);
            // Children accumulate across calls; for the expression effect, refresh calls
            // removeFaceElements first so earlier faces are dropped.
            addChild(faceElement);
            faceElement.parent = this;
        }
    }

    /**
     * 清空人脸元素
     */
    public void removeFaceElements() {
        // iterator.remove lets matching children be dropped during iteration without a
        // ConcurrentModificationException. DynamicTextElement children are removed too, though
        // attachFaceNodes adds only DynamicImageElement.
        Iterator<NodeElement> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            NodeElement element = iterator.next();
            if (element instanceof DynamicImageElement || element instanceof DynamicTextElement) {
                iterator.remove();
            }
        }
    }

    /**
     * 相框添加全屏脸型识别元素
     */
    public void addFullScreenFace(QQFaceNode[] faces, String sid) {
        // At least two faces are required; a single face adds no full-screen element.
        if (faces == null || faces.length <= 1) {
            return;
        }
        DynamicFullScreenElement faceElement = new DynamicFullScreenElement(faces, sid);
        addChild(faceElement);
        faceElement.parent = this;
    }

    /**
     * Drops every DynamicFullScreenElement child so that refresh can add a new one without keeping
     * the old faces.
     */
    public void removeFullScreenElements() {
        Iterator<NodeElement> iterator = getChildren().iterator();
        while (iterator.hasNext()) {
            NodeElement element = iterator.next();
            if (element instanceof DynamicFullScreenElement) {
                iterator.remove();
            }
        }
    }

    @Override
    public void refresh() {
        // The three full-screen effect types share one path: remove the old full-screen child,
        // then add a new one. The expression effect swaps per-face image elements instead. With no
        // faces, or with any other effectType, children are left as they are, but super.refresh
        // still runs.
        QQFaceNode[] faces = SizeManager.getInstance().getFaceNodes();
        if (faces == null || faces.length < 1) {
            // 一个人脸都没有，或者脸型检测有问题
        } else if ("dynamicFullScreenHappy".equals(effectType)) {
            removeFullScreenElements();
            addFullScreenFace(faces, sid);
        } else if ("dynamicFullScreenCharm".equals(effectType)) {
            removeFullScreenElements();
            addFullScreenFace(faces, sid);
        } else if ("dynamicFaceExpression".equals(effectType)) {
            removeFaceElements();
            attachFaceNodes(faces, sid);
        } else if ("dynamicFullScreenTag".equals(effectType)) {
            removeFullScreenElements();
            addFullScreenFace(faces, sid);
        }
        super.refresh();
    }

    /**
     * Must run before mergeLogicCase is called with a non-empty keyName, because mergedAttributes
     * is created here.
     */
    public void mergeLogic() {
        long ts = System.currentTimeMillis();
        if (mergedAttributes == null) {
            mergedAttributes = new HashMap<String, SparseArray<Object>>();
        }

        // Keys are processed in sorted string order, and later puts overwrite earlier ones. So
        // when logic keys "a" and "b" both set attribute 5 for the same keyName, the value from
        // "b" is the one kept.
        List<String> logicKeys = new ArrayList<String>(logicCases.keySet());
        Collections.sort(logicKeys);

        for (String logicKey : logicKeys) {
            String logicValue = WaterMarkDictionary.getInstance().getLogicData(logicKey);
            String lastLogicValue = lastLogicValues.get(logicKey);

            // An unchanged value is skipped only if it is non-empty, so an empty or null value is
            // merged again on every call. The new value is recorded before any case lookup, even
            // when no case ends up matching.
            if (!TextUtils.isEmpty(lastLogicValue) && lastLogicValue.equals(logicValue)) {
                // 如果当前逻辑值跟上次解析的值索一致,则跳过，不进行解析。
                Logger.d("FrameElement", "mergeLogic, sid = " + sid + ", logicKey = " + logicKey + ", logicValue = " + logicValue + ", logic value is same, skip merge");
                continue;
            }
            lastLogicValues.put(logicKey, logicValue);
            Logger.d("FrameElement", "mergeLogic, sid = " + sid + ", logicKey = " + logicKey + ", logicValue = " + logicValue);

            Logger.d("FrameElement", "mergeLogic, sid = " + sid + ", logicKey = " + logicKey + ", logicValue = " + logicValue + " is not empty");
            HashMap<String, SparseArrayCompat<Object>> logicCase = null;
            // logicCases.get(logicKey) cannot be null here, because the keys were taken from
            // logicCases itself.
            if (!TextUtils.isEmpty(logicValue)) {
                logicCase = logicCases.get(logicKey).get(logicValue);
            }
            // 如果当前的匹配逻辑值为空或者当前的逻辑值不存在，那么默认获取DEFAULT的属性
            if (logicCase == null) {
                logicCase = logicCases.get(logicKey).get("DEFAULT");
            }
            if (logicCase == null) {
                // 如果当前的逻辑行为空，那么将不产生任何作用，直接解析下一条逻辑。
                continue;
            }

            String keyName;
            for (Iterator<String> iterator = logicCase.keySet().iterator(); iterator.hasNext(); ) {
                keyName = iterator.next();
                SparseArray<Object> logics = mergedAttributes.get(keyName);

                if (logics == null) {
                    // 一个元素会出现多个逻辑
                    logics = new SparseArray<Object>();
                    mergedAttributes.put(keyName, logics);
                }

                SparseArrayCompat<Object> logicCaseForTag = logicCase.get(keyName);

                int count = logicCaseForTag.size();
                int attributeKey;
                Object attributeValue;
                for (int i = 0; i < count; i++) {
                    attributeKey = logicCaseForTag.keyAt(i);
                    attributeValue = logicCaseForTag.get(attributeKey);
                    if (attributeValue instanceof String) {
                        String value = (String) attributeValue;
                        // A string beginning with "keyvalue" is a placeholder replaced by the
                        // current logic value itself. For example, a logic value of "Sunny" turns
                        // "keyvalue" into "Sunny".
                        if (value.startsWith("keyvalue")) {
                            Logger.d("FrameElement", "mergeLogic, sid = " + sid + ", logicKey = " + logicKey + ", logicValue = " + logicValue + ", keyname = " + keyName + ", attriKey = " + attributeKey + ", attriValue = " + value + " is keyvalue, use logickey's value = " + logicValue);
                            attributeValue = logicValue;
                        }
                    }
                    Logger.d("FrameElement", "mergeLogic, sid = " + sid + ", logicKey = " + logicKey + ", logicValue = " + logicValue + ", keyname = " + keyName + ", attriKey = " + attributeKey + ", attriValue = " + attributeValue);
                    logics.put(logicCaseForTag.keyAt(i), attributeValue);
                }

            }

        }
        Logger.d("FrameElement", "mergeLogic, time cost = " + (System.currentTimeMillis() - ts));
    }

    /**
     * 给元素attr赋值
     *
     * @param keyName 元素的keyname
     * @param attr    要写入的属性
     */
    protected boolean[] mergeLogicCase(String keyName, SparseArrayCompat<Object> attr) {
        long ts = System.currentTimeMillis();
        Logger.d("FrameElement", "mergeLogicCase, sid = " + sid + ", keyname = " + keyName);
        // Slot 0 of the result tells whether any non-null attribute was written into attr. Slot 1
        // tells whether the overrides contain key 100, 101, 105 or 300, and it is set even when
        // that key's value is null.
        boolean ok = false;
        boolean overridePosThisTag = false;
        // mergedAttributes must exist (mergeLogic has run) whenever keyName is non-empty. An empty
        // keyName, or one with no overrides, returns {false, false} and leaves attr unchanged.
        if (!TextUtils.isEmpty(keyName) && mergedAttributes.containsKey(keyName)) {
            // override attrs
            SparseArray<Object> attrs = mergedAttributes.get(keyName);
            int attrKey;
            Object attrValue;
            for (int i = 0; i < attrs.size(); i++) {
                Logger.d("FrameElement", "mergeLogicCase, sid = " + sid + ", keyname = " + keyName + ", logic override attribute, attrKey  = " + attrs.keyAt(i) + ", attrValue  = " + attrs.get(attrs.keyAt(i)));
                attrKey = attrs.keyAt(i);
                attrValue = attrs.get(attrKey);
                switch (attrKey) {
                    case 100:
                    case 101:
                    case 105:
                    case 300:
                        overridePosThisTag = true;
                        break;
                    default:
                        break;
                }
                // Null overrides are skipped, so they never erase a value already in attr;
                // non-null ones replace it.
                if (attrValue != null) {
                    ok = true; // 有新属性
                    Logger.d("FrameElement", "mergeLogicCase, sid = " + sid + ", keyname = " + keyName + ", push to attr, attKey = " + attrKey + ", attrValue = " + attrValue);
                    attr.put(attrKey, attrValue);
                }
            }
            Logger.d("FrameElement", "mergeLogicCase, sid = " + sid + ", time cost = " + (System.currentTimeMillis() - ts));
        } else {
            Logger.d("FrameElement", "mergeLogicCase, sid = " + sid + ", keyname = " + keyName + ", keyname is empty or logic doesn't contains this key");
        }
        return new boolean[]{ok, overridePosThisTag};
    }

    /**
     * 设置最大个数
     *
     * @param maxKey 元素类别
     * @param val    数量
     */
    public void setMaxCount(String maxKey, int val) {
        maxCounts.put(maxKey, val);
    }

    /**
     * 获取最大个数
     *
     * @param maxKey 元素类别
     * @return 最大个数，未设置时为-1
     */
    public int getMaxCount(String maxKey) {
        // Unboxes the stored Integer and returns -1 for a category that was never set.
        return maxCounts.containsKey(maxKey) ? maxCounts.get(maxKey) : -1;
    }

    /**
     * 获取一个逻辑
     *
     * @param logicKey   The logic key
     * @param logicValue The logic value
     * @param keyName    The keyname of the logic
     * @return The logic case
     */
    public SparseArrayCompat<Object> getLogicCase(String logicKey, String logicValue, String keyName) {
        synchronized (logicCases) {
            // Creates empty maps for a missing logicKey or logicValue. Even a lookup that returns
            // null therefore leaves a path that putLogicCase can fill, and it also makes that
            // logicKey part of what mergeLogic iterates.
            HashMap<String, HashMap<String, SparseArrayCompat<Object>>> logicCaseMap = logicCases.get(logicKey);
            if (logicCaseMap == null) {
                logicCaseMap = new HashMap<String, HashMap<String, SparseArrayCompat<Object>>>();
                logicCases.put(logicKey, logicCaseMap);
            }
            HashMap<String, SparseArrayCompat<Object>> keyMap = logicCaseMap.get(logicValue);
            if (keyMap == null) {
                keyMap = new HashMap<String, SparseArrayCompat<Object>>();
                logicCaseMap.put(logicValue, keyMap);
            }
            return keyMap.get(keyName);
        }
    }

    /**
     * 写入一条逻辑
     *
     * @param logicKey   The logic key
     * @param logicValue The logic value
     * @param keyName    The keyname of the logic
     * @param logicCase  The logic
     */
    public void putLogicCase(String logicKey, String logicValue, String keyName, SparseArrayCompat<Object> logicCase) {
        synchronized (logicCases) {
            // There are no null checks here: getLogicCase must already have been called with the
            // same logicKey and logicValue, or this throws NullPointerException. An existing case
            // for keyName is replaced.
            logicCases.get(logicKey).get(logicValue).put(keyName, logicCase);
        }
    }

}
