/*
 * Stand-in for the Google Fit client and its sign-in service. Sign-in always succeeds: connect()
 * reports onConnected on the main thread. getClient() is the client the step history reads
 * through (see History).
 */
package com.ixmelia.richface.rolling.fit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class Client {
    private final GoogleApiClient client;
    private final Connection connection;
    private final Display display;

    /**
     * The activity, when given, is where sign-in would ask the user; the stand-in never needs to.
     */
    public Client(Context context, Activity activity, Connection connection, Display display, boolean interactive) {
        this.client = new GoogleApiClient.Builder(context).build();
        this.connection = connection;
        this.display = display;
    }

    public GoogleApiClient getClient() {
        return client;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                display.show("Signed in to Google Fit");
                connection.onConnected();
            }
        });
    }

    public interface Connection {
        void onConnected();
    }
}
