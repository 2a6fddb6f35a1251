/*
 * Runs one combat level: it builds the camera, HUD, sounds, pools, level and player, wires them
 * together in initialize, then steps them in update and layers them in draw. initialize must be
 * called once on a live GL context before update or draw. The player and enemies share one ship
 * list that is also given to the cannon balls. When the player sinks or every enemy has sunk,
 * update sends a single result Message to the view and stops stepping; when the player starts
 * dying, the remaining lives are saved to preferences once.
 */
package com.prirevik.pirates.combat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.prirevik.grunt.translate.CannonBallPool;
import com.prirevik.grunt.translate.CannonBallsManager;
import com.prirevik.grunt.translate.HealthBar;
import com.prirevik.grunt.translate.MuzzleFlashPool;
import com.prirevik.grunt.translate.Obstacle;
import com.prirevik.grunt.translate.Ship;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

final class CombatManager {

    private final CombatView view;

    private final CombatCamera camera;
    private final CombatHud hud;
    private final CannonBallPool cannonBalls;

    private final MuzzleFlashPool muzzleFlashes;
    private final CannonBallsManager barrels;
    private final LevelManager level;
    private final CombatSounds sounds;

    private final HealthBar player;    


    
    /**
     * Filled in initialize; raw lists holding Ship and Obstacle objects, cast on each access.
     */
    private ArrayList enemies;
    private int enemyCount;
    private ArrayList obstacles;
    private int obstacleCount;    

    /**
     * Set once a result message has been sent; update does nothing afterwards.
     */
    private boolean finished;
    private boolean livesSaved;
    private long startTime;
    private int lives;

    public CombatManager(CombatView view, int level, int lives) {
        this.view = view;
        
        this.camera = new CombatCamera();
        // Instruction overlays appear only on level 1, and only when the showInstructions setting
        // is on.
        this.hud = new CombatHud(CombatBase.showInstructions && level == 1, camera);
    
        this.sounds = new CombatSounds();
        this.cannonBalls = new CannonBallPool(camera);
        this.muzzleFlashes = new MuzzleFlashPool();
        this.barrels = new CannonBallsManager();
    
        this.level = new LevelManager(level, sounds, cannonBalls, muzzleFlashes, barrels);
        this.player = new HealthBar(hud, sounds, this.level, cannonBalls, muzzleFlashes, barrels, lives);
        
        finished = false;
        livesSaved = false;
        startTime = System.currentTimeMillis();
        this.lives = lives;
    }

    /*
     * Without a lives count; no instructions are shown and lives are never saved.
     */
    public CombatManager(CombatView view, int level) {
        this.view = view;

        this.camera = new CombatCamera();
        this.hud = new CombatHud(false, camera);
    
        this.sounds = new CombatSounds();
        this.cannonBalls = new CannonBallPool(camera);
        this.muzzleFlashes = new MuzzleFlashPool();
        this.barrels = new CannonBallsManager();
    
        this.level = new LevelManager(level, sounds, cannonBalls, muzzleFlashes, barrels);
        this.player = new HealthBar(hud, sounds, this.level, cannonBalls, muzzleFlashes, barrels, -1);
                
        finished = false;
        livesSaved = true;
        startTime = System.currentTimeMillis();
        this.lives = -1;
    }

    public void initialize(Context context, GL10 gl, int screen_width, int screen_height) {
        
        // Must come first: it sets scale and vboSupported, which the loads below read, e.g. for
        // the HUD's pad size.
        CombatBase.init(context, gl, screen_width, screen_height);

        hud.load(context, gl);
        sounds.load(context, gl);
        level.load(context, gl);
        cannonBalls.load(context, gl);
        muzzleFlashes.load(context, gl);
        barrels.load(context, gl);
        player.load(context, gl);

        // The counts are cached here, so enemies or obstacles added to the level's lists later are
        // neither updated nor drawn.
        enemies = level.getEnemies();
        enemyCount = enemies.size();
        for (int i = 0; i < enemyCount; i++) {
            Ship ship = (Ship) enemies.get(i);
            ship.load(context, gl);
        }
        
        obstacles = level.getObstacles();
        obstacleCount = obstacles.size();
        for (int i = 0; i < obstacleCount; i++) {
            Obstacle obstacle = (Obstacle) obstacles.get(i);
            obstacle.load(context, gl);
        }

        // The player comes first, then the enemies. The cannon balls, the player and every enemy
        // receive this same list.
        ArrayList list = new ArrayList();
        list.add(player);
        list.addAll(enemies);

        camera.setFocus(player);
        hud.setPlayer(player);
        barrels.setHealthBar(player);
        cannonBalls.setShips(list);
        player.setShips(list);
        cannonBalls.setObstacles(obstacles);
        for (int i = 0; i < enemyCount; i++) {
            Ship ship = (Ship) enemies.get(i);
            ship.setShips(list);
        }

        // The pools are filled only after the ship and obstacle lists have been handed over.
        cannonBalls.fillPool();
        muzzleFlashes.preallocate();
        barrels.fillPool();
    }

