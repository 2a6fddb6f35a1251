package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for a click on the launcher's quick play button,
 * browses to the quick play difficulty selector
 */
class QuickPlayClickListener implements View.OnClickListener {
    final Launcher owner;
    
    QuickPlayClickListener(Launcher owner) {
        this.owner = owner;
    }
    
    /**
     * Browses to the quick play selector
     */
    @Override
    public void onClick(View v) {
        owner.startActivity(new Intent(owner, QuickPlaySelectorActivity.class));
    }
}
