/*
 * Hosts a campaign battle. It reads the saved level and lives from CombatBase.prefs, binds them to
 * the combat view, and keeps the screen awake while in the foreground. Messages from play arrive
 * through onMessage and are queued to CampaignResultHandler. Back and the main-menu item return to
 * Launcher, and the restart item resets saved progress before doing the same.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatView;

public final class CampaignActivity extends Activity implements MessageCallback
{
 
   
    /**
     * Receives every message passed to onMessage.
     */
    private final Handler handler = new CampaignResultHandler(this);
    private GoogleAnalyticsTracker analyticsTracker;
    private PowerManager.WakeLock wakeLock;
    
    
    protected CombatView combatView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.combat);
        
        // The full wake lock is acquired in onResume and released in onPause, so the two calls
        // stay paired across the lifecycle.
        wakeLock = ((PowerManager) super.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "GameWakeLock");
        
        analyticsTracker = GoogleAnalyticsTracker.getInstance();

        // Level 1 and 2 lives are the defaults when nothing is saved. Launcher.onResume clamps
        // these same keys, and the restart item resets them.
        int currentLevel = CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", 1);
        int livesLeft = CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", 2);
        
        // Tracking failures are swallowed so they cannot stop the activity from starting.
        try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/level/" + currentLevel);
		} catch (Exception e) {
		}
		
        combatView = (CombatView) findViewById(R.id.combatview);
        combatView.bindCampaign(this, currentLevel, livesLeft);

    }

    @Override
	protected void onResume()
    {
    	super.onResume();
    	
    	combatView.onResume();
        
        wakeLock.acquire();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
        combatView.onPause();
        wakeLock.release();       
    }
    
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
         	// The view is paused before finishing so play stops before Launcher opens. Returning
         	// true consumes the key.
         	combatView.onPause();
         	finish();
         	startActivity(new Intent(this, Launcher.class));

 			return true;
 		}

 		return super.onKeyDown(keyCode, event);
     }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.campaign_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.main_menu:
        	combatView.onPause();
        	finish();
        	startActivity(new Intent(this, Launcher.class));
            return true;
        case R.id.restart_campaign:
        	// commit writes synchronously, so Launcher.onResume then reads level 1 and shows its
        	// start button instead of resume.
        	SharedPreferences.Editor editor = CombatBase.prefs.edit();
        	editor.putInt("com.prirevik.pirates.currentLevel", 1);
        	editor.putInt("com.prirevik.pirates.livesLeft", 2);
        	editor.commit();

        	combatView.onPause();
        	finish();
        	startActivity(new Intent(this, Launcher.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onMessage(Message msg)
	{
		handler.sendMessage(msg);
	}
}
