package com.ixmelia.richface.rolling.common;

/**
 * Asked to draw a new frame.
 */
public interface DrawEventListener {
    void draw(boolean immediateShowBattery);
}
