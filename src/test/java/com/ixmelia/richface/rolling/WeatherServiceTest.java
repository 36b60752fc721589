/*
 * Exercises the weather update service and the place search against a WebAnswers server that is
 * freshly started before each test and stopped after it. A weather update is driven by starting
 * the service, running the started services, then waiting until the service stops itself, so that
 * assertions see finished work. The checks cover the URLs asked, the data and time stored in
 * preferences, the broadcast, and the copy sent to the watch in the chosen unit. When the request
 * fails, or no location is known, nothing changes.
 */
package com.ixmelia.richface.rolling;

import static com.ixmelia.richface.rolling.WatchFaceHost.configItem;
import static com.ixmelia.richface.rolling.WatchFaceHost.countLight;
import static com.ixmelia.richface.rolling.WatchFaceHost.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.Gson;
import com.ixmelia.richface.rolling.json.PlaceResult;
import com.ixmelia.richface.rolling.location.LocationUtil;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.util.WeatherUtil;
import com.richface.watch.lib.common.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Arrays;

/**
 * The weather service and the place search against answers served on this machine at the
 * settings' address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebAnswers web;

    @Before
    public void serveAnswers() throws IOException {
        // A new server per test; stopServing releases the fixed port so the next test can bind it
        // again.
        web = new WebAnswers();
    }

    @After
    public void stopServing() {
        web.stop();
    }

    /**
     * The three steps must run in this order: starting the service only queues it, running it does
     * the work, and the wait lets the work finish before anything is read.
     */
    private void updateWeather() throws InterruptedException {
        UpdateWeatherService.startWeatherDataService(app);
        runStartedServices();
        WatchFaceHost.await(() -> shadowOf(WatchFaceHost.service(UpdateWeatherService.class)).isStoppedBySelf());
    }

    @Test
    public void automaticLocationWeatherIsStoredTimedBroadcastAndReachesTheFaceInTheChosenUnit() throws Exception {
        // Coordinates are asked with four decimals, 52.52 becoming "52.5200", and always with
        // units=metric, even when the unit chosen below is F.
        WatchFaceHost.setLastKnownLocation(52.52, 13.4);
        PreferencesUtil.savePrefs(app, "rolling_weather_unit", "F");
        WatchFaceHost face = new WatchFaceHost();
        runStartedServices();
        face.tap(227, 161);
        // Lit pixels in the rectangle 150,96 to 200,112 before any weather exists, kept as the
        // baseline for the last assertion.
        int noWeatherText = countLight(face.frame(), 150, 96, 200, 112);

        updateWeather();

        // Only the first request is checked here; index 0 is the current weather.
        assertEquals("/openweathermap/weather?lat=52.5200&lon=13.4000&units=metric", web.requests.get(0));
        CurrentWeatherData stored = WeatherUtil.getCurrentWeatherData(app);
        // Stored in Celsius exactly as served, whatever unit is chosen.
        assertEquals(20.0f, stored.getCurrentTemp(), 0f);
        // WebAnswers echoes the asked coordinates as the city name, which shows which place was
        // requested.
        assertEquals("52.5200,13.4000", stored.getCity());
        assertEquals(1, stored.symbol);
        // The served forecast has temperature 21 at dt 0, 22 at dt 10800 and 23 at dt 86400. One
        // value is kept per day, so 22, from the same day as 21, is dropped.
        assertEquals("one forecast a day", Arrays.asList(21f, 23f), stored.getForecastTemps());
        assertEquals(Arrays.asList(4, 6), stored.getForecastSymbols());
        assertTrue(PreferencesUtil.getPrefs(app, "rolling_weather_last_update", -1L) > 0);
        assertEquals("rolling_weather_last_update", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The watch copy is converted to F: 20 C gives 20·9/5+32 = 68, and 21 and 23 give 69.8 and
        // 73.4.
        CurrentWeatherData onWatch = new Gson().fromJson(configItem().getString("rolling_weather_data"), CurrentWeatherData.class);
        assertEquals(68.0f, onWatch.getCurrentTemp(), 0.01f);
        assertEquals(Arrays.asList(69.8f, 73.4f), onWatch.getForecastTemps());
        assertEquals("F", onWatch.unit);
        assertTrue("the analog view's top module draws the temperature", countLight(face.frame(), 150, 96, 200, 112) > noWeatherText);
    }

    @Test
    public void chosenCityIsAskedAtTheChosenProvider() throws Exception {
        // A last known location is set as well, but the selected location type wins: both
        // providers are asked for 46.9480, 7.4474.
        WatchFaceHost.setLastKnownLocation(52.52, 13.4);
        PreferencesUtil.savePrefs(app, "rolling_location_type", "rolling_selected_location");
        PreferencesUtil.savePrefs(app, "rolling_selected_city_latitude", "46.948");
        PreferencesUtil.savePrefs(app, "rolling_selected_city_longitude", "7.4474");

        PreferencesUtil.savePrefs(app, "rolling_weather_provider", "YR");
        updateWeather();
        PreferencesUtil.savePrefs(app, "rolling_weather_provider", "Yahoo");
        updateWeather();

        // Each provider makes two requests, weather then forecast, under its own path prefix.
        assertEquals(Arrays.asList("/yr/weather?lat=46.9480&lon=7.4474&units=metric", "/yr/forecast?lat=46.9480&lon=7.4474&units=metric",
                "/yahoo/weather?lat=46.9480&lon=7.4474&units=metric", "/yahoo/forecast?lat=46.9480&lon=7.4474&units=metric"), web.requests);
        // With no unit saved, the stored data says C.
        assertEquals("C", WeatherUtil.getCurrentWeatherData(app).unit);
    }

    @Test
    public void withoutALocationOrWhenTheRequestFailsNothingChanges() throws Exception {
        // Without a last known location no request is made at all.
        updateWeather();
        assertEquals("no location, no request", 0, web.requests.size());

        WatchFaceHost.setLastKnownLocation(52.52, 13.4);
        // With the server answering 500, only the weather request is made, nothing is stored, the
        // last update time keeps its -1 default and nothing is broadcast.
        web.failing = true;
        updateWeather();
        assertEquals(1, web.requests.size());
        assertNull(WeatherUtil.getCurrentWeatherData(app));
        assertEquals(-1L, PreferencesUtil.getPrefs(app, "rolling_weather_last_update", -1L));
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void placeSearchAnswersTheFoundPlacesBeforeItReturnsOrNullWhenItFails() {
        LocationUtil.init(app);
        // A one-element array, so the lambda can hand the callback's result back to the test.
        final PlaceResult[] found = new PlaceResult[1];
        // The result is asserted straight after this call without idling, which shows the callback
        // ran before the call returned.
        LocationUtil.findLocationsAutocomplete("Ber", result -> found[0] = result);
        // "Ber" matches Berlin and Bern but not Paris; index 1 is Bern in the served order.
        assertEquals(2, found[0].place.size());
        assertEquals("Bern", found[0].place.get(1).name);
        assertEquals(7.4474, found[0].place.get(1).lon, 0);

        web.failing = true;
        // Preset to a non-null value, so the null below proves the callback ran and delivered
        // null.
        found[0] = new PlaceResult();
        LocationUtil.findLocationsAutocomplete("Ber", result -> found[0] = result);
        assertNull(found[0]);
    }
}
