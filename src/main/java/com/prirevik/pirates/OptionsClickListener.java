package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for a click on the launcher's options button,
 * browses to the options
 */
class OptionsClickListener implements View.OnClickListener {
    final Launcher owner;
    
    OptionsClickListener(Launcher owner) {
        this.owner = owner;
    }
    
    /**
     * Browses to the options
     */
    @Override
    public void onClick(View v) {
        owner.startActivity(new Intent(owner, OptionsActivity.class));
    }
}
