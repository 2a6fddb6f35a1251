/*
 * Robolectric tests that run campaign and quick play battles through their activities and check
 * which activity or result follows. battle builds an activity, calls CombatView's surface
 * callbacks with GlStandIn's gl, and pulls the manager's player and level out by reflection.
 * frames then drives onDrawFrame on a fake clock and idles the main looper, so activity launches
 * posted during a frame are recorded before the assertions. Which level loads, and the lives left,
 * come from the currentLevel and livesLeft preferences each test writes before calling battle.
 * sink backdates a ship's dying start so that its sinking finishes on the next frames.
 */
package com.prirevik.grunt.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prirevik.pirates.CampaignActivity;
import com.prirevik.pirates.GameOverActivity;
import com.prirevik.pirates.Launcher;
import com.prirevik.pirates.QuickPlayActivity;
import com.prirevik.pirates.QuickPlaySelectorActivity;
import com.prirevik.pirates.R;
import com.prirevik.pirates.SuccessActivity;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatView;
import com.prirevik.pirates.combat.GlStandIn;
import com.prirevik.pirates.combat.LevelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Campaign and quick play battles, run through their activities with the GL stand-in driving
 * CombatView's renderer callbacks as Android's GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class CombatTest {

    /**
     * One instance serves every battle started within a test, including the second battle in the
     * two-battle tests.
     */
    private final GlStandIn gl = new GlStandIn();
    private CombatView view;
    private HealthBar player;
    private LevelManager level;

    @Before
    public void setUp() {
        // Runs before every test so that CombatBase.prefs exists before the tests write their
        // level and lives keys into it.
        CombatBase.loadPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * getDeclaredField searches only the runtime class itself, so the named field must be declared
     * on that exact class and not on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts the battle of an activity built with the given intent. */
    private <A extends Activity> A battle(Class<A> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before the surface callbacks
        // are called by hand.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        view = (CombatView) activity.findViewById(R.id.combatview);
        view.onSurfaceCreated(gl.gl, null);
        // The view's own size comes from the w800dp-h480dp qualifiers in the Config annotation.
        view.onSurfaceChanged(gl.gl, view.getWidth(), view.getHeight());
        // The manager, the player and the level are read after both surface callbacks have run.
        Object manager = field(view, "manager");
        player = (HealthBar) field(manager, "player");
        level = (LevelManager) field(manager, "level");
        return activity;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame advances the fake clock by 16 ms, so 60 frames cover 960 ms of battle
            // time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            view.onDrawFrame(gl.gl);
        }
        // Messages posted while drawing, such as starting the next activity, only run once the
        // main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        // Down time 0 and meta state 0. The event time is the fake clock's current value, so it
        // moves with frames.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private Ship enemy(int i) {
        return (Ship) level.getEnemies().get(i);
    }

    /** Lets a dying ship's sinking run out, as it does 3 seconds after it started. */
    private static void sink(Ship ship) {
        ship.dying = true;
        // Uses the wall clock rather than SystemClock, and 3001 ms puts the start just past the 3
        // seconds named above.
        ship.dyingStartTime = System.currentTimeMillis() - 3001;
    }

    @Test
    public void campaignBattleWonByBroadsidesShowsSuccess() throws Exception {
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 1).commit();
        CampaignActivity activity = battle(CampaignActivity.class, null);

        Ship enemy = enemy(0);
        // Level 1 holds exactly one enemy, so sinking it ends the battle.
        assertEquals(1, level.getEnemies().size());
        assertTrue(enemy.maxHealth > 0 && enemy.health == enemy.maxHealth && enemy.hitBox.radius > 0);
        assertTrue(player.maxHealth > 0 && player.portCannons.size() > 0);
        float startY = player.position.y;
        frames(10);
        assertTrue("the player sails", player.position.y > startY);

        // Hold the enemy off the port side and fire the port battery from its button.
        for (int volley = 0; volley < 10 && !enemy.dying; volley++) {
            // Re-placed before every volley, 70 units towards smaller x at the player's y, so the
            // enemy stays beside the port battery even though both ships keep moving.
            enemy.position.x = player.position.x - 70;
            enemy.position.y = player.position.y;
            // The port fire button is pressed 200 scaled pixels in from the right edge and 10
            // pixels above the bottom, with a down event and then an up event.
            touch(MotionEvent.ACTION_DOWN, view.getWidth() - 200 * CombatBase.scale, view.getHeight() - 10);
            touch(MotionEvent.ACTION_UP, view.getWidth() - 200 * CombatBase.scale, view.getHeight() - 10);
            // Each volley gets 60 frames, about a second. Up to 10 volleys are fired, and the loop
            // stops early once the enemy is dying.
            frames(60);
        }
        assertTrue(enemy.dying);
        sink(enemy);
        frames(2);
        assertTrue(enemy.sunk);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Level", -1));
        // Winning level 1 stores level 2 as the current level.
        assertEquals(2, CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", 1));
    }

    @Test
    public void sinkingTakesALifeAndTheLastResetsProgress() throws Exception {
        // Level 3 with two lives: the first loss only takes a life, and the second battle starts
        // with none left.
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 3).putInt("com.prirevik.pirates.livesLeft", 2).commit();
        CampaignActivity activity = battle(CampaignActivity.class, null);
        sink(player);
        frames(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("GameOver", true));
        assertEquals(1, CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", -1));
        // A loss with lives remaining keeps the current level.
        assertEquals(3, CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", -1));

        CombatBase.prefs.edit().putInt("com.prirevik.pirates.livesLeft", 0).commit();
        activity = battle(CampaignActivity.class, null);
        sink(player);
        frames(3);
        next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("GameOver", false));
        assertEquals(3, next.getIntExtra("Level", -1));
        // The loss with no lives left sends the campaign back to level 1 and stores 2 lives again.
        assertEquals(1, CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", -1));
        assertEquals(2, CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", -1));
    }

    @Test
    public void playerSinkingWithTheLastEnemyIsOneLossAlsoWithoutBuffers() throws Exception {
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 1).putInt("com.prirevik.pirates.livesLeft", 0).commit();
        CampaignActivity activity = battle(CampaignActivity.class, null);
        // A device without vertex buffer objects draws with client arrays.
        CombatBase.vboSupported = false;
        sink(player);
        // Both ships finish sinking on the same frames, and the test expects exactly one GameOver
        // launch, with no success screen started afterwards.
        sink(enemy(0));
        frames(3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("GameOver", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void steeringFollowsInputNearTheHeadingAcrossTheWrap() throws Exception {
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 1).commit();
        battle(CampaignActivity.class, null);
        Object hud = field(field(view, "manager"), "hud");
        // Heading 170 degrees, the pad pushed towards -170: 20 degrees apart.
        player.heading.x = (float) Math.sin(Math.toRadians(170));
        player.heading.y = (float) Math.cos(Math.toRadians(170));
        player.heading.angleDegrees = 170;
        // The pad's centre is 128 scaled pixels from the left edge and from the bottom. The touch
        // is placed 100 scaled pixels from it along -170 degrees, and y is turned into screen
        // coordinates by subtracting from the height.
        float pivot = 128 * CombatBase.scale;
        touch(MotionEvent.ACTION_MOVE, pivot + 100 * CombatBase.scale * (float) Math.sin(Math.toRadians(-170)),
                view.getHeight() - (pivot + 100 * CombatBase.scale * (float) Math.cos(Math.toRadians(-170))));
        // After a single frame the smoothed vector must already equal the input: 170 and -170 are
        // 20 degrees apart across the wrap, not 340.
        frames(1);
        Direction2 smoothed = (Direction2) field(hud, "smoothedVector");
        Direction2 steer = (Direction2) field(hud, "steerVector");
        assertEquals(smoothed.x, steer.x, 1e-6);
        assertEquals(smoothed.y, steer.y, 1e-6);
    }

    @Test
    public void sunkEnemyLeavesHealthBarrelThatRefillsThePlayer() throws Exception {
        // Two enemies, so that the battle goes on after the first sinks.
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 2).commit();
        battle(CampaignActivity.class, null);
        Ship enemy = enemy(0);
        player.health = 3;
        // Only dying is set, not sink, so the enemy leaves its barrel at its own position.
        enemy.dying = true;
        frames(3);
        assertEquals("no barrel where the player is", 3, player.health);

        // Moving the player onto the enemy's position puts it on the barrel.
        player.position.x = enemy.position.x;
        player.position.y = enemy.position.y;
        frames(3);
        assertEquals(player.maxHealth, player.health);
    }

    @Test
    public void shipIsKeptInsideThePath() throws Exception {
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 1).commit();
        battle(CampaignActivity.class, null);
        // Places the player near the map's far edge, outside the path.
        player.position.y = 1000;
        frames(5);
        for (Object corner : player.hitBox.vertices) {
            // After 5 frames every hit box corner must lie at or below y 992.5.
            assertTrue(((Point) corner).y <= 992.5f);
        }
    }

    @Test
    public void quickPlayResultComesBackToThePicker() throws Exception {
        QuickPlaySelectorActivity picker = Robolectric.buildActivity(QuickPlaySelectorActivity.class).setup().get();
        // The medium button starts quick play for a result, and the intent it built is reused to
        // build the battle.
        picker.findViewById(R.id.medium_button).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        QuickPlayActivity quickPlay = battle(QuickPlayActivity.class, intent);
        // Quick play levels use negative ids; the medium button leads to level -12 with two
        // enemies.
        assertEquals(-12, level.levelId);
        assertEquals(2, level.getEnemies().size());
        sink(enemy(0));
        sink(enemy(1));
        frames(3);
        assertTrue(quickPlay.isFinishing());
        // Robolectric does not deliver the result by itself, so it is passed back to the picker by
        // hand with quick play's result code.
        shadowOf(picker).receiveResult(intent, shadowOf(quickPlay).getResultCode(), null);
        ImageView header = (ImageView) picker.findViewById(R.id.header);
        assertEquals(R.drawable.play_again, shadowOf(header.getDrawable()).getCreatedFromResId());

        picker.findViewById(R.id.hard_button).performClick();
        intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        quickPlay = battle(QuickPlayActivity.class, intent);
        // The hard button's level has three enemies. This time the player loses, which changes the
        // header image.
        assertEquals(3, level.getEnemies().size());
        sink(player);
        frames(3);
        shadowOf(picker).receiveResult(intent, shadowOf(quickPlay).getResultCode(), null);
        assertEquals(R.drawable.try_again, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void battleMenusAndBackLeaveTheBattle() throws Exception {
        CombatBase.prefs.edit().putInt("com.prirevik.pirates.currentLevel", 4).putInt("com.prirevik.pirates.livesLeft", 1).commit();
        // These activities are built without battle, so no surface callbacks run and no level is
        // loaded.
        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        shadowOf(campaign).clickMenuItem(R.id.restart_campaign);
        assertEquals(1, CombatBase.prefs.getInt("com.prirevik.pirates.currentLevel", -1));
        // Restarting the campaign resets progress to level 1 with 2 lives, even though level 4 and
        // 1 life were stored.
        assertEquals(2, CombatBase.prefs.getInt("com.prirevik.pirates.livesLeft", -1));
        assertEquals(Launcher.class.getName(), shadowOf(campaign).getNextStartedActivity().getComponent().getClassName());
        assertTrue(campaign.isFinishing());

        campaign = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        campaign.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Launcher.class.getName(), shadowOf(campaign).getNextStartedActivity().getComponent().getClassName());

        QuickPlayActivity quickPlay = Robolectric.buildActivity(QuickPlayActivity.class).setup().get();
        // Back from quick play returns to the picker, while back from the campaign goes to the
        // launcher.
        quickPlay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(QuickPlaySelectorActivity.class.getName(), shadowOf(quickPlay).getNextStartedActivity().getComponent().getClassName());
        shadowOf(quickPlay).clickMenuItem(R.id.main_menu);
        assertEquals(Launcher.class.getName(), shadowOf(quickPlay).getNextStartedActivity().getComponent().getClassName());
    }
}
