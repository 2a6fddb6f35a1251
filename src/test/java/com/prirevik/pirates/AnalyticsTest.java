/*
 * Checks that building each of six screens reports one page view, and that they arrive in build
 * order. It does this by reading the analytics tracker's log lines after a dispatch. The test
 * first dispatches and clears the log, then stores the terms as accepted before the launcher is
 * built.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.prirevik.pirates.combat.CombatBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each screen reports its page, and the tracker logs them when they are dispatched.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends ScreenTest {

    @Test
    public void eachScreenReportsItsPage() {
        // Dispatching and clearing first leaves only this test's page views in the log, so the
        // list holds exactly six entries.
        GoogleAnalyticsTracker.getInstance().dispatch();
        ShadowLog.clear();
        // Without this flag the launcher asks for the terms, as LauncherTest shows; here it is
        // built as after acceptance.
        CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.acceptedTerms", true).commit();

        Robolectric.buildActivity(Launcher.class).setup();
        Robolectric.buildActivity(StoryActivity.class).setup();
        Robolectric.buildActivity(QuickPlaySelectorActivity.class).setup();
        Robolectric.buildActivity(OptionsActivity.class).setup();
        Robolectric.buildActivity(SuccessActivity.class, new Intent().putExtra("Level", 4)).setup();
        Robolectric.buildActivity(GameOverActivity.class, new Intent().putExtra("Level", 7)).setup();
        GoogleAnalyticsTracker.getInstance().dispatch();

        List<String> pages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            // Keeps the text after " page view ", which is 11 characters with both spaces; a
            // message ending in " page view /success/4" yields "/success/4".
            pages.add(item.msg.substring(item.msg.indexOf(" page view ") + 11));
        }
        // The Level extras 4 and 7 given above come back as the last path segment of the success
        // and game over pages.
        assertEquals(Arrays.asList("/launcher", "/story", "/quickplay", "/options", "/success/4", "/gameover/7"), pages);
    }
}
