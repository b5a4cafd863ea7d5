/*
 * Builds a seven-particle Verlet body for a jet pack, the procedural scene it renders, and the
 * delegates that steer and pose that body each frame. buildBody lays out and links the particles,
 * and JetPackDriver.initialize then creates a separate drive handle below the front particle and
 * keeps references to the top and balancer particles, so it must run after the body exists. Each
 * physics step, JetPackBodyUpdateDelegate pulls the top particle toward the drive handle's height
 * plus the engine mode's offset and pulls the front particle toward the handle's x and z. It then
 * integrates the body, and integrates and clamps the drive handle against the world bounds,
 * terrain and water. JetPackBodyTransformDelegate then derives an orientation from the particles
 * and uses it for the collision, emitter and leg matrices. Both delegates reach the driver through
 * the entity's game object, which must implement HasJetPackDriver.
 */
package com.ci.pvl.actors;

import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.loaders.SceneManager;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * The JetPackFactory supports the build of the JetPackConfiguration Object
 * the Factory builds the scene from the ProceduralScene delegate
 * and the ParticleBody is built and updated in
 * particle body delegates here.
 *
 */

public class JetPackFactory {
    // particle indices of the jet pack body; the scratch vectors below are shared statically
    public static final int p_backRight = 0;
    public static final int p_backLeft = 1;
    public static final int p_frontDriver = 2;
    public static final int p_topHandle = 3;
    public static final int p_balancer = 4;
    public static final int p_rightLeg = 5;
    public static final int p_leftLeg = 6;

    /**
     * Names given to nodes of the procedural scene so they can be found by name in the built
     * graph.
     */
    public static final String node_jetpack = "JetPackModel";
    public static final String node_shield = "Shield";
    public static final String node_attractor = "Attractor";
	public static final String node_jetpack_emitterLeft = "EmitterLeft";
	public static final String node_jetpack_emitterRight = "EmitterRight";
 
    /**
     * Static scratch vectors shared by every instance of both delegates; their values only mean
     * something within a single call, except that localXkeep carries the body's x axis from the
     * orientation pass into the leg passes of the same updateTransform.
     */
    private static final Vector3f localX = new Vector3f();
    private static final Vector3f localXkeep = new Vector3f();
    private static final Vector3f localY = new Vector3f();
    private static final Vector3f localZ = new Vector3f();

    /**
     * The engine drive modes control the jetpack engine
     * Off, HoverLow, Dive, HoverHigh, Fly, 
     * They each specify a target engine height, and amount of xz control
     *
     */
    public enum Engine {
        /**
         * Off uses the one-argument constructor, so its drive offset and radius stay 0; because
         * setEngineMode copies driveYOffset into the driver, Off makes the top particle target the
         * drive handle's own height.
         */
        Off(0f), HoverLow(0.5f,0.5f,1f), Dive(1f,0.5f,1f), HoverHigh(1.5f,2f,1f), Fly(1.5f,2f,1f);

        public float driveYOffset = 0;
        public float driveRadius = 0;
        public float inputForceXZ;
        
        Engine(float inputForceXZ) {          
            this.inputForceXZ = inputForceXZ;
        }

        Engine(float inputForceXZ, float driveYOffset, float driveRadius) {
            this.inputForceXZ = inputForceXZ;
            this.driveYOffset = driveYOffset;
            this.driveRadius = driveRadius;
        }
    }

    /**
     * Holds the drive handle the jet pack chases, along with the engine mode and stun state
     *
     */
    public static class JetPackDriver implements Serializable {
        private static final long serialVersionUID = 1L;
        public VerletParticle driveHandle = null;
        public VerletParticle topHandle = null;
        public VerletParticle pickupHandle = null;
        /**
         * Starts at 2 and is used by initialize to place the drive handle 2 units below the front
         * particle; the first setEngineMode call replaces it with the mode's offset.
         */
        public float driveYOffset = 2f;
        public float driveScalar = 0.5f;
        public float driverTargetRadius = 1f;
        /**
         * Written by the update delegate after each drive handle collision check, so it describes
         * the previous physics step when update and the next step read it.
         */
        public boolean driverCollidedWithEnvironmentThisFrame = false;
        /**
         * Seconds the engine stays off after stun before update restarts it.
         */
        public float stunnedTime = 3f;
        public boolean cantSink = false;
        public boolean sink = false;

