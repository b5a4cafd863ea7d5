package com.fentaria.physics;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.scene.Matrix;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Physics body based on Verlet integration of particles.<br>
 * Use {@link #addParticle(VerletParticle)} and {@link #addConstraint(int, int)}
 * to define physics particles and constraints.<br>
 * The {@link ParticleBodyUpdateDelegate} customizes how the physics data is
 * updated, the {@link ParticleBodyTransformDelegate} updates the
 * transformation.
 */
public class ParticleBody extends PhysicalBody {
	static final long serialVersionUID = 1L;
	// delegate for updating force (use default or externally set)
	protected ParticleBodyUpdateDelegate updateDelegate = null;
	// delegate for updating transformation (undefined if left null).
	protected ParticleBodyTransformDelegate transformDelegate = null;
	// number of constraint iterations in each update
	private int numberOfIterations = 1;
	// list of particles
	public final List<VerletParticle> particles = new ArrayList<VerletParticle>(0);
	// list of constraints
	public final List<StickConstraint> constraints = new ArrayList<StickConstraint>(
			0);
	// external force for each particle
	public final List<Vector3f> particlesExternalForces = new ArrayList<Vector3f>(
			0);
	private float minAbsVelocity = 0.015f;
	// may be disabled if not moving...
	private boolean disableable = true;
	// collects hit triangles (enabled in the constructor)
	private final CollisionTriangleResult collisionResult = new CollisionTriangleResult();
	protected final List<Vector3f> trianglesScratch = new ArrayList<Vector3f>(0);
	
	private transient ParticleBodyVisualizer visualizer = null;
	int disableCount = 0;

	public static class DefaultParticleBodyUpdateDelegate implements
			ParticleBodyUpdateDelegate {
		static final long serialVersionUID = 1L;
		public boolean environmentCollisionEnabled = true;
		public boolean updateCollisionComponentRadius = true;
		// use this for tweaking the center of the particle bounding sphere
		// from the default center (from the maximum and minimum particles coordinates)
		public Vector3f collisionBoundsOffset = null;

		public DefaultParticleBodyUpdateDelegate() {
		}
		
		public DefaultParticleBodyUpdateDelegate(boolean updateCollisionComponentRadius) {
			this.updateCollisionComponentRadius = updateCollisionComponentRadius;
		}

		public void update(float deltaTime, ParticleBody body) {
			// if body is disabled, don't update
			if (!body.isEnabled()) {
				return;
			}
			float velDamp = body.getVelocityDamp();
			// update particles
			for (int i = 0; i < body.particles.size(); i++) {
				if (Float.isNaN(body.particles.get(i).currentPosition.x)) {
					System.out.println("0DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
				}
				// set accumulator force
				if (body.particles.get(i).moveable && body.isConstantForceOn()) {
					// The constant force reaches only moveable particles, while external forces
					// are added to every particle. particlesExternalForces must hold one entry per
					// particle, index for index.
					forceAccumulator.set(body.getConstantForce());
				} else {
					forceAccumulator.set(0, 0, 0);
				}
				forceAccumulator.add(body.particlesExternalForces.get(i));
				// update particle physics
				if (Float.isNaN(body.particles.get(i).currentPosition.x)) {
					System.out.println("1DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
				}
				body.particles.get(i).verletIntegration(velDamp, forceAccumulator);
				if (Float.isNaN(body.particles.get(i).currentPosition.x)) {
					System.out.println("2DefaultParticleBodyUpdateDelegate.update Particle "+i+" is NaN");
				}
			}// for i

			// update bounding sphere
			float radius = body.getBounds(body.entity.collisionComponent.getBoundingSphere().center);
			if (collisionBoundsOffset != null) {
				body.entity.collisionComponent.getBoundingSphere().center.add(collisionBoundsOffset);
			}
			if (updateCollisionComponentRadius) {
				body.entity.collisionComponent.getBoundingSphere().setRadius(radius);
			}

			// Triangles are gathered once per update. Each iteration then solves the constraints
			// and resolves the environment hits, so the collision correction always comes last.
			// With zero iterations no constraint is solved.
			if (environmentCollisionEnabled) {
				body.environmentCollisionProcess();
				for (int i = 0; i < body.getNumberOfIterations(); i++) {
					body.satisfyConstraints();
					body.environmentCollisionCheck();
				}
			} else {
				for (int i = 0; i < body.getNumberOfIterations(); i++) {
					body.satisfyConstraints();
				}
			}
		}
	}// class DefaultParticleBodyUpdateDelegate

	/**
	 * Construct a PBM of an entity with numParticle particles
	 * 
	 * @param entity
	 * @param updateDelegate
	 * @param transformDelegate
	 * @param numParticle
	 */
	public ParticleBody(Entity entity,
			ParticleBodyTransformDelegate transformDelegate,
			ParticleBodyUpdateDelegate updateDelegate, int numParticle) {
		super();
		this.entity = entity;
		this.transformDelegate = transformDelegate;
		this.updateDelegate = updateDelegate;
		collisionResult.setCollectHitTriangles(true);
		// External forces are kept parallel to particles, so index i belongs to particle i.
		for (int i = 0; i < numParticle; i++) {
			particles.add(new VerletParticle());
			particlesExternalForces.add(new Vector3f());
		}
	}// con

	/**
	 * Same as above, using DefaultParticleBodyUpdateDelegate
	 * @param entity
	 * @param transformDelegate
	 * @param numParticle
	 */
	public ParticleBody(Entity entity,
			ParticleBodyTransformDelegate transformDelegate, int numParticle) {
		this(entity, transformDelegate, new DefaultParticleBodyUpdateDelegate(), numParticle);
	}// con

	/**
	 * Call the update delegate.
	 */
	public void update(float deltaTime) {
		if (enabled) {
			// This is cleared before the delegate runs because environmentCollisionCheck compares
			// against it to detect the first contact of the frame.
			collidedWithEnvironmentThisFrame = false;
			updateDelegate.update(deltaTime, this);
			// update average pos of bounding sphere
			if (transformDelegate == null) {
				// Without a transform delegate, the collision component follows the
				// bounding-sphere center.
				entity.collisionComponent.setPosition(entity.collisionComponent.getBoundingSphere().center);
			} else {
				transformDelegate.updateTransform(this);
			}
			// disable if not moving, colliding and on ground 
			if (collidedWithEnvironmentThisFrame) {
				if (checkDisable(minAbsVelocity)) {
					if (transformDelegate == null || transformDelegate.isUp()) {
						setEnabled(false);
					}
				}
			}
		}
	}// update

	public void updateCollisionBounds(boolean sphereRadius) {
		float radius = getBounds(entity.collisionComponent.getBoundingSphere().center);
		if (sphereRadius) {
			entity.collisionComponent.getBoundingSphere().setRadius(radius);
		}
	}

	/**
	 * Check if we can disable the body
	 * @param minVelocity
	 * @return true if we can disable
	 */
	public boolean checkDisable(float minVelocity) {
		float eps = 0.0f;
		for (int i = 0; i < particles.size(); i++) {
			Vector3f vel = scratch1;
			particles.get(i).getVelocity(vel);
			// This takes the largest single velocity component of any particle. With no particles
			// it returns true for any positive threshold.
			float absValue = vel.getMaxAbs();
			if (absValue > eps) {
				eps = absValue;
			}
		}
		return eps < minVelocity;
	}

	public boolean isDisableable() {
		return disableable;
	}

	public void setDisableable(boolean disableable) {
		this.disableable = disableable;
	}
	
	/**
	 * Move body so that the bounding sphere position moves to pos
	 */
	@Override
	public void teleport(Vector3f pos) {
		// move particles to new pos, while keeping current velocity
		// get old pos
		Vector3f center = scratch1;
		Vector3f vel = scratch2;
		Vector3f position = scratch3;
		entity.collisionComponent.getPosition(center);
		// find difference
		position.set(pos);
		// The offset runs from the collision component position to pos, and the particles keep
		// their layout relative to each other.
		position.sub(center);
		// add difference to particles pos
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).getVelocity(vel);
			// Verlet velocity is the gap between the current and previous positions. It is read
			// before the shift and restored after, otherwise the shift would turn into a velocity.
			particles.get(i).currentPosition.add(position);
			particles.get(i).setVelocity(vel);
		}
	}// teleport

	/**
	 * Check collision with environment only (internal collision check)
	 */
	public void environmentCollisionProcess() {
		Environment env = Environment.get();
		if (env != null) {
			env.entity.collisionComponent.check(
					entity.collisionComponent, collisionResult);
		}
	}// environmentCollisionProcess
	
	/**
	 * Align particles in Verlet station as a result of environment collision
	 * check
	 */
	public boolean environmentCollisionCheck() {
		// With an environment but no cached hit triangles there is nothing to resolve, and the
		// flag and callback are left untouched.
		if (collisionResult.hitCacheArrayCount == 0 && Environment.get() != null) {
			return false;
		}

		// The callback below fires only when the flag changes, and update resets it to false. So
		// with an environment it fires at most once per frame, on the first contact.
		boolean lastCollidedWithEnvironmentThisFrame = collidedWithEnvironmentThisFrame;
		float maxForce = 0f;
		Environment env = Environment.get();
		if (env == null) {
			collidedWithEnvironmentThisFrame = hackFloorCollisionCheck();
		} else {
			for (int i = 0; i < particles.size(); i++) {
				VerletParticle particle = particles.get(i);
				if (particle.collidable) {
					boolean result = particle.checkEnvironmentCollision(collisionResult, material);
					if (result) {
						collidedWithEnvironmentThisFrame = true;
						// impactForce is a shared static, so it is read right after the hit that
						// set it.
						if (maxForce < VerletParticle.impactForce) {
							maxForce = VerletParticle.impactForce;
						}
					}
				}
			}
		}

		if (lastCollidedWithEnvironmentThisFrame != collidedWithEnvironmentThisFrame) {
			entity.physicsComponent.onEnvironmentCollision(collidedWithEnvironmentThisFrame, maxForce);
		}
		return collidedWithEnvironmentThisFrame;
	}// environmentCollisionCheck

	/**
	 * Check collision with another body (both collision using particles FBAs)
	 */
	@Override
	public boolean checkCollision(PhysicalBody body) {
		boolean result = false;
		// All particles are tested even after a hit, so each one gets its own response. Both
		// bodies are notified if any particle hit.
		for (int i = 0; i < particles.size(); i++) {
			boolean tmp = body.checkCollision(particles.get(i), this);
			if (tmp) result = true;
		}
		if (result) {
			entity.physicsComponent.onBodyToBodyCollision(this, body);
			body.entity.physicsComponent.onBodyToBodyCollision(body, this);
		}
		return result;
	}

	/**
	 * Check collision with another particle in an FBA
	 */
	@Override
	public boolean checkCollision(VerletParticle particle,
			PhysicalBody otherBody) {
		boolean result = false;
		for (int i = 0; i < particles.size(); i++) {
			VerletParticle p = particles.get(i);
			boolean tmp = p.checkCollision(particle);
			if (tmp) result = true;
			else continue;
			// enable if one is moving
			if (!isEnabled()) {
				p.getVelocity(scratch1);
				if (scratch1.getMaxAbs() > minAbsVelocity) {
					setEnabled(true);
				}
			}
			if (!otherBody.isEnabled()) {
				particle.getVelocity(scratch1);
				if (scratch1.getMaxAbs() > minAbsVelocity) {
					otherBody.setEnabled(true);
				}
			}
			// The collision results are shared statics written by p.checkCollision, so they must
			// be consumed before the next check. When only one side is moveable, its offset and
			// velocity are reduced by the other's so that it takes the whole response.
			if (p.moveable && particle.moveable) {
				// move both by velocity
				p.setVelocity(VerletParticle.velocity);
				particle.setVelocity(VerletParticle.velocityOther);
				p.currentPosition.add(VerletParticle.resultPosOffset);
				particle.currentPosition
						.sub(VerletParticle.resultPosOffsetOther);
			} else if (!p.moveable && particle.moveable) { // move the other one
															// along with the
															// collision pos of
															// this
				VerletParticle.resultPosOffsetOther
						.sub(VerletParticle.resultPosOffset);
				particle.currentPosition
						.sub(VerletParticle.resultPosOffsetOther);
				VerletParticle.velocityOther.sub(VerletParticle.velocity);
				particle.setVelocity(VerletParticle.velocityOther);
			} else if (p.moveable && !particle.moveable) { // move this one
															// along with the
															// collision pos of
															// other
				VerletParticle.resultPosOffset
						.sub(VerletParticle.resultPosOffsetOther);
				p.currentPosition.add(VerletParticle.resultPosOffset);
				VerletParticle.velocity.sub(VerletParticle.velocityOther);
				p.setVelocity(VerletParticle.velocity);
			} else { // no moveable - can't do anything...
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Floor collision check used when there is no environment
	 * @return true if collided
	 */
	private boolean hackFloorCollisionCheck() {
		float y0 = 0;
		// no env - check against floor level
		for (int i = 0; i < particles.size(); i++) {
			Vector3f pos = particles.get(i).currentPosition;
			// Only the first particle found below y = 0 is lifted to the floor per call.
			if (pos.y < y0) {
				particles.get(i).currentPosition.y = y0;
				return true;
			}
		}
		return false;
	}//hackFloorCollisionCheck
	
	@Override
	protected void collisionResponse(Vector3f collisionPoint, Vector3f force) {
		// apply a simple force on all particles (TODO impart force dependent upon particle pos)
		force.scale(1.0f / particles.size());
		for (int i = 0; i < particles.size(); i++) {
			// The caller's force vector is scaled in place. Moving the previous position back by
			// it adds it to each particle's implicit velocity.
			particles.get(i).previousPosition.sub(force);
		}
	}

	public float getMinAbsVelocity() {
		return minAbsVelocity;
	}

	public void setMinAbsVelocity(float minAbsVelocity) {
		this.minAbsVelocity = minAbsVelocity;
	}

	/**
	 * stop body's motion
	 */
	@Override
	public void stop() {
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).setVelocityZero();
		}
	}//stop

	/**
	 * Satisfy all constraints
	 */
	public void satisfyConstraints() {
		for (int i = 0; i < constraints.size(); i++) {
			satisfyConstraint(constraints.get(i));
		}
	}

	/**
	 * Satisfy one single constraint
	 */
	public void satisfyConstraint(StickConstraint con) {
		if (con.isDontMoveParticle1()) {
			satisfyConstraintOneWay(con);
		} else {
			VerletParticle p1 = particles.get(con.getParticle1());
			VerletParticle p2 = particles.get(con.getParticle2());
			
			Vector3f vPoint1 = p1.currentPosition;
			Vector3f vPoint2 = p2.currentPosition;
			vDelta.x = vPoint1.x - vPoint2.x;
			vDelta.y = vPoint1.y - vPoint2.y;
			vDelta.z = vPoint1.z - vPoint2.z;
			if (Float.isNaN(vPoint1.x)) {
				System.err.println("vPoint1 "+vPoint1);
			}
			if (Float.isNaN(vPoint2.x)) {
				System.err.println("vPoint2 "+vPoint2);
			}
			
			float restDistanceSqr =con.getRestDistanceSqr();
			float deltaLength = vDelta.x * vDelta.x + vDelta.y * vDelta.y
					+ vDelta.z * vDelta.z;
			// This avoids a square root when correcting the stick length. With rest length 1 and
			// current length 2, scale = 1/(4+1) - 0.5 = -0.3, so each end moves 0.6 toward the
			// other and the gap becomes 0.8. Repeated iterations bring it toward the rest length,
			// and at the rest length scale is 0.
			float scale = (restDistanceSqr / (deltaLength + restDistanceSqr)) - 0.5f;
			
			// If both the rest length and the current length are zero, the division is 0/0, which
			// gives NaN, and the constraint is skipped for this pass.
			if (Float.isNaN(scale)) {
				System.err.println("ERROR StickConstraints.satisfyConstraint scale is NanN");
				return;
			}
			
			vDelta.x *= scale;
			vDelta.y *= scale;
			vDelta.z *= scale;
			// When only one end is moveable, that end takes the doubled correction, which is the
			// full amount the two ends would otherwise share. When neither end is moveable,
			// nothing moves.
			if (!p1.moveable) {
				if (p2.moveable) {
					scratch1.x = vDelta.x * -2;
					scratch1.y = vDelta.y * -2;
					scratch1.z = vDelta.z * -2;
					vPoint2.x += scratch1.x;
					vPoint2.y += scratch1.y;
					vPoint2.z += scratch1.z;
				}
			} else {
				if (!p2.moveable) {
					scratch1.x = vDelta.x * 2;
					scratch1.y = vDelta.y * 2;
					scratch1.z = vDelta.z * 2;
					vPoint1.x += scratch1.x;
					vPoint1.y += scratch1.y;
					vPoint1.z += scratch1.z;
				} else {
					vPoint1.x += vDelta.x;
					vPoint1.y += vDelta.y;
					vPoint1.z += vDelta.z;
					scratch1.x = vDelta.x * -1;
					scratch1.y = vDelta.y * -1;
					scratch1.z = vDelta.z * -1;
					vPoint2.x += scratch1.x;
					vPoint2.y += scratch1.y;
					vPoint2.z += scratch1.z;
				}
			}
		}
	}// satisfy

	/**
	 * satisfy Constraint with p1 non-moveable
	 * 
	 * @param con
	 */
	private void satisfyConstraintOneWay(StickConstraint con) {
		VerletParticle p1 = particles.get(con.getParticle1());
		VerletParticle p2 = particles.get(con.getParticle2());
		Vector3f vPoint1 = p1.currentPosition;
		Vector3f vPoint2 = p2.currentPosition;
		vDelta.set(vPoint1);
		vDelta.sub(vPoint2);
		vDelta.scale(con.getRestDistanceSqr()
				/ (vDelta.dot(vDelta) + con.getRestDistanceSqr()) - 0.5f);
		scratch1.set(vDelta);
		scratch1.scale(-2);
		p2.moveCurrentPosition(scratch1);
	}//satisfyConstraintOneWay

	@Override
	public void waterLevelUpdate(float waterLevel) {
		if (floatsOnWater) {
			for (int i = 0; i < particles.size(); i++) {
				VerletParticle p = particles.get(i);
				Vector3f particleExternalForces = particlesExternalForces.get(i);
				if (p.currentPosition.y < waterLevel) {
					if (p.collidable && p.moveable) {
						// another optimization... assuming the water vector does not change after init
						if (particleExternalForces.y <= 0.0f) {
							Vector3f waterForce = Cosmic.setScratch1(PhysicsComponentManager.waterForce);
							waterForce.scale(buoyancy);
							particleExternalForces.set(waterForce);
						}
						p.scaleVelocity(PhysicsComponentManager.waterDamp);
					}
				} else {
					Vector3f waterForce = Cosmic.setScratch1(PhysicsComponentManager.waterForce);
					waterForce.scale(buoyancy);
					// Only a force equal to the water force is cleared, so other external forces
					// survive leaving the water.
					if (particleExternalForces.isEquivalent(waterForce)) {
						particleExternalForces.set(0.0f, 0.0f, 0.0f);
					}
				}
			}
		}
	}

	@Override
	public boolean isInWater() {
		Environment env = Environment.get();
		if (env != null) {
			float waterLevel = env.getWaterLevel();
			for (int i = 0; i < particles.size(); i++) {
				VerletParticle p = particles.get(i);
				if (p.currentPosition.y < env.getWaterLevel()) {
					Vector3f pos = scratch1;
					pos.set(p.currentPosition);
					// A particle below the water level counts only if the position after
					// pickEnvironment is still below it.
					env.pickEnvironment(pos);
					if (pos.y < waterLevel) {
						return true;
					}
				}
			}
		}
		return false;
	}//isInWater

	/**
	 * These scratch vectors are shared by every instance, and their contents hold only until the
	 * next call that uses them. For example, getBounds(Vector3f) overwrites scratch1 and scratch2.
	 */
	public static final Vector3f scratch1 = new Vector3f();
	public static final Vector3f scratch2 = new Vector3f();
	public static final Vector3f scratch3 = new Vector3f();
	public static final Vector3f forceAccumulator = new Vector3f();
	private static Vector3f vDelta = new Vector3f();
	static float[] eatingAnimation = new float[5];

	public static void main(String[] args) {
		// test animation routine by printing out the results to screen
		float max = 0.6f;
		eatingAnimation[0] = 0.0f;
		eatingAnimation[1] = max * 1.0f;
		eatingAnimation[2] = max * 2.0f;
		eatingAnimation[3] = max * 1.0f;
		eatingAnimation[4] = 0.0f;

		float[] joints = new float[5];
		for (int i = 0; i < 5; i++) {
			joints[i] = 1;
		}
		// Every entry advances by 0.01 per step, so the five joints keep their initial phase gaps
		// and each value stays between 0 and 2.
		for (float num = 0.0f ; num < 3.0f ; num+=0.01f) {
			// raise by delta time
			for (int i = 0; i < 5; i++) {
				eatingAnimation[i] += 0.01f;
			}
			for (int i = 0; i < 5; i++) {
				joints[i] = (float) Math.sin(eatingAnimation[i]) + 1.0f;
			}
			System.out.println("anim sin values: " + Arrays.toString(joints));
		}
	}

	public List<StickConstraint> getConstraints() {
		return constraints;
	}

	/**
	 * Remove single constraint (does not remove associated particles)
	 * @param c
	 */
	public void removeConstraint(StickConstraint c) {
		constraints.remove(c);
	}

	/**
	 * Remove one or more constraints (does not remove associated particles)
	 */
	public void removeConstraint(List<StickConstraint> c) {
		constraints.removeAll(c);
	}

	/**
	 * Remove particles from body - will also remove any associated constraint
	 * @param selectedParticles indices of the particles to remove
	 */
	public void removeParticles(List<Integer> selectedParticles) {
		// The visualizer holds the particle and constraint lists, so it is dropped before they
		// change.
		deactivateAndNullVisualizer();
		List<StickConstraint> removeCList = new ArrayList<StickConstraint>();
		// collect constraints that use any of the selected particles
		for (int i = 0; i < constraints.size(); i++) {
			StickConstraint con = constraints.get(i);
			// Constraints touching a removed particle are deleted first, and the remaining ones
			// are renumbered below.
			if (selectedParticles.contains(con.getParticle1()) || selectedParticles.contains(con.getParticle2())) {
				removeCList.add(con);
			}
		}
		System.out.println("Removing constraints: " + removeCList.size());
		constraints.removeAll(removeCList);
		List<VerletParticle> removeList = new ArrayList<VerletParticle>(
				selectedParticles.size());
		int i;
		for (i = 0; i < selectedParticles.size(); i++) {
			removeList.add(particles.get(selectedParticles.get(i)));
		}
		// map all existing particles to their current index
		Map<Integer, VerletParticle> particleIndexMap = new HashMap<Integer, VerletParticle>();
		for (i = 0; i < particles.size(); i++) {
			particleIndexMap.put(i, particles.get(i));
		}
		System.out.println("Removing particles: " + removeList.size());
		// remove particles
		particles.removeAll(removeList);
		// keep external forces parallel to particles
		for (i = particlesExternalForces.size() - 1; i >= 0; i--) {
			if (selectedParticles.contains(i)) {
				particlesExternalForces.remove(i);
			}
		}
		// fix constraints with new indexing
		for (i = 0; i < constraints.size(); i++) {
			StickConstraint con = constraints.get(i);
			con.setParticle1(particles.indexOf(particleIndexMap.get(con.getParticle1())));
			con.setParticle2(particles.indexOf(particleIndexMap.get(con.getParticle2())));
		}
	}//removeParticles

	/**
	 * clear external forces on all particles
	 */
	public void clearExternalForces() {
		for (int i = 0; i < particlesExternalForces.size(); i++) {
			particlesExternalForces.get(i).set(0f, 0f, 0f);
		}
	}

	/**
	 * Get the number of iterations to apply constraints within each update
	 */
	public int getNumberOfIterations() {
		return numberOfIterations;
	}

	/**
	 * Set the number of iterations to apply constraints within each update
	 */
	public void setNumberOfIterations(int numberOfIterations) {
		this.numberOfIterations = numberOfIterations;
	}
	
	/**
	 * Enable/Disable particle body and notify the physics component.
	 * Enabling is immediate; a state change otherwise only happens after
	 * more than 60 repeated requests.
	 */
	@Override
	public void setEnabled(boolean _enabled) {

		// Enabling sets enabled first, so the comparison below is false and no counting happens.
		if (_enabled) {
			disableCount = 0;
			enabled = true;
			PhysicsComponent pc = entity.physicsComponent;
			if (pc != null) {
				pc.onBodyEnabled(_enabled);
			}
		}
		if (enabled != _enabled) {
			// The post-increment compares the old count, so the change happens on the 62nd
			// request. The count is reset only by a change or by enabling, so the requests need
			// not come in consecutive frames.
			if (disableCount++ > 60) {
				disableCount = 0;
				enabled = _enabled;
				PhysicsComponent pc = entity.physicsComponent;
				if (pc != null) {
					// only disable if we have disableable set to true
					if ((!_enabled && !pc.canBeDisabled()) || !disableable) {
						enabled = true;
					} else {
						pc.onBodyEnabled(enabled);
					}
				}
			}
		}
	}

	public ParticleBodyTransformDelegate getTransformDelegate() {
		return transformDelegate;
	}

	public ParticleBodyUpdateDelegate getUpdateDelegate() {
		return updateDelegate;
	}

	/**
	 * stuff for editing anim nodes (all particles are anim nodes)
	 */

	public void toggleParticlesMoveableState(List<Integer> selectedParticles) {
		for (int j = 0; j < selectedParticles.size(); j++) {
			particles.get(selectedParticles.get(j)).moveable = !particles.get(selectedParticles.get(j)).moveable;
		}
	}//toggleParticlesMoveableState

	public void setParticlesMoveableState(List<Integer> selectedParticles, boolean state) {
		for (int j = 0; j < selectedParticles.size(); j++) {
			particles.get(selectedParticles.get(j)).moveable = state;
		}
	}

	// unflag all
	public void clearParticlesMoveableState() {
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).moveable = false;
		}
	}

	/**
	 * Returns true if a constraint exists between the two indices (reverse
	 * check)
	 * 
	 */
	public boolean isConstraintExists(int particleIndex1, int particleIndex2) {
		for (int i = 0; i < constraints.size(); i++) {
			if ((constraints.get(i).getParticle1() == particleIndex1
					&& constraints.get(i).getParticle2() == particleIndex2)
					|| (constraints.get(i).getParticle2() == particleIndex1 && constraints
							.get(i).getParticle1() == particleIndex2))
				return true;
		}

		return false;
	}//isConstraintExists

	public void dumpConstraints() {
		System.out.println("Number of constraints: " + constraints.size());
		for (int i = 0; i < constraints.size(); i++) {
			System.out.println(constraints.get(i).getParticle1() + " "
					+ constraints.get(i).getParticle2() + " rest length: "
					+ constraints.get(i).getRestDistance());
		}
	}//dumpConstraints

	public void calculateCenter(Vector3f center) {
		center.set(0, 0, 0);
		for (int i = 0; i < particles.size(); i++) {
			center.add(particles.get(i).currentPosition);
		}
		// With no particles the center stays at the origin.
		if (particles.size() > 0) {
			center.scale(1.0f / particles.size());
		}
	}// calculateCenter

	/**
	 * Get min and max point on body
	 */
	public void getBounds(Vector3f min, Vector3f max) {
		// With no particles, min and max are left as passed in.
		if (particles.size() > 0) {
			min.set(particles.get(0).currentPosition);
			max.set(particles.get(0).currentPosition);
		}
		int size = particles.size();
		for (int i = 0; i < size; i++) {
			Vector3f particlePos = particles.get(i).currentPosition;
			if (particlePos.x > max.x) {
				max.x = particlePos.x;
			}
			if (particlePos.y > max.y) {
				max.y = particlePos.y;
			}
			if (particlePos.z > max.z) {
				max.z = particlePos.z;
			}
			if (particlePos.x < min.x) {
				min.x = particlePos.x;
			}
			if (particlePos.y < min.y) {
				min.y = particlePos.y;
			}
			if (particlePos.z < min.z) {
				min.z = particlePos.z;
			}
		}
	}// getBounds
	
	/**
	 * set Sphere center - return sphere radius
	 */
	public float getBounds(Vector3f sphereCenterOut) {
		// use scratch1 and scratch2
		getBounds(scratch1, scratch2);
		Vector3f min = scratch1;
		Vector3f max = scratch2;
		// The center is the midpoint of the axis-aligned box and the radius is half its diagonal.
		// Min (0,0,0) and max (2,2,1) give center (1,1,0.5) and radius 3/2 = 1.5.
		sphereCenterOut.x = (max.x + min.x) / 2;
		sphereCenterOut.y = (max.y + min.y) / 2;
		sphereCenterOut.z = (max.z + min.z) / 2;
		return (float) (0.5 * Math.sqrt((max.x - min.x) * (max.x - min.x)
		+ (max.y - min.y) * (max.y - min.y) + (max.z - min.z)
		* (max.z - min.z)));
	}

	public void getCenterOfSelectedParticles(List<Integer> selectedParticles,
			Vector3f center) {
		center.set(0, 0, 0);
		for (int i = 0; i < selectedParticles.size(); i++) {
			center.add(particles.get(selectedParticles.get(i)).currentPosition);
		}
		if (selectedParticles.isEmpty() == false) {
			center.scale(1.0f / selectedParticles.size());
		}
	}//getCenterOfSelectedParticles

	@Override
	public void setPosition(Vector3f pos) {
		teleport(pos);
	}

	/**
	 * Move entity (translate)
	 */
	public void moveParticles(Vector3f translation) {
		// move particles to new pos
		for (int i = 0; i < particles.size(); i++) {
			// Shifting both positions leaves each particle's velocity unchanged.
			particles.get(i).currentPosition.add(translation);
			particles.get(i).previousPosition.add(translation);
		}
	}

	@Override
	public void getPosition(Vector3f pos) {
		if (transformDelegate != null) {
			transformDelegate.getMatrix().getTranslation(pos);
		} else {
			// fall back
			pos.set(entity.collisionComponent.getBoundingSphere().center);
		}
	}

	@Override
	public Matrix getTransform() {
		// Returns null when there is no transform delegate.
		return (transformDelegate != null) ? transformDelegate.getMatrix() : null;
	}

	@Override
	public void getVelocity(Vector3f vel) {
		vel.set(0, 0, 0);
		for (int i = 0; i < particles.size(); i++) {
			vel.x += particles.get(i).currentPosition.x
					- particles.get(i).previousPosition.x;
			vel.y += particles.get(i).currentPosition.y
					- particles.get(i).previousPosition.y;
			vel.z += particles.get(i).currentPosition.z
					- particles.get(i).previousPosition.z;
		}
		// This is the average per-step displacement. With no particles, the zero vector is scaled
		// by infinity and the result becomes NaN.
		vel.scale(1.0f / particles.size());
	}//getVelocity
	
	/**
	 * Set velocity on all particles
	 * @param vel
	 */
	public void setVelocity(Vector3f vel) {
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).setVelocity(vel);
		}
	}//setVelocity
	
	/**
	 * Dislocate all particles by setting their relative position
	 * between previous and current by the direction vector
	 * @param direction
	 */
	public void dislocate(Vector3f direction) {
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).dislocate(direction);
		}
	}// dislocate
	
	/**
	 * Get total mass of all particles
	 */
	@Override
	public float getMass() {
		float mass = 0;
		for (int i = 0; i < particles.size(); i++) {
			mass += particles.get(i).mass;
		}
		return mass;
	}

	/**
	 * ******************************** stuff for editing body in game
	 * **************************************************************
	 */
	/**
	 * add more particles to body
	 * @param num
	 */
	public void addParticles(int num) {
		System.out.println("addParticles: " + num + " (current count: "+particles.size()+")");
		for (int i = 0; i < num; i++) {
			addParticle(new VerletParticle());
		}
	}

	/**
	 * @param verletParticle
	 */
	public void addParticle(VerletParticle verletParticle) {
		deactivateAndNullVisualizer();
		particles.add(verletParticle);
		// This keeps particlesExternalForces the same length as particles.
		particlesExternalForces.add(new Vector3f());
	}

	/**
	 * add constraint between two existing particles
	 * 
	 * @param particleIndex1
	 * @param particleIndex2
	 */
	public void addConstraint(int particleIndex1, int particleIndex2) {
		// The rest length is the current distance, so particle positions must be set before the
		// constraint is added.
		VerletParticle p1 = particles.get(particleIndex1);
		VerletParticle p2 = particles.get(particleIndex2);
		constraints.add(new StickConstraint(particleIndex1,
				particleIndex2, p1.currentPosition.distance(p2.currentPosition)));
	}
	
	/**
	 * initialize constraints between every particle pair - lots of it! 
	 */
	public void initializeWorstConstraints() {
		// This adds every pair once without checking for existing constraints: n particles give
		// n(n-1)/2 constraints, for example 45 for 10.
		for (int i = 0; i < particles.size(); i++) {
			for (int j = i + 1; j < particles.size(); j++) {
				float distance = particles.get(i).currentPosition.distance(particles.get(j).currentPosition);
				StickConstraint constraint = new StickConstraint(i, j, distance);
				constraints.add(constraint);
			}
		}
	}
	
	/**
	 * similar to above but set from a list of selected indices
	 * @param selectedParticles
	 * @param checkIfExists
	 */
	public void setAllPairsConstraints(List<Integer> selectedParticles, boolean checkIfExists) {
		int numConstraintsAdded = 0;
		for (int i = 0; i < selectedParticles.size(); i++) {
			for (int j = i + 1; j < selectedParticles.size(); j++) {
				int index1 = selectedParticles.get(i);
				int index2 = selectedParticles.get(j);
				boolean doIt = true;
				// The existence check matches either index order.
				if (checkIfExists) {
					if (!isConstraintExists(index1, index2)) {
						doIt = true;
					} else {
						doIt = false;
					}
				}
				if (doIt) {
					float distance = particles.get(index1).currentPosition.distance(particles.get(index2).currentPosition);
					StickConstraint constraint = new StickConstraint(index1, index2, distance);
					constraints.add(constraint);
					numConstraintsAdded++;
				}
			}
		}
		System.out.println("Made "+numConstraintsAdded+" constraints, there are now "+constraints.size()+ " constraints.");
	}//setAllPairsConstraints
	
	public void setConstraints(List<Integer> selected, int targetIndex, boolean checkIfExist) {
		int numConstraintsAdded = 0;
		for (Integer sel : selected) {
			boolean doIt = true;
			if (checkIfExist) {
				if (!isConstraintExists(sel, targetIndex)) {
					doIt = true;
				} else {
					doIt = false;
				}
			}
			if (doIt) {
				float distance = particles.get(sel).currentPosition.distance(particles.get(targetIndex).currentPosition);
				StickConstraint constraint = new StickConstraint(sel, targetIndex, distance);
				constraints.add(constraint);
				numConstraintsAdded++;
			}
		}
		System.out.println("Made "+numConstraintsAdded+" constraints, there are now "+constraints.size()+ " constraints.");
	}

	/**
	 * add ropes to the model: all particles link back to the center particle
	 */
	public void initializeCenterParticleAndConstraints(boolean moveable, int particleIndex) {
		// go through current particles and calculate the center
		Vector3f center = Cosmic.setScratch1(0, 0, 0);
		for (int i = 0; i < particles.size(); i++) {
			center.add(particles.get(i).currentPosition);
		}
		if (particles.size() > 0) {
			center.scale(1.0f / particles.size());
		}
		/*
		 * set up the center particle, immovable if requested
		 */
		VerletParticle centerParticle = particles.get(particleIndex);
		centerParticle.moveable = moveable;
		centerParticle.collidable = false;
		// The center particle is not collidable and carries almost no mass.
		centerParticle.mass = 1e-07f;
		int numConstraintsAdded = 0;
		int index = 0;
		for (int i = 0; i < particles.size(); i++) {
			
			VerletParticle particle = particles.get(index++);
			float distance = particle.currentPosition.distance(center);
			// The rest length is the distance to the mean of all particles, not to the center
			// particle's current position. The loop also adds a constraint for i == particleIndex
			// itself.
			StickConstraint constraint = new StickConstraint(particleIndex, i, distance);
			constraints.add(constraint);
			numConstraintsAdded++;
		}
		System.out.println("Made "+numConstraintsAdded+" constraints, there are now "+constraints.size()+ " constraints.");
	}//initializeCenterParticleAndConstraints
	
	public void initializeSphereConstraints(float radius, boolean allPairs, Vector3f rootTranslation, Vector3f scratch) {
		List<Integer> plist = new ArrayList<Integer>();
		for (int particleIndex = 0 ; particleIndex < particles.size() ; particleIndex++) {
			plist.add(particleIndex);
		}
		while(!plist.isEmpty()) {
			// The popped index is removed before the search, so each pair is considered once. With
			// allPairs set, the existence check keeps overlapping neighbourhoods from adding
			// duplicates.
			int index = plist.remove(plist.size() - 1);
			VerletParticle particle = particles.get(index);
			List<Integer> selected = getSelectedParticleIndecisBySphere(particle.currentPosition, radius, plist, rootTranslation, scratch);
			if (allPairs) {
				selected.add(index);
				setAllPairsConstraints(selected, true);
			} else {
				setConstraints(selected, index, false);
			}
		}
	}//initializeSphereConstraints

	public List<Integer> getSelectedParticleIndecisBySphere(
			Vector3f centerSelectionSphere, float centerSelectionSphereRadius,
			List<Integer> particleIndecis,
			Vector3f rootTranslation, Vector3f scratch) {
		System.out.println("Selection sphere located at "+centerSelectionSphere+" with the radius of "+centerSelectionSphereRadius);
		List<Integer> selectedSphereParticles = new ArrayList<Integer>();
		for (int i = 0 ; i < particleIndecis.size() ; i++) {
			int index = particleIndecis.get(i);
			// correct root translation
			scratch.set(rootTranslation);
			scratch.add(particles.get(index).currentPosition);
			// rootTranslation is added to the candidate positions only, not to the sphere center,
			// and the distance test is strict.
			if (scratch.distance(centerSelectionSphere) < centerSelectionSphereRadius) {
				selectedSphereParticles.add(index);
			}
		}
		System.out.println("Found "+selectedSphereParticles.size()+" particled selected by the sphere");
		return selectedSphereParticles;
	}

	public List<Integer> getSelectedParticleIndecisBySphere(
			Vector3f centerSelectionSphere, float centerSelectionSphereRadius,
			Vector3f rootTranslation, Vector3f scratch) {
		
		System.out.println("Selection sphere located at "+centerSelectionSphere+" with the radius of "+centerSelectionSphereRadius);
		List<Integer> selectedSphereParticles = new ArrayList<Integer>();
		for (int i = 0 ; i < particles.size() ; i++) {
			// correct root translation
			scratch.set(rootTranslation);
			scratch.add(particles.get(i).currentPosition);
			if (scratch.distance(centerSelectionSphere) < centerSelectionSphereRadius) {
				selectedSphereParticles.add(i);
			}
		}
		System.out.println("Found "+selectedSphereParticles.size()+" particled selected by the sphere");
		return selectedSphereParticles;
	}
	
	public void getSelectedParticleIndecisBySphere(
			Vector3f centerSelectionSphere, float centerSelectionSphereRadius,
			List<Integer> result) {
		
		result.clear();
		System.out.println("Selection sphere located at "+centerSelectionSphere+" with the radius of "+centerSelectionSphereRadius);
		for (int i = 0 ; i < particles.size() ; i++) {
			scratch1.set(particles.get(i).currentPosition);
			// Unlike the other overloads, this applies no root translation. It uses scratch1 and
			// clears result first.
			if (scratch1.distance(centerSelectionSphere) < centerSelectionSphereRadius) {
				result.add(i);
			}
		}
		System.out.println("Found "+result.size()+" particled selected by the sphere");
	}
	
	/**
	 ***********************************************************
	 * stuff for visualizing the particle body (BONES, CONSTRAINTS etc) for
	 * debug
	 ***********************************************************
	 */
	public CollisionTriangleResult getCth() {
		return collisionResult;
	}

	public ParticleBodyVisualizer getVisualizer() {
		// The visualizer is created lazily and attached to the debug root on the first request.
		if (visualizer == null) {
			visualizer = new ParticleBodyVisualizer(particles, constraints);
			activateVisualizer();
		}
		return visualizer;
	}

	@Override
	public void updateVisualizer(boolean enabled) {
		if (enabled) {
			getVisualizer();
			visualizer.getRoot().setRenderStop(false);
			visualizer.update();
		} else {
			if (visualizer != null) {
				visualizer.getRoot().setRenderStop(true);
			}
		}
	}//updateVisualizer
	
	/**
	 * Activate visualization
	 */
	@Override
	public void activateVisualizer() {
		if (visualizer != null) {
			CosmicDebug.debugRoot.addChild(visualizer.getRoot());
		}
	}//activateVisualizer

	/**
	 * Deactivate visualization
	 */
	@Override
	public void deactivateVisualizer() {
		if (visualizer != null) {
			CosmicDebug.debugRoot.removeChild(visualizer.getRoot());
		}
	}//deactivateVisualizer

	public void deactivateAndNullVisualizer() {
		deactivateVisualizer();
		visualizer = null;
	}

	/**
	 * Updates the physics data of a particle body
	 */
	public interface ParticleBodyUpdateDelegate extends Serializable {
		void update(float deltaTime, ParticleBody body);
	}

	/**
	 * Updates the transformation of a particle body
	 */
	public interface ParticleBodyTransformDelegate extends Serializable {
		Matrix getMatrix();

		boolean isUp();

		void updateTransform(ParticleBody body);
	}
}// class ParticleBody
