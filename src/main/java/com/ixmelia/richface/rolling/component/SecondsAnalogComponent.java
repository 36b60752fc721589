/*
 * Draws the second hand in both modes, turning it by the second value over 60.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.component.DrawableAnalogComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

/**
 * The second hand of the chosen hands style. params[0] is the second, with its fraction when
 * seconds are smooth.
 */
public class SecondsAnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent {
    public SecondsAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                                  boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(engine, configData, drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // params[0] must be a boxed Float; an Integer there makes the cast throw
        // ClassCastException. 30.5 seconds gives about 0.508 of a turn, so a fractional second
        // moves the hand between ticks.
        drawTurned(canvas, getHand(true), centerX, centerY, (Float) params[0] / 60f);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawTurned(canvas, getHand(false), centerX, centerY, (Float) params[0] / 60f);
    }
}
