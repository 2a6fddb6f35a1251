/*
 * A 2D direction with a cached heading angle; normalize scales the vector to unit length and
 * refreshes the angle.
 */
package com.prirevik.grunt.translate;

public final class Direction2 extends Point
{

	public Direction2()
	{
		angleDegrees = 0.0F;
	}

	public void normalize()
	{
		double length = length(x, y);
		if (length != 0.0D)
		{
			x /= length;
			y /= length;
			// atan2(x, y) measures from the +y axis toward +x, so (1,0) gives 90 and (0,1) gives
			// 0. A zero vector keeps its old angle.
			angleDegrees = (float)Math.toDegrees(Math.atan2(x, y));
		}
	}

	public void addScaled(Direction2 direction, float weight)
	{
		if (direction != null && (direction.x != 0.0F || direction.y != 0.0F))
		{
			x += direction.x * weight;
			y += direction.y * weight;
			normalize();
		}
	}

	public static float length(float x, float y)
	{
		return (float)Math.sqrt(x * x + y * y);
	}

	public void copyFrom(Direction2 other)
	{
		x = other.x;
		y = other.y;
		angleDegrees = other.angleDegrees;
	}

	public void setPerpendicularTo(Direction2 direction, boolean left)
	{
		if (left)
		{
			x = -direction.y;
			y = direction.x;
		} else
		{
			x = direction.y;
			y = -direction.x;
		}
		normalize();
	}

	public float angleDegrees;
}
