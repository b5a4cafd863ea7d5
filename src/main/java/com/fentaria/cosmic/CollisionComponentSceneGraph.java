package com.fentaria.cosmic;

import com.fentaria.collision.BoundsVisitor;
import com.fentaria.collision.CollisionReactionUtil;
import com.fentaria.collision.CollisionTriangle;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.CollisionUtil;
import com.fentaria.collision.PickResult;
import com.fentaria.collision.PickResultImpl;
import com.fentaria.collision.PickingTriangleHandler;
import com.fentaria.collision.PickingVisitor;
import com.fentaria.collision.SceneGraphTraverser;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

/**
 * Collision against the triangles of a whole scene instance, such as an environment mesh.
 * The graph is walked with the node bounds, and the triangles of the shapes that are reached
 * are tested through their {@link CollisionTriangleCache} octrees. Nodes added to
 * {@link #getRoot()} collide as well; the world bounds and matrices of the graph must be up to
 * date.
 */
public class CollisionComponentSceneGraph extends CollisionComponent {

	private static final long serialVersionUID = 1L;

	private final Node root;

	/**
	 * Query helpers, made on first use; they are not serializable.
	 */
	private transient BoundsVisitor boundsVisitor = null;
	private transient PickingVisitor pickingVisitor = null;
	private transient PickingTriangleHandler triangleHandler = null;
	/**
	 * Collects the hit triangles when the caller passes no result of its own.
	 */
	private transient CollisionTriangleResult defaultResult = null;

	private final Vector3f localCenter = new Vector3f();
	private final Vector3f correction = new Vector3f();

	/**
	 * @param scene The scene whose shapes are collided with; it is the root of this component.
	 */
	public CollisionComponentSceneGraph (SceneInstance scene) {
		this.root = scene;
	}

	/**
	 * @return The root of the collision graph. Children added to it are collided with.
	 */
	public Node getRoot () {
		return root;
	}

	/**
	 * @return The world bounds of the root, as last computed for the graph; computed here when
	 * no frame has done so yet (the island demo reads them right after building its island, and
	 * a level's bodies test a new island before its first scene update).
	 */
	@Override
	public SphereBounds getBoundingSphere () {
		if (root.getBounds() == null) {
			root.calculateWorldBounds();
		}
		return root.getBounds();
	}

	/**
	 * Moves the root to the translation. The world matrices follow with the next scene update.
	 */
	@Override
	public void setPosition (Vector3f translation) {
		root.getTransform().getLocalMatrix().setTranslation(translation);
		root.getTransform().dirty = true;
		notifyTranslationUpdate(translation);
	}

	/**
	 * Sets the local matrix of the root.
	 */
	@Override
	public void setTransform (Matrix transform) {
		root.getTransform().getLocalMatrix().set(transform);
		root.getTransform().dirty = true;
		notifyTransformUpdate(transform);
	}

	@Override
	public void getTransform (Matrix transform) {
		transform.set(root.getTransform().getLocalMatrix());
	}

	@Override
	public Vector3f getPosition (Vector3f pos) {
		return root.getTransform().getLocalMatrix().getTranslation(pos);
	}

	/**
	 * Collects the triangles near the bounding sphere of the given component.
	 * <p>With a handler, the handler is reset and receives the triangles whose octree leaves
	 * overlap the sphere; the caller does the exact tests and the response (the physics bodies
	 * do so), and the return value tells whether any were found.</p>
	 * <p>Without a handler the sphere is tested against those triangles here. On a real contact
	 * both components are notified through colliding and true is returned. Nothing is moved.</p>
	 *
	 * @see com.fentaria.cosmic.CollisionComponent#check(CollisionComponent, CollisionTriangleResult)
	 */
	@Override
	public boolean check (CollisionComponent checkComp, CollisionTriangleResult handler) {
		if (checkComp == null || checkComp == this) {
			return false;
		}
		SphereBounds sphere = checkComp.getBoundingSphere();
		if (sphere == null) {
			return false;
		}
		CollisionTriangleResult result = handler;
		if (result == null) {
			if (defaultResult == null) {
				defaultResult = new CollisionTriangleResult();
				defaultResult.setCollectHitTriangles(true);
			}
			result = defaultResult;
		}
		result.reset();

		if (boundsVisitor == null) {
			boundsVisitor = new BoundsVisitor();
		}
		boundsVisitor.reset();
		boundsVisitor.setBoundsSource(sphere);
		getBoundingSphere();
		SceneGraphTraverser.traverse(root, boundsVisitor);

		boolean collided = false;
		if (boundsVisitor.isCollided()) {
			collided = result.collectTriangles(boundsVisitor.getHitList(), sphere);
		}
		result.setCollided(collided);

		if (handler == null && collided) {
			collided = isTouchingTriangles(sphere, result);
			if (collided) {
				colliding(checkComp);
				checkComp.colliding(this);
			}
		}
		return collided;
	}

	/**
	 * Exact sphere against triangle test over the collected triangles, in the local space of
	 * each cache.
	 */
	private boolean isTouchingTriangles (SphereBounds sphere, CollisionTriangleResult result) {
		for (int i = 0; i < result.hitCacheArrayCount; i++) {
			CollisionTriangleCache cache = result.hitCacheArray[i].hitCache;
			CollisionTriangle[] tris = result.hitCacheArray[i].hitTris;
			localCenter.set(sphere.center);
			cache.transformInverse.transformPoint(localCenter);
			float radius = sphere.radius * cache.transformInverse.getScale();
			for (int j = 0; j < tris.length; j++) {
				// The triangle array ends at its first null entry.
				if (tris[j] == null) {
					break;
				}
				if (CollisionUtil.collideSphereToTriangleAndCorrection(cache.coordFloatArray, tris[j], localCenter,
						radius, correction, null, false) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ray pick against the triangles of the graph. All hit triangles of this component go into
	 * one {@link PickResultImpl}, whose distance and position are those of the hit closest to
	 * the origin; it is added to the results only when a triangle was hit.
	 *
	 * @see com.fentaria.cosmic.CollisionComponent#check(Vector3f, Vector3f, PickResult.PickResultCollection)
	 */
	@Override
	public boolean check (Vector3f origin, Vector3f direction, PickResult.PickResultCollection results) {
		if (pickingVisitor == null) {
			pickingVisitor = new PickingVisitor();
			triangleHandler = new PickingTriangleHandler();
		}
		pickingVisitor.reset();
		pickingVisitor.setRay(origin, direction);
		getBoundingSphere();
		SceneGraphTraverser.traverse(root, pickingVisitor);

		boolean hit = false;
		if (pickingVisitor.isCollided()) {
			PickResultImpl result = new PickResultImpl(this, origin);
			triangleHandler.reset(result);
			hit = CollisionReactionUtil.rayToTriangles(pickingVisitor.getHitList(), pickingVisitor.getRay(), triangleHandler);
			if (hit) {
				results.addPickResult(result);
			}
		}
		return hit;
	}
}
