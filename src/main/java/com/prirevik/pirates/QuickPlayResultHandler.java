package com.prirevik.pirates;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Finishes the quick play when the player is done
 */
class QuickPlayResultHandler extends Handler {
    final QuickPlayActivity owner;
    
    /**
     * Creates a new quick play result handler
     * @param owner
     */
    QuickPlayResultHandler(QuickPlayActivity owner) {
        this.owner = owner;
    }
    
    /**
     * Finishes up the quick play
     */
    @Override
    public void handleMessage(Message msg) {
        // The combat view is paused before the result is set and the activity finishes.
        owner.combatView.onPause();
        // The sign of arg2 chooses the result. For example, -1 gives RESULT_OK, while 0 or 5 gives
        // RESULT_FIRST_USER.
        if (msg.arg2 < 0)
            owner.setResult(Activity.RESULT_OK);
        else
            owner.setResult(Activity.RESULT_FIRST_USER);
        owner.finish();
    }
}
