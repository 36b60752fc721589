/*
 * Stand-in for Google Play services: the result of a call to the in-process data layer. A call
 * that changes the layer has already run when this is returned; a call that reads it runs when
 * its result is awaited or delivered, as later as from the real service. A callback gets the
 * result on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class PendingResult<R extends Result> {
    private final Callable<R> call;

    public PendingResult(final R result) {
        this(new Callable<R>() {
            @Override
            public R call() {
                return result;
            }
        });
    }

    public PendingResult(Callable<R> call) {
        this.call = call;
    }

    public R await() {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await());
            }
        });
    }
}
