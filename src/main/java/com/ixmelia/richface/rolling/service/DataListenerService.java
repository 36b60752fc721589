/*
 * Handles messages and data events arriving from the wearable and turns them into phone-side
 * actions. onMessageReceived dispatches on the exact message path: starting the watch face
 * reconnects a Wearable API client and starts the battery and weather services, while other paths
 * stop those services, control music playback and volume, request a fresh battery level, start the
 * step history service or refresh weather. After the client connects, onConnected sends the config
 * data map back on /rolling_config_data, and sendingResult then disconnects it. onDataChanged
 * saves a changed interactive background color and broadcasts UPDATE_COLORS. Losing a peer whose
 * id is not cloud stops the services.
 */
package com.ixmelia.richface.rolling.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.richface.watch.common.manager.DataManager;
import com.richface.watch.common.manager.SendMessageCallback;
import com.richface.watch.common.weather.service.UpdateWeatherService;
import com.richface.watch.lib.common.PreferencesUtil;
import com.ixmelia.richface.rolling.activity.MainActivity;
import com.ixmelia.richface.rolling.provider.ConfigDataProvider;
import com.ixmelia.richface.rolling.util.MusicPlayUtil;

public class DataListenerService extends WearableListenerService
		implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SendMessageCallback {

    private static final String TAG = "DataListenerService";

	private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
		Log.d(TAG, " onCreate ");
		super.onCreate();
    }

	/**
	 * Any earlier client is disconnected before a new one is built, so repeated start messages
	 * leave a single live connection; the connection result arrives in onConnected or
	 * onConnectionFailed.
	 */
	private void makeConnection() {
		disconnectClient();
		mGoogleApiClient = new GoogleApiClient.Builder(
				getApplicationContext()).addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
		Log.d(TAG, " onDestroy ");
        disconnectClient();
        super.onDestroy();
    }

	@Override
	public void onPeerConnected(Node peer) {
		super.onPeerConnected(peer);

		if (MainActivity.DEBUG)
			Toast.makeText(this, " onPeerConnected", Toast.LENGTH_SHORT).show();

		Log.d(TAG, " onPeerConnected " + peer);

	}

	@Override
	public void onPeerDisconnected(Node peer) {

		Log.d(TAG, " onPeerDisconnected " + peer);

		// A node whose id is "cloud" is ignored here; disconnection of any other node stops the
		// battery and weather services.
		if (!peer.getId().equals("cloud")) {
            stopAllServices();
            if (MainActivity.DEBUG)
                Toast.makeText(this, " onPeerDisconnected stopping services " + peer.getId(),
                        Toast.LENGTH_SHORT).show();
        }

		super.onPeerDisconnected(peer);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

		Log.d(TAG, " onMessageReceived"
				+ " - received msg from wearable " + messageEvent.getPath());

		if (MainActivity.DEBUG)
			Toast.makeText(this,
					" onMessageReceived - received msg from wearable " + messageEvent.getPath(),
					Toast.LENGTH_SHORT).show();

		if (messageEvent.getPath().equals(
				"/rolling_start_watch_face")) {
			// The connection is opened before the services start; the config reply is sent later,
			// from onConnected.
			makeConnection();
			startServices();
		} else if (messageEvent.getPath().equals(
				"/rolling_destroy_watch_face")) {
			Log.d(TAG, " onMessageReceived - stopping services");
			stopAllServices();
		} else if (messageEvent.getPath().equals(
				"/rolling_command_player_start_stop")) {
			Log.d(TAG, " onMessageReceived - start stop player");
			startStopPlayer();
		} else if (messageEvent.getPath().equals(
				"/rolling_command_player_rewind")) {
			Log.d(TAG, " onMessageReceived - rewind player");
			rewindPlayer();
		} else if (messageEvent.getPath().equals(
				"/rolling_command_player_ff")) {
			Log.d(TAG, " onMessageReceived - ff player");
			ffPlayer();
		} else if (messageEvent.getPath().equals(
				"/rolling_volume_up")) {
			Log.d(TAG, " onMessageReceived - volume up");
			volumeUp();
		} else if (messageEvent.getPath().equals(
				"/rolling_volume_down")) {
			Log.d(TAG, " onMessageReceived - volume down");
			volumeDown();
		} else if (messageEvent.getPath().equals("/rolling_battery_data")) {
			Log.d(TAG, " onMessageReceived - start battery service");
			// The flag makes BatteryStatusService clear its last sent level and reconnect, so the
			// current level is sent even if it has not changed.
			Intent batteryStatusServiceIntent = new Intent(this, BatteryStatusService.class);
			batteryStatusServiceIntent.putExtra("rolling_update_battery_now", true);
			startService(batteryStatusServiceIntent);
		} else if (messageEvent.getPath().equals("/rolling_check_steps")) {
			Log.d(TAG, " onMessageReceived - check steps");
			startService(new Intent(this, StepHistoryService.class));
		} else if (messageEvent.getPath().equals("/rolling_update_weather_on_phone")) {
			Log.d(TAG, " onMessageReceived - PATH_UPDATE_WEATHER_ON_PHONE");
			startWeatherService();
        } else {
			// Any path not matched above goes to the base class unchanged.
			super.onMessageReceived(messageEvent);
        }

    }

	private void ffPlayer() {
		MusicPlayUtil.nextMusicPlay(this);
    }

    private void rewindPlayer() {
		MusicPlayUtil.prevMusicPlay(this);
    }

    /**
     * First tries to open the app the system selects for the music category, logging any failure,
     * and then chooses pause or start from whether music is currently active; the check runs after
     * the launch attempt.
     */
    private void startStopPlayer() {
    	
        try {
			Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
					Intent.CATEGORY_APP_MUSIC);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, "start player: ", e);
		}

		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean isPlaying = audioManager.isMusicActive();
			if (isPlaying) {
				Log.d(TAG, "startStopPlayer: music is playing. Pausing ...");
                // The pause and start calls run on a new thread so the listener callback returns
                // without waiting on them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						MusicPlayUtil.pauseMusicPlay(DataListenerService.this);
                    }
                }).start();
            } else {
				Log.d(TAG, "startStopPlayer: music is stopped. Starting ...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
						MusicPlayUtil.startMusicPlay(DataListenerService.this);
                    }
                }).start();
            }
		} catch (Exception e) {
			Log.e(TAG, "startStopPlayer: ", e);
        }

	}

	private void volumeUp() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Moves the music stream volume one step and shows the system volume panel; volumeDown
        // does the same with ADJUST_LOWER.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

	private void volumeDown() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public static final String SERVICECMD = "com.android.music.musicservicecommand";
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDPAUSE = "pause";
	public static final String CMDSTOP = "stop";
	public static final String CMDNEXT = "next";
	public static final String CMDPREVIOUS = "previous";
	
	/**
	 * Builds an intent with action SERVICECMD whose CMDNAME extra holds cmd; for example CMDNEXT
	 * gives command=next. The intent is only returned, not sent.
	 */
	public Intent createPlayCommandIntent(String cmd) {
        Intent i = new Intent(SERVICECMD);
        i.putExtra(CMDNAME, cmd);
        return i;
    }
	
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        try {
            for (DataEvent event : dataEventBuffer) {
                // Only changed items on /rolling_config_data are examined; deletions and other
                // paths are passed over.
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    // DataItem changed
                    DataItem item = event.getDataItem();
					if (item.getUri().getPath()
							.equals("/rolling_config_data")) {
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                        DataMap config = dataMapItem.getDataMap();
						if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Config DataItem updated:" + config);
                        }

						if (config
								.containsKey("rolling_bg_interactive_color")) {
							// containsKey guards the cast, so a config without the color key never
							// reaches the unboxing.
							int bgInteractiveColor = (Integer) config
									.get("rolling_bg_interactive_color");
							PreferencesUtil.savePrefs(this,
									"rolling_bg_interactive_color",
									bgInteractiveColor);
							sendBroadcast(new Intent(
									"UPDATE_COLORS"));
							// Returning here skips the remaining events and the base-class call
							// below, while the finally block still closes the buffer.
							return;
                        }
                    }
                }
            }
        } finally {
            // Releases the buffer on every exit path, including the early return and exceptions.
            dataEventBuffer.close();
		}
		super.onDataChanged(dataEventBuffer);
	}

	private void sendBackConfigData() {

		DataMap dataMap = new DataMap();
		// storeDataMap fills the given map in place and returns that same object.
		dataMap = storeDataMap(dataMap);

		// this is passed as the callback, so sendingResult disconnects the client once the message
		// is handled.
		DataManager.getInstance().sendMessageDataMapWithCallback(
				mGoogleApiClient, null, dataMap, "/rolling_config_data", this);
	}

	private void stopAllServices() {
		Log.d(TAG, " stopAllServices ");
		if (MainActivity.DEBUG)
			Toast.makeText(this, "Stopping services", Toast.LENGTH_SHORT)
					.show();
		// Stopping BatteryStatusService runs its onDestroy, which unregisters its battery receiver
		// and disconnects its client.
		Intent serviceIntent = new Intent(this, BatteryStatusService.class);
		stopService(serviceIntent);
		stopWeatherService();
	}

	private void startWeatherService() {
		Log.d(TAG, " startWeatherService ");
		UpdateWeatherService.startWeatherDataService(this);
	}

	private void stopWeatherService() {
		Log.d(TAG, " stopWeatherService ");
		stopService(new Intent(this, UpdateWeatherService.class));
	}


	private void startServices() {
		Log.d(TAG, " startServices ");
        if (MainActivity.DEBUG)
            Toast.makeText(this, "Starting services", Toast.LENGTH_SHORT)
                    .show();
		Intent batteryStatusServiceIntent = new Intent(this, BatteryStatusService.class);
		// Same forced-resend flag as in the battery message handler, so the wearable gets a level
		// as soon as the watch face starts.
		batteryStatusServiceIntent.putExtra("rolling_update_battery_now", true);
		startService(batteryStatusServiceIntent);
		startWeatherService();
    }

	private DataMap storeDataMap(DataMap config) {

		ConfigDataProvider configDataProvider = ConfigDataProvider
				.getInstance();
		configDataProvider.getDataMap(this, config);
		return config;
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, " onConnected - sendBackConfigData");
		sendBackConfigData();

	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, " onConnectionSuspended ");

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, " onConnectionFailed ");

	}

	@Override
	public void sendingResult(boolean successSentResult) {
		// Disconnects whether or not sending succeeded; the next start message builds a new
		// client.
		disconnectClient();
	}

	private void disconnectClient() {
		// Only a client that exists and is connected or connecting is disconnected.
		if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
			Log.d(TAG, " disconnect client ");
			mGoogleApiClient.disconnect();
		}
	}
}
