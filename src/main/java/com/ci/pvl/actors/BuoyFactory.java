package com.ci.pvl.actors;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.vecmath.Vector3f;

/**
 * Particle based buoy
 *
 */
public class BuoyFactory {
	/**
	 * Indices into the body's particle list. The transform delegate reads particles 0, 1, 3 and 4
	 * by number, so these positions must not change.
	 */
	public static final int p_backRight = 0;
	public static final int p_backLeft = 1;
	public static final int p_frontDriver = 2; 
	public static final int p_topHandle = 3;
	public static final int p_balancer = 4;
	public static final int p_balloon = 5;
	/**
	 * This index follows the order of the addConstraint calls: six base constraints, four pendulum
	 * constraints, then the balloon as the eleventh (index 10). Reordering or adding constraints
	 * before the balloon shifts it.
	 */
	public static final int con_balloon = 10; //Constraints 0 - 5 are the base, 6 - 9 the pendulum, 10 the balloon
	
	
	
	/**
	 * Used by the physics component to help define the particles. Takes an entity and initializes its physics component to a buoy particle body
	 *
	 */
	public static class PhysicsComponentBuoyConfiguration extends CosmicComponentConfiguration.PhysicsComponentConfiguration{
		private static final long serialVersionUID = 1L;
		public float mass = 1f;
		public boolean disableable = true;
		public float minAbsVelocity = .01f;
		public float scale = 1;
		public float balloonHeight = 1;
		public float balloonRaidus = 1;
		public Vector3f collisionBoundsOffset = new Vector3f(0, 0, 0);
		
		public PhysicsComponentBuoyConfiguration() {
		}
		
		/**
		 * Builds the six particle buoy body with its constraints and hands it to the entity's game component.
		 */
		public void initializeComponent(Entity entity)
		{
			BuoyParticleBodyUpdateDelegate update = new BuoyParticleBodyUpdateDelegate();
			// The delegate holds this same vector object, so later edits to it move the bounding
			// sphere offset as well.
			update.collisionBoundsOffset = this.collisionBoundsOffset;
			BuoyParticleBodyTransformDelegate s = new BuoyParticleBodyTransformDelegate();
			// The count of 6 matches the six p_ indices set below.
			ParticleBody physicsComponent = new ParticleBody(entity, s, update, 6);
			
			Vector3f backRight = new Vector3f(0.5f, 0, 0);
			Vector3f backLeft = new Vector3f(-0.5f,0, 0);
			Vector3f frontDriver = new Vector3f(0,  0, -1);
			// topHandle starts as the centroid of the three base points: x is (0.5 - 0.5 + 0)/3 =
			// 0 and z is -1/3. It is then lifted to y 1.5.
			Vector3f topHandle = new Vector3f(backRight);
			topHandle.add(backLeft);
			topHandle.add(frontDriver);
			topHandle.scale(.333333333f);
			topHandle.y = 1.5f; //Top Middle
			Vector3f balancer = new Vector3f(topHandle);
			balancer.y = -2.00f;
			Vector3f balloon = new Vector3f(topHandle);
			// balloonHeight is added before scaling, so it grows with scale; balloonRaidus below
			// does not.
			balloon.y += this.balloonHeight;
			
			// Scaling comes after the layout so the shape stays proportional. At scale 2,
			// topHandle is (0, 3, -0.667) and the balancer is (0, -4, -0.667).
			backRight.scale(scale);
			backLeft.scale(scale);
			frontDriver.scale(scale);
			topHandle.scale(scale);
			balancer.scale(scale);
			balloon.scale(scale);
			
			float radius = 0.5f * scale;
 			// At scale 1 the base particles get radius 0.5 and the top handle gets 0.85.
 			float mainCubeRadius = radius * 1.7f;
			VerletParticle p0 = new VerletParticle(backRight, true, true, radius, mass);
			VerletParticle p1 = new VerletParticle(backLeft, true, true, radius, mass);
			VerletParticle p2 = new VerletParticle(frontDriver, true, true, radius, mass);
			VerletParticle p3 = new VerletParticle(topHandle, true, true, mainCubeRadius, mass);
			// The balancer has zero radius and almost no mass.
			VerletParticle p4 = new VerletParticle(balancer, true, false, 0, 0.00001f);
			VerletParticle p5 = new VerletParticle(balloon, true, false, balloonRaidus, mass);
			
			physicsComponent.particles.set(p_backRight, p0); //0
			physicsComponent.particles.set(p_backLeft, p1); //1
			physicsComponent.particles.set(p_frontDriver, p2); //2
			physicsComponent.particles.set(p_topHandle, p3); //3
			physicsComponent.particles.set(p_balancer, p4); //4
			physicsComponent.particles.set(p_balloon, p5); //5
			
			
			//Cube
			physicsComponent.addConstraint(p_topHandle, p_backRight); // 3 to 0
			physicsComponent.addConstraint(p_topHandle, p_backLeft); // 3 to 1
			physicsComponent.addConstraint(p_topHandle, p_frontDriver); // 3 to 2
			physicsComponent.addConstraint(p_frontDriver, p_backRight); // 2 - 0
			physicsComponent.addConstraint(p_frontDriver, p_backLeft); // 2 - 1
			physicsComponent.addConstraint(p_backRight, p_backLeft); // 0 - 1
			
			//Pendulum
			physicsComponent.addConstraint(p_backRight, p_balancer); 
			physicsComponent.addConstraint(p_backLeft, p_balancer); 
			physicsComponent.addConstraint(p_frontDriver, p_balancer); 
			physicsComponent.addConstraint(p_topHandle, p_balancer); 
			
			//Balloon
			physicsComponent.addConstraint(p_topHandle, p_balloon); 
			// con_balloon must name the top-handle-to-balloon constraint added just above.
			physicsComponent.constraints.get(con_balloon).setDontMoveParticle1(true); //So this doesn't get moved by one particle adjust
			physicsComponent.setMaterial(new PhysicsMaterial(super.bounce, this.slide));
			physicsComponent.setMinAbsVelocity(minAbsVelocity);
			physicsComponent.setDisableable(disableable);
			physicsComponent.setFloatsOnWater(floatsOnWater);
			physicsComponent.setBuoyancy(buoyancy);
			// Without gravityOn no constant force is set, and update() then applies only external
			// forces.
			if (gravityOn)
			{
				physicsComponent.setConstantForce(PhysicsComponentManager.gravity);
			}
			entity.gameComponent.initializePhysicsComponent(physicsComponent);
		}
		
		
	}
	
