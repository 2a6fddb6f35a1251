/*
 * Collision geometry for a polygon whose Points are added with addVertex. overlaps runs a
 * separating-axis test against another polygon. pushOut checks whether another polygon lies within
 * this one on this one's axes. Both write a correction into pushVector for the caller to read
 * after the call. The axes live in edgeNormals, a scratch list of 32 preallocated Direction2
 * objects that each call rewrites. contains performs an even-odd point-in-polygon test.
 */
package com.prirevik.grunt.translate;

import java.util.ArrayList;

public class Polygon2 {
	private static final int INITIAL_CAPACITY = 32;

	@SuppressWarnings("unchecked")
	public Polygon2() {
		// Both constructors give edgeNormals exactly 32 slots, whatever the capacity; overlaps
		// uses count + 2 * other count slots and pushOut uses 2 * count, so a triangle against a
		// quad uses 3 + 8 = 11.
		this.vertices = new ArrayList(INITIAL_CAPACITY);
		this.edgeNormals = new ArrayList(INITIAL_CAPACITY);
		for (int i = 0; i < INITIAL_CAPACITY; i++) {
			this.edgeNormals.add(new Direction2());
		}
		this.centroid = new Point();
		this.pushVector = new Direction2();
	}

	@SuppressWarnings("unchecked")
	public Polygon2(int capacity) {
		this.vertices = new ArrayList(capacity);
		this.edgeNormals = new ArrayList(capacity);
		for (int i = 0; i < INITIAL_CAPACITY; i++) {
			this.edgeNormals.add(new Direction2());
		}
		this.centroid = new Point();
		this.pushVector = new Direction2();
	}

	@SuppressWarnings("unchecked")
	public void addVertex(Point point) {
		this.vertices.add(point);
	}

	public boolean overlaps(Polygon2 polygon) {
		if (polygon == null) {
			return false;
		}
		int count = this.vertices.size();
		for (int i = 0; i < count; i++) {
			Point start = (Point) this.vertices.get(i);
			Point end = i != count - 1 ? (Point) this.vertices.get(i + 1)
					: (Point) this.vertices.get(0);
			// Slots 0 to count-1 take this polygon's edge directions; for example, an edge from
			// (0,0) to (3,4) gives (0.6,0.8).
			Direction2 axis = (Direction2) this.edgeNormals.get(i);
			axis.x = end.x - start.x;
			axis.y = end.y - start.y;
			axis.normalize();
		}

		int otherCount = polygon.vertices.size();
		for (int i = 0; i < otherCount; i++) {
			Point start = (Point) polygon.vertices.get(i);
			Point end = i != otherCount - 1 ? (Point) polygon.vertices.get(i + 1)
					: (Point) polygon.vertices.get(0);
			// The other polygon's edge directions follow, starting at slot count.
			Direction2 axis = (Direction2) this.edgeNormals.get(i + count);
			axis.x = end.x - start.x;
			axis.y = end.y - start.y;
			axis.normalize();
		}

		for (int i = 0; i < otherCount; i++) {
			Point start = (Point) polygon.vertices.get(i);
			Point end = i != otherCount - 1 ? (Point) polygon.vertices.get(i + 1)
					: (Point) polygon.vertices.get(0);
			Direction2 axis = (Direction2) this.edgeNormals.get(count + i
					+ otherCount);
			// Next come perpendiculars of the other's edges, as (dy, -dx), so an edge direction of
			// (1,0) yields (0,-1).
			axis.y = -(end.x - start.x);
			axis.x = end.y - start.y;
			axis.normalize();
		}

		// Integer.MAX_VALUE acts as a float sentinel that any real overlap is smaller than.
		float minOverlap = Integer.MAX_VALUE;
		this.pushVector.x = 0.0F;
		this.pushVector.y = 0.0F;
		for (int a = 0; a < otherCount * 2 + count; a++) {
			Direction2 axis = (Direction2) this.edgeNormals.get(a);
			float thisMin = Integer.MAX_VALUE;
			float thisMax = -Integer.MAX_VALUE;
			for (int i = 0; i < this.vertices.size(); i++) {
				float projection = ((Point) this.vertices.get(i)).project(
						axis.x, axis.y);
				thisMin = Math.min(projection, thisMin);
				thisMax = Math.max(projection, thisMax);
			}

			float otherMin = Integer.MAX_VALUE;
			float otherMax = -Integer.MAX_VALUE;
			for (int i = 0; i < polygon.vertices.size(); i++) {
				float projection = ((Point) polygon.vertices.get(i)).project(
						axis.x, axis.y);
				otherMin = Math.min(projection, otherMin);
				otherMax = Math.max(projection, otherMax);
			}

			// With this spanning [0,4] and the other [3,10] on an axis, pushBack is 1 and
			// pushForward is 10, so pushVector becomes -axis*1.
			float pushBack = thisMax - otherMin;
			float pushForward = otherMax - thisMin;
			// A negative value on any axis means the projections do not meet, so the polygons do
			// not touch; pushVector then keeps only what earlier axes set.
			if (pushBack < 0.0F || pushForward < 0.0F) {
				return false;
			}
			// On each axis the smaller overlap is the shorter way apart, and across all axes the
			// smallest of these becomes the push.
			if (pushBack < pushForward) {
				if (pushBack < minOverlap) {
					this.pushVector.x = -axis.x * pushBack;
					this.pushVector.y = -axis.y * pushBack;
					minOverlap = pushBack;
				}
			} else if (pushForward < minOverlap) {
				this.pushVector.x = axis.x * pushForward;
				this.pushVector.y = axis.y * pushForward;
				minOverlap = pushForward;
			}
		}

		return true;
	}

