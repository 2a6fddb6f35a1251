package com.prirevik.pirates;

import android.os.Build;
import android.util.Log;

import com.prirevik.grunt.translate.AppBootMessage;
import com.prirevik.grunt.translate.GruntException;

import java.util.Locale;

/**
 * A task to send an app boot message to the connections
 */
class AppBootTask implements Runnable {
    final NetworkProvider owner;
    
    /**
     * Creates a new app boot task
     * @param owner
     */
    AppBootTask(NetworkProvider owner) {     
        this.owner = owner;
    }
    
    /**
     * Sends the app boot message
     */
    @Override
    public void run() {
        
    	// The boot message is sent only while the connection is open (state 0) and present.
    	// Otherwise it is dropped.
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        AppBootMessage app = new AppBootMessage();
	        app.appKey = owner.prefix;
	        app.appName = owner.sessionId;
	        // Build.VERSION.SDK is the platform API level as a string.
	        app.appVersion = Build.VERSION.SDK;
	        app.platform = Locale.getDefault().getLanguage();
	        app.buildNumber = NetworkConfig.clientVersion;
	        // The model and device names are joined by one space, for example "X Y".
	        app.locale = Build.MODEL + " " + Build.DEVICE;
	        app.region = owner.authToken;
        
		    try {
		    	owner.connection.send(app);
		    	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send app boot message");
		    } catch (GruntException e) {
		    	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
		    	// Setting state 2 stops later tasks from sending until onOpen restores 0.
		    	owner.connectionState = 2;
		    }
	    }
    }
}
