package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.combat.CombatBase;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * An object that should be pooled for firing cannon balls.
 */
final class CannonBall extends CombatBase {
  /**
   * Constants.
   */
  public static final int BALL_SIZE = 8, IMPACT_SIZE = 64;
  /**
   * Units per second. A 20 ms step with velocity (1, 0) moves the ball 225 * 0.02 = 4.5 units.
   */
  private static final int SPEED = 225;
  private static final float IMPACT_FADE_MILLIS = 500.0f;

  /**
   * The ship this cannon ball was fired from. Used to prevent friendly fire.
   */
  private Ship shooter;
  
  /**
   * The velocity of this cannon ball.
   */
  private final Direction2 velocity;

  /**
   * The ships this ball can enact its hit logic on when they collide.
   */
  private final ArrayList ships;
  
  /**
   * The obstacles with which this ball can interact when they collide. 
   */
  private final ArrayList obstacles;
  
  /**
   * Other cannon balls to check for collision.
   */
  private final ArrayList cannonBalls;
  
  /**
   * The time when the cannon ball hit something.
   */
  private long hitTime;
  
  /**
   * The texture drawn for the impact.
   */
  private int texture;

  /**
   * The current position of this cannon ball.
   */
  public final Point position;

  /**
   * If true, this cannon ball landed.
   */
  public boolean landed;

  /**
   * Mesh for the rendered sprites.
   */
  private final MeshData renderData;
  private final MeshData impactRenderData;
  
  /**
   * A new ball starts landed with hitTime 0, so the impact fade test in draw fails and nothing is
   * drawn until launch.
   */
  public CannonBall(final MeshData meshData,
      final MeshData impactMeshData, final int impactTexture,
      final ArrayList shipList, final ArrayList ballList, final ArrayList obstacleList) {
    cannonBalls = ballList;
    ships = shipList;
    renderData = meshData;
    obstacles = obstacleList;
    impactRenderData = impactMeshData;
    
    position = new Point();
    texture = impactTexture;
    landed = true;
    
    velocity = new Direction2();
  }
  
  @Override
  public void load(final Context context, final GL10 gl) {
    // Unused.
  }
  
  /**
   * Starts firing a cannon ball from a ship.
   * @param ship the ship firing the ball.
   * @param heading the direction to which the ball will be fired.
   * @param fireLeft if true, fire on the left side, otherwise fire on the right side.
   * @param origX the origin X-coordinate.
   * @param origY the origin Y-coordinate.
   * @param impactTexture the texture drawn for the impact.
   */
  public void launch(final Ship ship, final Direction2 heading,
      final boolean fireLeft, final float origX, final float origY, final int impactTexture) {
    shooter = ship;
    velocity.setPerpendicularTo(heading, fireLeft);
    // The origin is shifted by half the ball size (4 units) to the centre. Draw subtracts the same
    // 4, putting the sprite's corner at the origin.
    position.x = origX + CannonBall.BALL_SIZE * 0.5f;
    position.y = origY + CannonBall.BALL_SIZE * 0.5f;
    texture = impactTexture;
    landed = false;
    // Cleared so a ball that leaves the bounds lands without an impact. Only hits set hitTime.
    hitTime = 0;
  }

