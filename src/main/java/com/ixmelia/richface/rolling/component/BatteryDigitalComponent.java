/*
 * Writes the battery percentage passed as the first draw parameter as bold text. Its position is a
 * per-model value looked up once on the first draw, and its size comes from the model's horizontal
 * scale on each frame. Ambient mode draws only under full ambient, reusing the interactive path.
 * setColor sets the text to white; the colours passed to it are not read.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.PaintText;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

public class BatteryDigitalComponent extends DrawableComponent implements IRichFaceComponent {

    ConfigData configData;

    private PaintText mBatteryDigitalPaint;
    private TranslatePosition mBatteryDigitalPaintPos;
    Bitmap mBatteryLevelIcon;

    private boolean firstLoad = true;

    public BatteryDigitalComponent(ConfigData configData, Bitmap normalBatteryIndicator, Typeface boldTypeFace, boolean isInAmbientMode) {
        super(isInAmbientMode);

        mBatteryDigitalPaint = new PaintText();
        mBatteryDigitalPaint.setAntiAlias(true);
        mBatteryDigitalPaint.setTypeface(boldTypeFace);

        this.configData = configData;
        this.mBatteryLevelIcon = normalBatteryIndicator;
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        if(configData.isFullAmbient()){
            drawComponentInteractiveMode(canvas,centerX,centerY,params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // params[0] must be an Integer; a null value is printed as "null%" by string
        // concatenation.
        Integer battery = (Integer) params[0];

        // The position is fetched once and cached; it stays null until this first draw.
        if (firstLoad) {
            loadPositions();
            firstLoad = false;
        }

        // The size is recomputed on each frame from the model scale: modX 1.25 gives 16*1.25 = 20.
        setTextSize();
        // onDrawText receives the cached position and modX, e.g. level 57 draws the string 57%.
        mBatteryDigitalPaint.onDrawText(canvas, battery+"%", centerX, centerY
                ,mBatteryDigitalPaintPos, getWatchModel().getModX());
    }

    private void setTextSize() {
        mBatteryDigitalPaint.setTextSize(16 * getWatchModel().getModX());
    }

    private void loadPositions() {
        mBatteryDigitalPaintPos = WatchModelUtil.getPosition(getWatchModel(),"mPaintBattery");
    }


    @Override
    public void setColor(Integer... color) {
        mBatteryDigitalPaint.setColor(Color.WHITE);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    private void drawBitmapIcon(Canvas canvas, int centerX, int centerY, Bitmap sourceBitmap,
                                TranslatePosition translatePosition) {
        // Draws with a null paint, so no antialiasing or filtering is applied; the offset is
        // scaled per model, e.g. centreX 200, translateX 20 and modX 1.5 give 230.
        canvas.drawBitmap(sourceBitmap,
                centerX + (translatePosition.getTranslateX() * getWatchModel().getModX())
                , centerY + (translatePosition.getTranslateY() * getWatchModel().getModY())
                , null);
    }

    /**
     * Float-centre overload with the same placement as the int version.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap sourceBitmap,
                                TranslatePosition translatePosition) {
        canvas.drawBitmap(sourceBitmap,
                centerX + (translatePosition.getTranslateX() * getWatchModel().getModX())
                , centerY + (translatePosition.getTranslateY() * getWatchModel().getModY())
                , null);
    }
}
