/*
 * Runs on the IntentService worker thread, one intent at a time, so its blocking HTTP calls stay
 * off the main thread. Each run resolves a location, fetches the current weather and the forecast
 * from the provider's base address, and folds both into a CurrentWeatherData. It then stores that
 * data, records the time, broadcasts, and messages the converted JSON to every connected node. The
 * watch send shares mGoogleApiClient with sendingResult, which disconnects it once a send reports
 * back.
 */
package com.richface.watch.common.weather.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.ixmelia.richface.rolling.R;
import com.richface.watch.common.manager.DataManager;
import com.richface.watch.common.manager.SendMessageCallback;
import com.richface.watch.common.weather.service.model.CurrentWeatherData;
import com.richface.watch.common.weather.service.model.WeatherUnitType;
import com.richface.watch.common.weather.service.util.WeatherUtil;
import com.richface.watch.lib.common.PreferencesUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the weather for the phone's last known location, or for the chosen city, from the
 * chosen provider. The weather is stored, its time saved and broadcast as
 * "rolling_weather_last_update", and sent to the watch in the chosen unit. Without a location, or
 * when a request fails, nothing changes.
 */
public class UpdateWeatherService extends IntentService implements SendMessageCallback {
    private static final String TAG = "UpdateWeatherService";
    /**
     * Used both as the preference key for the update time in milliseconds and as the broadcast
     * action, so renaming it changes both.
     */
    private static final String LAST_UPDATE = "rolling_weather_last_update";
    private static final long DAY_SECONDS = 24 * 60 * 60;

    private GoogleApiClient mGoogleApiClient;

    public UpdateWeatherService() {
        super(TAG);
    }

