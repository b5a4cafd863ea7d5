package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickResult;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The absolute bare minimum object to know if something has happened with
 * this object in the collision system.
 */
public abstract class CollisionComponent extends EntityComponent {
	
	private static final long serialVersionUID = 1L;
	protected PositionOffset positionOffsetHandler = null;
	
		
	/**
	 * Whether this collision component can be considered a "hit" for 
	 * our ray/collision tests
	 */
	private boolean pickable = true;

	/** boolean indicating if this collision component can be considered for Collisions.  */
	public boolean collidable = true;
	
	/**
     * If the {@link CollisionComponentManager} is being used,
     * this component by default will be added to it in
     * {@link #activated()} unless this flag is set to true.
     * If this flag is true, then just create the object as normal.
	 */
	public boolean collisionManagerException = false;
	
	/**
	 * Turns on visualization for collision objects boundaries.
	 */
	private boolean debugVisualizationBV = false;
	
    
	/**
	 * List of listeners to this component.
	 */
	protected List<CollisionListener> listeners = new ArrayList<CollisionListener>(0);
	
	/**
	 * Used internally for managing added and removing collision components to
	 */
	protected void activated () {
        // The flag is read only here, so it has to be set before the component becomes active to
        // keep it out of the global manager.
        if (collisionManagerException == false) {
			CollisionComponentManager.inst.addComponent(this);
		}
	}
	/**
	 * Used internally for managing added and removing collision components to
	 */
	protected void deactivated (Entity ent) {
		// Removal ignores collisionManagerException, so changing the flag while active never
		// leaves the component registered. Turning the debug visualization off here keeps a debug
		// shape from outliving the component.
		CollisionComponentManager.inst.removeComponent(this, ent);
		setDebugVisualizationBV(false);
	}
	
	/**
	 * NOTE:To Implementor:<br> 
	 * If know or possible would be good to add a min and max to whatever
	 * <br>
	 * Get the bounding sphere for the component. This method is used internally
	 * for fast bounding tests against other components. The default implementation
	 * return null.
	 * 
	 * @return The bounding sphere for the collision component or null if the impl
	 * doesn't support it. 
	 */
	public SphereBounds getBoundingSphere() {
		// PositionOffset calls setCenter on this result, so a component given an offset handler
		// must return a non-null sphere.
		return null;
	}
	
	
	/**
	 * Check to see if two collision components intersect. If the 
	 * components intersect, they are automatically notified about the 
	 * collision event. 
	 * 
	 * @param checkComp The collision component to compare against.
	 * @param handler The implementation of how to determine collision.
	 * If null, a default collision handler should be used.
	 * @return True if the two collision components have collided.
	 */
	public boolean check (CollisionComponent checkComp, CollisionTriangleResult handler) {
        // The base component never collides and notifies no one. Subclasses override this.
        return false;
	}
	/**
	 * Check to see if this collision component intersect with a picking ray. If the 
	 * component intersects with the ray, the result is added to the results passed 
	 * in. 
	 * 
	 * @param origin Point along the pick ray
	 * @param dir Direction of the pick ray
	 * @param results Collection the pick results are added to
	 * @return True if the collision component has collided with the ray.
	 */
	public boolean check (Vector3f origin, Vector3f dir, PickResult.PickResultCollection results) {
        return false;
	}

    
    // ---- listening system ---
   
    
    /**
     * Add a listener to this collision component. 
     * 
     * @param cl The listener to the collision component.
     */
    public void addCollisionListener (CollisionListener cl) {
    	// Duplicates are skipped (matched by equals), so each listener gets every event once.
    	if (listeners.contains(cl) == false) {
            listeners.add(cl);
        }
    }
    public void removeCollisionListener (CollisionListener cl) {
        listeners.remove(cl);
    }
    public void removeAllListeners () {
        listeners.clear();
    }
   
	/**
	 * Get the number of listeners to this collision component.
	 * @return The number of listeners to this component.
	 */
    public int getListenerCount () {
    	return listeners.size();
    }
    
