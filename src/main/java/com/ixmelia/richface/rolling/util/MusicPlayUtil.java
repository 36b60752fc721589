/*
 * Sends media key presses through the system AudioManager, so the app that holds media focus
 * skips, goes back, pauses or plays; each public method only picks the key code.
 */
package com.ixmelia.richface.rolling.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Controls the phone's music player through media key events, as a headset button would.
 */
public final class MusicPlayUtil {

    private MusicPlayUtil() {
    }

    public static void nextMusicPlay(Context context) {
        pressMediaKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void prevMusicPlay(Context context) {
        pressMediaKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public static void pauseMusicPlay(Context context) {
        pressMediaKey(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public static void startMusicPlay(Context context) {
        pressMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    private static void pressMediaKey(Context context, int keyCode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A down event followed by an up event makes one complete press; sending only the down
        // could leave the key seen as held.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
