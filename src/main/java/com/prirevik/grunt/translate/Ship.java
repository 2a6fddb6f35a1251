package com.prirevik.grunt.translate;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.prirevik.pirates.NetworkConfig;
import com.prirevik.pirates.R;
import com.prirevik.pirates.combat.CombatBase;
import com.prirevik.pirates.combat.CombatSounds;
import com.prirevik.pirates.combat.LevelManager;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Base for combat ships. It loads its dimensions and cannons from R.xml.ships by shipType, then
 * moves, collides and draws the full, half, dying and sunk states. shipType must be set before
 * load, and setShips must be called before the first update.
 */
public abstract class Ship extends CombatBase {

	// Constants representing different ship types
	public static final int TYPE_GALLEON	= 0;
	public static final int TYPE_CARAVEL	= 1;
	public static final int TYPE_BRIG		= 2;
	public static final int TYPE_CROWN		= 3;
	
	// Constants relating to ship sprites and animations
	private static final float SPRITE_SIZE				= 128.0f; 	// Length of one side of the ship texture
	private static final float HULL_SCALE				= 0.90f;	// Used to scale the hitbox relative to the sprite
	/**
	 * For height 100 the hitbox runs from 50 units astern to 40 units ahead of the position,
	 * before HULL_SCALE.
	 */
	private static final float BOW_FRACTION				= 0.80f;	// The fraction of the ship's half height that it's hitbox extends toward the bow
	/**
	 * Also used to work out where the fade stands once the ship is sunk; see draw.
	 */
	private static final float SINK_DURATION_MS			= 3000.0f;	// Duration of the sinking animation, in milliseconds
	private static final float MS_PER_SECOND			= 1000.0f;
	
	// FloatBuffers holding vertex and UV texture data
	private FloatBuffer vertexBuffer;
	private FloatBuffer spriteTexCoordBuffer;
	
	// IDs for stored vertex and UV texture data
	private int vertexBufferId;
	private int spriteTexCoordBufferId;
	
	// List of all ships in the combat level
	protected ArrayList ships;
	
	// Ship type parameter
	protected int shipType;
	
	// Ship dimensions and movement parameters
	private float width, height, speed, turnDuration; 
	
	// Ship hit points
	protected int maxHealth, health;
	
	// Quad representing this ship's hitbox
	protected final Quad hitBox;
	
	// Ship state
	public boolean dying;
	public boolean sunk;
	public long dyingStartTime;
	public long sunkTime;
	
	// Textures for full health, nearly dead, and shipwreck appearance
	private int hullFullTexture, riggingFullTexture;
	private int hullHalfTexture, riggingHalfTexture;
	private int hullDeadTexture, riggingDeadTexture;
	private int hullGoneTexture;
	
	// Interface to sound effect playback
	protected final CombatSounds sounds;
	
	// Referance to the current level manager
	protected final LevelManager battle;
	
	// Provides access to cannonballs
	protected final CannonBallPool cannonBalls;
	
	// Provides access to muzzleflashes
	protected final MuzzleFlashPool muzzleFlashes;
	
	// Notified when this ship starts sinking
	protected final CannonBallsManager sinkListener;
	
	// Direction vectors describing this ship's heading direction, and a direction toward which it is turning
	public final Direction2 heading, targetHeading;
	
	// Objects describing this ship's location in world space
	protected final Point position;
	
	// Cannons on the ship's port (left) and starboard (right) sides
	protected final ArrayList portCannons, starboardCannons;
	
	protected Ship(CombatSounds sounds, LevelManager battle, CannonBallPool cannonBalls, MuzzleFlashPool muzzleFlashes, CannonBallsManager sinkListener) {
		this.sounds			= sounds;
		this.battle			= battle;
		this.cannonBalls	= cannonBalls;
		this.muzzleFlashes	= muzzleFlashes;
		this.sinkListener	= sinkListener;
		this.heading		= new Direction2();
		this.targetHeading	= new Direction2();
		this.position		= new Point();
		this.portCannons	= new ArrayList();
		this.starboardCannons = new ArrayList();
		this.hitBox			= new Quad();
	}
	