        private Engine engineMode = Engine.Off;
        private float stunnedTimer = 0f;
        public float stunnedSoundDelay = 0.7f;
        private boolean stunnedSound = false;
        private boolean stunned = false;

        public transient Entity leftLeg = null;
        public transient Entity rightLeg = null;

        public float driverBuoyancy = 1.5f;
        
        /**
         * Needs the body's particles already placed; the drive handle is a new particle outside
         * the body's list, so body integration never moves it and the update delegate integrates
         * it by hand, while topHandle and pickupHandle are the body's own particle objects.
         */
        public void initialize(ParticleBody body) {
            Vector3f driverPos = new Vector3f(body.particles.get(p_frontDriver).currentPosition);
            driverPos.y -= driveYOffset;
            
            float trackerSphereSize = driverTargetRadius;
            
            driveHandle = new VerletParticle(driverPos, true, trackerSphereSize);
            driveHandle.notifyEnvironmentHits = true;
            
            topHandle =  body.particles.get(p_topHandle);
            pickupHandle = body.particles.get(p_balancer);
        }

        /**
         * True for HoverLow, Dive and HoverHigh; Fly and Off count as not driving.
         */
        public boolean isDriving() {
            return engineMode != Engine.Fly && engineMode != Engine.Off;
        }

        /**
         * Measures from the top particle; for example, with top y 10, terrain 3 and water 5,
         * passing true gives 10 - 5 = 5 and false gives 7, and with no environment the terrain
         * height is taken as 0.
         */
        public float getJetPackHeightAboveGround(boolean considerWaterAsGround) {
            float height = topHandle.currentPosition.y;
            float groundHeight = 0;
            Environment env = Environment.get();
            if (env != null) {
                groundHeight = env.getCollisionTerrain().getHeight(topHandle.currentPosition.x, topHandle.currentPosition.z);

                float waterLevel = env.getWaterLevel();
                if (considerWaterAsGround && waterLevel > groundHeight) {
                    groundHeight = waterLevel;
                }
            }

            return height - groundHeight;
        }

        /**
         * Advances the stun timer by the frame's seconds; with the defaults the smoke sound plays
         * once after 0.7 s and the engine restarts in HoverHigh after 3 s.
         */
        public void update(float deltaTime) {
            if (stunned) {
                stunnedTimer += deltaTime;
                
                if (!stunnedSound && stunnedTimer > stunnedSoundDelay) {
                    GameAudio.playSound(GameAudio.Sounds.JetStunSmoke);
                    stunnedSound = true;
                }
                
                if (stunnedTimer > stunnedTime) {
                    System.out.println("Recovering from engine off, on the ground. engine mode was: " + engineMode);
                    
                    // The flag is cleared before setEngineMode because that method refuses all
                    // mode changes while stunned.
                    stunned = false;
                    setEngineMode(Engine.HoverHigh);
                    GameAudio.playSound(GameAudio.Sounds.JetActivate);
                }
            }
            
            // Uses the previous step's collision result, so a Fly drive handle that hit the
            // environment drops back to HoverHigh on the next frame.
            if (engineMode == Engine.Fly && driverCollidedWithEnvironmentThisFrame) {
                setEngineMode(Engine.HoverHigh);
            }
        }

        /**
         * Logs only real changes but applies the mode even when it is unchanged, which also resets
         * driveYOffset from the mode.
         */
        public void setEngineMode(Engine mode) {
            if (mode != engineMode) {
                System.out.println("Engine Mode: " + engineMode + " to: " + mode);
            }
            
            if (stunned) {
                System.out.println("Stunned canceled engine mode change!");
            } else {

                engineMode = mode;
                driveYOffset = engineMode.driveYOffset;
            }
        }

        public Engine getEngineMode() {
            return engineMode;
        }

        /**
         * Off is set before the flag is raised, since setEngineMode would reject it afterward; a
         * second stun while already stunned is ignored and does not restart the timer.
         */
        public void stun() {
            if (!stunned) {
                setEngineMode(Engine.Off);

                stunned = true;
                stunnedTimer = 0;
                stunnedSound = false;
            }
        }

