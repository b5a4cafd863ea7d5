package com.fentaria.cosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.collision.CollisionTriangleResult;
import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CollisionComponentSceneGraphTest {

	private static final float EPS = 1e-4f;

	/** One triangle in the local z = 0 plane around the origin. */
	private static final float[] TRIANGLE = { -1, -1, 0, 1, -1, 0, 0, 1, 0 };

	private SceneInstance scene;
	private CollisionComponentSceneGraph ccsg;

	private static ShapeNode triangleNode(String name, float z) {
		VertexGeometry geometry = new VertexGeometry();
		geometry.vertexBuffer.allocateBuffer(TRIANGLE.clone());
		geometry.indicesBuffer.allocateBuffer(new short[] { 0, 1, 2 });
		Shape shape = new Shape(name);
		shape.setGeometry(geometry);
		ShapeNode node = new ShapeNode(name, shape);
		node.generateShapeBounds(TRIANGLE);
		node.getTransform().getLocalMatrix().setTranslation(0, 0, z);
		return node;
	}

	/**
	 * Two triangles on the z axis, the farther one (z = -5) added first.
	 */
	@Before
	public void buildScene() {
		scene = new SceneInstance("Mesh");
		scene.addChild(triangleNode("far", -5));
		scene.addChild(triangleNode("near", 0));
		scene.calculateWorldBounds();
		ccsg = new CollisionComponentSceneGraph(scene);
		new Entity("Environment").addComponent(CollisionComponent.class, ccsg);
	}

	@Test
	public void pickRayReturnsTheClosestTriangleHitAndItsDistance() {
		Vector3f origin = new Vector3f(0.25f, 0, 10);
		Vector3f direction = new Vector3f(0, 0, -1);
		PickResult.PickResultCollection results = new PickCollectionImpl(origin, direction);

		assertTrue(ccsg.check(origin, direction, results));

		// one result for the component, holding both triangles crossed by the ray
		assertEquals(1, results.size());
		PickResult result = results.get(0);
		assertSame(ccsg, result.getCollisionComponent());
		assertEquals(2, result.getPickedTriangleLocations().size());
		assertEquals(6, result.getPickedTriangles().size());
		assertEquals(10f, result.getDistance(), EPS);
		assertEquals(0.25f, result.getPosition().x, EPS);
		assertEquals(0f, result.getPosition().y, EPS);
		assertEquals(0f, result.getPosition().z, EPS);

		// from behind both triangles the far one is the closest
		Vector3f below = new Vector3f(0.25f, 0, -10);
		Vector3f up = new Vector3f(0, 0, 1);
		results = new PickCollectionImpl(below, up);
		assertTrue(ccsg.check(below, up, results));
		assertEquals(5f, results.get(0).getDistance(), EPS);
		assertEquals(-5f, results.get(0).getPosition().z, EPS);

		// a ray past the triangles adds nothing
		Vector3f aside = new Vector3f(3, 0, 10);
		results = new PickCollectionImpl(aside, direction);
		assertFalse(ccsg.check(aside, direction, results));
		assertEquals(0, results.size());

		// a node added to the collision root is picked too
		ccsg.getRoot().addChild(triangleNode("added", 4));
		scene.calculateWorldBounds();
		results = new PickCollectionImpl(origin, direction);
		assertTrue(ccsg.check(origin, direction, results));
		assertEquals(6f, results.get(0).getDistance(), EPS);
	}

	@Test
	public void sphereTouchingTheMeshCollides() {
		final List<CollisionComponent> hits = new ArrayList<CollisionComponent>();
		Entity ball = new Entity("Ball");
		CollisionComponentSphere sphere = new CollisionComponentSphere(new SphereBounds(new Vector3f(0, 0, 0.5f), 1),
				new CollisionComponentSphere.NoCollisionResponse());
		ball.addComponent(CollisionComponent.class, sphere);
		sphere.addCollisionListener(new CollisionComponent.CollisionListenerAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void colliding(CollisionComponent other) {
				hits.add(other);
			}
		});

		// without a handler the contact is exact and reported to both sides; the sphere is
		// handed over to the scene graph by its own check
		assertTrue(sphere.check(ccsg, null));
		assertEquals(1, hits.size());
		assertSame(ccsg, hits.get(0));

		// with a handler the triangles near the sphere are collected for the caller
		CollisionTriangleResult handler = new CollisionTriangleResult();
		handler.setCollectHitTriangles(true);
		assertTrue(ccsg.check(sphere, handler));
		assertEquals(1, handler.hitCacheArrayCount);
		assertEquals(1, hits.size());

		// far from the mesh: nothing is found and the handler is cleared
		sphere.setPosition(new Vector3f(0, 0, 20));
		assertFalse(ccsg.check(sphere, handler));
		assertEquals(0, handler.hitCacheArrayCount);
		assertFalse(ccsg.check(sphere, null));
		assertEquals(1, hits.size());
	}
}
