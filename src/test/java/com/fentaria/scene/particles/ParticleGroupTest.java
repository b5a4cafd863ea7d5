/*
 * Drives a ParticleGroup with preDraw(null) once per frame and inspects its public state directly:
 * the vertexArray and colorArray written per quad, the index count drawn, liveList and pool
 * counts, and particle positions and frame counts. newGroup turns off auto-emission and velocity
 * so particles stay where they were emitted, which lets quad corners and lifetime colours be
 * worked out by hand. Cases cover interpolation over a life, the pause, recycling through the
 * pool, attraction events and the emitter matrix.
 */
package com.fentaria.scene.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The plain (quad) particle group driven frame by frame through preDraw(null), which keeps the
 * default camera (x right, y up): colour and scale over a lifetime, the global pause, pool
 * recycling and attraction events.
 */
public class ParticleGroupTest
{
	private static final float	EPS	= 1e-5f;

	@After
	public void releasePause()
	{
		// Pause is static and shared by every group, so clearing it here keeps a failed pause case
		// from freezing the cases that follow.
		ParticleGroup.setPause(false);
	}

	/** A started group that only emits on request and keeps particles where they are emitted. */
	private static ParticleGroup newGroup(int count)
	{
		ParticleGroup group = new ParticleGroup();
		// initialize sizes the pool: after count emits, emitParticle returns null.
		group.initialize(count);
		group.setAutoEmit(false);
		// With velocity off and zero speed, a particle stays at its emit position.
		group.applyVelocity = false;
		group.emitSpeedMin = 0;
		group.emitSpeedMax = 0;
		group.start();
		return group;
	}

	private static void frames(ParticleGroup group, int count)
	{
		// One preDraw per frame; a null camera keeps the default axes.
		for (int i = 0; i < count; i++)
		{
			group.preDraw(null);
		}
	}

	private static void assertColor(float[] expected, ParticleGroup group)
	{
		// every corner of the first quad carries the same colour
		for (int corner = 0; corner < 4; corner++)
		{
			// Colours are four floats per corner, sixteen per quad; the first quad occupies
			// data[0] to data[15].
			for (int c = 0; c < 4; c++)
			{
				assertEquals("corner " + corner + " channel " + c, expected[c], group.colorArray.data[corner * 4 + c], EPS);
			}
		}
	}

	private static int drawnIndices(ParticleGroup group)
	{
		// The index buffer's limit is the number of indices drawn, six per quad.
		return group.getShape().getGeometry().indicesBuffer.getBuffer().limit();
	}

	@Test
	public void colourAndScaleFollowTheLifetime()
	{
		ParticleGroup group = newGroup(4);
		group.lifetime = 10;
		group.startColor = new float[] { 1, 0, 0, 1 };
		group.finalColor = new float[] { 0, 0, 1, 0 };
		group.startScale.set(1, 1);
		group.finalScale.set(3, 3);
		group.emitLocation.set(5, 0, 0);
		assertNotNull(group.emitParticle());

		// first frame: start colour, quad of half size 1 around the emit point
		frames(group, 1);
		assertColor(new float[] { 1, 0, 0, 1 }, group);
		// Positions are three floats per corner, twelve per quad: corner 0 is upper left (4,1),
		// corner 1 lower left (y -1), corner 2 upper right (x 6).
		assertEquals(4f, group.vertexArray.data[0], EPS);
		assertEquals(1f, group.vertexArray.data[1], EPS);
		assertEquals(6f, group.vertexArray.data[6], EPS); // upper right x
		assertEquals(-1f, group.vertexArray.data[4], EPS); // lower left y

		// sixth frame is half way through the 10 frame life
		frames(group, 5);
		// The first frame is t = 0, so the sixth is t = 5/10: each channel is halfway from start
		// to final, e.g. alpha 1 → 0 gives 0.5.
		assertColor(new float[] { 0.5f, 0, 0.5f, 0.5f }, group);
		// Scale 1 → 3 at t = 0.5 is 2, so the upper left corner is (5 − 2, 0 + 2).
		assertEquals(3f, group.vertexArray.data[0], EPS);
		assertEquals(2f, group.vertexArray.data[1], EPS);

		// with a mid colour the colour passes through it at midFrame
		ParticleGroup mid = newGroup(1);
		mid.lifetime = 8;
		mid.midFrame = 4;
		mid.startColor = new float[] { 1, 0, 0, 1 };
		mid.midColor = new float[] { 0, 1, 0, 1 };
		mid.finalColor = new float[] { 0, 0, 1, 1 };
		mid.emitParticle();
		frames(mid, 3);
		// Frame index 2 of 0..4 is halfway from start to mid; index 4 is the mid colour; index 6
		// is halfway from mid to final over frames 4..8.
		assertColor(new float[] { 0.5f, 0.5f, 0, 1 }, mid);
		frames(mid, 2);
		assertColor(new float[] { 0, 1, 0, 1 }, mid);
		frames(mid, 2);
		assertColor(new float[] { 0, 0.5f, 0.5f, 1 }, mid);

		// colour schemes swap the colour sets in
		mid.startColor2 = new float[] { 0.1f, 0.2f, 0.3f, 0.4f };
		// Scheme 1 copies startColor2 into startColor, whose blue channel becomes 0.3.
		mid.setColorScheme(1);
		assertEquals(0.3f, mid.startColor[2], EPS);
	}

