/*
 * Keeps a growable list of MuzzleFlash objects that share one quad mesh and six flash textures.
 * load() must run first to build the textures and the template mesh; preallocate() then adds 16
 * flashes. spawn() reuses the first free flash, or adds a new one when all are busy. update() and
 * draw() pass through to every flash in the list, which never shrinks.
 */
package com.prirevik.grunt.translate;

import android.content.Context;
import android.util.Log;

import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class MuzzleFlashPool extends CombatBase {
   
	private static final int DEFAULT_POOL_SIZE = 16;
   
	private final ArrayList flashes = new ArrayList(DEFAULT_POOL_SIZE);
	private MeshData meshTemplate;
	/**
	 * Six flash textures; each spawn picks one at random with nextInt(6), an index from 0 to 5.
	 */
	private final int[] textures = new int[6];

	@Override
	public void load(Context context, GL10 gl) {
		textures[0] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small1);
		textures[1] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small2);
		textures[2] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small3);
		textures[3] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small4);
		textures[4] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small5);
		textures[5] = GlesFactory.createTexture(context, gl, R.drawable.muzzleflash_small6);
		
		// A single 32-unit square scaled by scale, shared by every flash; texture coordinates come
		// from the inherited shared buffer.
		MeshData mesh = new MeshData();
		mesh.width = (int) (32 * scale);
		mesh.textureId = mesh.width;
		mesh.height = 0;
		mesh.flags = 0;
		mesh.handle = textures[0];
		mesh.vertices = GlesFactory.createFloatBuffer(new float[] { 0, 0, 0, mesh.width, 0, 0, 0, mesh.width, 0, mesh.width, mesh.width, 0 });
		mesh.texCoords = texCoordBuffer;
		if (vboSupported) {
			mesh.vertexBufferId = GlesFactory.createVertexBuffer(gl, mesh.vertices);
			mesh.texCoordBufferId = texCoordBufferId;
		}
		this.meshTemplate = mesh;
	}

	@Override
	public void update(int delta) {
		int size = this.flashes.size();
		for (int i = 0; i < size; i++) {
			MuzzleFlash flash = (MuzzleFlash) this.flashes.get(i);
			flash.update(delta);
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		int size = this.flashes.size();
		for (int i = 0; i < size; i++) {
			MuzzleFlash flash = (MuzzleFlash) this.flashes.get(i);
			flash.draw(gl);
		}
	}
	
	public void spawn(float fromX, float fromY, float angleDeg, float xOffset, float yOffset, boolean flip) {
		boolean assigned = false;
		// iterate and scan for a free entry.
		int size = this.flashes.size();
		for (int i = 0; i < size; i++) {
			MuzzleFlash flash = (MuzzleFlash) this.flashes.get(i);
			// The first free flash in list order is claimed.
			if (flash.available && !assigned) {
				flash.activate(fromX, fromY, angleDeg, xOffset, yOffset, this.textures[random.nextInt(6)], flip);
				assigned = true;
				break;
			}
		}
		// if no match, assign to a new one.
		if (!assigned) {
			Log.w("MuzzleFlashPool", "Overflowed default list size, forcing instantiation.");
			MuzzleFlash flash = new MuzzleFlash(this.meshTemplate);
			this.flashes.add(flash);
			flash.activate(fromX, fromY, angleDeg, xOffset, yOffset, this.textures[random.nextInt(6)], flip);
		}
	}
	
	/**
	 * Must follow load(), since flashes made earlier would hold a null meshTemplate. Each call
	 * adds another 16 flashes.
	 */
	public void preallocate() {
		for (int i = 0; i < DEFAULT_POOL_SIZE; i++) {
			this.flashes.add(new MuzzleFlash(this.meshTemplate));
		}
	}
   
}
