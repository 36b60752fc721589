/*
 * Stand-in for Google Play services: a data item, its path and its bytes.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final String path;
    private final byte[] data;

    DataItem(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public Uri getUri() {
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    public byte[] getData() {
        return data;
    }
}