	@Test
	public void pauseStopsEmissionAgeingAndMovement()
	{
		ParticleGroup group = newGroup(10);
		group.lifetime = 100;
		group.applyVelocity = true;
		group.emitVec.set(0, 1, 0);
		group.emitSpeedMin = 1;
		group.emitSpeedMax = 1;
		// One particle each frame, moving up one unit per frame at speed 1.
		group.numFramesPerEmit = 1;
		group.setAutoEmit(true);

		frames(group, 3);
		assertEquals(3, group.liveList.getCount());
		// head is the first emitted, hence the oldest.
		Particle oldest = group.liveList.head();
		float y = oldest.position.y;
		int age = oldest.frameCount;
		assertTrue(y > 0);

		ParticleGroup.setPause(true);
		frames(group, 5);
		assertEquals(3, group.liveList.getCount());
		assertEquals(y, oldest.position.y, EPS);
		// While paused nothing is emitted, moved or aged.
		assertEquals(age, oldest.frameCount);
		// still drawn while paused
		assertEquals(3 * 6, drawnIndices(group));

		ParticleGroup.setPause(false);
		frames(group, 1);
		assertEquals(4, group.liveList.getCount());
		// Speed 1 moves one unit per frame; the count rises by the one new emission.
		assertEquals(y + 1, oldest.position.y, EPS);
		assertEquals(age + 1, oldest.frameCount);
	}

	@Test
	public void particlesGoBackToThePoolAfterTheirLifetime()
	{
		ParticleGroup group = newGroup(3);
		group.lifetime = 2;
		IdentityHashMap<Particle, Boolean> emitted = new IdentityHashMap<Particle, Boolean>();
		for (int i = 0; i < 3; i++)
		{
			Particle p = group.emitParticle();
			assertNotNull(p);
			// Positions are set after emission, x = 0, 10, 20, to tell the quads apart.
			p.position.set(10 * i, 0, 0);
			emitted.put(p, Boolean.TRUE);
		}
		// Three particles empty the pool of three.
		assertNull("pool is empty", group.emitParticle());
		assertEquals(0, group.pool.getCount());

		// quads are written in emission order
		frames(group, 1);
		for (int i = 0; i < 3; i++)
		{
			// Corner 0 x is the position minus the default half size 1.
			assertEquals(10 * i - 1, group.vertexArray.data[i * 12], EPS);
		}
		assertEquals(3 * 6, drawnIndices(group));

		assertEquals(3, group.liveList.getCount());

		// the second (last) frame is still drawn, then the slots are free at once
		frames(group, 1);
		// On its last frame a particle is drawn, then removed in the same preDraw, so live is
		// already 0 and the pool full.
		assertEquals(3 * 6, drawnIndices(group));
		assertEquals(0, group.liveList.getCount());
		assertEquals(3, group.pool.getCount());
		frames(group, 1);
		// The next frame draws nothing.
		assertEquals(0, drawnIndices(group));

		Particle again = group.emitParticle();
		// emitParticle hands back a recycled object with its frame count reset and marked live.
		assertTrue(emitted.containsKey(again));
		assertEquals(0, again.frameCount);
		assertTrue(again.live);

		// clearLiveList returns every live particle to the pool at once.
		group.clearLiveList();
		assertEquals(0, group.liveList.getCount());
		assertEquals(3, group.pool.getCount());
	}

	@Test
	public void attractionReportsStartOnceAndCompletionOnArrival()
	{
		final List<Vector3f> started = new ArrayList<Vector3f>();
		final List<Vector3f> completed = new ArrayList<Vector3f>();
		ParticleGroup group = newGroup(2);
		// With an infinite life, only arriving at the attract point ends the particle.
		group.lifetime = Particle.INFINITE_LIFE;
		group.attract = true;
		group.setAttractRadius(5);
		group.emitLocation.set(10, 0, 0);
		group.particleAttractionListener = new ParticleGroup.ParticleAttractionListener()
		{
			public void particleAttractionStarted(Vector3f position)
			{
				started.add(new Vector3f(position));
			}

			public void particleAttractionCompleted(Vector3f position)
			{
				completed.add(new Vector3f(position));
			}
		};
		Particle p = group.emitParticle();

		// out of reach: waits where it is
		frames(group, 5);
		assertEquals(0, started.size());
		assertEquals(10f, p.position.x, EPS);

		// (6,0,0) is 4 units from the particle, inside the radius 5, so the next frame starts the
		// pull.
		group.attractLocation.set(6, 0, 0);
		frames(group, 1);
		assertEquals(1, started.size());
		assertEquals(0, completed.size());
		assertTrue(p.position.x < 10f);

		// Bounded loop so a particle that never arrives fails the checks instead of hanging.
		for (int i = 0; i < 100 && completed.isEmpty(); i++)
		{
			frames(group, 1);
		}
		// The start event fires on the first frame of the pull only.
		assertEquals(1, started.size());
		assertEquals(1, completed.size());
		// Completion reports the attract point, x = 6, and sends the particle back to the pool,
		// from which p is the next one emitted.
		assertEquals(6f, completed.get(0).x, EPS);
		assertEquals(0, group.liveList.getCount());
		assertEquals(2, group.pool.getCount());
		assertSame(p, group.emitParticle());
	}

	@Test
	public void anEmitterMatrixLeavesTheConfiguredEmitLocation()
	{
		ParticleGroup group = newGroup(2);
		group.emitLocation.set(1, 2, 3);
		Matrix emitter = new Matrix();
		emitter.setTranslation(0, 10, 0);
		group.setEmitterMatrix(emitter);
		// The emitter translation (0,10,0) takes the place of emitLocation; adding the two would
		// give y = 12.
		assertEquals(10f, group.emitParticle().position.y, EPS);
		group.setEmitterMatrix(null);
		// Clearing the matrix with null brings back emitLocation.
		Particle p = group.emitParticle();
		assertEquals(1f, p.position.x, EPS);
		assertEquals(2f, p.position.y, EPS);
	}
}
