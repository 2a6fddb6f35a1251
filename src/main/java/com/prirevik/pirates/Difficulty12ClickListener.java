package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for the click of a difficulty button,
 * browses to quick play with difficulty -12
 */
class Difficulty12ClickListener implements View.OnClickListener {
    final QuickPlaySelectorActivity owner;

    Difficulty12ClickListener(QuickPlaySelectorActivity owner) {
        this.owner = owner;
    }

    /**
     * Browses to the difficulty -12 quick play
     */
    @Override
    public void onClick(View v) {
        // Difficulty -12 travels only in the "Difficulty" extra. The receiving activity must read
        // the same key.
        Intent intent = new Intent(owner, QuickPlayActivity.class);
        intent.putExtra("Difficulty", QuickPlayActivity.DIFFICULTY_MEDIUM);
        // Request code 0 is shared by all difficulty listeners. Only the extra tells the
        // difficulties apart.
        owner.startActivityForResult(intent, 0);
    }
}
