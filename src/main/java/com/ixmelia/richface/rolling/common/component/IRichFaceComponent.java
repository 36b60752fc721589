package com.ixmelia.richface.rolling.common.component;

import android.graphics.Canvas;

import com.ixmelia.richface.rolling.common.WatchModel;

/**
 * A part of the face that draws itself around the given centre.
 */
public interface IRichFaceComponent {
    void drawComponent(Canvas canvas, int centerX, int centerY, boolean isInAmbientMode, WatchModel watchModel, Object... params);

    void setColor(Integer... colors);

    void startAnimation();

    void endAnimation();
}
