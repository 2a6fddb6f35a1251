/*
 * Hosts one quick-play battle at a difficulty read from the launching intent. It binds that
 * difficulty to the combat view and holds a full wake lock between onResume and onPause. Combat
 * messages are queued to QuickPlayResultHandler through onMessage. Back returns to
 * QuickPlaySelectorActivity, and the main-menu item returns to Launcher.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatView;

public final class QuickPlayActivity extends Activity implements MessageCallback
{
    /**
     * Negative codes passed as the Difficulty extra and into bindQuickPlay; they also appear in
     * tracking paths such as /quickplay/-12.
     */
    public static final int DIFFICULTY_EASY = -11;
    public static final int DIFFICULTY_MEDIUM = -12;
    public static final int DIFFICULTY_HARD = -13;
    
    private final Handler handler = new QuickPlayResultHandler(this);
    
    private PowerManager.WakeLock wakeLock;
    private GoogleAnalyticsTracker analyticsTracker;
    
    protected CombatView combatView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.combat);
        
        wakeLock = ((PowerManager) super.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "GameWakeLock");
        
        analyticsTracker = GoogleAnalyticsTracker.getInstance();

        // A missing extra falls back to DIFFICULTY_EASY, which is -11.
        int difficulty = getIntent().getIntExtra("Difficulty", DIFFICULTY_EASY);
        
        combatView = (CombatView) findViewById(R.id.combatview);
        combatView.bindQuickPlay(this, difficulty);
        
        try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/quickplay/" + difficulty);
		} catch (Exception e) {
		}
        
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	combatView.onResume();
        
        // Paired with the release in onPause, so the lock is held only while this activity is in
        // the foreground.
        wakeLock.acquire();
    }
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
           	// The view is paused before leaving, and returning true skips the default back
           	// handling.
           	combatView.onPause();
           	finish();
           	startActivity(new Intent(this, QuickPlaySelectorActivity.class));

   			return true;
   		}

   		return super.onKeyDown(keyCode, event);
       }
    
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
        combatView.onPause();
   
        wakeLock.release();
     
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quickplay_menu, menu);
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
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onMessage(Message msg)
	{
		// Queues msg on the handler instead of handling it in place.
		handler.sendMessage(msg);
	}

	
}
