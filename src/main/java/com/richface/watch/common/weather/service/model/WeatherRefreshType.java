package com.richface.watch.common.weather.service.model;

/**
 * How often the weather is refreshed; the refresh time is in milliseconds.
 */
public enum WeatherRefreshType {
    M_30("30 minutes", 30),
    H_1("1 hour", 60),
    H_2("2 hours", 120),
    H_4("4 hours", 240),
    H_8("8 hours", 480),
    H_12("12 hours", 720);

    private final String title;
    private final int refreshTime;

    WeatherRefreshType(String title, int minutes) {
        this.title = title;
        this.refreshTime = minutes * 60 * 1000;
    }

    public String getTitle() {
        return title;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    /**
     * The spinner position of a refresh time, that of H_4 for an unknown time.
     */
    public static int getTypePositionByTime(int refreshTime) {
        for (WeatherRefreshType type : values()) {
            if (type.refreshTime == refreshTime) {
                return type.ordinal();
            }
        }
        return H_4.ordinal();
    }
}
