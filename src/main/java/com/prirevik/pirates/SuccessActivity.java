/*
 * Shows the screen after a level is won. On creation it reads the level from the launching intent,
 * may grant one extra life in shared preferences, reports a page view and the level result, and
 * picks the matching image. A second tap then leaves for the launcher or the campaign selector.
 * The intent must carry extras, and a missing Level or TimeSpent key reads as 0.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;

public final class SuccessActivity extends Activity {
    /**
     * Counts touch-downs, and is set to -1000 once a transition starts so that further taps cannot
     * reach 2 again.
     */
    private int tapCount;
    private int level;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.success);   // set our layout
        
        // find the level
        level = getIntent().getExtras().getInt("Level");
        
        // set the number of taps
        tapCount = 0;
        
        int life = CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", 2);
        // A life is added only when fewer than 2 are stored and the level is 9 or lower. For
        // example, with 1 life on level 3, 2 is written back, while level 10 or a stored 2 hides
        // the bonus image instead; a missing key counts as 2.
        if (life >= 2 || level > 9) {
        	findViewById(R.id.bonuslife_image).setVisibility(View.GONE);
        	findViewById(R.id.root).invalidate();
        }
        else {
        	CombatBase.prefs.edit().putInt("com.prirevik.pirates.livesLeft", life + 1).commit();
        }
        
        // setup analytics to report user view
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        if (tracker != null) {
            try { 
                tracker.trackPageView("/success/" + level); 
            } catch (Exception e) {
                // analytics error, no JVM issue
            }
        }
        
        // report the level result
        NetworkProvider provider = NetworkProvider.getInstance();
        provider.submitLevelResult(level, true, super.getIntent().getExtras().getInt("TimeSpent"));
        
        // show result image
        ImageView success = (ImageView)super.findViewById(R.id.success_image);
        // Levels 2 through 10 and 0 each get their own image; any other value, including 1 and
        // anything above 10, falls to the default level 1 image.
        switch(level) {
        default: success.setImageResource(R.drawable.foreground_level1_complete); break;
        case 2: success.setImageResource(R.drawable.foreground_level2_complete); break;
        case 3: success.setImageResource(R.drawable.foreground_level3_complete); break;
        case 4: success.setImageResource(R.drawable.foreground_level4_complete); break;
        case 5: success.setImageResource(R.drawable.foreground_level5_complete); break;
        case 6: success.setImageResource(R.drawable.foreground_level6_complete); break;
        case 7: success.setImageResource(R.drawable.foreground_level7_complete); break;
        case 8: success.setImageResource(R.drawable.foreground_level8_complete); break;
        case 9: success.setImageResource(R.drawable.foreground_level9_complete); break;
        case 10: success.setImageResource(R.drawable.foreground_level10_complete); break;
        case 0: success.setImageResource(R.drawable.foreground_pregame_mission); break;
        }
        success.invalidate();
    }
    
    /**
     * The user has tapped the screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // single tap
            tapCount++;
            // The first tap only counts, so leaving takes two taps: tapCount goes from 0 to 1,
            // then reaching 2 triggers the move.
            if (tapCount >= 2) {
                // disable any tapping, since we're transitioning
                tapCount = -1000;
                
                Intent success;
                // Levels above 9 go to the launcher, the same cutoff that skips the bonus life;
                // lower levels go to the campaign selector.
                if (level > 9) success = new Intent(this, Launcher.class);
                else success = new Intent(this, CampaignActivity.class);
                
                // leave this screen
                finish();
                
                // start the launcher or the campaign selector
                startActivity(success);
            }
        }
        
        // always consume the event
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        
        // Returning true for back stops the default back handling; every other key is passed to
        // the superclass, and its result is returned.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // back button returns to the launcher
            finish();
            startActivity(new Intent(this, Launcher.class));
            res = true;
            break;
            
        default:
            res = super.onKeyDown(keyCode, event);
            break;
        }
        
        return res;
    }
    
}
