/*
 * Draws up to four app shortcut icons in a row starting at the "shortcuts" position. It draws in
 * interactive mode only and only while configData enables shortcuts. The icons keep fixed slots in
 * the order the constructor receives them.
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

/**
 * A row of app shortcut icons (maps, keep, alarm, weather), shown when the config asks for
 * shortcuts. Missing icons are skipped.
 */
public class ShortcutsComponent extends DrawableComponent implements IRichFaceComponent {
    /**
     * Horizontal step between slots, in design units.
     */
    private static final float ICON_SPACING = 48;

    private final ConfigData configData;
    private final Bitmap[] shortcuts;
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ShortcutsComponent(ConfigData configData, Typeface typeface, Bitmap map, Bitmap keep, Bitmap alarm, Bitmap weather,
                              boolean isInAmbientMode, String label) {
        super(isInAmbientMode);
        this.configData = configData;
        this.shortcuts = new Bitmap[]{map, keep, alarm, weather};
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        // The setting is read on every frame, so turning shortcuts on or off shows on the next
        // draw.
        if (!configData.isShowShortcuts()) {
            return;
        }
        TranslatePosition first = WatchModelUtil.getPosition(getWatchModel(), "shortcuts");
        for (int i = 0; i < shortcuts.length; i++) {
            if (shortcuts[i] != null) {
                // x comes from the slot index, so a null icon leaves a 48-unit gap instead of
                // closing up. The weather icon is always 144 units right of the first slot.
                drawBitmapAt(canvas, centerX, centerY, shortcuts[i],
                        new TranslatePosition(first.getTranslateX() + i * ICON_SPACING, first.getTranslateY()), iconPaint);
            }
        }
    }

    /**
     * The icons are tinted in the first colour.
     */
    @Override
    public void setColor(Integer... colors) {
        // A LightingColorFilter with a multiply of 0 and the colour as the add sets every pixel's
        // red, green and blue to the colour and keeps its alpha. Each icon becomes a flat
        // silhouette in that colour.
        iconPaint.setColorFilter(new LightingColorFilter(0, colors[0]));
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }
}