        /**
         * Same recovery as the timed one in update, run early.
         */
        public void unStun() {
            if (stunned) {
                System.out.println("Recovering unStun, engine mode was: " + engineMode);
                
                stunned = false;
                setEngineMode(Engine.HoverHigh);
                GameAudio.playSound(GameAudio.Sounds.JetActivate);
            }
        }
        
        public boolean isStunned() {
            return stunned;
        }

        /**
         * Steps Off, HoverLow, HoverHigh, Fly; Fly and Dive are left unchanged.
         */
        public void engineModeUp() {
            if (engineMode == Engine.Off) {
                setEngineMode(Engine.HoverLow);
            } else if (engineMode == Engine.HoverLow) {
                setEngineMode(Engine.HoverHigh);
            } else if (engineMode == Engine.HoverHigh) {
                setEngineMode(Engine.Fly);
            }
        }

        /**
         * Steps Fly, HoverHigh, HoverLow, Off; Off and Dive are left unchanged.
         */
        public void engineModeDown() {
            if (engineMode == Engine.Fly) {
                setEngineMode(Engine.HoverHigh);
            } else if (engineMode == Engine.HoverHigh) {
                setEngineMode(Engine.HoverLow);
            } else if (engineMode == Engine.HoverLow) {
                setEngineMode(Engine.Off);
            }
        }
        
    }

    /**
     * The HasJetPackDriver Interface identifies objects
     * that have a JetPackDriver() that supports particle jet pack movement
     *
     */
    public interface HasJetPackDriver {
        public JetPackDriver getJetPackDriver();
    }
    
    /**
     * The JetPackProceduralScene Object builds the Scene associated with the JetPack Model
     *
     */
    public static class JetPackProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator {
        private static final long serialVersionUID = 1L;
        JetPack.JetPackConfiguration config = null;

        public JetPackProceduralScene(JetPack.JetPackConfiguration config) {
            this.config = config;
        }

        /**
         * Builds a fresh graph on each call, loading the configured model and adding the attractor
         * and shield nodes under one root.
         */
        public Node generateProceduralScene() {
            Node root = new Node("JetPack", new Transform());

            CosmicResource jetModel = new CosmicResource(config.jetpackModel);
            Node jetpackNode = SceneManager.getScene(jetModel);
            jetpackNode.setName(node_jetpack);
            // The model is turned 180 degrees about Y and lowered 1 unit under the root.
            jetpackNode.getTransform().getLocalMatrix().setRotation(new Vector3f(0,(float) Math.toRadians(180),0));
            jetpackNode.getTransform().getLocalMatrix().setTranslation(0,-1f,0);
            root.addChild(jetpackNode);

            // cel shade
            float outlineColor[] = new float[] {0,0,0};
            // Runs while the loaded model is the root's only child, so the attractor and shield
            // added after it are not in the tree at that point.
            SceneEffects.celShadeGeoemetryEffect(root, 0.04f, outlineColor, true);
            
            Node attractor = new Node(node_attractor, new Transform());
            attractor.getTransform().getLocalMatrix().setTranslation(0, -.8f, 0);
            
            root.addChild(attractor);        
                   
            // Blue debug sphere with its arguments 0.5 and 3, scaled by 2.2 on its local matrix.
            ShapeNode shieldSphere = new ShapeNode(node_shield, GeoUtils.getColorSphere(CosmicDebug.blue, 0.5f, 3));
            shieldSphere.getTransform().getLocalMatrix().setScale(2.2f);
            root.addChild(shieldSphere);
            
            return root;
        }

    }

    /**
     * The JetPackBodyUpdateDelegate is responsible for updating the Verlet physics
     * with a bias on the driverTarget to support the different JetPack engine modes
     * it is also responsible for the driver's collisions with the environment and water.
     *
     */
    public static class JetPackBodyUpdateDelegate extends ParticleBody.DefaultParticleBodyUpdateDelegate {

        private final Vector3f scratch         = new Vector3f();
        private final Vector3f tmpVelocity = new Vector3f();
        private final Vector3f tmpPosition = new Vector3f();
        private final Vector3f tmpVelocityY = new Vector3f();
        private final Vector3f tmpNormal    = new Vector3f();
 
