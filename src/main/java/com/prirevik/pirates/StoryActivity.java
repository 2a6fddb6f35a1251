/*
 * Plays the story view and keeps a full wake lock while in the foreground. The view is bound to
 * this activity in onCreate and is paused and resumed along with it. A second tap ends the story
 * by finishing this activity and starting SuccessActivity with Level 0. The public handler is a
 * StoryFinishHandler built for this activity.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.story.StoryView;

public final class StoryActivity extends Activity
{
   
    /**
     * Counts ACTION_DOWN events; set to 0 in onCreate.
     */
    protected int tapCount;
    private StoryView storyView;
    private PowerManager.WakeLock wakeLock;
    private GoogleAnalyticsTracker analyticsTracker;
    
    public final Handler handler = new StoryFinishHandler(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.story);
        
        wakeLock = ((PowerManager) super.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "GameWakeLock");
        
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/story");
		} catch (Exception e) {
		}
        
        storyView = (StoryView) findViewById(R.id.storyview);
        storyView.bindActivity(this);
        
        tapCount = 0;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        storyView.onResume();
        // Held from here until onPause, so the screen stays on only while the story is visible.
        wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        storyView.onPause();
        wakeLock.release();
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
                // Jumping to -1000 keeps further taps from launching SuccessActivity again before
                // finish completes.
                tapCount = -1000;
                Intent success = new Intent(this, SuccessActivity.class);
                // SuccessActivity receives Level 0 from this path.
                success.putExtra("Level", 0);
            
                finish();
                startActivity(success);
            }
        }

        return true;
    }
}
