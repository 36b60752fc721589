/*
 * Shows a battery level read from the configuration as one of ten images, one for each ten-percent
 * band, drawn at the face centre with a tint. Ambient mode draws only under full ambient, and then
 * reuses the interactive path. startAnimation runs a 1.5-second decelerating animator whose
 * fraction scales the level down, so the shown band climbs from low bands to the real one. Each
 * tick invalidates the engine to redraw. A position lookup runs once, on the first draw.
 */
package com.ixmelia.richface.rolling.component;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableAnalogComponent;
import com.ixmelia.richface.rolling.common.component.IRichFacePlaceHolderComponent;

public class BatteryAnalogComponentTel extends DrawableAnalogComponent implements IRichFacePlaceHolderComponent, ValueAnimator.AnimatorUpdateListener {
    private Paint paint;
    private Paint paintHover;
    /**
     * Null whenever no animation is in progress; startAnimation sets it and endAnimation clears
     * it.
     */
    private ValueAnimator valueAnimator = null;
    private TranslatePosition mBatteryAnalogPaintTelPos;
    /**
     * True until the first interactive draw has loaded the position.
     */
    private boolean firstLoad = true;
    private ConfigData configData;

    private CanvasWatchFaceService.Engine engine;


    public BatteryAnalogComponentTel(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap, boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(drawableInteractiveMap,isInAmbientMode,drawableAmbientMap);
        paint = new Paint();
        paintHover = new Paint();
        this.configData = configData;
        this.engine =engine;

        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        if(configData.isFullAmbient()){
            drawComponentInteractiveMode(canvas,centerX,centerY,params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // The draw parameters are not read; the level comes from configData.
        float battery = configData.getBatteryLevel();

        if(firstLoad){
            loadPositions();
            firstLoad =false;
        }

        // While the animator runs, the level is scaled by the animated fraction, which starts at 0
        // and ends at 1, so early frames fall into lower bands; once the animator stops,
        // endAnimation clears it.
        if(valueAnimator !=null && valueAnimator.isRunning()){
            battery = battery*((Float)valueAnimator.getAnimatedValue());
            battery = battery*((Float)valueAnimator.getAnimatedValue());
        }else{
            endAnimation();
        }

        // The save/restore pair leaves the canvas state as it was before this component drew.
        canvas.save();
        {
            // pick the battery image for the current ten-percent range
            if (battery > 0) {
                // Bands are upper-inclusive: 10 uses image 0, 10.5 uses image 1 and 100 uses image
                // 9; a level of 0, or one above 100, draws nothing, and at most one band matches.
                if(battery>0 && battery<=10){
                    drawInCanvas(canvas, getdInteractive(0), centerX, centerY,
                            paint);
                }
                if(battery>10 && battery<=20){
                    drawInCanvas(canvas, getdInteractive(1), centerX, centerY,
                            paint);
                }
                if(battery>20 && battery<=30){
                    drawInCanvas(canvas, getdInteractive(2), centerX, centerY,
                            paint);
                }
                if(battery>30 && battery<=40){
                    drawInCanvas(canvas, getdInteractive(3), centerX, centerY,
                            paint);
                }
                if(battery>40 && battery<=50){
                    drawInCanvas(canvas, getdInteractive(4), centerX, centerY,
                            paint);
                }
                if(battery>50 && battery<=60){
                    drawInCanvas(canvas, getdInteractive(5), centerX, centerY,
                            paint);
                }
                if(battery>60 && battery<=70){
                    drawInCanvas(canvas, getdInteractive(6), centerX, centerY,
                            paint);
                }
                if(battery>70 && battery<=80){
                    drawInCanvas(canvas, getdInteractive(7), centerX, centerY,
                            paint);
                }
                if(battery>80 && battery<=90){
                    drawInCanvas(canvas, getdInteractive(8), centerX, centerY,
                            paint);
                }
                if(battery>90 && battery<=100){
                    drawInCanvas(canvas, getdInteractive(9), centerX, centerY,
                            paint);
                }
            }

        }
        canvas.restore();
    }

    private void loadPositions() {
        mBatteryAnalogPaintTelPos = WatchModelUtil.getPosition(getWatchModel(),"mPaintBatteryAnalogTel");
    }

    @Override
    public void setColor(Integer... color) {
        // Only the first colour is used; it tints every band image through the shared paint.
        resetColorFilter(color[0]);
    }


    public void startAnimation(){
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        valueAnimator.setDuration(1500);
        // The static frame delay of 25 ms applies to all ValueAnimators in the process, not only
        // to this one.
        ValueAnimator.setFrameDelay(25);
        valueAnimator.start();
    }

    @Override
    public void endAnimation() {
        // Cancelling only a running animator and then nulling it lets this run on every idle frame
        // and after an animation has finished.
        if(valueAnimator !=null && valueAnimator.isRunning()){
            valueAnimator.cancel();
        }
        valueAnimator =null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws on each animation tick so the band steps are shown.
        engine.invalidate();
    }

    private void resetColorFilter(int color) {
        // With multiply 0, each drawn pixel's RGB becomes the given colour while its alpha is
        // kept, e.g. 0xFFFF0000 turns the image solid red wherever it is opaque.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
        paint.setColorFilter(lightingColorFilter);
    }



    private void drawBitmapIcon(Canvas canvas, int centerX, int centerY, Bitmap sourceBitmap,TranslatePosition translatePosition, Paint paint) {
        // The position is the centre plus a per-model offset scaled by modX and modY, e.g. centreY
        // 200, translateY 30 and modY 2 give 260.
        canvas.drawBitmap(sourceBitmap
                ,centerX + (translatePosition.getTranslateX()*getWatchModel().getModX())
                ,centerY + (translatePosition.getTranslateY()*getWatchModel().getModY())
                ,paint);
    }
}
