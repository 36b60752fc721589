/*
 * Holds one weather reading as a value that Gson writes to and reads from preferences and the
 * watch JSON, with temperatures in Celsius until WeatherUtil converts a copy.
 */
package com.richface.watch.common.weather.service.model;

import java.util.List;

/**
 * The current weather and the forecast after it. Temperatures are in unit; symbol is the index of
 * the weather icon, 0 for no data.
 */
public class CurrentWeatherData {
    private final float currentTemp;
    private final float feelsLike;
    /**
     * unit and symbol are public and mutable while the rest is final; WeatherUtil reads both
     * directly rather than through getters.
     */
    public String unit;
    public int symbol;
    private final String city;
    private final List<Float> forecastTemps;
    private final List<Integer> forecastSymbols;

    public CurrentWeatherData(float currentTemp, float feelsLike, String unit, int symbol, String city,
                              List<Float> forecastTemps, List<Integer> forecastSymbols) {
        this.currentTemp = currentTemp;
        this.feelsLike = feelsLike;
        this.unit = unit;
        this.symbol = symbol;
        this.city = city;
        // The lists are kept by reference, not copied, so later changes by the caller show through
        // the getters.
        this.forecastTemps = forecastTemps;
        this.forecastSymbols = forecastSymbols;
    }

    public float getCurrentTemp() {
        return currentTemp;
    }

    public float getFeelsLike() {
        return feelsLike;
    }

    public String getCity() {
        return city;
    }

    public List<Float> getForecastTemps() {
        return forecastTemps;
    }

    public List<Integer> getForecastSymbols() {
        return forecastSymbols;
    }
}
