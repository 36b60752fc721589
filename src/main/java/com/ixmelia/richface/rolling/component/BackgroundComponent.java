/*
 * Draws the full background bitmap at the given origin, choosing the ambient or the interactive
 * image.
 */
package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundComponent {

    public static void drawInCanvas(Canvas canvas,boolean isInAmbientMode,Paint backgroundPaint,Bitmap backgroundBitmap, Bitmap backgroundAmbientBitmap,int x, int y) {
        if (!isInAmbientMode) {
            canvas.drawBitmap(backgroundBitmap, x, y, backgroundPaint);
        } else {
            // Ambient drawing passes no paint, so the interactive paint's settings are not
            // applied.
            canvas.drawBitmap(backgroundAmbientBitmap,x,y, null);
        }

    }

}
