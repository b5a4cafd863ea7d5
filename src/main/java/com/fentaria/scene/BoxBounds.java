package com.fentaria.scene;

import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

/**
 * <code>BoxBounds</code> encloses geometry using a six-sided box (i.e. a
 * prism). The dimensions of the prism are described by two Vector3f objects:
 * that with the smallest coordinates (MinCorner) and the one with the largest
 * coordinates (MaxCorner).
 *
 */
public final class BoxBounds extends Bounds {
    private static final long serialVersionUID = 1L;
    private static final Vector3f scratch = new Vector3f();

    /**
     * Constructs a BoxBounds instance with MinCorner and MaxCorner extents
     * equal to zero.
     */
    public BoxBounds() {
    }

    /**
     * Constructs a BoxBounds instance with MinCorner and MaxCorner extents
     * defined by the two input parameters
     * @param minCorner The min corner
     * @param maxCorner The max corner
     */
    public BoxBounds(Vector3f minCorner, Vector3f maxCorner) {
        // The corners are copied, and center and radius are derived from them right away.
        this.min.set(minCorner);
        this.max.set(maxCorner);
        updateCenterAndRadius();
    }

    /**
     * Constructs a BoxBounds instance copying the input instance state.
     * @param bounds The const source object for the copy
     */
    public BoxBounds(Bounds bounds) {
        set(bounds);
    }

    /**
     * Constructs a BoxBounds instance copying the input instance state and offset.
     * @param bounds The const source object for the copy
     * @param offset The offset added to both corners
     */
    public BoxBounds(BoxBounds bounds, Vector3f offset) {
        // The same offset is added to both corners, so the box moves without changing size, and
        // the source's infinite flag is carried over.
        min.set(bounds.getMin());
        min.add(offset);
        max.set(bounds.getMax());
        max.add(offset);
        infiniteBounds = bounds.isInfiniteBounds();
        updateCenterAndRadius();
    }

    /**
     * Update the center and radius of the bounds based on min and max.
     */
    private void updateCenterAndRadius() {
        // Center is the midpoint of the corners, and radius is half the diagonal, so the sphere
        // encloses the box. For example, corners (0,0,0) and (2,2,2) give center (1,1,1) and
        // radius sqrt(12)/2, about 1.732.
        center.set(max);
        center.add(min); // (MaxCorner + MinCorner)
        center.scale(0.5F);

        radius = max.distance(min) * 0.5F;
    }

    /**
     * Sets the bounds extents according to the input parameters.
     * @param minCorner The bounds min corner extents (null to leave as is)
     * @param maxCorner The bounds max corner extents (null to leave as is)
     */
    public void set(Vector3f minCorner, Vector3f maxCorner) {
        // A null corner keeps its current value. The corners are not reordered, so min must not
        // exceed max on any axis.
        if (minCorner != null) {
            min.set(minCorner);
        }
        if (maxCorner != null) {
            max.set(maxCorner);
        }
        // Setting explicit extents always makes the box finite again.
        infiniteBounds = false;
        updateCenterAndRadius();
    }

    /**
     * Sets the bounds extents according to the input parameters.
     * @param minx The min X extent
     * @param miny The min Y extent
     * @param minz The min Z extent
     * @param maxx The max X extent
     * @param maxy The max Y extent
     * @param maxz The max Z extent
     */
    public void set(float minx, float miny, float minz, float maxx, float maxy, float maxz) {
        min.set(minx, miny, minz);
        max.set(maxx, maxy, maxz);
        infiniteBounds = false;
        updateCenterAndRadius();
    }

    /**
     * Returns the width (x) of the bounding box
     */
    public float getWidth() {
        // This is negative if min.x exceeds max.x.
        return (max.x - min.x);
    }

    /**
     * Returns the height (y) of the bounding box
     */
    public float getHeight() {
        return (max.y - min.y);
    }

    /**
     * Returns the depth (z) of the bounding box
     */
    public float getDepth() {
        return (max.z - min.z);
    }

