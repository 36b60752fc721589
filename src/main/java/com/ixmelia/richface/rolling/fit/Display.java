package com.ixmelia.richface.rolling.fit;

import android.util.Log;

/**
 * Where the Fit classes report what they do; show decides how a message is shown.
 */
public abstract class Display {
    private final String tag;

    public Display(String tag) {
        this.tag = tag;
    }

    public abstract void show(String msg);

    public void log(String msg) {
        Log.d(tag, msg);
    }
}
