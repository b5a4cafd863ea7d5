package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

/**
 * Ribbon where each live particle writes two vertices across the strip and neighbouring particles
 * are joined into quads.
 */
public final class ParticleGroupStrip extends ParticleGroup {
	private static final long	serialVersionUID	= 1L;
	public float							uVelocity			= 0.2f;
	public float							vVelocity			= 0.0f;
	public float							uScale				= 1.0f;
	public float							vScale				= 1.0f;
	Vector3f									camDir				= new Vector3f();
	Vector3f									particlePerp	= new Vector3f();
	Vector3f									pDir					= new Vector3f();
	Vector3f									particleY			= new Vector3f();

	Particle									pPrev					= null;

	public ParticleGroupStrip(final boolean billboard, final int particleGroupType) {
		super();
		this.billboardState = billboard;
		type = particleGroupType;
	}

	@Override
	public void set(final ParticleGroup o) {
		super.set(o);
		if (o instanceof ParticleGroupStrip) {
			final ParticleGroupStrip pg = (ParticleGroupStrip) o;
			this.uVelocity = pg.uVelocity;
			this.vVelocity = pg.vVelocity;
			this.uScale = pg.uScale;
			this.vScale = pg.vScale;
		}
	}

	@Override
	public void initalizeGeometry(final int numParticles) {
		int i, j, k;
		// we use 4 vertices per particle
		final int vertexCount = numParticles * 4;
		indicesPerParticle = 6;
		// n particles make n - 1 segments of two triangles each; segment i uses vertices 2i to
		// 2i+3, sharing two with the next. numParticles of 0 gives a negative size and throws.
		final short[] idx = new short[6 * (numParticles - 1)];
		short idxCount = 0;
		for (i = 0; i < (numParticles - 1); i++) {
			j = i * 6;
			// B----D
			// /\ /\
			// /A-----C\
			idx[j] = idxCount;
			idx[j + 1] = (short) (idxCount + 1);
			idx[j + 2] = (short) (idxCount + 2);
			idx[j + 3] = (short) (idxCount + 1);
			idx[j + 4] = (short) (idxCount + 2);
			idx[j + 5] = (short) (idxCount + 3);
			idxCount += 2;
		}
		getShape().getGeometry().indicesBuffer.allocateBuffer(idx);
		// allocate buffer
		vertexArray.data = new float[3 * 4 * numParticles];
		colorArray.data = new float[4 * 4 * numParticles];
		// Vertex colors start as opaque white.
		for (i = 0, k = colorArray.data.length; i < k; i++) {
			colorArray.data[i] = 1.0f;
		}
		uvArray.data = new float[2 * 4 * numParticles];
		resetUVs();
		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data);
		getShape().getGeometry().textureCoordArray = new DataBuffer[1];
		getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
		getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data);
		getShape().getGeometry().staticHint = false;
	}

	/**
	 * Each step covers one particle's two vertices; u grows by uScale per particle and v spans 0
	 * to vScale across the strip. For example, uScale 0.5 gives u = 0, 0.5, 1.0.
	 */
	public void resetUVs() {
		float offset = 0.0f;
		for (int i = 0, length = uvArray.data.length; i < length; i += 4) {
			// upper left
			uvArray.data[i] = (0.0f + offset) * uScale;
			uvArray.data[i + 1] = 0.0f;
			// lower left
			uvArray.data[i + 2] = (0 + offset) * uScale;
			uvArray.data[i + 3] = 1 * vScale;

			offset += 1.0f;
		}
	}

	@Override
	public void setAutoEmit(final boolean b) {
		// Only on the off-to-on switch, so the UV scrolling built up from uVelocity starts over.
		if (b && !autoEmit) {
			resetUVs();
		}
		super.setAutoEmit(b);
	}

	/**
	 * time for a new particle! emits one particle every numFramesPerEmit frames while auto emit is on
	 */
	@Override
	public void doParticleEmission() {
		if (autoEmit) {
			frameCountSinceLast++;
			// A numFramesPerEmit of 0 or 1 emits on every call.
			if (frameCountSinceLast >= numFramesPerEmit) {
				frameCountSinceLast = 0;
				emitParticle();
			}
		}
	}

	/**
	 * resets the first live particle when the strip holds more than one particle.
	 */
	public void positionFirstParticle() {
		final Particle p = liveList.head();
		if (p != null && p.next != null) {
			resetParticle(p);
		}
	}

	@Override
	public void refreshIndices(final int liveCount) {
		// n live particles form n - 1 segments; 0 live is clamped, because Buffer.limit throws on
		// a negative value.
		int count = liveCount;
		// exclude last particle since we use particle to determine
		// vertices
		--count;

		if (count < 0) {
			count = 0;
		}

		// reduce indices so we don't draw orphaned particles
		getShape().getGeometry().indicesBuffer.getBuffer().limit(indicesPerParticle * count);
	}

	@Override
	public void updateParticleGeometry(Particle p, final int i) {
		Particle nextParticle;
		// The last particle draws nothing itself; its predecessor writes its vertices.
		if (p.next != null) {
			// apply a lerp to size based on life
			final float alpha = p.frameCount * p.lifetimeInverse;
			scale.interpolate(startScale, finalScale, alpha);

			// get particle direction from position to the next position
			nextParticle = p.next;

			pDir.sub(nextParticle.position, p.position);
			camDir.sub(cameraPos, p.position);
			// Side vector perpendicular to the camera Z axis and the segment, normalized so only
			// scale.x sets the width.
			particleY.cross(cameraZAxis, pDir);
			particleY.normalize();
			upperLeftScaled.set(particleY);
			upperLeftScaled.scale(scale.x);
			vertexArray.addAndSetCoord(p.position, upperLeftScaled);
			vertexArray.subAndSetCoord(p.position, upperLeftScaled);

			// Four UV floats per particle: two vertices with u and v each.
			final int itr = i * 4;
			if (uVelocity != 0.0f) {
				uvArray.data[itr] += uVelocity;
				uvArray.data[itr + 2] += uVelocity;
			}
			if (vVelocity != 0.0f) {
				uvArray.data[itr + 1] += vVelocity;
				uvArray.data[itr + 3] += vVelocity;
			}

			MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
			colorArray.setColor4x2(colorInterp);

			// we should be about to recycle this guy, set his final
			// position with stale direction
			// cannot assume new particle position
			if (p.next.next == null) {
				// The tail has no successor, so it reuses this segment's side vector and takes the
				// life fraction one frame ahead.
				p = p.next;
				final float _alpha = (p.frameCount + 1) * p.lifetimeInverse;
				scale.interpolate(startScale, finalScale, _alpha);
				// assign back last direction
				upperLeftScaled.set(particleY);
				upperLeftScaled.scale(scale.x);
				vertexArray.addAndSetCoord(p.position, upperLeftScaled);
				vertexArray.subAndSetCoord(p.position, upperLeftScaled);
				// apply new color
				MathUtils.interpolate4f(startColor, finalColor, _alpha, colorInterp);
				colorArray.setColor4x2(colorInterp);
				// update uvs
				if (uVelocity != 0.0f) {
					uvArray.data[itr + 4] += uVelocity;
					uvArray.data[itr + 6] += uVelocity;
				}
				if (vVelocity != 0.0f) {
					uvArray.data[itr + 5] += vVelocity;
					uvArray.data[itr + 7] += vVelocity;
				}
			}
		}
		// update pPrev
		pPrev = p;
	}
}
