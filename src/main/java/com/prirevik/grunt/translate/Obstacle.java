/*
 * A static combat-scene obstacle. load looks up its type in the obstacles XML resource to set its
 * flags, hit count and size, then builds a square textured mesh and textures for the full, half
 * and destroyed looks. applyHit lowers hitsLeft when a cannonball lands inside the hitbox, and
 * draw picks a texture from that damage state. heading supplies both the drawn position (x, y) and
 * the rotation (angleDegrees).
 */
package com.prirevik.grunt.translate;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.prirevik.pirates.NetworkConfig;
import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatSounds;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Obstacle extends CombatBase
{

	public Obstacle(int type, CombatSounds combatSounds)
	{
		this.type = type;
		this.sounds = combatSounds;
		this.hitbox = new Polygon2();
		this.heading = new Direction2();
	}

	public void addVertex(Point point)
	{
		hitbox.addVertex(point);
	}

	/**
	 * The hitbox needs at least one vertex, because containsPoint reads vertex 0. The method
	 * returns true only when the hit counts, so a miss, an indestructible obstacle or one already
	 * destroyed returns false and plays no sound.
	 */
	public boolean applyHit(CannonBall ball)
	{
		if (destructible && !destroyed && hitbox.containsPoint(ball.position))
		{
			hitsLeft--;
			destroyed = hitsLeft <= 0;
			sounds.playHit();
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public void load(Context context, GL10 gl)
	{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.obstacles);
		boolean found;
		try
		{
			// Three events are skipped to reach the first entry of the resource.
			xrp.next();
			xrp.next();
			xrp.next();
			found = false;
			while (!found)
			{
				if (xrp.getName().equals("obstacle"))
				{
					// Attributes are read by position: 0 is the type, 1 active, 2 destructible, 3
					// max hits and 4 size.
					if (xrp.getAttributeIntValue(0, -1) == type)
					{
						active = xrp.getAttributeBooleanValue(1, false);
						destructible = xrp.getAttributeBooleanValue(2, false);
						maxHits = xrp.getAttributeIntValue(3, 0);
						size = xrp.getAttributeIntValue(4, 0);
						// halfHealth must be set before load for this to take effect; integer
						// division means maxHits 5 gives hitsLeft 2.
						if (halfHealth)
							hitsLeft = maxHits / 2;
						else
							hitsLeft = maxHits;
						xrp.next();
						found = true;
						// found is now true, so continue ends the loop.
						continue;
					}
					// Skip to the end of this obstacle entry
					xrp.next();
					// This advances to the next event named obstacle, taken as this entry's end
					// tag, then steps past it.
					while (!xrp.getName().equals("obstacle"))
						xrp.next();
					xrp.next();
				} else
				{
					// Any other element means the type was not found; the exception is caught
					// below, so load carries on with whatever field values were already set.
					throw new Exception("Could not find obstacle type.");
				}
			}

		} catch (Exception e)
		{
			// Parse errors are only logged, and only when NetworkConfig.DEBUG is set.
			if (NetworkConfig.DEBUG)
				Log.e("OBSTACLE", "xml load error: " + e.getMessage());
		} finally
		{
			xrp.close();
		}
		if (active)
		{
			mesh = new MeshData();
			// Four vertices of three floats each: (0,0), (s,0), (0,s) and (s,s), where s is size
			// times CombatBase.scale.
			float vertices[] = {
					0.0F, 0.0F, 0.0F, size * CombatBase.scale, 0.0F, 0.0F, 0.0F, CombatBase.scale * size, 0.0F, CombatBase.scale * size, 
					CombatBase.scale * size, 0.0F
			};
			mesh.vertices = GlesFactory.createFloatBuffer(vertices);
			mesh.texCoords = texCoordBuffer;
			if (CombatBase.vboSupported)
			{
				mesh.vertexBufferId = GlesFactory.createVertexBuffer(gl, mesh.vertices);
				mesh.texCoordBufferId = texCoordBufferId;
			}
			// Types with no case here get no texture handles.
			switch (type)
			{
			default:
				break;

			case 1:
				mesh.handle = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_full_bighouse);
				halfTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_half_bighouse);
				deadTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_dead_bighouse);
				break;

			case 2:
				mesh.handle = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_full_twohouses1);
				halfTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_half_twohouses1);
				deadTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_dead_twohouses1);
				break;

			case 3:
				mesh.handle = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_full_twohouses2);
				halfTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_half_twohouses2);
				deadTexture = GlesFactory.createTexture(context, gl, R.drawable.building_colonial_dead_twohouses2);
				break;

			case 4:
				mesh.handle = GlesFactory.createTexture(context, gl, R.drawable.pier_overwater_full);
				halfTexture = GlesFactory.createTexture(context, gl, R.drawable.pier_overwater_half);
				deadTexture = GlesFactory.createTexture(context, gl, R.drawable.pier_overwater_gone);
				break;
			}
		}
	}

	/**
	 * Obstacles do not change per frame; damage comes only through applyHit.
	 */
	@Override
	public void update(int delta)
	{
	}

	@Override
	public void draw(GL10 gl)
	{
		if (active)
		{
			// With maxHits 4, a hitsLeft of 4 or 3 shows the full texture, 2 or 1 shows the half
			// one, and a destroyed obstacle shows the dead one. With halfHealth set, the half
			// texture shows until the obstacle is destroyed.
			if (destructible)
				if (destroyed)
					gl.glBindTexture(GL10.GL_TEXTURE_2D, deadTexture);
				else
				if (hitsLeft > maxHits / 2 && !halfHealth)
					gl.glBindTexture(GL10.GL_TEXTURE_2D, mesh.handle);
				else
					gl.glBindTexture(GL10.GL_TEXTURE_2D, halfTexture);
			else
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mesh.handle);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glPushMatrix();
			// The matrix is translated to the position, rotated, then shifted back by half the
			// size so the square turns about its center; size / 2 uses integer division.
			gl.glTranslatef(heading.x * CombatBase.scale, heading.y * CombatBase.scale, 0.0F);
			gl.glRotatef(-heading.angleDegrees, 0.0F, 0.0F, 1.0F);
			gl.glTranslatef(-(size / 2) * CombatBase.scale, -(size / 2) * CombatBase.scale, 0.0F);
			if (vboSupported)
			{
				GL11 gl11 = (GL11)gl;
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.vertexBufferId);
				gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.texCoordBufferId);
				gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
				gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
				// Unbinding leaves no buffer bound for later draws that pass client-side arrays.
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			} else
			{
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mesh.texCoords);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			}
			gl.glPopMatrix();
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
	}

	public boolean active;
	private int deadTexture;
	public boolean destructible;
	public boolean destroyed;
	public final CombatSounds sounds;
	public boolean halfHealth;
	private int halfTexture;
	public final Polygon2 hitbox;
	public final Direction2 heading;
	public int hitsLeft;
	public int maxHits;
	public MeshData mesh;
	public int size;
	public final int type;
}
