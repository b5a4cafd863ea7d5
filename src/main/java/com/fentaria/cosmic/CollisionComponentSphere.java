package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * A collision component bounded by a sphere. Two spheres are in contact when their bounds
 * overlap; both are then told through {@link CollisionComponent#colliding(CollisionComponent)}
 * and a {@link CollisionComponentSphereReaction} decides whether and how they are moved apart.
 * Other kinds of components (lines, scene graphs) are asked to test the sphere themselves.
 */
public class CollisionComponentSphere extends CollisionComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The sphere. It is kept, not copied, so changes to it move the component.
	 */
	protected SphereBounds bounds;

	/**
	 * How this sphere reacts to contacts. Null means contacts are only reported, as for the
	 * query spheres of the managers.
	 */
	private CollisionComponentSphereReaction reaction;

	/**
	 * Filled for each contact with the vector that moves the other sphere's center out of this
	 * one.
	 */
	private final Vector3f projection = new Vector3f();

	/**
	 * @param bounds The sphere of the component; kept by reference.
	 * @param reaction The response to contacts with other spheres, or null to only report them.
	 */
	public CollisionComponentSphere (SphereBounds bounds, CollisionComponentSphereReaction reaction) {
		this.bounds = bounds;
		this.reaction = reaction;
	}

	@Override
	public SphereBounds getBoundingSphere () {
		return bounds;
	}

	/**
	 * With a position offset handler, the handler places the sphere. Otherwise the sphere is
	 * centered on the translation. Listeners get the translation in both cases.
	 */
	@Override
	public void setPosition (Vector3f translation) {
		if (positionOffsetHandler != null) {
			positionOffsetHandler.setPosition(translation);
		} else {
			bounds.setCenter(translation);
			notifyTranslationUpdate(translation);
		}
	}

	/**
	 * Only the translation of the transform moves the sphere; listeners get the whole transform.
	 */
	@Override
	public void setTransform (Matrix transform) {
		if (positionOffsetHandler != null) {
			positionOffsetHandler.setTransform(transform);
		} else {
			bounds.setCenter(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
			notifyTransformUpdate(transform);
		}
	}

	/**
	 * A sphere has no orientation, so this gives the identity translated to the center.
	 */
	@Override
	public void getTransform (Matrix transform) {
		transform.setIdentity();
		transform.setTranslation(bounds.center);
	}

	@Override
	public Vector3f getPosition (Vector3f pos) {
		pos.set(bounds.center);
		return pos;
	}

	/**
	 * Against another sphere: on overlap both components are notified, first this one and then
	 * the other, so listeners can still change things before the response. Unless a game
	 * component cancels it (see {@link #checkGameComponentCancelCollisionResponse(Entity, Entity)}),
	 * the reaction of this sphere then responds for the pair, provided neither sphere lets
	 * things pass through (no reaction, or a {@link NoCollisionResponse}).
	 * <p>Any other component is asked to check this sphere against itself.</p>
	 *
	 * @see com.fentaria.cosmic.CollisionComponent#check(CollisionComponent, CollisionTriangleResult)
	 */
	@Override
	public boolean check (CollisionComponent checkComp, CollisionTriangleResult handler) {
		boolean colliding = false;
		if (checkComp instanceof CollisionComponentSphere) {
			CollisionComponentSphere other = (CollisionComponentSphere) checkComp;
			if (other != this && bounds.isColliding(other.bounds)) {
				colliding = true;
				colliding(other);
				other.colliding(this);
				if (letsPass(reaction) == false && letsPass(other.reaction) == false
						&& checkGameComponentCancelCollisionResponse(entity, other.entity) == false) {
					computeProjection(other);
					reaction.collisionResponse(this, other, projection);
				}
			}
		} else if (checkComp != null && checkComp != this) {
			// Lines and scene graphs know how to test a sphere against themselves.
			colliding = checkComp.check(this, handler);
		}
		return colliding;
	}

	/**
	 * A ray that meets the sphere adds a result whose hit point is the sphere center.
	 *
	 * @see com.fentaria.cosmic.CollisionComponent#check(Vector3f, Vector3f, PickResult.PickResultCollection)
	 */
	@Override
	public boolean check (Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
		boolean hit = bounds.isCollidingWithRay(origin, direction);
		if (hit) {
			results.addPickResult(new PickResultImpl(this, origin, bounds));
		}
		return hit;
	}

	private static boolean letsPass (CollisionComponentSphereReaction reaction) {
		return reaction == null || reaction instanceof NoCollisionResponse;
	}

	/**
	 * Sets {@link #projection} to the overlap along the line from this center to the other
	 * center. Example: radii 3 and 2 with centers 4 apart on x give (1,0,0). Concentric spheres
	 * have no such line and are separated along +y.
	 */
	private void computeProjection (CollisionComponentSphere other) {
		projection.sub(other.bounds.center, bounds.center);
		float distance = projection.length();
		float overlap = bounds.radius + other.bounds.radius - distance;
		if (distance > 1e-6f) {
			projection.scale(overlap / distance);
		} else {
			projection.set(0, overlap, 0);
		}
	}

	/**
	 * Moves the sphere by direction * scale. Without physics the center moves and the listeners
	 * are told. A {@link PointMassBody} is moved with it and stopped. Any other body owns its
	 * position, so nothing is moved.
	 */
	private void pushBy (Vector3f direction, float scale) {
		if (entity == null || entity.physicsComponent == null) {
			moveCenter(direction, scale);
			notifyTranslationUpdate(bounds.center);
		} else if (entity.physicsComponent.getBody() instanceof PointMassBody) {
			moveCenter(direction, scale);
			PointMassBody pointMass = (PointMassBody) entity.physicsComponent.getBody();
			pointMass.getParticle().currentPosition.set(bounds.center);
			pointMass.getParticle().setVelocityZero();
		}
	}

	private void moveCenter (Vector3f direction, float scale) {
		bounds.center.x += direction.x * scale;
		bounds.center.y += direction.y * scale;
		bounds.center.z += direction.z * scale;
		bounds.updateMinAndMax();
	}

	private static PhysicalBody getBody (CollisionComponentSphere sphere) {
		PhysicalBody body = null;
		if (sphere.entity != null && sphere.entity.physicsComponent != null) {
			body = sphere.entity.physicsComponent.getBody();
		}
		return body;
	}

	/**
	 * Response to a contact between two spheres. Configurations create implementations by class
	 * name, so they need a public no-argument constructor.
	 */
	public static interface CollisionComponentSphereReaction extends Serializable {

		/**
		 * Called once per contact, on the reaction of the sphere whose check found it, after
		 * both colliding callbacks.
		 *
		 * @param sphere The sphere that owns this reaction.
		 * @param other The sphere it overlaps.
		 * @param projection Moves the center of other out of sphere: the overlap along the line
		 * between the centers. Only valid during the call.
		 */
		void collisionResponse (CollisionComponentSphere sphere, CollisionComponentSphere other, Vector3f projection);
	}

	/**
	 * No collision response, so colliding objects pass through and only the colliding
	 * callbacks run. A contact with such a sphere never moves anything.
	 */
	public static class NoCollisionResponse implements CollisionComponentSphereReaction {

		private static final long serialVersionUID = 1L;

		public NoCollisionResponse () {
		}

		@Override
		public void collisionResponse (CollisionComponentSphere sphere, CollisionComponentSphere other, Vector3f projection) {
		}
	}

	/**
	 * Push: the two spheres are moved apart along the line between their centers, each by half
	 * of the overlap, so they end up touching.
	 */
	public static class DefaultCollisionResponse implements CollisionComponentSphereReaction {

		private static final long serialVersionUID = 1L;

		public DefaultCollisionResponse () {
		}

		@Override
		public void collisionResponse (CollisionComponentSphere sphere, CollisionComponentSphere other, Vector3f projection) {
			sphere.pushBy(projection, -0.5f);
			other.pushBy(projection, 0.5f);
		}
	}

	/**
	 * Overlapping bodies are pushed apart: when both entities have a physical body, the bodies
	 * resolve the contact themselves (positions, velocities by mass, body-to-body callbacks).
	 * Without two bodies the spheres are pushed apart like {@link DefaultCollisionResponse}.
	 */
	public static class PhysicsCollisionResponse implements CollisionComponentSphereReaction {

		private static final long serialVersionUID = 1L;

		public PhysicsCollisionResponse () {
		}

		@Override
		public void collisionResponse (CollisionComponentSphere sphere, CollisionComponentSphere other, Vector3f projection) {
			PhysicalBody body = getBody(sphere);
			PhysicalBody otherBody = getBody(other);
			if (body != null && otherBody != null) {
				body.checkCollision(otherBody);
			} else {
				sphere.pushBy(projection, -0.5f);
				other.pushBy(projection, 0.5f);
			}
		}
	}
}
