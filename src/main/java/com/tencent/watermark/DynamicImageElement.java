/*
 * Image element carrying a rotation angle set at construction and a fixed type label.
 */
package com.tencent.watermark;

public class DynamicImageElement extends ImageElement {

    public String type = "DynamicImageElement";

    public float angle = 0;

    public DynamicImageElement(float angle) {
        this.angle = angle;
    }
}
