package com.prirevik.grunt.translate;

import android.content.Context;
import android.util.Log;

import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Manages a pool of target markers, and draws them.
 */
public final class CannonBallsManager extends CombatBase {
  /**
   * Number of markers fillPool creates up front; fire adds more past this when every marker is
   * active.
   */
  private static final int DEFAULT_POOL_SIZE = 8;
  
  /**
   * A collection of target markers that can be reused when they're inactive.
   */
  private final ArrayList barrels;
  
  /**
   * The health bar object a target marker can use.
   */
  private HealthBar healthBar;
  
  /**
   * The render data for the markers.
   */
  private final MeshData renderData;
  
  /**
   * Constructor.
   */
  public CannonBallsManager() {
    barrels = new ArrayList(DEFAULT_POOL_SIZE);
    renderData = new MeshData();
  }

  @Override
  public void load(final Context context, final GL10 gl) {
    // Side of the square marker quad: 32 units scaled, e.g. scale 1.5 gives 48. textureId is given
    // the same value.
    renderData.width = (int)(32.0f * scale);
    renderData.textureId = renderData.width;
    renderData.height = 0;
    renderData.flags = 0;
    
    renderData.handle = GlesFactory.createTexture(context, gl, R.drawable.barrel_health);
    renderData.vertices = GlesFactory.createFloatBuffer(new float[] {
        0, 0, 0.0f,
        renderData.width, 0, 0.0f,
        0, renderData.width, 0.0f,
        renderData.width, renderData.width, 0.0f
    });
    // Texture coordinates come from the shared buffer on the base class. Only a vertex buffer of
    // its own is created here.
    renderData.texCoords = texCoordBuffer;
    if (vboSupported) {
      renderData.vertexBufferId = GlesFactory.createVertexBuffer(gl, renderData.vertices);
      renderData.texCoordBufferId = texCoordBufferId;
    }
  }

  @Override
  public void update(final int lastDeltaMillis) {
    int len = barrels.size();
    for (int i = 0; i < len; i++) {
      TargetMarker barrel = (TargetMarker)barrels.get(i);
      barrel.update(lastDeltaMillis);
    }
  }

  @Override
  public void draw(final GL10 gl) {
    int len = barrels.size();
    for (int i = 0; i < len; i++) {
      TargetMarker barrel = (TargetMarker)barrels.get(i);
      barrel.draw(gl);
    }
  }
  
  /**
   * Activates a pooled marker at the given point.
   * @param x the X-coordinate of the marker.
   * @param y the Y-coordinate of the marker.
   */
  public void fire(final float x, final float y) {
    // Only the first inactive marker is moved; at most one marker is activated per call.
    boolean notUsed = true;
    int len = barrels.size();
    for (int i = 0; i < len; i++) {
      TargetMarker barrel = (TargetMarker)barrels.get(i);
      if (barrel.inactive) {
        barrel.moveTo(x, y);
        notUsed = false;
        break;
      }
    }
    // If we couldn't find one that wasn't already in use, we need to instantiate one.
    if (notUsed) {
      Log.w("CannonBallsManager", "Overflowed default list size, forcing instantiation.");
      // A marker receives the health bar held at construction time, so later setHealthBar calls
      // don't reach markers already made.
      TargetMarker barrel = new TargetMarker(renderData, healthBar);
      barrels.add(barrel);
      barrel.moveTo(x, y);
    }
  }
  
  /**
   * Call before fillPool, or the primed markers are built with the earlier value, null if it was
   * never set.
   */
  public void setHealthBar(final HealthBar ship) {
    healthBar = ship;
  }
  
  /**
   * Prime the pool by filling it with inactive instances.
   */
  public void fillPool() {
    for (int i = 0; i < DEFAULT_POOL_SIZE; i++) {
      TargetMarker barrel = new TargetMarker(renderData, healthBar);
      barrels.add(barrel);
    }
  }
}
