/*
 * Draws one placeholder slot of a watch face. On each draw the caller passes a module code as the
 * second parameter. That code selects either an icon bitmap, or (for code "2") the current
 * temperature text plus a weather icon, drawn at the slot offset scaled by the watch model. The
 * slot position and text sizes are resolved once on the first draw, and icon bitmaps are pulled
 * lazily from the supplied placeholder array. setColor feeds the text paints and the tinting
 * paint, and ambient mode draws exactly as interactive mode.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFacePlaceHolderComponent;

/**
 * Selected WatchIndicator module.
 */
public class WatchIndicatorComponent extends DrawableComponent implements IRichFacePlaceHolderComponent {
    private final String position;

    PaintText mSmsPaint = new PaintText();
    PaintText mWeatherDigitalPaint = new PaintText();
    PaintText mStepsDigitalPaintLabel = new PaintText();
    PaintText mPaintBattery = new PaintText();
    PaintText mPaintBatteryTel = new PaintText();

    PaintText mPaintBatteryLarge = new PaintText();
    PaintText mPaintBatteryTelLarge = new PaintText();

    PaintText mPaintDate = new PaintText();
    Paint paintBgSmall = new Paint();
    ConfigData configData;
    SparseArray<Bitmap> weatherIcons;
    /**
     * Icon bitmaps keyed by integer; the draw method reads keys 0 through 18 and stores each one
     * in its own field.
     */
    private SparseArray<Bitmap> placeholderimages = new SparseArray<>();

    /**
     * Slot offset read from the watch model under the key "watchIndicator"; it stays null until
     * the first draw calls loadPositions, so nothing may draw with it before then.
     */
    TranslatePosition placeHolderPos;

    String stepsCounter = " ";
    Paint colorBasePaint = new Paint();
    Paint colorPaint = new Paint();

    /**
     * Gates the one-time position and text-size setup in the draw method.
     */
    private boolean firstLoad = true;
    Bitmap weatherIcon;

    private Bitmap mAlarm;
    private Bitmap mMap;
    private Bitmap mKeep;
    private Bitmap mHangouts;
    private Bitmap mStopwatch;
    private Bitmap mPlayMusic;
    private Bitmap mTranslate;
    private Bitmap mFlashlight;
    private Bitmap mTimer;
    private Bitmap mFit;
    private Bitmap mAgenda;
    private Bitmap mFindPhone;
    private Bitmap mCompass;
    private Bitmap mPlayer;
    private Bitmap mSteps;

    private Bitmap l1over, l2over, r1over, r2over;


    Integer color;

    Integer color2;

    /**
     * The raw SparseArray arguments are assigned to Bitmap-typed fields without a check, so an
     * entry that is not a Bitmap only fails, with a ClassCastException, when the draw method reads
     * it.
     */
    public WatchIndicatorComponent(ConfigData configData, Typeface baseTypeFace,
                                   SparseArray placeholderimages, boolean ambientMode, String position, SparseArray weatherIcons) {
        super(ambientMode);
        this.configData = configData;
        this.placeholderimages = placeholderimages;
        this.weatherIcons = weatherIcons;
        mSmsPaint.setAntiAlias(true);
        // Provisional size; setTextSize replaces it with the scaled size on the first draw.
        mSmsPaint.setTextSize(14);
        mSmsPaint.setTypeface(baseTypeFace);

        mWeatherDigitalPaint.setAntiAlias(true);
        mWeatherDigitalPaint.setTypeface(baseTypeFace);
        mStepsDigitalPaintLabel.setAntiAlias(true);
        mStepsDigitalPaintLabel.setTypeface(baseTypeFace);

        mPaintBattery.setAntiAlias(true);
        mPaintBattery.setTypeface(baseTypeFace);

        mPaintBatteryTel.setAntiAlias(true);
        mPaintBatteryTel.setTypeface(baseTypeFace);

        mPaintBatteryLarge.setAntiAlias(true);
        mPaintBatteryLarge.setTypeface(baseTypeFace);

        mPaintBatteryTelLarge.setAntiAlias(true);
        mPaintBatteryTelLarge.setTypeface(baseTypeFace);

        mPaintDate.setAntiAlias(true);
        mPaintDate.setTypeface(baseTypeFace);
        mPaintDate.setFakeBoldText(true);
        paintBgSmall.setAntiAlias(true);
        paintBgSmall.setFlags(Paint.DITHER_FLAG);
        paintBgSmall.setFilterBitmap(true);

        colorPaint.setAntiAlias(true);
        colorPaint.setFlags(Paint.DITHER_FLAG);
        colorPaint.setFilterBitmap(true);


        colorBasePaint.setAntiAlias(true);
        colorBasePaint.setFlags(Paint.DITHER_FLAG);
        colorBasePaint.setFilterBitmap(true);
        this.position = position;
    }


