package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.combat.CombatBase;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Hidden until moveTo places it, and hidden again once the world hitbox reaches its position.
 */
final class TargetMarker extends CombatBase
{

	public TargetMarker(MeshData meshdata, HealthBar hud)
	{
		this.mesh = meshdata;
		world = hud;
		position = new Point();
		inactive = true;
	}

	public void moveTo(float f, float f1)
	{
		position.x = f;
		position.y = f1;
		inactive = false;
	}

	@Override
	public void draw(GL10 gl10)
	{
		if (!inactive)
		{
			gl10.glBindTexture(GL10.GL_TEXTURE_2D, mesh.handle);
			gl10.glPushMatrix();
			// Drawn 16 units left of and below position, half of GRID_SIZE.
			gl10.glTranslatef((position.x - 16F) * CombatBase.scale, (position.y - 16F) * CombatBase.scale, 0.0F);
			gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			if (CombatBase.vboSupported)
			{
				GL11 gl11 = (GL11)gl10;
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.vertexBufferId);
				gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.texCoordBufferId);
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
				gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else
			{
				gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertices);
				gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoords);
				gl10.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
			}
			gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl10.glPopMatrix();
		}
	}

	@Override
	public void update(int i)
	{
		// Reaching the marker refills world health once; another moveTo is needed for a second
		// refill.
		if (!inactive && world.hitBox.containsPoint(position))
		{
			world.health = world.maxHealth;
			inactive = true;
		}
	}

	@Override
	public void load(Context context, GL10 gl10)
	{
	}

	public static final int GRID_SIZE = 32;
	private final MeshData mesh;
	protected boolean inactive;
	protected final Point position;
	private final HealthBar world;
}
