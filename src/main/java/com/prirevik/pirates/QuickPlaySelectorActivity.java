/*
 * Difficulty picker for quick play. Each resume wires the easy, medium and hard buttons to their
 * listeners. When a started activity returns a result, the header image is switched by the result
 * code and the root layout is redrawn.
 */
package com.prirevik.pirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class QuickPlaySelectorActivity extends Activity
{

    /**
     * Attached to the easy button in onResume; the next two go to the medium and hard buttons.
     */
    private final View.OnClickListener easyListener = new Difficulty11ClickListener(this);
            
    private final View.OnClickListener mediumListener = new Difficulty12ClickListener(this);
    
    private final View.OnClickListener hardListener = new Difficulty13ClickListener(this);
    
    private GoogleAnalyticsTracker analyticsTracker;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.quickbattle);
        
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
		// Tracking errors are swallowed so the buttons still get wired.
		try {
			if (analyticsTracker != null)
				analyticsTracker.trackPageView("/quickplay");
		} catch (Exception e) {
		}
        
        final Button easy = (Button) findViewById(R.id.easy_button);
        final Button medium = (Button) findViewById(R.id.medium_button);
        final Button hard = (Button) findViewById(R.id.hard_button);
        
        easy.setOnClickListener(easyListener);
        medium.setOnClickListener(mediumListener);
        hard.setOnClickListener(hardListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ImageView header = (ImageView) findViewById(R.id.header);

        // RESULT_FIRST_USER shows "play again" and RESULT_OK shows "try again". Any other code,
        // including 0 for a cancel, shows the difficulty prompt.
        switch (resultCode)
        {
            case RESULT_FIRST_USER:
                header.setImageResource(R.drawable.play_again);
                break;
            case RESULT_OK:
                header.setImageResource(R.drawable.try_again);
                break;
            default:
                header.setImageResource(R.drawable.choose_difficulty);
                break;
        }
        
        // Relayout and redraw so the new header shows at once.
        View layout = findViewById(R.id.root);
        layout.requestLayout();
        layout.invalidate();
    }
}
