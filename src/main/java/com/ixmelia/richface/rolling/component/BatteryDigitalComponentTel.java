/*
 * Writes a battery percentage taken from the configuration, not from the draw parameters, as bold
 * white text, sized from the model's horizontal scale. Its position is stored under the Tel key,
 * looked up on the first interactive draw and then reused. Ambient mode draws only when full
 * ambient is enabled, through the same interactive path. The colour passed to setColor is not
 * used.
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

public class BatteryDigitalComponentTel extends DrawableComponent implements IRichFaceComponent {

    ConfigData configData;

    private PaintText mBatteryDigitalPaint;
    private TranslatePosition mBatteryDigitalPaintPos;
    Bitmap mBatteryLevelIcon;

    private boolean firstLoad = true;

    public BatteryDigitalComponentTel(ConfigData configData, Bitmap normalBatteryIndicator, Typeface boldTypeFace, boolean isInAmbientMode) {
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
        // Until this first draw, the position field is null.
        if (firstLoad) {
            loadPositions();
            firstLoad = false;
        }

        setTextSize();
        // Each frame reads the current level, so a change in configData shows on the next redraw;
        // e.g. a level of 83 draws 83%.
        mBatteryDigitalPaint.onDrawText(canvas, configData.getBatteryLevel()+"%", centerX, centerY
                ,mBatteryDigitalPaintPos, getWatchModel().getModX());
    }

    private void setTextSize() {
        // Recomputed on every draw: modX 0.8 gives 12.8.
        mBatteryDigitalPaint.setTextSize(16 * getWatchModel().getModX());
    }

    private void loadPositions() {
        // Uses the key mPaintBatteryTel, which is distinct from the mPaintBattery key used for the
        // other battery text.
        mBatteryDigitalPaintPos = WatchModelUtil.getPosition(getWatchModel(),"mPaintBatteryTel");
    }


    @Override
    public void setColor(Integer... color) {
        // The text is set to white whatever the argument is; an empty call still works because no
        // element is read.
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
        // A null paint means default drawing with no filtering; the offset is the centre plus
        // translate times the model scale.
        canvas.drawBitmap(sourceBitmap,
                centerX + (translatePosition.getTranslateX() * getWatchModel().getModX())
                , centerY + (translatePosition.getTranslateY() * getWatchModel().getModY())
                , null);
    }

    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap sourceBitmap,
                                TranslatePosition translatePosition) {
        // Same placement for float centres: centreY 180.5, translateY -10 and modY 2 give 160.5.
        canvas.drawBitmap(sourceBitmap,
                centerX + (translatePosition.getTranslateX() * getWatchModel().getModX())
                , centerY + (translatePosition.getTranslateY() * getWatchModel().getModY())
                , null);
    }
}
