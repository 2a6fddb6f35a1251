package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for the click of a difficulty button,
 * browses to quick play with difficulty -13
 */
class Difficulty13ClickListener implements View.OnClickListener {
    final QuickPlaySelectorActivity owner;

    Difficulty13ClickListener(QuickPlaySelectorActivity owner) {
        this.owner = owner;
    }

    /**
     * Browses to the difficulty -13 quick play
     */
    @Override
    public void onClick(View v) {
        // Difficulty -13 travels only in the "Difficulty" extra. The receiving activity must read
        // the same key.
        Intent intent = new Intent(owner, QuickPlayActivity.class);
        intent.putExtra("Difficulty", QuickPlayActivity.DIFFICULTY_HARD);
        // Request code 0 is shared by all difficulty listeners. Only the extra tells the
        // difficulties apart.
        owner.startActivityForResult(intent, 0);
    }
}
