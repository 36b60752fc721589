package com.ixmelia.richface.rolling.util;

import android.os.SystemClock;

import com.ixmelia.richface.rolling.common.ConfigData;

/**
 * Decides when the watch asks the phone for new weather: at most once per refresh interval,
 * counted from the last request or the last weather received.
 */
public class JobTrigger {
    private static final long NEVER = -1L;
    private static final JobTrigger INSTANCE = new JobTrigger();

    private long lastWeatherUpdateTime = NEVER;

    public static JobTrigger get() {
        return INSTANCE;
    }

    /**
     * Starts afresh, so the first check asks for weather at once.
     */
    public synchronized void init() {
        lastWeatherUpdateTime = NEVER;
    }

    public synchronized boolean shouldTriggerWeatherRequest(ConfigData configData) {
        long now = SystemClock.elapsedRealtime();
        if (lastWeatherUpdateTime != NEVER && now - lastWeatherUpdateTime < configData.weatherUpdateTime) {
            return false;
        }
        lastWeatherUpdateTime = now;
        return true;
    }

    public synchronized void setLastWeatherUpdateTimeNow() {
        lastWeatherUpdateTime = SystemClock.elapsedRealtime();
    }
}
