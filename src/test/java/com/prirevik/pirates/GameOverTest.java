/*
 * Builds the game over screen for level 4, with the GameOver extra false or true. It checks which
 * family of images the screen shows and where two taps lead: back to the campaign after a lost
 * life, or to the main menu at the end of the game.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game over screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest extends ScreenTest {

    private static GameOverActivity gameOver(boolean over) {
        Intent intent = new Intent().putExtra("Level", 4).putExtra("GameOver", over);
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
    }

    @Test
    public void aLostLifeShowsAnImageThenTwoTapsOnToTheCampaign() {
        GameOverActivity screen = gameOver(false);
        // Any of the numbered variants 1 to 6 is accepted, so only the name pattern is checked.
        assertTrue(image(screen, R.id.gameover_image).matches("foreground_youredead[1-6]"));
        tap(screen);
        // The first tap starts nothing; only the second one moves on.
        assertNull(next(screen));
        tap(screen);
        assertEquals(CampaignActivity.class.getName(), next(screen));
    }

    @Test
    public void theEndOfTheGameLeadsToTheMenu() {
        GameOverActivity screen = gameOver(true);
        assertTrue(image(screen, R.id.gameover_image).matches("foreground_gameover[1-4]"));
        tap(screen);
        tap(screen);
        assertEquals(Launcher.class.getName(), next(screen));
    }
}
