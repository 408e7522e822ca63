/*
 * A mutable record of one face; the constructor sets the box and angle, and gender, expression and
 * beauty stay 0 until they are assigned directly.
 */
package com.tencent.zebra.util.qqface;

/**
 * A detected face: its box on the preview, its roll angle in degrees and the attributes read from it.
 */
public class QQFaceNode {
    public int x, y, w, h;
    public float angle;
    public int gender;
    public int expression;
    public int beauty;

    public QQFaceNode(int x, int y, int w, int h, float angle) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.angle = angle;
    }
}
