/*
 * Wraps the Wearable Message and Data APIs in one singleton that holds no state. Messages carry a
 * DataMap serialised to bytes and go either to one node or, after an asynchronous connected-nodes
 * lookup, to each connected node. Data items copy a DataMap's entries under a path. Every call
 * returns at once and results arrive later through result callbacks, so the GoogleApiClient must
 * stay usable until those callbacks run.
 */
package com.richface.watch.common.manager;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends DataMaps between the phone and the watch, as messages or as data items.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void sendMessageDataMap(GoogleApiClient googleApiClient, String nodeId, DataMap dataMap, String path) {
        sendMessageDataMapWithCallback(googleApiClient, nodeId, dataMap, path, null);
    }

    /**
     * A null node id sends the message to every connected node. The callback, when given, hears
     * the result of each message.
     */
    public void sendMessageDataMapWithCallback(final GoogleApiClient googleApiClient, String nodeId, final DataMap dataMap,
                                               final String path, final SendMessageCallback callback) {
        if (nodeId != null) {
            sendMessage(googleApiClient, nodeId, dataMap, path, callback);
            return;
        }
        // The lookup is asynchronous, so this method returns before any message is sent; each
        // connected node then gets its own message, and a callback given here is called once per
        // node, or never when no node is connected.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                for (Node node : result.getNodes()) {
                    sendMessage(googleApiClient, node.getId(), dataMap, path, callback);
                }
            }
        });
    }

    private void sendMessage(GoogleApiClient googleApiClient, final String nodeId, DataMap dataMap, final String path,
                             final SendMessageCallback callback) {
        // The payload is the DataMap's byte form, so the receiver must rebuild it with
        // DataMap.fromByteArray.
        Wearable.MessageApi.sendMessage(googleApiClient, nodeId, path, dataMap.toByteArray())
                .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult result) {
                        Log.d(TAG, "Message " + path + " to " + nodeId + " sent: " + result.getStatus().isSuccess());
                        if (callback != null) {
                            callback.sendingResult(result.getStatus().isSuccess());
                        }
                    }
                });
    }

    /**
     * Stores the DataMap as the data item at the path; the callback, when given, gets the stored
     * item.
     */
    public void syncDataMap(GoogleApiClient googleApiClient, DataMap dataMap, String path, boolean debug,
                            ResultCallback<DataApi.DataItemResult> callback) {
        if (debug) {
            Log.d(TAG, "Sync " + path + ": " + dataMap);
        }
        PutDataMapRequest request = PutDataMapRequest.create(path);
        // putAll copies every entry into the request's own map, so later changes to the passed map
        // do not reach the request.
        request.getDataMap().putAll(dataMap);
        PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.putDataItem(googleApiClient, request.asPutDataRequest());
        // Without a callback the put is fire-and-forget: nothing reports whether it was stored.
        if (callback != null) {
            result.setResultCallback(callback);
        }
    }
}
