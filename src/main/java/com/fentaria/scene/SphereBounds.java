package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * A sphere-shaped bounding volume described by a center and a radius.
 * </p>
 * The minimum and maximum corners of the enclosing box are kept up to date
 * with the center and radius.
 */
public final class SphereBounds extends com.fentaria.scene.Bounds {

    /**
     * Serialization ID
     */
    private static final long serialVersionUID = 1L;

    /** Intermediate results for collision calculations */
    private static final Vector3f scratch1 = new Vector3f();
    /**
     * scratch1 to scratch4 are static, so one set is shared by every instance. Whatever a method
     * leaves in them lasts only until the next call that uses them, from this or any other sphere.
     */
    private static final Vector3f scratch2 = new Vector3f();
    private static final Vector3f scratch3 = new Vector3f();
    private static final Vector3f scratch4 = new Vector3f();

    /**
     * Constructor.
     */
    public SphereBounds() {
    }

    /**
     * Constructor.
     */
    public SphereBounds(final Vector3f _center, final float _radius) {
        this(_center.x, _center.y, _center.z, _radius);
    }

    /**
     * Constructs a SphereBounds object from a center and radius.
     *
     * @param x The x coord of the bounding sphere's center
     * @param y The y coord of the bounding sphere's center
     * @param z The z coord of the bounding sphere's center
     * @param _radius The radius of the bounding sphere.
     */
    public SphereBounds(final float x, final float y, final float z, final float _radius) {
        center.set(x, y, z);
        radius = _radius;
        // Only positive infinity marks the bounds as infinite.
        infiniteBounds = radius == Float.POSITIVE_INFINITY;
        updateMinAndMax();
    }

    /**
     * Constructor. Copys data.
     */
    public SphereBounds(final Bounds other) {
        set(other);
    }

    /**
     * Sets bounding sphere data.
     *
     * @param _center center of the sphere
     * @param _radius radius of the sphere
     */
    public void set(final Vector3f _center, final float _radius) {
        center.x = _center.x;
        center.y = _center.y;
        center.z = _center.z;
        radius = _radius;
        infiniteBounds = radius == Float.POSITIVE_INFINITY;
        updateMinAndMax();
    }

    /**
     * Sets bounding sphere data making it surround the given bounds.
     *
     * @param min minimum coordinate (of a bounding box)
     * @param max maximum coordinate (of a bounding box)
     */
    public void set(final Vector3f min, final Vector3f max) {
        center.x = 0.5f * (max.x + min.x);
        center.y = 0.5f * (max.y + min.y);
        center.z = 0.5f * (max.z + min.z);
        // Half the box diagonal, so every corner lies on the sphere. It is computed in double and
        // narrowed to float.
        radius = (float) (0.5 * Math.sqrt((max.x - min.x) * (max.x - min.x)
                + (max.y - min.y) * (max.y - min.y)
                + (max.z - min.z) * (max.z - min.z)));

        // min and max stay at the box corners, tighter than the center ± radius that
        // updateMinAndMax gives. A later setCenter or setRadius replaces them with the looser
        // values.
        infiniteBounds = false;
        this.min.set(min);
        this.max.set(max);
    }

    /**
     * Calculates the minimum and maximum vectors for the sphere.
     */
    public void updateMinAndMax() {
        // Axis-aligned box around the sphere. Example: center (1,2,3) and radius 2 give min
        // (-1,0,1) and max (3,4,5). An infinite radius gives min all -infinity and max all
        // +infinity.
        min.x = center.x - radius;
        min.y = center.y - radius;
        min.z = center.z - radius;
        max.x = center.x + radius;
        max.y = center.y + radius;
        max.z = center.z + radius;
    }

    /**
     * Used for dynamic updates. Does not change radius.
     *
     * @param _center center of the sphere.
     */
    public void setCenter(final Vector3f _center) {
        center.set(_center);
        updateMinAndMax();
    }

    /**
     * Used for dynamic updates. Does not change radius.
     *
     * @param x x component of the new center.
     * @param y y component of the new center.
     * @param z z component of the new center.
     */
    public void setCenter(final float x, final float y, final float z) {
        center.set(x, y, z);
        updateMinAndMax();
    }

    /**
     * Used for dynamic updates. Does not change center.
     *
     * @param _radius radius of the sphere.
     */
    public void setRadius(final float _radius) {
        radius = _radius;
        infiniteBounds = radius == Float.POSITIVE_INFINITY;
        updateMinAndMax();
    }

    /**
     * Set the bounding sphere to enclose nothing.
     */
    public void clear() {
        center.set(0.0f, 0.0f, 0.0f);
        radius = 0.0f;
        infiniteBounds = false;
        min.set(0.0f, 0.0f, 0.0f);
        max.set(0.0f, 0.0f, 0.0f);
    }

