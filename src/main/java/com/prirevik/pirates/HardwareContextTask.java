/*
 * Builds a hardware context message from the provider's prefix and session id, plus four strings
 * captured at construction, and sends it when run. The send happens only when the provider's
 * connectionState is 0 and its connection is non-null; otherwise run does nothing. A
 * GruntException during the send sets connectionState to 2, which makes this task and the other
 * send tasks skip their sends until the state is 0 again.
 */
package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.HardwareContextMessage;

/**
 * A task to send a hardware context message to the connections
 */
class HardwareContextTask implements Runnable {
    final NetworkProvider owner;
    final String extensions;
    final String model;
    final String version;
    final String screen;
    
    /**
     * Creates a new hardware context task
     * @param owner
     */
    HardwareContextTask(NetworkProvider owner, String extensions, String model, String version, String screen) {      
        this.owner = owner;
        this.extensions = extensions;
        this.model = model;
        this.version = version;
        this.screen = screen;
    }
    
    /**
     * Sends the hardware context message
     */
    @Override
    public void run() {
        
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        HardwareContextMessage hardware = new HardwareContextMessage();
	        hardware.vendor = owner.prefix;
	        hardware.renderer = owner.sessionId;
	        hardware.extensions = extensions;
	        hardware.model = model;
	        // Fields are not matched by name here: version goes into platform, and screen goes
	        // into version.
	        hardware.platform = version;
	        hardware.version = screen;
        
	        try {
	        	owner.connection.send(hardware);
	        	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send hardware context message");
	        } catch (GruntException e) {
	        	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
	        	owner.connectionState = 2;
	        }
	    }
    }
}
