package com.fentaria.cosmic;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Management system that handles all {@link CollisionComponent}. It does the dirty work
 * to figure out if {@link CollisionComponent}s are colliding. Its update runs in the
 * render thread.
 */
public final class CollisionComponentManager implements DeltaUpdatable {

	/**
	 * Single shared instance. Components register through it when activated.
	 */
	public static final CollisionComponentManager inst = new CollisionComponentManager();

	public static int frameCount = 0;
	
	/**
	 * Shared list refilled by every call to checkBounds(SphereBounds, CollisionTriangleResult).
	 */
	public static final List<CollisionComponent> result = new ArrayList<CollisionComponent>();
	
    private List<CollisionComponent> components = new ArrayList<CollisionComponent>();
    private CollisionComponent[] componentArray = new CollisionComponent[0];
    
    /**
     * Count of the {@link CollisionComponent collision components} in
     * {@link #componentArray}. The array may be longer than this count
     * after components were removed.
     */
    private int componentCount = 0;
    /**
     * Set by add and remove so update rebuilds componentArray only when the list has changed.
     */
    private boolean dirty = false;

    
	private Entity updateEntity = null;
	private ProcessorComponentUpdate updateProc = null;
	
	private boolean enabled = true;
	private CollisionCuller culler = null;
	
	private CollisionComponentSphere checkSphere = new CollisionComponentSphere(new SphereBounds(), null);
	/**
	 * Listeners notified when collision components are added or removed.
	 */
	private List<CollisionComponentManagerListener> listeners = new ArrayList<CollisionComponentManagerListener>();

	
	/**
	 * Singleton constructor.
	 */
    private CollisionComponentManager () {
    	// set up collision checker
    	checkSphere.setEntity(new Entity("CheckSphere"));
    }
    
    /**
     * Set up the update processor.
     */
	public void initialize () {
		EntityManager.inst.addUserData(getClass(), this);

		if (updateEntity == null) {
			updateEntity = new Entity("CollisionComponentManager");
			updateProc = new ProcessorComponentUpdate(this);
			updateProc.setRunInRenderThread(true);
			updateEntity.addComponent(ProcessorComponent.class, updateProc);
			EntityManager.inst.addEntity(updateEntity);
		}
	}
    
    /**
     * Checks every pair of enabled, collidable components for collisions.
     */
	@Override
	public synchronized void update(float deltaTime) {
		if (enabled == true) {
			if (dirty == true) {
				// toArray reuses the array when it is big enough and writes null right after the
				// last element. Example: an array of length 5 and a list of 3 fill slots 0 to 2
				// and set slot 3 to null, which the loops treat as the end.
				componentArray = components.toArray(componentArray);
				componentCount = components.size();
				dirty = false;
			}
			CollisionComponent obj, bump;
			int j, visitCount = 0, checkCount = 0;
			frameCount++;
			for (int i = 0, size = componentArray.length; i < size; i++) {
				obj = componentArray[i];
				visitCount++;
				if (obj == null) {
					// null means we reached the end, no more objects
					break;
				} else if (obj.collidable == true && obj.collisionManagerException == false) {
					if (culler != null) {
						culler.collisionCulling (obj);
					}
					// The culler runs before the enabled test, so a component it disables is
					// skipped this frame.
					if (obj.isEnabled()) {
						visitCount--;
						// Starting at i + 1 checks each pair once. Example: 3 components give
						// pairs (0,1), (0,2) and (1,2). obj.check is relied on to notify both
						// sides.
						for (j = i + 1; j < size; j++) {
							visitCount++;
							bump = componentArray[j];
							if (bump == null) {
								// null means we reached the end, no more objects
								break;
							}
							if (bump.isEnabled() && bump.collidable && bump.collisionManagerException == false) {
								obj.check(bump, null);
								checkCount++;
							}
						}
					}
				}
			}
		}
	}
   
	
	/**
	 * Check to see if any collision component collides with the given bounds.
	 * @param sphereBounds The bounds that is the wanted to use to collision check with.
	 * @param handler The implementation of the collision check or how to
	 * respond to the collision. If null, a default collision calculation
	 * is used.
	 * @return List of collidables that hit the bounds. Don't touch this list.
	 * It will be garbage soon.
	 */
	public List <CollisionComponent> checkBounds(SphereBounds sphereBounds, CollisionTriangleResult handler) {
		checkBounds (sphereBounds, result, handler);
		return result;
	}

	/**
	 * Same as {@link #checkBounds(SphereBounds, CollisionTriangleResult)} but it
	 * allows for a result list the caller can manage of their own. The result
	 * list is cleared. 
	 * @param sphereBounds
	 * @param result
	 * @param handler
	 */
	public void checkBounds(SphereBounds sphereBounds, List<CollisionComponent> result, CollisionTriangleResult handler) {
		// The result list is cleared first. The manager's single checkSphere then takes the given
		// bounds and acts as the other component in every check.
		result.clear();
		// Make a temp collision component to test against.
		checkSphere.getBoundingSphere().set(sphereBounds);
		CollisionComponent obj;
		for (int i = 0; i < components.size(); i++) {
			obj = components.get(i);
			if (obj.isCollidable() && (obj.isCollisionManagerException() == false)) {
				if (obj.check(checkSphere, handler)) {
					result.add(obj);
				}
			}
		}			
	}