	/**
	 * Returns true only if, on every one of this polygon's edge directions and edge
	 * perpendiculars, the other's projection lies within this one's. Otherwise contributions are
	 * added into pushVector rather than replacing it, and each is added only when it beats the
	 * smallest so far.
	 */
	public boolean pushOut(Polygon2 polygon) {
		if (polygon == null) {
			return false;
		}
		boolean inside = true;
		int count = this.vertices.size();
		for (int i = 0; i < count; i++) {
			Point start = (Point) this.vertices.get(i);
			Point end = i != count - 1 ? (Point) this.vertices.get(i + 1)
					: (Point) this.vertices.get(0);
			Direction2 axis = (Direction2) this.edgeNormals.get(i);
			axis.x = end.x - start.x;
			axis.y = end.y - start.y;
			axis.normalize();
		}

		for (int i = 0; i < count; i++) {
			Point start = (Point) this.vertices.get(i);
			Point end = i != count - 1 ? (Point) this.vertices.get(i + 1)
					: (Point) this.vertices.get(0);
			Direction2 axis = (Direction2) this.edgeNormals.get(i + count);
			axis.y = -(end.x - start.x);
			axis.x = end.y - start.y;
			axis.normalize();
		}

		float minPush = Integer.MAX_VALUE;
		this.pushVector.x = 0.0F;
		this.pushVector.y = 0.0F;
		for (int a = 0; a < count * 2; a++) {
			Direction2 axis = (Direction2) this.edgeNormals.get(a);
			float thisMin = Integer.MAX_VALUE;
			float thisMax = -Integer.MAX_VALUE;
			for (int i = 0; i < this.vertices.size(); i++) {
				float projection = ((Point) this.vertices.get(i)).project(
						axis.x, axis.y);
				thisMin = Math.min(projection, thisMin);
				thisMax = Math.max(projection, thisMax);
			}

			float otherMin = Integer.MAX_VALUE;
			float otherMax = -Integer.MAX_VALUE;
			for (int i = 0; i < polygon.vertices.size(); i++) {
				float projection = ((Point) polygon.vertices.get(i)).project(
						axis.x, axis.y);
				otherMin = Math.min(projection, otherMin);
				otherMax = Math.max(projection, otherMax);
			}

			// With this spanning [0,10] and the other [8,12], maxGap is -2 and minGap is 8, so -2
			// times the axis is added.
			float maxGap = thisMax - otherMax;
			float minGap = otherMin - thisMin;
			// The other range extends past this range on at least one side of the axis.
			if (thisMax < otherMax || thisMin > otherMin) {
				inside = false;
				if (maxGap < minGap) {
					if (maxGap < minPush) {
						this.pushVector.x += axis.x * maxGap;
						this.pushVector.y += axis.y * maxGap;
						minPush = maxGap;
					}
				} else if (minGap < minPush) {
					this.pushVector.x += -axis.x * minGap;
					this.pushVector.y += -axis.y * minGap;
					minPush = minGap;
				}
			}
		}

		return inside;
	}

	/**
	 * At least one vertex is needed, since contains reads vertex 0 first.
	 */
	public boolean containsPoint(Point point) {
		return contains(point.x, point.y);
	}

	// Even-odd ray casting test: toggles "inside" for each edge the point's ray crosses
	public boolean contains(float pointX, float pointY) {
		// Whether the point is above the current vertex, and whether it is inside the polygon
		boolean isAbove, isInside = false;

		// Start from the first vertex and update the state while walking the edges
		Point vertex1 = (Point) vertices.get(0);
		isAbove = (pointY >= vertex1.y);
		int vertexCount = vertices.size();

		// Walk one full loop of edges; the last edge goes from the last vertex back to vertex 0
		Point vertex2;
		for (int i = 1, j; i <= vertexCount; i++) {
			j = (i >= vertices.size() ? 0 : i);
			vertex2 = (Point) vertices.get(j);

			boolean newIsAbove = (pointY >= vertex2.y);

			// Only an edge that spans the point's y can be crossed
			if (isAbove != newIsAbove) {

				// A cross-multiplied test of which side of the edge the point lies on, avoiding a
				// division by the edge height. Comparing with newIsAbove cancels the sign flip
				// that comes from the direction the edge runs.
				boolean compareNewIsAbove = ((vertex2.y - pointY)
						* (vertex1.x - vertex2.x) >= (vertex1.y - vertex2.y)
						* (vertex2.x - pointX));
				if (compareNewIsAbove == newIsAbove) {
					isInside = !isInside;
				}
			}

			// The end of this edge is the start of the next one
			isAbove = newIsAbove;
			vertex1 = vertex2;
		}

		return isInside;
	}

	protected final ArrayList vertices;
	private final ArrayList edgeNormals;
	protected final Point centroid;
	public float radius;
	/**
	 * Holds the result of overlaps and pushOut; each call resets it first.
	 */
	public final Direction2 pushVector;
}
