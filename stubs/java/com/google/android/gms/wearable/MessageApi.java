/*
 * Stand-in for Google Play services: messages over the in-process data layer (DataLayer). A
 * message reaches the listener services only when it is sent to the paired node.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final boolean sent = DataLayer.of(client.getContext()).sendMessage(nodeId, new MessageEvent(path, data));
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return new Status(sent);
            }
        });
    }

    public interface SendMessageResult extends Result {
    }
}
