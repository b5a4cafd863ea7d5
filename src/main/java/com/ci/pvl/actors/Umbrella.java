/*
 * Places a bouncy umbrella that pushes jetpacks out of its collision sphere and launches them
 * upward. UmbrellaConfiguration.initializeConfig sets up a no-response sphere collision and a
 * procedural render whose generator builds matching closed and open models, stores them in the
 * configuration and records the open model's radius. postLoad sizes the collision sphere from that
 * radius and shows one of the two models. On a jetpack contact, colliding dislocates the jetpack
 * and, when no bounce is in progress, starts two timers: one closes the umbrella and reopens it
 * when it stops, and the other plays the bounce sound.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.GameAudio;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.game.ModelFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.Transform;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.CosmicTimer;
import com.fentaria.vecmath.Vector3f;

public class Umbrella extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration
{
    private static final long serialVersionUID = 1L;

    public static int factorySeed = 0;

    /**
     * Static scratch shared by every umbrella; colliding first uses it for the projection, then
     * reuses it for the velocity once the projection has been applied.
     */
    static final Vector3f scratch = new Vector3f();
    UmbrellaConfiguration config;

    //..the amount of time an umbrella is closed on a jetpack.
    CosmicTimer closedTimer = new CosmicTimer("Umbrella Bounce Timer", 0.1f, new CosmicTimer.CosmicTimerListener()
    {
        @Override
        public void onTimerStarted(CosmicTimer timer)
        {
            // Starting and restarting both show the closed model; stopping shows the open one
            // again.
            closeUmbrella();
        }

        @Override
        public void onTimerRestarted(CosmicTimer timer)
        {
            closeUmbrella();
        }

        @Override
        public void onTimerStopped(CosmicTimer timer)
        {
            openUmbrella();
        }
    });

    //..plays the bounce sound when started.
    CosmicTimer closedSoundTimer = new CosmicTimer("Umbrella Bounce Sound Timer", 0.25f, new CosmicTimer.CosmicTimerListenerAdapter()
    {
        @Override
        public void onTimerStarted(CosmicTimer timer)
        {
            GameAudio.playSound(GameAudio.Sounds.UmbrellaOpen);
        }

        @Override
        public void onTimerStopped(CosmicTimer timer)
        {
        }
    });

    public static Umbrella buildUmbrella()
    {
        return buildUmbrella(new UmbrellaConfiguration().initializeConfig());
    }

    public static Umbrella buildUmbrella(CosmicComponentConfiguration.GameComponentConfiguration config)
    {
        // Counter appended to the prototype name, giving Umbrella_0, Umbrella_1 and so on.
        Entity builtEntity = config.buildPrototype("Umbrella_" + factorySeed++);
        return (Umbrella) builtEntity.gameComponent.getGameObject();
    }

    //..this loads the entity from a prototype resource, then
    //..resolves its resources and runs postLoad.
    public static Umbrella buildUmbrellaVariant(CosmicResource prototypeResource, boolean startOpen)
    {
        Entity builtEntity = Entity.deserialize(prototypeResource);
        Umbrella umbrella = (Umbrella) builtEntity.gameComponent.getGameObject();
        // Set before postLoad, which reads startOpen to pick the visible model.
        umbrella.config.startOpen = startOpen;
        builtEntity.resolveResources();
        // postLoad runs last, after startOpen is set and the resources are resolved.
        builtEntity.postLoad();
        return umbrella;
    }

    //..this will create a new entity totally anew,
    //..so it will be fully procedural.
    public static Umbrella buildUmbrellaVariant(boolean startOpen)
    {
        UmbrellaConfiguration config = new UmbrellaConfiguration();
        config.startOpen = startOpen;
        return buildUmbrella(config.initializeConfig());
    }

    @Override
    public void update(float deltaTime)
    {
        // Both timers advance only here, so they stop on time only while update keeps being
        // called.
        closedTimer.update(deltaTime);
        closedSoundTimer.update(deltaTime);
    }

    @Override
    public void postLoad()
    {
        // The collision sphere is 40% of the open model's bounding radius, so a radius of 10 gives
        // 4.
        entity.collisionComponent.getBoundingSphere().setRadius(config.radius * 0.4f);
        if (config.startOpen)
        {
            openUmbrella();
        }
        else
        {
            closeUmbrella();
        }
    }

    private void openUmbrella()
    {
        config.closedUmbrella.setRenderStop(true);
        config.openUmbrella.setRenderStop(false);
        // Both methods mark the open model's parent dirty; that parent is the root holding both
        // models.
        config.openUmbrella.getParent().setTransformDirty();
    }

    private void closeUmbrella()
    {
        config.openUmbrella.setRenderStop(true);
        config.closedUmbrella.setRenderStop(false);
        config.openUmbrella.getParent().setTransformDirty();
    }

    @Override
    public boolean cancelCollisionResponse(Entity en)
    {
        return false;
    }

    @Override
    public void colliding(CollisionComponent other)
    {
        if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack)
        {
            //..get the vector of projection from the collision (if any)
            Vector3f proj = scratch;
            entity.collisionComponent.getBoundingSphere().isColliding(other.getBoundingSphere(), proj);

            //..clamp the y value of the vector to ensure the jetpack
            //..stays on top of the umbrella.
            if (proj.y < 0)
            {
                proj.y = 0;
            }

            //..dislocate the jetpack
            JetPack jetpack = (JetPack) other.getEntity().gameComponent.getGameObject();
            // The handle and the body particles both move by the same clamped vector.
            jetpack.getJetPackDriver().driveHandle.dislocate(proj);
            jetpack.getBody().moveParticles(proj);

            // Only one bounce per closed period, and none for a stunned jetpack; the push above
            // still applies on every contact.
            if (!closedTimer.isRunning() && !jetpack.getJetPackDriver().isStunned())
            {
                //..start the timer that will 'close' the umbrella
                closedTimer.startTimer();
                closedSoundTimer.startTimer();

                Vector3f vel = scratch;
                jetpack.getJetPackDriver().driveHandle.getVelocity(vel);
                // Upward speed is made positive, then bounceAdd is added: with 0.25, y = -3 becomes
                // 3.25, and y = 1 becomes 1.25.
                if (vel.y < 0)
                {
                    vel.y *= -1.0f;
                }
                // bounceAdd is static, so every umbrella adds the same value.
                vel.y += config.getBounceAdd();
                jetpack.getJetPackDriver().driveHandle.setVelocity(vel);
            }
        }
    }

    public boolean isClosed()
    {
        return config.openUmbrella.isRenderStop();
    }

    //===================
    // HasConfig methods
    //===================
    @Override
    public UmbrellaConfiguration getConfiguration()
    {
        return config;
    }

    @Override
    public void setConfiguration(Object config)
    {
        this.config = (UmbrellaConfiguration) config;
    }

    private static class UmbrellasProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator
    {
        private static final long serialVersionUID = 1L;

        UmbrellaConfiguration config;

        public UmbrellasProceduralScene(UmbrellaConfiguration config)
        {
            this.config = config;
        }

        @Override
        public Node generateProceduralScene()
        {
            Node root = new Node("Umbrella root", new Transform());

            float rotScale = 0.2f;
            // rotX and rotZ fall in [0, 0.2) and rotY in [0, π); seed is 0, 1 or 2, since random
            // times 2.99 stays below 3.
            float rotX = (float) Math.random() * rotScale;
            float rotY = (float) Math.random() * (float) Math.PI;
            float rotZ = (float) Math.random() * rotScale;
            int seed = ((int) (Math.random() * 2.99f));

            // Both models use the same seed and rotation, so swapping visibility swaps matching
            // shapes.
            config.closedUmbrella = ModelFactory.buildUmbrellaClosed(seed);
            config.closedUmbrella.getTransform().getLocalMatrix().setRotation(new Vector3f(rotX, rotY, rotZ));
            root.addChild(config.closedUmbrella);

            config.openUmbrella = ModelFactory.buildUmbrellaOpen(seed);
            config.openUmbrella.getTransform().getLocalMatrix().setRotation(new Vector3f(rotX, rotY, rotZ));
            root.addChild(config.openUmbrella);

            //..get the radius of the open umbrella
            config.openUmbrella.calculateWorldBounds();
            // World bounds are computed first so the radius read by postLoad is current.
            config.radius = config.openUmbrella.getBounds().radius;

            return root;
        }
    }

    //===================
    // Configuration classes
    //===================
    @Annotations.GUI_CLASS(
            BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y,
            type = Annotations.GUI_CLASS.Type.BoxLayout)
    public static class UmbrellaConfiguration
            implements CosmicComponentConfiguration.GameObjectConfiguration
    {
        private static final long serialVersionUID = 1L;

        /**
         * Static, so setBounceAdd changes the bounce for every umbrella, not just this
         * configuration.
         */
        public static float bounceAdd = 0.25f;

        /**
         * Transient, so left out of serialization; the procedural generator assigns them.
         */
        transient Node closedUmbrella;
        transient Node openUmbrella;
        /**
         * Set by the generator from the open model's bounds and read by postLoad and
         * initializeConfig.
         */
        float radius;

        public boolean startOpen = false;
        public boolean stunOnClose = false;

        @Override
        public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
        {
            //..make the configurator data object
            CosmicComponentConfiguration.GameComponentConfiguration config
                    = new CosmicComponentConfiguration.GameComponentConfiguration(this, Umbrella.class);
            config.updateComponentConfig = true;

            //..build the collision configuration parameter object for render override and response
            CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc
                    = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
            cc.positionOffsetHandler = new CollisionComponent.PositionOffset(0, 5.0f, 0);
            // Takes radius as it is when this runs; for a new configuration it is still 0 because
            // the generator has not run yet, and postLoad resizes the sphere later.
            cc.radius = radius;
            cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
            config.collisionComponentConfig = cc;

            //..build the render component that has a procedural scene
            CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc
                    = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
            // The generator gets this configuration so it can write the models and radius back
            // into it.
            rc.generator = new UmbrellasProceduralScene(this);
            config.renderComponentConfig = rc;

            return config;
        }

        public void configure(Entity entity)
        {
        }

        public float getBounceAdd()
        {
            return bounceAdd;
        }

        public void setBounceAdd(float bounceAdd)
        {
            UmbrellaConfiguration.bounceAdd = bounceAdd;
        }

        public boolean getStunOnClose()
        {
            return stunOnClose;
        }

        public void setStunOnClose(boolean stunOnClose)
        {
            this.stunOnClose = stunOnClose;
        }
    }
}
