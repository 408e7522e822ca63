/*
 * A plain holder that is set on a view as its tag; type starts at 0.
 */
package com.tencent.watermark;

/**
 * Tag of a face element's click view: its key name and click type.
 */
public class DynamicAttr {
    public String keyName;
    public int type;
}
