package com.prirevik.pirates;

import android.content.DialogInterface;

import com.prirevik.pirates.combat.CombatBase;

/**
 * Listens for the accept button of the terms dialog,
 * stores that the terms were accepted so the dialog is not shown again
 */
class AcceptTermsListener implements DialogInterface.OnClickListener {
    final Launcher owner;
    
    AcceptTermsListener(Launcher owner) {
        this.owner = owner;
    }
    
    /**
     * Stores the acceptance
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.acceptedTerms", true).commit();
    }
}