	public static class BuoyParticleBodyTransformDelegate implements ParticleBody.ParticleBodyTransformDelegate
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Static scratch vectors shared by every instance. Their values only mean something during
		 * one updateTransform call.
		 */
		private static final Vector3f localX = new Vector3f(); // x side
		private static final Vector3f localY = new Vector3f(); // y up
		private static final Vector3f localZ = new Vector3f(); // z forward
		private final Matrix transform = new Matrix();
		
		public void updateTransform(ParticleBody body)
		{
			//This function assumes the following:
			//Edge 0 is perpendicular to Edge 1
			localX.set(body.particles.get(0).currentPosition);
			// X runs from backLeft to backRight, and Y from the balancer up to topHandle. At rest
			// this gives X (1,0,0), Y (0,1,0) and Z (0,0,1).
			localX.sub(body.particles.get(1).currentPosition);
			localX.normalize();
			
			localY.set(body.particles.get(3).currentPosition);
			localY.sub(body.particles.get(4).currentPosition);
			localY.normalize();
			
			
			localZ.cross(localX, localY);
			localZ.normalize();
			// Rebuilding X from Y and Z makes the three axes mutually perpendicular even when the
			// particles have bent the body. Y and Z are unit length and perpendicular, so X comes
			// out unit length too.
			localX.cross(localY, localZ);
			transform.setLocalX(localX);
			transform.setLocalY(localY);
			transform.setLocalZ(localZ);
			// The translation comes from the bounding sphere centre set in update(), offset
			// included, not from any particle.
			transform.setTranslation(body.entity.collisionComponent.getBoundingSphere().center);
			body.entity.collisionComponent.setTransform(transform);
		}
		
		public Matrix getMatrix()
		{
			return transform;
		}
		
