package com.ixmelia.richface.rolling.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundComponent {

    /**
     * Interactive mode draws with backgroundPaint; ambient mode draws the ambient bitmap with no
     * paint. (x, y) is the top-left corner in both cases.
     */
    public static void drawInCanvas(Canvas canvas,boolean mIsInAmbientMode,Paint backgroundPaint,Bitmap mBackgroundScaledBitmap, Bitmap mBackgroundScaledBitmapAmbient,int x, int y) {
        if (!mIsInAmbientMode) {
            canvas.drawBitmap(mBackgroundScaledBitmap, x, y, backgroundPaint);
        } else {
            canvas.drawBitmap(mBackgroundScaledBitmapAmbient,x,y, null);
        }

    }

}
