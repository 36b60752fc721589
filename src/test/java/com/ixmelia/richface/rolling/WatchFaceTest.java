/*
 * Drives the watch face alone through WatchFaceHost on a 320 px surface. It checks behaviour
 * through pixel colours in regions of drawn frames, the config data item, preferences, started
 * services and the looper schedule. Config changes go through overwriteConfig, which rewrites
 * chosen keys of the config item and idles the main looper so the face applies them before the
 * next frame. The right point opens the analog view, whose left, right, top and bottom modules
 * open the stopwatch, player, forecast and steps views, and a bottom tap in the stopwatch view
 * goes back.
 */
package com.ixmelia.richface.rolling;

import static com.ixmelia.richface.rolling.WatchFaceHost.CONFIG_PATH;
import static com.ixmelia.richface.rolling.WatchFaceHost.client;
import static com.ixmelia.richface.rolling.WatchFaceHost.configItem;
import static com.ixmelia.richface.rolling.WatchFaceHost.count;
import static com.ixmelia.richface.rolling.WatchFaceHost.idle;
import static com.ixmelia.richface.rolling.WatchFaceHost.rgb;
import static com.ixmelia.richface.rolling.WatchFaceHost.startedCommands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.manager.DigitalWatchFaceUtil;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.StepHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * The watch face's jobs, driven as the Wear host drives it on a 320 px surface (one pixel per
 * design unit).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * The colours the tests look for; the tests expect pixel (5,5), a corner, to show the
     * background colour of the current mode.
     */
    private static final int FREE_BACKGROUND = rgb("#37474F");
    private static final int VIEWS_BACKGROUND = rgb("#212121");
    private static final int AMBIENT_FREE_BACKGROUND = rgb("#0B140B");
    private static final int AMBIENT_PREMIUM_BACKGROUND = rgb("#000000");
    private static final int NEEDLE = rgb("#FFC107");
    private static final int NO_WEATHER_ICON = rgb("#9E9E9E");
    private static final int SUNNY_ICON = rgb("#FFD600");
    private static final int PLAY_ICON = rgb("#66BB6A");
    private static final int PAUSE_ICON = rgb("#FFCA28");

    /**
     * Rewrites only the given keys of the config item at CONFIG_PATH and keeps the rest, then
     * idles the main looper so the face has applied the change before the test draws.
     */
    private static void overwriteConfig(DataMap keys) {
        DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(client(), keys, CONFIG_PATH);
        idle();
    }

    /**
     * Builds a one-key DataMap, using the put method for the value's type; any value that is not a
     * Boolean or an Integer is cast to String, so other types throw ClassCastException.
     */
    private static DataMap config(String key, Object value) {
        DataMap config = new DataMap();
        if (value instanceof Boolean) {
            config.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            config.putInt(key, (Integer) value);
        } else {
            config.putString(key, (String) value);
        }
        return config;
    }

    /**
     * Serialised weather with fixed temperatures, unit and city. symbol is the current condition,
     * and forecastSymbols are the forecast conditions that go with the two forecast temperatures;
     * in these tests symbol 1 draws as SUNNY_ICON.
     */
    private static String weatherJson(int symbol, Integer... forecastSymbols) {
        return new Gson().toJson(new CurrentWeatherData(23.4f, 21f, "C", symbol, "Berlin",
                Arrays.asList(24f, 19f), Arrays.asList(forecastSymbols)));
    }

    /**
     * Counts registrations that listen for timezone or battery changes: the face holds two while
     * visible and none once hidden.
     */
    private static long faceReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_TIMEZONE_CHANGED)
                        || receiver.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
    }

    @Test
    public void digitalViewDrawsBackgroundDateIndicatorRingsAndNeedles() {
        Bitmap frame = new WatchFaceHost().frame();

        assertEquals(FREE_BACKGROUND, frame.getPixel(5, 5));
        assertTrue("weekday dial", count(frame, NEEDLE, 128, 58, 192, 122) > 0);
        assertTrue("battery needles", count(frame, NEEDLE, 120, 190, 200, 270) > 0);
        assertTrue("indicator shows the weather module", count(frame, NO_WEATHER_ICON, 89, 144, 125, 180) > 0);
        assertTrue("date", count(frame, Color.WHITE, 150, 140, 260, 190) > 0);
        assertTrue("second hand in the background colour", count(frame, rgb("#1875D1"), 0, 0, 320, 320) > 0);
    }

    @Test
    public void smoothSecondsRedrawEvery80Milliseconds() {
        WatchFaceHost face = new WatchFaceHost();
        // Smooth seconds is switched on, then leaving ambient mode lets the face schedule its next
        // redraw, which must fall 80 ms after the current uptime.
        overwriteConfig(config("rolling_smooth_seconds", true));
        face.engine.onAmbientModeChanged(false);
        idle();
        assertEquals(80, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void ambientModeShowsAmbientBackgroundOrWithFullAmbientTheFaceBackground() {
        WatchFaceHost face = new WatchFaceHost();
        // Ambient mode shows the ambient free background; once full ambient is on, the same
        // ambient frame shows the normal free background.
        face.engine.onAmbientModeChanged(true);
        assertEquals(AMBIENT_FREE_BACKGROUND, face.frame().getPixel(5, 5));

        overwriteConfig(config("rolling_full_ambient", true));
        assertEquals(FREE_BACKGROUND, face.frame().getPixel(5, 5));
    }

    @Test
    public void rightTapShowsAnalogViewWithTheFourModules() {
        WatchFaceHost face = new WatchFaceHost();
        // Weather symbol 1 is put in the config first, so the top module draws the sunny icon and
        // its text.
        overwriteConfig(config("rolling_weather_data", weatherJson(1)));
        face.tap(227, 161);
        Bitmap frame = face.frame();

        assertTrue("stopwatch module left", count(frame, rgb("#FF9800"), 68, 136, 116, 184) > 1000);
        assertTrue("player module right", count(frame, rgb("#FF4081"), 203, 138, 251, 186) > 1000);
        assertTrue("steps module bottom", count(frame, rgb("#76FF03"), 136, 206, 184, 254) > 1000);
        assertTrue("weather icon top", count(frame, SUNNY_ICON, 151, 71, 187, 107) > 500);
        assertTrue("weather text top", count(frame, Color.WHITE, 150, 96, 200, 112) > 0);
    }

    @Test
    public void moduleTapOpensItsViewOrLaunchesItsAppAndBottomTapGoesBack() {
        // Registers a launcher activity in the maps package so that a launch intent for it can
        // resolve.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.apps.maps.MapsActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, launcher);
        WatchFaceHost face = new WatchFaceHost();
        face.tap(227, 161);

        // The left module opens the stopwatch view, with the views background and the play icon
        // while it is stopped.
        face.tap(92, 160);
        Bitmap stopwatch = face.frame();
        assertEquals(VIEWS_BACKGROUND, stopwatch.getPixel(5, 5));
        assertTrue(count(stopwatch, PLAY_ICON, 144, 77, 176, 109) > 100);

        // A bottom tap in the stopwatch view returns to the analog view.
        face.tap(160, 230);
        assertTrue("back on the analog view", count(face.frame(), rgb("#FF9800"), 68, 136, 116, 184) > 1000);

        // With place 2 set to "7", the same right-module tap is expected to start an activity in
        // the maps package.
        overwriteConfig(config("rolling_key_place_2", "7"));
        face.tap(227, 161);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", started.getComponent().getPackageName());
    }

    @Test
    public void stopwatchTopTapStartsAndStopsCentreTapResets() {
        WatchFaceHost face = new WatchFaceHost();
        face.tap(227, 161);
        face.tap(92, 160);
        // The stopwatch frame at zero, compared at the end to prove the reset.
        Bitmap zero = face.frame();

        // The top tap starts the stopwatch; after the clock advances 5.3 s, the drawn time must
        // change and the pause icon must show.
        face.tap(160, 93);
        ShadowSystemClock.advanceBy(Duration.ofMillis(5300));
        Bitmap running = face.frame();
        assertTrue(count(running, PAUSE_ICON, 144, 77, 176, 109) > 100);
        assertFalse("time moved", zero.sameAs(running));

        // A second top tap stops it: three more seconds leave the frame unchanged, and the play
        // icon returns.
        face.tap(160, 93);
        Bitmap stopped = face.frame();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertTrue("time stands while stopped", stopped.sameAs(face.frame()));
        assertTrue(count(stopped, PLAY_ICON, 144, 77, 176, 109) > 100);

        // The centre tap resets the stopwatch, so the frame again equals the zero frame.
        face.tap(160, 150);
        assertTrue("reset to zero", zero.sameAs(face.frame()));
    }

    @Test
    public void playerTapsSendPlayerAndVolumeCommands() {
        WatchFaceHost face = new WatchFaceHost();
        // Two right taps open the analog view and then the player view; startedCommands then
        // drains the queue so that these starts are not counted.
        face.tap(227, 161);
        face.tap(227, 161);
        startedCommands();

        // Rewind, fast forward, start/stop, volume up and volume down; each tap starts a service
        // whose intent's extra keys name the command, collected in tap order.
        face.tap(92, 160);
        face.tap(227, 161);
        face.tap(160, 93);
        face.tap(246, 108);
        face.tap(70, 108);

        assertEquals(Arrays.asList("rolling_rewind_player", "rolling_ff_player", "rolling_start_stop_player",
                "/rolling_volume_up", "/rolling_volume_down"), startedCommands());
    }

    @Test
    public void forecastViewDrawsTheConfigWeather() {
        WatchFaceHost face = new WatchFaceHost();
        // Current symbol 1 with forecast symbols 4 and 6; the top tap in the analog view opens the
        // forecast view.
        overwriteConfig(config("rolling_weather_data", weatherJson(1, 4, 6)));
        face.tap(227, 161);
        face.tap(160, 93);
        Bitmap frame = face.frame();

        assertTrue("current weather", count(frame, SUNNY_ICON, 142, 48, 178, 84) > 500);
        assertTrue("first forecast", count(frame, rgb("#2979FF"), 50, 150, 86, 186) > 200);
        assertTrue("second forecast", count(frame, rgb("#E1F5FE"), 110, 150, 146, 186) > 100);
        assertTrue("temperature and city", count(frame, Color.WHITE, 100, 90, 220, 140) > 100);
    }

    @Test
    public void stepsViewDrawsTheConfigStepHistory() {
        WatchFaceHost face = new WatchFaceHost();
        face.tap(227, 161);
        face.tap(160, 230);
        // The second row's region is empty before any history exists.
        assertEquals("no second row without history", 0, count(face.frame(), Color.WHITE, 90, 88, 230, 104));

        // Two entries one day (86,400,000 ms) apart fill the second row.
        overwriteConfig(config("rolling_steps_history", new Gson().toJson(Arrays.asList(
                new StepHistory(0L, 8234), new StepHistory(86_400_000L, 10_020)))));
        assertTrue(count(face.frame(), Color.WHITE, 90, 88, 230, 104) > 50);
    }

    @Test
    public void startupFillsMissingConfigKeysWritesThemBackAndAppliesTheConfig() {
        // The stored item holds only three keys before the face starts.
        DataMap stored = config("rolling_key_place_1", "7");
        stored.putBoolean("rolling_premium", true);
        stored.putInt("rolling_bg", 2);
        WatchFaceHost.putConfigItem(stored);

        WatchFaceHost face = new WatchFaceHost();

        // The stored keys survive, and missing ones are filled with defaults (place 2 "1", screen
        // time 5000 ms, interactive on) and written back to the item.
        DataMap item = configItem();
        assertEquals("7", item.getString("rolling_key_place_1"));
        assertEquals("1", item.getString("rolling_key_place_2"));
        assertEquals(5000, item.getInt("rolling_screen_time"));
        assertTrue(item.getBoolean("rolling_use_interactive"));
        // rolling_bg 2 sets this background colour, and place 1 also reaches the preferences as
        // ConfigData.
        assertEquals(rgb("#4A148C"), face.frame().getPixel(5, 5));
        assertEquals("7", PreferencesUtil.getConfigData(RuntimeEnvironment.getApplication(), ConfigData.class).getPlaceHolderType1());

        // Overwriting rolling_bg alone keeps place 1 and changes the background to the colour for
        // 1.
        overwriteConfig(config("rolling_bg", 1));
        assertEquals("7", configItem().getString("rolling_key_place_1"));
        assertEquals(rgb("#1B5E20"), face.frame().getPixel(5, 5));
    }

    @Test
    public void configIsKeptInPreferencesAcrossARestart() {
        // Premium is set, the face is hidden and destroyed, and the item is replaced by an empty
        // map, so the new face can find premium only in preferences; the premium ambient
        // background shows that it did.
        WatchFaceHost first = new WatchFaceHost();
        overwriteConfig(config("rolling_premium", true));
        first.engine.onVisibilityChanged(false);
        first.engine.onDestroy();
        WatchFaceHost.putConfigItem(new DataMap());

        WatchFaceHost face = new WatchFaceHost();
        face.engine.onAmbientModeChanged(true);
        assertEquals(AMBIENT_PREMIUM_BACKGROUND, face.frame().getPixel(5, 5));
    }

    @Test
    public void tapHighlightWakeLockReceiversAndStyleOptions() {
        WatchFaceHost face = new WatchFaceHost();
        // Starting the face holds a wake lock and registers the two receivers that faceReceivers
        // counts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2L, faceReceivers());

        // With tap highlighting on, a touch at (60,260) changes that pixel, and a touch cancel
        // restores it.
        overwriteConfig(config("rolling_use_tap", true));
        int plain = face.frame().getPixel(60, 260);
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH, 60, 260, 0L);
        assertNotEquals(plain, face.frame().getPixel(60, 260));
        face.engine.onTapCommand(WatchFaceService.TAP_TYPE_TOUCH_CANCEL, 60, 260, 0L);
        assertEquals(plain, face.frame().getPixel(60, 260));

        // These style keys map to centred status bar and hotword gravity, a translucent peek and a
        // short peek card; premium off must turn tap events off.
        DataMap style = config("rolling_ok_center", true);
        style.putBoolean("rolling_transparent_peek", true);
        style.putBoolean("rolling_small_peek_card", true);
        style.putBoolean("rolling_premium", false);
        overwriteConfig(style);
        WatchFaceStyle applied = face.engine.getWatchFaceStyle();
        assertEquals(Gravity.CENTER, applied.getStatusBarGravity());
        assertEquals(Gravity.CENTER, applied.getHotwordIndicatorGravity());
        assertEquals(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT, applied.getPeekOpacityMode());
        assertEquals(WatchFaceStyle.PEEK_MODE_SHORT, applied.getCardPeekMode());
        assertFalse("taps need premium", applied.getAcceptsTapEvents());

        // Hiding the face unregisters both receivers.
        face.engine.onVisibilityChanged(false);
        assertEquals(0L, faceReceivers());
    }
}