    /**
     * Tests whether this bounding sphere collides with another.
     *
     * @param check the object to test for collision against
     * @return true if this object collides with the target, false if not
     */
    public boolean isColliding(final SphereBounds check) {

        if (check == null) {
            throw new IllegalArgumentException("null argument");
        }
        boolean result = true;
        // Infinite bounds collide with everything, without looking at the centers.
        if (isInfiniteBounds() || check.isInfiniteBounds()) {
            result = true;
        } else {
            final float distanceSqr = center.distanceSquared(check.center);
            final float sumRadi = radius + check.radius;
            // Comparing squared values avoids a square root. The strict comparison means spheres
            // that only touch do not collide. Example: centers 3 apart with radii 1 and 2 give 9 <
            // 9, which is false.
            if (distanceSqr < sumRadi * sumRadi) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Tests whether this bounding sphere collides with another.
     *
     * @param otherCenter the center of the other sphere
     * @param otherRadius the radius of the other sphere
     * @return true if this object collides with the target, false if not
     */
    public boolean isColliding(final Vector3f otherCenter, final float otherRadius) {
        boolean result = true;
        // Only this sphere's infinite flag is tested. An infinite otherRadius makes sumRadi
        // infinite, which collides with any finite distance.
        if (isInfiniteBounds()) {
            result = true;
        } else {
            final float distanceSqr = center.distanceSquared(otherCenter);
            final float sumRadi = radius + otherRadius;
            if (distanceSqr < sumRadi * sumRadi) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Tests whether this bounding sphere collides with another.
     *
     * @param check the object to test for collision against
     * @param projection a Vector3f containing the projection value
     * @return true if this object collides with the target, false if not
     */
    public boolean isColliding(final com.fentaria.scene.SphereBounds check, final Vector3f projection) {
        boolean result = true;

        // projection is left untouched when either sphere is infinite.
        if (infiniteBounds || check.infiniteBounds) {
            result = true;
        } else {
            // projection first holds the raw center difference and keeps that unscaled value when
            // the method returns false.
            projection.x = check.center.x - center.x;
            projection.y = check.center.y - center.y;
            projection.z = check.center.z - center.z;
            float distance = projection.x * projection.x + projection.y * projection.y + projection.z * projection.z;
            final float sumRadi = radius + check.radius;
            // Unlike the two-sphere test without projection, spheres that only touch count as
            // colliding here.
            if (sumRadi * sumRadi < distance) {
                result = false;
            } else {
                // Scales the center difference to the overlap length, pointing from this center
                // toward check. Example: centers 4 apart on x with radii 3 and 2 give an overlap
                // of 1, delta = 1/4, and projection (1, 0, 0).
                distance = (float) Math.sqrt(distance);
                float delta = sumRadi - distance;
                delta *= distance > 0f ? 1f / distance : 0f;
                projection.x *= delta;
                projection.y *= delta;
                projection.z *= delta;
            }
        }
        return result;
    }

    /**
     * Does a collision check with a ray.
     *
     * @param origin 3D vector with origin ray
     * @param direction 3D vector with direction of ray
     * @return true if the ray intersects the sphere
     */
    public boolean isCollidingWithRay(final Vector3f origin, final Vector3f direction) {
        boolean result = true;
        final Vector3f m = scratch2;
        m.sub(origin, center);
        // m runs from the center to the origin, and c > 0 means the origin lies outside. m is
        // scratch2, shared with other methods.
        final float c = m.dot(m) - (radius * radius);
        // Return true if ray origin inside
        if (c <= 0.0F) {
            result = true;
        } else {
            // b is negative when the direction points toward the center. With the origin outside,
            // b > 0 means the sphere lies behind the ray.
            final float b = m.dot(direction);
            // Return false if ray direction pointing away:
            if (b > 0.0F) {
                result = false;
            } else {
                // Otherwise solve for discriminant:
                final float discrim = b * b - c;
                // The discriminant b*b - c treats direction as unit length. The test holds for a
                // normalized direction.
                if (discrim < 0.0F) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Does a collision check with a line segment given by its two endpoints.
     *
     * @param linePoint1 3D vector with coordinates of the first endpoint
     * @param linePoint2 3D vector with coordinates of the second endpoint
     * @return true if the segment intersects the sphere
     */
    public boolean isCollidingWithLineSegment(final Vector3f linePoint1, final Vector3f linePoint2) {
        boolean result = true;
        final Vector3f direction = scratch1;
        Vector3f m = scratch2;
        Vector3f vBetween = scratch3;
        Vector3f vBetween2 = scratch4;

        // Uses all four static scratch vectors, overwriting whatever another method left there.
        // direction is normalized so the ray-style test below holds.
        direction.sub(linePoint2, linePoint1);
        direction.normalize();
        m.sub(linePoint1, center);
        final float c = m.dot(m) - (radius * radius);
        // Return true if ray origin inside
        if (c <= 0.0F) {
            result = true;
        } else {
            final float b = m.dot(direction);
            // Return false if ray direction pointing away:
            if (b > 0.0F) {
                result = false;
            } else {
                // Otherwise solve for discriminant:
                float discrim = b * b - c;
                if (discrim < 0.0F) {
                    result = false;
                } else {
                    // Find length of line segment:
                    vBetween.sub(linePoint1, linePoint2);
                    // The ray test alone accepts spheres beyond linePoint2. This check rejects a
                    // segment whose first endpoint is farther from the sphere surface than the
                    // segment is long. Example: an endpoint 10 from the center, radius 2 and
                    // length 8 give 8 > 8, false, so the result is true.
                    float length = vBetween.length();
                    // Find distance from the first endpoint to the sphere center:
                    vBetween2.sub(linePoint1, center);
                    float distanc = vBetween2.length();
                    // Perform simple distance check minus radius:
                    result = !(distanc - radius > length);
                }
            }
        }
        return result;
    }

    /**
     * Does a collision check with a line segment given by its two endpoints.
     *
     * @param linePoint1 3D vector with coordinates of the first endpoint
     * @param linePoint2 3D vector with coordinates of the second endpoint
     * @param returnPoint vector for returning the point which is the nearest collision point
     * @return true if the segment intersects the sphere
     */
    public boolean isCollidingWithLineSegment(final Vector3f linePoint1, final Vector3f linePoint2,
            final Vector3f returnPoint) {
        boolean result = true;
        final Vector3f direction = scratch1;
        final Vector3f m = scratch2;
        direction.sub(linePoint2, linePoint1);
        direction.normalize();
        m.sub(linePoint1, center);
        final float b = m.dot(direction);
        final float c = m.dot(m) - (radius * radius);
        // Joins the inside and pointing-away tests. An inside origin (c <= 0) always goes on to
        // the discriminant, which is then never negative.
        if ((c > 0.0f) && (b > 0.0f)) {
            // Return false if "ray" origin outside and direction away.
            result = false;
        } else {
            // Computed in float and then widened to double.
            double discr = b * b - c;
            if (discr < 0.0) {
                result = false;
            } else {
                // This is the nearer root for a unit direction. t is negative only when linePoint1
                // is inside, and clamping then makes returnPoint equal to linePoint1.
                float t = -(b) - (float) (Math.sqrt(discr));
                if (t < 0.0f) {
                    t = 0.0f;
                }
                // returnPoint is written before the length check, so it holds the ray hit even
                // when the result below is false. On the earlier false paths it is not written.
                returnPoint.set(direction);
                returnPoint.scale(t);
                returnPoint.add(linePoint1);
                float length = linePoint1.distance(linePoint2);
                // Find distance from the first endpoint to the sphere center:
                float distanc = linePoint1.distance(center);
                // Perform simple distance check minus radius:
                result = !(distanc - radius > length);
            }
        }
        return result;
    }

    /**
     * A combined Axis Aligned Bounding Box and Bounding Sphere test.
     *
     * @param other the Bounding Sphere to collide with.
     * @return the squared distance between the two centers, or -1 if no collision.
     */
    public float aabbThenDistanceSquaredTest(final SphereBounds other) {
        float distanceSqr = -1.0f;
        // Box overlap comes first, with strict comparisons, so boxes that only share a face fail.
        // The center distance is computed only when the boxes overlap.
        if (min.x < other.max.x && min.z < other.max.z && max.x > other.min.x && max.z > other.min.z
                && max.y > other.min.y && min.y < other.max.y) {

            // Refine with distance check:
            final float r = radius + other.radius;
            final Vector3f aabbDistanceVec = other.center;
            float distX = center.x - aabbDistanceVec.x;
            float distY = center.y - aabbDistanceVec.y;
            float distZ = center.z - aabbDistanceVec.z;
            distanceSqr = distX * distX + distY * distY + distZ * distZ;
            // A non-negative return is the squared distance, and it can be 0 for concentric
            // spheres. Only -1 means no collision.
            if (!(distanceSqr < r * r)) {
                distanceSqr = -1.0f;
            }
        }
        return distanceSqr;
    }

    /**
     * Outputs the data of this bounding sphere.
     *
     * @return description of the position and radius of the sphere.
     */
    @Override
    public String toString() {
        return "SphereBounds center: " + center + " radius: " + radius + " " + super.toString();
    }

    /**
     * Dump position and radius.
     *
     * @param spacing add spaces to output line
     * @param name text to identify data with particular metric
     */
    public void dump(final String spacing, final String name) {
        System.out.println(spacing + name + ":");
        System.out.println(spacing + "   Center:   (" + center.x + ", " + center.y + ", " + center.z + ")");
        System.out.println(spacing + "   Radius:  " + radius);
    }

    /**
     * Enlarge this object to contain another bounding object of any type.
     *
     * @param boundsObject object to wrap
     */
    @Override
    public void combine(final com.fentaria.scene.Bounds boundsObject) {
        if (boundsObject == null) {
            /* Do nothing, a null object */
        } else if (isInfiniteBounds()) {
            // Already infinite.
        } else if (boundsObject.isInfiniteBounds()) {
            // Take on infinite bounds of other object:
            set(boundsObject);
            return;
        } else if (boundsObject instanceof BoxBounds) {
            final BoxBounds box = (BoxBounds) boundsObject;
            final Vector3f boxMin = box.getMin();
            final Vector3f boxMax = box.getMax();

            /* Find the farthest corner of the box (as seen from the center of
             * this sphere).
             */
            float u, // Higher
                    l; // Lower

            float x, y, z;

            // Per axis, take the box end farther from the center by comparing squared offsets,
            // with u and l assigned inside the condition. On a tie the min end is used. The three
            // picks together give the corner farthest from the center.
            if ((u = boxMax.x - center.x) * u > (l = boxMin.x - center.x) * l) {
                x = boxMax.x;
            } else {
                x = boxMin.x;
            }
            if ((u = boxMax.y - center.y) * u > (l = boxMin.y - center.y) * l) {
                y = boxMax.y;
            } else {
                y = boxMin.y;
            }
            if ((u = boxMax.z - center.z) * u > (l = boxMin.z - center.z) * l) {
                z = boxMax.z;
            } else {
                z = boxMin.z;
            }

            /* If that farthest corner is already inside the sphere, do not
             * enlarge the sphere. If not, grow it. Shift the given sphere
             * center towards the given point.
             */
            final float dis = (float) Math.sqrt((x - center.x) * (x - center.x)
                    + (y - center.y) * (y - center.y)
                    + (z - center.z) * (z - center.z));
            if (dis > radius) {
                // Grows by half the gap. The new radius is (radius + dis) / 2, and the center
                // moves dis - newRadius toward the corner, so the far side of the old sphere stays
                // on the new surface. Radius must change first because the center lines use the
                // new value. Example: center 0, radius 1, corner at x = 5 gives dis 5, radius 3,
                // shift 2, and center.x = (0*3 + 2*5) / 5 = 2, covering -1 to 5.
                radius = 0.5f * (radius + dis);
                final float oldc_to_new_c = dis - radius;
                center.x = (center.x * radius + oldc_to_new_c * x) / dis;
                center.y = (center.y * radius + oldc_to_new_c * y) / dis;
                center.z = (center.z * radius + oldc_to_new_c * z) / dis;
                /* Make sure all eight corners of the box are contained: */
                combinePoint(boxMax.x, boxMax.y, boxMax.z);
                // Growing toward the farthest corner moves the center, which can leave other
                // corners outside. Each combinePoint grows the sphere again as needed and
                // refreshes min and max.
                combinePoint(boxMax.x, boxMax.y, boxMin.z);
                combinePoint(boxMax.x, boxMin.y, boxMax.z);
                combinePoint(boxMax.x, boxMin.y, boxMin.z);
                combinePoint(boxMin.x, boxMax.y, boxMax.z);
                combinePoint(boxMin.x, boxMax.y, boxMin.z);
                combinePoint(boxMin.x, boxMin.y, boxMax.z);
                combinePoint(boxMin.x, boxMin.y, boxMin.z);
            }
            updateMinAndMax();
        } else if (boundsObject instanceof com.fentaria.scene.SphereBounds) {
            final com.fentaria.scene.SphereBounds sphere = (com.fentaria.scene.SphereBounds) boundsObject;
            final float dis = (float) Math.sqrt((center.x - sphere.center.x) * (center.x - sphere.center.x)
                    + (center.y - sphere.center.y) * (center.y - sphere.center.y)
                    + (center.z - sphere.center.z) * (center.z - sphere.center.z));
            // Both merge branches divide by dis only when it is positive. Here sphere.radius + dis
            // > radius with radius > sphere.radius forces dis > 0, and in the tangent branch
            // radius + dis > sphere.radius with radius <= sphere.radius does the same. Concentric
            // spheres therefore end up as the larger one.
            if (radius > sphere.radius) {
                // Combine only if this sphere does not bound 'sphere'
                if (sphere.radius + dis > radius) {
                    // If true, new minimum fitting sphere:
                    float d1 = 0.5f * (radius - sphere.radius + dis);
                    // Interpolate:
                    final float t = d1 / dis;
                    // New radius is (radius + sphere.radius + dis) / 2. Example: this sphere has
                    // radius 3 at the origin and the other has radius 1 at x = 4. Then dis is 4,
                    // d1 = 0.5*(3 - 1 + 4) = 3, t = 0.75, the new radius is 4, and center.x = 4 +
                    // (0 - 4)*0.75 = 1, spanning -3 to 5.
                    radius = sphere.radius + d1;
                    // New centers:
                    center.x = sphere.center.x + (center.x - sphere.center.x) * t;
                    center.y = sphere.center.y + (center.y - sphere.center.y) * t;
                    center.z = sphere.center.z + (center.z - sphere.center.z) * t;
                }
            } else {
                if (radius + dis <= sphere.radius) {
                    // This sphere inside 'sphere'
                    center.x = sphere.center.x;
                    center.y = sphere.center.y;
                    center.z = sphere.center.z;
                    radius = sphere.radius;
                } else {
                    // Get minimum fitting sphere: (tangent)
                    float d1 = 0.5f * (sphere.radius - radius + dis);
                    // Interpolate:
                    final float t = d1 / dis;
                    // Mirror of the case above, measured from this center toward the larger
                    // sphere. The radius becomes (radius + sphere.radius + dis) / 2.
                    radius += d1;
                    // New center of enlarged sphere:
                    center.x = center.x + (sphere.center.x - center.x) * t;
                    center.y = center.y + (sphere.center.y - center.y) * t;
                    center.z = center.z + (sphere.center.z - center.z) * t;
                }
            }
            updateMinAndMax();
        } else if (boundsObject instanceof PolytopeBounds) {
            final PolytopeBounds bounds = (PolytopeBounds) boundsObject;
            // Polytope bounds do not change the sphere.
            updateMinAndMax();
        } else {
            // Any other Bounds subclass is rejected before this sphere is changed.
            throw new IllegalArgumentException("Bounds type");
        }
    }

    /**
     * Test if a point is inside the bounds.
     *
     * @param point point to test
     * @return true if the point falls within the bounds, false otherwise
     */
    public boolean isPointInside(final Vector3f point) {
        final float dis = (float) Math.sqrt((point.x - center.x) * (point.x - center.x)
                + (point.y - center.y) * (point.y - center.y)
                + (point.z - center.z) * (point.z - center.z));

        // Points on the surface count as inside, so a cleared sphere still contains the origin. An
        // infinite radius contains every finite point.
        return dis <= radius;
    }

    /**
     * Test if a point is inside the bounds.
     *
     * @param x point x component to test
     * @param y point y component to test
     * @param z point z component to test
     * @return true if the point falls within the bounds, false otherwise
     */
    public boolean isPointInside(final float x, final float y, final float z) {
        final float dis = (float) Math.sqrt((x - center.x) * (x - center.x)
                + (y - center.y) * (y - center.y)
                + (z - center.z) * (z - center.z));

        return dis <= radius;
    }

    /**
     * Enlarge the sphere to contain a point.
     *
     * @param x point x component
     * @param y point y component
     * @param z point z component
     */
    private void combinePoint(final float x, final float y, final float z) {
        final float dis = (float) Math.sqrt((x - center.x) * (x - center.x)
                + (y - center.y) * (y - center.y)
                + (z - center.z) * (z - center.z));
        if (dis > radius) {
            radius = 0.5f * (radius + dis);
            final float oldc_to_new_c = dis - radius;
            center.x = (center.x * radius + oldc_to_new_c * x) / dis;
            center.y = (center.y * radius + oldc_to_new_c * y) / dis;
            center.z = (center.z * radius + oldc_to_new_c * z) / dis;
        }
        // Runs on every call, even when the sphere did not grow.
        updateMinAndMax();
    }

    /**
     * Enlarge this object to contain another bounding object of any type.
     *
     * @param boundsObjects objects to wrap
     */
    @Override
    public void combine(final com.fentaria.scene.Bounds[] boundsObjects) {
        int i;

        if ((boundsObjects == null) || (boundsObjects.length <= 0)) {
            // Do nothing, a null object
        } else if (isInfiniteBounds()) {
            // Already infinite.
        } else {
            // Elements merge one at a time, so the result depends on their order.
            for (i = 0; i < boundsObjects.length; i++) {
                if (boundsObjects[i] == null) {
                    // Do nothing, a null object
                } else if (boundsObjects[i].isInfiniteBounds()) {
                    // Take on infinite bounds of other object:
                    center.x = center.y = center.z = 0.0f;
                    radius = Float.POSITIVE_INFINITY;
                    infiniteBounds = true;
                    // Stops at the first infinite element, and later elements are not examined.
                    // The updateMinAndMax after the loop then gives min all -infinity and max all
                    // +infinity.
                    break;
                } else if (boundsObjects[i] instanceof BoxBounds) {
                    final BoxBounds box = (BoxBounds) boundsObjects[i];
                    final Vector3f boxMin = box.getMin();
                    final Vector3f boxMax = box.getMax();

                    /* Find the farthest corner of the box (as seen from the
                     * center of this sphere).
                     */
                    float u, // Higher
                            l; // Lower

                    float x, y, z;

                    if ((u = boxMax.x - center.x) * u > (l = boxMin.x - center.x) * l) {
                        x = boxMax.x;
                    } else {
                        x = boxMin.x;
                    }
                    if ((u = boxMax.y - center.y) * u > (l = boxMin.y - center.y) * l) {
                        y = boxMax.y;
                    } else {
                        y = boxMin.y;
                    }
                    if ((u = boxMax.z - center.z) * u > (l = boxMin.z - center.z) * l) {
                        z = boxMax.z;
                    } else {
                        z = boxMin.z;
                    }

                    /* If that farthest corner is already inside the sphere, do
                     * not enlarge the sphere. If not, grow it. Shift the given
                     * sphere center towards the given point.
                     */
                    final float dis = (float) Math.sqrt((x - center.x) * (x - center.x)
                            + (y - center.y) * (y - center.y)
                            + (z - center.z) * (z - center.z));
                    if (dis > radius) {
                        // Same growth step as in combine(Bounds). The combinePoint calls refresh
                        // min and max here; the update after the loop covers the other branches.
                        radius = 0.5f * (radius + dis);
                        final float oldc_to_new_c = dis - radius;
                        center.x = (center.x * radius + oldc_to_new_c * x) / dis;
                        center.y = (center.y * radius + oldc_to_new_c * y) / dis;
                        center.z = (center.z * radius + oldc_to_new_c * z) / dis;
                        /* Make sure all eight corners of the box are contained: */
                        combinePoint(boxMax.x, boxMax.y, boxMax.z);
                        combinePoint(boxMax.x, boxMax.y, boxMin.z);
                        combinePoint(boxMax.x, boxMin.y, boxMax.z);
                        combinePoint(boxMax.x, boxMin.y, boxMin.z);
                        combinePoint(boxMin.x, boxMax.y, boxMax.z);
                        combinePoint(boxMin.x, boxMax.y, boxMin.z);
                        combinePoint(boxMin.x, boxMin.y, boxMax.z);
                        combinePoint(boxMin.x, boxMin.y, boxMin.z);
                    }
                } else if (boundsObjects[i] instanceof com.fentaria.scene.SphereBounds) {
                    final com.fentaria.scene.SphereBounds sphere = (com.fentaria.scene.SphereBounds) boundsObjects[i];
                    final float dis = (float) Math.sqrt((center.x - sphere.center.x) * (center.x - sphere.center.x)
                            + (center.y - sphere.center.y) * (center.y - sphere.center.y)
                            + (center.z - sphere.center.z) * (center.z - sphere.center.z));
                    if (radius > sphere.radius) {
                        // Combine only if this sphere does not bound 'sphere'
                        if (sphere.radius + dis > radius) {
                            // If true, new minimum fitting sphere:
                            float d1 = 0.5f * (radius - sphere.radius + dis);
                            // Interpolate:
                            final float t = d1 / dis;
                            radius = sphere.radius + d1;
                            // New centers:
                            center.x = sphere.center.x + (center.x - sphere.center.x) * t;
                            center.y = sphere.center.y + (center.y - sphere.center.y) * t;
                            center.z = sphere.center.z + (center.z - sphere.center.z) * t;
                        }
                    } else if (radius + dis <= sphere.radius) {
                        // This sphere inside 'sphere'
                        center.x = sphere.center.x;
                        center.y = sphere.center.y;
                        center.z = sphere.center.z;
                        radius = sphere.radius;
                    } else {
                        // Get minimum fitting sphere: (tangent)
                        float d1 = 0.5f * (sphere.radius - radius + dis);
                        // Interpolate:
                        final float t = d1 / dis;
                        radius += d1;
                        // New center of enlarged sphere:
                        center.x = center.x + (sphere.center.x - center.x) * t;
                        center.y = center.y + (sphere.center.y - center.y) * t;
                        center.z = center.z + (sphere.center.z - center.z) * t;
                    }
                } else if (boundsObjects[i] instanceof PolytopeBounds) {
                    final PolytopeBounds bounds = (PolytopeBounds) boundsObjects[i];
                    // Polytope bounds do not change the sphere.
                } else {
                    // Throwing here leaves earlier elements merged, and min and max may not
                    // reflect the sphere merges.
                    throw new IllegalArgumentException("Bounds type");
                }
            }

            updateMinAndMax();
        }
    }

    /**
     * Enlarge this object to contain a list of bounding spheres.
     *
     * @param boundsObjects List of objects to wrap.
     */
    public void combine(final List<SphereBounds> boundsObjects) {
        int i;
        // A null list counts as empty.
        final int size = (boundsObjects == null) ? 0 : boundsObjects.size();
        if ((boundsObjects == null) || (size <= 0)) {
            // Do nothing, a null object
        } else if (isInfiniteBounds()) {
            // Already infinite.
        } else {
            for (i = 0; i < size; i++) {
                final Bounds bounds = boundsObjects.get(i);
                if (bounds == null) {
                    // Do nothing, a null object
                } else if (bounds.isInfiniteBounds()) {
                    // Take on infinite bounds of other object:
                    center.x = center.y = center.z = 0.0f;
                    radius = Float.POSITIVE_INFINITY;
                    infiniteBounds = true;
                    break;
                } else {
                    // Every element is taken as a SphereBounds, matching the list type. There is
                    // no box or polytope branch here.
                    final SphereBounds sphere = (SphereBounds) bounds;
                    final float dis = (float) Math.sqrt((center.x - sphere.center.x) * (center.x - sphere.center.x)
                            + (center.y - sphere.center.y) * (center.y - sphere.center.y)
                            + (center.z - sphere.center.z) * (center.z - sphere.center.z));
                    if (radius > sphere.radius) {
                        // Combine only if this sphere does not bound 'sphere'
                        if (sphere.radius + dis > radius) {
                            // If true, new minimum fitting sphere:
                            float d1 = 0.5f * (radius - sphere.radius + dis);
                            // Interpolate:
                            final float t = d1 / dis;
                            radius = sphere.radius + d1;
                            // New centers:
                            center.x = sphere.center.x + (center.x - sphere.center.x) * t;
                            center.y = sphere.center.y + (center.y - sphere.center.y) * t;
                            center.z = sphere.center.z + (center.z - sphere.center.z) * t;
                        }
                    } else if (radius + dis <= sphere.radius) {
                        // This sphere inside 'sphere'
                        center.x = sphere.center.x;
                        center.y = sphere.center.y;
                        center.z = sphere.center.z;
                        radius = sphere.radius;
                    } else {
                        // Get minimum fitting sphere: (tangent)
                        float d1 = 0.5f * (sphere.radius - radius + dis);
                        // Interpolate:
                        final float t = d1 / dis;
                        radius += d1;
                        // New center of enlarged sphere:
                        center.x = center.x + (sphere.center.x - center.x) * t;
                        center.y = center.y + (sphere.center.y - center.y) * t;
                        center.z = center.z + (sphere.center.z - center.z) * t;
                    }
                }
            }
            updateMinAndMax();
        }
    }

    /**
     * Enlarge this object to contain a point.
     *
     * @param point point to wrap
     */
    @Override
    public void combine(final Vector3f point) {
        if (!isInfiniteBounds()) {
            final float dis = (float) Math.sqrt((point.x - center.x) * (point.x - center.x)
                    + (point.y - center.y) * (point.y - center.y)
                    + (point.z - center.z) * (point.z - center.z));
            if (dis > radius) {
                // Same half-gap growth as combinePoint. A point exactly on the surface (dis ==
                // radius) leaves the sphere unchanged.
                radius = 0.5f * (radius + dis);
                final float oldc_to_new_c = dis - radius;
                center.x = (center.x * radius + oldc_to_new_c * point.x) / dis;
                center.y = (center.y * radius + oldc_to_new_c * point.y) / dis;
                center.z = (center.z * radius + oldc_to_new_c * point.z) / dis;
            }
            updateMinAndMax();
        }
    }

    /**
     * Enlarge this object to contain a list of points.
     *
     * @param points A list of points to wrap.
     */
    @Override
    public void combine(final Vector3f[] points) {
        int i;
        if (!isInfiniteBounds()) {
            for (i = 0; i < points.length; i++) {
                // Recomputed on each pass because an earlier point may have grown the radius.
                // Squared distances let points already inside skip the square root.
                float rad_sq = radius * radius;
                float dis_sq = (points[i].x - center.x) * (points[i].x - center.x)
                        + (points[i].y - center.y) * (points[i].y - center.y)
                        + (points[i].z - center.z) * (points[i].z - center.z);
                if (dis_sq > rad_sq) {
                    float dis = (float) Math.sqrt(dis_sq);
                    radius = 0.5f * (radius + dis);
                    float oldc_to_new_c = dis - radius;
                    center.x = (center.x * radius + oldc_to_new_c * points[i].x) / dis;
                    center.y = (center.y * radius + oldc_to_new_c * points[i].y) / dis;
                    center.z = (center.z * radius + oldc_to_new_c * points[i].z) / dis;
                }
            }
            updateMinAndMax();
        }
    }

    /**
     * Transform this bounds.
     *
     * @param trans transforms to apply
     */
    @Override
    public void transform(final Matrix trans) {
        if (!isInfiniteBounds()) {
            // The center is moved in place, and the radius scales by the single factor from
            // getScale.
            trans.transformPoint(center);
            float scale = trans.getScale();
            radius *= scale;
            // A NaN radius is only reported with a stack trace. It is still kept and passed to
            // updateMinAndMax.
            if (Float.isNaN(radius)) {
                System.out.println("New radius is not a number! ! !");
                Thread.dumpStack();
            }
            updateMinAndMax();
        }
    }

    /**
     * Set the bounds to given bounds.
     *
     * @param boundsObject bounding volume to copy into this
     */
    @Override
    public final void set(final Bounds boundsObject) {
        // A null source gives the same empty sphere as clear().
        if (boundsObject == null) {
            center.x = center.y = center.z = 0.0f;
            radius = 0.0f;
            infiniteBounds = false;
            min.set(0.0f, 0.0f, 0.0f);
            max.set(0.0f, 0.0f, 0.0f);
        } else if (boundsObject.isInfiniteBounds()) {
            center.x = center.y = center.z = 0.0f;
            radius = Float.POSITIVE_INFINITY;
            infiniteBounds = true;
            min.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
            max.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        } else if (boundsObject instanceof SphereBounds) {
            // Copies through set(Vector3f, float), which also recomputes infiniteBounds, min and
            // max.
            final SphereBounds other = (SphereBounds) boundsObject;
            set(other.center, other.radius);
        } else if (boundsObject instanceof BoxBounds) {
            final BoxBounds box = (BoxBounds) boundsObject;
            final Vector3f boxMax = box.getMax();
            final Vector3f boxMin = box.getMin();

            // Same box-to-sphere step as setMinMax: the center is the box middle, the radius is
            // half the diagonal, and min and max are copied from the box rather than derived from
            // the sphere.
            center.x = 0.5f * (boxMax.x + boxMin.x);
            center.y = 0.5f * (boxMax.y + boxMin.y);
            center.z = 0.5f * (boxMax.z + boxMin.z);
            radius = (float) (0.5 * Math.sqrt((boxMax.x - boxMin.x) * (boxMax.x - boxMin.x)
                    + (boxMax.y - boxMin.y) * (boxMax.y - boxMin.y)
                    + (boxMax.z - boxMin.z) * (boxMax.z - boxMin.z)));
            infiniteBounds = false;
            min.set(boxMin);
            max.set(boxMax);
        } else if (boundsObject instanceof PolytopeBounds) {
            // A polytope source leaves center and radius as they were; only min and max are
            // rederived from them.
            final PolytopeBounds bounds = (PolytopeBounds) boundsObject;
            updateMinAndMax();
        } else {
            throw new IllegalArgumentException("Bounds type");
        }
    }

    /**
     * Set the bounds to given min and max.
     *
     * @param boxMin is the minimum point of the bounding box.
     * @param boxMax is the maximum point of the bounding box.
     */
    public final void setMinMax(final Vector3f boxMin, final Vector3f boxMax) {
        // Example: min (0,0,0) and max (2,2,1) give center (1,1,0.5) and radius 0.5*sqrt(4+4+1) =
        // 1.5. min and max keep the box corners, which lie inside center ± radius.
        center.x = 0.5f * (boxMax.x + boxMin.x);
        center.y = 0.5f * (boxMax.y + boxMin.y);
        center.z = 0.5f * (boxMax.z + boxMin.z);
        radius = (float) (0.5 * Math.sqrt((boxMax.x - boxMin.x) * (boxMax.x - boxMin.x)
                + (boxMax.y - boxMin.y) * (boxMax.y - boxMin.y)
                + (boxMax.z - boxMin.z) * (boxMax.z - boxMin.z)));
        infiniteBounds = false;
        min.set(boxMin);
        max.set(boxMax);
    }
}