    public void update(int elapsedMilliseconds) {

        if (!finished) {
            hud.update(elapsedMilliseconds);
            level.update(elapsedMilliseconds);
            barrels.update(elapsedMilliseconds);
            cannonBalls.update(elapsedMilliseconds);
            muzzleFlashes.update(elapsedMilliseconds);
            
            player.update(elapsedMilliseconds);
            
            if (player.dying && !livesSaved) {
                // With 3 lives the stored count becomes 2; with 0 or fewer, progress resets to
                // level 1 with 2 lives.
                SharedPreferences.Editor editor = CombatBase.prefs.edit();
                if (lives > 0) {
                    editor.putInt("com.prirevik.pirates.livesLeft", lives - 1);
                }
                else {
                    editor.putInt("com.prirevik.pirates.currentLevel", 1);
                    editor.putInt("com.prirevik.pirates.livesLeft", 2);
                }
                editor.commit();
                livesSaved = true;
            }

            if (player.sunk) {
                finished = true;
                // what carries the level id, arg1 the milliseconds since construction, and arg2 -2
                // when no lives remain, otherwise -1.
                Message message = Message.obtain();
                message.what = level.levelId;
                message.arg1 = (int) (System.currentTimeMillis() - startTime);

                if (lives <= 0) {
                    message.arg2 = -2;
                }
                else {
                    message.arg2 = -1;
                }
                this.view.deliverMessage(message);
            }

            // Enemies are still stepped in the frame the player sinks; the level counts as
            // complete only when each of them has sunk.
            boolean levelComplete = true;
    
            for (int i = 0; i < enemyCount; i++) {
                Ship ship = (Ship) enemies.get(i);
                ship.update(elapsedMilliseconds);
                levelComplete = ship.sunk ? levelComplete : false;
            }

            // An empty enemy list never completes the level.
            levelComplete = enemyCount == 0 ? false : levelComplete;    		
            // A player sunk in this same frame has already finished the level as a loss.
            if (levelComplete && !finished) {
                // when all ships have sunk
                if (!player.dying) {
                    // A clean win leaves arg2 at the obtained Message's default of 0, while a win
                    // during the player's death sets -1, the same as a loss with lives left.
                    finished = true;
                    Message message = Message.obtain();
                    message.what = level.levelId;
                    message.arg1 = (int) (System.currentTimeMillis() - startTime);
                    this.view.deliverMessage(message);
                }
                else {
                    finished = true;
                    Message message = Message.obtain();
                    message.what = level.levelId;
                    message.arg1 = (int) (System.currentTimeMillis() - startTime);
                    message.arg2 = -1;
                    this.view.deliverMessage(message);
                }
            }
    
            // Obstacles are still stepped in the frame that finishes the level.
            for (int i = 0; i < obstacleCount; i++) {
                Obstacle obstacle = (Obstacle) obstacles.get(i);
                obstacle.update(elapsedMilliseconds);
            }
        }
    }

    /**
     * Layer order: the projection and clear come first, then level and obstacles. Sunk enemies go
     * under the barrels and live ones above them, with the player and HUD on top.
     */
    public void draw(GL10 gl) {
        // Comes first because it clears the screen and computes the view edges that the HUD reads.
        camera.setupProjection(gl);
        level.draw(gl);    	

        for (int i = 0; i < obstacleCount; i++) {
            Obstacle obstacle = (Obstacle) obstacles.get(i);
            obstacle.draw(gl);
        }

        cannonBalls.draw(gl);
        muzzleFlashes.draw(gl);

        for (int i = 0; i < enemyCount; i++) {
            Ship ship = (Ship) enemies.get(i);
            if (ship.sunk) {
                ship.draw(gl);
            }
        }

        barrels.draw(gl);

        for (int i = 0; i < enemyCount; i++) {
            Ship ship = (Ship) enemies.get(i);
            if (!ship.sunk) {
                ship.draw(gl);
            }
        }

        player.draw(gl);
        hud.draw(gl);
    }

    public CombatHud getHud() {
        return hud;
    }

    public CombatSounds getSounds() {
        return sounds;
    }

}
