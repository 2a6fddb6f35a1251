package com.prirevik.grunt.translate;

import android.content.Context;
import android.util.Log;

import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatCamera;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages a pool of pooled cannon balls.
 */
public final class CannonBallPool extends CombatBase {
  /**
   * The default pool size, and the lower limit of cannon balls that should be created at any time.
   */
  private static final int POOL_SIZE = 32;
  
  /**
   * A collection of cannon balls that can be reused when they're landed.
   */
  private final ArrayList cannonBalls;
  
  /**
   * The render data for the cannon balls.
   */
  private MeshData cannonBallRenderData;

  /**
   * The render data for the impact sprites.
   */
  private MeshData impactRenderData;
  
  /**
   * The bounds of the viewport.
   */
  private final CombatCamera viewBounds;
  
  /**
   * The four impact textures.
   */
  private final int[] impactTextures;
  
  /**
   * The ship list, which will be linked to by the cannon balls here
   * so they can generate hits.
   */
  private ArrayList ships;
  
  /**
   * The list of obstacles the cannon balls pay attention to when they check for collisions.
   */
  private ArrayList obstacles;

  /**
   * Constructs a manager for pooled cannon balls.
   * @param bounds the bounds of the viewport.
   */
  public CannonBallPool(final CombatCamera bounds) {
    viewBounds = bounds;
    // This list is also handed to every ball, which walks it to test ball-against-ball hits.
    cannonBalls = new ArrayList(POOL_SIZE);
    impactTextures = new int[4];
  }

  @Override
  public void load(final Context context, final GL10 gl) {
    // Cannon balls.
    MeshData data = new MeshData();
    // The ball quad's side comes from CannonBall.BALL_SIZE scaled: 8 at scale 2 gives 16. It
    // reuses the shared texture coordinates.
    data.width = (int)(CannonBall.BALL_SIZE * scale);
    data.textureId = data.width;
    data.height = 0;
    data.flags = 0;

    data.handle = GlesFactory.createTexture(context, gl, R.drawable.cannonball);
    data.vertices = GlesFactory.createFloatBuffer(new float[] {
        0, 0, 0.0f,
        data.width, 0, 0.0f,
        0, data.width, 0.0f,
        data.width, data.width, 0.0f
    });
    data.texCoords = texCoordBuffer;
    if (vboSupported) {
      data.vertexBufferId = GlesFactory.createVertexBuffer(gl, data.vertices);
      data.texCoordBufferId = texCoordBufferId;
    }
    cannonBallRenderData = data;

    // Impacts.
    data = new MeshData();
    // The impact quad is 64 units scaled and has its own texture coordinates, built below.
    data.width = (int)(CannonBall.IMPACT_SIZE * scale);
    data.textureId = data.width;
    data.height = 0;
    data.flags = 0;

    impactTextures[0] = GlesFactory.createTexture(context, gl, R.drawable.cannon_impact1);
    impactTextures[1] = GlesFactory.createTexture(context, gl, R.drawable.cannon_impact2);
    impactTextures[2] = GlesFactory.createTexture(context, gl, R.drawable.cannon_impact3);
    impactTextures[3] = GlesFactory.createTexture(context, gl, R.drawable.cannon_impact4);
    // Only a default texture. Each ball draws its impact with the random texture it got at launch.
    data.handle = impactTextures[0];
    data.vertices = GlesFactory.createFloatBuffer(new float[] {
        0, 0, 0.0f,
        data.width, 0, 0.0f,
        0, data.width, 0.0f,
        data.width, data.width, 0.0f
    });
    // The V coordinate is flipped against vertex order: vertex (0,0) samples (0,1), and vertex
    // (0,width) samples (0,0).
    data.texCoords = GlesFactory.createFloatBuffer(new float[] {
        0, 1,
        1, 1,
        0, 0,
        1, 0
    });
    if (vboSupported) {
      data.vertexBufferId = GlesFactory.createVertexBuffer(gl, data.vertices);
      data.texCoordBufferId = GlesFactory.createVertexBuffer(gl, data.texCoords);
    }
    impactRenderData = data;
  }
  
  /**
   * Starts firing a cannon ball from a ship.
   * @param ship the ship firing the ball.
   * @param heading the direction to which the ball will be fired.
   * @param fireLeft if true, fire on the left side, otherwise fire on the right side.
   * @param origX the origin X-coordinate.
   * @param origY the origin Y-coordinate.
   */
  public void fire(final Ship ship, final Direction2 heading,
      final boolean fireLeft, final float origX, final float origY) {
    boolean notUsed = true;
    final int len = cannonBalls.size();
    for (int i = 0; i < len; i++) {
      CannonBall ball = (CannonBall)cannonBalls.get(i);
      // A landed ball may still be showing its fading impact. Relaunching it ends that impact at
      // once.
      if (ball.landed && notUsed) {
        ball.launch(ship, heading, fireLeft, origX, origY,
            impactTextures[random.nextInt(4)]);
        notUsed = false;
        break;
      }
    }
    // If we couldn't find one that wasn't already in use, we need to instantiate one.
    if (notUsed) {
      Log.w("CannonBallPool", "Overflowed default list size, forcing instantiation.");
      // The texture given to the constructor is replaced by the one passed to launch just after.
      CannonBall ball = new CannonBall(cannonBallRenderData, impactRenderData,
          impactTextures[random.nextInt(4)], ships, cannonBalls, obstacles);
      cannonBalls.add(ball);
      ball.launch(ship, heading, fireLeft, origX, origY,
          impactTextures[random.nextInt(4)]);
    }
  }

  @Override
  public void update(final int lastDeltaMillis) {
    final int len = cannonBalls.size();
    for (int i = 0; i < len; i++) {
      CannonBall ball = (CannonBall)cannonBalls.get(i);
      // Landed balls are updated too; their update does nothing.
      ball.update(lastDeltaMillis);
    }
  }

  @Override
  public void draw(final GL10 gl) {
    final int len = cannonBalls.size();
    CannonBall ball;
    for (int i = 0; i < len; i++) {
      ball = (CannonBall)cannonBalls.get(i);
      // Balls and impacts are drawn only when the ball's position is inside the camera bounds,
      // edges included.
      if (ball.position.x >= viewBounds.viewLeft
          && ball.position.x <= viewBounds.viewRight
          && ball.position.y >= viewBounds.viewBottom
          && ball.position.y <= viewBounds.viewTop) {
        ball.draw(gl);
      }
    }
  }
  
  public void setShips(final ArrayList shipsList) {
    ships = shipsList;
  }
  
  public void setObstacles(final ArrayList obstacleList) {
    obstacles = obstacleList;
  }
  
  /**
   * Prime the pool by filling it with inactive instances.
   */
  public void fillPool() {
    for (int i = 0; i < POOL_SIZE; i++) {
      CannonBall ball = new CannonBall(cannonBallRenderData, impactRenderData,
          impactTextures[random.nextInt(4)], ships, cannonBalls, obstacles);
      cannonBalls.add(ball);
    }
  }
}
