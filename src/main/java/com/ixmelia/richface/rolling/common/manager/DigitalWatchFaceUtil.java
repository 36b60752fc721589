/*
 * Reads and merges the face's config data item in the Wearable Data layer. fetchConfigDataMap
 * looks up the item at a "wear" URI built from the path and hands its map to the callback
 * asynchronously. overwriteKeysInConfigDataMap builds on that fetch: it applies the given keys to
 * the fetched map, then writes the result back through the shared DataManager.
 */
package com.ixmelia.richface.rolling.common.manager;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.richface.watch.common.manager.DataManager;

/**
 * Reads and writes the watch face's config data item.
 */
public final class DigitalWatchFaceUtil {

    /**
     * Private so the class only offers its static methods.
     */
    private DigitalWatchFaceUtil() {
    }

    /**
     * Hands the stored config to the callback, or an empty map when none is stored yet.
     */
    public static void fetchConfigDataMap(GoogleApiClient client, final FetchConfigDataMapCallback callback, String path) {
        Uri uri = new Uri.Builder().scheme("wear").path(path).build();
        Wearable.DataApi.getDataItem(client, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                DataItem dataItem = result.getDataItem();
                // A missing item becomes an empty map, so callers can merge into it without a null
                // check. A merge on an empty store then writes only the given keys.
                callback.onConfigDataMapFetched(dataItem == null ? new DataMap() : DataMapItem.fromDataItem(dataItem).getDataMap());
            }
        });
    }

    /**
     * Merges the given keys into the stored config; other keys keep their values.
     */
    public static void overwriteKeysInConfigDataMap(final GoogleApiClient client, final DataMap configKeysToOverwrite, final String path) {
        fetchConfigDataMap(client, new FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap currentConfig) {
                // putAll replaces the values of matching keys and leaves the rest. For example,
                // stored {a=1, b=2} merged with {b=5} gives {a=1, b=5}.
                currentConfig.putAll(configKeysToOverwrite);
                putConfigDataItem(client, currentConfig, path);
            }
        }, path);
    }

    public static void putConfigDataItem(GoogleApiClient client, DataMap newConfig, String path) {
        DataManager.getInstance().syncDataMap(client, newConfig, path, false, null);
    }

    public interface FetchConfigDataMapCallback {
        void onConfigDataMapFetched(DataMap config);
    }
}
