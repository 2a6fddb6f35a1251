package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.ErrorMessage;
import com.prirevik.grunt.translate.GruntException;

/**
 * A task to send an error message to the connections
 */
class ErrorMessageTask implements Runnable {
    final NetworkProvider owner;
    final String message;
    
    /**
     * Create a new error message task
     * @param owner
     */
    ErrorMessageTask(NetworkProvider owner, String message) {
        // The text is captured at construction and sent unchanged as the message source.
        this.owner = owner;
        this.message = message;
    }
    
    /**
     * Sends the error message
     */
    @Override
    public void run() {
        
    	// The error report is sent only while the connection is open (state 0) and present.
    	// Otherwise it is lost.
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        ErrorMessage error = new ErrorMessage();
	        error.summary = owner.prefix;
	        error.details = owner.sessionId;
	        error.source = message;
	        
	        try {
	        	owner.connection.send(error);
	        	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send error message");
	        } catch (GruntException e) {
	        	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
	        	// Setting state 2 makes later tasks skip until the connection reopens.
	        	owner.connectionState = 2;
	        }
	    }
    }
}