	/**
	 * The order is turn, move, then level, obstacle and ship collisions, and each push rebuilds
	 * the hitbox before the next test. targetHeading is added with weight elapsed/turnDuration,
	 * e.g. 0.025 for a 50 ms frame and a 2000 ms turn.
	 */
	@Override
	public void update(int elapsedMillis) {
		// Turn toward the target heading
		heading.addScaled(targetHeading, elapsedMillis / turnDuration);
		applyMotion(elapsedMillis);
		
		// Level collision
		if(battle.path.pushOut(hitBox) == false) {
			// pushOut returning false moves the ship by the path's push vector.
			position.x += battle.path.pushVector.x;
			position.y += battle.path.pushVector.y;
			// A zero delta does not move the ship; it only rebuilds the hitbox corners at the
			// corrected position, so later tests use them.
			applyMotion(0);
		}
		
		// Obstacle collision
		int n = battle.obstacles.size();
		for(int i = 0; i < n; ++i) {
			Obstacle obstacle = (Obstacle) battle.obstacles.get(i);
			if(collidesWithObstacle(obstacle)) {
				position.x += hitBox.pushVector.x;
				position.y += hitBox.pushVector.y;
				applyMotion(0);
			}
		}
		
		// Other ship collision
		n = ships.size();
		// Needs the list from setShips; the ship skips itself.
		for(int i = 0; i < n; ++i) {
			Ship other = (Ship) ships.get(i);
			if(other != this && collidesWithShip(other)) {
				position.x += hitBox.pushVector.x;
				position.y += hitBox.pushVector.y;
				applyMotion(0);
			}
		}
		
		// Update the cannons on both sides
		n = portCannons.size();
		// Cannons update whatever state the ship is in.
		for(int i = 0; i < n; ++i) {
			((CannonShot) portCannons.get(i)).update(elapsedMillis);
		}
		n = starboardCannons.size();
		for(int i = 0; i < n; ++i) {
			((CannonShot) starboardCannons.get(i)).update(elapsedMillis);
		}
	}
	
	/**
	 * Sunk ships never block. A dying ship never blocks either, but overlapping it sinks it at
	 * once.
	 */
	private boolean collidesWithShip(Ship s) {
		if(s.sunk) {
			// Already dead
			return false;
		}
		
		if(s.dying) {
			// Check for ramming
			if(hitBox.overlaps(s.hitBox)) {
				// Collision results in the opponent perishing
				s.sunk = true;
				s.sunkTime = System.currentTimeMillis();
			}
			return false;
		}
		
		return hitBox.overlaps(s.hitBox);
	}
	
	private boolean collidesWithObstacle(Obstacle obstacle) {
		if(obstacle.destroyed) return false; // Broken to bits
		
		return hitBox.overlaps(obstacle.hitbox);
	}

