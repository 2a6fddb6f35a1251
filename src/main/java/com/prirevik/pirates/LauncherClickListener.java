package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for a click on the launcher, starting the story
 * when the current level is 1 and the campaign selector otherwise
 */
class LauncherClickListener implements View.OnClickListener {
    final Launcher owner;
    
    LauncherClickListener(Launcher owner) {
        this.owner = owner;
    }
    
    /**
     * Browses to the story or the campaign level selector
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Only level 1 shows the story first. The story then leads through the level-0 success
        // screen to the level selector.
        if (owner.currentLevel == 1)
            intent = new Intent(owner, StoryActivity.class);
        
        // go straight into the campaign level selector
        else intent = new Intent(owner, CampaignActivity.class);
        owner.startActivity(intent);
    }
}