        /**
         * Filled with the water force at the end of one update and added to the drive handle's
         * forces at the start of the next, so buoyancy lags one step.
         */
        Vector3f driverExternalForces = new Vector3f();

        /**
         * Keeps the vector object itself; buildBody passes a zero vector, and the transform
         * delegate adds it to the collision sphere center every frame.
         */
        public JetPackBodyUpdateDelegate(Vector3f collisionBoundsOffset) {
            super();

            updateCollisionComponentRadius = false;
            this.collisionBoundsOffset = collisionBoundsOffset;
        }

        /**
         * Order matters: steer the top and front particles, damp velocities, integrate the body,
         * then integrate and constrain the drive handle, whose collision and water results feed
         * the next call.
         */
        public void update(float deltaTime, ParticleBody body) {
            JetPackDriver jetpack = ((HasJetPackDriver)body.entity.gameComponent.getGameObject()).getJetPackDriver();

            float driveScalar = jetpack.driveScalar;

            // pull driver toward drive target

            VerletParticle drive = jetpack.driveHandle;
            VerletParticle front = body.particles.get(p_frontDriver);
            VerletParticle top = body.particles.get(p_topHandle);

            // move the top handle toward the drive particle's height plus the drive offset
            float target = drive.currentPosition.y+jetpack.driveYOffset;
            // Both branches move the top particle by (target - y) * driveScalar; for example, with
            // drive y 0 and offset 1.5 the target is 1.5, and a top at 3.5 with scalar 0.5 moves
            // by -1.0 to 2.5.
            float topYOffset = 0;
            if (target > top.currentPosition.y) {
                topYOffset = (target-top.currentPosition.y) * driveScalar;
            } else {
                topYOffset = -(top.currentPosition.y - target) * driveScalar;
            }
            if (jetpack.engineMode == Engine.Dive) {
                topYOffset = -(top.currentPosition.y - target) * driveScalar; // use nearly the same algo to dive...
            }
            top.currentPosition.y = top.currentPosition.y + topYOffset;

            // make the front chase the drive handle in x and z
            target = drive.currentPosition.x;
            // Same fractional approach in x: with scalar 0.5, a front at x 0 and handle at x 4
            // moves to 2.
            if (target > front.currentPosition.x) {
                front.currentPosition.x = front.currentPosition.x + (target-front.currentPosition.x) * driveScalar;
            } else {
                front.currentPosition.x = front.currentPosition.x - (front.currentPosition.x-target) * driveScalar;
            }

            target = drive.currentPosition.z;
            if (target > front.currentPosition.z) {
                front.currentPosition.z = front.currentPosition.z + (target-front.currentPosition.z) * driveScalar;
            } else {
                front.currentPosition.z = front.currentPosition.z - (front.currentPosition.z-target) * driveScalar;
            }

            body.particles.get(p_frontDriver).getVelocity(scratch);
            body.particles.get(p_frontDriver).setVelocity(scratch);
            body.particles.get(p_topHandle).getVelocity(scratch);
            body.particles.get(p_topHandle).setVelocity(scratch);
            
            // add a bit of damping to the back particles
            body.particles.get(p_backRight).getVelocity(scratch);
            scratch.x *= 0.90f;
            scratch.y *= 0.90f;
            scratch.z *= 0.90f;
            body.particles.get(p_backRight).setVelocity(scratch);

            body.particles.get(p_backLeft).getVelocity(scratch);
            scratch.x *= 0.90f;
            scratch.y *= 0.90f;
            scratch.z *= 0.90f;
            body.particles.get(p_backLeft).setVelocity(scratch);
            
            // The balancer keeps 95% of its velocity and gains -0.085 downward; since the
            // top-to-balancer direction is the body's up axis in the transform delegate, this
            // extra pull helps keep the pack upright.
            body.particles.get(p_balancer).getVelocity(scratch);
            scratch.x *= 0.95f;
            scratch.y *= 0.95f;
            scratch.z *= 0.95f;
            scratch.y += -0.085f; // let the balancer fall a bit faster
            body.particles.get(p_balancer).setVelocity(scratch);

            body.particles.get(p_rightLeg).getVelocity(scratch);
            body.particles.get(p_rightLeg).setVelocity(scratch);
            body.particles.get(p_leftLeg).getVelocity(scratch);
            body.particles.get(p_leftLeg).setVelocity(scratch);

            // Because Verlet velocity is the difference of current and previous positions, the
            // direct position nudges above also act as velocity during this integration.
            super.update(deltaTime, body);
            
            // ********
            VerletParticle driver = jetpack.driveHandle;

            // integrate the driver manually, outside of the particle body
            driver.getVelocity(localX);
            
            // Only horizontal drive handle motion is damped here; its vertical motion is left to
            // integration and the ground and water handling below.
            localX.x *= 0.95f;
            localX.z *= 0.95f;
            driver.setVelocity(localX);
            
            // The flag comes from the previous step's collision check, so accumulated input force
            // is dropped for one step after a hit.
            if (jetpack.driverCollidedWithEnvironmentThisFrame) {
                localX.set(0,0,0); // Don't accelerate player if colliding with env, player decides to accelerate
            } else {
                localX.set(ParticleBody.forceAccumulator);
            }
            
            localX.add(driverExternalForces); // apply external forces too: ie. water only

            // Uses the body's velocity damping with the force chosen above, outside the body's own
            // integration.
            driver.verletIntegration(body.getVelocityDamp(), localX);

            // make sure we aren't going down the well...
            tmpPosition.set(driver.currentPosition);

            // With no environment the allowed radius is 100; otherwise it is 70% of the collision
            // bounding sphere, e.g. 100 becomes 70.
            float size = 100;
            if (Environment.get() != null) {
                size = Environment.get().getCollisionComponent().getBoundingSphere().radius;
                size *= 0.7f;  // don't let the jet pack get too close to the edge
            }
            if (tmpPosition.lengthSquared() > size*size) {
                // we are going too far outside the bubble, damp this..
                tmpNormal.set(tmpPosition);
                tmpNormal.negate();

                // The returned magnitude is used as the drive handle's distance from the origin,
                // and tmpNormal now points back toward the origin.
                float mag = tmpNormal.normalizeMag();
                driver.getVelocity(tmpVelocity);
                float dotY = tmpNormal.dot(tmpVelocity);
                // Only outward motion is pushed back, by (distance - size) * 0.01 times the inward
                // speed, with at least 0.1 of inward speed assumed; e.g. size 70, distance 80 and
                // outward speed 0.5 give 0.1 * 0.5 = 0.05 inward, while outward speed 0.02 is
                // raised to 0.1, giving 0.01.
                if (dotY < 0) {
                    mag = (mag-size) * 0.01f;
                    if (dotY > -0.1f) {
                        dotY = -0.1f;
                    }
                    dotY *= mag;
                    
                    tmpVelocityY.set(tmpNormal);
                    tmpVelocityY.scale(-dotY);
                    driver.moveCurrentPosition(tmpVelocityY);
                }
            }
            
            
            // Stored for the next step's force choice and for JetPackDriver.update's Fly fallback.
            boolean result = driver.checkEnvironmentCollision(body.getCth(), body.getMaterial());
            jetpack.driverCollidedWithEnvironmentThisFrame = result;
            
            localX.set(driver.currentPosition);
            float driverHeight = localX.y;
            
            // pick writes into localX, whose y is then taken as the ground height under the drive
            // handle.
            Environment.pick(localX);
            float groundHeight = localX.y;

            // Let the driver interact with the water.
            driverExternalForces.set(0,0,0);
            if (Environment.get() != null) {
                float waterLevel = Environment.get().getWaterLevel();
                
                if (groundHeight < waterLevel) {
                    // cantSink treats the water surface as ground, so the final clamp keeps the
                    // handle one radius above the water.
                    if (jetpack.cantSink) {
                        groundHeight = waterLevel;  
                    } else if (driverHeight < waterLevel && !jetpack.sink) {                        
                        Vector3f waterForce = Cosmic.setScratch1(PhysicsComponentManager.waterForce);
                        waterForce.scale(jetpack.driverBuoyancy);
                        driverExternalForces.set(waterForce); // buoyancy
                        if (driverHeight < waterLevel - 1f) {
                            driver.scaleVelocity(PhysicsComponentManager.waterDamp);   
                        }                                             
                    } else {
                        driverExternalForces.set(0,0,0);
                    }
                        
                }
            }
            
            // Keeps the handle resting on the ground: with radius 1 and ground 2, a handle at y
            // 2.5 is raised to 3.
            if (driverHeight < driver.radius + groundHeight) {
                driver.currentPosition.y = driver.radius + groundHeight;
            }

        }

    }

