/*
 * Carries seven detection results as strings, fixed once built and read back through getters;
 * SizeManager keeps the current one. Scores and the poem index are held as text, so a reader that
 * needs numbers parses them itself.
 */
package com.tencent.zebra.util.data.database;

/**
 * What face detection found on the photo: charm, happiness, poem and couple results.
 */
public class FaceInfoItem {
    private final String charmSex;
    private final String charmScore;
    private final String happyScore;
    private final String poemType;
    private final String poemIndex;
    private final String coupleSex;
    private final String coupleScore;

    /**
     * All seven parameters are Strings, so swapping a pair such as charmScore and happyScore still
     * compiles; callers must keep to this order.
     */
    public FaceInfoItem(String charmSex, String charmScore, String happyScore, String poemType, String poemIndex,
            String coupleSex, String coupleScore) {
        this.charmSex = charmSex;
        this.charmScore = charmScore;
        this.happyScore = happyScore;
        this.poemType = poemType;
        this.poemIndex = poemIndex;
        this.coupleSex = coupleSex;
        this.coupleScore = coupleScore;
    }

    public String getCharmSex() {
        return charmSex;
    }

    public String getCharmScore() {
        return charmScore;
    }

    public String getHappyScore() {
        return happyScore;
    }

    public String getPoemType() {
        return poemType;
    }

    public String getPoemIndex() {
        return poemIndex;
    }

    public String getCoupleSex() {
        return coupleSex;
    }

    public String getCoupleScore() {
        return coupleScore;
    }
}
