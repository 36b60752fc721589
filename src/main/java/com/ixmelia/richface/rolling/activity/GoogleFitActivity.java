/*
 * Shows one padded text view that starts with the "not connected" string, then builds a Client and
 * starts its connection. On a successful connection it saves "rolling_google_fit_logged_in" as
 * true in preferences and switches the text to the connected string. Messages from the client go
 * only to the log under this activity's tag, never to the screen.
 */
package com.ixmelia.richface.rolling.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmelia.richface.rolling.R;
import com.ixmelia.richface.rolling.fit.Client;
import com.ixmelia.richface.rolling.fit.Display;
import com.richface.watch.lib.common.PreferencesUtil;

/**
 * Signs in to Google Fit, so the phone can read the step history, and shows the result.
 */
public class GoogleFitActivity extends Activity {
    private static final String TAG = "GoogleFitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the anonymous connection callback below can change its text after onCreate
        // has returned.
        final TextView status = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.screen_padding);
        status.setPadding(padding, padding, padding, padding);
        status.setText(R.string.fit_not_connected);
        setContentView(status);

        new Client(this, this, new Client.Connection() {
            @Override
            public void onConnected() {
                // Nothing in this activity ever writes false to this flag, so once a connection
                // has succeeded the saved value stays true.
                PreferencesUtil.savePrefs(GoogleFitActivity.this, "rolling_google_fit_logged_in", true);
                status.setText(R.string.fit_connected);
            }
        }, new Display(TAG) {
            @Override
            public void show(String msg) {
                log(msg);
            }
        }, true).connect();
    }
}
