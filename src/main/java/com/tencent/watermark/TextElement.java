/*
 * Turns one watermark text node into an on-screen image. refresh() clones the node's extras and
 * merges logic-case data into them. It then applies saved user words, a dictionary logic value and
 * updated resource content, storing the final text under key 300 of mergedData and invalidating
 * the node when that text changed. layout2() reads position, size, font, color and length limits
 * from mergedData and fills a content view picked by the "type" entry. It snapshots that view into
 * a bitmap shown by firstView and may add a padded click area as secondView. The private helpers
 * cut, wrap, ellipsize and shrink text by measuring it with Paint and StaticLayout.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.util.SparseArrayCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.common.log.AppLog;
import com.tencent.watermark.text.MarginHelper;
import com.tencent.zebra.foundation.widget.LunarCalendarView;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.PropertyTextView;
import com.tencent.zebra.foundation.widget.SpeedPlateView;
import com.tencent.zebra.foundation.widget.StampTextView;
import com.tencent.zebra.foundation.widget.StrokeTextView;
import com.tencent.zebra.foundation.widget.TraditionalStampView;
import com.tencent.zebra.foundation.widget.VerticalTextView;
import com.tencent.zebra.logic.font.FontManager;
import com.tencent.zebra.logic.mgr.ResourceManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.loadimage.ImageDrawable;
import com.tencent.zebra.util.log.Logger;

/**
 * Text node of the watermark tree; dirty, firstView, secondView, parent, extras and the layout
 * helpers it calls are inherited from NodeElement or its ancestors.
 */
public class TextElement extends NodeElement {
    /**
     * Text last computed for this node; layout2 overwrites it from key 300 of mergedData, and
     * refresh may set it from a logic value.
     */
    public String textValue;
    /**
     * Identifies this node to the logic-case merge, saved custom words, the dictionary and the
     * resource manager; "lyricString" and "ultraviolet" also get special handling here.
     */
    public String keyName;
    /**
     * Text used by refresh when the logic value is empty once its suffix is cut off.
     */
    public String defaultValue;
    /**
     * Read from key 304 on every layout; refresh may compute it for "ultraviolet" and writes it
     * back to key 304 so the next layout picks it up.
     */
    public int textColor;
    /**
     * When non-empty and the type matches none of the named view types, layout2 renders through a
     * PropertyTextView built from these entries.
     */
    public SparseArray<ElementConfig> properties = new SparseArray<ElementConfig>();
    /**
     * Receives the final text in refresh and is attached as the tag of the click-area view.
     */
    public ElementTag valueHolder;

    /**
     * Created on the first layout for the current type and reused afterwards; each branch casts it
     * to its own class, so a node's type must stay the same between layouts.
     */
    private View contentView;
    /**
     * Clone of extras after the logic-case merge; key 300 holds the current text and every style
     * value layout2 reads comes from here.
     */
    private SparseArrayCompat<Object> mergedData;

    /**
     * Set at the start of layout2 and used by helpers such as getDefaultFontName, so those helpers
     * need a prior layout2 call.
     */
    private Context context;

    /**
     * Line-height multiplier passed with the configured extra spacing to setLineSpacing.
     */
    private static final float LINE_SPACE_FACTOR = 1.0f;

