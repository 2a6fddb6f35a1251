/*
 * An enemy ship that chases the first HealthBar found in the shared ship list, then circles it
 * once within 200 units (distance squared 40000). Each update either tells the sink listener once
 * that sinking began, or sets targetHeading and lets Ship.update turn, move and collide before
 * testing both broadside arcs. setShips must run before update, since target stays null until
 * then.
 */
package com.prirevik.grunt.translate;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.prirevik.pirates.combat.CombatSounds;
import com.prirevik.pirates.combat.LevelManager;

public final class PursuingShip extends Ship {

	public PursuingShip( int type, int x, int y, float heading,
						 CombatSounds sounds, LevelManager battle, CannonBallPool cannonBalls,
						 MuzzleFlashPool muzzleFlashes, CannonBallsManager sinkListener ) {
		super(sounds, battle, cannonBalls, muzzleFlashes, sinkListener);
		
		this.shipType = type;
		this.heading.angleDegrees = heading;
		this.targetHeading.angleDegrees = heading;
		this.position.x = x;
		this.position.y = y;
		this.portTurn = new Direction2();
		this.starboardTurn = new Direction2();
		
		// Has not yet notified of impending sinkage
		this.sinkNotified = false;
	}
	
	private HealthBar target;
	
	private final Direction2 portTurn;
	private final Direction2 starboardTurn;
	
	/**
	 * Keeps sinkListener.fire to a single call per ship, however many updates run while dying.
	 */
	private boolean sinkNotified;

	@Override
	public void load( Context context, GL10 gl ) {
		super.load( context, gl );
	}
	
	@Override
	public void update( int msDelta ) {
		if( dying )
		{
			if (sinkNotified == false)
			{
				// Notify the listener of the impending sinkage
				sinkListener.fire( position.x, position.y );
				sinkNotified = true;
			}
		}
		else if( dying == false )
		{
			// Check distance to target
			if( Point.distanceSquared( position, target.position ) > 40000.0f ) {
				// Target far; seek it
				targetHeading.x = -( position.x - target.position.x );
				targetHeading.y = -( position.y - target.position.y );
				targetHeading.normalize();
			} else {
				// Target close; circle it
				final float distToExit = 80.0f;
				// The circled point sits 80 units ahead of the target along its heading, and dx,
				// dy is this ship's offset from it.
				float dx = position.x - (target.position.x + target.heading.x * distToExit);
				float dy = position.y - (target.position.y + target.heading.y * distToExit);
				
				// (-dy, dx) and (dy, -dx) are the two perpendiculars to that offset, so either one
				// is a tangent around the point; normalize is what fills angleDegrees for each.
				targetHeading.x = -dy;
				targetHeading.y =  dx;
				targetHeading.normalize();
				float a1 = targetHeading.angleDegrees;
				targetHeading.x =  dy;
				targetHeading.y = -dx;
				targetHeading.normalize();
				float a2 = targetHeading.angleDegrees;
				
				// Keeps the tangent whose angle is nearer zero degrees; on a tie the second one
				// wins.
				if( Math.abs( a1 ) < Math.abs( a2 ) ) {
					targetHeading.x = -dy;
					targetHeading.y =  dx;
				} else {
					targetHeading.x =  dy;
					targetHeading.y = -dx;
				}
				
				targetHeading.normalize();
			}
		
			// Let super do the common movement stuff based on the above code
			super.update( msDelta );
			
			// Fire cannons at player if possible
			portTurn.setPerpendicularTo( heading, false );
			starboardTurn.setPerpendicularTo( heading, true );
			// Port is checked first, so a target matching both arcs fires only fireRightCannons.
			if( targetInArc( target, portTurn ) ) {
				fireRightCannons();
			} else if( targetInArc( target, starboardTurn ) ) {
				fireLeftCannons();
			}
		}
	}
	
	private boolean targetInArc( Ship ship, Direction2 normal ) {
		// Counts how many normal lengths the target lies from this ship along x.
		float slope = (ship.position.x - position.x ) / normal.x;
		// Target on the negative side gets a point far outside of any hitbox
		float distToArc = (float) Integer.MAX_VALUE;
		if( slope > 0.0f ) {
			// Target on positive side
			distToArc = position.y + slope * normal.y;
		}
		
		return ship.hitBox.contains( target.position.x, distToArc );
	}
	
	@Override
	public void setShips( ArrayList ships ) {
		super.setShips( ships );
		int n = ships.size();
		for( int i = 0; i < n; ++i ) {
			Ship ship = (Ship) ships.get( i );
			// Only the first HealthBar in list order becomes the target.
			if( ship instanceof HealthBar ) {
				target = (HealthBar) ship;
				break;
			}
		}
	}
}
