package com.richface.watch.lib.common;

/**
 * How long the watch screen stays bright after it wakes, in milliseconds, in the order of the
 * screen time spinner.
 */
public enum ScreenTimeType {
    S_5(5000),
    S_10(10000),
    S_15(15000),
    S_30(30000),
    S_60(60000);

    private final int screenTime;

    ScreenTimeType(int screenTime) {
        this.screenTime = screenTime;
    }

    public int getScreenTime() {
        return screenTime;
    }

    /**
     * The spinner position of a screen time, that of S_5 for an unknown time.
     */
    public static int getTypePositionByTime(int screenTime) {
        for (ScreenTimeType type : values()) {
            if (type.screenTime == screenTime) {
                return type.ordinal();
            }
        }
        return S_5.ordinal();
    }
}
