/*
 * Stores vibrate and instructions as off and reloads the preferences into CombatBase's static
 * fields. It then builds the options screen to see that the check boxes match, with sound, which
 * is not written here, shown as on. Clicking each box once then has to flip both the static field
 * the game reads and the stored preference.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.prirevik.pirates.combat.CombatBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The options show the stored settings, and each toggle is stored and applied at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends ScreenTest {

    @Test
    public void togglesShowTheStoredSettingsAndStoreAndApplyChanges() {
        CombatBase.prefs.edit().putBoolean("com.prirevik.pirates.canVibrate", false)
                .putBoolean("com.prirevik.pirates.showInstructions", false).commit();
        // The static fields are filled by loadPreferences, so it runs again after the edit;
        // without it the screen would show the values loaded in prepareScreens.
        CombatBase.loadPreferences(RuntimeEnvironment.getApplication());
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        CheckBox vibrate = options.findViewById(R.id.can_vibrate);
        CheckBox sounds = options.findViewById(R.id.play_sounds);
        CheckBox instructions = options.findViewById(R.id.show_instructions);
        assertEquals(false, vibrate.isChecked());
        assertEquals(true, sounds.isChecked());
        assertEquals(false, instructions.isChecked());

        vibrate.performClick();
        sounds.performClick();
        instructions.performClick();
        assertEquals(true, CombatBase.canVibrate);
        assertEquals(false, CombatBase.playAudio);
        assertEquals(true, CombatBase.showInstructions);
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never stored fails the check.
        assertEquals(true, CombatBase.prefs.getBoolean("com.prirevik.pirates.canVibrate", false));
        assertEquals(false, CombatBase.prefs.getBoolean("com.prirevik.pirates.playAudio", true));
        assertEquals(true, CombatBase.prefs.getBoolean("com.prirevik.pirates.showInstructions", false));
    }
}
