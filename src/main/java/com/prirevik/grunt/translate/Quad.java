/*
 * A fixed four-vertex polygon whose getters return the stored corner Points themselves, so callers
 * move the quad by editing those points in place.
 */
package com.prirevik.grunt.translate;

public final class Quad extends Polygon2
{

	public Quad()
	{
		super(4);
		super.addVertex(new Point());
		super.addVertex(new Point());
		super.addVertex(new Point());
		super.addVertex(new Point());
	}

	public Point getCorner0()
	{
		return (Point)vertices.get(0);
	}

	public Point getCorner1()
	{
		return (Point)vertices.get(1);
	}

	public Point getCorner2()
	{
		return (Point)vertices.get(2);
	}

	public Point getCorner3()
	{
		return (Point)vertices.get(3);
	}
}