    /**
     * The JetPackBodyTransformDelegate is responsible for creating the Matrix that will set the
     * game object Transform, it supports the render component and the CollisionComponent 
     *
     */
    public static class JetPackBodyTransformDelegate implements ParticleBody.ParticleBodyTransformDelegate {
        private final Matrix transform      = new Matrix();
        private final Matrix transform2      = new Matrix();
        private final Matrix transformRot      = new Matrix();
        private final Vector3f scratch1 = new Vector3f();
        private final Vector3f lastValidVelocityDir = new Vector3f(0,0,-1);
        
        ParticleGroup pg = null;
        
        Vector3f offsetL = new Vector3f(-0.025f,-1f,-0.05f);
        Vector3f offsetR = new Vector3f(0.025f,-1f,-0.05f);
        
        float maxVelo = 0;
        
        /**
         * Requires Environment.get() to return an environment, since the particle group is
         * attached to its render root here; transform2 is handed to the factory once and is later
         * rewritten in place, not replaced.
         */
        public JetPackBodyTransformDelegate() {
        	transformRot.setRotation(new Vector3f((float)Math.toRadians(90),0,0));
        	
        	pg = ParticleSystemFactory.makeJetFXSpeedRail(1f, 1.5f, transform2, 0);
        	Environment.get().getRenderComponent().getRoot().addChild(pg.getSceneInstance());
        	
        }
        
