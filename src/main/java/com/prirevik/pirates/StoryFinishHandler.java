package com.prirevik.pirates;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Finishes the story activity when the user is done
 */
class StoryFinishHandler extends Handler {
    final StoryActivity owner;
    
    StoryFinishHandler(StoryActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // when the user is done reading, go to the success page for level 0
        Intent success = new Intent(owner, SuccessActivity.class);
        // Level 0 shows the pregame image and, being at most 9, continues to the level selector.
        // With no "TimeSpent" extra, 0 is reported.
        success.putExtra("Level", 0);
        
        // immediately finish out this activity
        owner.finish();
        
        // immediately start the next activity
        owner.startActivity(success);
    }
}
