package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.SettingsMessage;

/**
 * A task to send a settings message to the connections
 */
class SettingsTask implements Runnable {
    final NetworkProvider owner;
    final boolean music;
    final boolean sound;
    final boolean vibrate;
    
    /**
     * Creates a new settings task
     * @param owner
     */
    SettingsTask(NetworkProvider owner, boolean music, boolean sound, boolean vibrate) {
        this.owner = owner;
        this.music = music;
        this.sound = sound;
        this.vibrate = vibrate;
    }
    
    /**
     * Sends the settings message
     */
    @Override
    public void run() {
        
    	// The settings are sent only while the connection is open (state 0) and present. Otherwise
    	// the values captured in this task are discarded.
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        SettingsMessage app = new SettingsMessage();
	        app.language = owner.prefix;
	        app.region = owner.sessionId;
	        app.musicEnabled = music;
	        app.soundEnabled = sound;
	        app.vibrateEnabled = vibrate;
        
	        try {
	        	owner.connection.send(app);
	        	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send settings message");
	        } catch (GruntException e) {
	        	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
	        	
	        	// After a failed send the state is 2, so later tasks also skip until the
	        	// connection reopens and sets 0.
	        	owner.connectionState = 2;
	        }
    	}
    }
}
