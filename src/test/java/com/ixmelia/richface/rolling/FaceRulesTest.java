/*
 * Robolectric tests with native graphics, so Bitmaps drawn by the face hold real pixels for the
 * assertions to probe. They drive a WatchFaceHost through taps, draw single components onto plain
 * Bitmaps, and move the shadow SystemClock to test timing without waiting.
 */
package com.ixmelia.richface.rolling;

import static com.ixmelia.richface.rolling.WatchFaceHost.configItem;
import static com.ixmelia.richface.rolling.WatchFaceHost.count;
import static com.ixmelia.richface.rolling.WatchFaceHost.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;

import com.ixmelia.richface.rolling.common.ConfigData;
import com.ixmelia.richface.rolling.common.WatchModel;
import com.ixmelia.richface.rolling.common.WatchModelUtil;
import com.ixmelia.richface.rolling.common.util.BitmapUtil;
import com.ixmelia.richface.rolling.component.HourAnalogComponent;
import com.ixmelia.richface.rolling.component.StopWatchComponent;
import com.ixmelia.richface.rolling.util.JobTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The rules the face's jobs rest on: tap areas and the way back, scaling, hand turns, the
 * stopwatch and the weather request interval.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRulesTest {
    /**
     * Expected colours: the views' background is probed at pixel (5, 5), and the stopwatch
     * module's colour is looked for inside the left module's box.
     */
    private static final int VIEWS_BACKGROUND = rgb("#212121");
    private static final int STOPWATCH_MODULE = rgb("#FF9800");

    @Test
    public void bottomTapReturnsToTheClockAViewWasOpenedFromAndTapsOutsideTheAreasDoNothing() {
        WatchFaceHost face = new WatchFaceHost();
        // A tap at the top left leaves the face in digital mode, as the config item shows.
        face.tap(10, 10);
        assertTrue(configItem().getBoolean("rolling_digital"));

        face.tap(92, 160);
        assertEquals("forecast from the digital indicator", VIEWS_BACKGROUND, face.frame().getPixel(5, 5));
        face.tap(160, 230);
        assertTrue("back to digital", configItem().getBoolean("rolling_digital"));
        // With the digital clock back, the left module's box from (68, 136) to (116, 184) holds
        // none of the stopwatch colour.
        assertEquals(0, count(face.frame(), STOPWATCH_MODULE, 68, 136, 116, 184));

        face.tap(227, 161);
        face.tap(160, 230);
        assertEquals("steps from the analog module", VIEWS_BACKGROUND, face.frame().getPixel(5, 5));
        face.tap(160, 230);
        assertFalse("back to analog", configItem().getBoolean("rolling_digital"));
        // Back on the analog clock, the stopwatch colour shows again in the same box.
        assertTrue(count(face.frame(), STOPWATCH_MODULE, 68, 136, 116, 184) > 1000);
    }

    @Test
    public void layoutAndTapAreasScaleWithTheSurface() {
        // 1.25 is 400 divided by 320, so the design coordinates used in these tests are for a
        // 320-pixel surface.
        assertEquals(1.25f, WatchModelUtil.getWatchModel(400, 400, true).getModX(), 0f);
        WatchFaceHost face = new WatchFaceHost(400);
        // (284, 201) is the design tap (227, 161) times 1.25, rounded: 227 × 1.25 = 283.75 and 161
        // × 1.25 = 201.25.
        face.tap(284, 201);

        Bitmap frame = face.frame();
        assertEquals("background scaled to the surface", rgb("#37474F"), frame.getPixel(395, 395));
        // The box is the design box scaled by 1.25: 68 to 85, 116 to 145, 136 to 170 and 184 to
        // 230.
        assertTrue("left module scaled 1.25 times at its design place", count(frame, STOPWATCH_MODULE, 85, 170, 145, 230) > 2300);
    }

    @Test
    public void hourHandTurnsOnceInTwelveOrTwentyFourHours() {
        ConfigData configData = new ConfigData();
        SparseArray<Bitmap> hands = new SparseArray<>();
        Bitmap[] loaded = BitmapUtil.loadBitmaps(R.array.hourHandIds, RuntimeEnvironment.getApplication().getResources());
        for (int i = 0; i < loaded.length; i++) {
            hands.put(i, loaded[i]);
        }
        HourAnalogComponent hourHand = new HourAnalogComponent(null, configData, hands, true, hands);

        Bitmap twelve = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The test reads 6 and 0 as six o'clock; on a 12-hour dial that is half a turn, so the
        // hand covers the pixel 40 below the centre.
        hourHand.drawComponent(new Canvas(twelve), 160, 160, false, new WatchModel(1, 1), 6, 0);
        assertEquals("six o'clock points down", Color.WHITE, twelve.getPixel(160, 200));

        configData.setUse24hFormat(true);
        Bitmap twentyFour = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        hourHand.drawComponent(new Canvas(twentyFour), 160, 160, false, new WatchModel(1, 1), 6, 0);
        // On a 24-hour dial six is a quarter turn, so the hand covers the pixel 40 right of the
        // centre.
        assertEquals("six of twenty-four points right", Color.WHITE, twentyFour.getPixel(200, 160));
    }

    @Test
    public void stopwatchAddsUpItsRunsUntilReset() {
        ConfigData configData = new ConfigData();
        StopWatchComponent stopWatch = new StopWatchComponent(null, configData, true, new SparseArray<Bitmap>());

        // The stopwatch runs 2 s, pauses 5 s, then runs again; after 1 more second the total is 2
        // + 1 = 3 s, since the paused 5 s are not counted.
        stopWatch.stopOrPlay();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        stopWatch.stopOrPlay();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        stopWatch.stopOrPlay();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(configData.isStopWatchRunning());
        assertEquals(3000, stopWatch.getElapsedMillis());

        // Reset clears both the running flag and the total.
        stopWatch.resetStopWatch();
        assertFalse(configData.isStopWatchRunning());
        assertEquals(0, stopWatch.getElapsedMillis());
    }

    @Test
    public void weatherIsRequestedAtMostOncePerRefreshIntervalCountingFromTheLastWeather() {
        ConfigData configData = new ConfigData();
        // One hour is 3,600,000 ms.
        configData.weatherUpdateTime = (int) Duration.ofHours(1).toMillis();
        JobTrigger jobTrigger = JobTrigger.get();
        // JobTrigger is a shared singleton, so init() resets it to never and earlier tests leave
        // no time behind.
        jobTrigger.init();

        assertTrue("at once after start", jobTrigger.shouldTriggerWeatherRequest(configData));
        assertFalse(jobTrigger.shouldTriggerWeatherRequest(configData));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertFalse(jobTrigger.shouldTriggerWeatherRequest(configData));
        // Resetting the time here makes the next 59 minutes fail again, though 118 minutes have
        // passed since the first request.
        jobTrigger.setLastWeatherUpdateTimeNow();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertFalse("counted from the weather received", jobTrigger.shouldTriggerWeatherRequest(configData));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // At exactly 60 minutes the gap is no longer less than the interval, so a request is due.
        assertTrue(jobTrigger.shouldTriggerWeatherRequest(configData));
    }
}
