package com.tencent.watermark.data;

import com.tencent.watermark.DynamicImageParam;

/**
 * What a watermark's template declares beyond its element tree.
 */
public class WaterMarkDomData {
    /** The face image the template names, or null. */
    public DynamicImageParam dynamicImageParm;
}
