package com.fentaria.cosmic;

import com.fentaria.Cosmic;
import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.PointMassBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.SphereBounds;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * This class loops through a list of physics components and updates their
 * bodies in {@link PhysicsComponentManager#update(float)}.
 * </p>
 * 
 */
public final class PhysicsComponentManager implements DeltaUpdatable {
	
	/**
	 * Fixed time step passed to the physics components on each update.
	 */
	public static final float timeTick = 1f/30f;

	/**
	 * Whether the physical body visualizers are shown.
	 */
	private static boolean debugVisualization = Cosmic.masterDebug;
	
	/**
	 * This value is used to affect water damping.
	 */
	public static float waterDamp = 0.9f;
	
	/** Force to be used to pull bodies out of the water. */
	public static final Vector3f waterForce = new Vector3f( 0f, 0.0185f, 0f );

	/** Force of gravity acting in the physics world. */
	public static final Vector3f gravity = new Vector3f( 0f, -0.018f, 0f );

	/** Basic down vector. */
	public static final Vector3f downVector = new Vector3f( 0f, -1f, 0f );
	

	/** The physics component manager. */
	public static final PhysicsComponentManager inst = new PhysicsComponentManager();

	
	// ////// CONTENT DEBUGGING AND DEVELOPMENT CODE \\\\\\\\ \\

	public static final float[] terrainDarkColor = new float[] { 0.9f, 0.9f, 0.9f, 1f };
	/**
	 * Shared scratch bounds reused by markTerrain. Each call overwrites them, so they hold only
	 * the last call's values.
	 */
	static final BoxBounds box = new BoxBounds();
	static final CollisionComponentSphere ccScratch = new CollisionComponentSphere( new SphereBounds(), null );

	/**
	 * When true, explosionPush flips a downward offset to point upward, so particles below the
	 * center are not driven further down.
	 */
	public static boolean explosionAlwaysPushUp = true;
	/**
	 * Scratch vector shared by every explosionPush call and overwritten on each push.
	 */
	public static final Vector3f explosionForce = new Vector3f();

	
	/** This is the list of all physics components. */
	private final List<PhysicsComponent> comps = new ArrayList<PhysicsComponent>();
	
	// /////////////////////////////////////////////////////////////////

	private Entity updateEntity = null;
	private ProcessorComponentUpdate updateProc = null;
	
	// /////////////////////////////////////////////////////////////////

	private boolean enabled = true;
	private transient float timer = 0;

	// /////////////////////////////////////////////////////////////////

	/**
	 * This set of listeners are notified on certain events on the class.
	 */
	public interface PhysicsComponentManagerListener {
		public void physicsComponentAdded( PhysicsComponent comp );
		public void physicsComponentRemoved( PhysicsComponent comp, Entity previousOwner );
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/** Set of listeners on this class. */
	private List<PhysicsComponentManagerListener> listeners = new ArrayList<PhysicsComponentManagerListener>();
	
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * The private constructor used to enforce a singleton pattern on this
	 * class.
	 */
	private PhysicsComponentManager() { }
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * Initializes this manager by adding this to class userdata on the
	 * {@link EntityManager#inst} and adding an entity with a
	 * {@link ProcessorComponentUpdate} that updates this manager in the render thread.
	 * </p>
	 */
	public void initialize() {
		 // The user data entry is set on every call, but the update entity is created only once,
		 // so repeated calls never add a second updater.
		 EntityManager.inst.addUserData( getClass(), this );

		if ( updateEntity == null ) {
			updateEntity = new Entity( "PhysicsComponentManager" );
			updateProc = new ProcessorComponentUpdate( this );
			// The manager is stepped by its processor component from the render thread, not the
			// processor manager thread.
			updateProc.setRunInRenderThread( true );
			updateEntity.addComponent( ProcessorComponent.class, updateProc );
			EntityManager.inst.addEntity( updateEntity );
		}
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * <p>
	 * This method iterates through all registered Physical Body components and updates them
	 * with the fixed {@link #timeTick}.
	 * </p>
	 * @param deltaTime Change in time since last update(delta units).
	 */
	@Override
	public synchronized void update( float deltaTime ) {
		
		// While physics is disabled, visualizers are still refreshed, so toggling debug
		// visualization still takes effect.
		if ( !enabled ) {
			updateDebugVisualization();
			return;
		}
				
		// Every enabled body advances by the fixed tick of 1/30 (about 0.0333) per update,
		// whatever deltaTime is. Simulated speed therefore follows how often update is called.
		float f = timeTick;
		
		// The indexed loop re-reads the size each pass, so a component added during the loop by
		// the same thread is updated in this pass.
		for ( int i = 0; i < comps.size(); i++ ) {
			PhysicsComponent comp = comps.get( i );
			
			if ( comp.isEnabled() ) {				
				comp.update( f );
				comp.getBody().updateVisualizer( debugVisualization );
			}
		}
	}
		
	// /////////////////////////////////////////////////////////////////

	/**
	 * @return true if physics is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * This method activates/deactivates physics.
	 * </p>
	 * @param enabled True to enabled physics, false to disable.
	 */
	public void setEnable( boolean enabled ) {
		this.enabled = enabled;
		// Dev tools are told the new pause state.
		Cosmic.updatePauseStateDevTools();
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * <p>Add the given physics component to be updated.</p>
	 * @param comp The physics component to be updated in the next frame.
	 */
	public synchronized void addComponent( PhysicsComponent comp ) {
		// Listeners are notified after the add, while the manager lock is still held.
		comps.add( comp );		
		for ( int i = 0; i < listeners.size(); i++ )
			listeners.get( i ).physicsComponentAdded( comp );
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * <p>
	 * Remove the given physics component from the update tick.
	 * </p>
	 * @param comp The physics component to be removed.
	 * @param previousOwner The last owner of this component.
	 */
	public synchronized void removeComponent( PhysicsComponent comp, Entity previousOwner ) {
		comps.remove( comp );
		for ( int i = 0; i < listeners.size(); i++ )
			listeners.get( i ).physicsComponentRemoved( comp, previousOwner );
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * This method gathers a collection of all registered entities with physical bodies.
	 * @param all Collector for dynamic entities with physical bodies.
	 */
	public synchronized void getAll( Collection<Entity> all ) {
		for ( PhysicsComponent comp : comps ) {
			all.add( comp.getEntity() );
		}		
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * This method pushes the enabled bodies whose bounding sphere collides
	 * with the explosion sphere.
	 * @param explosionCenter Center point of the explosion which forces are being spread from.
	 * @param explosionRadius The radius of affect for a given explosion.
	 * @param force Force of the explosion.
	 */
	public void fireExplosion( Vector3f explosionCenter, float explosionRadius, float force ) {
		SphereBounds explo = new SphereBounds( explosionCenter, explosionRadius );
		
		for ( int i = 0; i < comps.size(); i++ ) {
			PhysicsComponent comp = comps.get( i );
			// Only enabled components whose entity has a collision component are tested; the push
			// itself is left to the body.
			if ( comp.isEnabled() && comp.entity != null && comp.entity.collisionComponent != null ) {
				SphereBounds check = comp.entity.collisionComponent.getBoundingSphere();
				if ( check.isColliding( explo ) ) {
					comp.getBody().onExplosionPush( explosionCenter, explosionRadius, force );
				}
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * This method finds the terrain triangles touched by the given sphere.
	 * @param center Center of the sphere.
	 * @param radius Radius of the sphere.
	 * @param terrainPatchColor Color for the marked terrain patch.
	 */
	public static void markTerrain( Vector3f center, float radius, float[] terrainPatchColor ) {
		ccScratch.getBoundingSphere().set( center, radius );
		
		Environment env = Environment.get();
		if ( env != null ) {
			CollisionComponentSceneGraph envCC = (CollisionComponentSceneGraph) env.entity.collisionComponent;
			CollisionTriangleResult cth = new CollisionTriangleResult();
			cth.setCollectHitTriangles( true );

			boolean hit = envCC.check( ccScratch, cth );
			if ( hit ) {
				CollisionTriangleResult.HitCache[] hitCache = cth.hitCacheArray;
				for ( int j = 0; j < cth.hitCacheArrayCount; j++ ) {
					CollisionTriangleCache cache = hitCache[j].hitCache;
					CollisionTriangle[] tris = hitCache[j].hitTris;
					
					VertexGeometry geo = cache.getGeometry();
					FloatBuffer buffer = (FloatBuffer)geo.colorBuffer.getBuffer();
					for ( int k = 0; k < tris.length; k++ ) {
						CollisionTriangle ct = tris[k];
						// A triangle array ends at its first null entry; later slots are not read.
						if ( ct == null )
							break;

						box.set( ct.minX, ct.minY, ct.minZ, ct.maxX, ct.maxY, ct.maxZ );
						if ( ccScratch.getBoundingSphere().isSphereColliding( box ) ) {
						}
					}
				}
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * This method enables a physics body and pushes its particles away from an explosion center.
	 * </p>
	 */
	public static void explosionPush( PhysicalBody body, Vector3f explosionCenter, float explosionRadius, float force ) {
		// The body is enabled first so a disabled body responds to the push.
		body.setEnabled( true );
		
		if ( body instanceof PointMassBody ) {
			explosionPush( ((PointMassBody)body).getParticle(), explosionCenter, explosionRadius, force );
		} else if ( body instanceof ParticleBody ) {
			ParticleBody pbody = ((ParticleBody)body);
			for ( int i = 0; i < pbody.particles.size(); i++ ) {
				VerletParticle particle = pbody.particles.get(i);
				explosionPush( particle, explosionCenter, explosionRadius, force );
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 * This method pushes a particle inside the explosion sphere away from the
	 * explosion center.
	 * </p>
	 */
	public static void explosionPush( VerletParticle particle, Vector3f explosionCenter, float explosionRadius, float force ) {
		// Particles that are fixed or not collidable are never pushed.
		if ( particle.collidable && particle.moveable ) {
			// Squared distances avoid a square root. With radius 3 the limit is 9, so a particle
			// at squared distance 8.9 is pushed and one at exactly 9 is not.
			float explosionRadiusSqr = explosionRadius * explosionRadius;
			float distance = particle.currentPosition.distanceSquared( explosionCenter );
			if ( distance < explosionRadiusSqr ) {
				explosionForce.set( particle.currentPosition );
				explosionForce.sub( explosionCenter );
				if ( explosionAlwaysPushUp )
					if ( explosionForce.y < 0 )
						explosionForce.y *= -1;
				// After normalizing, the push size depends only on force, not on how far the
				// particle is from the center.
				explosionForce.normalize();
				// The unit offset is negated and scaled by force, then applied to the previous
				// position rather than the current one.
				explosionForce.scale( -force );
				particle.movePreviousPosition( explosionForce );
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * @return the debugVisualization
	 */
	public static boolean isDebugVisualization() {
		return debugVisualization;
	}
	
	// /////////////////////////////////////////////////////////////////

	/**
	 * @param debugVisualization the debugVisualization to set
	 */
	public static void setDebugVisualization(boolean debugVisualization) {
		PhysicsComponentManager.debugVisualization = debugVisualization;
	}
	
	// /////////////////////////////////////////////////////////////////
	
	/**
	 * Updates the visualizers of all registered bodies.
	 */
	public void updateDebugVisualization() {
		for ( int i = 0; i < comps.size(); i++ ) {
			PhysicsComponent comp = comps.get( i );
			comp.getBody().updateVisualizer( debugVisualization );
		}
	}

	// /////////////////////////////////////////////////////////////////
	
	/**
	 * @param lis Listener for events on this class
	 */
	public void addListener( PhysicsComponentManagerListener lis ) {
		listeners.add( lis );
	}

	/**
	 * @param lis Listener for events on this class
	 */
	public void removeListener( PhysicsComponentManagerListener lis ) {
		listeners.remove( lis );
	}
	
	/**
	 * Removes all listeners.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}
	
	// //////////////////////////////////////////////////////////////////////

}
