/*
 * Draws the current temperature and its weather icon from the data held in ConfigData, or a "- -"
 * text and the icon under key 0 when no data is present. The text position, icon position and text
 * size come from the watch model on the first draw, and setColor changes only the temperature
 * text. In ambient mode it draws only when full ambient is enabled.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

/**
 *     Weather component.
 *
 */
public class WeatherComponent extends DrawableComponent implements IRichFaceComponent {

    private TranslatePosition mWeatherDigitalPaintPos;
    private TranslatePosition mCurrentCityPos;

    private boolean firstLoad = true;
    private PaintText mWeatherDigitalPaint = new PaintText();
    private PaintText mCityPaint;
    ConfigData configData;
    SparseArray<Bitmap> weatherIcons;
    private TranslatePosition weatherIconPos;
    Bitmap weatherIcon;

    public WeatherComponent(ConfigData configData, SparseArray weatherIcons, Typeface baseTypeFace, boolean ambient) {

        super(ambient);
        mWeatherDigitalPaint.setAntiAlias(true);
        mWeatherDigitalPaint.setTypeface(baseTypeFace);
        mWeatherDigitalPaint.setFakeBoldText(true);
        this.configData = configData;
        this.weatherIcons = weatherIcons;
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... parameters) {

        // When full ambient is off, ambient mode draws nothing for this component.
        if (configData.isFullAmbient()) {
            drawComponentInteractiveMode(canvas, centerX, centerY, parameters);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... parameters) {

        // Positions are null until this runs, so the first draw must go through here before any
        // drawing.
        if (firstLoad) {
            loadPositions();
            setTextSize();
            firstLoad = false;
        }

        // Weather.
        CurrentWeatherData weatherData = configData.getCurrentWeatherData();
        if (weatherData != null) {
            // Truncates toward zero, so 18.9 shows as 18 and -0.5 as 0.
            int currentTemp = (int) weatherData.getCurrentTemp();
            // The center is passed as is; the stored position and the X scale are handed to
            // PaintText to place the text.
            mWeatherDigitalPaint.onDrawText(canvas, String.valueOf(currentTemp).concat(" \u00B0").concat(weatherData.unit), centerX,
                    centerY, mWeatherDigitalPaintPos, getWatchModel().getModX());
            // A symbol with no entry gives null, so only the text is drawn.
            weatherIcon = weatherIcons.get(weatherData.symbol);
            if (weatherIcon != null) drawBitmapIcon(canvas, centerX, centerY, weatherIcon, weatherIconPos);
        } else {
            mWeatherDigitalPaint.onDrawText(canvas, "- -", centerX,
                    centerY, mWeatherDigitalPaintPos, getWatchModel().getModX());
            // Key 0 is the fallback icon when no weather data exists.
            weatherIcon = weatherIcons.get(0);
            if (weatherIcon != null) drawBitmapIcon(canvas, centerX, centerY, weatherIcon, weatherIconPos);
        }
    }

    private void setTextSize() {
        // 18 is the base size; with getModX 1.25 the text is 22.5.
        mWeatherDigitalPaint.setTextSize(18 * getWatchModel().getModX());

    }


    private void loadPositions() {

        mWeatherDigitalPaintPos = WatchModelUtil.getPosition(getWatchModel(), "mWeatherDigitalPaint");
        weatherIconPos = WatchModelUtil.getPosition(getWatchModel(), "weatherIcon");
        mCurrentCityPos = WatchModelUtil.getPosition(getWatchModel(), "mCurrentCity");
    }

    @Override
    public void setColor(Integer... colors) {
        // Only the first color is used, and an empty call throws ArrayIndexOutOfBoundsException.
        color = colors[0];

        mWeatherDigitalPaint.setColor(color);

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    Integer color;


    /**
     * A null paint draws with default settings, so the icon keeps its own colors and is not tinted
     * by setColor.
     */
    private void drawBitmapIcon(Canvas canvas, int x, int y, Bitmap bitmap, TranslatePosition pos) {
        canvas.drawBitmap(bitmap, x + pos.getTranslateX() * getWatchModel().getModX(),
                y + pos.getTranslateY() * getWatchModel().getModY(), null);
    }

    private void drawBitmapIcon(Canvas canvas, float x, float y, Bitmap bitmap, TranslatePosition pos) {
        canvas.drawBitmap(bitmap, x + pos.getTranslateX() * getWatchModel().getModX(),
                y + pos.getTranslateY() * getWatchModel().getModY(), null);
    }


}
