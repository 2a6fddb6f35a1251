/*
 * Settings screen with check boxes for vibration, sound and instructions. Each resume sets the
 * boxes from CombatBase's static flags and attaches one listener per box. onStop sends the current
 * flag values to NetworkProvider.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;

public final class OptionsActivity extends Activity
{
    /**
     * Created once per activity and reattached on every resume.
     */
    private final CompoundButton.OnCheckedChangeListener vibrateListener = new VibrateToggleListener(this);
    
    private final CompoundButton.OnCheckedChangeListener soundListener = new AudioToggleListener(this);
    
    private final CompoundButton.OnCheckedChangeListener instructionsListener = new InstructionsToggleListener(this);

    private GoogleAnalyticsTracker analyticsTracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        super.setContentView(R.layout.options);
        
        analyticsTracker = GoogleAnalyticsTracker.getInstance();

    }
 
    
    @Override
    protected void onResume()
    {
    	super.onResume();

		// Tracking errors are ignored so the screen still loads.
		try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/options");
		} catch (Exception e) {
		}
        CheckBox canVibrateToggle = (CheckBox) findViewById(R.id.can_vibrate);
        // The checked state is set before the listener is attached, so on the first resume the
        // initial value does not fire it.
        canVibrateToggle.setChecked(CombatBase.canVibrate);
        canVibrateToggle.setOnCheckedChangeListener(vibrateListener);
        
        CheckBox playAudioToggle = (CheckBox) findViewById(R.id.play_sounds);
        playAudioToggle.setChecked(CombatBase.playAudio);
        playAudioToggle.setOnCheckedChangeListener(soundListener);
        
        CheckBox showInstructionsToggle = (CheckBox) findViewById(R.id.show_instructions);
        showInstructionsToggle.setChecked(CombatBase.showInstructions);
        showInstructionsToggle.setOnCheckedChangeListener(instructionsListener);
        
    }
    
    @Override
	protected void onStop() 
    {
    	super.onStop();
    	
    	// Runs on every stop and sends whatever the flags hold at that moment, whether changed or
    	// not.
    	NetworkProvider.getInstance().updateSettings(CombatBase.canVibrate, CombatBase.playAudio, CombatBase.showInstructions);
    	
    }
}
