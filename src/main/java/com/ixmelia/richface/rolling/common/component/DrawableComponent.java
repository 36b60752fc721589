package com.ixmelia.richface.rolling.common.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixmelia.richface.rolling.common.TranslatePosition;
import com.ixmelia.richface.rolling.common.WatchModel;

/**
 * Base of the face's components: a draw goes to the ambient or the interactive variant, and the
 * watch model of the last draw scales positions.
 */
public abstract class DrawableComponent {
    private WatchModel watchModel;

    public DrawableComponent(boolean isInAmbientMode) {
    }

    public void drawComponent(Canvas canvas, int centerX, int centerY, boolean isInAmbientMode, WatchModel watchModel, Object... params) {
        this.watchModel = watchModel;
        if (isInAmbientMode) {
            drawComponentAmbientMode(canvas, centerX, centerY, params);
        } else {
            drawComponentInteractiveMode(canvas, centerX, centerY, params);
        }
    }

    protected abstract void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params);

    protected abstract void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params);

    protected WatchModel getWatchModel() {
        return watchModel;
    }

    /**
     * Draws the bitmap with its top-left corner at the centre plus the scaled position.
     */
    protected void drawBitmapAt(Canvas canvas, int centerX, int centerY, Bitmap bitmap, TranslatePosition position, Paint paint) {
        canvas.drawBitmap(bitmap, centerX + position.getTranslateX() * watchModel.getModX(),
                centerY + position.getTranslateY() * watchModel.getModY(), paint);
    }
}
