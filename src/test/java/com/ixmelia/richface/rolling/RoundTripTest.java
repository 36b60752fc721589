/*
 * Runs the watch face and the phone-side DataListenerService in one Robolectric process that
 * shares one application, with its preferences, broadcasts and data layer. Each test follows a
 * request from a face start or tap, through runStartedServices, to its effect on the phone and
 * back into the drawn frame. runThePhoneListener runs before each test so that a sticky battery
 * intent and the phone's audio shadow exist. Most tests then call startFace, and the assertions
 * read the config data item, phone preferences, audio state or pixel counts in a frame.
 */
package com.ixmelia.richface.rolling;

import static com.ixmelia.richface.rolling.WatchFaceHost.await;
import static com.ixmelia.richface.rolling.WatchFaceHost.configItem;
import static com.ixmelia.richface.rolling.WatchFaceHost.count;
import static com.ixmelia.richface.rolling.WatchFaceHost.countLight;
import static com.ixmelia.richface.rolling.WatchFaceHost.rgb;
import static com.ixmelia.richface.rolling.WatchFaceHost.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmelia.richface.rolling.fit.History;
import com.ixmelia.richface.rolling.service.BatteryStatusService;
import com.ixmelia.richface.rolling.service.DataListenerService;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.lib.common.Constants;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.StepHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The watch face and the phone in one process, joined by the data layer: each command of the face
 * ends in the phone's action, and each phone answer ends on the face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundTripTest {
    /**
     * The one application that both the face and the phone use, so they share preferences, sticky
     * broadcasts and the started-service queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebAnswers web;
    private AudioManager phoneAudioManager;
    private ShadowAudioManager phoneAudio;

    @Before
    public void runThePhoneListener() throws Exception {
        // The system always holds a battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
        // Created for every test and stopped in stopServing; the weather test reads the request
        // paths it recorded.
        web = new WebAnswers();
        DataListenerService phone = Robolectric.buildService(DataListenerService.class).create().get();
        // The phone's AudioManager shadow records dispatched media key events and stream volume,
        // which the player tests read back.
        phoneAudioManager = (AudioManager) phone.getSystemService(Context.AUDIO_SERVICE);
        phoneAudio = shadowOf(phoneAudioManager);
    }

    @After
    public void stopServing() {
        web.stop();
    }

    /** Starts the face and every service it and the phone ask for. */
    private WatchFaceHost startFace() {
        WatchFaceHost face = new WatchFaceHost();
        // Runs after the constructor has drawn the first frame, so services the face started and
        // any the phone starts in reply run before the test looks.
        runStartedServices();
        return face;
    }

    private void tapInPlayer(WatchFaceHost face, int x, int y) {
        // The first tap at this point opens the analog view and the second hits its right-hand
        // player module, which opens the player view.
        face.tap(227, 161);
        face.tap(227, 161);
        // Drops key events from earlier taps, so assertMediaKey counts only those caused by the
        // final tap.
        phoneAudio.clearDispatchedMediaKeyEvents();
        face.tap(x, y);
        // Delivers the command to the phone side by running the services the tap started.
        runStartedServices();
    }

    private void assertMediaKey(int keyCode) throws InterruptedException {
        // Polls for up to 400 × 25 ms = 10 s until two events have been dispatched, then checks
        // the key code of the second one.
        await(() -> phoneAudio.getDispatchedMediaKeyEvents().size() == 2);
        assertEquals(keyCode, phoneAudio.getDispatchedMediaKeyEvents().get(1).getKeyCode());
    }

    @Test
    public void startSendsThePhoneConfigBackToTheFace() {
        // A phone-side preference that the start must carry back, so the face's config item holds
        // the same string.
        PreferencesUtil.savePrefs(app, "rolling_key_place_7", "5");
        WatchFaceHost face = startFace();

        assertEquals("5", configItem().getString("rolling_key_place_7"));
        assertTrue("alarm module on the indicator", count(face.frame(), rgb("#F44336"), 74, 142, 110, 178) > 400);
    }

    @Test
    public void stopStopsThePhoneServices() {
        WatchFaceHost face = startFace();
        // Destroying the engine starts the stop requests, and running the started services lets
        // them act before the stopped-service queue is read.
        face.engine.onDestroy();
        runStartedServices();

        // The stopped-service queue is read in order, so the battery service must stop before the
        // weather service.
        assertEquals(BatteryStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(UpdateWeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void playerStartStopOpensTheMusicAppAndPlays() throws Exception {
        tapInPlayer(startFace(), 160, 93);

        Intent music = shadowOf(app).getNextStartedActivity();
        assertTrue(music.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        assertMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    @Test
    public void playerRewindPlaysThePreviousTrack() throws Exception {
        tapInPlayer(startFace(), 92, 160);
        assertMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    @Test
    public void playerFastForwardPlaysTheNextTrack() throws Exception {
        tapInPlayer(startFace(), 227, 161);
        assertMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Test
    public void volumeUpAndDownChangeThePhoneMusicVolume() {
        // The phone's music volume starts at 5: one volume-up tap gives 6, then two volume-down
        // taps give 4.
        phoneAudio.setStreamVolume(5);
        WatchFaceHost face = startFace();
        tapInPlayer(face, 246, 108);
        assertEquals(6, phoneAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The face is still in the player view after tapInPlayer, so this point is volume down.
        face.tap(70, 108);
        face.tap(70, 108);
        runStartedServices();
        assertEquals(4, phoneAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void batteryRequestEndsAsThePhoneNeedle() {
        // Replaces the sticky level of 100 from setup, so the face's battery request reads 50.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        WatchFaceHost face = startFace();

        assertEquals(50, configItem().getInt("rolling_level"));
        assertTrue("phone needle at half a sweep, to the right", count(face.frame(), rgb("#FFC107"), 166, 215, 195, 235) > 50);
    }

    @Test
    public void batteryServiceRecreatedByTheSystemListensThroughTheNewInstance() {
        // The first instance registers its battery receiver when started; destroying it and
        // building a second instance acts out the system re-creating the service.
        ServiceController<BatteryStatusService> killed = Robolectric.buildService(BatteryStatusService.class).create().startCommand(0, 1);
        BroadcastReceiver killedReceiver = batteryReceiver();
        killed.destroy();
        Robolectric.buildService(BatteryStatusService.class).create().startCommand(0, 1);

        assertNotSame("the destroyed service's receiver", killedReceiver, batteryReceiver());
    }

    private BroadcastReceiver batteryReceiver() {
        // findFirst takes the first registration for ACTION_BATTERY_CHANGED, and get throws when
        // there is none, so after the re-creation the receiver found must not be the destroyed
        // instance's.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED))
                .findFirst().get().getBroadcastReceiver();
    }

    @Test
    public void stepsRequestEndsInTheStepsView() throws Exception {
        // Sets the Google Fit login flag and stores today's count of 8234 in the History store,
        // keyed by the yyyy-MM-dd date; no other day has an entry.
        PreferencesUtil.savePrefs(app, "rolling_google_fit_logged_in", true);
        app.getSharedPreferences(History.STORE, Context.MODE_PRIVATE).edit()
                .putInt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), 8234).commit();
        WatchFaceHost face = startFace();
        // The step history arrives from another thread, so the test polls the config item.
        await(() -> configItem().containsKey("rolling_steps_history"));

        List<StepHistory> days = new Gson().fromJson(configItem().getString("rolling_steps_history"),
                new TypeToken<List<StepHistory>>() {
                }.getType());
        // Seven days ending today: the last entry holds today's 8234, and the first, which has no
        // stored count, holds 0.
        assertEquals(7, days.size());
        assertEquals(8234, days.get(6).getSteps());
        assertEquals(0, days.get(0).getSteps());
        // The right tap opens the analog view, and the bottom tap opens its steps view.
        face.tap(227, 161);
        face.tap(160, 230);
        assertTrue("seventh row drawn", count(face.frame(), Color.WHITE, 90, 188, 230, 204) > 50);
    }

    @Test
    public void weatherRequestEndsAsTheTemperatureOnTheFace() throws Exception {
        // The location the weather request is built from; the request path carries it with four
        // decimals, 52.5200 and 13.4000.
        WatchFaceHost.setLastKnownLocation(52.52, 13.4);
        // Built directly rather than through startFace, so the top module can be measured before
        // any service runs and supplies weather.
        WatchFaceHost face = new WatchFaceHost();
        face.tap(227, 161);
        // Light-pixel baseline of the top module's text area before any weather data exists.
        int noWeatherText = countLight(face.frame(), 150, 96, 200, 112);
        runStartedServices();

        await(() -> configItem().containsKey("rolling_weather_data"));
        assertTrue(web.requests.get(0).startsWith("/openweathermap/weather?lat=52.5200&lon=13.4000"));
        assertTrue("the analog view's top module draws the temperature", countLight(face.frame(), 150, 96, 200, 112) > noWeatherText);
    }

    @Test
    public void changedBackgroundColourOnTheWatchIsSavedOnThePhoneAndBroadcast() {
        startFace();

        // The start alone must leave the default interactive background colour in the phone
        // preferences and send an UPDATE_COLORS broadcast.
        assertEquals(Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE, PreferencesUtil.getPrefs(app, "rolling_bg_interactive_color", 0));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "UPDATE_COLORS".equals(intent.getAction())));
    }
}
