/*
 * Draws the 24-hour hand in either display mode. It shrinks the canvas to half size about the face
 * centre, turns the hand there and then restores the canvas.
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
 * The 24-hour ring: the hour hand of the chosen style at half size, turning once a day.
 * params[0] is the hour of the day, 0 to 23.
 */
public class Hour24AnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent {
    public Hour24AnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                                 boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(engine, configData, drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // getHand receives true in ambient mode and false in interactive mode. params[0] must be a
        // boxed Integer.
        draw24Hours(canvas, getHand(true), centerX, centerY, (Integer) params[0]);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        draw24Hours(canvas, getHand(false), centerX, centerY, (Integer) params[0]);
    }

    private void draw24Hours(Canvas canvas, Bitmap hand, int centerX, int centerY, int hourOfDay) {
        // save and restore bracket the scaling so that components drawn after this one stay full
        // size. Without restore, the rest of the frame would be drawn at half size.
        canvas.save();
        canvas.scale(0.5f, 0.5f, centerX, centerY);
        // A full turn takes 24 hours: hour 18 gives 0.75 of a turn and hour 0 gives 0. Minutes are
        // not counted, so the hand steps once an hour.
        drawTurned(canvas, hand, centerX, centerY, hourOfDay / 24f);
        canvas.restore();
    }
}
