/*
 * Draws the date as two centred lines, each at its own position key. The weekday name uses the
 * base typeface; the month and day use the bold typeface at a quarter larger. Both modes draw the
 * same thing, since ambient mode forwards to the interactive drawing. Text sizes are recomputed
 * from the model's X factor on every frame.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

/**
 * The date: the weekday name over the month and the day of the month, for example "THURSDAY" over
 * "DEC 17". params are the weekday name, the month name, the day, the year and the weekday number.
 */
public class MonthDateAndWeekDayDigitalComponent extends DrawableComponent implements IRichFaceComponent {
    private final PaintText mDayNamePaint = new PaintText();
    private final PaintText mMonthDayPaint = new PaintText();
    /**
     * Base text size in design units: 16 from the public constructor, or another value from a
     * subclass.
     */
    private final float textSize;

    public MonthDateAndWeekDayDigitalComponent(ConfigData configData, Typeface baseTypeFace, Typeface boldTypeFace, boolean isInAmbientMode) {
        this(configData, baseTypeFace, boldTypeFace, isInAmbientMode, 16);
    }

    /**
     * Colours are not set here, so both paints keep Paint's default black until setColor is
     * called.
     */
    protected MonthDateAndWeekDayDigitalComponent(ConfigData configData, Typeface baseTypeFace, Typeface boldTypeFace, boolean isInAmbientMode,
                                                  float textSize) {
        super(isInAmbientMode);
        this.textSize = textSize;
        mDayNamePaint.setAntiAlias(true);
        mDayNamePaint.setTypeface(baseTypeFace);
        mDayNamePaint.setTextAlign(Paint.Align.CENTER);
        mMonthDayPaint.setAntiAlias(true);
        mMonthDayPaint.setTypeface(boldTypeFace);
        mMonthDayPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawComponentInteractiveMode(canvas, centerX, centerY, params);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        float modX = getWatchModel().getModX();
        mDayNamePaint.setTextSize(textSize * modX);
        mMonthDayPaint.setTextSize(textSize * 1.25f * modX);
        mDayNamePaint.onDrawText(canvas, (String) params[0], centerX, centerY,
                WatchModelUtil.getPosition(getWatchModel(), "mDateText"), modX);
        // Only params 0 to 2 are read. The month and day are joined with one space, so "DEC" and
        // 17 give "DEC 17".
        mMonthDayPaint.onDrawText(canvas, params[1] + " " + params[2], centerX, centerY,
                WatchModelUtil.getPosition(getWatchModel(), "mMonthDayText"), modX);
    }

    @Override
    public void setColor(Integer... colors) {
        // Both lines take the first colour; colors needs at least one value.
        mDayNamePaint.setColor(colors[0]);
        mMonthDayPaint.setColor(colors[0]);
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }
}
