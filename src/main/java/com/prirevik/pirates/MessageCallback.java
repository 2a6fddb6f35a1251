package com.prirevik.pirates;

import android.os.Message;

/**
 * A simple interface target for a message result
 */
public interface MessageCallback {
    /**
     * Handle a message
     * @param result
     */
    public void onMessage(Message result);
}
