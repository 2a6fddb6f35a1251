/*
 * Builds the success screen for a level with a stored number of lives, and checks the bonus life,
 * the image for each level and where two taps lead. success() writes the lives before the screen
 * is built, because the screen reads and may raise them during setup. In the cases shown, only
 * level 9 with one life gains a life. After level 10 the taps lead to the menu instead of the
 * campaign.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.prirevik.pirates.combat.CombatBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SuccessTest extends ScreenTest {

    private static final String LIVES = "com.prirevik.pirates.livesLeft";

    private static SuccessActivity success(int level, int lives) {
        CombatBase.prefs.edit().putInt(LIVES, lives).commit();
        Intent intent = new Intent().putExtra("Level", level);
        return Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
    }

    @Test
    public void bonusLifeThenTwoTapsOnToTheCampaign() {
        // Level 9 with 1 life: the stored lives become 2 and the bonus image is shown.
        SuccessActivity screen = success(9, 1);
        assertEquals(2, CombatBase.prefs.getInt(LIVES, -1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bonuslife_image).getVisibility());
        assertEquals("foreground_level9_complete", image(screen, R.id.success_image));
        tap(screen);
        assertNull(next(screen));
        tap(screen);
        assertEquals(CampaignActivity.class.getName(), next(screen));
    }

    @Test
    public void noBonusLifeAtTwoLivesOrAfterLevelNine() {
        // Level 3 with the lives already at 2 gets no bonus, and the count stays at 2.
        SuccessActivity full = success(3, 2);
        assertEquals(View.GONE, full.findViewById(R.id.bonuslife_image).getVisibility());
        assertEquals(2, CombatBase.prefs.getInt(LIVES, -1));

        // Level 10 gives no bonus even with one life.
        SuccessActivity last = success(10, 1);
        assertEquals(View.GONE, last.findViewById(R.id.bonuslife_image).getVisibility());
        assertEquals(1, CombatBase.prefs.getInt(LIVES, -1));
    }

    @Test
    public void afterTheLastLevelTwoTapsLeadToTheMenu() {
        // After level 10 the second tap starts the launcher, not the campaign.
        SuccessActivity screen = success(10, 2);
        tap(screen);
        tap(screen);
        assertEquals(Launcher.class.getName(), next(screen));
    }

    @Test
    public void eachLevelShowsItsImage() {
        for (int level = 0; level <= 10; level++) {
            // Level 0 is the screen the story leads to and uses the mission image; levels 1 to 10
            // each use their numbered completion image.
            String name = level == 0 ? "foreground_pregame_mission" : "foreground_level" + level + "_complete";
            assertEquals(name, image(success(level, 2), R.id.success_image));
        }
    }
}