    public void notifyTranslationUpdate (Vector3f translation) {
    	// The size is read once before the loop, so listeners must not add or remove listeners
    	// while they are being notified.
    	for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).translationUpdate(translation);
        }
    }
    public void notifyTransformUpdate (Matrix transform) {
    	for (int i = 0, size = listeners.size(); i < size; i++) {
    		listeners.get(i).transformUpdate(transform);
        }
    }
     
    protected void colliding (CollisionComponent other) {
    	for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).colliding(other);
        }
    }
    /**
     * Notify the collision component was the "selected"
     * @param source Class of who sent the message. Can be null.
     * @param messageData Data that describes the state of the end result collision. Can be null.
     * @param origin The origin ray vector. Good used for particles and other stuff fired from a weapon.
     * @param direction The direction of the selection ray.
     * @param results Collection of hits that occurred on this pick selection.
     */
    protected void picked (Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
    	for (int i = 0, size = listeners.size(); i < size; i++) {
            listeners.get(i).picked(source, messageData, origin, direction, results);
        }
    }
    
    /**
     * Sets whether or not this collision component is to count as a
     * possible pick result in our pick calculations.
     *
     * @param b boolean
     */
    public void setPickable(boolean b) {
        pickable = b;
    }

    /**
     * Returns whether this collision component is to count as a
     * possible pick result in our pick calculations.
     *
     * @return boolean
     */
    public boolean isPickable() {
        return pickable;
    }

    /**
     * Sets whether this collision component should be considered for collisions.
     * <br>
     * All new collision components are collidable by default.
     * @param collidable
     */
    public void setCollidable (boolean collidable) {
    	this.collidable = collidable;
    }
    /**
     * Returns whether this collision component should be considered for collisions
     * @return
     */
    public boolean isCollidable () {
    	return collidable;
    }
    
    
    public abstract void setPosition (Vector3f translation);
    
    
    public abstract void setTransform (Matrix transform);

	public abstract void getTransform(Matrix transform);
	
	public abstract Vector3f getPosition (Vector3f pos);

	
	/**
	 * {@link PositionOffset Offset} the location of the collision component.
	 * If the {@link #entity} has a {@link RenderComponent} this offset will
	 * use the node's world transform as the base. Otherwise the offset is
	 * added to the given translation.
	 */
	public PositionOffset getPositionOffsetHandler() {
		return positionOffsetHandler;
	}

	/**
	 * {@link PositionOffset Offset} the location of the collision component.
	 * If the {@link #entity} has a {@link RenderComponent} this offset will
	 * use the node's world transform as the base. Otherwise the offset is
	 * added to the given translation.
	 * 
	 * @param positionOverrideHandler The new offset handler
	 */
	public void setPositionOffsetHandler(PositionOffset positionOverrideHandler) {
		this.positionOffsetHandler = positionOverrideHandler;
	}

	/**
	 * Check for collisions with a {@link CollisionComponentManager} or
	 * no {@link CollisionComponentManager}.
	 * <p>See {@link CollisionComponentManager}.
	 * @return True if not using a {@link CollisionComponentManager}.
	 */
	public boolean isCollisionManagerException() {
		return collisionManagerException;
	}
	
	/**
	 * Sets whether this component is left out of the
	 * {@link CollisionComponentManager}.
	 * <p>By default, the global {@link CollisionComponentManager} will
	 * automatically add all new {@link CollisionComponent collision components}
	 * to it's system. If you are planning on using that system to manage all of
	 * the collision detection and response of the game, leave this as false. If 
	 * you are not using that system for the collision detection and response of 
	 * the game set this to true.</p>
	 * <br>
	 * Default:false. It must be set before the component is added to an
	 * {@link Entity} that is active in the system.
	 * @param collisionManagerException
	 */
	public void setCollisionManagerException (boolean collisionManagerException) {
		this.collisionManagerException = collisionManagerException;
	}
	
	/**
	 * Should the collision component visualize it's {@link #getBoundingSphere()}.
	 * 
	 * @param enable Should the collision component visualize it's {@link #getBoundingSphere()}.
	 */
	public void setDebugVisualizationBV (boolean enable) {
		// CosmicDebug is called only when the state actually changes, so repeated calls with the
		// same value do nothing.
		if (this.debugVisualizationBV != enable) {
			this.debugVisualizationBV = enable;
			CosmicDebug.visualizeCollisionComponentBV(this, enable);
		}
	}
	
	/**
	 * Is the collision component visualizing it's {@link #getBoundingSphere()}?
	 * 
	 * @return Is the collision component visualizing it's {@link #getBoundingSphere()}?
	 */
	public boolean isDebugVisualizationBV() {
		return debugVisualizationBV;
	}
	
	/**
	 * If the two given {@link Entity entities} have a {@link Entity#physicsComponent},
	 * check the first one, or else the other, for a {@link Entity#gameComponent}. If one of them does, call 
	 * {@link GameComponent#cancelCollisionResponse(Entity)} and return true if 
	 * {@link GameComponent#cancelCollisionResponse(Entity)} returns true. If the gameComponent
	 * doesn't exist, return false. 
	 * 
	 * @param entity
	 * @param otherEntity
	 * @return Was {@link GameComponent#cancelCollisionResponse(Entity)} cancelled?
	 */
	public static boolean checkGameComponentCancelCollisionResponse (Entity entity, Entity otherEntity) {
		boolean cancel = false;
		// Both entities need a physics component. The first entity's gameComponent wins. If it
		// exists, the other entity's is never asked, even when the first returns false. The other
		// entity's gameComponent is asked only when the first entity has none.
		if (entity != null && entity.physicsComponent != null && otherEntity != null && otherEntity.physicsComponent != null) {
			if (entity.gameComponent != null) {
				if (entity.gameComponent.cancelCollisionResponse(otherEntity)) {
					cancel = true;
				}
			} else if (otherEntity.gameComponent != null) {
				if (otherEntity.gameComponent.cancelCollisionResponse(entity)) {
					cancel = true;
				}
			}
		}
		return cancel;
	}
	
	/**
	 * Prepares the object for serialization. This will remove any state that does not
	 * need/should not be serialized.
	 */
	@Override
	public void prepareToSave() {
		// The setter removes the live visualization. The field is then restored without the
		// setter, so the saved flag keeps the chosen value.
		boolean temp = this.debugVisualizationBV;
		setDebugVisualizationBV(false);
		this.debugVisualizationBV = temp;
	}
	@Override
	public void postLoad() {
		super.postLoad();
		// Forcing the flag off first makes the second setter call see a change, so the
		// visualization is rebuilt after loading when the flag was true.
		boolean temp = this.debugVisualizationBV;
		setDebugVisualizationBV(false);
		setDebugVisualizationBV(temp);
	}
    
    /**
     * The end result data of a collision. Instead of returning this data to the 
     * initial method call the data is communicated asynchronously. 
     */
    public static interface CollisionListener extends Serializable {

    	/**
    	 * Called when this collision component is in a collision with another collision.
    	 * 
    	 * @param other The other collision component that is in contact with this
    	 * component.
    	 */
    	void colliding (CollisionComponent other);
    	
    	/**
    	 * Notify the collision component was the "selected"
    	 * @param source Class of who sent the message. Can be null.
    	 * @param messageData Data that describes the state of the end result collision. Can be null.
    	 * @param origin The origin ray vector. Good used for particles and other stuff fired from a weapon.
    	 * @param direction The direction of the selection ray.
    	 * @param results Collection of hits that occurred on this pick selection.
    	 */
    	void picked (Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results);
    	
    	/**
    	 * Notify the {@link #getBoundingSphere() bounding sphere's} translation has changed.
    	 * 
    	 * @param translation The translation of the collision component that we are looking
    	 * for collisions with.
    	 */
    	void translationUpdate (Vector3f translation);
    	
    	/**
    	 * Notify the {@link #getBoundingSphere() bounding sphere's} world matrix transform
    	 * has change. 
    	 * 
    	 * @param transform The world matrix transform of the collision component.
    	 */
    	void transformUpdate (Matrix transform);
    	
    }
    
    /**
     * No-op implementations, so a subclass overrides only the callbacks it needs.
     */
    public static class CollisionListenerAdapter implements CollisionListener {
    	@Override
		public void colliding(CollisionComponent other) {}
    	@Override
    	public void picked (Class source, Object messageData, Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {}
    	@Override
		public void translationUpdate(Vector3f translation) {}
    	@Override
		public void transformUpdate(Matrix transform) {}
    }
    
    /**
     * Simply offset the position of the collision representation. When a
     * {@link RenderComponent} with a scene instance exists, the offset is
     * transformed by the node's world matrix to get the location.
     * <br>
     * The {@link CollisionComponent} that has this set as the
     * {@link CollisionComponent#getPositionOffsetHandler()}
     * receives the updated bounding information.
     */
    public static class PositionOffset implements Serializable {
    	
    	private static final long serialVersionUID = 1L;
    	/**
    	 * Must be set before setPosition or setTransform. Both use it and its entity directly.
    	 */
    	private CollisionComponent comp;
    	public Vector3f offset = new Vector3f();
    	/**
    	 * Reused by every call to avoid allocating. Calls on one instance must not overlap.
    	 */
    	private Vector3f scratch = new Vector3f();
    	
    	public PositionOffset () {    		
    	}
    	public PositionOffset (float xOffset, float yOffset, float zOffset) {
    		offset.set(xOffset, yOffset, zOffset);
    	}

		public CollisionComponent getCollisionComponent() {
			return comp;
		}
		public void setCollisionComponent(CollisionComponent comp) {
			this.comp = comp;
		}

		public void setPosition(Vector3f translation) {
			// With a scene instance, the offset is transformed by the node's world matrix and then
			// the translation is added. Without one, the two are simply summed. Example:
			// translation (5,0,0) and offset (0,1,0) give center (5,1,0). Listeners always receive
			// the raw translation, not the offset center.
			if ((comp.entity.renderComponent != null) && (comp.entity.renderComponent.getSceneInst() != null)) {
				scratch.set(offset);
				comp.entity.renderComponent.getSceneInst().getTransform().getWorldMatrix().transformPoint(scratch);
				scratch.add(translation);
			} else {
				scratch.set(translation);
				scratch.add(offset);
			}
			comp.getBoundingSphere().setCenter(scratch);
			comp.notifyTranslationUpdate(translation);
		}
		public void setTransform (Matrix transform) { 
			// The matrix translation is added after transforming the offset. Listeners receive the
			// unchanged transform.
			scratch.set(offset);
			transform.transformPoint(scratch);
			scratch.add(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
			comp.getBoundingSphere().setCenter(scratch);
		    comp.notifyTransformUpdate(transform);
		}
    }
}
