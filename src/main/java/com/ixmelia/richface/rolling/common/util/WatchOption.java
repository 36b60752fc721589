/*
 * Seven named options, from clock and stopwatch to steps and menu.
 */
package com.ixmelia.richface.rolling.common.util;

public enum WatchOption {
    CLOCK,
    STOPWATCH,
    FORECAST,
    PLAYER,
    COMPASS,
    STEPS,
    MENU
}