        /**
         * Builds an orthonormal frame from the particles, then reuses transform for the collision
         * matrix and for each leg matrix in turn.
         */
        public void updateTransform(ParticleBody body) {
            JetPackDriver jetpack = ((HasJetPackDriver)body.entity.gameComponent.getGameObject()).getJetPackDriver();

            localZ.set(body.particles.get(p_backRight).currentPosition);
            localZ.add(body.particles.get(p_backLeft).currentPosition);
            localZ.scale(0.5f);
            // Local Z points from the front particle toward the midpoint of the two back
            // particles.
            localZ.sub(body.particles.get(p_frontDriver).currentPosition);
            localZ.normalize();

            localY.set(body.particles.get(p_topHandle).currentPosition);
            localY.sub(body.particles.get(p_balancer).currentPosition);
            localY.normalize();

            // X comes from Y cross Z, then Z is rebuilt from X cross Y so all three axes are
            // perpendicular even when the raw Z was not perpendicular to Y.
            localX.cross(localY, localZ);
            localX.normalize();
            localXkeep.set(localX);

            localZ.cross(localX, localY);
            transform.setLocalX(localX);
            transform.setLocalY(localY);
            transform.setLocalZ(localZ);
            transform.setTranslation(0, 0, 0);

            // build the emitter matrix, placed just below the top handle
            transform2.set(transform); // rotation
            // Copies the rotation-only matrix, then places the emitter 0.6 below the top handle.
            transform2.setTranslation(jetpack.topHandle.currentPosition.x , jetpack.topHandle.currentPosition.y - 0.6f, jetpack.topHandle.currentPosition.z );
            
            // Speed rail gives particles lifetime 8 with velocity applied, plain glow gives
            // lifetime 4 without it, and no glow stops automatic emission.
            if (PvL.getLevel().getJetPack().isGlowing()) {
            	if (PvL.getLevel().getJetPack().isSpeedRail()) {
            		pg.lifetime = 8;
                	pg.applyVelocity = true;
            	} else {
            		pg.lifetime = 4;
                	pg.applyVelocity = false;	
            	}
            	
                pg.setAutoEmit(true);
            } else {
                pg.setAutoEmit(false);
            }

            // left and right offset, from the collision bounds
            transform.setTranslation(jetpack.topHandle.currentPosition);
            // The collision transform is centered on the top handle, then its bounding sphere
            // center is shifted by the update delegate's offset.
            body.entity.collisionComponent.setTransform(transform);
            body.entity.collisionComponent.getBoundingSphere().center.add(((ParticleBody.DefaultParticleBodyUpdateDelegate)body.getUpdateDelegate()).collisionBoundsOffset);

            // Reset every frame because transformPoint rewrites them in place; only these values
            // matter, not the field initializers.
            offsetL.set(-0.02f, -1f, -0.05f);
            offsetR.set(0.02f, -1f, -0.05f);
            transform.transformPoint(offsetL);
            transform.transformPoint(offsetR);
            
            // The leg passes use the negated body x axis, which flips the sign of the leg frames'
            // Z axis.
            localXkeep.negate();
            
            if (jetpack.leftLeg != null) {
                localY.set(body.particles.get(p_backLeft).currentPosition);
                localY.sub(body.particles.get(p_leftLeg).currentPosition);
                localY.negate();

                // Removes the part of the back-to-leg vector along the body's x axis, so each leg
                // only swings in the body's Y-Z plane.
                float proj = localY.dot(localXkeep);
                Vector3f tmpX = new Vector3f(localXkeep);

                tmpX.scale(proj);
                localY.sub(tmpX);

                // Writes the projected position back into the leg particle, changing physics state
                // as well as the rendered pose.
                body.particles.get(p_leftLeg).currentPosition.set(body.particles.get(p_backLeft).currentPosition);
                body.particles.get(p_leftLeg).currentPosition.add(localY);

                localY.set(body.particles.get(p_backLeft).currentPosition);
                localY.sub(body.particles.get(p_leftLeg).currentPosition);
                localY.normalize();

                // Builds the leg frame with Y pointing from the leg to its back particle, then
                // places it at the transformed left offset.
                localZ.cross(localXkeep, localY);
                localZ.normalize();

                localX.cross(localY, localZ);
                transform.setLocalX(localX);
                transform.setLocalY(localY);
                transform.setLocalZ(localZ);
                transform.setTranslation(offsetL);

                RenderComponentSceneGraph rc = ((RenderComponentSceneGraph)jetpack.leftLeg.renderComponent);
                // The leg entity's render root gets the matrix by value and is marked dirty so it
                // is recomputed.
                rc.getRoot().getTransform().getLocalMatrix().set(transform);
                rc.getRoot().transform.dirty = true;
            } // (leftLeg)

            // Mirrors the left leg using the back-right and right-leg particles and offsetR.
            if (jetpack.rightLeg != null) {
                localY.set(body.particles.get(p_backRight).currentPosition);
                localY.sub(body.particles.get(p_rightLeg).currentPosition);
                localY.negate();

                float proj = localY.dot(localXkeep);
                Vector3f tmpX = new Vector3f(localXkeep);

                tmpX.scale(proj);
                localY.sub(tmpX);

                body.particles.get(p_rightLeg).currentPosition.set(body.particles.get(p_backRight).currentPosition);
                body.particles.get(p_rightLeg).currentPosition.add(localY);

                localY.set(body.particles.get(p_backRight).currentPosition);
                localY.sub(body.particles.get(p_rightLeg).currentPosition);
                localY.normalize();

                localZ.cross(localXkeep, localY);
                localZ.normalize();

                localX.cross(localY, localZ);
                transform.setLocalX(localX);
                transform.setLocalY(localY);
                transform.setLocalZ(localZ);
                
                transform.setTranslation(offsetR);

                RenderComponentSceneGraph rc = ((RenderComponentSceneGraph)jetpack.rightLeg.renderComponent);
                rc.getRoot().getTransform().getLocalMatrix().set(transform);
                rc.getRoot().transform.dirty = true;
            } // rightLeg
            
            
        } // updateTransform

