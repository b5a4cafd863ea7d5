package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.UI.CosmicUIComponent;
import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

/**
 * This class describes the foundation for the objects and behaviors of a game object.
 * It forwards updates, collision and physics events to the attached game object.
 */
public class GameComponent extends EntityComponent implements AssetInstance.HasAssetInstance, DeltaUpdatable,
        CollisionComponent.CollisionListener, PhysicsComponent.PhysicsComponentListener, Shape.HasShape {
    private static final long serialVersionUID = 1L;
    private GameObject gameObject = null;
    private DeltaUpdatable updateExtention = null;
    private boolean updateOnlyIfPhysicsEnabled = true;
    /**
     * When true, collision and physics transform updates are copied onto the render transform.
     */
    protected boolean syncCollisionAndRenderTransformUpdate = true;
    private String name;
    
    public interface HasConfigurationResource extends GameObject.HasConfiguration {
        void loadConfiguration();
        void saveConfiguration();
        CosmicResource getConfigurationResource();
        void setConfigurationResource(CosmicResource resource);
    }
    
    /**
     *  Lets a game object receive collision events forwarded by the game component.
     */
    public interface CosmicCollision {
        boolean cancelCollisionResponse(Entity collidingEntity);
        void colliding(CollisionComponent other);
    }
    
    public interface CosmicPhysics extends PhysicsComponent.PhysicsComponentListener {
        boolean onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force);
    }
    
    /**
     * The game object must already have an entity. Its name becomes this component's name.
     */
    public GameComponent(GameObject gameObject) {
        this.name = gameObject.getEntity().getName();
        this.entity = gameObject.getEntity();
        this.gameObject = gameObject;
        
        //Add this component if the entity does not have it already
        if (entity != null && entity.getComponent(GameComponent.class) != this) {
            entity.addComponent(GameComponent.class, this);
        }
    }
    
    public GameComponent(String name, Entity entity) {
        this.name = name;
        this.entity = entity;

        //Add this component if the entity does not have it already
        if (entity != null && entity.getComponent(GameComponent.class) != this) {
            entity.addComponent(GameComponent.class, this);
        }
    }
    
    /**
     * For a subclass named Tree and the name "oak", the entity is named "Tree: oak". A plain
     * GameComponent keeps "oak". The name field always keeps the unprefixed value.
     */
    public GameComponent(String name) {
        this(name, new Entity());
        String entityName;
        if (getClass().getSimpleName().equals("GameComponent")) {
            entityName = name;
        }
        else {
            entityName = getClass().getSimpleName() + ": " + name;
        }
        entity.setName(entityName);    
        entity.addComponent(GameComponent.class, this);
    }
    
    /**
     * EntityManager throws for a live entity, so the entity is added only when it is not live.
     */
    public void addEntity() {
        if (!isLive())
            EntityManager.inst.addEntity(entity);
    }
    
    public void removeEntity() {
        entity.removeFromParent();
    }

    /**
     * Initialize a render component for this game object.
     * @param shape The shape you want to render
     */
    public void initializeRenderComponent(Shape shape) {
        RenderComponent rc = new RenderComponentSingleShape(shape);
        entity.addComponent(RenderComponent.class, rc);
    }
    
    /**
     * Initialize a render component for this game object.
     * @param root The node you want to render
     */
    public void initializeRenderComponent(Node root) {
        RenderComponent rc = new RenderComponentSceneGraph(root);
        entity.addComponent(RenderComponent.class, rc);
    }
    
    /**
     * Initialize the animation component for this game object.
     * @param manager The animation component manager
     * @param animationInst The asset instance reference to the animation that will play.
     */
    public void initializeAnimationComponent(ComponentManager manager, AssetInstance animationInst) {
        // The render component must be initialized first, because its scene instance becomes the
        // animation model.
        Node model = entity.renderComponent.getSceneInst();
        AnimationComponent animComp = new AnimationComponent(manager, animationInst, model);
        entity.addComponent(animComp);
    }
    
    /**
     * Initializes this game component to be processed for behavior updates
     */
    public void initializeProcessorComponent() {
        ProcessorComponent pc = new ProcessorComponentUpdate(this);
        // update is called from the render thread.
        pc.setRunInRenderThread(true);
        entity.addComponent(ProcessorComponent.class, pc);
    }
    
    /**
     * Initialize the collision component for this game object.
     * @param bounds The bounds that define the outer boundaries of this game object.
     * @param collisionResponseSphereToSphere The response to occur when the game object collides with certain objects. See {@link CollisionComponentSphere}for available responses.
     */
    public void initializeCollisionComponent(SphereBounds bounds, 
            CollisionComponentSphere.CollisionComponentSphereReaction collisionResponseSphereToSphere) {
        CollisionComponent cc = new CollisionComponentSphere(bounds, collisionResponseSphereToSphere);
        // Registering as listener lets collisions be forwarded to the game object.
        cc.addCollisionListener(this);
        entity.addComponent(CollisionComponent.class, cc);
    }
    
    /**
     * Initialize the game components HUD for this game object.
     * @param uicomp The UI component shown for this game object.
     */
    public void initializeHUDComponent(CosmicUIComponent uicomp) {
        HUDComponent comp = new HUDComponent(uicomp);
        entity.addComponent(HUDComponent.class, comp);
    }
    
    /**
     * Initialize the input component for this game object.
     * @param inputHandler The input handler for this game object.
     */
    public void initializeInputComponent(InputManager.InputClient inputHandler) {
        InputComponent inputComp = new InputComponent(inputHandler);
        entity.addComponent(InputComponent.class, inputComp);
    }
    
    /**
     * Initialize the physics component for this game object.
     * @param body The body that describes this game object in physical space.
     */
    public void initializePhysicsComponent(PhysicalBody body) {
        PhysicsComponent physicsComp = new PhysicsComponent(body);
        // Registering as listener lets physics events be forwarded to the game object.
        physicsComp.addListener(this);
        entity.addComponent(PhysicsComponent.class, physicsComp);
    }
    
    /**
     * @return The entity's render component.
     */
    public RenderComponent getRenderComponent() {
        return entity.renderComponent;
    }
    
    /**
     * @return The entity's collision component.
     */
    public CollisionComponent getCollisionComponent() {
        return entity.collisionComponent;
    }

    /**
     * @return The entity's physics component.
     */
    public PhysicsComponent getPhysicsComponent() {
        return entity.physicsComponent;
    }

    public Shape getShape() {
        Shape shape = null;
        RenderComponent rc = entity.renderComponent;
        if (rc instanceof Shape.HasShape)
            shape = ((Shape.HasShape)rc).getShape();
        return shape;
    }
    
    @Override
    public void update(float deltaTime) {
        // Runs only while this component is enabled. While updateOnlyIfPhysicsEnabled is true, the
        // physics manager must also be enabled. The game object is updated before the extension.
        if ((!updateOnlyIfPhysicsEnabled || PhysicsComponentManager.inst.isEnabled()) && isEnabled()) {
            if (gameObject != null)
                gameObject.update(deltaTime);
    
            if (updateExtention != null)
                updateExtention.update(deltaTime);
        }
    }
    
    @Override
    public void colliding(CollisionComponent other) {
        // Forwarded only when the game object implements CosmicCollision.
        if (gameObject instanceof CosmicCollision)
            ((CosmicCollision)gameObject).colliding(other);
    }
    
    public void picked(Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
        System.out.println("Picked! Origin: "+origin+" Direction: "+direction);
    }
    
    /**
     * Applies the translation to the render transform when render and
     * collision transform syncing is enabled.
     */
    public void translationUpdate(Vector3f translation) {
        if (syncCollisionAndRenderTransformUpdate) {
            if (entity.renderComponent instanceof RenderComponentSceneGraph) {
                RenderComponentSceneGraph rc = (RenderComponentSceneGraph)entity.renderComponent;
                rc.getRoot().getTransform().getLocalMatrix().setTranslation(translation);
                // Marks the root transform dirty so the new local matrix takes effect.
                rc.getRoot().transform.dirty = true;
            }
            else {
                // Without a scene graph, only the translation of the shape matrix changes; its
                // rotation is kept.
                Shape shape = getShape();
                if (shape != null)
                    Util.setTranslationOnly(shape.matrix, translation.x, translation.y, translation.z);
            }
        }
    }
    
    /**
     * Applies the transform to the render transform when render and
     * collision transform syncing is enabled.
     */
    public void transformUpdate(Matrix transform) {
        if (syncCollisionAndRenderTransformUpdate) {
            if (entity.renderComponent instanceof RenderComponentSceneGraph) {
                RenderComponentSceneGraph rc = (RenderComponentSceneGraph)entity.renderComponent;
                rc.getRoot().getTransform().getLocalMatrix().set(transform);
                // Marks the root transform dirty so the new local matrix takes effect.
                rc.getRoot().transform.dirty = true;
            }
            else{    
                Shape shape = getShape();
                if (shape != null)
                    transform.getFloatArrayJist(shape.matrix);
            }
        }
    }
    
    public void onBodyEnabled(boolean enabled) {
        // Physics callbacks reach the game object only when it implements
        // PhysicsComponentListener.
        if (gameObject instanceof PhysicsComponent.PhysicsComponentListener)
            ((PhysicsComponent.PhysicsComponentListener)gameObject).onBodyEnabled(enabled);
        
    }
    
    public void onEnvironmentCollision(boolean collided, float maxImpactForce) {
        if (gameObject instanceof PhysicsComponent.PhysicsComponentListener)
        ((PhysicsComponent.PhysicsComponentListener)gameObject).onEnvironmentCollision(collided, maxImpactForce);
    
    }
    
    public void onBodyToBodyCollision(PhysicalBody body, PhysicalBody other) {
        if (gameObject instanceof PhysicsComponent.PhysicsComponentListener)
        ((PhysicsComponent.PhysicsComponentListener)gameObject).onBodyToBodyCollision(body, other);
    
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GameObject getGameObject() {
        return gameObject;
    }

    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
        // gameObject must not be null. It is bound to this component's entity.
        gameObject.setEntity(entity);
    }

    /**
     * Get the position fo the gameobject. This method takes into
     * account the fact that a game object may have either
     * a render component, a collision component, or both.
     * @param pos A vector where the returned position is stored.
     * @return The position of the game object.
     */
    public Vector3f getPosition(Vector3f pos) {
        // The render position wins over the collision sphere center. With neither component, pos
        // is returned unchanged.
        RenderComponent rc = entity.renderComponent;
        CollisionComponent cc = entity.collisionComponent;
        if (rc != null)
            rc.getPosition(pos);
        else
        if (cc != null)
            pos.set(cc.getBoundingSphere().center);
        return pos;
    }

    /**
     * Set the position fo the gameobject. Uses the physics component if
     * present, otherwise the collision component, otherwise the render transform.
     * @param pos A vector describing the new position of the game object.
     */
    public void setPosition(Vector3f pos) {
        // Priority is physics, then collision, then the render transform.
        PhysicsComponent pc = entity.physicsComponent;
        if (pc != null) {

            pc.setPosition(pos);
            PhysicalBody body = pc.getBody();

            // settle the body at the new position
            for (int i = 0; i < 3; i++) {
                body.stop();
                body.update(1f/30);
            }
            
            body.stop();
        }
        else {
            CollisionComponent cc = entity.collisionComponent;
            if (cc != null)
                cc.setPosition(pos);
            else
                translationUpdate(pos);
        }
    }

    /**
     * Set the heading of the game object by changing the render component's
     * transform.
     * @param heading A vector describing the new heading for the game object.
     */
    public void setHeading(Vector3f heading) {
        RenderComponent rc = entity.renderComponent;
        if (rc != null) {
            // These are shared Cosmic scratch objects, so heading must not be one of them.
            Vector3f up = Cosmic.scratch1;
            Vector3f right = Cosmic.scratch2;
            Matrix mat = Cosmic.scratchMatrix1;

            // Normalizes the caller's vector in place.
            heading.normalize();
            up.set(0, -1, 0);
            // With cross(a, b) as a × b, heading (0,0,1) gives right (1,0,0) and then up (0,1,0).
            // A heading parallel to the y axis gives a degenerate right vector.
            right.cross(heading, up);
            right.normalize();
            up.cross(heading, right);

            // Only the rotation axes are replaced, so the existing translation is kept.
            rc.getTransform(mat);
            mat.setLocalX(right);
            mat.setLocalY(up);
            mat.setLocalZ(heading);
            rc.setTransform(mat);
        }
    }

    /**
     * Called when an explosion will cause a physics push on this entity.
     * @param explosionCenter Where the center of the explosion originated.
     * @param explosionRadius How big the explosion is.
     * @param force How much force will be applied to this entity if it is a physics entity.
     */
    public boolean onExplosionPush(Vector3f explosionCenter, float explosionRadius, float force) {
        // Returns false when the game object does not implement CosmicPhysics.
        return gameObject instanceof CosmicPhysics ? 
                ((CosmicPhysics)gameObject).onExplosionPush(explosionCenter, explosionRadius, force) : false;
    }

    /**
     * Asks the game object whether the collision response for this entity should be canceled.
     * @return True, if the collision response should be canceled.
     */
    public boolean cancelCollisionResponse(Entity en) {
        // Returns false when the game object does not implement CosmicCollision, so the collision
        // response proceeds.
        return gameObject instanceof CosmicCollision ? 
                ((CosmicCollision)gameObject).cancelCollisionResponse(en) : false;
    }

    /**
     * @return True if transform updates are applied to the render component.
     */
    public boolean isSyncCollisionAndRenderTransformUpdate() {
        return syncCollisionAndRenderTransformUpdate;
    }

    /**
     * Pass True to apply transform updates to the render component,
     * False to leave the render component unaffected by them.
     */
    public void setSyncCollisionAndRenderTransformUpdate(
            boolean syncCollisionAndRenderTransformUpdate) {
        this.syncCollisionAndRenderTransformUpdate = syncCollisionAndRenderTransformUpdate;
    }

    /**
     * @return The class that will extend the update method of this class.
     */
    public DeltaUpdatable getUpdateExtention() {
        return updateExtention;
    }

    /**
     * Use this method to extend the functionality of the Update method
     * of this class. You can supply an instance of <code>DeltaUpdatable</code>
     * which will receive an update after this class has received an update.
     * @param updateExtention The instance of <code>DeltaUpdatable</code> you 
     * want to receive an update after this class does.
     */
    public void setUpdateExtention(DeltaUpdatable updateExtention) {
        this.updateExtention = updateExtention;
    }

    /**
     * @return True if this component depends on physics manager being enabled.
     */
    public boolean isUpdateOnlyIfPhysicsEnabled() {
        return updateOnlyIfPhysicsEnabled;
    }

    /**
     * @param updateOnlyIfPhysicsEnabled Supply false if you do not want this
     * component to be updated only when physics manager is enabled.
     */
    public void setUpdateOnlyIfPhysicsEnabled(boolean updateOnlyIfPhysicsEnabled) {
        this.updateOnlyIfPhysicsEnabled = updateOnlyIfPhysicsEnabled;
    }

    @Override
    public void resolveResources() {
        // Forwarded only when the game object implements HasAssetInstance.
        if (gameObject instanceof AssetInstance.HasAssetInstance)
            ((AssetInstance.HasAssetInstance)gameObject).resolveResources();
    }
    
    @Override
    public void postLoad() {
        // The component's own post-load runs before the game object's.
        super.postLoad();
        if (gameObject != null)
            gameObject.postLoad();
    }
}
