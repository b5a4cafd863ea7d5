package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.Ray;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

/**
 * A set of line segments, given as pairs of points.
 */
public class CollisionComponentLines extends CollisionComponent {

	private static final long serialVersionUID = 1L;
	final private Vector3f returnPoint = new Vector3f();
	final private Vector3f proj = new Vector3f();
	final private Vector3f lineNormal = new Vector3f();
	
	protected SphereBounds bounds = new SphereBounds();

	Vector3f collisionPointVisualization = null;
	
	List<Vector3f> points = null;
	
	public CollisionComponentLines (List<Vector3f> points) {
		// Points are taken in pairs, one segment per pair. Example: 4 points make 2 segments, and
		// 3 points are rejected.
		if ((points.size() % 2) != 0) {
			throw new RuntimeException("CollisionComponentLines point list size: " + points.size());
		}
		// The list itself is kept. Later changes to it affect check, but the radius is not
		// recomputed.
		this.points = points;
		updateRadius();
	}

	@Override
	public SphereBounds getBoundingSphere () {
		return bounds;
	}
	@Override
	public void setPosition (Vector3f translation) {
		bounds.setCenter(translation);
        notifyTranslationUpdate(translation);
	}
	
	@Override
	public void setTransform(Matrix transform) {
		bounds.setCenter(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
        notifyTransformUpdate(transform);
	}
	
	@Override
	public void getTransform(Matrix transform) {
		transform.setIdentity();
		transform.setTranslation(bounds.center);
	}
	@Override
	public Vector3f getPosition(Vector3f pos) {
		pos.set(bounds.center);
		return pos;
	}
	
	/**
	 * Only {@link CollisionComponentSphere sphere} components are checked
	 * against the lines; a colliding sphere is pushed out of the lines.
	 * @see com.fentaria.cosmic.CollisionComponent#check(CollisionComponent, CollisionTriangleResult)
	 */
	@Override
	public boolean check(CollisionComponent checkComp, CollisionTriangleResult handler) {
		boolean colliding = false;
		if (checkComp instanceof CollisionComponentSphere) {
			CollisionComponentSphere sphere = (CollisionComponentSphere)checkComp;
			// Cheap sphere-against-sphere test first. Segments are tested only when the bounds
			// overlap.
			colliding = checkComp.getBoundingSphere().isColliding(bounds, returnPoint);
			if (colliding) {
				// see if we really are colliding at a line level.
				colliding = false;
				proj.zero();
				float projLength;
				SphereBounds sphere1 = checkComp.getBoundingSphere();
				for (int i = 0, size = points.size()/2, index = 0; i < size; i++) {
					Vector3f point1 = points.get(index++);
					Vector3f point2 = points.get(index++);
					if (sphere1.isCollidingWithLineSegment (point1, point2, returnPoint)) {
						// update debug visualization
						if (collisionPointVisualization == null) {
							collisionPointVisualization = new Vector3f();
							CosmicDebug.createDebugTrackingSphere(collisionPointVisualization, null, 0.1f);
						}
						collisionPointVisualization.set(returnPoint);
						
						colliding = true;

						// get the normal of line.
				        lineNormal.sub(point2, point1);
						lineNormal.normalize();
				        // Rotates the direction a quarter turn in the xy plane, (x,y) to (y,-x),
				        // so lines are handled in 2D. Example: direction (1,0) gives normal
				        // (0,-1).
				        float tempX = lineNormal.x;
				        lineNormal.x = lineNormal.y;
				        lineNormal.y = -tempX;
						// pull out of line
				        Vector3f fromPointToCenter = Cosmic.scratch1;
				        fromPointToCenter.sub(sphere1.center, returnPoint);
						float projection = lineNormal.dot(fromPointToCenter);
						// projLength is the sphere radius minus the center's signed distance from
						// the contact point along the normal. Only pushes under half the radius
						// are summed. Example: with radius 1, projection 0.8 gives a push of 0.2,
						// which is added; projection 0.2 gives 0.8, which is not.
						projLength = sphere1.radius - projection;

						if (projLength < sphere1.radius * 0.5f) {
						
							lineNormal.scale(projLength);
													
							proj.add(lineNormal);
						}
					}
				}
				if (colliding) {
					// Without physics, the sphere is moved and its listeners told. A PointMassBody
					// gets the new position with zero velocity. Any other body is not moved, but
					// both sides are still notified.
					if (checkComp.entity.physicsComponent == null) {
						// move position by line projection 
						sphere1.center.add(proj);
						sphere1.updateMinAndMax();
						checkComp.notifyTranslationUpdate(sphere1.center);
					} else if (checkComp.entity.physicsComponent.getBody() instanceof PointMassBody) {
						sphere1.center.add(proj);
						PointMassBody pointMass = (PointMassBody)checkComp.entity.physicsComponent.getBody();
						pointMass.getParticle().currentPosition.set(sphere1.center);
						pointMass.getParticle().setVelocityZero();
						
					}
					colliding(checkComp);
					checkComp.colliding(this);
				}
			}
		}
		return colliding;
	}
	
	
	/**
	 * See:{@link CollisionComponent#check(Vector3f, Vector3f, PickResult.PickResultCollection)}
	 * @param origin The origin of the picking ray.
	 * @param direction The direction of the picking ray.
	 * @param results The pick collection that holds the pick
	 * results of a check.
	 * @return True if the ray hit a bounding sphere this collision component owns.
	 */
	@Override
	public boolean check(Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
		boolean z;
		Ray ray = new Ray (origin, direction);
		// Picking tests only the bounding sphere, not the individual segments.
		if (ray.intersects(bounds.center, bounds.radius) == true) {
    		results.addPickResult(new PickResultImpl(this, origin, bounds));
    		z = true;
		} else {
			z = false;
		}
		return z;
	}
	
	/**
	 * The radius becomes the largest absolute x or y of any point, and z is ignored. Example:
	 * points (3,-4,0) and (1,2,9) give radius 4. It only grows from the current radius.
	 */
	private void updateRadius () {
		float x, y;
		for (Vector3f point : points) {
			x = Math.abs(point.x);
			y = Math.abs(point.y);
			if (x > bounds.radius) {
				bounds.radius = x;
			}
			if (y > bounds.radius) {
				bounds.radius = y;
			}
		}
	}
}