  @Override
  public void update(final int lastDeltaMillis) {
    if (!landed) {
      position.x += velocity.x * SPEED * (lastDeltaMillis / 1000.0f);
      position.y += velocity.y * SPEED * (lastDeltaMillis / 1000.0f);
      
      // Check off-bounds.
      if (position.x < 0 || position.x > 1024 || position.y < 0 || position.y > 1024) {
        landed = true;
      } else {
        
        int len = cannonBalls.size();
        // First check if it hits other cannon balls, and collide.
        for (int i = 0; i < len; i++) {
          CannonBall ball = (CannonBall)cannonBalls.get(i);
          if (ball == this) {
            continue;
          }
          // Both balls land, but only this one gets hitTime. The other keeps 0 from its launch, so
          // only one impact shows.
          if (!ball.landed && ball.collidesWith(this)) {
            ball.landed = true;
            landed = true;
            hitTime = System.currentTimeMillis();
            vibrate(40);
          }
        }
        
        // Check if we hit any ships.
        if (!landed) {
          len = ships.size();
          for (int i = 0; i < len; i++) {
            Ship ship = (Ship) ships.get(i);
            // Shooters never hit themselves, and one PursuingShip's ball never hits another
            // PursuingShip.
            if (ship == shooter) {
              continue;
            }
            if ((shooter instanceof PursuingShip) && (ship instanceof PursuingShip)) {
              continue;
            }
            // The loop goes on after a hit, so every remaining ship still gets takeHit in this
            // step.
            if (ship.takeHit(this)) {
              landed = true;
              hitTime = System.currentTimeMillis();
              vibrate(40);
            }
          }
        }
        
        // Check if we hit any obstacles.
        if (!landed) {
          len = obstacles.size();
          for (int i = 0; i < len; i++) {
            Obstacle obs = (Obstacle)obstacles.get(i);
            if (obs.applyHit(this)) {
              landed = true;
              hitTime = System.currentTimeMillis();
              vibrate(40);
            }
          }
        }
      }
    }
  }
  
  /**
   * Checks whether this cannon ball collides with another within a range of 4 pixels.
   * @param otherBall the ball to check against.
   * @return true if it collides.
   */
  public boolean collidesWith(final CannonBall otherBall) {
    // A square test: this ball's centre must lie within 4 units of the other's on both axes.
    // Offsets of 3 and 5 miss.
    final float leftX = otherBall.position.x - CannonBall.BALL_SIZE * 0.5f;
    final float rightX = otherBall.position.x + CannonBall.BALL_SIZE * 0.5f;
    final float bottomY = otherBall.position.y - CannonBall.BALL_SIZE * 0.5f;
    final float topY = otherBall.position.y + CannonBall.BALL_SIZE * 0.5f;

    final float xPos = position.x;
    final float yPos = position.y;

    return xPos >= leftX && xPos <= rightX && yPos >= bottomY && yPos <= topY;
  }

  @Override
  public void draw(final GL10 gl) {
    if (landed) {
      // Alpha falls linearly: at 250 ms after the hit it is 1 - 250/500 = 0.5, and after 500 ms
      // nothing is drawn.
      if (System.currentTimeMillis() - hitTime <= IMPACT_FADE_MILLIS) {
        float drawX = position.x - CannonBall.IMPACT_SIZE * 0.5f;
        float drawY = position.y - CannonBall.IMPACT_SIZE * 0.5f;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - (float)(System.currentTimeMillis() - hitTime) / IMPACT_FADE_MILLIS);
        gl.glPushMatrix();
        gl.glTranslatef(drawX * scale, drawY * scale, 0.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (vboSupported) {
          final GL11 gl11 = (GL11)gl;
          gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, impactRenderData.vertexBufferId);
          gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
          gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, impactRenderData.texCoordBufferId);
          gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
          gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
          // Six indices from the shared element buffer draw the quad as two triangles.
          gl11.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_SHORT, 0);
          // Unbinding makes later pointer calls take client arrays again instead of offsets into
          // these buffers.
          gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
          gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
          gl.glVertexPointer(3, GL10.GL_FLOAT, 0, impactRenderData.vertices);
          gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, impactRenderData.texCoords);
          gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glPopMatrix();
        // Restores opaque white so draws after this aren't tinted by the fade alpha.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      }
    } else {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, renderData.handle);
      gl.glPushMatrix();
      // Offsets by half the ball size so the quad's corner sits 4 units below and left of the
      // centre, then scales to screen.
      gl.glTranslatef((position.x - CannonBall.BALL_SIZE * 0.5f) * scale, (position.y - CannonBall.BALL_SIZE * 0.5f) * scale, 0.0f);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      if (vboSupported) {
        final GL11 gl11 = (GL11)gl;
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, renderData.vertexBufferId);
        gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, renderData.texCoordBufferId);
        gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        gl11.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_SHORT, 0);
        gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
      } else {
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, renderData.vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, renderData.texCoords);
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
      }
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glPopMatrix();
    }
  }
}
