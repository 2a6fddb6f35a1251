/*
 * Checks three ways out of the story screen, each ending with the success screen started for level
 * 0 and the story finishing: two taps, letting the clock run past the reading time, and a pause
 * that halts that clock. The controller is set up in @Before. readingMillis derives the time from
 * the shown text, and read() advances the main looper's clock so that tasks due within that time
 * run.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The story, left by two taps or by reading it to the end, for the level-0 success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends ScreenTest {

    private final ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class);

    /**
     * The story's reading time: 60 milliseconds a character.
     */
    private long readingMillis() {
        // For example, a 500-character story gives 30000 ms.
        return ((TextView) controller.get().findViewById(R.id.storyview)).getText().length() * 60L;
    }

    private static void read(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertMissionNext() {
        StoryActivity story = controller.get();
        assertEquals(SuccessActivity.class.getName(), next(story));
        assertEquals(0, shadowOf(story).getNextStartedActivity().getIntExtra("Level", -1));
        assertTrue(story.isFinishing());
    }

    @Before
    public void showTheStory() {
        controller.setup();
    }

    @Test
    public void twoTapsLeadToTheMission() {
        tap(controller.get());
        // One tap is not enough to leave the story.
        assertNull(next(controller.get()));
        tap(controller.get());
        assertMissionNext();
    }

    @Test
    public void theEndOfTheStoryLeadsToTheMission() {
        // One second short of the reading time nothing has started; two more seconds go one second
        // past it.
        read(readingMillis() - 1000);
        assertNull(next(controller.get()));
        read(2000);
        assertMissionNext();
    }

    @Test
    public void aPauseStopsTheClock() {
        // Half the reading time, then a pause ten reading times long: if the clock ran on while
        // paused, the mission would already have started.
        read(readingMillis() / 2);
        controller.pause();
        read(readingMillis() * 10);
        assertNull(next(controller.get()));
        controller.resume();
        // The remaining half plus a second is enough after resuming, so the first half counted and
        // the paused time did not.
        read(readingMillis() / 2 + 1000);
        assertMissionNext();
    }
}
