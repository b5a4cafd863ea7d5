package com.fentaria.utils;

import com.fentaria.vecmath.Vector2f;

/**
 * A utility for generating points on a circle. The points are initialized starting at the angle of zero which is in the negative direction x.
 * 
 * 
 */
public final class CircleUtil
{

  private Vector2f[] circle = null;
  private int points;
  private float radius;

  /**
   * Constructs our points.
   * @param points a value >= 3.
   * @param radius the radius of the circle
   */
  public CircleUtil(final int points, final float radius)
  {
    this.points = points;
    this.radius = radius;
  }

  /**
   * Generates a circular arrary.
   * @param numberOfPoints the number of points to create
   * @param radius the radius of the points
   * @return a cirular array
   */
  public static Vector2f[] generatePoints(final int numberOfPoints, final float radius)
  {
    final CircleUtil util = new CircleUtil(numberOfPoints, radius);
    return util.calculatePoints();
  }

  /**
   * Initializes and returns all the points.
   * @return all points
   */
  public Vector2f[] calculatePoints()
  {
    // Each call allocates a new array and replaces the one getCircle() returns. A points value of
    // 0 gives an empty array.
    this.circle = new Vector2f[points];

    // Points are evenly spaced. With 4 points the step is PI / 2, giving roughly (-r, 0), (0, r),
    // (r, 0), (0, -r).
    final double angleStep = 2 * Math.PI / this.points;
    double theta = 0;
    Vector2f vector;
    for (int i = 0; i < this.points; i++)
    {
      vector = new Vector2f();
      // x is negated so that the first point, at theta 0, lies on the negative x axis.
      vector.x = -1 * (float) Math.cos(theta) * this.radius;
      vector.y = (float) Math.sin(theta) * this.radius;
      this.circle[i] = vector;
      theta += angleStep;
    }

    return this.circle;
  }

  /**
   * @return all the points in sequence
   */
  public Vector2f[] getCircle()
  {
    return this.circle;
  }

  /**
   * @return the number of points
   */
  public int getPoints()
  {
    return this.points;
  }

  /**
   * @param index the position in the circle
   * @return the requested point
   */
  public Vector2f getPoint(final int index)
  {
    // Null until calculatePoints() has run. The index is not range checked.
    return this.circle != null ? this.circle[index] : null;
  }

}
