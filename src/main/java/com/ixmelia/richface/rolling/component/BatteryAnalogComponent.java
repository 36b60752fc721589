/*
 * Draws two needle images around a point 70 model-scaled units below the centre, one rotated by
 * the watch battery level and one by the phone level, both taken from the draw parameters. In
 * interactive mode it draws only when the configuration is digital. While the 1.5-second animator
 * from startAnimation runs, both angles grow from zero toward their targets, and each animation
 * frame invalidates the engine to force a redraw. Ambient mode always draws both needles at their
 * final angles.
 */
package com.ixmelia.richface.rolling.component;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.component.DrawableAnalogComponent;
import com.ixmelia.richface.rolling.common.component.IRichFaceComponent;

public class BatteryAnalogComponent extends DrawableAnalogComponent implements IRichFaceComponent, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator valueAnimator = null;
    private Paint paint;
    private ConfigData configData;

    Integer color;
    private CanvasWatchFaceService.Engine engine;


    public BatteryAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap, boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(drawableInteractiveMap,isInAmbientMode,drawableAmbientMap);
        paint = new Paint();
        this.configData = configData;
        this.engine = engine;

        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // params[0] is the watch level and params[1] the phone level, both Integer; fewer than two
        // entries or other types throw.
        float batteryPhone = (Integer) params[1];
        // The watch angle uses 100 minus the level, so a full level gives no rotation.
        float battery = 100-((Integer) params[0]);

        //draw
        {
            // save and restore keep this rotation from adding to the next needle's transform.
            canvas.save();
            canvas.translate(centerX, centerY+(70* getWatchModel().getModY()));

            // The angle is negative, so the needle turns counter-clockwise: level 40 gives battery
            // 60, and -165*0.6 = -99 degrees.
            canvas.rotate(165*(-battery/100), 0, 0);
            drawInCanvas(canvas, getdInteractive(0), 0, 0,
                    paint);
            canvas.restore();
        }
        {
            canvas.save();
            canvas.translate(centerX, centerY+(70*getWatchModel().getModY()));
            // The phone needle turns clockwise: level 50 gives 82.5 degrees, up to 165 degrees at
            // 100.
            canvas.rotate(165*(batteryPhone/100), 0, 0);
            drawInCanvas(canvas, getdInteractive(0), 0, 0,
                    paint);
            canvas.restore();
        }

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        float batteryPhone = (Integer) params[1];
        float battery = 100-((Integer) params[0]);

        // The animated fraction runs from 0 to 1 with deceleration, so at fraction 0.5 a value of
        // 60 is drawn as 30; when the animator is idle, it is cleared here.
        if(valueAnimator !=null && valueAnimator.isRunning()){
            battery = battery*((Float)valueAnimator.getAnimatedValue());
            batteryPhone = batteryPhone*((Float)valueAnimator.getAnimatedValue());
        }else{
            endAnimation();
        }

        if(configData.isDigital()) {
            //draw
            {
                canvas.save();
                canvas.translate(centerX, centerY + (70 * getWatchModel().getModY()));

                canvas.rotate(165 * (-battery / 100), 0, 0);
                drawInCanvas(canvas, getdInteractive(0), 0, 0,
                        paint);
                canvas.restore();
            }
            {
                canvas.save();
                canvas.translate(centerX, centerY + (70 * getWatchModel().getModY()));
                canvas.rotate(165 * (batteryPhone / 100), 0, 0);
                drawInCanvas(canvas, getdInteractive(0), 0, 0,
                        paint);
                canvas.restore();
            }
        }
    }


    @Override
    public void setColor(Integer... color) {
        this.color = color[0];
    }



    public void startAnimation(){
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        valueAnimator.setDuration(1500);
        // setFrameDelay is static, so the 25 ms delay applies to every ValueAnimator in the
        // process.
        ValueAnimator.setFrameDelay(25);
        valueAnimator.start();
    }

    @Override
    public void endAnimation() {
        // This works when no animation was ever started; valueAnimator always ends up null.
        if(valueAnimator !=null && valueAnimator.isRunning()){
            valueAnimator.cancel();
        }
        valueAnimator =null;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation tick requests a redraw, which is what advances the needles on screen.
        engine.invalidate();
    }

}