		public boolean isUp()
		{
			// 0.707 is about cos 45°, so the body counts as up while its local Y axis tilts less
			// than 45 degrees from world up.
			return transform.getLocalYYComponent() > .707f; // < 45 degrees
		}
	}
	
	public static class BuoyParticleBodyUpdateDelegate implements ParticleBody.ParticleBodyUpdateDelegate
	{
		private static final long serialVersionUID = 1L;
		public boolean updateCollisionComponentRadius = false;
		public Vector3f collisionBoundsOffset = null;
		private int updateCount = 0;
	
		/**
		 * This performs verlet integration for the body and resolves environment collisions on an infrequent rotation
		 * by calling environmentCollisionProcess().
		 * <p>
		 * If {@link #updateCollisionComponentRadius} has been set to true, resolves and updates the {@link CollisionComponentSphere#setRadius(float) 
		 * collisionComponent's bounding sphere's radius} based on the bounding box of the ParticleBody.
		 * <p>
		 * If {@link #collisionBoundsOffset} has been set, offsets the bounding sphere center by the offset.
		 * 
		 * @param deltaTime
		 * @param body
		 */
		public void update(float deltaTime, ParticleBody body)
		{
			if (body.isEnabled())
			{
				float velDamp = body.getVelocityDamp();
				int i;
				
				for(i = 0; i < body.particles.size(); i++)
				{
					// The three NaN checks are tagged 0, 1 and 2. They tell whether the position
					// was already NaN on entry, before integration, or after it.
					if(Float.isNaN(body.particles.get(i).currentPosition.x))
					{
						System.out.println("0DefaultParticleBodyUpdateDelegate.update Particle " + i + " is NaN");
					}
					// A constant force such as gravity reaches only moveable particles. External
					// forces are added to every particle.
					if(body.particles.get(i).moveable && body.isConstantForceOn())
					{
						ParticleBody.forceAccumulator.set(body.getConstantForce());
					}
					else
					{
						ParticleBody.forceAccumulator.set(0,0,0);
					}
					ParticleBody.forceAccumulator.add(body.particlesExternalForces.get(i));
					if(Float.isNaN(body.particles.get(i).currentPosition.x))
					{
						System.out.println("1DefaultParticleBodyUpdateDelegate.update Particle " + i + " is NaN");
					}
					body.particles.get(i).verletIntegration(velDamp,ParticleBody.forceAccumulator);
					if(Float.isNaN(body.particles.get(i).currentPosition.x))
					{
						System.out.println("2DefaultParticleBodyUpdateDelegate.update Particle " + i + " is NaN");
					}
				}
				
				// Writes straight into the bounding sphere centre. Because the centre is
				// recomputed here on every update, the offset below is added once per update and
				// never accumulates.
				float radius = getBounds(body, body.entity.collisionComponent.getBoundingSphere().center);
				if(collisionBoundsOffset != null)
				{
					body.entity.collisionComponent.getBoundingSphere().center.add(collisionBoundsOffset);
				}
				
				if(updateCollisionComponentRadius)
				{
					body.entity.collisionComponent.getBoundingSphere().setRadius(radius);
				}
				
				// Counts 1 to 5 and then resets, so the environment pass runs on every fifth
				// enabled update.
				updateCount++;
				if(updateCount > 4)
				{
					updateCount = 0;
					
					//Resolves environment collisions every fifth update.
					body.environmentCollisionProcess();
				}
				
				//Satisfies the constraints and resolves collisions every iteration as defined by numberOfIterations
				for(i = 0; i < body.getNumberOfIterations(); i++)
				{
					body.satisfyConstraints();
					body.environmentCollisionCheck();
				}
				
			}
		}
		
		/**
		 * Calculates and sets the center and returns the radius based on the bounds.
		 * 
		 * @param body The ParticleBody to get the bounds for 
		 * @param sphereCenterOut A vector to set as the center of the calculated bounding sphere.
		 * @return The radius of the bounding sphere.
		 */
		private float getBounds(ParticleBody body, Vector3f sphereCenterOut)
		{
			// Results go into the shared Cosmic scratch vectors and are read at once, before
			// anything else writes to them.
			getBounds(body,Cosmic.scratch1, Cosmic.scratch2);
			Vector3f min = Cosmic.scratch1;
			Vector3f max = Cosmic.scratch2;
			sphereCenterOut.x = (max.x + min.x)/2;
			sphereCenterOut.y = (max.y + min.y)/2;
			sphereCenterOut.z = (max.z + min.z)/2;
			// The radius is half the box diagonal. For min (-1,0,-1) and max (1,2,1) the centre is
			// (0,1,0) and the radius is 0.5 * sqrt(12), about 1.73.
			return (float) (.5 * Math.sqrt((max.x - min.x) * (max.x - min.x)
							+ (max.y - min.y)
							* (max.y - min.y) + (max.z - min.z)
							* (max.z - min.z)));
		}
		
		public void getBounds(ParticleBody body, Vector3f min, Vector3f max)
		{
			// With no particles, min and max keep whatever they held before.
			if(body.particles.size() > 0)
			{
				min.set(body.particles.get(0).currentPosition);
				max.set(body.particles.get(0).currentPosition);
			}
			
			Vector3f particlePos;
			// The loop stops before the last particle, so in a buoy the balloon at index 5 never
			// widens the bounds.
			for(int i=0, size = body.particles.size() - 1; i < size; i++)
			{
				particlePos = body.particles.get(i).currentPosition;
				if(particlePos.x > max.x)
				{
					max.x = particlePos.x;
				}
				if(particlePos.y > max.y)
				{
					max.y = particlePos.y;
				}
				if(particlePos.z > max.z)
				{
					max.z = particlePos.z;
				}
				if(particlePos.x < min.x)
				{
					min.x = particlePos.x;
				}
				if(particlePos.y < min.y)
				{
					min.y = particlePos.y;
				}
				if(particlePos.z < min.z)
				{
					min.z = particlePos.z;
				}
			}
		}
	}

	/**
	 * This class will handle the conditions of the SceneInstance's models
	 * Ensures the models are scaled and offset properly in the particle bodies
	 */
	public static class BuoyModelConditioner implements NodeProcessor
	{
		private static final long serialVersionUID = 1L;
		Buoy.BuoyConfiguration config;
		
		public BuoyModelConditioner(Buoy.BuoyConfiguration config)
		{
			this.config = config;
		}

		public boolean processNode(Node node)
		{
			Transform transform = node.getTransform();
			transform.getLocalMatrix().setScale(config.buoyModelScale); 
			// The Y offset is read from a static field, so every buoy model gets the same offset,
			// while the scale comes from this config.
			transform.getLocalMatrix().setTranslation(new Vector3f(0f, Buoy.BuoyConfiguration.buoyModelYOffset, 0f));
			// Marks the transform as changed, because its local matrix was edited in place.
			transform.dirty = true;
			return false;
		}
	}

	/**
	 * This class will handle the conditions of the SceneInstance's models
	 * Ensures the models are scaled properly in the particle bodies
	 */
	public static class ModelScaleConditioner implements NodeProcessor
	{
		private static final long serialVersionUID = 1L;
		float scale = 1f;
		
		public ModelScaleConditioner(float scale)
		{
			this.scale = scale;
		}

		public boolean processNode(Node node)
		{
			Transform transform = node.getTransform();
			transform.getLocalMatrix().setScale(scale); 
			transform.dirty = true;
			return false;
		}
	}

	/**
	 * This class will handle the conditions of the SceneInstance's models
	 * Ensures the models are scaled and offset properly in the particle bodies
	 */
	public static class ModelScaleAndYOffsetConditioner implements NodeProcessor
	{
		private static final long serialVersionUID = 1L;
		float scale = 1f;
		float yOffset = 0f;
		
		public ModelScaleAndYOffsetConditioner(float scale, float yOffset)
		{
			this.scale = scale;
			this.yOffset = yOffset;
		}

		public boolean processNode(Node node)
		{
			Transform transform = node.getTransform();
			transform.getLocalMatrix().setScale(scale); 
			transform.getLocalMatrix().setTranslation(new Vector3f(0f, yOffset, 0f));
			transform.dirty = true;
			return false;
		}
	}
}
