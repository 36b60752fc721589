/*
 * Stand-in for the Play billing helper and the billing service behind it. The service is
 * reachable, so setup succeeds, but nothing is ever paid: every purchase flow ends unpaid. There
 * is no key and no way to make it answer paid.
 */
package com.ixmelia.richface.rolling.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_PAYMENT_NOT_COMPLETED = -1005;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_PAYMENT_NOT_COMPLETED, "Payment not completed"), null);
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
