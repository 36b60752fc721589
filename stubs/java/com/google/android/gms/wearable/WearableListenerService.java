/*
 * Stand-in for Google Play services: a service that hears the data layer (DataLayer). It is live,
 * and hears data changes and messages, from its onCreate to its onDestroy.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service implements DataApi.DataListener {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.of(this).addService(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.of(this).removeService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
