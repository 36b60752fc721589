package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.DigitalRichFaceService;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;

import java.util.Locale;

/**
 * The stopwatch view: the elapsed time in minutes, seconds and tenths, the start or pause icon at
 * the top and the back icon at the bottom. Whether it runs is kept in configData.
 */
public class StopWatchComponent extends DrawableComponent {
    private static final int PLAY_ICON = 0;
    private static final int PAUSE_ICON = 1;

    private final ConfigData configData;
    private final SparseArray<Bitmap> controlIcons;
    private final PaintText mTimePaint = new PaintText();
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Time counted before the current run, and when the current run started.
     */
    private long elapsedBeforeRun;
    private long runStart;

    public StopWatchComponent(Typeface boldTypeFace, ConfigData configData, boolean isInAmbientMode, SparseArray<Bitmap> controlIcons) {
        super(isInAmbientMode);
        this.configData = configData;
        this.controlIcons = controlIcons;
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTypeface(boldTypeFace);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setColor(0xFFFFFFFF);
        // A new face starts with the stopwatch stopped at zero.
        configData.setStopWatchRunning(false);
    }

    /**
     * Starts a stopped stopwatch or stops a running one; the time goes on from where it stopped.
     */
    public void stopOrPlay() {
        long now = SystemClock.elapsedRealtime();
        if (configData.isStopWatchRunning()) {
            elapsedBeforeRun += now - runStart;
        } else {
            runStart = now;
        }
        configData.setStopWatchRunning(!configData.isStopWatchRunning());
    }

    /**
     * Stops the stopwatch and sets it back to zero.
     */
    public void resetStopWatch() {
        elapsedBeforeRun = 0;
        configData.setStopWatchRunning(false);
    }

    public long getElapsedMillis() {
        return elapsedBeforeRun + (configData.isStopWatchRunning() ? SystemClock.elapsedRealtime() - runStart : 0);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawComponentInteractiveMode(canvas, centerX, centerY, params);
    }

    /**
     * params[0] is whether the stopwatch runs.
     */
    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        long tenths = getElapsedMillis() / 100;
        String time = String.format(Locale.US, "%02d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
        mTimePaint.setTextSize(40 * getWatchModel().getModX());
        mTimePaint.onDrawText(canvas, time, centerX, centerY, WatchModelUtil.getPosition(getWatchModel(), "stopWatchText"),
                getWatchModel().getModX());
        drawBitmapAt(canvas, centerX, centerY, controlIcons.get((Boolean) params[0] ? PAUSE_ICON : PLAY_ICON),
                WatchModelUtil.getPosition(getWatchModel(), "controlTop"), iconPaint);
        drawBitmapAt(canvas, centerX, centerY, controlIcons.get(DigitalRichFaceService.CONTROL_BACK_ICON),
                WatchModelUtil.getPosition(getWatchModel(), "controlBottom"), iconPaint);
    }
}
