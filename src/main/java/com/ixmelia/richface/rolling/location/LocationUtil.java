package com.ixmelia.richface.rolling.location;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.ixmelia.richface.rolling.R;
import com.ixmelia.richface.rolling.json.PlaceResult;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Finds places by the start of their name through the place search at the place_search_url
 * setting.
 */
public final class LocationUtil {
    private static final String TAG = "LocationUtil";
    private static String placeSearchUrl;

    private LocationUtil() {
    }

    /**
     * Reads the place search address from the app's settings.
     */
    public static void init(Context context) {
        placeSearchUrl = context.getString(R.string.place_search_url);
    }

    /**
     * Calls the listener, before it returns, with the places found, or with null when the
     * search failed.
     */
    public static void findLocationsAutocomplete(String query, FoundLocationListener listener) {
        PlaceResult result = null;
        try {
            String url = Uri.parse(placeSearchUrl).buildUpon().appendQueryParameter("query", query).build().toString();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                result = new Gson().fromJson(response.body().string(), PlaceResult.class);
            } else {
                Log.d(TAG, "Place search answered " + response.code());
            }
        } catch (Exception e) {
            Log.d(TAG, "Place search failed: " + e);
        }
        listener.onSuccessResult(result);
    }

    public interface FoundLocationListener {
        void onSuccessResult(PlaceResult result);
    }
}
