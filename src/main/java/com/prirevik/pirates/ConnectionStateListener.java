/*
 * Reacts to a connection opening or closing by writing a state code to the network thread's owner,
 * 0 on open and 2 on close, and by setting the thread's tasksEnabled flag to true.
 */
package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntConnectionListener;

/**
 * Listens to state transitions for the connection
 */
class ConnectionStateListener implements GruntConnectionListener {
    final NetworkThread owner;
    
    ConnectionStateListener(NetworkThread owner) {
        this.owner = owner;
    }
    
    /**
     * The connection has been open
     */
    @Override
    public void onOpen(GruntConnection connection) {
        owner.owner.connectionState = 0;
        owner.tasksEnabled = true;
        if (NetworkConfig.DEBUG) Log.i("GRUNTTHREAD", "onOpen");
    }

    /**
     * The connection has been lost
     */
    @Override
    public void onClose(GruntConnection connection) {
        // Close also sets tasksEnabled to true, just as open does, so task processing is enabled
        // after either callback.
        owner.owner.connectionState = 2;
        owner.tasksEnabled = true;
        if (NetworkConfig.DEBUG) Log.i("GRUNTTHREAD", "onClose");
    }
}
