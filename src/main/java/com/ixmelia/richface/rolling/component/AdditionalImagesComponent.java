/*
 * Draws one optional bitmap, passed as the first draw parameter, at a per-model offset from the
 * face centre, tinted with the colour given to setColor. The offset is looked up once, on the
 * first interactive draw, and cached in imagePos. Ambient drawing reuses the interactive path only
 * when full ambient is configured. Every pixel of the image takes the tint colour while keeping
 * its own alpha.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

public class AdditionalImagesComponent extends DrawableComponent implements IRichFaceComponent {

    ConfigData configData;
    Integer color;
    Integer color2;
    private Paint imagePaint;
    private boolean firstLoad = true;
    private TranslatePosition imagePos;

    public AdditionalImagesComponent(ConfigData configData, Typeface baseTypeFace, Typeface boldTypeFace,boolean isInAmbientMode) {
        super(isInAmbientMode);
        this.configData = configData;
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setFlags(Paint.DITHER_FLAG);
        imagePaint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // Outside full ambient, nothing is drawn in ambient mode.
        if(configData.isFullAmbient()){
            drawComponentInteractiveMode(canvas,centerX,centerY,params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        Bitmap image1 = (Bitmap) params[0];

        // The position is fetched once and reused; imagePos stays null until this first draw runs.
        if (firstLoad) {
            loadPositions();
            firstLoad = false;
        }

        // A null image skips drawing, so passing null hides the image for that frame.
        if(image1!=null){
            drawBitmapIcon(canvas, centerX, centerY,image1,imagePos);
        }

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    private void loadPositions() {
        imagePos = WatchModelUtil.getPosition(getWatchModel(),"additionalImage1");
    }

    @Override
    public void setColor(Integer... color) {
        this.color = color[0];

        // Multiply 0 plus add colour sets each pixel's RGB to the colour's RGB and keeps the
        // pixel's alpha, e.g. 0xFF00FF00 paints the image solid green.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, this.color);
        imagePaint.setColorFilter(lightingColorFilter);
    }

    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap sourceBitmap,
            TranslatePosition translatePosition) {
        // The offset is scaled per model: centre 200, translateX -50 and modX 1.5 put the left
        // edge at 125.
        canvas.drawBitmap(sourceBitmap,
                centerX + (translatePosition.getTranslateX() * getWatchModel().getModX())
                , centerY + (translatePosition.getTranslateY() * getWatchModel().getModY())
                , imagePaint);
    }
}
