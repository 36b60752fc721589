package com.ixmelia.richface.rolling.common;

/**
 * Scale factors from the 320-unit design to the surface in pixels.
 */
public class WatchModel {
    private final float modX;
    private final float modY;

    public WatchModel(float modX, float modY) {
        this.modX = modX;
        this.modY = modY;
    }

    public float getModX() {
        return modX;
    }

    public float getModY() {
        return modY;
    }
}
