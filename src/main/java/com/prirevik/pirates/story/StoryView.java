package com.prirevik.pirates.story;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prirevik.pirates.R;
import com.prirevik.pirates.StoryActivity;

/**
 * Shows the story and, once its reading time has run while the activity is resumed, tells the
 * story activity's handler that the player is done. Touches are left to the activity.
 */
public final class StoryView extends TextView {

    /**
     * Reading time per character of the story.
     */
    private static final int MILLIS_PER_CHARACTER = 60;

    private StoryActivity activity;

    /**
     * Reading time already spent in earlier resumes.
     */
    private long readMillis;

    private long resumeTime;

    public StoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.story);
    }

    public void bindActivity(StoryActivity activity) {
        this.activity = activity;
        readMillis = 0;
    }

    /**
     * Starts the clock again with the reading time that is left.
     */
    public void onResume() {
        resumeTime = SystemClock.uptimeMillis();
        long left = getText().length() * MILLIS_PER_CHARACTER - readMillis;
        activity.handler.sendEmptyMessageDelayed(0, Math.max(left, 0));
    }

    /**
     * Stops the clock, keeping the time read so far.
     */
    public void onPause() {
        readMillis += SystemClock.uptimeMillis() - resumeTime;
        activity.handler.removeMessages(0);
    }
}
