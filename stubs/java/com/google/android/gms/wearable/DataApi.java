/*
 * Stand-in for Google Play services: data items of the in-process data layer (DataLayer).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

public class DataApi {

    /** The listener hears changes while its client is connected. */
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client.getContext()).addListener(client, listener);
        return new PendingResult<>(new Status(true));
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        return result(DataLayer.of(client.getContext()).putItem(request.path, request.data));
    }

    /** The item stored at the uri's path when the result is taken, or a null item when there is none. */
    public PendingResult<DataItemResult> getDataItem(final GoogleApiClient client, final Uri uri) {
        return new PendingResult<>(new Callable<DataItemResult>() {
            @Override
            public DataItemResult call() {
                return result(DataLayer.of(client.getContext()).getItem(uri.getPath())).await();
            }
        });
    }

    private static PendingResult<DataItemResult> result(final DataItem item) {
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return new Status(true);
            }
        });
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }
}
