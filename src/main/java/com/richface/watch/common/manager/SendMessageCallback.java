package com.richface.watch.common.manager;

/**
 * Told whether a message reached the paired node.
 */
public interface SendMessageCallback {
    void sendingResult(boolean successSentResult);
}
