/*
 * Builds the config DataMap the phone sends to the watch by copying each listed preference into
 * it, falling back to a fixed default when the preference is unset. String keys come from two
 * index-paired arrays, boolean keys default to false, and int keys go through putInt with their
 * own defaults. The stored weather, if any, is added as JSON already converted to its unit. The
 * single shared instance holds no state, so calls may be repeated freely.
 */
package com.ixmelia.richface.rolling.provider;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.model.WeatherRefreshType;
import com.richface.watch.common.weather.service.util.WeatherUtil;
import com.richface.watch.lib.common.Constants;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.ScreenTimeType;

/**
 * The phone's settings as the watch's config: every key the watch reads, under the same names
 * and types, from the phone's preferences or their defaults.
 */
public class ConfigDataProvider {
    private static final ConfigDataProvider INSTANCE = new ConfigDataProvider();
    /**
     * Paired by index with PLACE_DEFAULTS, so both arrays must keep the same length and order; key
     * i falls back to default i, e.g. rolling_key_place_6 to "0".
     */
    private static final String[] PLACE_KEYS = {"rolling_key_place_1", "rolling_key_place_2", "rolling_key_place_3",
            "rolling_key_place_4", "rolling_key_place_6", "rolling_key_place_7"};
    private static final String[] PLACE_DEFAULTS = {"0", "1", "2", "3", "0", "2"};
    private static final String[] BOOLEAN_KEYS = {"rolling_use_24h_format", "rolling_smooth_seconds", "rolling_full_ambient",
            "rolling_use_animation", "rolling_premium", "rolling_use_tap", "rolling_ok_center", "rolling_transparent_peek",
            "rolling_small_peek_card", "rolling_show_shortcuts"};

    public static ConfigDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the given map in place and returns that same map.
     */
    public DataMap getDataMap(Context context, DataMap config) {
        for (int i = 0; i < PLACE_KEYS.length; i++) {
            config.putString(PLACE_KEYS[i], PreferencesUtil.getPrefs(context, PLACE_KEYS[i], PLACE_DEFAULTS[i]));
        }
        for (String key : BOOLEAN_KEYS) {
            config.putBoolean(key, PreferencesUtil.getPrefs(context, key, false));
        }
        // Each int key is read through the int overload of getPrefs, so a key saved earlier as
        // another type would make SharedPreferences throw ClassCastException here.
        putInt(context, config, "rolling_bg", 0);
        putInt(context, config, "rolling_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
        putInt(context, config, "rolling_screen_time", ScreenTimeType.S_5.getScreenTime());
        putInt(context, config, "rolling_bg_interactive_color", Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
        putInt(context, config, "rolling_bg_ambient_color", Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
        putInt(context, config, "rolling_text_color", Constants.DEFAULT_TEXT_COLOR_VALUE);
        putInt(context, config, "rolling_key_date_format", 0);
        // Weather is added only once some has been stored; otherwise the key is left out rather
        // than put as null.
        CurrentWeatherData weather = WeatherUtil.getCurrentWeatherData(context);
        if (weather != null) {
            config.putString("rolling_weather_data", WeatherUtil.getConvertedCurrentWeatherDataAsJson(context, weather));
        }
        return config;
    }

    private static void putInt(Context context, DataMap config, String key, int defaultValue) {
        config.putInt(key, PreferencesUtil.getPrefs(context, key, defaultValue));
    }
}
