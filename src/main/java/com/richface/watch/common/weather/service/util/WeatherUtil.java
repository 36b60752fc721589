package com.richface.watch.common.weather.service.util;

import android.content.Context;

import com.google.gson.Gson;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.model.WeatherUnitType;
import com.richface.watch.lib.common.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current weather in preferences, its temperatures in Celsius, and turns it into the
 * JSON the watch shows, in the weather's unit.
 */
public final class WeatherUtil {
    private static final String CURRENT_WEATHER_KEY = "rolling_current_weather_data";

    private WeatherUtil() {
    }

    /**
     * Returns null when no weather has been stored yet.
     */
    public static CurrentWeatherData getCurrentWeatherData(Context context) {
        String json = PreferencesUtil.getPrefs(context, CURRENT_WEATHER_KEY, (String) null);
        return json == null ? null : new Gson().fromJson(json, CurrentWeatherData.class);
    }

    public static void storeCurrentWeatherData(Context context, CurrentWeatherData currentWeatherData) {
        PreferencesUtil.savePrefs(context, CURRENT_WEATHER_KEY, new Gson().toJson(currentWeatherData));
    }

    /**
     * The weather as JSON with its temperatures in its unit, for example 20 °C as 68 for "F".
     */
    public static String getConvertedCurrentWeatherDataAsJson(Context context, CurrentWeatherData currentWeatherData) {
        CurrentWeatherData converted = currentWeatherData;
        if (WeatherUnitType.FAHRENHEIT.getCode().equals(currentWeatherData.unit)) {
            List<Float> forecastTemps = new ArrayList<>();
            for (Float temp : currentWeatherData.getForecastTemps()) {
                forecastTemps.add(toFahrenheit(temp));
            }
            converted = new CurrentWeatherData(toFahrenheit(currentWeatherData.getCurrentTemp()), toFahrenheit(currentWeatherData.getFeelsLike()),
                    currentWeatherData.unit, currentWeatherData.symbol, currentWeatherData.getCity(), forecastTemps,
                    currentWeatherData.getForecastSymbols());
        }
        return new Gson().toJson(converted);
    }

    private static float toFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }
}
