/*
 * Draws the music control icons of the player page in interactive mode; ambient mode leaves the
 * page blank. Each control pairs a fixed index into controlIcons with a position key. drawControl
 * looks up both and draws the icon there. The back icon index comes from DigitalRichFaceService
 * and is shared with the other pages.
 */
package com.ixmelia.richface.rolling.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.DigitalRichFaceService;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.component.DrawableComponent;

/**
 * The player view: the controls of the phone's music on the tap areas that send them. Rewind on
 * the left, fast forward on the right, start or stop at the top, volume down and up at the upper
 * corners, back at the bottom.
 */
public class PlayerComponent extends DrawableComponent {
    /**
     * Indices into the controlIcons map. Index 1 is the pause icon that the stopwatch view uses,
     * and 1 and 4 are not drawn here.
     */
    private static final int PLAY_ICON = 0;
    private static final int REWIND_ICON = 2;
    private static final int FAST_FORWARD_ICON = 3;
    private static final int VOLUME_DOWN_ICON = 5;
    private static final int VOLUME_UP_ICON = 6;

    private final SparseArray<Bitmap> controlIcons;
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PlayerComponent(Context context, boolean isInAmbientMode, SparseArray<Bitmap> controlIcons, ConfigData configData, Typeface typeface) {
        super(isInAmbientMode);
        this.controlIcons = controlIcons;
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, int centerX, int centerY, Object... params) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, int centerX, int centerY, Object... params) {
        drawControl(canvas, centerX, centerY, REWIND_ICON, "controlLeft");
        drawControl(canvas, centerX, centerY, FAST_FORWARD_ICON, "controlRight");
        // The top slot shows the play icon whatever the playback state.
        drawControl(canvas, centerX, centerY, PLAY_ICON, "controlTop");
        drawControl(canvas, centerX, centerY, VOLUME_DOWN_ICON, "controlVolumeDown");
        drawControl(canvas, centerX, centerY, VOLUME_UP_ICON, "controlVolumeUp");
        drawControl(canvas, centerX, centerY, DigitalRichFaceService.CONTROL_BACK_ICON, "controlBottom");
    }

    private void drawControl(Canvas canvas, int centerX, int centerY, int icon, String positionKey) {
        // Looks up the bitmap by index and the offset by key on each call, and draws with the
        // shared filtered paint.
        drawBitmapAt(canvas, centerX, centerY, controlIcons.get(icon), WatchModelUtil.getPosition(getWatchModel(), positionKey), iconPaint);
    }
}