        public Matrix getMatrix() {
            return transform;
        }

        /**
         * The jet pack body always reports itself as upright.
         */
        public boolean isUp() {
            return true;
        }
    } // delegate

    /**
     * The PhysicsBodyJetPackConfiguration answers the initializeComponent call
     * used to build and initialize the jet pack ParticleBody.
     *
     */
    public static class PhysicsBodyJetPackConfiguration extends CosmicComponentConfiguration.PhysicsComponentConfiguration {
        private static final long serialVersionUID = 1L;

        public boolean disableable = true;
        public Vector3f startLocation = new Vector3f();

        public PhysicsBodyJetPackConfiguration() {
            super();
        }

        /**
         * Builds the body at startLocation and applies the inherited bounce, slide, water and
         * gravity settings, then hands the body to the entity's game component.
         */
        public void initializeComponent(Entity entity) {
            ParticleBody pbody = buildBody(entity, startLocation);

            pbody.setMaterial(new PhysicsMaterial(bounce, slide));
            pbody.setDisableable(disableable);
            pbody.setFloatsOnWater(floatsOnWater);
            if (gravityOn) {
                pbody.setConstantForce(PhysicsComponentManager.gravity);
            } else {
                pbody.setConstantForce(Cosmic.zero);
            }

            entity.gameComponent.initializePhysicsComponent(pbody);
        }

    } // PhysicsBodyJetPackConfiguration

