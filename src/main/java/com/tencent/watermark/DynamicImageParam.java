/*
 * Mutable holder of placement, text and styling settings for one dynamic image, keyed by name.
 * Only the name is set by the constructor; every other field keeps its Java default (0, 0f or
 * null) until assigned.
 */
package com.tencent.watermark;

public class DynamicImageParam {
    public String name;
    public String[] options;
    public int offsetX;
    public int offsetY;
    public float scaleX;
    public float scaleY;
    public int rotation;
    public String align;
    public String text;
    public String fontName;
    public int fontStyle;
    public int fontColor;
    public float alpha;
    public int layer;
    public String shadow;
    public int strokeWidth;
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float spacing;
    public int maxLines;
    public String pattern;

    public DynamicImageParam(String name) {
        this.name = name;
    }
}
