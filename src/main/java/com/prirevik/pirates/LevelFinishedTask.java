package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.LevelFinishedMessage;

/**
 * A task to send a level finished message to the connections
 */
class LevelFinishedTask implements Runnable {
    final NetworkProvider owner;
    final int level;
    final boolean won;
    final int timeTaken;
    
    /**
     * Creates a new level finished task
     * @param owner
     * @param level
     * @param won
     * @param timeTaken
     */
    LevelFinishedTask(NetworkProvider owner, int level, boolean won, int timeTaken) {
        this.owner = owner;
        this.level = level;
        this.won = won;
        this.timeTaken = timeTaken;
    }
    
    /**
     * Sends the level finished message
     */
    @Override
    public void run() {
    	// The message is sent only while the connection is open (state 0) and present. Otherwise
    	// this result is dropped, not queued.
    	if (owner.connectionState == 0 && owner.connection != null) {
    		
	        // create the message
	        LevelFinishedMessage level = new LevelFinishedMessage();
	        level.levelName = owner.prefix;
	        level.levelKey = owner.sessionId;
	        level.score = this.level;
	        level.won = this.won;
	        level.stars = this.timeTaken;
        
		    try {
		    	owner.connection.send(level);
		    	if (NetworkConfig.DEBUG) Log.i("NETWORKPROVIDER", "send level finished message");
		    } catch (GruntException e) {
		    	if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "send level finished error: " + e.getMessage());
		    	// Marking the state as 2 makes every later send task skip until onOpen sets 0
		    	// again.
		    	owner.connectionState = 2;
		    }
	}
    }
}
