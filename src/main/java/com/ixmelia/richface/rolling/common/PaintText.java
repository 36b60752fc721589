package com.ixmelia.richface.rolling.common;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A text paint that draws at a layout position.
 */
public class PaintText extends Paint {

    /**
     * Draws text at (x, y) shifted by the position, both offsets scaled by mod.
     */
    public void onDrawText(Canvas canvas, String text, float x, float y, TranslatePosition position, float mod) {
        canvas.drawText(text, x + position.getTranslateX() * mod, y + position.getTranslateY() * mod, this);
    }
}
