/*
 * A marker drawn at a point and tied to a player's health bar. moveTo shows it, and update refills
 * the player's health to maximum once the player's hitbox contains the marker's position, then
 * hides it. It draws its supplied mesh with buffer objects when CombatBase.vboSupported is set,
 * and with client-side arrays otherwise.
 */
package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.combat.CombatBase;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Hidden until moveTo places it, and hidden again once the player's hitbox reaches its position.
 */
final class TargetMarker extends CombatBase
{

	public TargetMarker(MeshData mesh, HealthBar player)
	{
		this.mesh = mesh;
		this.player = player;
		position = new Point();
		inactive = true;
	}

	public void moveTo(float x, float y)
	{
		position.x = x;
		position.y = y;
		inactive = false;
	}

	@Override
	public void draw(GL10 gl)
	{
		if (!inactive)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mesh.handle);
			gl.glPushMatrix();
			// The mesh is offset by -16 on each axis before scaling, so a marker at (100,50) is
			// drawn from (84,34) times CombatBase.scale.
			gl.glTranslatef((position.x - 16F) * CombatBase.scale, (position.y - 16F) * CombatBase.scale, 0.0F);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			if (CombatBase.vboSupported)
			{
				GL11 gl11 = (GL11)gl;
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.vertexBufferId);
				gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.texCoordBufferId);
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
				gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
				// Unbinding leaves no buffer bound for later draws that use client-side arrays.
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else
			{
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoords);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
			}
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glPopMatrix();
		}
	}

	@Override
	public void update(int elapsedMilliseconds)
	{
		// Reaching the marker refills the player's health once; another moveTo is needed for a
		// second refill.
		if (!inactive && player.hitBox.containsPoint(position))
		{
			player.health = player.maxHealth;
			inactive = true;
		}
	}

	@Override
	public void load(Context context, GL10 gl)
	{
	}

	public static final int GRID_SIZE = 32;
	private final MeshData mesh;
	/**
	 * Starts as true, so nothing is drawn or checked until moveTo is called.
	 */
	protected boolean inactive;
	protected final Point position;
	private final HealthBar player;
}