    /**
     * Lays the node out only when markChanged reports it dirty: it configures the content view,
     * renders it to a bitmap, positions firstView and the optional click view, then lets the
     * superclass finish and clears dirty.
     */
    @Override
    public void layout2(ViewGroup rootView, int level, boolean visible, int deviceOrientation, Context context) {
        // Stored before anything else because the font and preference helpers read it.
        this.context = context;
        markChanged(level, visible);

        // getRoot() must be a FrameElement; its sid tags the logs and is handed to several views.
        final String sid = ((FrameElement) getRoot()).sid;
        Logger.info("TextElement", "layout(), sid = " + sid + ", keyname = " + keyName + " ; dirty = " + dirty);
        // Nothing changed since the last layout, so the existing views and bitmap stay as they
        // are.
        if (!dirty) {
            return;
        }
        this.lastVisible = visible;
        // A hidden node follows the device orientation, a visible one the level; 0 selects the
        // portrait keys below (7, 8, 9, 10) and anything else the landscape keys (3, 4, 5, 6).
        int orientation = !visible ? deviceOrientation : level;
        this.lastLevel = level;

        int l = ValueUtils.getIntOrZero(mergedData, orientation == 0 ? 7 : 3);
        int t = ValueUtils.getIntOrZero(mergedData, orientation == 0 ? 8 : 4);
        int wPort = ValueUtils.getIntOrZero(mergedData, 9);
        int wLand = ValueUtils.getIntOrZero(mergedData, 5);
        // Both widths are kept because a landscape layout scales the length limit by their ratio.
        int w = orientation == 0 ? wPort : wLand;
        int h = ValueUtils.getIntOrZero(mergedData, orientation == 0 ? 10 : 6);
        textValue = ValueUtils.getStringOrNull(mergedData, 300);
        // A missing text is treated as empty so the string calls below need no null checks.
        if ((textValue == null)) {
            textValue = "";
        }
        Logger.info("TextElement", "layout(), sid = " + sid + ", keyname = " + keyName + " ; dirty = " + dirty
                + ", textvalue = " + textValue);
        String caseTag = ValueUtils.getStringOrNull(mergedData, 317);
        String type = ValueUtils.getStringOrNull(mergedData, 1);
        int clickType = ValueUtils.getIntOrZero(mergedData, 2);
        // Length limit with a flag folded in: values above 1000 set keepBegin and subtract 1000,
        // so 1012 gives a limit of 12 with keepBegin, while 12 gives a limit of 12 without it; -1
        // or 0 means no limit.
        int maxLength_originalValue = ValueUtils.getIntOrDefault(mergedData, 320, -1);
        int maxLength;
        boolean keepBegin;
        if (maxLength_originalValue > 1000) {
            keepBegin = true;
            maxLength = maxLength_originalValue - 1000;
        } else {
            keepBegin = false;
            maxLength = maxLength_originalValue;
        }
        Logger.debug("TextElement", "[length mod] origin maxLen=" + maxLength);
        // Landscape scales the limit by wLand/wPort, e.g. 10 with widths 300 and 600 gives 5; a
        // negative limit stays at or below 0 and so still means no limit.
        if (orientation != 0) {
            maxLength = (int) ((float) maxLength * ((float) wLand / (float) wPort));
        }
        Logger.debug("TextElement", "[length mod] w_land=" + wLand + ",w_port=" + wPort + ", maxLen=" + maxLength);
        ValueUtils.getIntOrDefault(mergedData, 321, -1);
        textColor = ValueUtils.getIntOrZero(mergedData, 304);
        int fontSize = ValueUtils.getIntOrDefault(mergedData, 305, -1);
        int minSize = ValueUtils.getIntOrDefault(mergedData, 306, -1);
        String fontName = ValueUtils.getStringOrNull(mergedData, 313);
        String specialParam = ValueUtils.getStringOrNull(mergedData, 324);
        float strokeWidth = ValueUtils.getFloatOrZero(mergedData, 311);
        int strokeColor = ValueUtils.getIntOrZero(mergedData, 312);
        int shadowColor = ValueUtils.getIntOrZero(mergedData, 307);
        int shadowDx = ValueUtils.getIntOrZero(mergedData, 308);
        int shadowDy = ValueUtils.getIntOrZero(mergedData, 309);
        int shadowRadius = ValueUtils.getIntOrZero(mergedData, 310);
        float textSpacing = ValueUtils.getFloatOrZero(mergedData, 325);
        float textSpacingV = ValueUtils.getFloatOrZero(mergedData, 326);
        // Vertical spacing falls back to the plain spacing in portrait, or when no positive
        // vertical value is configured.
        if (orientation == 0 || !(textSpacingV > 0)) {
            textSpacingV = textSpacing;
        }
        String defaultText = ValueUtils.getStringOrNull(mergedData, 415);

        // Key 322 defaults to 1; the stroke-text branch uses it as a line mode (1 single line with
        // ellipsis, 0 break by character count, other values break and, for lyrics, cap the line
        // count).
        int charMode = ValueUtils.getIntOrDefault(mergedData, 322, 1);
        int abbrWidth = ValueUtils.getIntOrDefault(mergedData, 323, -1);
        float lineSpacing = ValueUtils.getFloatOrZero(mergedData, 327);
        String origin = ValueUtils.getStringOrNull(mergedData, 328);
        String addition = ValueUtils.getStringOrNull(mergedData, 329);
        /* 是否加粗 */
        boolean isBold = ValueUtils.getBooleanOrFalse(mergedData, 318);
        boolean isItalic = ValueUtils.getBooleanOrFalse(mergedData, 319);
        String y_origin = ValueUtils.getStringOrNull(mergedData, 303);
        String x_origin = ValueUtils.getStringOrNull(mergedData, 302);
        // These paddings only grow the click area around the image; they do not change the text
        // view itself.
        int paddingTop = ValueUtils.getIntOrZero(mergedData, 11);
        int paddingBottom = ValueUtils.getIntOrZero(mergedData, 12);
        int paddingLeft = ValueUtils.getIntOrZero(mergedData, 13);
        int paddingRight = ValueUtils.getIntOrZero(mergedData, 14);
        ValueUtils.getStringOrNull(mergedData, 15);
        boolean forceShow = ValueUtils.getBooleanOrFalse(mergedData, 331);
        ValueUtils.getStringOrNull(mergedData, 336);
        ValueUtils.getStringOrNull(mergedData, 337);
        ValueUtils.getIntOrZero(mergedData, 338);
        Logger.debug("TextElement", "layout(), keyname = " + keyName + ", text color = " + textColor);
        // Starting bounds for the content view; when an x_origin is set, the alignment step below
        // may move them to match the rendered bitmap.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.topMargin = t;
        params.leftMargin = l;

        // Case conversion and newline removal run only on non-empty text; lyrics keep their
        // newlines, so for every other key the newline count added to the limits below is 0.
        if (!TextUtils.isEmpty(textValue)) {
            textValue = MarginHelper.applyCase(textValue, caseTag);
            // 过滤换行符
            if (!"lyricString".equals(keyName)) {
                textValue = textValue.replaceAll("\n", "");
            }
        }

        // Circular label: the text is cut first, then drawn by StampTextView with a custom font,
        // or with the font named in preferences when none is configured.
        if ("circleLabel".equals(type)) {
            if (contentView == null) {
                contentView = new StampTextView(this.context);
            }
            // Newline characters do not use up the length budget. For example, a limit of 10 on
            // text with 2 newlines cuts at 12 characters. No limit (0 or less) cuts nothing.
            textValue = truncateText(textValue, maxLength > 0 ? maxLength
                    + countOccurrences(textValue, "\n") : maxLength, keepBegin);
            StampTextView stampTextView = (StampTextView) contentView;
            stampTextView.setLayoutParams(params);
            stampTextView.setColor(textColor);
            stampTextView.setContent(textValue);
            stampTextView.setViewWidth(w);
            stampTextView.setFontSize(fontSize);
            try {
                if (!TextUtils.isEmpty(fontName)) {
                    // custom font
                    Log.d("SpecialFont", "-----> text = " + stampTextView.getContent());
                    // A font lookup that throws is caught below, leaving the view with whatever
                    // font it had.
                    Typeface face = FontManager.getTypeface(fontName);
                    Log.d("SpecialFont", "FontFace = " + face);
                    stampTextView.setFont(face);
                } else {
                    Log.d("TextElement", "[StrokeTextView] read default fontName from Preference");
                    // defaultSharedPreference
                    String fontName_PREF = getDefaultFontName("tag_font_name");
                    Log.d("TextElement", "[StrokeTextView] get default fontName = " + fontName_PREF);

                    // The preference name is resolved to a file path and loaded with
                    // Typeface.createFromFile; a file that cannot be read throws into the catch
                    // below.
                    if (fontName_PREF != null) {
                        String fontPath = FontManager.getFontPath(FontManager.getFontPath(fontName_PREF));

                        Typeface tf = Typeface.createFromFile((fontPath));
                        stampTextView.setFont(tf);
                        Log.d("TextElement", "[StrokeTextView] used fontName = " + fontName_PREF);
                    } else {
                        Log.d("TextElement", "[StrokeTextView] used system default font");
                    }
                }
            } catch (Exception e) {
                Log.d("SpecialFont", "catch ex");
            }
        } else if ("verticalText".equals(type)) {
            textValue = truncateText(textValue, maxLength > 0 ? maxLength
                            + countOccurrences(textValue, "\n") : maxLength,
                    keepBegin);
            if (contentView == null) {
                contentView = new VerticalTextView(context);
            }
            VerticalTextView verticalTextView = (VerticalTextView) contentView;
            verticalTextView.setLayoutParams(params);
            {
                Typeface fontface = null;
                if (!TextUtils.isEmpty(fontName)) {
                    // custom font
                    try {
                        fontface = FontManager.getTypeface(fontName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                verticalTextView.setFont(fontface);
                verticalTextView.setSpecialParam(sid, specialParam);
                verticalTextView.setViewSize(w, h);
                verticalTextView.setColor(textColor);
                verticalTextView.setFontSize(fontSize);
                // The shadow is set in both cases; stroke width and color are set only for a
                // positive width.
                if (strokeWidth > 0) {
                    verticalTextView.setStrokeWidth(strokeWidth);
                    verticalTextView.setStrokeColor(strokeColor);
                    verticalTextView.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                } else {
                    verticalTextView.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                }
                verticalTextView.setContent(textValue);
            }
        } else if ("lunarCalendarText".equals(type)) {
            textValue = truncateText(textValue, maxLength > 0 ? maxLength
                            + countOccurrences(textValue, "\n") : maxLength,
                    keepBegin);
            if (contentView == null) {
                contentView = new LunarCalendarView(context);
            }
            LunarCalendarView lunarCalendarTextView = (LunarCalendarView) contentView;

            // Asset fonts are loaded on every layout of this type; a missing asset is caught and
            // the view keeps its fonts.
            try {
                Typeface ygym_font = Typeface.createFromAsset(context.getAssets(),
                        "fonts/ygymini.ttf");
                Typeface fzlb_font = Typeface.createFromAsset(context.getAssets(), "fonts/fzlbmini.ttf");
                lunarCalendarTextView.setFont(ygym_font, 1);
                lunarCalendarTextView.setFont(fzlb_font, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lunarCalendarTextView.setLayoutParams(params);
            lunarCalendarTextView.setViewSize(w, h);
            lunarCalendarTextView.setColor(textColor, 1);
            lunarCalendarTextView.setColor(Color.BLACK, 0);
            if (strokeWidth > 0) {
                lunarCalendarTextView.setStrokeWidth(strokeWidth);
                lunarCalendarTextView.setStrokeColor(strokeColor);
                lunarCalendarTextView.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            } else {
                lunarCalendarTextView.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
            lunarCalendarTextView.setContent(textValue);
        } else if ("stamptext".equals(type)) {
            textValue = truncateText(textValue, maxLength > 0 ? maxLength
                            + countOccurrences(textValue, "\n") : maxLength,
                    keepBegin);
            if (contentView == null) {
                contentView = new TraditionalStampView(context);
            }
            TraditionalStampView stampView = (TraditionalStampView) contentView;
            stampView.setSid(sid);
            stampView.setLayoutParams(params);
            stampView.setSpecialParam(specialParam);
            stampView.setViewSize(w, h);
            stampView.setContent(textValue);
            Typeface fontface = null;
            if (!TextUtils.isEmpty(fontName)) {
                // custom font
                try {
                    fontface = FontManager.getTypeface(fontName);
                    Logger.debug("TextElement", "layout(), keyname = " + keyName + ", specialFont = "
                            + fontName + ", fontFace = " + fontface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stampView.setFont(fontface);
            stampView.setColor(textColor);
            stampView.setFontSize(fontSize);
        } else if ("speedPlateLabel".equals(type)) {
            if (contentView == null) {
                contentView = new SpeedPlateView(context);
            }
            SpeedPlateView speedPlateView = (SpeedPlateView) contentView;
            speedPlateView.setLayoutParams(params);
            speedPlateView.setViewWidth(w);
            speedPlateView.setContent(textValue);
        } else if (properties != null && properties.size() > 0) {
            Log.i("property", "new propertyText");
            if (contentView == null) {
                contentView = new PropertyTextView(this.context, properties, new int[] {w, h}, textValue,
                        textColor, fontSize);
            }

            PropertyTextView propertyTextView = (PropertyTextView) contentView;
            // The horizontal span runs from the left margin to the left margin plus the width,
            // e.g. 40 and 200 give 40 to 240, together with x_origin and the length limit.
            propertyTextView.setHorizontalBounds(l, l + w, x_origin, maxLength);
            propertyTextView.setLayoutParams(params);
            propertyTextView.setStroke(strokeColor, strokeWidth);
            propertyTextView.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);

            // BEGIN, extend properties of PropertyText
            {
                Typeface fontface = null;
                if (!TextUtils.isEmpty(fontName)) {
                    // custom font
                    try {
                        fontface = FontManager.getTypeface(fontName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                propertyTextView.setFont(fontface);
                if (specialParam != null) {
                    propertyTextView.setSpecialParam(sid, specialParam);
                }
            }

            // END
            textValue = truncateText(textValue, maxLength > 0 ? maxLength + countOccurrences(textValue, "\n")
                    : maxLength, keepBegin);
            propertyTextView.setContent(textValue);
        } else {
            if (contentView == null) {
                contentView = new StrokeTextView(this.context);
            }
            StrokeTextView stxtView = (StrokeTextView) contentView;
            stxtView.setLayoutParams(params);
            // A fixed view size is set only when letter spacing is used; otherwise the view sizes
            // itself and the bitmap takes that size.
            if (0.0f != textSpacingV) {
                stxtView.setViewSize(w, h);
            }
            try {
                if (!TextUtils.isEmpty(fontName)) {
                    // custom font
                    Log.d("SpecialFont", "-----> text = " + stxtView.getText());
                    Typeface face = FontManager.getTypeface(fontName);

                    // A configured font that cannot be loaded clears the text and passes
                    // specialParam to the view instead; a loaded font clears the special param.
                    if (face == null) {
                        Log.d("SpecialFont", "not exist");

                        stxtView.setText("");
                        stxtView.setSpecialParam(sid, specialParam);
                    } else {
                        Log.d("SpecialFont", "exist");

                        stxtView.setTypeface(face);
                        stxtView.setSpecialParam(sid, null);
                    }

                    Log.d("SpecialFont", "FontFace = " + face);
                } else {
                    Log.d("TextElement", "[StrokeTextView] read default fontName from Preference");
                    // Without a configured font, the preference font is used only when key 415 is
                    // exactly "YES"; the value "default" resets the view to the default typeface.
                    if (!TextUtils.isEmpty(defaultText) && "YES".equals(defaultText)) {
                        String fontName_PREF = getDefaultFontName("tag_font_name");

                        Log.d("TextElement", "[StrokeTextView] get default fontName = " + fontName_PREF);
                        if (fontName_PREF != null) {
                            if ("default".equals(fontName_PREF)) {
                                stxtView.setTypeface(null);
                            } else {
                                String fontPath = FontManager.getFontPath(FontManager.getFontPath(fontName_PREF));
                                Typeface video_font = Typeface.createFromFile((fontPath));
                                stxtView.setTypeface(video_font);
                                Log.d("TextElement", "[StrokeTextView] used fontName = " + fontName_PREF);
                                Log.d("SpecialFont", "change font");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("SpecialFont", "catch ex");
            }

            // With a font size of 0, sizing, truncation and line breaking are all skipped, and the
            // text is shown as it came in.
            if (fontSize != 0) {
                // In mode 1 the size is capped to the largest size whose line height fits h; a
                // height of 0 sets no cap.
                if (charMode == 1) {
                    // In mode 1 a height of 40 with no padding allows line heights up to 52 (40 ×
                    // 1.3), so a configured size above the fitted size is lowered to it.
                    float maxTextSize = fitTextSize(stxtView, h, textValue);
                    if (maxTextSize > 0 && fontSize > maxTextSize) {
                        fontSize = (int) maxTextSize;
                    }
                }

                textValue = truncateText(textValue, maxLength > 0 ? maxLength
                        + countOccurrences(textValue, "\n") : maxLength, keepBegin);

                // Mode 1 keeps text that already has newlines as several lines; otherwise it cuts
                // the text to the width with an ellipsis and forces a single line.
                if (charMode == 1) {
                    if (textValue.indexOf("\n") != -1) {
                        stxtView.setSingleLine(false);
                    } else {
                        textValue = ellipsizeToWidth(stxtView, w, textValue, fontSize);
                        stxtView.setSingleLine(true);
                    }
                } else if (charMode == 0) {
                    stxtView.setSingleLine(false);
                    if (abbrWidth == -1) {
                        // Characters per line when none is configured: width over size minus 0.3,
                        // truncated, e.g. 200/30 = 6.67 − 0.3 = 6.37 gives 6; a result of 0 is
                        // raised to 1 so the line breaker gets a positive width.
                        abbrWidth = (int) ((float) w / fontSize - 0.3);
                    }
                    if (abbrWidth == 0) {
                        abbrWidth = 1;
                    }

                    // Character breaking is skipped when forceShow is set or a minimum size is
                    // set; in the second case shrinkTextToHeight does the breaking instead.
                    if (!forceShow && !isSet(minSize)) {
                        textValue = ImageLoader.breakLines(textValue, abbrWidth, maxLength);
                    }
                } else {
                    stxtView.setSingleLine(false);
                    if (abbrWidth == -1) {
                        abbrWidth = (int) ((float) w / fontSize - 0.3);
                    }
                    if (abbrWidth == 0) {
                        abbrWidth = 1;
                    }
                    if (!forceShow && !isSet(minSize)) {
                        textValue = ImageLoader.breakLines(textValue, abbrWidth, maxLength);
                    }
                    // Lyrics are also passed through wrapLines with the mode value as the line cap
                    // and abbrWidth as the line length.
                    if ("lyricString".equals(keyName)) {
                        textValue = wrapLines(textValue, charMode, abbrWidth);
                    }
                }

                // Sizes are in pixels, so the configured size matches the pixel bounds used for w
                // and h.
                stxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                // After shrinking, the view's text carries the newlines inserted by
                // shrinkTextToHeight, so textValue is read back from it.
                if (isSet(minSize)) {
                    shrinkTextToHeight(stxtView, textValue, params.width, params.height, minSize,
                            fontSize);
                    textValue = stxtView.getText().toString();
                }

                // Extra line spacing is set only when configured; the multiplier stays 1.0.
                if (0.0f != lineSpacing) {
                    stxtView.setLineSpacing(lineSpacing, LINE_SPACE_FACTOR);
                }
            }

            stxtView.setTextColor(textColor);

            if (strokeWidth > 0) {
                stxtView.setStrokeWidth(strokeWidth);
                stxtView.setStrokeColor(strokeColor);
            }


            stxtView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

            // Prefix and suffix are added after truncation and breaking, so they never count
            // toward the length limit.
            String plainText = textValue;

            if (!TextUtils.isEmpty(origin)) {
                plainText = origin + plainText;
            }
            if (!TextUtils.isEmpty(addition)) {
                plainText = plainText + addition;
            }
            // Long text is word-wrapped to the width and limited to the key 322 value in lines,
            // e.g. a 5-line wrap with a limit of 3 shows 3 lines and a 2-line wrap shows 2.
            if ("longText".equals(type)) {
                int max_line_cfg = ValueUtils.getIntOrDefault(mergedData, 322, 1);
                stxtView.setMaxLines(max_line_cfg);

                // 长文本关键字 支持折行
                int lineCfg = ValueUtils.getIntOrDefault(mergedData, 322, 1);

                plainText = wrapText(stxtView, plainText, w, fontSize, stxtView.getTypeface());
                if (plainText != null && plainText.contains("\n")) {
                    String[] splits = plainText.split("\n");
                    if (splits != null && splits.length <= lineCfg) {
                        stxtView.setMaxLines(splits.length);
                    } else if (splits.length > lineCfg) { // 最大行数
                        stxtView.setMaxLines(lineCfg);
                    }
                }
            }
            // The span covers the whole string, prefix and suffix included; bold and italic can
            // both apply.
            SpannableString ss = new SpannableString(plainText);

            if (isBold) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
            }
            if (isItalic) {
                ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), 0);

            }

            stxtView.setText(ss);
            // When letter spacing is set, the text is centered vertically in the fixed-size view.
            if (0.0f != textSpacingV) {
                stxtView.setGravity(Gravity.CENTER_VERTICAL);
                stxtView.setTextSpacing(textSpacingV);
            }
        }

        // The configured view is only snapshotted. The bitmap is what appears on screen, inside
        // firstView, and contentView is not added to rootView here.
        ImageDrawable sDrawable = new ImageDrawable(context.getResources(),
                ImageLoader.viewToBitmap(contentView));

        Log.d("Dialect", "Text = " + textValue + "; y_origin = " + y_origin);

        // Alignment applies only to TextView-based content with an x_origin; a configured width or
        // height of 0 stays 0, and any other value is replaced by the bitmap size.
        if (contentView instanceof TextView && x_origin != null) {
            int imgW = sDrawable.getIntrinsicWidth();
            int imgH = sDrawable.getIntrinsicHeight();
            params.width = (w == 0) ? 0 : sDrawable.getIntrinsicWidth();
            params.height = (h == 0) ? 0 : sDrawable.getIntrinsicHeight();

            Log.d("Dialect", "<-- (" + params.leftMargin + ", " + params.topMargin + "), (" + imgW + ", " + imgH
                    + ")");
            Log.d("Dialect", "<-- (" + w + ", " + h + ")");

            // Left aligned: "center" treats the top margin as the vertical center (an image 40
            // high moves up 20), and "bottom" puts the image's bottom edge at top + h.
            if ("left".equals(x_origin)) {
                if (TextUtils.isEmpty(y_origin)) {
                    Log.d("Dialect", "left | default_center");
                    ((TextView) contentView).setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
                } else if ("center".equals(y_origin)) {
                    Log.d("Dialect", "left | center");
                    if (sDrawable != null) {
                        params.topMargin -= imgH / 2;
                        contentView.setLayoutParams(params);
                    }
                } else if ("top".equals(y_origin)) {
                    Log.d("Dialect", "left | top");
                    ((TextView) contentView).setGravity(Gravity.LEFT + Gravity.TOP);
                } else if ("bottom".equals(y_origin)) {
                    Log.d("Dialect", "left | bottom");
                    if (sDrawable != null) {
                        params.topMargin += h - imgH;
                        contentView.setLayoutParams(params);
                    }
                }
            } else if ("right".equals(x_origin)) {
                if (sDrawable != null) {
                    params.leftMargin += w - imgW;

                    if ("center".equals(y_origin)) {
                        Log.d("Dialect", "right | center");
                        params.topMargin -= imgH / 2;
                    } else if ("top".equals(y_origin)) {
                        Log.d("Dialect", "right | top");
                    } else if ("bottom".equals(y_origin)) {
                        Log.d("Dialect", "right | bottom");
                        params.topMargin += h - imgH;
                    }
                    contentView.setLayoutParams(params);
                }
            } else if ("center".equals(x_origin)) {
                if (sDrawable != null) {
                    params.leftMargin += (w - imgW) / 2;

                    if ("center".equals(y_origin)) {
                        Log.d("Dialect", "center | center");
                        params.topMargin -= imgH / 2;
                    } else if ("top".equals(y_origin)) {
                        Log.d("Dialect", "center | top");
                    } else if ("bottom".equals(y_origin)) {
                        Log.d("Dialect", "center | bottom");
                        params.topMargin += h - imgH;
                    }
                    contentView.setLayoutParams(params);
                }
            }
            Log.d("Dialect", "(" + params.leftMargin + ", " + params.topMargin + "), (" + imgW + ", " + imgH
                    + ")");
            Log.d("Size", "x, y, w, h: (" + params.leftMargin + ", " + params.topMargin + ", " + imgW + ", " + imgH
                    + ")");
        }

        // The view's current parameters may be the aligned ones, so the bitmap size is reapplied
        // to them; zero-sized bounds stay zero.
        RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        _params.width = (w == 0) ? 0 : sDrawable.getIntrinsicWidth();
        _params.height = (h == 0) ? 0 : sDrawable.getIntrinsicHeight();

        contentView.setLayoutParams(_params);
        int leftMargin = _params.leftMargin;
        int topMargin = _params.topMargin;
        int width = _params.width;
        int height = _params.height;

        // firstView is created and added to rootView once; a DynamicTextElement marks it with the
        // "Dynamic" tag.
        if (firstView == null) {
            firstView = new PowerImageView(context);
            firstView.setScaleType(ImageView.ScaleType.FIT_XY);

            if (this instanceof DynamicTextElement) {
                firstView.setTag("Dynamic");
            }

            rootView.addView(firstView);
        }

        // The image view takes the computed size and margins; placeView may move them, so
        // placementInfo is recorded from the margins afterwards.
        RelativeLayout.LayoutParams params_image = new RelativeLayout.LayoutParams(width, height);
        firstView.setImageDrawable(sDrawable);
        params_image.topMargin = topMargin;
        params_image.leftMargin = leftMargin;
        firstView.setLayoutParams(params_image);

        firstView.keyName = keyName; // debug

        placeView(params_image, firstView, new int[] {l, t, w, h});

        firstView.placementInfo = new PlacementInfo(firstView, params_image.leftMargin, params_image.topMargin,
                width, height);

        Logger.debug("TextElement", "layout(), keyname = " + keyName + ", type = " + type + ", clickType = " + clickType
                + ", textvalue = " + textValue);
        // Listed click types get an invisible tappable view laid over the image; any other type
        // gets none.
        if ((clickType == 1 || clickType == 13 || clickType == 3 || clickType == 2 || clickType == 4 || clickType == 5||clickType==17||clickType==16)
                || (clickType == 11 || clickType == 12)
                || (clickType == 15)
                || (clickType == 6 || clickType == 7 || clickType == 20)
                || (clickType == 21 || clickType == 22 || clickType == 19)) {
            // secondView is created and added once, then resized on each layout.
            if (secondView == null) {
                secondView = new PowerImageView(context);
                rootView.addView(secondView);
            }

            firstView.hasClickArea = true;
            secondView.isClickArea = true;

            int wBack = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).width;
            int hBack = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).height;
            int lBack = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).leftMargin;
            int tBack = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).topMargin;

            // The click area is the image bounds grown by the paddings, e.g. 100×40 at (10, 20)
            // with 5 on every side becomes 110×50 at (5, 15).
            RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(wBack + paddingLeft + paddingRight, hBack + paddingTop
                    + paddingBottom);
            params_button.topMargin = tBack - paddingTop;
            params_button.leftMargin = lBack - paddingLeft;
            secondView.setLayoutParams(params_button);
            // The shared click listener receives valueHolder through this tag.
            secondView.setTag(valueHolder);

            if (Util.WM_BTN_DEBUG_MODE) {
                secondView.setBackgroundColor(context.getResources().getColor(R.color.wm_text_btn_bg));
            }


            secondView.setOnClickListener(ImageLoader.getInstance());


        }

        // Outside a LayoutElement, the root's extras offset both views by the same
        // orientation-dependent keys used for this node's own position.
        if (!(parent instanceof LayoutElement)) {
            RelativeLayout.LayoutParams params_image_2 = (RelativeLayout.LayoutParams) firstView
                    .getLayoutParams();
            params_image_2.topMargin += ValueUtils.getIntOrZero(getRoot().extras, orientation == 0 ? 8 : 4);
            params_image_2.leftMargin += ValueUtils.getIntOrZero(getRoot().extras, orientation == 0 ? 7 : 3);

            if (secondView != null) {
                RelativeLayout.LayoutParams params_button_2 = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
                params_button_2.topMargin += ValueUtils.getIntOrZero(getRoot().extras, orientation == 0 ? 8 : 4);
                params_button_2.leftMargin += ValueUtils.getIntOrZero(getRoot().extras, orientation == 0 ? 7 : 3);
            }
        }

        // A level of 90 outside a LayoutElement triggers applyLayout before scaling.
        if (level == 90 && !(parent instanceof LayoutElement)) {
            applyLayout(level);
        }

        if (!(parent instanceof LayoutElement)) {
            scaleIfNeeded(firstView, level, visible, deviceOrientation);
            scaleIfNeeded(secondView, level, visible, deviceOrientation);
        }

        // Click type 17 publishes its configured font name on the shared ImageLoader.
        if (clickType == 17) {
        	if(!TextUtils.isEmpty(fontName)) {
        		ImageLoader.getInstance().fontName = fontName;
        	}
        }

        // Key 19 equal to "invisible" hides both views; any other value makes them visible again.
        String hideKey="invisible";
        String hideValue=ValueUtils.getStringOrNull(mergedData,19);
        if(hideKey.equals(hideValue)){
            if (firstView != null) {
                firstView.setVisibility(View.INVISIBLE);
            }
            if (secondView != null) {
                secondView.setVisibility(View.INVISIBLE);
            }
        }
        else{
            if (firstView != null && firstView.getVisibility()!=View.VISIBLE) {
                firstView.setVisibility(View.VISIBLE);
            }
            if (secondView != null && secondView.getVisibility()!=View.VISIBLE) {
                secondView.setVisibility(View.VISIBLE);
            }
        }


        // The superclass runs before dirty is cleared, so the next call returns early until
        // markChanged or invalidate sets dirty again.
        super.layout2(rootView, level, visible, deviceOrientation, context);
        dirty = false;
    }

    /**
     * Word-wraps text at spaces, greedily filling each line while its width measured at textSize
     * and typeface fits areaWidth. Existing newlines are removed first, and any exception yields
     * an empty string.
     */
    private String wrapText(TextView textView, String origin, int areaWidth, int textSize, Typeface typeface) {
        String result = origin;
        try {
            if (origin != null && origin.length() > 0) {

                // 首先处理已有的换行符
                origin = origin.replace("\n", "");
                result = origin;

                Paint paint = new Paint();
                paint.setTextSize(textSize);
                paint.setTypeface(typeface);

                String currentLine = "";
                StringBuffer buffer = new StringBuffer();
                String[] contents = null;
                contents = origin.split(" ");
                float textRatio = ImageLoader.getInstance().screenWidth / 320.0F;
                if (contents != null && contents.length > 0) {
                    int lineCount = 0;
                    int i = 0;
                    while (i < contents.length) {
                        // 当前行追加字段，测量一下这一行是否过界
                        String linePre = currentLine + (i == 0 ? "" : " ");
                        String lineAppend = linePre + contents[i];
                        int currentWidth = (int) paint.measureText(lineAppend, 0, lineAppend.length());

                        if (currentWidth > areaWidth) {
                            // 这一行的字段数==0，并且没有空格，则有可能是全英文段落，需要逐个字符的衡量
                            if (lineCount == 0 && !lineAppend.contains(" ")) {
                                // Steps back from two characters before the end until the prefix
                                // fits, e.g. an 11-character word whose first 7 characters fit
                                // splits as 7 + 4.
                                int index = lineAppend.length() - 2;
                                while (paint.measureText(lineAppend, 0, index) > areaWidth) { // 截断lineAppend字符串，使长度小
                                                                                             // 于areaWidth
                                    index--;
                                }
                                // A space is placed at the split and all words are rejoined, so
                                // the recursive call can break the word like any other.
                                if (index > 0) {
                                    contents[i] = lineAppend.substring(0, index) + " "
                                            + lineAppend.substring(index, lineAppend.length());
                                    // 因为修改了contents中的值，需要重新组装
                                     buffer = new StringBuffer();
                                    for (String content : contents) {
                                        buffer.append(content).append(" ");
                                    }
                                    buffer.deleteCharAt(buffer.length() - 1);
                                    // 重新调用自己，不过此次因为有空格了
                                    result = wrapText(textView, buffer.toString(), areaWidth, textSize, typeface);
                                    return result;
                                }
                            }
                            // The full line is flushed before the word that overflowed starts a
                            // new one.
                            if (buffer.length() == 0) {
                                buffer.append(currentLine);
                            } else {
                                buffer.append("\n").append(currentLine);
                            }
                            currentLine = contents[i];
                            // The counter restarts because the new line holds only the overflowing
                            // word.
                            lineCount = 0;
                        } else {
                            lineCount++;
                            currentLine = lineAppend;
                        }
                        i++;
                    }
                    // A trailing line that still does not fit is wrapped again recursively, unless
                    // it is the whole text again, which no split point could shorten.
                    if (currentLine != null && currentLine.length() > 0) {
                        String currentString = null;
                        if (paint.measureText(currentLine, 0, currentLine.length()) > areaWidth
                                && !currentLine.equals(origin)) {
                            currentString = wrapText(textView, currentLine, areaWidth, textSize, typeface);
                        } else {
                            currentString = currentLine;
                        }
                        buffer.append(buffer.length() > 0 ? "\n" : "").append(currentString);
                    }

                    result = buffer.toString();
                }
            }
        } catch (Exception e) {
            // Any failure returns an empty string rather than the unwrapped text.
            result = "";
        }
        return result;
    }

    /**
     * @param keepBegin true - 保留文字开头，false - 保留文字结尾，
     */
    private String truncateText(String content, int length, boolean keepBegin) {
        // Null text, a limit of 0 or less, or text no longer than the limit is returned unchanged.
        // Otherwise "abcdef" with limit 4 gives "abcd" when keepBegin is set, and "abc…" when it
        // is not.
        if (content != null && (length > 0) && (length < content.length())) {
            if (keepBegin) {
                content = content.substring(0, length);
            } else {
                content = content.substring(0, length - 1) + "\u2026";
            }
        }
        return content;
    }


    /**
     * 配合setSingleLine(true) 强制一行保持省略号展示
     */
    private String ellipsizeToWidth(TextView textView, int width, String text, float testSize) {
        // Cuts text to a single line: the view's paint is copied and set to testSize, and
        // characters are dropped from the end with an ellipsis added until the result fits width;
        // "" means not even "…" fits, and a width of 0 or less returns the text unchanged.
        int w = 0;
        if (width > 0) {
            Paint paint = new Paint();
            paint.set(textView.getPaint());
            w = width - textView.getPaddingLeft() - textView.getPaddingRight();
            paint.setTextSize(testSize);

            if (paint.measureText(text) > width) {
                // Tries the longest prefix first, so the first match keeps the most characters.
                for (int i = text.length() - 1; i >= 0; i--) {
                    String text1 = text.substring(0, i) + "\u2026";
                    if (paint.measureText(text1) <= width) {
                        return text1;
                    }
                }
                return "";
            }
        }
        return text;
    }

    /**
     * 本方法用于测定一定字体最大显示范围缩放
     */
    private float fitTextSize(TextView textView, int height, String text) {
        // Binary search for the largest text size between 2 and 300 whose rounded-up line height
        // stays below 1.3 times the height minus vertical padding; -1 means the height was 0 or
        // less.
        float textSize = -1;
        float minSize = 2;
        float maxSize = 300;

        if (height > 0) {
            Paint paint = new Paint();
            paint.set(textView.getPaint());
            int h = (int) (height * 1.3f) - textView.getPaddingTop() - textView.getPaddingBottom();
            float mid = 0;
            // Halving until the range is 0.5 or less takes about ten rounds, and the lower bound
            // always fits.
            while (maxSize - minSize > 0.5f) {
                mid = (minSize + maxSize) / 2;
                paint.setTextSize(mid);
                Paint.FontMetrics fm = paint.getFontMetrics();
                float h2 = (float) Math.ceil(fm.descent - fm.ascent);

                if (h2 < h) {
                    minSize = mid;
                } else {
                    maxSize = mid;
                }
            }

            textSize = minSize;

        }

        return textSize;
    }

    /**
     * Invoked before updating content;
     */
    @Override
    public void refresh() {
        // Recomputes the node's text in this order: logic-case merge with the old value kept,
        // saved custom words, the dictionary logic value, the suffix cut and resource updates. The
        // node is invalidated only when the result differs from the old value or the logic case
        // changed.
        long start = System.currentTimeMillis();
        String textvalueOld = null;
        if (mergedData != null) {
            textvalueOld = ValueUtils.getStringOrNull(mergedData, 300);
        }
        final String sid = ((FrameElement) getRoot()).sid;
        Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", before merge logic textValueOld = "
                + textvalueOld);
        // The merge works on a clone, so extras keep the default text under key 300 for the
        // comparisons below.
        SparseArrayCompat<Object> anExtra = extras.clone();

        // result[0] reports a change caused by the logic case; result[1] asks for the default
        // value to be used.
        boolean[] result = ((FrameElement) getRoot()).mergeLogicCase(keyName, anExtra);
        boolean isChangedInCase = result[0];
        boolean useDefault = result[1];
        // mergedData and anExtra are the same object from here on, so the put below also updates
        // mergedData.
        mergedData = anExtra;
        String defaultTextValue = ValueUtils.getStringOrNull(extras, 300);
        String newValue = ValueUtils.getStringOrNull(mergedData, 300);
        // Unless the default is requested, a non-empty old text survives the merge, e.g. old "A"
        // merged to "B" goes back to "A", and a merge that equals the default is undone as well.
        if (!TextUtils.isEmpty(textvalueOld) && !useDefault) {
            if ((!TextUtils.isEmpty(defaultTextValue) && defaultTextValue.equals(newValue))
                    || !textvalueOld.equals(newValue)) {
                // 与原来结果不一致，且为默认值，则恢复旧值，不更新；
                // 或者，除默认值外与原来不一致，不更新；
                Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName
                        + ", after merge value is default, reset to old, old = " + textvalueOld + ", default = "
                        + defaultTextValue + ", merge = " + newValue);
                anExtra.put(300, textvalueOld);
            }
        }

        String textvalue = ValueUtils.getStringOrNull(mergedData, 300);
        if ((textvalue == null)) {
            textvalue = "";
        }
        Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName
                + ", after merge logic textvalue = " + textvalue);

        // User-saved words for this key win over the merged value when non-empty.
        String savedValue = GlobalConfig.getCostomizeWatermarkWords(keyName);
        Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + "; currentValue = "
                + textvalue);
        if (!TextUtils.isEmpty(savedValue) && !savedValue.equals(textvalue)) {
            Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + "; savedValue = "
                    + savedValue);
            textvalue = savedValue;
        }
        String logicValue = WaterMarkDictionary.getInstance().getLogicData(keyName);
        Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", logicValue = "
                + logicValue + ", curValue = " + textvalue);

        // The literal "null" logic value resets the text to the default from extras and then
        // counts as no logic value.
        if ("null".equals(logicValue)) {
            String defValue = ValueUtils.getStringOrNull(extras, 300);
            if (!TextUtils.isEmpty(defValue)) {
                textvalue = defValue;
            }
            logicValue = null;
        }

        // A non-empty logic value wins over the saved words.
        if (!TextUtils.isEmpty(logicValue) && !textvalue.equals(logicValue)) {
            Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", logicValue = "
                    + logicValue);
            textvalue = logicValue;
        }

        // True whenever a logic value exists. Text after the "_$SUF$_" marker is dropped before
        // the text is set.
        if (logicValue instanceof String) {

            String tmpValueString = String.valueOf(logicValue);
            int index = tmpValueString.indexOf("_$SUF$_");

            AppLog.info("TextElement", "refreshContent() key = " + keyName + "; tmpValueString = " + tmpValueString + " ; index = " + index);
            // 用分隔符找到需要的部分
            if (index != -1) {
                // Only the part before "_$SUF$_" is kept, e.g. "12_$SUF$_x" gives "12".
                tmpValueString = tmpValueString.substring(0, index);
            }
            // An empty result falls back to defaultValue and returns early, with no resource
            // check, invalidation or change to key 300.
            if (TextUtils.isEmpty(tmpValueString)) {
                textValue = defaultValue;
                return;
            } else {
                tmpValueString = tmpValueString.replaceAll("\n", "");
                textValue = tmpValueString;
                // For "ultraviolet" the number picks one of six colors (above 10, above 7, above
                // 5, above 2, exactly -1, otherwise), and -1 is shown as "-"; non-numeric text
                // keeps the current color.
                if (keyName.equals("ultraviolet")) {
                    try {
                        int ultraviolet = Integer.valueOf(textValue);
                        if (ultraviolet > 10) {
                            textColor = -3407361;
                        } else if (ultraviolet > 7) {
                            textColor = -2086400;
                        } else if (ultraviolet > 5) {
                            textColor = -102125;
                        } else if (ultraviolet > 2) {
                            textColor = -1326592;
                        } else if (ultraviolet == -1) {
                            textColor = -1;
                        } else {
                            textColor = -7019766;
                        }

                        if (ultraviolet == -1) {
                            textValue = "-";
                        }
                        mergedData.put(304, textColor);
                    } catch (NumberFormatException e) {

                    }
                }
                textvalue = textValue;
            }
        }
        Logger.info("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", finalValue = "
                + textvalue);

        // Nodes with a resource key list under key 16 ask the resource manager: an unknown status
        // requests a check, and an updated status replaces the text with the new content.
        Object[] keys = ValueUtils.getArrayCopy(mergedData, 16);
        if (keys != null) {
            int res_status = ResourceManager.getInstance().getStatus(sid, keyName);
            Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = "
                    + res_status);
            switch (res_status) {
                case ResourceManager.STATUS_UNKNOWN: {
                    Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName
                            + ", status = " + res_status + ", request to check res");
                    // 请求查看更新资源
                    ResourceManager.getInstance().requestCheck(sid, keyName, keys, 1);
                }
                    break;
                case ResourceManager.STATUS_UPDATED: {
                    // 更新资源成功，使用新资源
                    String newRes = ResourceManager.getInstance().getContent(sid, keyName, 1);
                    Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", status = "
                            + res_status + ", content = " + newRes);
                    if (!TextUtils.isEmpty(newRes) && !newRes.equals(textvalue)) {
                        textvalue = newRes;
                    }
                }
                    break;
                default:
                    break;
            }
        }

        Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", textvalueOld = "
                + textvalueOld + ", textvalue = " + textvalue + ", isChangeInLogic = " + isChangedInCase);
        // A missing old value, a changed text or a change from the logic case marks the node for
        // relayout and stores the final text.
        if (textvalueOld == null || !textvalueOld.equals(textvalue) || isChangedInCase) {
            super.invalidate(true);


            mergedData.put(300, textvalue);
            Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", textValue = "
                    + textvalue + ", set text to dirty");
            if (valueHolder != null) {
                valueHolder.value = textvalue;
            }
        }

        Logger.debug("TextElement", "refreshContent(), sid = " + sid + ", keyname = " + keyName + ", time cost = "
                + DateUtils.calcTimeCost(start));
    }

    /**
     * Lowers the view's text size one pixel at a time from initTextSize until a StaticLayout at
     * the view's inner width fits height, but never below minTextSize. The view's own paint is
     * changed, and the text is rewritten with a newline at each layout line break.
     */
    private void shrinkTextToHeight(TextView textView, String text, int width, int height,
                                    int minTextSize, int initTextSize) {
        if (!TextUtils.isEmpty(text)) {
            TextPaint textPaint = textView.getPaint();
            int iFontSize = initTextSize;
            textPaint.setTextSize(iFontSize);
            StaticLayout measureLayout = new StaticLayout(text, textPaint, width - textView.getPaddingLeft()
                    - textView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // The decrement happens inside the test, so when the next size would fall below the
            // minimum the loop stops at the last size that was tried, e.g. start 30, minimum 28,
            // never fitting: ends at 28.
            while (measureLayout.getHeight() + textView.getPaddingTop() + textView.getPaddingBottom() > height
                    && --iFontSize >= minTextSize) {
                textPaint.setTextSize(iFontSize);
                measureLayout = new StaticLayout(text, textPaint, width - textView.getPaddingLeft()
                        - textView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < measureLayout.getLineCount(); i++) {
                // Each layout line becomes its own line; lines already ending in a newline get no
                // extra one.
                String line = text.substring(measureLayout.getLineStart(i), measureLayout.getLineEnd(i));
                buffer.append(line);
                if (!line.endsWith("\n")) {
                    buffer.append("\n");
                }
            }
            // Removes the newline added after the last line, which is always added unless that
            // line already ended with one.
            buffer.deleteCharAt(buffer.length() - 1);
            textView.setText(buffer.toString());
        }
    }

    /**
     * Counts non-overlapping matches, e.g. "a\nb\n" with "\n" gives 2 and "aaa" with "aa" gives 1;
     * empty input, or any throwable, gives 0.
     */
    private int countOccurrences(String s, String str) {
        int count = 0;
        try {
            if (TextUtils.isEmpty(s) || TextUtils.isEmpty(str)) {
                return 0;
            }

            int pos = 0;
            int len = str.length();
            while (pos >= 0 && pos < s.length()) {
                pos = s.indexOf(str, pos);
                if (pos >= 0) {
                    pos = pos + len;
                    count++;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            count = 0;
        }

        return count;
    }

    /**
     * -1 is the default for unset optional sizes such as minSize.
     */
    private boolean isSet(int value) {
        return value != -1;
    }

    /**
     * Reads the font name stored under "tag_font_name" in the default preferences, or "default"
     * when none is stored.
     */
    private String getDefaultFontName(String propertyName) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(
                "tag_font_name", "default");
    }

    // 歌词长度特制
    private String wrapLines(String text, int maxLine, int lineLength) {
        // Takes the first maxLine lines of text and breaks any line longer than lineLength every
        // lineLength characters, skipping empty lines. It caps the result at maxLine lines and
        // ends it with a newline.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Leading newlines are removed so that the first line is not empty.
        while (text.startsWith("\n")) { // 开头换行会导致首行无内容，应当去除掉
            text = text.replaceFirst("\n", "");
        }
        String contents[] = text.split("\n");
        String result = "";
        if (contents != null) {
            int size = contents.length;
            size = size < maxLine ? size : maxLine;
            for (int j = 0; j < size; j++) {
                String content = contents[j];
                if (!"".equals(content)) {
                    if (content.length() > lineLength) {
                        StringBuffer buffer = new StringBuffer(content);
                        int numberOfLines2Insert = content.length() / lineLength;
                        for (int i = 1; i <= numberOfLines2Insert; i++) {
                            // The offset counts the newlines already inserted, e.g. "abcdefg" with
                            // length 3 gets a newline at 3, then at 7: "abc\ndef\ng".
                            buffer.insert(lineLength * i + i - 1, "\n");
                        }
                        result = result + "\n" + buffer.toString();
                    } else {
                        result = result + "\n" + content;
                    }
                }
            }
            while (result.startsWith("\n")) { // 开头换行会导致首行无内容，应当去除掉
                result = result.replaceFirst("\n", "");
            }
            String[] cs = result.split("\n");
            // Broken lines can exceed the cap again, so only the first maxLine of them are kept.
            if (cs.length > maxLine) {
                result = "";
                for (int i = 0; i < maxLine; i++) {
                    result = result + (i == 0 ? "" : "\n") + cs[i];
                }
            }
            // The trailing newline is added to every non-empty result.
            result = result + "\n";
        }
        return result;
    }

    @Override
    public String toString() {
        return "TextElement { keyname='" + keyName + "' }";
    }
}
