/*
 * Plain holder for one watermark element's settings, read by other code.
 */
package com.tencent.watermark;

public class ElementConfig {
    public String sid, text, title;
    public int width, height, type;
    public int[] sizeArray, positionArray;
    public float scale, rotation = -1;
}
