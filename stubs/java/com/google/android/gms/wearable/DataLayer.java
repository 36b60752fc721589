/*
 * Stand-in for Google Play services: the Wearable data layer between the phone and the watch,
 * held in this process, one per application. Both halves of the app run here and share it: data
 * items are kept by path, and a stored change is reported to the data listeners of connected
 * clients and to every live WearableListenerService; a message to the paired node goes to every
 * live WearableListenerService. Deliveries run on the main thread, as from the real service.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class DataLayer {
    /** The one paired node: the phone seen from the watch, the watch seen from the phone. */
    static final Node PEER = new Node("paired-node");
    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, byte[]> items = new HashMap<>();
    private final Map<DataApi.DataListener, GoogleApiClient> listeners = new LinkedHashMap<>();
    private final Set<WearableListenerService> services = new LinkedHashSet<>();

    static synchronized DataLayer of(Context context) {
        Context application = context.getApplicationContext();
        DataLayer layer = LAYERS.get(application);
        if (layer == null) {
            layer = new DataLayer();
            LAYERS.put(application, layer);
        }
        return layer;
    }

    synchronized void addListener(GoogleApiClient client, DataApi.DataListener listener) {
        listeners.put(listener, client);
    }

    synchronized void addService(WearableListenerService service) {
        services.add(service);
    }

    synchronized void removeService(WearableListenerService service) {
        services.remove(service);
    }

    synchronized DataItem getItem(String path) {
        byte[] data = items.get(path);
        return data == null ? null : new DataItem(path, data);
    }

    /** Stores the item. Only a change of its content is reported, as by the real data layer. */
    synchronized DataItem putItem(String path, byte[] data) {
        DataItem item = new DataItem(path, data);
        if (!Arrays.equals(items.put(path, data), data)) {
            DataEvent event = new DataEvent(DataEvent.TYPE_CHANGED, item);
            for (Map.Entry<DataApi.DataListener, GoogleApiClient> entry : listeners.entrySet()) {
                if (entry.getValue().isConnected()) {
                    deliver(entry.getKey(), event);
                }
            }
            for (WearableListenerService service : services) {
                deliver(service, event);
            }
        }
        return item;
    }

    synchronized boolean sendMessage(String nodeId, final MessageEvent event) {
        if (!PEER.getId().equals(nodeId)) {
            return false;
        }
        for (final WearableListenerService service : new ArrayList<>(services)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    service.onMessageReceived(event);
                }
            });
        }
        return true;
    }

    private void deliver(final DataApi.DataListener listener, final DataEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChanged(new DataEventBuffer(event));
            }
        });
    }
}
