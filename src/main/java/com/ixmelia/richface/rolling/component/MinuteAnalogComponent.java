/*
 * Draws the minute hand in both modes, turning it a sixtieth of a turn per minute.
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
 * The minute hand of the chosen hands style. params[0] is the minute.
 */
public class MinuteAnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent {
    public MinuteAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                                 boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(engine, configData, drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // The minute is a whole Integer, so the hand jumps once a minute rather than sweeping:
        // minute 45 gives 0.75 of a turn. Ambient mode passes true to getHand and interactive mode
        // passes false.
        drawTurned(canvas, getHand(true), centerX, centerY, (Integer) params[0] / 60f);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawTurned(canvas, getHand(false), centerX, centerY, (Integer) params[0] / 60f);
    }
}
