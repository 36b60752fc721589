/*
 * Draws the weekday needle in both display modes. Each mode picks the first bitmap of its own map
 * and hands it to drawWeekday. drawWeekday finds the dial's pivot from the "dayAnalog" position
 * key and turns the needle there. The pivot is offset from the face centre, unlike the hour,
 * minute and second hands, which turn about the centre itself.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableAnalogComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

/**
 * The weekday dial: a needle that turns a seventh of a turn a day, Sunday at the top. params[0]
 * is Calendar.DAY_OF_WEEK, 1 to 7.
 */
public class DayAnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent {

    public DayAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                              boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(engine, configData, drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // params[0] must be a boxed Integer, or the cast throws ClassCastException.
        drawWeekday(canvas, getdAmbient(0), centerX, centerY, (Integer) params[0]);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawWeekday(canvas, getdInteractive(0), centerX, centerY, (Integer) params[0]);
    }

    private void drawWeekday(Canvas canvas, Bitmap needle, int centerX, int centerY, int dayOfWeek) {
        TranslatePosition pivot = WatchModelUtil.getPosition(getWatchModel(), "dayAnalog");
        // The position offsets are in design units and are scaled by the model's X and Y factors,
        // so an offset of 40 with a factor of 1.5 puts the pivot 60 pixels from the centre. The
        // turn fraction is (day - 1) / 7: Sunday (1) gives 0, and Wednesday (4) gives 3/7, about
        // 0.43 of a turn.
        drawTurned(canvas, needle, centerX + pivot.getTranslateX() * getWatchModel().getModX(),
                centerY + pivot.getTranslateY() * getWatchModel().getModY(), (dayOfWeek - 1) / 7f);
    }
}
