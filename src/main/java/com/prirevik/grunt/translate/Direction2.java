package com.prirevik.grunt.translate;

public final class Direction2 extends Point
{

	public Direction2()
	{
		angleDegrees = 0.0F;
	}

	public void normalize()
	{
		double d = length(x, y);
		if (d != 0.0D)
		{
			x /= d;
			y /= d;
			// Degrees measured from the +y axis toward +x: (1,0) gives 90 and (0,1) gives 0. A
			// zero vector keeps its old x, y and angle.
			angleDegrees = (float)(Math.atan2(x, y) * 57.29577951308232D);
		}
	}

	public void addScaled(Direction2 direction2, float f)
	{
		if (direction2 != null && (direction2.x != 0.0F || direction2.y != 0.0F))
		{
			x += direction2.x * f;
			y += direction2.y * f;
			normalize();
		}
	}

	public static float length(float f, float f1)
	{
		return (float)Math.sqrt(f * f + f1 * f1);
	}

	public void copyFrom(Direction2 direction2)
	{
		x = direction2.x;
		y = direction2.y;
		angleDegrees = direction2.angleDegrees;
	}

	public void setPerpendicularTo(Direction2 direction2, boolean flag)
	{
		if (flag)
		{
			x = -direction2.y;
			y = direction2.x;
		} else
		{
			x = direction2.y;
			y = -direction2.x;
		}
		normalize();
	}

	public float angleDegrees;
}
