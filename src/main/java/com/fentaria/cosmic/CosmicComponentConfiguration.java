/*
 * Serializable configuration objects that describe how to assemble an Entity from components.
 * GameComponentConfiguration is the root: build makes a fresh Entity, runs initializeComponent and
 * then postLoad, while load deserializes a stored prototype instead. initializeComponent first
 * instantiates the game object by reflection and attaches its GameComponent, then applies each
 * non-null sub-configuration in a fixed order. The collision, physics, sphere and procedural
 * render configurations reach the entity through entity.gameComponent, so they depend on that
 * first step. Class names are stored as strings and resolved with Class.forName when the entity is
 * built.
 */
package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.animation.ProjectileComponent;
import com.fentaria.input.InputManager;
import com.fentaria.loaders.AnimationUtils;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.SceneInstanceSphere;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CosmicComponentConfiguration {

    public static boolean production = false;

    /**
     * A configuration that applies itself to an existing entity; it is Serializable so it can be
     * stored inside other configurations.
     */
    public interface EntityComponentConfiguration extends Serializable {

        void initializeComponent(Entity entity);
    }

    /**
     * Supplies a complete GameComponentConfiguration; instances are also handed to game objects
     * that implement GameObject.HasConfiguration.
     */
    public interface GameObjectConfiguration extends Serializable {

        GameComponentConfiguration initializeConfig();
    }

    /**
     * Root configuration whose nullable fields select which components an entity receives.
     */
    public static class GameComponentConfiguration implements EntityComponentConfiguration {

        private static final long serialVersionUID = 1L;
        /**
         * Serialized entity file that load and the private buildPrototype read from; the
         * two-argument constructor derives it from the game object class.
         */
        public CosmicResource prototypeResource = null;
        private boolean savedPrototypeResource = false;
        /**
         * Binary class name resolved with Class.forName and instantiated through its no-argument
         * constructor; it must name a GameObject subclass when initializeComponent runs.
         */
        public String gameObjectType = null;
        /**
         * Passed to the game object only if that object implements GameObject.HasConfiguration.
         */
        public GameObjectConfiguration gameObjectConfig = null;
        public CollisionComponentConfiguration collisionComponentConfig = null;
        public RenderComponentConfiguration renderComponentConfig = null;
        public PhysicsComponentConfiguration physicsComponentConfig = null;
        /**
         * Takes precedence over renderComponentConfig; when both are set only this one is applied.
         */
        public RenderComponentConfiguration animatedModelConfig = null;
        /**
         * When true, the game component is asked to create its processor component.
         */
        public boolean updateComponentConfig = false;
        /**
         * Name under which a ComponentManager is registered in Engine; the projectile component is
         * built around that manager.
         */
        public String projectileComponentConfig = null;
        /**
         * Class name of an InputManager.InputClient; the literal text "null" adds an
         * InputComponent without a handler, while a Java null adds no input component.
         */
        public String inputComponentConfig = null;
        public EntityComponentConfiguration customConfig = null;
        public EntityComponentConfiguration particleGroupComponentConfig = null;

        public GameComponentConfiguration() {
        }

        /**
         * gameObjectType uses getName but the resource path uses getCanonicalName, so for a nested
         * class Outer.Ship in package p the type is "p.Outer$Ship" and the path is
         * "entities/p.Outer.ShipEntity.bin".
         */
        public GameComponentConfiguration(GameObjectConfiguration gameObjectConfig, Class gameObjectClass) {
            this.gameObjectConfig = gameObjectConfig;
            if (gameObjectClass != null) {
                this.gameObjectType = gameObjectClass.getName();
                this.prototypeResource = new CosmicResource("entities/" + gameObjectClass.getCanonicalName() + "Entity.bin");
            }
        }

        /**
         * Builds a fresh entity through build; it neither reads nor writes prototypeResource.
         */
        public Entity buildPrototype(String name) {
            return build(name);
        }

        /**
         * With savePrototype true the entity is built, written to prototypeResource and marked as
         * saved; otherwise it is read back from that resource and renamed.
         */
        private Entity buildPrototype(String name, boolean savePrototype) {

            Entity entity;

            if (savePrototype) {

                entity = new Entity(name);
                initializeComponent(entity);
                Entity.save(prototypeResource, entity);
                savedPrototypeResource = true;

                // postLoad runs after the save, so the file holds the entity as initialized and
                // the in-memory copy still gets the post-load pass that a loaded entity receives
                // through assemble.
                entity.postLoad();

            } else {

                entity = Entity.load(prototypeResource);
                entity.setName(name);
            }

            return entity;
        }

        /**
         * The entity has no EntityManager yet, so Entity.addComponent attaches its components
         * without activating them.
         */
        public Entity build(String name) {
            Entity entity = new Entity(name);
            initializeComponent(entity);
            entity.postLoad();

            return entity;
        }

        /**
         * Entity.load resolves resources and runs postLoad; the stored name is then replaced by
         * the requested one.
         */
        public Entity load(String name) {

            Entity entity = Entity.load(prototypeResource);
            entity.setName(name);

            return entity;
        }

        /**
         * The game component comes first because later configurations call entity.gameComponent;
         * the custom configuration runs last so it sees every component added before it.
         */
        public void initializeComponent(Entity entity) {
            initializeGameComponent(entity);
            if (collisionComponentConfig != null) {
                collisionComponentConfig.initializeComponent(entity);
            }
            // Only one render path is taken: the animated model wins over the plain render
            // configuration.
            if (animatedModelConfig != null) {
                animatedModelConfig.initializeComponent(entity);
            } else if (renderComponentConfig != null) {
                renderComponentConfig.initializeComponent(entity);
            }
            if (physicsComponentConfig != null) {
                physicsComponentConfig.initializeComponent(entity);
            }
            initializeProjectileComponent(entity);
            if (particleGroupComponentConfig != null) {
                particleGroupComponentConfig.initializeComponent(entity);
            }
            initializeInputComponent(entity);
            initializeProcessorComponentUpdate(entity);
            if (customConfig != null) {
                customConfig.initializeComponent(entity);
            }
        }

        private void initializeProcessorComponentUpdate(Entity entity) {
            if (updateComponentConfig) {
                entity.gameComponent.initializeProcessorComponent();
            }
        }

        private void initializeGameComponent(Entity entity) {
            GameObject gameObj = null;
            try {
                // Any reflection failure, such as an unknown class name or a missing no-argument
                // constructor, is logged at SEVERE rather than thrown.
                gameObj = (GameObject) Class.forName(gameObjectType).newInstance();
            } catch (Exception ex) {
                Logger.getLogger(CosmicComponentConfiguration.class.getName()).log(Level.SEVERE, null, ex);
            }

            gameObj.setEntity(entity);
            new GameComponent(gameObj);

            // The configuration is applied after the game object has its entity and component, so
            // setConfiguration can reach both.
            if (gameObjectConfig != null && gameObj instanceof GameObject.HasConfiguration) {
                ((GameObject.HasConfiguration) gameObj).setConfiguration(gameObjectConfig);
            }
        }

        private void initializeProjectileComponent(Entity entity) {

            if (projectileComponentConfig != null) {

                // Engine.getManager returns null for a name that is not registered, and that null
                // is passed to the ProjectileComponent as is.
                ComponentManager acm = Engine.getManager(projectileComponentConfig);
                entity.addComponent(new ProjectileComponent(acm));
            }
        }

        private void initializeInputComponent(Entity entity) {

            if (inputComponentConfig != null) {

                InputManager.InputClient handler = null;
                // Compares against the four-letter text "null", not a null reference; that text
                // skips handler creation.
                if (!inputComponentConfig.equals("null")) {

                    try {
                        Class inputClass = Class.forName(inputComponentConfig);
                        handler = (InputManager.InputClient) inputClass.newInstance();
                    } catch (Exception ex) {
                        Logger.getLogger(GameComponent.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                // The component is added even when handler is still null, either by request or
                // because reflection failed and was logged.
                entity.addComponent(new InputComponent(handler));
            }
        }
    }

    /**
     * Subclasses create the collision component first and then call this base method, which reads
     * entity.collisionComponent to wire the offset handler.
     */
    public static abstract class CollisionComponentConfiguration implements EntityComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public CollisionComponent.PositionOffset positionOffsetHandler = null;

        public void initializeComponent(Entity entity) {
            if (positionOffsetHandler != null) {
                // The handler is linked both ways: it learns its collision component, and the
                // component learns its handler.
                positionOffsetHandler.setCollisionComponent(entity.collisionComponent);
                entity.collisionComponent.setPositionOffsetHandler(positionOffsetHandler);
            }
        }
    }

    public static class CollisionComponentSphereConfiguration extends CollisionComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public float radius = 1.0f;
        /**
         * Stored as a canonical class name; the default selects the built-in response that reacts
         * to nothing.
         */
        public String response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();

        public CollisionComponentSphereConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {
            // The bounds are centred at Cosmic.zero with the configured radius, so a radius of 2.0
            // gives a sphere of diameter 4.0 around the entity origin.
            entity.gameComponent.initializeCollisionComponent(
                    new SphereBounds(Cosmic.zero, radius),
                    getResponse());

            super.initializeComponent(entity);
        }

        /**
         * The three built-in responses are matched by canonical name and constructed directly; any
         * other value goes to Class.forName, which expects a binary name. On failure the error is
         * logged and null is returned.
         */
        private CollisionComponentSphere.CollisionComponentSphereReaction getResponse() {
            CollisionComponentSphere.CollisionComponentSphereReaction result = null;

            try {
                String noResponse = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
                String pushResponse = CollisionComponentSphere.DefaultCollisionResponse.class.getCanonicalName();
                String physicsResponse = CollisionComponentSphere.PhysicsCollisionResponse.class.getCanonicalName();

                if (response.equals(noResponse)) {
                    result = new CollisionComponentSphere.NoCollisionResponse();
                } else if (response.equals(pushResponse)) {
                    result = new CollisionComponentSphere.DefaultCollisionResponse();
                } else if (response.equals(physicsResponse)) {
                    result = new CollisionComponentSphere.PhysicsCollisionResponse();
                } else {
                    Class<?> responseClass = Class.forName(response);
                    result = (CollisionComponentSphere.CollisionComponentSphereReaction) responseClass.newInstance();
                }

            } catch (Exception ex) {
                Logger.getLogger(GameComponent.class.getName()).log(Level.SEVERE, null, ex);
            }

            return result;
        }
    }

    /**
     * bounce and slide become the PhysicsMaterial of the body built by subclasses; gravityOn and
     * floatsOnWater are applied to that body as well.
     */
    public static abstract class PhysicsComponentConfiguration implements EntityComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public boolean gravityOn = true;
        public boolean floatsOnWater = false;
        public float buoyancy = 1.0f;
        public float bounce = 0.5f;
        public float slide = 0.1f;
    }

    public static class PhysicsComponentPointMassConfiguration extends PhysicsComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public float mass = 1.0f;
        public float radius = 0.25f;
        public boolean moveable = true;
        public boolean collidable = true;
        public boolean heightFieldEnvironmentCollision = false;
        /**
         * Passed unchanged to PointMassBody.setMinAbsVelocity.
         */
        public float minAbsVelocity = 0.003f;

        public PhysicsComponentPointMassConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {
            // The body is placed at Cosmic.zero relative to the entity and uses this
            // configuration's radius, which is separate from any collision or render radius.
            PointMassBody pbody = new PointMassBody(entity, new PhysicsMaterial(bounce, slide), Cosmic.zero, radius);
            pbody.getParticle().collidable = collidable;
            pbody.getParticle().moveable = moveable;
            pbody.getParticle().setMass(mass);
            pbody.setFloatsOnWater(floatsOnWater);
            pbody.setHeightFieldEnvironmentCollision(heightFieldEnvironmentCollision);
            pbody.setMinAbsVelocity(minAbsVelocity);

            // With gravityOn false no constant force is set on the body.
            if (gravityOn) {
                pbody.setConstantForce(PhysicsComponentManager.gravity);
            }

            entity.gameComponent.initializePhysicsComponent(pbody);
        }
    }

    /**
     * Common base so GameComponentConfiguration can hold any render variant in one field.
     */
    public static abstract class RenderComponentConfiguration implements EntityComponentConfiguration {

        private static final long serialVersionUID = 1L;
    }

    public static class RenderComponentSphereConfiguration extends RenderComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public float radius = 1.0f;
        /**
         * RGBA: the first three values become the colour and the fourth the alpha, so the array
         * needs at least four elements.
         */
        public float[] color = new float[]{1.0f, 1.0f, 0.6f, 1.0f};
        public boolean startVisible = true;

        public RenderComponentSphereConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {
            SceneInstanceSphere sphereInstance = new SceneInstanceSphere("Sphere");
            // The radius is applied as a uniform scale, for example 2.5 gives a scale of (2.5,
            // 2.5, 2.5).
            sphereInstance.getScale().set(radius, radius, radius);
            sphereInstance.setColor(new Vector3f(color[0], color[1], color[2]));
            sphereInstance.setColorAlpha(color[3]);
            // resolve runs before getSphereNode, which is checked for null before the visibility
            // flag is applied.
            sphereInstance.resolve();
            if (sphereInstance.getSphereNode() != null) {
                // A startVisible value of false sets the render stop, so the sphere starts hidden.
                sphereInstance.getSphereNode().setRenderStop(!startVisible);
            }

            entity.gameComponent.initializeRenderComponent(sphereInstance);
        }
    }

    public static class RenderComponentModelConfiguration extends RenderComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public String modelPath = null;
        public NodeProcessor modelConditioner = null;

        public RenderComponentModelConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {
            // modelPath serves both as the instance name and as the resource path.
            SceneInstanceModel modelInstance = new SceneInstanceModel(modelPath, new CosmicResource(modelPath), modelConditioner);

            // Without a game component the model is added directly as a RenderComponentSceneGraph
            // under the RenderComponent.class key, so getComponent(RenderComponent.class) finds
            // it.
            if (entity.gameComponent != null) {
                entity.gameComponent.initializeRenderComponent(modelInstance);
            } else {
                Class<RenderComponent> renderClass = RenderComponent.class;
                RenderComponent rc = new RenderComponentSceneGraph(modelInstance);
                entity.addComponent(renderClass, rc);
            }

            // In both branches the scene instance is resolved only after it is attached to the
            // entity.
            SceneInstance sceneInst = entity.renderComponent.getSceneInst();
            sceneInst.resolve();
        }
    }

    public static class RenderComponentProceduralConfiguration extends RenderComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public SceneInstanceProcedural.ProceduralSceneGenerator generator = null;

        public RenderComponentProceduralConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {

            // Unlike the model variant, the procedural scene is resolved before it is handed to
            // the game component.
            SceneInstanceProcedural sceneInst = new SceneInstanceProcedural("Procedural", generator);
            sceneInst.resolve();

            entity.gameComponent.initializeRenderComponent(sceneInst);
        }
    }

    public static class RenderComponentAnimatedModelConfiguration extends RenderComponentConfiguration {

        private static final long serialVersionUID = 1L;
        public String modelPath = null;
        public String animationPath = null;
        public String animationManagerName = null;

        public RenderComponentAnimatedModelConfiguration() {
        }

        @Override
        public void initializeComponent(Entity entity) {

            // Model, animation and manager lookup are handled entirely by AnimationUtils.
            AnimationUtils.assembleAnimationComponents(entity, modelPath, animationPath, animationManagerName);
        }
    }
}
