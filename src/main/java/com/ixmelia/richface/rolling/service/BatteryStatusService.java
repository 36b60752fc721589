/*
 * Pushes the phone's battery level to the wearable data layer whenever it changes. onCreate
 * connects a Wearable API client, and onConnected reads the current battery state and sends it; a
 * receiver registered in onStartCommand sends each later ACTION_BATTERY_CHANGED. sendDataToWear
 * skips a level equal to prevResult. onResult, the ResultCallback handed to syncDataMap, sets
 * prevResult to the stored level, or to -1 on failure so the next broadcast resends. A start
 * intent with rolling_update_battery_now set clears prevResult and reconnects the client, so
 * onConnected sends the current level again.
 */
package com.ixmelia.richface.rolling.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.richface.watch.common.manager.DataManager;

public class BatteryStatusService extends Service
		implements
		GoogleApiClient.ConnectionCallbacks, ResultCallback<DataApi.DataItemResult> {

	private static final String TAG = "BatteryStatusService";
	private static final boolean DEBUG = false;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Last level confirmed as stored, with -1 meaning none; for example it starts at -1, level 57
	 * is sent, onResult stores 57, and the next broadcast still reporting 57 is skipped.
	 */
	private int prevResult = -1;
	/**
	 * Each instance has its own receiver, bound to it. The receiver is registered once, until
	 * onDestroy clears the flag.
	 */
	private boolean isRegistered = false;
	private BroadcastReceiver mBatteryLevelReceiver = null;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		// connect() is asynchronous, so the first send happens in onConnected rather than here.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this).build();
		mGoogleApiClient.connect();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "onStartCommand");

		if (!isRegistered) {
			IntentFilter batIntentFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			if (mBatteryLevelReceiver == null) {
				mBatteryLevelReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        requestData(intent);
                    }
                };
            }

            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent
            // to the receiver right away, possibly before the client has connected.
            registerReceiver(mBatteryLevelReceiver, batIntentFilter);
            isRegistered = true;
        }

		if (intent != null) {
			boolean sendBatteryData = intent.getBooleanExtra("rolling_update_battery_now", false);
			if (sendBatteryData){
				Log.d(TAG, "Send battery data now!");
				// Clearing prevResult makes the next send go through even if the level has not
				// changed.
				prevResult = -1;
				// Dropping the current connection first lets the check below see a client that is
				// neither connected nor connecting, so a fresh connect triggers onConnected and a
				// new send.
				disconnectClient();
				if (mGoogleApiClient == null ||
                        !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {

                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addApi(Wearable.API)
                            .addConnectionCallbacks(this)
                            .build();
                    mGoogleApiClient.connect();
                }

			}

		}

        // The system recreates the service after it is killed. The new instance then registers
        // its own receiver.
        return START_STICKY;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		prevResult = -1;
		if (isRegistered) {
			unregisterReceiver(mBatteryLevelReceiver);
			isRegistered = false;
		}
		disconnectClient();
		super.onDestroy();
	}

	public void requestData(Intent intent) {
        sendDataToWear(intent);
	}

	private void sendDataToWear(Intent intent) {
		Log.d(TAG, " sendDataToWear ");
		// A missing extra gives -1, which equals the initial prevResult and is therefore not sent.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		boolean isLevelChanged = prevResult != level;
		if (isLevelChanged) {
			DataMap dataMap = new DataMap();
			dataMap.putLong("time",
                    System.currentTimeMillis());
			dataMap.putInt("rolling_level", level);
			Log.d(TAG, "Sending battery level  " + level);
            DataManager
                    .getInstance()
                    .syncDataMap(mGoogleApiClient, dataMap,
                            "/rolling_battery_data",
                            DEBUG, this);
		} else {
			Log.d(TAG, "Battery level  " + level + " is same as " + prevResult);
        }
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected ");
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver only returns the current sticky battery intent and registers
		// nothing.
		Intent batteryStatus = registerReceiver(null, ifilter);
		sendDataToWear(batteryStatus);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, " onConnectionSuspended ");
	}

	/**
	 * Disconnects only a client that exists and is connected or still connecting; a null client is
	 * ignored.
	 */
	private void disconnectClient() {
		if (mGoogleApiClient != null
				&& (mGoogleApiClient.isConnected() || mGoogleApiClient
						.isConnecting()))
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        if (dataItemResult.getStatus().isSuccess()) {
            DataMapItem result = DataMapItem
                    .fromDataItem(dataItemResult.getDataItem());
            prevResult = result.getDataMap().getInt(
                    "rolling_level");
            Log.d(TAG, "Battery level sent successfully " + prevResult);
        } else {
            Log.d(TAG, "Battery level is NOT sent successfully " + prevResult);
            prevResult = -1;
        }
    }


}