    /**
     * Clears the bounds state.  The bounds will be marked as non-infinity
     * after this call.
     */
    public void clear() {
        // Zero corners give a zero center and radius, matching what updateCenterAndRadius would
        // compute.
        min.set(0f, 0f, 0f);
        max.set(0f, 0f, 0f);
        infiniteBounds = false;
        center.set(0f, 0f, 0f);
        radius = 0f;
    }

    /**
     * Dumps formated bounding box info to system out.
     * @param  margin  The indentation string
     * @param  name    The label printed before the corners
     */
    public void dump(String margin, String name) {
        System.out.println(margin + name + ":");
        System.out.println(margin + "   MinCorner:  (" + min.x + ", " + min.y + ", " + min.z + ")");
        System.out.println(margin + "   MaxCorner:  (" + max.x + ", " + max.y + ", " + max.z + ")");
    }

    @Override
    public void combine(Bounds boundsObject) {
        // A null argument or an already infinite box leaves this box unchanged, since an infinite
        // box already encloses everything.
        if (boundsObject != null && !isInfiniteBounds()) {
            // Merging an infinite bounds makes this box infinite as well.
            if (boundsObject.isInfiniteBounds()) {
                set(boundsObject);
            } else {
                // Growth starts from the current corners, so a box cleared to zero keeps enclosing
                // the origin after any merge.
                if (boundsObject instanceof BoxBounds) {
                    BoxBounds bBox = (BoxBounds) boundsObject;
                    if (min.x > bBox.min.x) {
                        min.x = bBox.min.x;
                    }
                    if (min.y > bBox.min.y) {
                        min.y = bBox.min.y;
                    }
                    if (min.z > bBox.min.z) {
                        min.z = bBox.min.z;
                    }
                    if (max.x < bBox.max.x) {
                        max.x = bBox.max.x;
                    }
                    if (max.y < bBox.max.y) {
                        max.y = bBox.max.y;
                    }
                    if (max.z < bBox.max.z) {
                        max.z = bBox.max.z;
                    }
                } else if (boundsObject instanceof SphereBounds) {
                    // A sphere contributes the cube around it. For example, center (1,0,0) with
                    // radius 2 covers x from -1 to 3.
                    SphereBounds sBounds = (SphereBounds) boundsObject;
                    Vector3f sCenter = sBounds.center;
                    float sRadius = sBounds.radius;
                    if (min.x > sCenter.x - sRadius) {
                        min.x = sCenter.x - sRadius;
                    }
                    if (min.y > sCenter.y - sRadius) {
                        min.y = sCenter.y - sRadius;
                    }
                    if (min.z > sCenter.z - sRadius) {
                        min.z = sCenter.z - sRadius;
                    }
                    if (max.x < sCenter.x + sRadius) {
                        max.x = sCenter.x + sRadius;
                    }
                    if (max.y < sCenter.y + sRadius) {
                        max.y = sCenter.y + sRadius;
                    }
                    if (max.z < sCenter.z + sRadius) {
                        max.z = sCenter.z + sRadius;
                    }
                } else if (boundsObject instanceof PolytopeBounds) {
                    PolytopeBounds pBounds = (PolytopeBounds) boundsObject;
                } else {
                    throw new IllegalArgumentException("Bounds type");
                }
                updateCenterAndRadius();
            }
        }
    }

