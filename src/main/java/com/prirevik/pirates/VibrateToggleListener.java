package com.prirevik.pirates;

import android.widget.CompoundButton;

import com.prirevik.pirates.combat.CombatBase;

/**
 * Listens to the toggle for vibration, and sets that value to true/false
 */
class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsActivity owner;
	
	VibrateToggleListener(OptionsActivity owner) {
		this.owner = owner;
	}
	
	/**
	 * Sets the vibrate value
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The static flag takes effect immediately, and the committed preference restores it on
		// the next start.
		CombatBase.canVibrate = isChecked;
		CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.canVibrate", isChecked).commit();
	}
}
