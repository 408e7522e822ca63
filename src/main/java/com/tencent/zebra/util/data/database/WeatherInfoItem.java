/*
 * Holds the weather type, temperature and PM2.5 reading as strings fixed at construction, in the
 * form SizeManager keeps as the current weather; nothing here parses or checks them.
 */
package com.tencent.zebra.util.data.database;

/**
 * The weather where the photo is taken.
 */
public class WeatherInfoItem {
    private final String weatherType;
    private final String temperature;
    private final String pm25;

    public WeatherInfoItem(String weatherType, String temperature, String pm25) {
        this.weatherType = weatherType;
        this.temperature = temperature;
        this.pm25 = pm25;
    }

    public String getWeatherType() {
        return weatherType;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getPm25() {
        return pm25;
    }
}
