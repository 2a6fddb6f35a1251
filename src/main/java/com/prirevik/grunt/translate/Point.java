package com.prirevik.grunt.translate;

public class Point {
  public float x = 0, y = 0;

  public Point() {

  }

  public Point(final float x, final float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Projects this point onto a direction vector (dx, dy): the projection's scalar factor
   * is multiplied by the squared length of the direction vector.
   * @param dx the X-coordinate of the direction to project this point at.
   * @param dy the Y-coordinate of the direction to project this point at.
   * @return the scalar factor times the squared length of the direction.
   */
  public float project(final float dx, final float dy) {
    // The result is scalar * (dx² + dy²), which equals this dot product up to rounding. Point
    // (3,4) on (2,0) gives 1.5 * 4 = 6.
    final float dotProduct = x * dx + y * dy;
    final float lengthSq = dx * dx + dy * dy;
    // A zero direction makes this 0/0, so the result is NaN.
    final float scalar = dotProduct / lengthSq;

    return scalar * dx * dx + scalar * dy * dy;
  }

  /**
   * Calculates the square distance between two points in 2D space.
   * @param point1 first point.
   * @param point2 second point.
   * @return the squared distance.
   */
  public static float distanceSquared(final Point point1, final Point point2) {
    final float termX = point1.x - point2.x;
    final float termY = point1.y - point2.y;

    // No square root is taken; compare against a squared radius.
    return termX * termX + termY * termY;
  }
}
