/*
 * Holds a latitude and longitude fixed at construction; the constructor takes latitude first, and
 * swapping the two doubles compiles silently.
 */
package com.tencent.zebra.util.data.database;

/**
 * Where the photo is taken, in decimal degrees.
 */
public class LocationInfoItem {
    private final double latitude;
    private final double longitude;

    public LocationInfoItem(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
