/*
 * Checks sphere-sphere contact in CollisionComponentSphere: which listeners hear of it, which
 * reaction runs, how the default and physics responses move spheres or point-mass bodies apart,
 * and ray picks against a sphere. Every sphere comes from the sphere helper, centered on the x
 * axis in its own Entity, so the distances and overlaps below come down to differences of x and
 * sums of radii. Recorder and SpyReaction only log what the component hands them, so the asserts
 * can check call counts, arguments and the pushed-apart positions.
 */
package com.fentaria.cosmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.physics.PointMassBody;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CollisionComponentSphereTest {

	private static final float EPS = 1e-4f;

	/** Records the components passed to colliding. */
	static final class Recorder extends CollisionComponent.CollisionListenerAdapter {
		private static final long serialVersionUID = 1L;
		final List<CollisionComponent> hits = new ArrayList<CollisionComponent>();
		final List<Vector3f> translations = new ArrayList<Vector3f>();

		@Override
		public void colliding(CollisionComponent other) {
			hits.add(other);
		}

		@Override
		public void translationUpdate(Vector3f translation) {
			// Copied, so each recorded value stays as it was at the call even if the same vector
			// object is passed again.
			translations.add(new Vector3f(translation));
		}
	}

	/** A reaction that only counts its calls. */
	static final class SpyReaction implements CollisionComponentSphere.CollisionComponentSphereReaction {
		private static final long serialVersionUID = 1L;
		int calls = 0;
		CollisionComponentSphere owner;
		CollisionComponentSphere other;
		final Vector3f projection = new Vector3f();

		@Override
		public void collisionResponse(CollisionComponentSphere sphere, CollisionComponentSphere other, Vector3f projection) {
			calls++;
			this.owner = sphere;
			this.other = other;
			// The values are copied into this object's own vector rather than keeping a reference
			// to the argument.
			this.projection.set(projection);
		}
	}

	private static CollisionComponentSphere sphere(String name, float x, float radius,
			CollisionComponentSphere.CollisionComponentSphereReaction reaction, Recorder recorder) {
		Entity entity = new Entity(name);
		CollisionComponentSphere cc = new CollisionComponentSphere(new SphereBounds(new Vector3f(x, 0, 0), radius), reaction);
		// The component gets an owning entity here; a later test reaches it through getEntity to
		// add a PhysicsComponent.
		entity.addComponent(CollisionComponent.class, cc);
		if (recorder != null) {
			cc.addCollisionListener(recorder);
		}
		return cc;
	}

	@Test
	public void contactNotifiesBothSidesAndRunsTheCheckingSpheresReactionOnce() {
		SpyReaction reactionA = new SpyReaction();
		SpyReaction reactionB = new SpyReaction();
		Recorder recA = new Recorder();
		Recorder recB = new Recorder();
		CollisionComponentSphere a = sphere("A", 0, 3, reactionA, recA);
		CollisionComponentSphere b = sphere("B", 4, 2, reactionB, recB);

		assertTrue(a.check(b, null));

		assertEquals(1, recA.hits.size());
		assertSame(b, recA.hits.get(0));
		assertEquals(1, recB.hits.size());
		assertSame(a, recB.hits.get(0));

		assertEquals(1, reactionA.calls);
		// Only the sphere whose check found the contact runs its reaction, with itself as the
		// first argument.
		assertEquals(0, reactionB.calls);
		assertSame(a, reactionA.owner);
		assertSame(b, reactionA.other);
		// overlap of 3 + 2 - 4 = 1 along the line from a to b
		assertEquals(1f, reactionA.projection.x, EPS);
		assertEquals(0f, reactionA.projection.y, EPS);
		assertEquals(0f, reactionA.projection.z, EPS);

		// spheres that are apart are not in contact and nobody hears about it
		CollisionComponentSphere far = sphere("Far", 10, 1, reactionB, recB);
		// Distance 10 against radii 3 + 1 = 4, so the check returns false and neither the listener
		// nor the reaction is called again.
		assertFalse(a.check(far, null));
		assertEquals(1, recA.hits.size());
		assertEquals(1, reactionA.calls);
	}

	@Test
	public void defaultResponsePushesSpheresApartUntilTheyTouch() {
		Recorder recA = new Recorder();
		Recorder recB = new Recorder();
		CollisionComponentSphere a = sphere("A", 0, 1, new CollisionComponentSphere.DefaultCollisionResponse(), recA);
		CollisionComponentSphere b = sphere("B", 1, 1, new CollisionComponentSphere.DefaultCollisionResponse(), recB);

		assertTrue(a.check(b, null));

		// each takes half of the overlap of 1
		assertEquals(-0.5f, a.getBoundingSphere().center.x, EPS);
		assertEquals(1.5f, b.getBoundingSphere().center.x, EPS);
		// The final distance equals the sum of the radii, 1 + 1, so the spheres just touch.
		assertEquals(2f, a.getBoundingSphere().center.distance(b.getBoundingSphere().center), EPS);
		// listeners follow the moved spheres
		assertEquals(-0.5f, recA.translations.get(recA.translations.size() - 1).x, EPS);
		assertEquals(1.5f, recB.translations.get(recB.translations.size() - 1).x, EPS);

		// concentric spheres are separated too, along +y
		CollisionComponentSphere c = sphere("C", 5, 1, new CollisionComponentSphere.PhysicsCollisionResponse(), null);
		CollisionComponentSphere d = sphere("D", 5, 1, new CollisionComponentSphere.PhysicsCollisionResponse(), null);
		// These use the physics response with no PhysicsComponent on either entity, and the
		// spheres are still separated to the touching distance of 2.
		assertTrue(c.check(d, null));
		assertEquals(2f, c.getBoundingSphere().center.distance(d.getBoundingSphere().center), EPS);
	}

	@Test
	public void physicsResponseSeparatesPointMassBodies() {
		CollisionComponentSphere a = sphere("A", 0, 1, new CollisionComponentSphere.PhysicsCollisionResponse(), null);
		CollisionComponentSphere b = sphere("B", 1.5f, 1, new CollisionComponentSphere.PhysicsCollisionResponse(), null);
		PointMassBody bodyA = new PointMassBody(a.getEntity(), new PhysicsMaterial(0.5f, 0.5f), new Vector3f(0, 0, 0), 1);
		PointMassBody bodyB = new PointMassBody(b.getEntity(), new PhysicsMaterial(0.5f, 0.5f), new Vector3f(1.5f, 0, 0), 1);
		// With a PhysicsComponent on each entity the response moves the bodies' particles, so the
		// asserts below read the particles' current positions.
		a.getEntity().addComponent(PhysicsComponent.class, new PhysicsComponent(bodyA));
		b.getEntity().addComponent(PhysicsComponent.class, new PhysicsComponent(bodyB));

		assertTrue(a.check(b, null));

		Vector3f posA = bodyA.getParticle().currentPosition;
		Vector3f posB = bodyB.getParticle().currentPosition;
		// Overlap 1 + 1 - 1.5 = 0.5: A moves to negative x and B past 1.5 until the particles are
		// 2 apart.
		assertTrue(posA.x < 0);
		assertTrue(posB.x > 1.5f);
		assertEquals(2f, posA.distance(posB), 1e-3f);
	}

	@Test
	public void noCollisionResponseOnlyCallsBack() {
		Recorder recA = new Recorder();
		Recorder recB = new Recorder();
		SpyReaction spy = new SpyReaction();
		CollisionComponentSphere mine = sphere("Mine", 0, 1, new CollisionComponentSphere.NoCollisionResponse(), recA);
		CollisionComponentSphere jet = sphere("Jet", 0.5f, 1, spy, recB);

		// either side may find the contact; nothing is moved and no reaction runs
		assertTrue(mine.check(jet, null));
		assertTrue(jet.check(mine, null));

		// Each check notifies both sides, so two checks leave two hits in each recorder.
		assertEquals(2, recA.hits.size());
		assertEquals(2, recB.hits.size());
		assertSame(jet, recA.hits.get(0));
		assertSame(mine, recB.hits.get(0));
		// Even jet's own check leaves spy uncalled, unlike the first test, where the checking
		// sphere's reaction ran once.
		assertEquals(0, spy.calls);
		assertEquals(0f, mine.getBoundingSphere().center.x, EPS);
		assertEquals(0.5f, jet.getBoundingSphere().center.x, EPS);
		assertTrue(recA.translations.isEmpty());
		assertTrue(recB.translations.isEmpty());

		// a pick ray through the sphere reports its center
		PickResult.PickResultCollection results = new PickCollectionImpl();
		assertTrue(mine.check(new Vector3f(0, 0, 10), new Vector3f(0, 0, -1), results));
		assertEquals(1, results.size());
		assertSame(mine, results.get(0).getCollisionComponent());
		// 10 is the distance from the ray origin to the center at the origin, not the 9 to the
		// sphere's surface.
		assertEquals(10f, results.get(0).getDistance(), EPS);
		// The same origin pointing away along +z misses, so check returns false.
		assertFalse(mine.check(new Vector3f(0, 0, 10), new Vector3f(0, 0, 1), results));
	}
}
