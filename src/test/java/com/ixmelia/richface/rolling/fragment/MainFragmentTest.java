/*
 * Drives the phone app's MainActivity in the emulated Android runtime: it clicks and selects views
 * of MainFragment, then checks the saved preferences and the DataMap that configItem() reads from
 * the watch's side. Before each test a WebAnswers server starts and a ConfigDataListenerService is
 * created; afterwards the server stops. launch() must run before view() or fragment() is used,
 * because it sets the activity field. Premium options start disabled, so tests that touch them
 * first call purchasePremium(), which calls the purchase listener directly. select() advances the
 * looper so selection side effects land before the caller asserts.
 */
package com.ixmelia.richface.rolling.fragment;

import static com.ixmelia.richface.rolling.WatchFaceHost.await;
import static com.ixmelia.richface.rolling.WatchFaceHost.configItem;
import static com.ixmelia.richface.rolling.WatchFaceHost.idle;
import static com.ixmelia.richface.rolling.WatchFaceHost.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.ixmelia.richface.rolling.R;
import com.ixmelia.richface.rolling.WatchFaceHost;
import com.ixmelia.richface.rolling.WebAnswers;
import com.ixmelia.richface.rolling.activity.GoogleFitActivity;
import com.ixmelia.richface.rolling.activity.MainActivity;
import com.ixmelia.richface.rolling.common.service.ConfigDataListenerService;
import com.ixmelia.richface.rolling.util.IabResult;
import com.ixmelia.richface.rolling.util.Purchase;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.util.WeatherUtil;
import com.richface.watch.lib.common.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The phone app's settings screen as the app joins it: MainActivity with MainFragment, clicked and
 * selected, and what reaches the watch's side of the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebAnswers web;

    @Before
    public void serveAnswersAndRunTheWatchLink() throws Exception {
        web = new WebAnswers();
        // Created afresh for each test.
        Robolectric.buildService(ConfigDataListenerService.class).create();
    }

    @After
    public void stopServing() {
        web.stop();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; the following idle runs
        // work posted meanwhile.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private MainFragment fragment() {
        // Scans the attached fragments and fails the test if no MainFragment is among them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** A purchase can only come from the test's own call: the billing stand-in answers unpaid. */
    private void purchasePremium() {
        // Response 0 with a SKU_PREMIUM purchase is handed straight to the listener, as if billing
        // had succeeded.
        fragment().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(MainFragment.SKU_PREMIUM));
        idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Advances the main looper 50 ms so work posted by the selection, such as the
        // item-selected callback, runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void opensWithTheStoredSettingsWeatherTimeLocationAndFitStatus() {
        Calendar updated = Calendar.getInstance();
        // Expected back formatted as year-month-day hour:minute:second.
        updated.set(2026, Calendar.DECEMBER, 17, 10, 20, 30);
        PreferencesUtil.savePrefs(app, "rolling_weather_last_update", updated.getTimeInMillis());
        // Stored values "5" and "7" come back as spinner positions 5 and 7.
        PreferencesUtil.savePrefs(app, "rolling_key_place_1", "5");
        PreferencesUtil.savePrefs(app, "rolling_key_place_6", "7");
        PreferencesUtil.savePrefs(app, "rolling_smooth_seconds", true);
        // 30000 is expected at screen time position 3; elsewhere position 2 gives 15000, and the
        // reset default is 5000.
        PreferencesUtil.savePrefs(app, "rolling_screen_time", 30000);
        PreferencesUtil.savePrefs(app, "rolling_location_type", "rolling_selected_location");
        PreferencesUtil.savePrefs(app, "rolling_selected_city", "Bern");
        PreferencesUtil.savePrefs(app, "rolling_google_fit_logged_in", true);

        launch();

        assertEquals(5, ((Spinner) view(R.id.placeHolder1Spinner)).getSelectedItemPosition());
        assertEquals(7, ((Spinner) view(R.id.placeHolder6Spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) view(R.id.screenTimeSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) view(R.id.smoothSeconds)).isChecked());
        assertEquals("2026-12-17 10:20:30", ((TextView) view(R.id.lastUpdateWeatherTime)).getText().toString());
        assertEquals("Bern", ((TextView) view(R.id.textViewLocation)).getText().toString());
        assertEquals(app.getString(R.string.fit_connected), ((TextView) view(R.id.textViewGoogleFit)).getText().toString());
    }

    @Test
    public void eachCheckboxSavesItsSettingAndSendsItToTheWatch() {
        launch();
        // Paired by index with keys. One click on each box must save true and send true.
        int[] checkBoxes = {R.id.smoothSeconds, R.id.fullAmbient, R.id.useAnimation, R.id.useTapIndicator,
                R.id.displayTransparentPeek, R.id.centerOk, R.id.smallPeekCard};
        String[] keys = {"rolling_smooth_seconds", "rolling_full_ambient", "rolling_use_animation", "rolling_use_tap",
                "rolling_transparent_peek", "rolling_ok_center", "rolling_small_peek_card"};
        for (int i = 0; i < checkBoxes.length; i++) {
            view(checkBoxes[i]).performClick();
            idle();
            assertTrue(keys[i], PreferencesUtil.getPrefs(app, keys[i], false));
            assertTrue(keys[i], configItem().getBoolean(keys[i]));
        }
        view(R.id.enableNotification).performClick();
        // The getter's default of true means that false proves the click saved a value.
        assertFalse(PreferencesUtil.getPrefs(app, "enable_push", true));
    }

    @Test
    public void eachSpinnerSavesItsSettingAndSendsItToTheWatch() {
        // Stored in Celsius first, so the unit change below has weather to send again.
        WeatherUtil.storeCurrentWeatherData(app, new CurrentWeatherData(20f, 18f, "C", 1, "Bern", Arrays.asList(10f), Arrays.asList(2)));
        launch();
        purchasePremium();
        int[] placeSpinners = {R.id.placeHolder1Spinner, R.id.placeHolder2Spinner, R.id.placeHolder3Spinner,
                R.id.placeHolder4Spinner, R.id.placeHolder6Spinner, R.id.placeHolder7Spinner};
        String[] placeKeys = {"rolling_key_place_1", "rolling_key_place_2", "rolling_key_place_3", "rolling_key_place_4",
                "rolling_key_place_6", "rolling_key_place_7"};
        for (int i = 0; i < placeSpinners.length; i++) {
            // Position n is saved and sent as the string of n, for positions 2 to 7.
            select(view(placeSpinners[i]), 2 + i);
            assertEquals("module code of the position", String.valueOf(2 + i), PreferencesUtil.getPrefs(app, placeKeys[i], ""));
            assertEquals(String.valueOf(2 + i), configItem().getString(placeKeys[i]));
        }
        select(view(R.id.backgroundImageSpinner), 4);
        select(view(R.id.screenTimeSpinner), 2);
        select(view(R.id.weatherUpdateTimeSpinner), 1);
        DataMap watch = configItem();
        assertEquals(4, watch.getInt("rolling_bg"));
        assertEquals(15000, watch.getInt("rolling_screen_time"));
        // Refresh position 1 gives 3600000 ms, which is 60 · 60 · 1000, one hour.
        assertEquals(3600000, watch.getInt("rolling_weather_refresh"));
        assertEquals(15000, PreferencesUtil.getPrefs(app, "rolling_screen_time", 0));

        select(view(R.id.weatherUnitSpinner), 1);
        CurrentWeatherData sent = new Gson().fromJson(configItem().getString("rolling_weather_data"), CurrentWeatherData.class);
        assertEquals("the weather sent again in the new unit", 68f, sent.getCurrentTemp(), 0.01f);
        assertEquals("F", sent.unit);
        assertEquals("stored in Celsius", 20f, WeatherUtil.getCurrentWeatherData(app).getCurrentTemp(), 0f);

        // Result discarded; the next started service checked below must be the weather update that
        // the provider change starts.
        WatchFaceHost.startedCommands();
        select(view(R.id.weatherProviderSpinner), 2);
        assertEquals("Yahoo", PreferencesUtil.getPrefs(app, "rolling_weather_provider", ""));
        assertEquals(UpdateWeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resetAsksThenSavesAndSendsEveryDefault() {
        // Non-default values, so the reset visibly changes them.
        PreferencesUtil.savePrefs(app, "rolling_key_place_1", "9");
        PreferencesUtil.savePrefs(app, "rolling_smooth_seconds", true);
        launch();

        view(R.id.resetConfigBtn).performClick();
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) dialog.getChildAt(0)).getChildAt(1).performClick();
        idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", PreferencesUtil.getPrefs(app, "rolling_key_place_1", ""));
        assertFalse(((CheckBox) view(R.id.smoothSeconds)).isChecked());
        DataMap watch = configItem();
        assertEquals("0", watch.getString("rolling_key_place_1"));
        assertFalse(watch.getBoolean("rolling_smooth_seconds"));
        assertEquals(5000, watch.getInt("rolling_screen_time"));
        assertTrue(watch.containsKey("rolling_bg_ambient_color"));
    }

    @Test
    public void updateWeatherButtonFetchesTheWeatherAndShowsItsTime() throws Exception {
        // Gives the update a location to ask for.
        WatchFaceHost.setLastKnownLocation(52.52, 13.4);
        launch();
        TextView lastUpdate = view(R.id.lastUpdateWeatherTime);
        assertEquals("", lastUpdate.getText().toString());

        view(R.id.updateWeather).performClick();
        // The click only starts the service; this runs it, and the await lets the work finish.
        runStartedServices();
        // Matches the time format, so any successful update passes, whenever it happened.
        await(() -> lastUpdate.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("52.5200,13.4000", WeatherUtil.getCurrentWeatherData(app).getCity());
    }

    @Test
    public void locationDialogSearchesACityWhosePickBecomesTheWeatherLocationOrGoesBackToAutomatic() throws Exception {
        launch();
        purchasePremium();
        // The location view is disabled until premium, hence the purchase first.
        view(R.id.textViewLocation).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.selectedLocationRadioBtn).performClick();
        ((EditText) dialog.getCustomView().findViewById(R.id.location_query)).setText("Ber");
        // Advances 600 ms so delayed work posted after typing can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView cities = (ListView) dialog.getCustomView().findViewById(android.R.id.list);
        await(() -> cities.getAdapter().getCount() == 2);

        WatchFaceHost.startedCommands();
        // A freshly built view for row 1, Bern, is clicked. Picking it closes the dialog, saves
        // the place, shows its name and starts the weather update.
        cities.getAdapter().getView(1, null, cities).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("rolling_selected_location", PreferencesUtil.getPrefs(app, "rolling_location_type", ""));
        assertEquals("7.4474", PreferencesUtil.getPrefs(app, "rolling_selected_city_longitude", ""));
        assertEquals("Bern", ((TextView) view(R.id.textViewLocation)).getText().toString());
        assertEquals(UpdateWeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        view(R.id.textViewLocation).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.automaticRadioBtn).performClick();
        idle();
        assertEquals("rolling_automatic", PreferencesUtil.getPrefs(app, "rolling_location_type", ""));
        assertEquals(app.getString(R.string.automatic), ((TextView) view(R.id.textViewLocation)).getText().toString());
    }

    @Test
    public void googleFitScreenConnectsAndTheSettingsThenSayConnected() {
        launch();
        purchasePremium();
        view(R.id.textViewGoogleFit).performClick();
        // The fit screen is only requested as an intent, so the test builds that activity itself
        // from the intent.
        Intent fit = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleFitActivity.class.getName(), fit.getComponent().getClassName());

        GoogleFitActivity fitActivity = Robolectric.buildActivity(GoogleFitActivity.class, fit).setup().get();
        idle();
        TextView status = (TextView) ((ViewGroup) fitActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.fit_connected), status.getText().toString());
        assertTrue(PreferencesUtil.getPrefs(app, "rolling_google_fit_logged_in", false));
        // Pause and resume so the settings show the connected text after the fit activity saved
        // the flag.
        controller.pause().resume();
        assertEquals(app.getString(R.string.fit_connected), ((TextView) view(R.id.textViewGoogleFit)).getText().toString());
    }

    @Test
    public void upgradeIsAnsweredUnpaidAndPremiumOptionsStayDisabledUntilAPurchase() {
        launch();
        view(R.id.btnPremium).performClick();
        idle();

        // Unpaid: the flag stays false, the premium options stay disabled and the upgrade button
        // stays visible.
        assertFalse(PreferencesUtil.getPrefs(app, "rolling_premium_unlocked", false));
        assertFalse(view(R.id.usePremium).isEnabled());
        assertFalse(view(R.id.placeHolder1Spinner).isEnabled());
        assertFalse(view(R.id.textViewLocation).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.btnPremium).getVisibility());

        purchasePremium();
        assertTrue(view(R.id.usePremium).isEnabled());
        assertEquals(View.GONE, view(R.id.btnPremium).getVisibility());
        // The purchase also sends the premium flag to the watch.
        assertTrue(configItem().getBoolean("rolling_premium"));
    }

    @Test
    public void catalogueShowsThreeCardsTheMarketingTabAllAndTheNewFaceCardCloses() throws Exception {
        // With this flag set the new-face card shows; closing it hides the card and saves false.
        PreferencesUtil.savePrefs(app, "show_new_watchface", true);
        launch();
        RecyclerView cards = view(R.id.recyclerView_marketing);
        await(() -> cards.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, view(R.id.push_card_view).getVisibility());

        view(R.id.image_close_push_card_view).performClick();
        assertEquals(View.GONE, view(R.id.push_card_view).getVisibility());
        assertFalse(PreferencesUtil.getPrefs(app, "show_new_watchface", true));

        view(R.id.btnMoreWatches).performClick();
        idle();
        // The button moves the pager to page 1, whose fragment's view is the catalogue list.
        assertEquals(1, ((ViewPager) view(R.id.viewPager)).getCurrentItem());
        RecyclerView catalogue = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        // Five items, as many as the names in WebAnswers' answer for other paths.
        await(() -> catalogue.getAdapter().getItemCount() == 5);
    }
}
