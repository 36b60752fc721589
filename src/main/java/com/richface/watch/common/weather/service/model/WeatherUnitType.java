/*
 * Maps each unit to the one-letter code stored under rolling_weather_unit, which WeatherUtil
 * compares with "F" to decide on conversion.
 */
package com.richface.watch.common.weather.service.model;

/**
 * The unit temperatures are shown in.
 */
public enum WeatherUnitType {
    CELSIUS("C"),
    FAHRENHEIT("F");

    private final String code;

    WeatherUnitType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
