/*
 * Stand-in for Google Play services: the result of a failed connection. The in-process data
 * layer (see com.google.android.gms.wearable.Wearable) is always reachable, so no failure here has
 * a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for this result");
    }
}
