/*
 * Draws the step history page in interactive mode; ambient mode leaves it blank. Each frame reads
 * the step history list from configData. It draws one text row per entry, stepping down from the
 * "stepsList" position, or a single "- -" when there is no history. The back control is then drawn
 * at the bottom.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.DigitalRichFaceService;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;
import com.richface.watch.lib.common.StepHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The steps view: one row per day of the step history in configData, for example "THU  8,234".
 */
public class StepsComponent extends DrawableComponent implements IRichFaceComponent {
    /**
     * Vertical step between rows, in design units.
     */
    private static final float ROW_HEIGHT = 20;

    private final ConfigData configData;
    private final SparseArray<Bitmap> controlIcons;
    private final PaintText mStepsPaint = new PaintText();
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StepsComponent(ConfigData configData, SparseArray<Bitmap> controlIcons, SparseArray<Bitmap> weatherIcons, Typeface typeface,
                          boolean isInAmbientMode) {
        super(isInAmbientMode);
        this.configData = configData;
        this.controlIcons = controlIcons;
        mStepsPaint.setAntiAlias(true);
        mStepsPaint.setTypeface(typeface);
        mStepsPaint.setColor(Color.WHITE);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        float modX = getWatchModel().getModX();
        // 15 design units scaled by the model's X factor, set on each frame so a change of factor
        // applies.
        mStepsPaint.setTextSize(15 * modX);
        TranslatePosition first = WatchModelUtil.getPosition(getWatchModel(), "stepsList");
        List<StepHistory> stepHistories = configData.getStepHistories();
        // A null list and an empty list both show the placeholder at the first row's position.
        if (stepHistories == null || stepHistories.isEmpty()) {
            mStepsPaint.onDrawText(canvas, "- -", centerX, centerY, first, modX);
        } else {
            // Created on each frame with the default locale, so weekday names follow the device
            // language.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            // The row count follows the list size, with rows placed 20 units apart going down.
            for (int i = 0; i < stepHistories.size(); i++) {
                StepHistory day = stepHistories.get(i);
                // getDate is read as epoch milliseconds. The weekday abbreviation is upper-cased
                // and followed by two spaces and the count with grouping separators. 8234 steps on
                // a Thursday gives "THU  8,234" in an English locale.
                String row = dayFormat.format(new Date(day.getDate())).toUpperCase() + String.format(Locale.getDefault(), "  %,d", day.getSteps());
                mStepsPaint.onDrawText(canvas, row, centerX, centerY,
                        new TranslatePosition(first.getTranslateX(), first.getTranslateY() + i * ROW_HEIGHT), modX);
            }
        }
        // The back icon is drawn after either branch, so it shows even without any history.
        drawBitmapAt(canvas, centerX, centerY, controlIcons.get(DigitalRichFaceService.CONTROL_BACK_ICON),
                WatchModelUtil.getPosition(getWatchModel(), "controlBottom"), iconPaint);
    }

    @Override
    public void setColor(Integer... colors) {
        // Only the row text takes the colour; colors must hold at least one value.
        mStepsPaint.setColor(colors[0]);
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }
}