    /**
     * Each size is a base pixel size multiplied by the model's X scale; with getModX 1.5 the 14
     * base becomes 21 and the date paint's 15 becomes 22.5.
     */
    public void setTextSize() {
        mSmsPaint.setTextSize(14 * getWatchModel().getModX());
        mWeatherDigitalPaint.setTextSize(14 * getWatchModel().getModX());
        mStepsDigitalPaintLabel.setTextSize(13 * getWatchModel().getModX());

        mPaintBattery.setTextSize(14 * getWatchModel().getModX());
        mPaintBatteryTel.setTextSize(14 * getWatchModel().getModX());

        mPaintBatteryLarge.setTextSize(14 * getWatchModel().getModX());
        mPaintBatteryTelLarge.setTextSize(14 * getWatchModel().getModX());

        mPaintDate.setTextSize(15 * getWatchModel().getModX());


    }

    protected void loadPositions() {
        // Run once, so the slot offset is not re-read on later draws.
        placeHolderPos = WatchModelUtil.getPosition(getWatchModel(), "watchIndicator");
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... parameters) {
        drawComponentInteractiveMode(canvas, centerX, centerY, parameters);
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... parameters) {


        // Callers must pass at least two parameters with a String or null in position 1; another
        // type throws ClassCastException, and null or an unknown code matches no branch, so
        // nothing is drawn.
        String watchModule = (String) parameters[1];

        if (firstLoad) {
            loadPositions();
            setTextSize();
            firstLoad = false;
        }

        // Each field is filled only while it is null, so a missing key (get returns null) is
        // retried on every draw, while a bitmap once stored is never replaced even if the array's
        // entry changes later.
        if (mAlarm == null) mAlarm = placeholderimages.get(0);
        if (mMap == null) mMap = placeholderimages.get(1);
        if (mKeep == null) mKeep = placeholderimages.get(2);
        if (mHangouts == null) mHangouts = placeholderimages.get(3);
        if (mStopwatch == null) mStopwatch = placeholderimages.get(4);
        if (mPlayMusic == null) mPlayMusic = placeholderimages.get(5);
        if (mTranslate == null) mTranslate = placeholderimages.get(6);
        if (mFlashlight == null) mFlashlight = placeholderimages.get(7);
        if (mTimer == null) mTimer = placeholderimages.get(8);

        if (mFit == null) mFit = placeholderimages.get(9);
        if (mAgenda == null) mAgenda = placeholderimages.get(10);
        if (mFindPhone == null) mFindPhone = placeholderimages.get(11);
        if (l1over == null) l1over = placeholderimages.get(12);
        if (l2over == null) l2over = placeholderimages.get(13);
        if (r1over == null) r1over = placeholderimages.get(14);
        if (r2over == null) r2over = placeholderimages.get(15);
        if (mCompass == null) mCompass = placeholderimages.get(16);

        if (mPlayer == null) mPlayer = placeholderimages.get(17);
        if (mSteps == null) mSteps = placeholderimages.get(18);


        // The codes are distinct literals tested in separate ifs, so at most one branch draws per
        // call and the order of the checks does not matter.
        if ("5".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mAlarm, placeHolderPos);
        }
        if ("7".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mMap, placeHolderPos);

        }
        if ("6".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mKeep, placeHolderPos);
        }
        if ("8".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mHangouts, placeHolderPos);
        }
        if ("0".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mStopwatch, placeHolderPos);
        }
        if ("4".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mPlayMusic, placeHolderPos);
        }
        if ("9".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mTranslate, placeHolderPos);
        }
        if ("10".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mFlashlight, placeHolderPos);
        }
        if ("11".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mTimer, placeHolderPos);
        }
        if ("12".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mFit, placeHolderPos);
        }
        if ("13".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mAgenda, placeHolderPos);
        }
        if ("14".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mFindPhone, placeHolderPos);
        }

        if ("2".equals(watchModule)) {

            CurrentWeatherData weatherData = configData.getCurrentWeatherData();

            if (weatherData != null) {
                // The cast truncates toward zero, so 21.7 shows as 21 and -3.9 as -3; the text
                // reads like "21 °" followed by the unit string.
                int currentTemp = (int) weatherData.getCurrentTemp();

                // Both offsets are multiplied by getModX, including the vertical 41, so the text
                // keeps its place relative to the slot as the model scales.
                mWeatherDigitalPaint.onDrawText(canvas, String.valueOf(currentTemp).concat(" \u00B0").concat(weatherData.unit), centerX + 16 * getWatchModel().getModX(),
                        centerY + 41 * getWatchModel().getModX(), placeHolderPos, getWatchModel().getModX());
                // An unknown symbol yields null from the SparseArray, so the temperature text
                // still draws but no icon does.
                weatherIcon = weatherIcons.get(weatherData.symbol);
                if (weatherIcon != null) drawBitmapIcon(canvas, centerX + 15 * getWatchModel().getModX(),
                        centerY + 2 * getWatchModel().getModX(), weatherIcon, placeHolderPos);
            } else {
                // Without weather data the dash text starts at 24 instead of 16, and the icon
                // stored under key 0 is used.
                mWeatherDigitalPaint.onDrawText(canvas, "- -", centerX + 24 * getWatchModel().getModX(),
                        centerY + 41 * getWatchModel().getModX(), placeHolderPos, getWatchModel().getModX());
                weatherIcon = weatherIcons.get(0);
                if (weatherIcon != null) drawBitmapIcon(canvas, centerX + 15 * getWatchModel().getModX(),
                        centerY + 2 * getWatchModel().getModX(), weatherIcon, placeHolderPos);
            }

        }

        if ("1".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mPlayer, placeHolderPos);
        }
        if ("3".equals(watchModule)) {
            drawBitmapIcon(canvas, centerX, centerY, mSteps, placeHolderPos);

        }

    }

    @Override
    public void setColor(Integer... colors) {
        // Only the first color is used; an empty call throws ArrayIndexOutOfBoundsException.
        color = colors[0];

        // The SMS paint stays red whatever color is passed.
        mSmsPaint.setColor(Color.RED);
        mStepsDigitalPaintLabel.setColor(color);
        mWeatherDigitalPaint.setColor(color);
        mPaintBattery.setColor(color);
        mPaintBatteryTel.setColor(color);
        mPaintBatteryLarge.setColor(color);
        mPaintBatteryTelLarge.setColor(color);
        // With multiply 0 and add color, each RGB channel becomes channel*0 plus the color's
        // channel, so every pixel drawn with colorPaint takes that one color while keeping its
        // alpha; icons drawn through colorBasePaint have no filter and keep their own colors.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, color);
        colorPaint.setColorFilter(lightingColorFilter);

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }


    /**
     * Top-left corner is x + translateX*modX and y + translateY*modY; for example, centerX 160,
     * translateX 20 and modX 1.5 place it at 190. The bitmap must be non-null.
     */
    private void drawBitmapIcon(Canvas canvas, int x, int y, Bitmap bitmap, TranslatePosition pos) {
        canvas.drawBitmap(bitmap, x + pos.getTranslateX() * getWatchModel().getModX(),
                y + pos.getTranslateY() * getWatchModel().getModY(), colorBasePaint);
    }

    /**
     * Same placement for float coordinates, such as centers already shifted by scaled offsets.
     */
    private void drawBitmapIcon(Canvas canvas, float x, float y, Bitmap bitmap, TranslatePosition pos) {
        canvas.drawBitmap(bitmap, x + pos.getTranslateX() * getWatchModel().getModX(),
                y + pos.getTranslateY() * getWatchModel().getModY(), colorBasePaint);
    }


    /**
     * Same placement, but drawn through colorPaint so the bitmap is tinted with the color from
     * setColor.
     */
    private void drawBitmapIconOver(Canvas canvas, int x, int y, Bitmap bitmap, TranslatePosition pos) {
        canvas.drawBitmap(bitmap, x + pos.getTranslateX() * getWatchModel().getModX(),
                y + pos.getTranslateY() * getWatchModel().getModY(), colorPaint);
    }

}