    @Override
    public void combine(Bounds[] bounds) {
        if (bounds != null && bounds.length > 0 && !isInfiniteBounds()) {
            // Leading nulls are skipped. If every entry is null, the box, center and radius stay
            // as they were.
            int start = 0;
            for (; start < bounds.length && bounds[start] == null; start++) {
                ;
            }
            if (start < bounds.length) {
                for (int i = start; i < bounds.length; i++) {
                    if (bounds[i] != null) {
                        // Once an infinite entry is met, the box becomes infinite and the rest of
                        // the array is not read.
                        if (bounds[i].isInfiniteBounds()) {
                            min.x = min.y = min.z = Float.NEGATIVE_INFINITY;
                            max.x = max.y = max.z = Float.POSITIVE_INFINITY;
                            infiniteBounds = true;
                            center.set(0, 0, 0);
                            radius = Float.POSITIVE_INFINITY;
                            return;
                        } else if (bounds[i] instanceof BoxBounds) {
                            BoxBounds bBox = (BoxBounds) bounds[i];
                            if (min.x > bBox.min.x) {
                                min.x = bBox.min.x;
                            }
                            if (min.y > bBox.min.y) {
                                min.y = bBox.min.y;
                            }
                            if (min.z > bBox.min.z) {
                                min.z = bBox.min.z;
                            }
                            if (max.x < bBox.max.x) {
                                max.x = bBox.max.x;
                            }
                            if (max.y < bBox.max.y) {
                                max.y = bBox.max.y;
                            }
                            if (max.z < bBox.max.z) {
                                max.z = bBox.max.z;
                            }
                        } else if (bounds[i] instanceof SphereBounds) {
                            SphereBounds sBounds = (SphereBounds) bounds[i];
                            Vector3f sCenter = sBounds.center;
                            float sRadius = sBounds.radius;
                            if (min.x > sCenter.x - sRadius) {
                                min.x = sCenter.x - sRadius;
                            }
                            if (min.y > sCenter.y - sRadius) {
                                min.y = sCenter.y - sRadius;
                            }
                            if (min.z > sCenter.z - sRadius) {
                                min.z = sCenter.z - sRadius;
                            }
                            if (max.x < sCenter.x + sRadius) {
                                max.x = sCenter.x + sRadius;
                            }
                            if (max.y < sCenter.y + sRadius) {
                                max.y = sCenter.y + sRadius;
                            }
                            if (max.z < sCenter.z + sRadius) {
                                max.z = sCenter.z + sRadius;
                            }
                        } else if (bounds[i] instanceof PolytopeBounds) {
                            PolytopeBounds pBounds = (PolytopeBounds) bounds[i];
                        } else {
                            throw new IllegalArgumentException("Bounds type");
                        }
                    }
                }
                updateCenterAndRadius();
            }
        }
    }

    @Override
    public void combine(Vector3f point) {
        // Infinite bounds ignore added points. Each point only widens the box, never shrinks it.
        if (!isInfiniteBounds()) {
            if (point.x > max.x) {
                max.x = point.x;
            }
            if (point.y > max.y) {
                max.y = point.y;
            }
            if (point.z > max.z) {
                max.z = point.z;
            }

            if (point.x < min.x) {
                min.x = point.x;
            }
            if (point.y < min.y) {
                min.y = point.y;
            }
            if (point.z < min.z) {
                min.z = point.z;
            }
            updateCenterAndRadius();
        }
    }

    @Override
    public void combine(Vector3f[] points) {
        // A null array or a null element throws a NullPointerException. An empty array only
        // recomputes center and radius.
        if (!isInfiniteBounds()) {
            for (int i = 0; i < points.length; i++) {
                if (points[i].x > max.x) {
                    max.x = points[i].x;
                }
                if (points[i].y > max.y) {
                    max.y = points[i].y;
                }
                if (points[i].z > max.z) {
                    max.z = points[i].z;
                }

                if (points[i].x < min.x) {
                    min.x = points[i].x;
                }
                if (points[i].y < min.y) {
                    min.y = points[i].y;
                }
                if (points[i].z < min.z) {
                    min.z = points[i].z;
                }
            }
            updateCenterAndRadius();
        }
    }

