/*
 * Draws the forecast page in interactive mode only; ambient mode leaves it blank. Each frame reads
 * the current weather from configData and draws the current icon and temperature at fixed position
 * keys. When data exists, it then draws the city, the feels-like value and a row of forecast
 * entries laid out from the "forecastList" position. Last comes the back control. One text paint
 * serves every label, so its size is set again before each string.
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
import com.richface.watch.common.weather.service.model.CurrentWeatherData;

import java.util.List;

/**
 * The forecast view: the current weather (icon, temperature, city, feels-like) over the next
 * forecast entries, from the weather data in configData.
 */
public class ForecastComponent extends DrawableComponent implements IRichFaceComponent {
    /**
     * Upper bound on the forecast entries drawn; fewer are drawn when the temperature or symbol
     * list is shorter.
     */
    private static final int FORECAST_ENTRIES = 4;
    /**
     * Width of a forecast entry and size of a weather icon, in design units.
     */
    private static final float ENTRY_WIDTH = 60;
    private static final float ICON_SIZE = 36;

    private final ConfigData configData;
    private final SparseArray<Bitmap> controlIcons;
    private final SparseArray<Bitmap> weatherIcons;
    private final PaintText mTextPaint = new PaintText();
    /**
     * Bitmap filtering smooths the icons whenever they are drawn scaled.
     */
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ForecastComponent(ConfigData configData, SparseArray<Bitmap> controlIcons, SparseArray<Bitmap> weatherIcons, Typeface typeface,
                             boolean isInAmbientMode) {
        super(isInAmbientMode);
        this.configData = configData;
        this.controlIcons = controlIcons;
        this.weatherIcons = weatherIcons;
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        CurrentWeatherData weather = configData.getCurrentWeatherData();
        // Without weather data, the icon for symbol 0 is drawn and the temperature shows "- -".
        // The city, feels-like and forecast lines are then skipped.
        drawIcon(canvas, centerX, centerY, weatherIcons.get(weather == null ? 0 : weather.symbol), position("forecastIcon"));
        drawText(canvas, centerX, centerY, 28, weather == null ? "- -" : temperature(weather.getCurrentTemp(), weather.unit), position("forecastTemp"));
        if (weather != null) {
            drawText(canvas, centerX, centerY, 14, weather.getCity(), position("forecastCity"));
            drawText(canvas, centerX, centerY, 12, "Feels " + temperature(weather.getFeelsLike(), weather.unit), position("forecastFeelsLike"));
            List<Float> temps = weather.getForecastTemps();
            List<Integer> symbols = weather.getForecastSymbols();
            TranslatePosition first = position("forecastList");
            // The bound is the smallest of 4 and both list sizes. A temperature list of 6 with a
            // symbol list of 3 draws 3 entries and never reads past either list.
            for (int i = 0; i < Math.min(FORECAST_ENTRIES, Math.min(temps.size(), symbols.size())); i++) {
                // Entries step 60 design units to the right, so entry 2 sits 120 units right of
                // "forecastList". Its temperature is centred 18 units right of the entry's offset
                // (half the icon size) and 52 below it (36 icon height plus 16).
                float x = first.getTranslateX() + i * ENTRY_WIDTH;
                drawIcon(canvas, centerX, centerY, weatherIcons.get(symbols.get(i)), new TranslatePosition(x, first.getTranslateY()));
                // Forecast temperatures get an empty unit, so 21.6 reads "22 °".
                drawText(canvas, centerX, centerY, 13, temperature(temps.get(i), ""),
                        new TranslatePosition(x + ICON_SIZE / 2, first.getTranslateY() + ICON_SIZE + 16));
            }
        }
        drawIcon(canvas, centerX, centerY, controlIcons.get(DigitalRichFaceService.CONTROL_BACK_ICON), position("controlBottom"));
    }

    /**
     * Rounds to the nearest whole degree and appends a degree sign and the unit: 21.6 with "C"
     * gives "22 °C", and -0.4 gives "0 °C".
     */
    private static String temperature(float temperature, String unit) {
        return Math.round(temperature) + " \u00B0" + unit;
    }

    private TranslatePosition position(String key) {
        return WatchModelUtil.getPosition(getWatchModel(), key);
    }

    /**
     * Skips null icons, which SparseArray.get returns for a symbol that has no loaded bitmap.
     */
    private void drawIcon(Canvas canvas, int centerX, int centerY, Bitmap icon, TranslatePosition position) {
        if (icon != null) {
            drawBitmapAt(canvas, centerX, centerY, icon, position, iconPaint);
        }
    }

    private void drawText(Canvas canvas, int centerX, int centerY, float textSize, String text, TranslatePosition position) {
        // The size is in design units times the model's X factor, so 28 on a model with factor
        // 1.25 becomes 35 pixels.
        mTextPaint.setTextSize(textSize * getWatchModel().getModX());
        mTextPaint.onDrawText(canvas, text, centerX, centerY, position, getWatchModel().getModX());
    }

    @Override
    public void setColor(Integer... colors) {
        // Only the text follows the chosen colour; the icons keep their own colours. colors must
        // hold at least one value.
        mTextPaint.setColor(colors[0]);
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }
}
