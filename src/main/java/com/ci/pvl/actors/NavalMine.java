/*
 * Defines a floating naval mine actor. The static builders turn a NavalMineConfiguration into an
 * entity prototype. That configuration wires up three parts: a sphere collider with no collision
 * response, a point-mass body that floats on water and collides with the height field, and a
 * procedurally generated mine mesh. After loading, the collision sphere radius is reapplied from
 * the configuration. Touching a JetPack, or a blowUp call from another actor, posts a mine
 * explosion event at the sphere center and detaches the entity, and explosion pushes reach the
 * physics body scaled by the configured push scalar.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.game.GameEvents;
import com.fentaria.game.ModelFactory;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

public class NavalMine extends GameObjectBase implements GameComponent.CosmicCollision, GameComponent.CosmicPhysics,
        GameObject.HasConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * Incremented on every build, so each prototype gets a distinct name such as NavalMine_0, then
     * NavalMine_1.
     */
    public static int factorySeed = 0;

    NavalMineConfiguration config;


    public static NavalMine buildNavalMine() {
        // Starts from a fresh default configuration, so the default field values apply.
        return buildNavalMine (new NavalMineConfiguration().initializeConfig());
    }

    public static NavalMine buildNavalMine(CosmicComponentConfiguration.GameComponentConfiguration config) {
        // The post-increment names this prototype with the current seed before bumping it. The
        // cast assumes the configuration was built for NavalMine; a configuration for another game
        // object class would throw ClassCastException.
        Entity builtEntity = config.buildPrototype("NavalMine_" + factorySeed++);
        return (NavalMine) builtEntity.gameComponent.getGameObject();
    }

    @Override
    public void postLoad() {
        // The radius comes from the static configuration field, the same value initializeConfig
        // gave the collision config, so every mine shares one radius.
        SphereBounds boundingSphere= entity.collisionComponent.getBoundingSphere();
        boundingSphere.setRadius(config.radius);
    }

    @Override
    public boolean cancelCollisionResponse(Entity en) {
        // Never vetoes a response; the collider itself is configured with NoCollisionResponse.
        return false;
    }

    @Override
    public void colliding(CollisionComponent other) {
        // Only a JetPack detonates the mine; the null check skips colliders whose entity has no
        // game component.
        if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack) {
            blowUp();
        }
    }

    final Vector3f scratch = new Vector3f();

    public void blowUp(){
        // The event is posted before removal, while the bounding sphere center still gives the
        // blast position.
        GameEvents.postEvent(GameEvents.navalMineExplosion, entity.collisionComponent.getBoundingSphere().center);
        entity.removeFromParent();
    }

    public PointMassBody getBody() {
        return (PointMassBody) entity.physicsComponent.getBody();
    }

    @Override
    public boolean onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force) {
        // Example: with the default scalar 3, a push of force 10 reaches the body as 30.
        PhysicsComponentManager.explosionPush(entity.physicsComponent.getBody(), explosionCenter, explosionRadius, config.explosionPushScalar * force);
        return false;
    }

    @Override
    public void onBodyEnabled(boolean enabled) {
    }

    @Override
    public void onEnvironmentCollision(boolean collided, float maxImpactForce) {
    }

    @Override
    public void onBodyToBodyCollision(PhysicalBody b1, PhysicalBody b2) {
    }

    ///////////////////
    /// Configuration
    //////////////////

    @Override
    public NavalMineConfiguration getConfiguration() {
        return config;
    }

    @Override
    public void setConfiguration(Object config) {
        this.config = (NavalMineConfiguration) config;
    }

    @Annotations.GUI_CLASS(type = Annotations.GUI_CLASS.Type.BoxLayout, BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y)
    public static class NavalMineConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration {

        private static final long serialVersionUID = 1L;

        /**
         * Static, so one radius is shared by all mine configurations and read by both
         * initializeConfig and postLoad.
         */
        public static float radius = 2.5f;

        @Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
        public float explosionPushScalar = 3f;

        @Override
        public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig() {
            // Ties this configuration to NavalMine.class, which is the type the builder casts the
            // resulting game object to.
            CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, NavalMine.class);

            CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
            cc.radius = radius;
            cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
            config.collisionComponentConfig = cc;

            CosmicComponentConfiguration.PhysicsComponentPointMassConfiguration pc = new CosmicComponentConfiguration.PhysicsComponentPointMassConfiguration();
            // The mine collides with the terrain height field and floats on water, using the same
            // radius as its collider.
            pc.heightFieldEnvironmentCollision = true;
            pc.floatsOnWater = true;
            pc.radius = radius;
            config.physicsComponentConfig = pc;

            CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
            // The render component gets its mesh from the generator below, which returns
            // ModelFactory.buildMine.
            rc.generator = new NavalMinesProceduralScene(this);
            config.renderComponentConfig = rc;

            return config;
        }

        public void configure(Entity entity) {
        }

        public float getExplosionPushScalar() {
            return explosionPushScalar;
        }

        public void setExplosionPushScalar(float explosionPushScalar) {
            this.explosionPushScalar = explosionPushScalar;
        }
    }

    private static class NavalMinesProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator {

        NavalMineConfiguration config;

        public NavalMinesProceduralScene(NavalMineConfiguration config) {
            this.config = config;
        }

        @Override
        public Node generateProceduralScene() {
            return ModelFactory.buildMine();
        }
    }
}