	/**
	 * Creates a body with seven slots, fills each slot by index, shifts all particles to
	 * rootPosition, and links them with twelve constraints.
	 */
	public static ParticleBody buildBody(Entity entity, Vector3f rootPosition) {
        Vector3f collisionBoundsOffset = new Vector3f(0,0,0);

        ParticleBody body = new ParticleBody(entity, new JetPackBodyTransformDelegate(), new JetPackBodyUpdateDelegate(collisionBoundsOffset), 7);

        Vector3f p0 = new Vector3f(0.5f, 0, 0);
        Vector3f p1 = new Vector3f(-0.5f, 0, 0);
        Vector3f p2 = new Vector3f(0, 0, -1);
        Vector3f p3 = new Vector3f(p0);
        p3.add(p1);
        p3.add(p2);
        // The top particle sits above the centroid of the two back particles and the front
        // particle: (0.5 - 0.5 + 0) / 3 = 0 in x, -1 / 3 in z, with y forced to 0.5.
        p3.scale(0.33333334f);
        p3.y = 0.5f;

        Vector3f p4 = new Vector3f(p3);
        // The balancer hangs 2.5 units below the top particle, giving the frame's up axis its
        // length.
        p4.y = -2f;

        float pMass = 3f;

        Vector3f p5 = new Vector3f(0.5f, -0.75f, 0);
        Vector3f p6 = new Vector3f(-0.5f, -0.75f, 0);
        
        body.particles.set(p_backRight, new VerletParticle(p0, true, true, 0.5f, pMass));
        body.particles.set(p_backLeft, new VerletParticle(p1, true, true, 0.5f, pMass));
        body.particles.set(p_frontDriver, new VerletParticle(p2, true, true, 0.5f, pMass));
        body.particles.set(p_topHandle, new VerletParticle(p3, true, true, 0.5f, pMass));
        // The balancer is the only particle built with false as its third argument.
        body.particles.set(p_balancer, new VerletParticle(p4, true, false, 0.5f, pMass));
        body.particles.set(p_rightLeg, new VerletParticle(p5, true, true, 0.4f, pMass));
        body.particles.set(p_leftLeg, new VerletParticle(p6, true, true, 0.4f, pMass));

        // place the jet pack in the game
        for (int i=0; i < body.particles.size(); i++) {
            // Shifting both current and previous positions by the same amount moves the body
            // without giving it any Verlet velocity.
            body.particles.get(i).currentPosition.add(rootPosition);
            body.particles.get(i).previousPosition.add(rootPosition);
        }

        // The balancer is linked to the two back particles, the front particle and the top
        // particle.
        body.addConstraint(p_backRight, p_backLeft);
        body.addConstraint(p_backRight, p_balancer);
        body.addConstraint(p_backLeft, p_balancer);
        body.addConstraint(p_frontDriver, p_balancer);
        body.addConstraint(p_topHandle, p_balancer);

        // legs
        body.addConstraint(p_backRight, p_rightLeg);
        // Each leg hangs from a single back particle, so it can swing around it.
        body.addConstraint(p_backLeft, p_leftLeg);

        // top piece of cube
        body.addConstraint(p_topHandle, p_backRight);
        body.addConstraint(p_topHandle, p_backLeft);
        body.addConstraint(p_topHandle, p_frontDriver);

        body.addConstraint(p_frontDriver, p_backRight);
        body.addConstraint(p_frontDriver, p_backLeft);

        // Two constraint-solving passes per step.
        body.setNumberOfIterations(2);
        
		return body;
	}

}
