/*
 * A plain holder; TextChangeDialog overwrites value on confirm, so later taps show the edited
 * text.
 */
package com.tencent.watermark;

/**
 * The tag of a text element's click view: the element's key and the text it shows, which the text
 * editor opened by a tap reads and saves.
 */
public class ElementTag {
    public String keyName;
    public String value;
}
