/*
 * Builds and drives a jointed, hose-skinned tentacle whose particle body swipes at, grabs and
 * knocks back jetpacks. TentacleConfiguration.initializeConfig wires a sphere collision config
 * plus render and physics component configs that all share the same TentacleConfiguration. The
 * render config fixes joint count, spacing and radii and builds the hose joint spheres. The
 * physics config then reads those spheres back from the entity's render scene to build a particle
 * tree, and postLoad hands the render joints to that tree's transform delegate. Each frame, update
 * advances the attack timer and keeps upper particles above the picked ground height, while
 * colliding lets the tip lunge at and push a touching jetpack.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.game.GameEvents;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.VerletParticle;
import com.fentaria.utils.CosmicTimer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public class Tentacle extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared counter appended to each built prototype's name, so successive builds are named
     * Tentacle_0, Tentacle_1 and so on; every build increments it.
     */
    public static int factorySeed = 0;
    /**
     * Set through setConfiguration. When type is 0 or 1, the render config rewrites its
     * jointCount, segmentLength, jointRadius and segmentationCount during initialization, so those
     * fields reflect the chosen type rather than their declared defaults.
     */
    TentacleConfiguration config;

    /**
     * Transform delegate created by the physics configuration and stored here while the physics
     * component is initialized.
     */
    public PhysicsFactory.TreeParticleBodyTransformDelegate mytpbtd;
    /**
     * The hit sound in colliding is posted through this blocker rather than directly on every
     * contact.
     */
    GameEvents.PostFireRateBlocker hitSoundFXPostBlocker = new GameEvents.PostFireRateBlocker(500000000L /* 0.5 sec */);
    /**
     * Reused vector for the push velocity in colliding, so no vector is allocated per contact.
     */
    final Vector3f scratch = new Vector3f();
    /**
     * Marks the lunge cooldown: attackJetpack starts it only when it is not already running, and
     * update advances it each frame.
     */
    CosmicTimer attackTimer = new CosmicTimer("Tentacle attack");

    public static Tentacle buildTentacle()
    {
        return buildTentacle(new TentacleConfiguration().initializeConfig());
    }

    public static Tentacle buildTentacle(CosmicComponentConfiguration.GameComponentConfiguration config)
    {
        // The game object is taken from the prototype's game component, so the configuration must
        // name Tentacle as its class or the cast fails.
        Entity builtEntity = config.buildPrototype("Tentacle_" + factorySeed++);
        return (Tentacle) builtEntity.gameComponent.getGameObject();
    }

    public void bumpTip()
    {
        ParticleBody body = getBody();
        // Moves the last particle of the body one unit toward -x by editing its current position
        // in place.
        Vector3f tipParticlePos = body.particles.get(body.particles.size() - 1).currentPosition;
        tipParticlePos.x -= 1f;
    }

    @Override
    public void update(float deltaTime)
    {
        attackTimer.update(deltaTime);

        //..traverse through particles skipping the first few. For all
        //..other particles check to make sure they're above ground.
        ParticleBody body = getBody();
        // Starts at index 4, so base particles 0 to 3 are never clamped; with the type 1
        // jointCount of 8, particles 4 to 7 are checked.
        for (int i = 4; i < config.jointCount; i++)
        {
            Vector3f pos = body.particles.get(i).currentPosition;
            // After pick, envPos.y is used as the ground height beneath this particle.
            Vector3f envPos = Cosmic.setScratch1(pos);
            Environment.pick(envPos);
            // Only raises particles: one at y 1.0 over ground at 2.5 is lifted to 2.5, while one
            // already above the ground is left alone.
            if (pos.y < envPos.y)
            {
                pos.y = envPos.y;
            }
        }
    }

    @Override
    public void postLoad()
    {
        //..get the physics body's body transform delegate
        //..get the render component's joints and set them
        //..into the delegate.
        SceneInstanceHose sceneInst = (SceneInstanceHose) entity.renderComponent.getSceneInst();
        // Links the render scene's joints to the body's transform delegate so the particle tree
        // can drive them; the cast requires the body to have been built with a
        // TreeParticleBodyTransformDelegate, as the physics configuration does.
        PhysicsFactory.TreeParticleBodyTransformDelegate tpbtd
                = (PhysicsFactory.TreeParticleBodyTransformDelegate) getBody().getTransformDelegate();
        tpbtd.joints = sceneInst.getJoints();
        // Resizes the collision sphere to sphereBoundsRadius, 35 by default, the same value given
        // to the collision config.
        entity.collisionComponent.getBoundingSphere().setRadius(config.sphereBoundsRadius);
    }

    @Override
    public boolean cancelCollisionResponse(Entity en)
    {
        // Never cancels, so the collision response always runs for this tentacle.
        return false;
    }

    //..particle positions of this tentacle body are changed here,
    //..before any collision resolution.
    @Override
    public void colliding(CollisionComponent other)
    {
        // Only jetpacks are handled; contacts from other game objects, or from entities without a
        // game component, are ignored.
        if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack)
        {
            JetPack jetpack = (JetPack) other.getEntity().gameComponent.getGameObject();
            // Tries to lunge the tip first; attackJetpack does nothing while its timer runs or
            // while the jetpack is stunned or rail grinding.
            attackJetpack(jetpack);

            ParticleBody tbody = getBody();
            ParticleBody jbody = jetpack.getBody();

            // Starts at the last index, so the loop runs once and only the tip particle is tested
            // against the jetpack.
            int firstCollidableParticleIndex = tbody.particles.size() - 1;

            for (int i = firstCollidableParticleIndex; i < tbody.particles.size(); i++)
            {
                VerletParticle tParticle = tbody.particles.get(i);
                float tParticleRadius = tParticle.radius;

                // Grows the tip to grabRadius, 2.5 by default, for the test; the tip's own radius
                // is restored both on a hit before returning and after a full miss.
                tParticle.radius = config.grabRadius;
                for (int j = 0; j < jbody.particles.size(); j++)
                {
                    // Tests against each jetpack particle in order; after a true checkCollision,
                    // the steps below read the resolved offsets and velocities from
                    // VerletParticle's static fields.
                    VerletParticle jParticle = jbody.particles.get(j);
                    //..check for collision
                    if (tParticle.checkCollision(jParticle))
                    {
                        //..dislocate the JetPack handle by the resolved offset
                        jetpack.getJetPackDriver().driveHandle.dislocate(VerletParticle.resultPosOffsetOther);

                        //..do velocity changes
                        Vector3f vel = scratch;

                        //..push back against the tentacle's heading and downwards
                        vel.set(heading);
                        vel.negate();
                        vel.y = -1;
                        // Worked example: heading (1, 0, 0) becomes (-1, 0, 0), then (-1, -1, 0),
                        // then (-0.75, -0.75, 0).
                        vel.scale(0.75f);

                        //..stun the JetPack if it's not rail grinding
                        if (!jetpack.isSpeedRail())
                        {
                            //..stun the JetPack
                            jetpack.getJetPackDriver().stun();

                            //..set the handle's velocity
                            jetpack.getJetPackDriver().driveHandle.setVelocity(vel);
                        }

                        //..apply the resolved particle velocities
                        tParticle.setVelocity(VerletParticle.velocity);
                        // Both particles take the resolved velocities from the same check.
                        jParticle.setVelocity(VerletParticle.velocityOther);

                        //..for particles, do position changes
                        tParticle.currentPosition.add(VerletParticle.resultPosOffset);
                        // The jetpack particle is moved back by the same other-offset already used
                        // to dislocate the drive handle.
                        jParticle.currentPosition.sub(VerletParticle.resultPosOffsetOther);

                        // Restored before the early return, because the restore at the end of the
                        // loop is skipped on a hit.
                        tParticle.radius = tParticleRadius;

                        //..play the hit sound
                        hitSoundFXPostBlocker.postEvent(GameEvents.hitTentacle, tParticle.currentPosition);

                        //..apply movement velocity
                        vel.scale(2.5f);
                        // Continuing the example, (-0.75, -0.75, 0) scales to (-1.875, -1.875, 0)
                        // and negates to (1.875, 1.875, 0), so the tip moves along its heading and
                        // upward.
                        vel.negate();
                        ParticleBody body = getBody();
                        // The last particle is the same tip particle as tParticle, since that is
                        // the only index the loop visits.
                        body.particles.get(body.particles.size() - 1).setVelocity(vel);

                        //..only the first collision is handled
                        return;
                    }
                }
                // Miss path: puts back the tip's own radius.
                tParticle.radius = tParticleRadius;
            }
        }
    }

    /**
     * Lunges the tip 1.5 units straight toward the jetpack's drive handle and arms a random 0.5 to
     * 1.0 second cooldown; no new lunge starts while that timer runs.
     */
    private void attackJetpack(JetPack jetpack)
    {
        if (!jetpack.isSpeedRail() && !jetpack.getJetPackDriver().isStunned())
        {
            if (!attackTimer.isRunning())
            {
                attackTimer.setTime(MathUtils.randomFloatInRange(0.5f, 1.0f));
                attackTimer.startTimer();

                //..get the top particle pos
                ParticleBody body = getBody();
                // Indexes by config.jointCount - 1, which is the last particle when the body has
                // jointCount particles.
                Vector3f tipParticlePos = body.particles.get(config.jointCount - 1).currentPosition;

                //..get v from top tip pos to the jetpack's drive handle position.
                Vector3f move = Cosmic.setScratch1(jetpack.getJetPackDriver().driveHandle.currentPosition);
                move.sub(tipParticlePos);
                // Normalized, so the lunge length is the scale factor alone; a handle 3 units away
                // along +z moves the tip 1.5 units along +z.
                move.normalize();

                //..scale v
                move.scale(1.5f);

                //..add scaled v to top tip particle pos
                tipParticlePos.add(move);
            }
        }
    }

    public void blowUp(int particleHit, Vector3f proj)
    {
        entity.setEnabled(false);
    }

    public ParticleBody getBody()
    {
        // Casts the physics body to the ParticleBody that the physics configuration builds.
        return (ParticleBody) entity.physicsComponent.getBody();
    }

    //===================
    // HasConfig methods
    //===================
    @Override
    public TentacleConfiguration getConfiguration()
    {
        return config;
    }

    @Override
    public void setConfiguration(Object config)
    {
        // Casts, so anything other than a TentacleConfiguration throws ClassCastException here.
        this.config = (TentacleConfiguration) config;
    }

    //===================
    // Configuration classes
    //===================
    public static class PhysicsComponentTentacleConfiguration
            extends CosmicComponentConfiguration.PhysicsComponentConfiguration
    {
        private static final long serialVersionUID = 1L;

        /**
         * Multiplies engine gravity when gravityOn is set; 0.02 leaves 2% of it.
         */
        public float gravityScale = 0.02f;
        public float verticalOffset = 0.0f;
        public int numberOfIterations = 1;
        public float velocityDamp = 1.0f;
        /**
         * Shared with the render config, which must initialize first so that jointCount and
         * segmentLength are already set for the type.
         */
        TentacleConfiguration config;

        public PhysicsComponentTentacleConfiguration(TentacleConfiguration config)
        {
            this.config = config;
        }

        @Override
        public void initializeComponent(Entity entity)
        {
            //..get number of body segments the hose scene has
            SceneInstanceHose sceneInst = (SceneInstanceHose) entity.renderComponent.getSceneInst();
            // Reads the joint spheres built by the render configuration, so this needs the render
            // component and its scene instance to be in place already.
            int bodySegmentsCount = sceneInst.params.jointPosititons.length;

            //..init the transform delegate
            PhysicsFactory.TreeParticleBodyTransformDelegate tpbtd = new PhysicsFactory.TreeParticleBodyTransformDelegate();
            tpbtd.bodySegmentsCount = bodySegmentsCount;
            tpbtd.verticalOffset = verticalOffset;
            tpbtd.attachNode = null;
            // Joint spacing from the configuration, for example 5.0 for type 1 with typeMod 1.
            tpbtd.posScale = config.segmentLength;
            ((Tentacle) entity.gameComponent.getGameObject()).mytpbtd = tpbtd;

            //..init the body update delegate that disables environment collision
            ParticleBody.DefaultParticleBodyUpdateDelegate spbu = new ParticleBody.DefaultParticleBodyUpdateDelegate();
            spbu.updateCollisionComponentRadius = false;
            // With environment collision off, update keeps the upper particles above ground
            // instead.
            spbu.environmentCollisionEnabled = false;

            //..increase all the particle sizes by 30%
            for (int i = 0; i < config.jointCount; i++)
            {
                // Enlarges each joint sphere radius by 30% before the tree is built, so 1.5
                // becomes 1.95; this edits the render scene's own array.
                sceneInst.params.jointPosititons[i].r *= 1.3f;
            }

            // Builds the particle tree from the enlarged spheres, rooted at Cosmic.zero, using the
            // two delegates set up above.
            ParticleBody pbody = PhysicsFactory.buildTree(entity, sceneInst.params.jointPosititons, Cosmic.zero, tpbtd, spbu);

            //..Assign the body its configuration data.
            pbody.setNumberOfIterations(numberOfIterations);
            pbody.setVelocityDamp(velocityDamp);
            pbody.setDisableable(false);
            // bounce and slide hold the tentacle config's physicsMaterial values, copied in
            // initializeConfig.
            pbody.setMaterial(new PhysicsMaterial(bounce, slide));
            pbody.setFloatsOnWater(floatsOnWater);

            if (gravityOn)
            {
                pbody.setConstantForce(PhysicsComponentManager.gravity);
                // Scales the constant force set from engine gravity by gravityScale.
                pbody.getConstantForce().scale(gravityScale);
            }

            entity.gameComponent.initializePhysicsComponent(pbody);
        }
    }

    public static class RenderComponentTentacleConfiguration
            extends CosmicComponentConfiguration.RenderComponentConfiguration
    {
        private static final long serialVersionUID = 1L;

        TentacleConfiguration config;

        public RenderComponentTentacleConfiguration(TentacleConfiguration config)
        {
            this.config = config;
        }

        @Override
        public void initializeComponent(Entity entity)
        {
            //..make the scene instance that will be set into the render object.
            SceneInstanceHose sceneInst = new SceneInstanceHose("Tentacle");
            // Overwrites shape fields in the shared configuration according to type and typeMod;
            // any other type keeps the fields as set, such as the declared jointCount 9 and
            // segmentLength 2.0.
            switch (config.type)
            {
                case 0:
                    switch (config.typeMod)
                    {
                        case 1:
                            config.jointCount = 8;
                            config.segmentLength = 0.5f;
                            break;

                        default:
                            config.jointCount = 6;
                            config.segmentLength = 0.25f;
                            break;
                    }
                    config.jointRadius = 0.1f;
                    config.segmentationCount = 4;
                    break;

                case 1:
                    config.jointCount = 8;
                    config.segmentationCount = 4;
                    switch (config.typeMod)
                    {
                        case 1:
                            config.segmentLength = 5.0f;
                            config.jointRadius = 2.0f;
                            break;

                        default:
                            config.segmentLength = 3.0f;
                            config.jointRadius = 1.2f;
                            break;
                    }
                    break;
            }

            sceneInst.params.slice = SliceFactory.makeSlice("TRAPEZOID", 1.0f);

            //..set the skin texture
            sceneInst.params.skinTextureFileName = config.skinTexture;
            sceneInst.params.segmentationCount = config.segmentationCount;

            sceneInst.bumpy = false;
            sceneInst.curved = true;

            //..make array of joint points
            SceneInstanceHose.HoseSphere[] jointPosititons = new SceneInstanceHose.HoseSphere[config.jointCount];
            for (int i = 0; i < config.jointCount; i++)
            {
                // The last joint gets a near-zero radius of 0.0001, closing the hose to a point.
                if (i == (config.jointCount - 1))
                {
                    jointPosititons[i] = new SceneInstanceHose.HoseSphere(i * config.segmentLength, 0.0001f);
                }
                else
                {
                    // Radius tapers linearly from jointRadius: with 8 joints, segmentLength 5.0
                    // and jointRadius 2.0, joint 2 sits at 2 × 5.0 = 10.0 with radius 2.0 × (1 −
                    // 2/8) = 1.5.
                    jointPosititons[i] = new SceneInstanceHose.HoseSphere(i * config.segmentLength, config.jointRadius * (1.0f - (float) i / jointPosititons.length));
                }
            }
            sceneInst.params.jointPosititons = jointPosititons;

            // The physics configuration later reads this scene instance back through the render
            // component.
            entity.gameComponent.initializeRenderComponent(sceneInst);

            //..call resolve on the scene instance
            sceneInst.resolve();
        }
    }

    @Annotations.GUI_CLASS(
            BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y,
            type = Annotations.GUI_CLASS.Type.BoxLayout)
    public static class TentacleConfiguration
            implements CosmicComponentConfiguration.GameObjectConfiguration
    {
        private static final long serialVersionUID = 1L;

        public float physicsMaterial_bounce = 0.5f;
        public float physicsMaterial_slide = 0.5f;
        /**
         * Selects shape presets in the render configuration; 0 and 1 are the values it handles.
         */
        public int type = 1;
        public int typeMod = 1;
        public String skinTexture = "models/csg/Tentacle.png";
        /**
         * Used both for the collision config's sphere radius and again in postLoad.
         */
        public float sphereBoundsRadius = 35f;
        /**
         * Declared defaults; the render configuration overwrites these four for type 0 or 1.
         */
        public int jointCount = 9;
        public float segmentLength = 2.0f;
        public float jointRadius = 1.0f;
        public int segmentationCount = 0;
        @Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
        public float grabRadius = 2.5f;

        @Override
        public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
        {
            //..make the configurator data object
            CosmicComponentConfiguration.GameComponentConfiguration config
                    = new CosmicComponentConfiguration.GameComponentConfiguration(this, Tentacle.class);
            config.updateComponentConfig = true;

            //..build the collision configuration parameter object for render override and response
            CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc
                    = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
            // The collision response class is given by its canonical name string.
            cc.response = CollisionComponentSphere.PhysicsCollisionResponse.class.getCanonicalName();
            cc.radius = sphereBoundsRadius;
            config.collisionComponentConfig = cc;

            //..build the render component
            RenderComponentTentacleConfiguration rc
                    = new RenderComponentTentacleConfiguration(this);
            config.renderComponentConfig = rc;

            //..build the physics component
            PhysicsComponentTentacleConfiguration pc
                    = new PhysicsComponentTentacleConfiguration(this);
            pc.bounce = physicsMaterial_bounce;
            pc.slide = physicsMaterial_slide;
            config.physicsComponentConfig = pc;

            return config;
        }

        public float getGrabRadius()
        {
            return grabRadius;
        }

        public void setGrabRadius(float grabRadius)
        {
            this.grabRadius = grabRadius;
        }
    }
}
