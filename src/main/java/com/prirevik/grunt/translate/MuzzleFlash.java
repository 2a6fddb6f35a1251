/*
 * A single pooled muzzle flash sprite. activate() claims it with a position, angle, offset and
 * texture and records the wall-clock start. update() frees it again after 500 ms, and draw() fades
 * it out over that time. The available flag is the pool's only sign of whether the flash is in
 * use. The mesh is shared with the other flashes; only the texture differs.
 */
package com.prirevik.grunt.translate;

import android.content.Context;

import com.prirevik.pirates.combat.CombatBase;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class MuzzleFlash extends CombatBase {
   
	public static final int MAX_FLASHES = 32;
   
	/**
	 * True while the pool may hand this flash out; draw() skips it while true.
	 */
	public boolean available;
	private final MeshData mesh;
	private float x;
	private float y;
	private float angle;
	private float offsetX;
	private float offsetY;
	public boolean flipped;
	private int textureId;
	public long startTime;
	private static final float LIFETIME_MS = 500;
   
	public MuzzleFlash(MeshData mesh) {
		this.mesh = mesh;
		this.available = true;
	}
	
	public void activate(float x, float y, float angle, float xOffset, float yOffset, int texture, boolean flipped) {
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.offsetX = xOffset;
		this.offsetY = yOffset;
		this.textureId = texture;
		this.flipped = flipped;
		this.available = false;
		this.startTime = System.currentTimeMillis();
	}
	
	@Override
	public void load(Context context, GL10 gl) {
	}
	
	@Override
	public void update(int delta) {
		// Ages by System.currentTimeMillis rather than delta, so the lifetime runs in real time
		// whatever deltas update receives.
		if (System.currentTimeMillis() - this.startTime >= LIFETIME_MS) {
			this.available = true;
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		if (this.available) {
			return;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		// fade it out over its lifetime
		float alpha = 1 - (System.currentTimeMillis() - this.startTime) / LIFETIME_MS;
		gl.glColor4f(1, 1, 1, alpha);
		
		gl.glPushMatrix();
		gl.glTranslatef(this.x * scale, this.y * scale, 0);
		gl.glRotatef(-this.angle, 0, 0, 1);
		gl.glTranslatef(this.offsetX * scale, this.offsetY * scale, 0);
		// Flipped flashes shift left by 40 unscaled units, then turn 180 degrees about (16, 16)
		// scaled, the centre of the pool's 32-unit quad.
		if (this.flipped) {
			gl.glTranslatef(-40, 0, 0);
			gl.glTranslatef(16 * scale, 16 * scale, 0);
			gl.glRotatef(180, 0, 0, 1);
			gl.glTranslatef(-16 * scale, -16 * scale, 0);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      
		if (vboSupported) {
			GL11 gl11 = (GL11) gl;
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.mesh.vertexBufferId);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.mesh.texCoordBufferId);
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			gl11.glDrawElements(GL11.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		else {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.mesh.vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.mesh.texCoords);
			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
		// Restores opaque white so later draws are not tinted by this flash's alpha.
		gl.glColor4f(1, 1, 1, 1);
	}
	
}
