/*
 * Packed 32-bit ARGB colour ints whose top byte 0xFF makes them fully opaque; ConfigDataProvider
 * uses them as defaults for its three colour keys.
 */
package com.richface.watch.lib.common;

/**
 * Default colours of a new config.
 */
public final class Constants {
    public static final int DEFAULT_BG_INTERACTIVE_COLOR_VALUE = 0xFF1875D1;
    public static final int DEFAULT_BG_AMBIENT_COLOR_VALUE = 0xFF000000;
    public static final int DEFAULT_TEXT_COLOR_VALUE = 0xFFFFFFFF;

    private Constants() {
    }
}
