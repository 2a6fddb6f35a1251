package com.prirevik.pirates;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prirevik.pirates.combat.CombatBase;

/**
 * Finishes the campaign level when the battle is over
 */
class CampaignResultHandler extends Handler {
    final CampaignActivity owner;
    
    /**
     * Creates a new campaign result handler
     * @param owner
     */
    CampaignResultHandler(CampaignActivity owner) {
        this.owner = owner;
    }
    
    /**
     * Reads the battle's result: what is the level, arg1 the milliseconds spent, and arg2 is 0 for
     * a win, -1 for a sinking with lives left and -2 for the last life
     */
    @Override
    public void handleMessage(Message msg) {
        owner.combatView.onPause();
        Intent next;
        if (msg.arg2 == 0) {
            // A win moves the stored progress on to the next level.
            CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", msg.what + 1).commit();
            next = new Intent(owner, SuccessActivity.class);
        }
        else {
            next = new Intent(owner, GameOverActivity.class);
            next.putExtra("GameOver", msg.arg2 == -2);
        }
        next.putExtra("Level", msg.what);
        next.putExtra("TimeSpent", msg.arg1);
        owner.startActivity(next);
        owner.finish();
    }
}
