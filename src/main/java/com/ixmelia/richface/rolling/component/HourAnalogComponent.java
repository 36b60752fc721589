/*
 * Draws the hour hand in both modes through drawHour. drawHour reads the hours and minutes from
 * params and the 12- or 24-hour choice from the same configData passed to the base class, so the
 * hand moves between hours as the minutes pass.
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
 * The hour hand of the chosen hands style, turning once in 12 hours, or in 24 with the 24-hour
 * format. params are the hours and the minutes.
 */
public class HourAnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent {
    /**
     * Kept to read the 24-hour setting on each draw, so a change of format shows on the next
     * frame.
     */
    private final ConfigData configData;

    public HourAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                               boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(engine, configData, drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
        this.configData = configData;
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawHour(canvas, getHand(true), centerX, centerY, params);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawHour(canvas, getHand(false), centerX, centerY, params);
    }

    private void drawHour(Canvas canvas, Bitmap hand, int centerX, int centerY, Object... params) {
        int hours = (Integer) params[0];
        int minutes = (Integer) params[1];
        float hoursPerTurn = configData.isUse24hFormat() ? 24f : 12f;
        // Hours are wrapped to the length of a turn, and the minutes add a fraction of an hour.
        // 15:30 gives (3 + 0.5) / 12, about 0.29 of a turn, in 12-hour format and (15 + 0.5) / 24,
        // about 0.65, in 24-hour format. 12:00 in 12-hour format gives 0.
        drawTurned(canvas, hand, centerX, centerY, (hours % hoursPerTurn + minutes / 60f) / hoursPerTurn);
    }
}
