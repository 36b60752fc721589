/*
 * Stand-in for Google Play services: a data item to store, its path and its bytes.
 */
package com.google.android.gms.wearable;

public final class PutDataRequest {
    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
