/*
 * Shows a closing image for a level. It reads Level, GameOver and TimeSpent from the launching
 * intent, reports the level to NetworkProvider with false and the time spent, and picks an image
 * at random. It picks one of four images when GameOver is true and one of six otherwise. Two taps
 * move on, to CampaignActivity when GameOver is false and to Launcher when it is true, while back
 * always goes to Launcher.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;

public final class GameOverActivity extends Activity
{
  
    private int level = 0;
    /**
     * Counts ACTION_DOWN events and is reset to 0 in onCreate.
     */
    private int tapCount;
    private boolean isGameOver = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.gameover);
        
        // getExtras() must return a bundle, so the launching intent has to carry extras. A missing
        // key reads as 0 or false.
        level = getIntent().getExtras().getInt("Level");
        isGameOver = getIntent().getExtras().getBoolean("GameOver");
        tapCount = 0; 
        
        GoogleAnalyticsTracker analyticsTracker = GoogleAnalyticsTracker.getInstance();
        try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/gameover/" + level);
		} catch (Exception e) {
		}
		
        // Sent once per creation, with false and the TimeSpent extra, which is 0 if absent.
        NetworkProvider.getInstance().submitLevelResult(level, false, getIntent().getExtras().getInt("TimeSpent"));
        
        ImageView backgroundImage = (ImageView) findViewById(R.id.gameover_image);
        
        int image = 0;
    	
        if (isGameOver)
        {
        	// nextInt(4) + 1 gives 1 to 4, and 4 takes the default branch, so each of the four
        	// images is equally likely.
        	switch(CombatBase.random.nextInt(4) + 1)
        	{
	        	case 1:     
	        		image = R.drawable.foreground_gameover1;
	        		break;
	        	case 2: 
	        		image = R.drawable.foreground_gameover2;
	        		break;
	        	case 3: 
	        		image = R.drawable.foreground_gameover3;
	        		break;       		
	        		default: 
	        		image = R.drawable.foreground_gameover4;
	        		break;        		
        	}
        	
        }
        else 
        
        {
        	
        	// nextInt(6) + 1 gives 1 to 6, with 6 taking the default branch.
        	switch(CombatBase.random.nextInt(6) + 1)
        	{
	        	case 1:     
	        		image = R.drawable.foreground_youredead1;
	        		break;
	        	case 2: 
	        		image = R.drawable.foreground_youredead2;
	        		break;
	        	case 3: 
	        		image = R.drawable.foreground_youredead3;
	        		break;
	        	case 4: 
	        		image = R.drawable.foreground_youredead4;
	        		break;
	        	case 5: 
	        		image = R.drawable.foreground_youredead5;
	        		break; 
	        		default: 
	        		image = R.drawable.foreground_youredead6;
	        		break;        		
        	}
        }

        backgroundImage.setImageResource(image);                 
        backgroundImage.invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        final int action = e.getAction();
        
        if (action == MotionEvent.ACTION_DOWN)
        {
            tapCount++;
            if (tapCount >= 2)
            {
                // Jumping to -1000 keeps further taps on this instance from starting a second
                // activity while finish takes effect. It would take 1002 more taps to reach 2
                // again.
                tapCount = -1000;
                Intent launcher = null;
                if (isGameOver == false)
                {
                	launcher = new Intent(this, CampaignActivity.class);
                }
                else
                {
	                launcher = new Intent(this, Launcher.class);
                }
                finish();
                
                startActivity(launcher);
            }
        }
        return true;
    }
    
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		if (keyCode == KeyEvent.KEYCODE_BACK) {

 			finish();	
         	startActivity(new Intent(this, Launcher.class));

 			return true;
 		}

 		return super.onKeyDown(keyCode, event);
     }
}
