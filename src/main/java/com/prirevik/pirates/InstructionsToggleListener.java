package com.prirevik.pirates;

import android.widget.CompoundButton;

import com.prirevik.pirates.combat.CombatBase;

/**
 * Listens to the toggle for instructions, and sets that value to true/false
 */
class InstructionsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsActivity owner;
	
	InstructionsToggleListener(OptionsActivity owner) {
		this.owner = owner;
	}
	
	/**
	 * Sets the instructions value
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The static field is set first so the running session sees the change at once. The
		// preference keeps it for later launches.
		CombatBase.showInstructions = isChecked;
		CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.showInstructions", isChecked).commit();
	}
}