	/**
	 * speed is in world units per second, so speed 60 over a 50 ms frame moves 3 units along
	 * heading.
	 */
	private void applyMotion(int msDelta) {
		// Apply movement based on speed and heading
		position.x += heading.x * speed * (msDelta / MS_PER_SECOND);
		position.y += heading.y * speed * (msDelta / MS_PER_SECOND);
		
		// Calculate updated hitbox coordinates
		double headingRadians = heading.angleDegrees * (Math.PI / 180.0);
		// Corners are rotated by minus the heading angle, the same turn draw applies with
		// glRotatef, then shrunk by HULL_SCALE about the position. With width 40, height 100 and
		// angle 0 the offsets are (-18,-45), (18,-45), (18,36) and (-18,36).
		float halfW = width / 2.0f;
		float halfH = height / 2.0f;
		float bowH = BOW_FRACTION * halfH;
		float hbcx = (float) (-halfW * Math.cos(headingRadians) - -halfH * Math.sin(-headingRadians)) * HULL_SCALE; 
		float hbcy = (float) (-halfH * Math.cos(headingRadians) + -halfW * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbdx = (float) (halfW * Math.cos(headingRadians) - -halfH * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbdy = (float) (-halfH * Math.cos(headingRadians) + halfW * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbax = (float) (-halfW * Math.cos(headingRadians) - bowH * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbay = (float) (bowH * Math.cos(headingRadians) + -halfW * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbbx = (float) (halfW * Math.cos(headingRadians) - bowH * Math.sin(-headingRadians)) * HULL_SCALE;
		float hbby = (float) (bowH * Math.cos(headingRadians) + halfW * Math.sin(-headingRadians)) * HULL_SCALE;
		
		// c0 and c1 are the stern corners. c2 takes the b pair and c3 the a pair, so the four go
		// round the box in order.
		Point c0 = hitBox.getCorner0();
		Point c1 = hitBox.getCorner1();
		Point c2 = hitBox.getCorner2();
		Point c3 = hitBox.getCorner3();
		
		// relative hitbox coords plus the global position, effectivly translating to the absolute world coordinates
		c0.x = hbcx + position.x;
		c0.y = hbcy + position.y;
		c1.x = hbdx + position.x;
		c1.y = hbdy + position.y;
		c3.x = hbax + position.x;
		c3.y = hbay + position.y;
		c2.x = hbbx + position.x;
		c2.y = hbby + position.y;
	}
	
	/**
	 * Reads the ship element whose first attribute equals shipType. Attributes are read by index,
	 * not name. A ship element holds type, height, width, maxHealth, speed and turnDuration; a
	 * cannon element holds the port flag (default true), x offset and y offset.
	 */
	@Override
	public void load(Context context, GL10 gl) {
		// Load dimensional data
		XmlResourceParser xrp = context.getResources().getXml(R.xml.ships);
		try {
			// Advance to the first ship element, causing specific ship type to be checked and
			// loaded if it matches the ship type specified at construction time
			xrp.next();
			boolean loaded = false;
			xrp.next();
			xrp.next();
			while(xrp.getName().equals("ship")) {
				// For another type, step through its children until the closing ship tag, which
				// shares the name, then step past it to the next ship.
				if(xrp.getAttributeIntValue(0, -1) != shipType) {
					xrp.next();
					while(!xrp.getName().equals("ship")) {
						// Skip over cannon elements
						xrp.next();
					}
					xrp.next();
				} else {
					// Load ship-specific data
					loaded = true;
					
					height = xrp.getAttributeIntValue(1, 0);
					width = xrp.getAttributeIntValue(2, 0);
					maxHealth = xrp.getAttributeIntValue(3, 0);
					health = maxHealth;
					speed = xrp.getAttributeFloatValue(4, 0.0f);
					turnDuration = xrp.getAttributeFloatValue(5, 0.0f);
					
					// Holds the sum of the squares of width and height, e.g. 40 by 100 gives
					// 11600.
					hitBox.radius = width * width + height * height;
					
					xrp.next();
	
					// Each cannon takes two parse events, its start tag and its end tag.
					while(xrp.getName().equals("cannon")) {
						CannonShot gun;
						int xOffset, yOffset;
						xOffset = xrp.getAttributeIntValue(1, 0);
						yOffset = xrp.getAttributeIntValue(2, 0);
						if(xrp.getAttributeBooleanValue(0, true)) {
							// On port side
							gun = new CannonShot(context, gl, sounds, this, cannonBalls, muzzleFlashes, xOffset, yOffset, true);
							portCannons.add(gun);
						} else {
							// On starboard side
							gun = new CannonShot(context, gl, sounds, this, cannonBalls, muzzleFlashes, xOffset, yOffset, false);
							starboardCannons.add(gun);
						}
						xrp.next();
						xrp.next();
					}
					
					// Ship elements after the match are not read.
					break;
				}
			}
			// An unknown type ends here too and is only logged in debug builds. Dimensions,
			// health, speed and turnDuration stay zero, and the textures still load.
			if(!loaded) {
				throw new Exception("Could not find ship type.");
			}
		}
		catch(Exception e) {
			if (NetworkConfig.DEBUG)
				Log.e("SHIP", "xml load error: " + e.getMessage());
		}
		finally {
			xrp.close();
		}
		
		// Quad corners; the world scaling is applied here and the placement by the matrix transformation
		float[] vertices = {
    			0.0f,               0.0f,               0.0f, // 0 top left
    			SPRITE_SIZE * CombatBase.scale,    0.0f,               0.0f, // 1 top right
    			0.0f,               SPRITE_SIZE * CombatBase.scale,    0.0f, // 2 bottom left
    			SPRITE_SIZE * CombatBase.scale,    SPRITE_SIZE * CombatBase.scale,    0.0f, // 3 bottom right
    	};
		
		// The top vertices sample v = 1 and the bottom ones v = 0.
		float[] texCoords = {
				0.0f, 1.0f, // 0 top left
				1.0f, 1.0f, // 1 top right
				0.0f, 0.0f, // 2 bottom left
				1.0f, 0.0f, // 3 bottom right
		};
		
		// Load the sprites for this kind of ship
		if (this instanceof HealthBar)
		{
			// A HealthBar instance gets galleon art with pirate rigging, whatever its shipType.
			hullFullTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull_full);
			riggingFullTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging_full_pirate);
			hullHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull_half);
			riggingHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging_half_pirate);
			hullDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull1_dead);
			riggingDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging1_dead_pirate);
			hullGoneTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull1_gone);
		}
		else if (shipType == Ship.TYPE_GALLEON)
		{
			hullFullTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull_full);
    		riggingFullTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging_full_white);
    		hullHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull_half);
    		riggingHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging_half_white);
    		hullDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull1_dead);
    		riggingDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_rigging1_dead_white);
    		hullGoneTexture = GlesFactory.createTexture(context, gl, R.drawable.galleon_hull1_gone);
		}
		else if (shipType == Ship.TYPE_CARAVEL)
		{
			hullFullTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_hull_full);
    		riggingFullTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_rigging_full_white);
    		hullHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_hull_half);
    		riggingHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_rigging_half_white);
    		hullDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_hull1_dead);
    		riggingDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_rigging1_dead_white);
    		hullGoneTexture = GlesFactory.createTexture(context, gl, R.drawable.caravel_hull1_gone);
		}
		else if (shipType == Ship.TYPE_CROWN)
		{
			hullFullTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_hull_full);
    		riggingFullTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_rigging_full);
    		hullHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_hull_half);
    		riggingHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_rigging_half);
    		hullDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_hull_dead);
    		riggingDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_rigging_dead);
    		hullGoneTexture = GlesFactory.createTexture(context, gl, R.drawable.crown_hull_gone);
		}
		else 
		{
			// Default
			hullFullTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_hull_full);
    		// Any other type, TYPE_BRIG included, lands here.
    		riggingFullTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_rigging_full_white);
    		hullHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_hull_half);
    		riggingHalfTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_rigging_half_white);
    		hullDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_hull1_dead);
    		riggingDeadTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_rigging1_dead_white);
    		hullGoneTexture = GlesFactory.createTexture(context, gl, R.drawable.brig_hull1_gone);
		}
		
		// Instantiate the vertex buffer and UV tex coord buffer from the arrays above
		vertexBuffer = GlesFactory.createFloatBuffer( vertices );
		spriteTexCoordBuffer = GlesFactory.createFloatBuffer( texCoords );
		
		// draw reads the same static flag to choose buffer ids or client arrays, so the flag must
		// not change between load and draw.
		if ( CombatBase.vboSupported )
		{
			vertexBufferId = GlesFactory.createVertexBuffer( gl, vertexBuffer );
			spriteTexCoordBufferId = GlesFactory.createVertexBuffer( gl, spriteTexCoordBuffer );
		}
	}
	
	/**
	 * A living ship draws hull then rigging. A dying or sunk ship draws the wreck first and fades
	 * the dead hull and rigging over it.
	 */
	@Override
	public void draw(GL10 gl) {	
		// Draw cannonballs before the galleon itself so they appear under it
		if(dying == false && sunk == false) {
			// Cannons are drawn first so they sit under the hull, and only while the ship is
			// afloat.
			int n = portCannons.size();
			for(int i = 0; i < n; ++i) {
				((CannonShot) portCannons.get(i)).draw(gl);
			}
			n = starboardCannons.size();
			for(int i = 0; i < n; ++i) {
				((CannonShot) starboardCannons.get(i)).draw(gl);
			}
		}
        
		gl.glPushMatrix();
		// GL applies these in reverse order to the vertices: the quad is centred on the origin,
		// then rotated, then placed at the scaled world position.
		gl.glTranslatef(position.x * CombatBase.scale, position.y * CombatBase.scale, 0.0f);
		gl.glRotatef(-heading.angleDegrees, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(-( SPRITE_SIZE / 2 ) * CombatBase.scale, -( SPRITE_SIZE / 2 ) * CombatBase.scale, 0.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	
    	if( CombatBase.vboSupported )
        {
        	// Get a handle to the GL11 interface
        	GL11 gl11 = (GL11)gl;
        	if (sunk)
        	{
        		// Draw ship wreckage
        		// Shipwreck
        		gl.glBindTexture( GL10.GL_TEXTURE_2D, hullGoneTexture );
        		// Each draw binds both arrays and the shared six-index quad, then unbinds them.
        		// While a buffer is bound, client-array pointers are read as offsets into it.
        		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
        		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        		// galleon_hull1 (fading)
                // Make sure the galleon wreckage has had time to form before playing galleon_hull1_dead's fade-out
        		long timeWreckFormed = (long) ((sunkTime - dyingStartTime) / SINK_DURATION_MS * MS_PER_SECOND) + (System.currentTimeMillis() - sunkTime);
        		// The fade start depends on how long the sinking lasted. A ship sunk 1500 ms after
        		// dying gives 500 here, so alpha starts at 0.5 and the fade ends 500 ms after
        		// sinking. A ship sunk after the full 3000 ms starts at 1000 and shows only the
        		// wreck. The colour is set back to opaque afterwards so later draws are not faded.
        		if(timeWreckFormed < MS_PER_SECOND) {
        			gl.glBindTexture(GL10.GL_TEXTURE_2D, hullDeadTexture);
        			// Calculate an appropriate alpha value to create a fading transition
        			gl.glColor4f(1, 1, 1, 1 - timeWreckFormed / MS_PER_SECOND);
        			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                    gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                    gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                    gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
                    // galleon_rigging1_dead (fading)
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, riggingDeadTexture);
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                    gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                    gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                    gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
            		// Reset the color
        			gl.glColor4f(1, 1, 1, 1);
        		}
        	}
        	else if (dying)
        	{
        		// Draw ship wreckage
        		// Shipwreck
        		gl.glBindTexture( GL10.GL_TEXTURE_2D, hullGoneTexture );
        		// The wreck is drawn opaque underneath so it shows through as the dead layers
        		// fade. Alpha is 1 - elapsed/3000, e.g. 0.5 at 1500 ms.
        		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
        		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
                // Fade out the dead hull and rigging while sinking
                if (System.currentTimeMillis() - dyingStartTime < SINK_DURATION_MS)
                {
                	// galleon_hull1_dead
                	gl.glBindTexture( GL10.GL_TEXTURE_2D, hullDeadTexture );
                	// Calculate an appropriate alpha value to create a fading transition over [0.0,1.0]
                	gl.glColor4f(1, 1, 1, 1 - (System.currentTimeMillis() - dyingStartTime) / SINK_DURATION_MS);
                	gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                    gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                    gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                    gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
                    // galleon_rigging1_dead
                    gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingDeadTexture );
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
                    gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
                    gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
                    gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
                    gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
                    gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
                    // Reset the color
                    gl.glColor4f(1, 1, 1, 1);
                }
                else
                {
                	// Unless a ram or extra hits set sunk earlier, sunk is only set here and in the
                	// same branch without buffers, after SINK_DURATION_MS and only when the ship is
                	// drawn.
                	sunk = true;
                }
        	}
        	else
        	{
        		// Draw the hull
	        	if( health > maxHealth / 2 )
	        	{
	        		// maxHealth / 2 is integer division, so with maxHealth 5 the full art shows at
	        		// health 3 or more.
	        		gl.glBindTexture( GL10.GL_TEXTURE_2D, hullFullTexture );
	        	}
				else
				{
					gl.glBindTexture( GL10.GL_TEXTURE_2D, hullHalfTexture );
				}
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
	            gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
	            gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
	            gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        	}
        	
        	// Rigging goes over the hull. Once the ship is dying, the dead rigging in the fade
        	// takes its place.
        	if( sunk == false && dying == false )
        	{
	        	if( health > maxHealth / 2 )
	        	{
	        		gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingFullTexture );
	        	}
				else
				{
					gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingHalfTexture );
				}
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId );
	            gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, spriteTexCoordBufferId );
	            gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, CombatBase.indexBufferId);
	            gl11.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        	}
        }
        else
        {
	        if (sunk)
	        {
	        	// Shipwreck
	        	gl.glBindTexture( GL10.GL_TEXTURE_2D, hullGoneTexture );
	        	// The pointers set here are reused for the faded layers below.
	        	gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
	        	gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, spriteTexCoordBuffer );
	        	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	        	// Make sure the galleon wreckage has had time to form before playing galleon_hull1_dead's fade-out
	        	long timeWreckFormed = (long) ((sunkTime - dyingStartTime) / SINK_DURATION_MS * MS_PER_SECOND) + (System.currentTimeMillis() - sunkTime);
	        	if(timeWreckFormed < MS_PER_SECOND) {
	        		// Calculate an appropriate alpha value to create a fading transition
	        		gl.glColor4f(1, 1, 1, 1 - timeWreckFormed / MS_PER_SECOND);
	        		// galleon_hull1_dead
	        		gl.glBindTexture(GL10.GL_TEXTURE_2D, hullDeadTexture);
	        		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	        		// galleon_rigging1_dead
	        		gl.glBindTexture(GL10.GL_TEXTURE_2D, riggingDeadTexture);
	        		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	        		// Reset the color
	        		gl.glColor4f(1, 1, 1, 1);
	        	}
	        }
	        else if (dying)
	        {
	    		// Draw ship wreckage
	    		// Shipwreck
	    		gl.glBindTexture( GL10.GL_TEXTURE_2D, hullGoneTexture );
	        	gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
	        	gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, spriteTexCoordBuffer );
	        	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	            // Fade out the dead hull and rigging while sinking
	            if (System.currentTimeMillis() - dyingStartTime < SINK_DURATION_MS)
	            {
	            	// Calculate an appropriate alpha value to create a fading transition over [0.0,1.0]
	            	gl.glColor4f(1, 1, 1, 1 - (System.currentTimeMillis() - dyingStartTime) / SINK_DURATION_MS);
	            	// galleon_hull1_dead
	            	gl.glBindTexture( GL10.GL_TEXTURE_2D, hullDeadTexture );
	            	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	            	// galleon_rigging1_dead
	            	gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingDeadTexture );
	            	gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	                // Reset the color
	                gl.glColor4f(1, 1, 1, 1);
	            }
	            else
	            {
	            	sunk = true;
	            }
	        }
	        else
	        {
	        	// Draw the hull
	        	if( health > maxHealth / 2 )
	        	{
	        		gl.glBindTexture( GL10.GL_TEXTURE_2D, hullFullTexture );
	        	}
				else
				{
					gl.glBindTexture( GL10.GL_TEXTURE_2D, hullHalfTexture );
				}
				gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
				gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, spriteTexCoordBuffer );
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	        }
	        
	        if( sunk == false && dying == false )
	        {
	        	if( health > maxHealth / 2 )
	        	{
	        		gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingFullTexture );
	        	}
				else
				{
					gl.glBindTexture( GL10.GL_TEXTURE_2D, riggingHalfTexture );
				}
				gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertexBuffer );
				gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, spriteTexCoordBuffer );
				gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, CombatBase.indexBuffer);
	        }
        }
        
        // Leaves the client states and the matrix as they were before draw.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	
		gl.glPopMatrix();
	}
	
	/**
	 * Must be called before the first update, which reads this list.
	 */
	public void setShips(ArrayList s) {
		ships = s;
	}
	
	public void fireLeftCannons() {
		int n = portCannons.size();
		for(int i = 0; i < n; ++i) {
			((CannonShot) portCannons.get(i)).reset();
		}
	}
	
	public void fireRightCannons() {
		int n = starboardCannons.size();
		for(int i = 0; i < n; ++i) {
			((CannonShot) starboardCannons.get(i)).reset();
		}
	}
	/**
	 * Returns true only when the ball lies in the hitbox and the ship is not yet sunk, so balls
	 * over a wreck are not counted.
	 */
	public boolean takeHit(CannonBall ball)
	{
		if( hitBox.containsPoint( ball.position ) )
		{
			if( sunk )
			{
				// Already a wreck
				return false;
			}
			// A dying ship sits at health 0 and counts down. The fourth hit after it starts dying
			// sinks it: 0, -1, -2, -3, then sunk.
			if (dying)
			{
				if (health <= -3)
				{
					// Enough extra hits finish off the sinking ship
					sunk = true;
					sunkTime = System.currentTimeMillis();
				}
				else
				{
					health--;			
				}
			}
			else
			{
				// This also catches health already at or below zero, e.g. maxHealth 0 after a
				// failed load, so the first hit starts the dying state.
				if (health <= 1) // The last hit point is lost; the ship starts dying now
				{
					health = 0;	
					dying = true;
					dyingStartTime = System.currentTimeMillis();
				}
				else
				{
					// Otherwise just damage the ship
					health--;
				}
			}
			
			// The sound plays for every counted hit, hits on a dying ship included.
			this.sounds.playHit();
			
			return true;
		}
		
		// Untouched!
		return false;
	}
}
