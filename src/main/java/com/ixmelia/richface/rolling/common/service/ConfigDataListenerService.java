/*
 * Runs on the watch as a wearable listener with its own GoogleApiClient, connected in onCreate and
 * disconnected in onDestroy. Start intents carry commands as boolean extras. Each key set to true
 * is mapped to a message path and sent to the phone as an empty DataMap. Config messages from the
 * phone and changes to the battery data item are both merged into the config data item at
 * PATH_CONFIG_DATA, and other stored keys keep their values.
 */
package com.ixmelia.richface.rolling.common.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.ixmelia.richface.rolling.common.manager.DigitalWatchFaceUtil;
import com.richface.watch.common.manager.DataManager;

/**
 * The watch's link to the phone. The face starts it with a command as a boolean extra, which goes
 * to the phone as a message. Config messages and battery data from the phone are merged into the
 * watch's config data item, where the face picks them up.
 */
public class ConfigDataListenerService extends WearableListenerService {
    private static final String TAG = "ConfigDataListenerService";
    private static final String PATH_CONFIG_DATA = "/rolling_config_data";
    private static final String PATH_BATTERY_DATA = "/rolling_battery_data";

    /**
     * Shared by all the callbacks. It is built in onCreate, where connect() is started without
     * waiting for the connection to finish.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without extras sends nothing.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // getBoolean returns false for a missing or non-boolean value, so only extras set
                // to true are sent. For example, {rolling_ff_player=true,
                // rolling_start_watch_face=false} sends one message, to
                // "/rolling_command_player_ff".
                if (extras.getBoolean(key)) {
                    Log.d(TAG, "Sending " + key + " to the phone");
                    DataManager.getInstance().sendMessageDataMap(mGoogleApiClient, null, new DataMap(), getMessagePath(key));
                }
            }
        }
        // With START_NOT_STICKY, the system does not restart the service to resend commands if its
        // process is killed.
        return START_NOT_STICKY;
    }

    /**
     * The phone's message path for a face command; keys that start with "/" are paths already.
     */
    static String getMessagePath(String command) {
        // Package-private and static, so it can be called without a running service.
        // "rolling_stop_watch_face" maps to the destroy path, not to a stop path.
        switch (command) {
            case "rolling_start_watch_face":
                return "/rolling_start_watch_face";
            case "rolling_stop_watch_face":
                return "/rolling_destroy_watch_face";
            case "rolling_rewind_player":
                return "/rolling_command_player_rewind";
            case "rolling_ff_player":
                return "/rolling_command_player_ff";
            case "rolling_start_stop_player":
                return "/rolling_command_player_start_stop";
            default:
                return command;
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (PATH_CONFIG_DATA.equals(messageEvent.getPath())) {
            // The payload must be a serialized DataMap. Because the keys are merged, any keys the
            // phone leaves out keep their current values on the watch.
            DataMap config = DataMap.fromByteArray(messageEvent.getData());
            Log.d(TAG, "Config from the phone: " + config);
            DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, config, PATH_CONFIG_DATA);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        try {
            for (DataEvent dataEvent : dataEvents) {
                // Deleted items and items at other paths are skipped.
                if (dataEvent.getType() == DataEvent.TYPE_CHANGED
                        && PATH_BATTERY_DATA.equals(dataEvent.getDataItem().getUri().getPath())) {
                    DataMap battery = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
                    DataMap level = new DataMap();
                    // Only rolling_level is copied across. DataMap.getInt gives 0 when the key is
                    // absent, so a battery item without it stores a level of 0.
                    level.putInt("rolling_level", battery.getInt("rolling_level"));
                    DigitalWatchFaceUtil.overwriteKeysInConfigDataMap(mGoogleApiClient, level, PATH_CONFIG_DATA);
                }
            }
        } finally {
            // Closed in finally so the buffer is released even if a merge call throws.
            dataEvents.close();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the client built in onCreate before the service itself is torn down.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
}
