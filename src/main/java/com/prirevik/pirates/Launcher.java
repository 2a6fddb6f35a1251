/*
 * Main menu and app setup. onCreate starts analytics, configures and starts the NetworkProvider
 * session from the device ID and ANDROID_ID, installs a process-wide uncaught-exception handler
 * and loads CombatBase preferences. onResume clamps saved progress and refreshes the session. It
 * then shows either the start or the resume button, both wired to one listener, and until the
 * terms are accepted it shows a dialog that cannot be cancelled. Back and onDestroy stop the
 * session.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;

public final class Launcher extends Activity
{

    /**
     * Shared by the start and resume buttons; onResume attaches it to whichever one is visible.
     */
    private final View.OnClickListener startCampaignListener = new LauncherClickListener(this);
    
    private final View.OnClickListener quickPlayListener = new QuickPlayClickListener(this); 
    
    private final View.OnClickListener optionsListener = new OptionsClickListener(this);
    
    private Context mContext;
    
    protected int currentLevel; 
    
    private NetworkProvider session;
    
    private GoogleAnalyticsTracker analyticsTracker;
       
    @Override
    public void onCreate(Bundle savedInstanceState)
    {       
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.menu);
		    
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        try {
			// Tracker failures are swallowed so the rest of setup still runs.
			if (analyticsTracker != null)
				analyticsTracker.start("UA-00000000-1", this);
		} catch (Exception e) {
		}
        
        session = NetworkProvider.getInstance();
        
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
   	    
   	    // The device ID becomes the session prefix and ANDROID_ID the auth token, both set before
   	    // start.
   	    session.setPrefix(deviceId);
   	    session.setAuthToken(Settings.System.getString(getBaseContext().getContentResolver(), Settings.System.ANDROID_ID));
   	    
   	    session.start();
   	    // Sync is requested once per creation, right after the session starts.
   	    session.requestSync();
   	    
        mContext = findViewById(R.id.root).getContext();
        
        // Replaces the default handler for every thread in the process, so uncaught exceptions
        // from any thread reach StackTraceReporter.
        Thread.setDefaultUncaughtExceptionHandler(new StackTraceReporter());     
        
        // Must run before onResume reads CombatBase.prefs, which holds because onCreate comes
        // first in the lifecycle.
        CombatBase.loadPreferences(mContext);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        currentLevel = CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", 1);
        SharedPreferences.Editor editor = CombatBase.prefs.edit();
        // Levels above 10 wrap to 1, so a saved 11 is stored and used as 1. The assignment inside
        // the call also updates the currentLevel field.
        if (currentLevel > 10) editor.putInt("com.prirevik.pirates.currentLevel", currentLevel = 1);
        int lives = CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", 2);
        // Lives above 2 are stored as 2 and lower values stay as they are; the local lives is not
        // used afterwards.
        if (lives > 2) editor.putInt("com.prirevik.pirates.livesLeft", 2);
        editor.commit();
        
        try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/launcher");
		} catch (Exception e) {
		}
		
        session.refresh();
        
        Button startCampaign = (Button) findViewById(R.id.startcampaign_button);
        Button resumeCampaign = (Button) findViewById(R.id.resumecampaign_button);
        Button quickPlay = (Button) findViewById(R.id.quickplay_button);      
        Button options = (Button) findViewById(R.id.options_button);
        // Level 1 shows start, and any other level shows resume.
        if (currentLevel == 1)
        {
        	startCampaign.setVisibility(View.VISIBLE);
        	resumeCampaign.setVisibility(View.GONE);
        	startCampaign.setOnClickListener(startCampaignListener);
        }
        else
        {
        	resumeCampaign.setVisibility(View.VISIBLE);
        	startCampaign.setVisibility(View.GONE);
        	resumeCampaign.setOnClickListener(startCampaignListener);
        }
        
        quickPlay.setOnClickListener(quickPlayListener);
        
        options.setOnClickListener(optionsListener);
       
        LinearLayout buttonList = (LinearLayout) findViewById(R.id.button_list);
        buttonList.requestLayout();
        buttonList.invalidate();
        
        
        // This code never stores acceptedTerms, so the dialog returns on each resume until
        // something else saves true.
        if (CombatBase.prefs.getBoolean("com.prirevik.pirates.acceptedTerms", false) == false)
        {
            TextView dialogText = new TextView(mContext);

            final SpannableString s = new SpannableString(this.mContext.getText(R.string.dialog_message));
            // Linkify marks the web URLs in the text, and LinkMovementMethod makes those links
            // respond to taps.
            Linkify.addLinks(s, Linkify.WEB_URLS);
            dialogText.setText(s);
            dialogText.setMovementMethod(LinkMovementMethod.getInstance());
            
            // setCancelable(false) stops back from dismissing the dialog, so the user must pick
            // Accept or Cancel.
            new AlertDialog.Builder(this.mContext).setTitle(this.mContext.getText(R.string.dialog_title)).setView(dialogText).setCancelable(false).setPositiveButton("Accept", new AcceptTermsListener(this)).setNegativeButton("Cancel", new ExitDialogListener(this)).show();
        }
    }
    
   
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the session before the default back handling finishes the activity.
			session.stop();
		}

		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStop() 
    {
    	super.onStop();
    	
    	// Sends queued analytics whenever the menu leaves the screen.
    	analyticsTracker.dispatch();
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Stops the session here as well, for the case where the activity is destroyed without
    	// back being pressed.
    	session.stop();
    	analyticsTracker.stop();
    }
}
