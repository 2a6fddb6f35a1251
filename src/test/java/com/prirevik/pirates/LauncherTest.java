/*
 * Drives the main menu through Robolectric and checks which buttons show, what each one starts,
 * how stored progress is clamped, and that the terms dialog comes back until it is accepted.
 * menu() writes level, lives and the terms flag to the shared preferences before building the
 * activity, because the launcher reads them while it is set up. The network session the launcher
 * starts is checked through the NetworkProvider singleton.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.prirevik.pirates.combat.CombatBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ScreenTest {

    /**
     * The keys are written and read directly by the test, so they have to be the same strings the
     * app uses.
     */
    private static final String LEVEL = "com.prirevik.pirates.currentLevel";
    private static final String LIVES = "com.prirevik.pirates.livesLeft";
    private static final String ACCEPTED = "com.prirevik.pirates.acceptedTerms";

    private static Launcher menu(int level, int lives) {
        CombatBase.prefs.edit().putInt(LEVEL, level).putInt(LIVES, lives).putBoolean(ACCEPTED, true).commit();
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /**
     * Presses a button of the terms dialog; the dialog calls its listener through the main looper.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Until the main looper is idled the listener has not run, so the finishing and preference
        // checks after answer() would still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuOpensTheStoryQuickPlayAndOptions() {
        // Level 1 shows Start and hides Resume.
        Launcher launcher = menu(1, 2);
        View start = launcher.findViewById(R.id.startcampaign_button);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.resumecampaign_button).getVisibility());
        start.performClick();
        // next() peeks at the latest started activity, so each click is checked right after it
        // happens.
        assertEquals(StoryActivity.class.getName(), next(launcher));
        launcher.findViewById(R.id.quickplay_button).performClick();
        assertEquals(QuickPlaySelectorActivity.class.getName(), next(launcher));
        launcher.findViewById(R.id.options_button).performClick();
        assertEquals(OptionsActivity.class.getName(), next(launcher));

        // The menu runs the network session until Back.
        assertTrue(NetworkProvider.getInstance().worker.isAccepting());
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(NetworkProvider.getInstance().worker.isAccepting());
    }

    @Test
    public void laterLevelsResumeTheCampaign() {
        // Level 2 swaps the buttons: Start is gone and Resume opens the campaign.
        Launcher launcher = menu(2, 2);
        View resume = launcher.findViewById(R.id.resumecampaign_button);
        assertEquals(View.GONE, launcher.findViewById(R.id.startcampaign_button).getVisibility());
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        assertEquals(CampaignActivity.class.getName(), next(launcher));
    }

    @Test
    public void storedProgressIsClamped() {
        // Level 11 is reset to 1 and 3 lives are cut to 2, while level 10 with 2 lives is kept as
        // stored.
        Launcher launcher = menu(11, 3);
        assertEquals(1, CombatBase.prefs.getInt(LEVEL, -1));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.startcampaign_button).getVisibility());
        assertEquals(2, CombatBase.prefs.getInt(LIVES, -1));

        menu(10, 2);
        assertEquals(10, CombatBase.prefs.getInt(LEVEL, -1));
        assertEquals(2, CombatBase.prefs.getInt(LIVES, -1));
    }

    @Test
    public void termsAreAskedUntilAccepted() {
        // Nothing here stores the terms flag, so the launcher asks; declining finishes the
        // activity and leaves the flag false.
        Launcher cancelled = Robolectric.buildActivity(Launcher.class).setup().get();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertFalse(CombatBase.prefs.getBoolean(ACCEPTED, false));

        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        // The count includes the dialog of the declined launcher, so 2 means the new launcher
        // showed one more.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(CombatBase.prefs.getBoolean(ACCEPTED, false));
        assertFalse(controller.get().isFinishing());

        // Still 2 after pause and resume: once the terms are accepted, coming back to the screen
        // shows no new dialog.
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
