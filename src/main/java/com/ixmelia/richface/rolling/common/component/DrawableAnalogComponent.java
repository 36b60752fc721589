package com.ixmelia.richface.rolling.common.component;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.richface.rolling.common.ConfigData;

/**
 * Base of the components that turn a bitmap about a pivot. Each bitmap turns about its own
 * middle, so a hand image holds the hand in its upper half. startAnimation sweeps the hands in
 * from zero.
 */
public abstract class DrawableAnalogComponent extends DrawableComponent implements ValueAnimator.AnimatorUpdateListener {
    private final SparseArray<Bitmap> drawableInteractiveMap;
    private final SparseArray<Bitmap> drawableAmbientMap;
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CanvasWatchFaceService.Engine engine;
    private ConfigData configData;
    private ValueAnimator valueAnimator;

    public DrawableAnalogComponent(SparseArray<Bitmap> drawableInteractiveMap, boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(isInAmbientMode);
        this.drawableInteractiveMap = drawableInteractiveMap;
        this.drawableAmbientMap = drawableAmbientMap;
    }

    protected DrawableAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                                      boolean isInAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        this(drawableInteractiveMap, isInAmbientMode, drawableAmbientMap);
        this.engine = engine;
        this.configData = configData;
    }

    public Bitmap getdInteractive(int index) {
        return drawableInteractiveMap.get(index);
    }

    public Bitmap getdAmbient(int index) {
        return drawableAmbientMap.get(index);
    }

    /**
     * The bitmap of the hands style chosen in the config.
     */
    protected Bitmap getHand(boolean ambient) {
        int handsStyle = Integer.parseInt(configData.getWatchHands());
        return ambient ? getdAmbient(handsStyle) : getdInteractive(handsStyle);
    }

    /**
     * Draws the bitmap centred on (x, y).
     */
    public void drawInCanvas(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, paint);
    }

    /**
     * Turns the bitmap clockwise about (pivotX, pivotY) by the given share of a full turn, scaled
     * by the sweep while it runs.
     */
    protected void drawTurned(Canvas canvas, Bitmap bitmap, float pivotX, float pivotY, float shareOfTurn) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            shareOfTurn *= (Float) valueAnimator.getAnimatedValue();
        } else {
            endAnimation();
        }
        canvas.save();
        canvas.rotate(360f * shareOfTurn, pivotX, pivotY);
        drawInCanvas(canvas, bitmap, pivotX, pivotY, handPaint);
        canvas.restore();
    }

    /**
     * Tints the bitmaps in the first colour, keeping their alpha.
     */
    public void setColor(Integer... colors) {
        handPaint.setColorFilter(new LightingColorFilter(0, colors[0]));
    }

    public void startAnimation() {
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        valueAnimator.setDuration(1500);
        valueAnimator.start();
    }

    public void endAnimation() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        valueAnimator = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        engine.invalidate();
    }
}
