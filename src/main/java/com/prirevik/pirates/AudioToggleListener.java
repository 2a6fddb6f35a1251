package com.prirevik.pirates;

import android.widget.CompoundButton;

import com.prirevik.pirates.combat.CombatBase;

/**
 * Listens to the toggle for audio, and sets that value to true/false
 */
class AudioToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OptionsActivity owner;
	
	AudioToggleListener(OptionsActivity owner) {
		this.owner = owner;
	}
	
	/**
	 * Sets the audio value
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The static flag takes effect immediately, and the committed preference restores it on
		// the next start.
		CombatBase.playAudio = isChecked;
		CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.playAudio", isChecked).commit();
	}
}
