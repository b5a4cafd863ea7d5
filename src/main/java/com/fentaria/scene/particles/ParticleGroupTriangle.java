/*
 * Builds and updates one triangle per particle in shared vertex, color and UV arrays.
 * initalizeGeometry sizes those arrays for three vertices per particle, fills default white colors
 * and a fixed UV triangle, and hands them to the shape's geometry buffers. updateParticleGeometry
 * then rewrites each particle's three vertices, taking the anchored path when type is 6 and the
 * billboarded path otherwise. Each path writes vertices in the order the index array expects:
 * first corner, middle, second corner.
 */
package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

public final class ParticleGroupTriangle extends ParticleGroup {

	private static final long	serialVersionUID	= 1L;
	static Vector3f						v0								= new Vector3f();
	static Vector3f						v1								= new Vector3f();
	static Vector3f						v2								= new Vector3f();
	static Vector3f						v3								= new Vector3f();
	static Vector3f						v4								= new Vector3f();

	public ParticleGroupTriangle(final boolean billboard, final int particleGroupType) {
		super();
		this.billboardState = billboard;
		type = particleGroupType;
	}

	@Override
	public void initalizeGeometry(final int particleCount) {
		int i, j, k;
		// we use 3 vertices per particle
		final int vertexCount = 3 * particleCount;
		indicesPerParticle = 3;
		final short[] idx = new short[6 * particleCount];
		short idxCount = 0;
		// Each particle gets indices i*3 to i*3+2 pointing at its own three vertices, e.g.
		// particle 2 uses 6, 7 and 8, so no vertex is shared between triangles.
		for (i = 0; i < particleCount; i++) {
			j = i * 3;
			idx[j] = idxCount;
			idx[j + 1] = (short) (idxCount + 1);
			idx[j + 2] = (short) (idxCount + 2);
			idxCount += 3;
		}
		getShape().getGeometry().indicesBuffer.allocateBuffer(idx);
		// allocate buffer
		vertexArray.data = new float[3 * vertexCount];
		colorArray.data = new float[4 * vertexCount];
		for (i = 0, k = 4 * vertexCount; i < k; i++) {
			colorArray.data[i] = 1.0f;
		}
		uvArray.data = new float[2 * vertexCount];
		k = uvArray.data.length;
		// Every triangle gets the same UVs, (0,0), (0.5,1) and (1,0), so the middle vertex samples
		// halfway across the texture.
		for (i = 0; i < k; i += 6) {
			uvArray.data[i] = 0.0f;
			uvArray.data[i + 1] = 0.0f;
			uvArray.data[i + 2] = 0.5f;
			uvArray.data[i + 3] = 1.0f;
			uvArray.data[i + 4] = 1.0f;
			uvArray.data[i + 5] = 0.0f;
		}
		useUVArray = false;

		getShape().getGeometry().vertexBuffer.allocateBuffer(vertexArray.data);
		getShape().getGeometry().colorBuffer.allocateBuffer(colorArray.data);
		getShape().getGeometry().textureCoordArray = new DataBuffer[1];
		getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
		getShape().getGeometry().textureCoordArray[0].allocateBuffer(uvArray.data);
		getShape().getGeometry().staticHint = false;
	}

	@Override
	public void updateParticleGeometry(final Particle p, final int i) {
		// type 6 is the anchored triangle
		if (type == 6) {
			updateParticleGeometryToCameraTypeTriangleAnchored(p, i);
		} else {
			updateParticleGeometryToCameraTypeTriangleBillboarded(p, i);
		}
	}

	public void updateParticleGeometryToCameraTypeTriangleAnchored(final Particle p, final int i) {
		// start from the unscaled corner vectors
		upperLeftScaled.set(upperLeftVec);
		upperRightScaled.set(upperRightVec);
		// apply stretch
		upperLeftScaled.x *= p.scaleX;
		upperLeftScaled.z *= p.scaleX;
		upperLeftScaled.y *= p.scaleY;
		// stretch upperRight
		upperRightScaled.x *= p.scaleX;
		upperRightScaled.z *= p.scaleX;
		upperRightScaled.y *= p.scaleY;
		vertexArray.addAndSetCoord(p.position, upperLeftScaled);
		vertexArray.set(p.position);
		vertexArray.addAndSetCoord(p.position, upperRightScaled);
		// color
		colorArray.setColor4(p.color1);
		colorArray.setColor4(p.color2);
		colorArray.setColor4(p.color1);
	}

	public void updateParticleGeometryToCameraTypeTriangleBillboarded(final Particle p, final int i) {

		// apply a lerp to size based on life
		if (p.lifetime >= 0) {
			// Alpha is the fraction of life elapsed, e.g. frameCount 15 with lifetimeInverse 1/30
			// gives 0.5, halfway from start to final scale and color.
			final float alpha = p.frameCount * p.lifetimeInverse;
			scale.interpolate(startScale, finalScale, alpha);

			// apply a lerp to color based on life
			if (useColorArray) {
				MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
				colorArray.setColor4(colorInterp);
				colorArray.setColor4(colorInterp);
				colorArray.setColor4(colorInterp);
			}
		} else {
			// A negative lifetime means no life-based lerp, so start scale and start color hold
			// for the whole life.
			scale.x = startScale.x;
			scale.y = startScale.y;
			// use the start color
			if (useColorArray) {
				colorArray.setColor4(startColor);
				colorArray.setColor4(startColor);
				colorArray.setColor4(startColor);
			}
		}
		upperLeftScaled.set(upperLeftVec);
		upperRightScaled.set(upperRightVec);
		// Only scale.x is applied, to all three components, so the triangle keeps its proportions
		// as it grows or shrinks.
		upperLeftScaled.x *= scale.x;
		upperLeftScaled.z *= scale.x;
		upperLeftScaled.y *= scale.x;
		// apply scale
		upperRightScaled.x *= scale.x;
		upperRightScaled.z *= scale.x;
		upperRightScaled.y *= scale.x;
		vertexArray.addAndSetCoord(p.position, upperLeftScaled);
		// The middle vertex sits below the particle position by the scaled corner's y, rather than
		// at the position itself as in the anchored path.
		vertexArray.set(p.position.x, p.position.y - upperLeftScaled.y, p.position.z);
		vertexArray.addAndSetCoord(p.position, upperRightScaled);
	}

}