	/**
	 * Check to see if we pick a object that has a {@link CollisionComponent}.
	 * 
	 * @param origin Starting point for the ray.
	 * @param dir Direction of the ray.
	 */
	public PickResult.PickResultCollection pick(Vector3f origin, Vector3f dir) {
		PickResult.PickResultCollection results = new PickCollectionImpl(origin, dir);
        pick(null, null, origin, dir, results, false);
		return results;
	}
	
    /**
     * Check for picking of an object with collision points. Optionally send
     * a message to the nearest collision component.
     * 
     * @param source Class of who sent the message. Can be null.
     * @param messageData Data that describes the state of the end result collision. Can be null.
     * @param origin The origin ray vector. Good used for particles and other stuff fired from a weapon.
     * @param dir The direction of the selection ray.
     * @param results Collection to store the end results of the pick.
     * @param deliverMessageToClosest Should the nearest collision component be notified.
     * 
     * @see #pick(Vector3f, Vector3f)
     */
     public synchronized void pick (Class source, Object messageData, Vector3f origin, Vector3f dir, PickResult.PickResultCollection results, boolean deliverMessageToClosest) {
		// A disabled manager adds nothing to results and notifies no one.
		if (isEnabled()) {
			for (int i = 0; i < components.size(); i++) {
				CollisionComponent obj = components.get(i);
				if (obj.isPickable()) { 
					obj.check(origin, dir, results);
				}
			}
			PickResult closest = getClosestPick(results);
			// The instanceof test also excludes a null collision component.
			if (deliverMessageToClosest && closest != null && closest.getCollisionComponent() instanceof CollisionComponent) {
	            CollisionComponent collComp = closest.getCollisionComponent();
				collComp.picked(source, messageData, origin, dir, results);
			}
		}
	}
	
    /**
     * Find the nearest pick from the collected list of results.
     * @param pickInfo A pick collection that's holds the list of potential.
     * @return The nearest {@link PickResult pickResult} from the origin of the pick.
     */
	public static PickResult getClosestPick(PickResult.PickResultCollection pickInfo) {
    	PickResult nearestPick = null;
    	int size = pickInfo.size();
    	// No results gives null. On equal distances the earlier result is kept, because the
    	// comparison is strict.
    	if (size == 0) {
    		nearestPick = null;
    	} else if (size >= 1) {
    		nearestPick = pickInfo.get(0);
    		if (size > 1) {
    			float closestrange = nearestPick.getDistance();
    			PickResult pd;
    			float pickRange;
	    		for (int i = 1; i < size; i++) {
	    			pd = pickInfo.get(i);
	    			pickRange = pd.getDistance();
	                if (pickRange < closestrange) {
	                	nearestPick = pd;
	                    closestrange = pickRange;
	                }
	            }
    		}
    	}
        return nearestPick;
    }
    
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Turn the collision checks of the collision component system on or off.
	 * @param enable True to perform collision checks.
	 */
	public void setEnable(boolean enable) {
		this.enabled = enable;
	}
	
	/**
	 * See {@link CollisionCuller}.
	 */
	public CollisionCuller getCuller() {
		return culler;
	}

	/**
	 * See {@link CollisionCuller}.
	 */
	public void setCuller(CollisionCuller culler) {
		this.culler = culler;
	}

	/**
	 * Add a collision component and notify the listeners.
	 * @param comp CollisionComponent
	 */
	public synchronized void addComponent (CollisionComponent comp) {
		components.add(comp);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).collisionComponentAdded(comp);
		}
		// The snapshot array is rebuilt on the next update. Both methods are synchronized with
		// update, so the flag and list change together.
		dirty = true;
	}
	
	public synchronized void removeComponent (CollisionComponent comp, Entity previousOwner) {
	    // Only the first occurrence is removed. Listeners are notified even if the component was
	    // not in the list.
	    components.remove(comp);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).collisionComponentRemoved(comp, previousOwner);
		}
	    dirty = true;
	}

	/**
	 * Add the entities of all managed collision components to the given collection.
	 * @param all Collection<Entity>
	 */
	public synchronized void getAll (Collection<Entity> all) {
		for (CollisionComponent comp : components) {
			all.add(comp.getEntity());
		}
	}

	/**
	 * Called for each collidable {@link CollisionComponent collision component}
	 * before it is checked, so it can be culled.
	 */
    public static interface CollisionCuller {
    	
    	/**
    	 * Pass the collision component that is about to be checked.
    	 * @param bump The {@link CollisionComponent} in play.
    	 */
    	void collisionCulling(CollisionComponent bump);
    }
    
    
    /**
     * When a {@link CollisionComponent collision component} is added or removed from the {@link CollisionComponentManager}.
     */
    public static interface CollisionComponentManagerListener {
    	
    	public void collisionComponentAdded (CollisionComponent scheme);
    	public void collisionComponentRemoved (CollisionComponent scheme, Entity previousOwner);
    }
    
 	public void addListener (CollisionComponentManagerListener lis) {
 		listeners.add(lis);
 	}
 	public void removeListener (CollisionComponentManagerListener lis) {
 		listeners.remove(lis);
 	}
 	public void removeAllListeners () {
 		listeners.clear();
 	}
}