    @Override
    public void transform(Matrix matrix) {
        if (!isInfiniteBounds()) {
            // The corners are copied first because min and max are overwritten while the eight
            // corners are merged.
            float ux = max.x;
            float uy = max.y;
            float uz = max.z;
            float lx = min.x;
            float ly = min.y;
            float lz = min.z;

            // Combine all 8 transformed corners.
            scratch.set(ux, uy, uz);
            matrix.transformPoint(scratch);
            max.x = scratch.x;
            max.y = scratch.y;
            max.z = scratch.z;
            min.x = scratch.x;
            min.y = scratch.y;
            min.z = scratch.z;

            scratch.set(lx, uy, uz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(lx, ly, uz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(ux, ly, uz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(lx, uy, lz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(ux, uy, lz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(lx, ly, lz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }

            scratch.set(ux, ly, lz);
            matrix.transformPoint(scratch);
            if (scratch.x > max.x) {
                max.x = scratch.x;
            }
            if (scratch.y > max.y) {
                max.y = scratch.y;
            }
            if (scratch.z > max.z) {
                max.z = scratch.z;
            }
            if (scratch.x < min.x) {
                min.x = scratch.x;
            }
            if (scratch.y < min.y) {
                min.y = scratch.y;
            }
            if (scratch.z < min.z) {
                min.z = scratch.z;
            }
            updateCenterAndRadius();
        }
    }

    @Override
    public void set(Bounds bounds) {
        // A null source resets both corners to zero and clears the infinite flag.
        if (bounds == null) {
            set(new Vector3f(), new Vector3f());
        } else if (bounds.isInfiniteBounds()) {
            // Infinite bounds use infinite corners and radius, with the center fixed at zero.
            min.x = min.y = min.z = Float.NEGATIVE_INFINITY;
            max.x = max.y = max.z = Float.POSITIVE_INFINITY;
            infiniteBounds = true;
            center.set(0, 0, 0);
            radius = Float.POSITIVE_INFINITY;
        } else if (bounds instanceof BoxBounds) {
            set(bounds.getMin(), bounds.getMax());
        } else if (bounds instanceof SphereBounds) {
            // Center and radius are taken from the sphere rather than recomputed, so radius is the
            // sphere's radius, not half the box diagonal.
            SphereBounds sBounds = (SphereBounds) bounds;
            Vector3f sCenter = sBounds.center;
            float sRadius = sBounds.radius;
            min.x = sCenter.x - sRadius;
            min.y = sCenter.y - sRadius;
            min.z = sCenter.z - sRadius;
            max.x = sCenter.x + sRadius;
            max.y = sCenter.y + sRadius;
            max.z = sCenter.z + sRadius;
            center.set(sCenter);
            radius = sRadius;
            infiniteBounds = false;
        } else if (bounds instanceof PolytopeBounds) {
            PolytopeBounds pBounds = (PolytopeBounds) bounds;
            updateCenterAndRadius();
        } else {
            throw new IllegalArgumentException("Bounds type");
        }
    }

    /**
     * Determines whether the input Vector3f is contained within the range of
     * this bounding box.
     * @param  point  The Vector3f to compared against the bounds min and max
     * @return        True if the point is within the bounds
     */
    public boolean intersect(Vector3f point) {
        // Both faces are inclusive, so a point on the surface counts as inside. Any NaN coordinate
        // fails every comparison and returns false.
        return (isInfiniteBounds()
                || (
                    point.x <= max.x
                    && point.x >= min.x
                    && point.y <= max.y
                    && point.y >= min.y
                    && point.z <= max.z
                    && point.z >= min.z
                    )
                );
    }

    /**
     * Ray intersection using the slab method. When point is given it receives
     * the hit position in [0..2] and the ray parameter in [3].
     */
    public boolean intersect(Vector3f origin, Vector3f direction, float[] point) {

        // Infinite bounds hold every origin, so the hit is the origin itself at t = 0. When point
        // is non-null it must have at least four elements.
        if (isInfiniteBounds()) {
            // Origin contained by bounds
            if (point != null) {
            	point[0] = origin.x;
            	point[1] = origin.y;
            	point[2] = origin.z;
            	point[3] = 0f;
            }
        } else {
	        float dirX = direction.x;
	        float dirY = direction.y;
	        float dirZ = direction.z;

	        float dirSq = (dirX*dirX + dirY*dirY + dirZ*dirZ);
	        // A zero-length direction has no ray to trace, so the test falls back to point
	        // containment and point is left untouched.
	        if (dirSq == 0f) {
		        return intersect(origin);
	        } else {
		        // Scaling the direction to unit length makes every t below a distance in world
		        // units. For example, a direction of (0,0,2) from origin (0,0,-5) toward a box
		        // spanning z -1..1 gives t1 = 4 and t2 = 6, so point[3] is 4.
		        dirSq = (float)(1d / Math.sqrt(dirSq));
		        dirX *= dirSq;
		        dirY *= dirSq;
		        dirZ *= dirSq;
	        }

	        float tNear = -Float.MAX_VALUE;
	        float tFar = Float.MAX_VALUE;
	        float dirInv;
	        float t1;
	        float t2;

	        // Check for Ray Parallel to x-slab virtual planes
	        if (dirX == 0f) {
	        	// Ray origin outside x-slab
	        	if (origin.x < min.x || origin.x > max.x) return false;
		    } else {
		        // As the first slab, x can assign tNear and tFar directly because they still hold
		        // the unbounded start values.
		        dirInv = 1f / dirX;
		        t1 = (min.x - origin.x) * dirInv;
		        t2 = (max.x - origin.x) * dirInv;
		        if (t1 > t2) {
		        	tNear = t2;
		        	tFar = t1;
		        } else {
		        	tNear = t1;
		        	tFar = t2;
	        	}

		        // Check if bounds box is behind the ray
		        if (tFar < 0) return false;
	        }

		    // Check for Ray Parallel to y-slab virtual planes
		    if (dirY == 0f) {
		    	// Ray origin outside y-slab
		    	if (origin.y < min.y || origin.y > max.y) return false;
			} else {
				dirInv = 1f / dirY;
				t1 = (min.y - origin.y) * dirInv;
				t2 = (max.y - origin.y) * dirInv;

		        if (t1 > t2) {
		        	float temp = t1;
		        	t1 = t2;
		        	t2 = temp;
		        }
		        // Keep the latest entry and the earliest exit over all slabs. If tNear passes
		        // tFar, the slab intervals do not overlap and the ray misses.
		        if (t1 > tNear) tNear = t1;
		        if (t2 < tFar ) tFar = t2;

		        // Check if bounds box is behind the ray
		        if (tFar < 0 || tNear > tFar) return false;
		    }

		    // Check for Ray Parallel to z-slab virtual planes
		    if (dirZ == 0f) {
		    	// Ray origin outside z-slab
		    	if (origin.z < min.z || origin.z > max.z) return false;
			} else {
				dirInv = 1f / dirZ;
				t1 = (min.z - origin.z) * dirInv;
				t2 = (max.z - origin.z) * dirInv;
		        if (t1 > t2) {
		        	float temp = t1;
		        	t1 = t2;
		        	t2 = temp;
		        }
		        if (t1 > tNear) tNear = t1;
		        if (t2 < tFar ) tFar = t2;

		        // Check if bounds box is behind the ray
		        if (tFar < 0 || tNear > tFar) return false;
		    }

		    if (point != null) {
		        // A negative tNear with a non-negative tFar means the origin is inside the box, so
		        // the reported hit is the exit point rather than a point behind the ray.
		        if (tNear < 0 && tFar >= 0) {
		        	point[0] = origin.x + dirX * tFar;
		        	point[1] = origin.y + dirY * tFar;
		        	point[2] = origin.z + dirZ * tFar;
		        	point[3] = tFar;
		        } else {
		        	point[0] = origin.x + dirX * tNear;
		        	point[1] = origin.y + dirY * tNear;
		        	point[2] = origin.z + dirZ * tNear;
		        	point[3] = tNear;
		        }
		    }
        }

        return true;
    }

    /**
     * Returns a random point within or on the bounds.
     * @param out The user allocated point container
     * @return out
     */
    public Vector3f getRandomPoint(Vector3f out) {
        // The point is written into out and returned, so nothing is allocated.
        out.x = MathUtils.randomFloatInRange(min.x, max.x);
        out.y = MathUtils.randomFloatInRange(min.y, max.y);
        out.z = MathUtils.randomFloatInRange(min.z, max.z);
        return out;
    }

}
