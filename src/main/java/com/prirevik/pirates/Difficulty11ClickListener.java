package com.prirevik.pirates;

import android.content.Intent;
import android.view.View;

/**
 * Listens for the click of a difficulty button,
 * browses to quick play with difficulty -11
 */
class Difficulty11ClickListener implements View.OnClickListener {
    final QuickPlaySelectorActivity owner;

    Difficulty11ClickListener(QuickPlaySelectorActivity owner) {
        this.owner = owner;
    }

    /**
     * Browses to the difficulty -11 quick play
     */
    @Override
    public void onClick(View v) {
        // Difficulty -11 travels only in the "Difficulty" extra. The receiving activity must read
        // the same key.
        Intent intent = new Intent(owner, QuickPlayActivity.class);
        intent.putExtra("Difficulty", QuickPlayActivity.DIFFICULTY_EASY);
        // Every difficulty listener uses request code 0, so the result cannot show which button
        // was pressed.
        owner.startActivityForResult(intent, 0);
    }
}
