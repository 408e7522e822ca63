/*
 * Changes a text's letter case by a tag. "upper" and "lower" convert the whole text with US locale
 * rules, and "capital" raises only the first letter of each word.
 */
package com.tencent.watermark.text;

import java.util.Locale;

/**
 * Text rules of the watermark text elements.
 */
public class MarginHelper {
    /**
     * Applies the case a template asks for (key 317): "upper", "lower" or "capital" (each word's
     * first letter upper). Any other tag, or none, leaves the text as it is.
     */
    public static String applyCase(String text, String caseTag) {
        if (text == null || caseTag == null) {
            return text;
        }
        if ("upper".equals(caseTag)) {
            // A fixed locale keeps the result the same whatever the device's default language is.
            return text.toUpperCase(Locale.US);
        } else if ("lower".equals(caseTag)) {
            return text.toLowerCase(Locale.US);
        } else if ("capital".equals(caseTag)) {
            // Only characters at the start or right after whitespace are raised, and the rest are
            // left untouched, so "hELLO wORLD" becomes "HELLO WORLD", not "Hello World".
            StringBuilder sb = new StringBuilder(text);
            for (int i = 0; i < sb.length(); i++) {
                if (i == 0 || Character.isWhitespace(sb.charAt(i - 1))) {
                    sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
                }
            }
            return sb.toString();
        }
        return text;
    }
}
