/*
 * Animates one deck cannon on a ship and fires it when armed. reset() arms a shot after a random
 * delay, and update() advances the clock. Once the delay runs out, update() launches a ball from
 * the cannon ball pool, spawns a muzzle flash from the flash pool and plays the blast sound, then
 * slides the barrel back from a recoil offset. draw() places the barrel in the ship's rotated
 * frame at the x position update() worked out, so update() must run before draw() each frame for
 * the recoil to show.
 */
package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatSounds;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class CannonShot extends CombatBase {
   
	private final Ship ship;
	private final CannonBallPool cannonBalls;
	
	private final MuzzleFlashPool flashPool;
	
	private final int offsetX;
	private final int offsetY;
	
	private float renderX;
	
	/**
	 * Milliseconds since the shot was armed; a negative value is the remaining random wait before
	 * the ball is fired.
	 */
	private long elapsed;
	private static final int MAX_DELAY_MS = 300;
	private static final float DURATION_MS = 750;
	/**
	 * Set by reset() and cleared once the ball is fired, so each arming fires exactly one ball.
	 */
	private boolean pending;
	private final boolean flipped;
	private final CombatSounds sounds;
	
	private static final int BASE_SIZE = 8;
	private final MeshData mesh;
	
	public CannonShot(Context context, GL10 gl, CombatSounds sounds, Ship shooter, CannonBallPool cannonBalls, MuzzleFlashPool flashPool, int offsetX, int offsetY, boolean left) {
		this.sounds = sounds;
		this.ship = shooter;
		this.cannonBalls = cannonBalls;
		this.flashPool = flashPool;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.flipped = left;
		
		this.mesh = new MeshData();
		this.mesh.width = (int) (BASE_SIZE * scale);
		this.mesh.textureId = this.mesh.width;
		this.mesh.height = 0;
		this.mesh.flags = 0;
		float[] vertices = { 0, 0, 0, this.mesh.textureId, 0, 0, 0, this.mesh.width, 0, this.mesh.textureId, this.mesh.width, 0 };
		
		this.mesh.handle = GlesFactory.createTexture(context, gl, R.drawable.cannon);
		this.mesh.vertices = GlesFactory.createFloatBuffer(vertices);
		if (vboSupported) {
			this.mesh.vertexBufferId = GlesFactory.createVertexBuffer(gl, this.mesh.vertices);
		}
      
	}
	
	/**
	 * Re-arms only after the last recoil has finished (more than 750 ms elapsed); calls during a
	 * wait or a recoil are ignored. Because elapsed starts at 0, a reset before 750 ms of updates
	 * does nothing. The new delay is 0 to 299 ms: nextInt returning 120 sets elapsed to -120, so
	 * the shot fires after 120 ms of update deltas.
	 */
	public void reset() {
		if (this.elapsed > DURATION_MS) {
			this.pending = true;
			this.elapsed = -random.nextInt(MAX_DELAY_MS);
		}
	}
	
	@Override
	public void load(Context context, GL10 gl) {
	}
	
	@Override
	public void update(int delta) {
		if (this.pending && this.elapsed >= 0) {
			double shipRad = (this.ship.heading.angleDegrees * (Math.PI / 180));
			float originX = this.ship.position.x - BASE_SIZE / 2;
			float originY = this.ship.position.y - BASE_SIZE / 2;
			float offsetX = this.offsetX + BASE_SIZE / 2;
			float offsetY = this.offsetY + BASE_SIZE / 2;
			// explode the vector calculation out ahead of time
			float x = (float) (originX + (offsetX * Math.cos(shipRad) - offsetY * Math.sin(-shipRad)));
			float y = (float) (originY + (offsetX * Math.sin(-shipRad) + offsetY * Math.cos(shipRad)));
			this.cannonBalls.fire(this.ship, this.ship.heading, this.flipped, x, y);
			
			// offsets for the muzzle flash
			offsetX = this.offsetX + 8;
			offsetY = this.offsetY - 12;
			this.flashPool.spawn(this.ship.position.x, this.ship.position.y, this.ship.heading.angleDegrees, offsetX, offsetY, this.flipped);

			this.sounds.playBlast();
			this.pending = false;
		}
		float recoil = this.offsetX;
		if (this.elapsed >= 0 && this.elapsed <= DURATION_MS) {
			// pull back 8 pixels, then slide back
			float distance = BASE_SIZE - this.elapsed / DURATION_MS * BASE_SIZE;
			if (this.flipped) {
				recoil = recoil + distance;
			}
			else {
				recoil = recoil - distance;
			}
		}
		this.renderX = recoil;
		// Advanced after the position is computed, so a negative delay counts up toward zero frame
		// by frame.
		this.elapsed = this.elapsed + delta;
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.mesh.handle);
		gl.glPushMatrix();
		gl.glTranslatef(this.ship.position.x * scale, this.ship.position.y * scale, 0);
		gl.glRotatef(-this.ship.heading.angleDegrees, 0, 0, 1);
		gl.glTranslatef(this.renderX * scale, this.offsetY * scale, 0);
		// Turns the barrel 180 degrees about (4, 4) scaled, the centre of the 8-unit quad, so it
		// faces the other side without moving.
		if (this.flipped) {
			gl.glTranslatef(4 * scale, 4 * scale, 0);
			gl.glRotatef(180, 0, 0, 1);
			gl.glTranslatef(-4 * scale, -4 * scale, 0);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      
		// In the buffer path both buffers are unbound afterwards, so later client-array draws are
		// not read as offsets into them. Both paths draw two triangles from six shared indices.
		if (vboSupported) {
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.mesh.vertexBufferId);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			gl11.glDrawElements(GL11.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		else {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.mesh.vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
	
}
