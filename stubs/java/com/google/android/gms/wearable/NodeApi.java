/*
 * Stand-in for Google Play services: the nodes of the in-process data layer (DataLayer), which
 * has one paired node.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    /**
     * Always reports success with the single node DataLayer.PEER, while Play services lists only
     * the nodes actually connected, which may be none.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return Collections.singletonList(DataLayer.PEER);
            }

            @Override
            public Status getStatus() {
                return new Status(true);
            }
        });
    }

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }
}
