package com.prirevik.grunt.translate;

import java.util.ArrayList;

/**
 * edgeNormals is a fixed pool of 32 directions reused by every overlaps and pushOut call, so
 * neither allocates.
 */
public class Polygon2 {
	private static final int INITIAL_CAPACITY = 32;

	@SuppressWarnings("unchecked")
	public Polygon2() {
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

	/**
	 * Tests this polygon's edge directions plus the other's edge directions and normals; any axis
	 * with a gap returns false. This vertex count plus twice the other's must be at most 32, the
	 * pool size.
	 */
	public boolean overlaps(Polygon2 polygon) {
		if (polygon == null) {
			return false;
		}
		int i = this.vertices.size();
		for (int j = 0; j < i; j++) {
			Point point = (Point) this.vertices.get(j);
			Point point1 = j != i - 1 ? (Point) this.vertices.get(j + 1)
					: (Point) this.vertices.get(0);
			Direction2 direction2 = (Direction2) this.edgeNormals.get(j);
			direction2.x = point1.x - point.x;
			direction2.y = point1.y - point.y;
			direction2.normalize();
		}

		int k = polygon.vertices.size();
		for (int l = 0; l < k; l++) {
			Point point2 = (Point) polygon.vertices.get(l);
			Point point4 = l != k - 1 ? (Point) polygon.vertices.get(l + 1)
					: (Point) polygon.vertices.get(0);
			Direction2 direction3 = (Direction2) this.edgeNormals.get(l + i);
			direction3.x = point4.x - point2.x;
			direction3.y = point4.y - point2.y;
			direction3.normalize();
		}

		for (int i1 = 0; i1 < k; i1++) {
			Point point3 = (Point) polygon.vertices.get(i1);
			Point point5 = i1 != k - 1 ? (Point) polygon.vertices.get(i1 + 1)
					: (Point) polygon.vertices.get(0);
			Direction2 direction4 = (Direction2) this.edgeNormals.get(i + i1
					+ k);
			direction4.y = -(point5.x - point3.x);
			direction4.x = point5.y - point3.y;
			direction4.normalize();
		}

		// Large start value so the first smaller overlap replaces it.
		float f = 2.1474836E09F;
		this.pushVector.x = 0.0F;
		this.pushVector.y = 0.0F;
		for (int j1 = 0; j1 < k * 2 + i; j1++) {
			Direction2 direction5 = (Direction2) this.edgeNormals.get(j1);
			float f1 = 2.1474836E09F;
			float f2 = -2.1474836E09F;
			for (int k1 = 0; k1 < this.vertices.size(); k1++) {
				float f4 = ((Point) this.vertices.get(k1)).project(
						direction5.x, direction5.y);
				f1 = Math.min(f4, f1);
				f2 = Math.max(f4, f2);
			}

			float f3 = 2.1474836E09F;
			float f5 = -2.1474836E09F;
			for (int l1 = 0; l1 < polygon.vertices.size(); l1++) {
				float f7 = ((Point) polygon.vertices.get(l1)).project(
						direction5.x, direction5.y);
				f3 = Math.min(f7, f3);
				f5 = Math.max(f7, f5);
			}

			// With this spanning [0,4] and the other [3,10] on an axis, f6 is 1 and f8 is 10, so
			// pushVector becomes -axis*1.
			float f6 = f2 - f3;
			float f8 = f5 - f1;
			if (f6 < 0.0F || f8 < 0.0F) {
				return false;
			}
			if (f6 < f8) {
				if (f6 < f) {
					this.pushVector.x = -direction5.x * f6;
					this.pushVector.y = -direction5.y * f6;
					f = f6;
				}
			} else if (f8 < f) {
				this.pushVector.x = direction5.x * f8;
				this.pushVector.y = direction5.y * f8;
				f = f8;
			}
		}

		// pushVector holds the smallest push found over all axes.
		return true;
	}

	/**
	 * Returns true only if the other polygon's projection lies within this one's on every edge
	 * direction and normal of this polygon. Twice this vertex count must be at most 32.
	 */
	public boolean pushOut(Polygon2 polygon) {
		if (polygon == null) {
			return false;
		}
		boolean flag = true;
		int i = this.vertices.size();
		for (int j = 0; j < i; j++) {
			Point point = (Point) this.vertices.get(j);
			Point point1 = j != i - 1 ? (Point) this.vertices.get(j + 1)
					: (Point) this.vertices.get(0);
			Direction2 direction2 = (Direction2) this.edgeNormals.get(j);
			direction2.x = point1.x - point.x;
			direction2.y = point1.y - point.y;
			direction2.normalize();
		}

		for (int k = 0; k < i; k++) {
			Point point2 = (Point) this.vertices.get(k);
			Point point4 = k != i - 1 ? (Point) this.vertices.get(k + 1)
					: (Point) this.vertices.get(0);
			Direction2 direction3 = (Direction2) this.edgeNormals.get(k + i);
			direction3.y = -(point4.x - point2.x);
			direction3.x = point4.y - point2.y;
			direction3.normalize();
		}

		float f = 2.1474836E09F;
		this.pushVector.x = 0.0F;
		this.pushVector.y = 0.0F;
		for (int l = 0; l < i * 2; l++) {
			Direction2 direction4 = (Direction2) this.edgeNormals.get(l);
			float f1 = 2.1474836E09F;
			float f2 = -2.1474836E09F;
			for (int i1 = 0; i1 < this.vertices.size(); i1++) {
				float f3 = ((Point) this.vertices.get(i1)).project(
						direction4.x, direction4.y);
				f1 = Math.min(f3, f1);
				f2 = Math.max(f3, f2);
			}

			float f4 = 2.1474836E09F;
			float f5 = -2.1474836E09F;
			for (int j1 = 0; j1 < polygon.vertices.size(); j1++) {
				float f6 = ((Point) polygon.vertices.get(j1)).project(
						direction4.x, direction4.y);
				f4 = Math.min(f6, f4);
				f5 = Math.max(f6, f5);
			}

			// With this spanning [0,10] and the other [8,12], f7 is -2 and f8 is 8, so -2 times
			// the axis is added.
			float f7 = f2 - f5;
			float f8 = f4 - f1;
			// Unlike overlaps, pushVector sums each axis that lowers the running minimum.
			if (f2 < f5 || f1 > f4) {
				flag = false;
				if (f7 < f8) {
					if (f7 < f) {
						this.pushVector.x += direction4.x * f7;
						this.pushVector.y += direction4.y * f7;
						f = f7;
					}
				} else if (f8 < f) {
					this.pushVector.x += -direction4.x * f8;
					this.pushVector.y += -direction4.y * f8;
					f = f8;
				}
			}
		}

		return flag;
	}

	/**
	 * Needs at least one vertex, since contains reads vertex 0 unconditionally.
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

				// Cross-product sign gives the point's side of the edge; only crossings on one
				// side toggle isInside, so the ray runs one way.
				boolean compareNewIsAbove = ((vertex2.y - pointY)
						* (vertex1.x - vertex2.x) >= (vertex1.y - vertex2.y)
						* (vertex2.x - pointX));
				if (compareNewIsAbove == newIsAbove) {
					isInside = (isInside ? false : true);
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
	public final Direction2 pushVector;
}