    public static void startWeatherDataService(Context context) {
        context.startService(new Intent(context, UpdateWeatherService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = getLocation();
        if (location == null) {
            Log.d(TAG, "No location, the weather is not updated");
            return;
        }
        // Locale.US keeps a dot as the decimal mark in every locale, and four places are kept, so
        // 52.52 becomes lat=52.5200; units=metric makes the stored temperatures Celsius, which
        // WeatherUtil's Fahrenheit conversion expects.
        String query = String.format(Locale.US, "?lat=%.4f&lon=%.4f&units=metric", location.getLatitude(), location.getLongitude());
        // The provider preference picks a string resource; any value other than YR or Yahoo falls
        // back to the OpenWeatherMap address.
        String baseUrl = getString(getProviderUrl(PreferencesUtil.getPrefs(this, "rolling_weather_provider", "OpenWeatherMap")));
        CurrentWeatherData weatherData;
        try {
            // The current weather is requested first and the forecast second; if either request or
            // either parse fails, the catch below returns before anything is stored or sent.
            weatherData = readWeather(new JSONObject(request(baseUrl + "weather" + query)), new JSONObject(request(baseUrl + "forecast" + query)));
        } catch (IOException | JSONException e) {
            Log.d(TAG, "The weather request failed: " + e);
            return;
        }
        // Storing comes before the broadcast, so a receiver that reads the stored weather when the
        // broadcast arrives sees the new data.
        WeatherUtil.storeCurrentWeatherData(this, weatherData);
        PreferencesUtil.savePrefs(this, LAST_UPDATE, System.currentTimeMillis());
        sendBroadcast(new Intent(LAST_UPDATE));

        DataMap dataMap = new DataMap();
        dataMap.putString("rolling_weather_data", WeatherUtil.getConvertedCurrentWeatherDataAsJson(this, weatherData));
        // A fresh client is built for each run; connect() only starts connecting and returns at
        // once.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        // A null node id sends the weather to every connected node, and this service, as the
        // callback, hears each result.
        DataManager.getInstance().sendMessageDataMapWithCallback(mGoogleApiClient, null, dataMap, "/rolling_config_data", this);
    }

    @Override
    public void sendingResult(boolean successSentResult) {
        Log.d(TAG, "Weather sent to the watch: " + successSentResult);
        // Releases the client built in onHandleIntent; with several nodes this runs once per send
        // result.
        mGoogleApiClient.disconnect();
    }

    /**
     * The chosen city's coordinates, or with the automatic location the newest last known
     * location of any provider; null when there is none.
     */
    private Location getLocation() {
        // Any location type other than rolling_automatic uses the stored city, whose coordinates
        // are kept as strings and parsed here; a missing one yields null and the run stops.
        if (!"rolling_automatic".equals(PreferencesUtil.getPrefs(this, "rolling_location_type", "rolling_automatic"))) {
            String latitude = PreferencesUtil.getPrefs(this, "rolling_selected_city_latitude", (String) null);
            String longitude = PreferencesUtil.getPrefs(this, "rolling_selected_city_longitude", (String) null);
            if (latitude == null || longitude == null) {
                return null;
            }
            Location city = new Location("rolling_selected_city");
            city.setLatitude(Double.parseDouble(latitude));
            city.setLongitude(Double.parseDouble(longitude));
            return city;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Every provider is asked, enabled or not, and the fix with the latest getTime() wins,
        // e.g. a network fix from a minute ago beats a GPS fix from an hour ago.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static int getProviderUrl(String provider) {
        switch (provider) {
            case "YR":
                return R.string.weather_url_yr;
            case "Yahoo":
                return R.string.weather_url_yahoo;
            default:
                return R.string.weather_url_openweathermap;
        }
    }

    private static String request(String url) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        // A non-success status becomes an IOException, so the caller drops both requests just as
        // it does for a network failure.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body().string();
    }

    /**
     * Reads the current weather and the forecast, one entry a day, in the OpenWeatherMap shape
     * with metric units.
     */
    private CurrentWeatherData readWeather(JSONObject current, JSONObject forecast) throws JSONException {
        JSONObject main = current.getJSONObject("main");
        List<Float> forecastTemps = new ArrayList<>();
        List<Integer> forecastSymbols = new ArrayList<>();
        JSONArray entries = forecast.getJSONArray("list");
        // Starting at 0 means the first entry is always taken. Each taken entry pushes the
        // threshold a day (in the seconds dt uses) ahead, so with 3-hour entries at t, t+3h, …
        // only those at t, t+24h, t+48h are kept.
        long nextDay = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getLong("dt") >= nextDay) {
                nextDay = entry.getLong("dt") + DAY_SECONDS;
                forecastTemps.add((float) entry.getJSONObject("main").getDouble("temp"));
                forecastSymbols.add(getSymbol(entry));
            }
        }
        // Temperatures stay Celsius here; the unit only records the user's choice, and conversion
        // happens when WeatherUtil builds the watch JSON.
        return new CurrentWeatherData((float) main.getDouble("temp"), (float) main.getDouble("feels_like"),
                PreferencesUtil.getPrefs(this, "rolling_weather_unit", WeatherUnitType.CELSIUS.getCode()),
                getSymbol(current), current.getString("name"), forecastTemps, forecastSymbols);
    }

    /**
     * The weather icon for the condition: 1 clear, 2 partly cloudy, 3 cloudy, 4 drizzle or rain,
     * 5 thunderstorm, 6 snow, 7 mist or fog, 0 anything else.
     */
    private static int getSymbol(JSONObject weather) throws JSONException {
        // Only the first element of the weather array counts. The checks run in order, so 800 and
        // 801–802 are settled before the 803–899 range; for example 804 gives 3, 500 gives 4, and
        // 900 or 100 give 0.
        int condition = weather.getJSONArray("weather").getJSONObject(0).getInt("id");
        if (condition == 800) {
            return 1;
        } else if (condition == 801 || condition == 802) {
            return 2;
        } else if (condition > 802 && condition < 900) {
            return 3;
        } else if (condition >= 300 && condition < 600) {
            return 4;
        } else if (condition >= 200 && condition < 300) {
            return 5;
        } else if (condition >= 600 && condition < 700) {
            return 6;
        } else if (condition >= 700 && condition < 800) {
            return 7;
        }
        return 0;
    }
}
