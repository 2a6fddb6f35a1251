package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatHud;
import com.prirevik.pirates.combat.CombatSounds;
import com.prirevik.pirates.combat.LevelManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A special ship that can be directly controlled by the player's touch input.
 */
public final class HealthBar extends Ship {
  private static final int ICON_SIZE = 32;

  /**
   * The view that represents this ship.
   */
  private final CombatHud view;
  
  /**
   * Various textures used to draw the health bar.
   */
  private int redTexture;
  private int greenTexture;
  private int borderTexture;
  
  /**
   * The number of lives left.
   */
  private final int lifeCount;
  
  /**
   * The texture to use to draw lives.
   */
  private int lifeIconTexture;

  /**
   * Constructs a health bar.
   * @param hud the view that represents the player.
   * @param sounds the sounds manager.
   * @param manager the level manager.
   * @param pool the cannon ball pool.
   * @param flashPool the muzzle flash pool.
   * @param barrels the target markers.
   * @param lives the number of lives left.
   */
  public HealthBar(final CombatHud hud, final CombatSounds sounds,
      final LevelManager manager, final CannonBallPool pool,
      final MuzzleFlashPool flashPool, final CannonBallsManager barrels, 
      final int lives) {
    // The base class gets this bar as one of its shared collaborators. The life count is fixed for
    // this object's lifetime.
    super(sounds, manager, pool, flashPool, barrels);
    
    view = hud;
    lifeCount = lives;
  }
  
  @Override
  public void load(final Context context, final GL10 gl) {
    // The starting position and heading are read from battle before super.load runs.
    shipType = 0;
    this.position.x = battle.startX;
    this.position.y = battle.startY;
    this.heading.angleDegrees = battle.startHeading;

    // Make sure the renderer matches.
    final double angleInRadians = Math.toRadians(heading.angleDegrees + 90.0f);
    final float dx = (float)Math.cos(angleInRadians);
    final float dy = (float)Math.sin(angleInRadians);
    // heading and targetHeading start equal, and the view is handed the same pose.
    heading.x = targetHeading.x = dx;
    heading.y = targetHeading.y = dy;
    this.view.setPose(dx, dy, heading.angleDegrees);
    super.load(context, gl); 

    greenTexture = GlesFactory.createTexture(context, gl, R.drawable.health_bar_green, GL10.GL_NEAREST, false, 28, 28, 103, 103);
    redTexture = GlesFactory.createTexture(context, gl, R.drawable.health_bar_red, GL10.GL_NEAREST, false, 28, 28, 103, 103);
    borderTexture = GlesFactory.createTexture(context, gl, R.drawable.health_bar_border, GL10.GL_LINEAR, false, 28, 28, 103, 103);
    lifeIconTexture = GlesFactory.createTexture(context, gl, R.drawable.extra_life);
  }
  
  @Override
  public void update(final int lastDeltaMillis) {
    // Steering input is applied only while the ship is neither dying nor sunk. Otherwise the base
    // update isn't run either.
    if (!dying && !sunk) {
      // Ask the view for its current desired heading and apply it to the targetHeading.
      targetHeading.copyFrom(view.getSteerVector());
      super.update(lastDeltaMillis);
    }
  }
  
  @Override
  public void draw(final GL10 gl) {
    super.draw(gl);

    final int barWidth = 200;
    final int barLeft = 0;
    final float barTop = screenHeight - 60 * scale;
    final int barHeight = 50;
    // The float cast keeps the ratio fractional: health 30 of 60 at scale 1.5 gives 0.5 * 200 *
    // 1.5 = 150 pixels.
    final int greenWidth = (int) ((float) health / maxHealth * barWidth * scale);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    // Red is drawn at full width, green over it at the health width, and the border on top.
    // Changing the order hides a layer.
    gl.glBindTexture(GL10.GL_TEXTURE_2D, redTexture);
    ((GL11Ext)gl).glDrawTexfOES(barLeft, barTop, 0.0f, barWidth * scale, barHeight * scale);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, greenTexture);
    ((GL11Ext)gl).glDrawTexfOES(barLeft, barTop, 0.0f, greenWidth, barHeight * scale);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, borderTexture);
    ((GL11Ext)gl).glDrawTexfOES(barLeft, barTop, 0.0f, barWidth * scale, barHeight * scale);
    
    // Draw lives now.
    if (lifeCount > 0) {
      int left;
      int currLife = 1;
      for (int i = 0; i < lifeCount; i++) {
        // Icons run right to left from the right edge. At scale 1 with 3 lives, left edges are
        // screenWidth-48, -80 and -112.
        left = (int)(currLife * -ICON_SIZE * scale);
        // Now draw icons.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, lifeIconTexture);
        ((GL11Ext)gl).glDrawTexfOES(left + screenWidth - 16 * scale, screenHeight - 42 * scale, 0, ICON_SIZE * scale, ICON_SIZE * scale);
        currLife++;
      }
    }
    
    // Matches the two client states enabled above, so later draws start from the same state.
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }
  
  /**
   * Returns the position of this ship, which can be searched on by various AI.
   * @return the position.
   */
  public Point getPosition() {
    return position;
  }
}
