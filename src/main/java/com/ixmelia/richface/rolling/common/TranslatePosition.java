package com.ixmelia.richface.rolling.common;

/**
 * An offset from the face centre in the 320-unit design; components scale it by the watch model.
 */
public class TranslatePosition {
    private final float translateX;
    private final float translateY;

    public TranslatePosition(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
