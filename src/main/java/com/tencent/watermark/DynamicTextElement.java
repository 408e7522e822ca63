/*
 * Text element subclass whose only addition is a toString that reports its keyName.
 */
package com.tencent.watermark;

public class DynamicTextElement extends TextElement {

    @Override
    public String toString() {
        return "DynamicTextElement { keyname='" + keyName + "' }";
    }
}
