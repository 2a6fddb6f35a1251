/*
 * Sends a settings message built from the provider's prefix and session id and from three flags
 * captured when the task is created. Nothing is sent unless connectionState is 0 and connection is
 * non-null. A failed send sets connectionState to 2, so later sends from these tasks are skipped.
 */
package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.SettingsMessage;

/**
 * A task to send a settings message to the connections
 */
class SettingsTask implements Runnable {
    final NetworkProvider owner;
    final boolean instructions;
    final boolean sound;
    final boolean vibrate;
    
    /**
     * Creates a new settings task
     * @param owner
     */
    SettingsTask(NetworkProvider owner, boolean instructions, boolean sound, boolean vibrate) {
        this.owner = owner;
        this.instructions = instructions;
        this.sound = sound;
        this.vibrate = vibrate;
    }
    
    /**
     * Sends the settings message
     */
    @Override
    public void run() {
        
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        SettingsMessage settings = new SettingsMessage();
	        settings.language = owner.prefix;
	        settings.region = owner.sessionId;
	        // The instructions flag fills musicEnabled; no separate music value exists.
	        settings.musicEnabled = instructions;
	        settings.soundEnabled = sound;
	        settings.vibrateEnabled = vibrate;
        
	        try {
	        	owner.connection.send(settings);
	        	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send settings message");
	        } catch (GruntException e) {
	        	// This log text is shared with the other send tasks, so it does not identify the
	        	// settings message.
	        	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
	        	
	        	owner.connectionState = 2;
	        }
    	}
    }
}
