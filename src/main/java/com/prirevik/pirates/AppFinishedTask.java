package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.AppFinishMessage;
import com.prirevik.grunt.translate.GruntException;

/**
 * A task to send an app finished message to the connections
 */
class AppFinishedTask implements Runnable {
    final NetworkProvider owner;
    
    /**
     * Creates a new app finished task
     * @param owner
     */
    AppFinishedTask(NetworkProvider owner) {
        this.owner = owner;
    }
    
    /**
     * Sends the app finished message
     */
    @Override
    public void run() {
        
    	// The message is sent only while connectionState is 0 (set in onOpen) and a connection
    	// exists. Otherwise it is dropped, not retried.
    	if (owner.connectionState == 0 && owner.connection != null) {
	        // create the message
	        AppFinishMessage app = new AppFinishMessage();
	        app.appName = owner.prefix;
	        app.appVersion = owner.sessionId;
	        // This is the elapsed time in milliseconds, cast to int. It wraps negative after 2^31
	        // ms, about 24.8 days since startTime.
	        app.resultCode = (int)(System.currentTimeMillis() - owner.startTime);
        
	        try {
	        	owner.connection.send(app);
	        	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send app finished message");
	        } catch (GruntException e) {
	        	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
	        	// State 2 is the same value onClose sets, so later tasks skip sending until the
	        	// connection reopens.
	        	owner.connectionState = 2;
	        }
    	}
    }
}
