/*
 * Labelled text pools for random picks. addText fills a master list per label. For four labels,
 * pickText draws from a working copy and removes each draw, so texts do not repeat until the copy
 * is used up and rebuilt from the master list. The happy label draws straight from its master
 * list, so repeats are possible there. Unknown or empty labels add nothing and pick null.
 */
package com.tencent.watermark;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class RandomTextPool {
    private ArrayList<String> mainImpressionTexts; //印象标签池
    private ArrayList<String> characterTexts; //性格标签池
    private ArrayList<String> looksTexts; //颜值标签池
    private ArrayList<String> featuresTexts; //特征标签池
    private ArrayList<String> happyTexts; //happy 文本池

    /**
     * Working copies consumed by pickText; when one is null or empty, the next pick rebuilds it
     * from the matching master pool. Texts added to a master pool show up only after the current
     * copy runs out.
     */
    private ArrayList<String> usedMainImpressionTexts;
    private ArrayList<String> usedCharacterTexts;
    private ArrayList<String> usedLooksTexts;
    private ArrayList<String> usedFeaturesTexts;

    private Random random = new Random();

    /**
     * Example with mainImpression texts A, B and C: three picks return each text once in random
     * order, and the fourth pick rebuilds the copy and starts again. Returns null when the label
     * has no texts.
     */
    public String pickText(String label) {
        String randomText = null;
        if (!TextUtils.isEmpty(label)) {
            if (label.equals("mainImpression")) {
                if ((usedMainImpressionTexts == null || usedMainImpressionTexts.size() == 0) && mainImpressionTexts != null && mainImpressionTexts.size() > 0) {
                    usedMainImpressionTexts = copyList(mainImpressionTexts, usedMainImpressionTexts);
                }
                if (usedMainImpressionTexts != null && usedMainImpressionTexts.size() > 0) {
                    int index = random.nextInt(usedMainImpressionTexts.size());
                    randomText = usedMainImpressionTexts.get(index);
                    // remove(Object) drops the first equal entry, so a text added twice can be
                    // drawn twice per cycle.
                    usedMainImpressionTexts.remove(randomText);
                }
            } else if (label.equals("character")) {
                if ((usedCharacterTexts == null || usedCharacterTexts.size() == 0) && characterTexts != null && characterTexts.size() > 0) {
                    usedCharacterTexts = copyList(characterTexts, usedCharacterTexts);
                }
                if (usedCharacterTexts != null && usedCharacterTexts.size() > 0) {
                    int index = random.nextInt(usedCharacterTexts.size());
                    randomText = usedCharacterTexts.get(index);
                    usedCharacterTexts.remove(randomText);
                }
            } else if (label.equals("looks")) {
                if ((usedLooksTexts == null || usedLooksTexts.size() == 0) && looksTexts != null && looksTexts.size() > 0) {
                    usedLooksTexts = copyList(looksTexts, usedLooksTexts);
                }
                if (usedLooksTexts != null && usedLooksTexts.size() > 0) {
                    int index = random.nextInt(usedLooksTexts.size());
                    randomText = usedLooksTexts.get(index);
                    usedLooksTexts.remove(randomText);
                }
            } else if (label.equals("features")) {
                if ((usedFeaturesTexts == null || usedFeaturesTexts.size() == 0) && featuresTexts != null && featuresTexts.size() > 0) {
                    usedFeaturesTexts = copyList(featuresTexts, usedFeaturesTexts);
                }
                if (usedFeaturesTexts != null && usedFeaturesTexts.size() > 0) {
                    int index = random.nextInt(usedFeaturesTexts.size());
                    randomText = usedFeaturesTexts.get(index);
                    usedFeaturesTexts.remove(randomText);
                }
            } else if (label.equals("happy")) {
                // There is no working copy here: each pick is independent, with equal chance per
                // entry.
                if (happyTexts != null && happyTexts.size() > 0) {
                    int index = random.nextInt(happyTexts.size());
                    randomText = happyTexts.get(index);
                }
            }
        }
        return randomText;
    }

    /**
     * Empty labels or texts and unrecognised labels are ignored. Duplicates are kept, which raises
     * that text's chance of being drawn.
     */
    public void addText(String label, String text) {
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(text)) {
            if (label.equals("mainImpression")) {
                if (mainImpressionTexts == null) {
                    mainImpressionTexts = new ArrayList<String>();
                }
                mainImpressionTexts.add(text);
            } else if (label.equals("character")) {
                if (characterTexts == null) {
                    characterTexts = new ArrayList<String>();
                }
                characterTexts.add(text);
            } else if (label.equals("looks")) {
                if (looksTexts == null) {
                    looksTexts = new ArrayList<String>();
                }
                looksTexts.add(text);
            } else if (label.equals("features")) {
                if (featuresTexts == null) {
                    featuresTexts = new ArrayList<String>();
                }
                featuresTexts.add(text);
            } else if (label.equals("happy")) {
                if (happyTexts == null) {
                    happyTexts = new ArrayList<String>();
                }
                happyTexts.add(text);
            }
        }
    }

    /**
     * Returns a new list with src's contents, or null when src is null or empty. A non-null dest
     * is only cleared, not filled, so callers must use the return value. Collections.copy needs
     * the target list already at src's size, which is why the list is first filled from an
     * all-null array.
     */
    public ArrayList<String> copyList(ArrayList<String> src, ArrayList<String> dest) {
        ArrayList<String> newCopy = null;
        if (src != null && src.size() > 0) {
            if (dest == null) {
                String[] temStrings = new String[src.size()];
                newCopy = new ArrayList<String>(Arrays.asList(temStrings));
                Collections.copy(newCopy, src);
            } else {
                dest.clear();
                String[] temStrings = new String[src.size()];
                newCopy = new ArrayList<String>(Arrays.asList(temStrings));
                Collections.copy(newCopy, src);
            }
        }
        return newCopy;
    }
}
