package com.prirevik.pirates;

import android.content.DialogInterface;

/**
 * Listens for the cancel button of the terms dialog,
 * closes the launcher since the game can't be played without the terms
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
    final Launcher owner;
    
    ExitDialogListener(Launcher owner) {
        this.owner = owner;
    }
    
    /**
     * Closes the launcher
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
