/*
 * Reads the daily step history through a fitness client and sends it to the wearable as JSON. On
 * each start, if the rolling_google_fit_logged_in preference is set, the service replaces its
 * Wearable API client and connects it. onConnected then builds a Client whose connection callback
 * creates a History and runs FetchStepHistoryTask on a background thread. The task serializes the
 * list with Gson under rolling_steps_history and sends it on /rolling_config_data through the
 * Wearable client, after which sendingResult stops the service. Without the preference the service
 * stops itself.
 */
package com.ixmelia.richface.rolling.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.richface.watch.common.manager.DataManager;
import com.richface.watch.common.manager.SendMessageCallback;
import com.richface.watch.lib.common.PreferencesUtil;
import com.richface.watch.lib.common.StepHistory;
import com.ixmelia.richface.rolling.fit.Client;
import com.ixmelia.richface.rolling.fit.Display;
import com.ixmelia.richface.rolling.fit.History;

import java.util.Date;
import java.util.List;

public class StepHistoryService extends Service
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SendMessageCallback {

    private static final String TAG = "StepHistoryService";
    private static final boolean DEBUG = false;

    private GoogleApiClient mGoogleApiClient;

    private Client client;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // The same preference check is repeated in onStartCommand, which also returns
        // START_NOT_STICKY so the system does not restart the service.
        if (!PreferencesUtil.getPrefs(this, "rolling_google_fit_logged_in", false)) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");

        if (!PreferencesUtil.getPrefs(this, "rolling_google_fit_logged_in", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Each start, for example each /rolling_check_steps message, replaces the previous
        // Wearable client; the task later sends through whichever client is current.
        disconnectClient();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();

        // While logged in, the system may recreate the service after it is killed, and the new
        // start repeats the whole fetch.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        disconnectClient();
        super.onDestroy();
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected ");

        client = new Client(this, null, new Client.Connection() {
            @Override
            public void onConnected() {
                // Built only after the fitness client reports a connection, since History takes
                // the client returned by client.getClient().
                History history = new History(client.getClient(), new Display(History.class.getName()) {
                    @Override
                    public void show(String msg) {
                        log(msg);
                    }
                });

                // The read runs in doInBackground, off the main thread.
                new FetchStepHistoryTask(history).execute();

            }
        }, new Display(Client.class.getName()) {
            @Override
            public void show(String msg) {
                log(msg);
            }
        }, false);

        client.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, " onConnectionSuspended ");
    }

    private void disconnectClient() {
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()))
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Stops after any send result, success or not; onDestroy then disconnects the Wearable client.
     */
    @Override
    public void sendingResult(boolean successSentResult) {
        stopSelf();
    }

    /**
     * Non-static so it can reach mGoogleApiClient and stopSelf of the enclosing service.
     */
    class FetchStepHistoryTask extends AsyncTask<Void, Void, Void> {

        private History history;

        FetchStepHistoryTask(History history) {
            Log.d(TAG, "Start retrieving steps history");
            this.history = history;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A null result sends nothing, so sendingResult never runs; the service stops
                // below instead.
                List<StepHistory> stepHistories = history.readStepsDaily(new Date());
                Log.d(TAG, "Sending steps history " + stepHistories);
                if (stepHistories != null) {
                    // The list becomes a JSON array with one object for each StepHistory, stored
                    // as a single string value.
                    String stepHistoriesJson = new Gson().toJson(stepHistories);
                    DataMap dataMap = new DataMap();
                    dataMap.putString("rolling_steps_history", stepHistoriesJson);
                    // Sends through the Wearable client connected in onStartCommand, with the
                    // service as callback, so sendingResult stops the service.
                    DataManager.getInstance()
                            .sendMessageDataMapWithCallback(mGoogleApiClient, null, dataMap, "/rolling_config_data", StepHistoryService.this);
                } else {
                    stopSelf();
                }

            } catch (Exception ex) {
                // Nothing is sent, so the service stops here.
                Log.d(TAG, "Error occurred on weather update: " + ex);
                stopSelf();
            }
            return null;
        }
    }

}
