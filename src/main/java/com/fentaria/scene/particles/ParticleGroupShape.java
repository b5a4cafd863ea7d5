/*
 * Builds and refreshes triangle geometry for a particle group, either as a three-blade fan of
 * seven vertices or as two crossed vertical planes of five vertices, chosen by crosshatch.
 * initalizeGeometry must run first: it sizes the index, vertex, color and UV arrays for the chosen
 * mode, hands them to the shape's geometry buffers and sets vertsPerParticle.
 * updateParticleGeometry is then called per particle with its index and rewrites that particle's
 * vertices, colors and, in crosshatch mode, UVs. Scratch vectors are kept as fields and reused on
 * every call.
 */
package com.fentaria.scene.particles;

import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.vecmath.Vector3f;

/**
 * ParticleGroupShape uses a varient geometry based particle system
 * for use as geometry or characters on particles.
 * <br>
 */
public final class ParticleGroupShape extends ParticleGroup
{

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Picks the crossed-planes layout instead of the three-blade fan; it is read in
	 * initalizeGeometry and updateParticleGeometry, so both must see the same value.
	 */
	public boolean crosshatch = false;

	/**
	 * Radius of the ring the fan's blade tips sit on, before particle scaling.
	 */
	float scaleC = 0.5f;

	/**
	 * Degrees each fan blade reaches past its 120 degree sector on both sides, so neighbouring
	 * blades overlap; with 20, a blade spans 160 degrees.
	 */
	float angleOverlap = 20;

	/**
	 * Scratch offsets from the particle position: v0 is the base point, the others are tips;
	 * reused to avoid allocating on every update.
	 */
	Vector3f v0 = new Vector3f();

	Vector3f v1 = new Vector3f();

	Vector3f v2 = new Vector3f();

	Vector3f v3 = new Vector3f();

	Vector3f v4 = new Vector3f();

	Vector3f v5 = new Vector3f();

	Vector3f v6 = new Vector3f();

	/**
	 * Per-particle triangle indices, each pointing at a vertex inside that particle's own block of
	 * vertsPerParticle vertices.
	 */
	short indices[];


	Vector3f delta = new Vector3f();

	/**
	 * Scratch grey color with alpha 1, written into every fan vertex.
	 */
	final float colorInterp[] = new float[4];

	public ParticleGroupShape(final boolean billboard,final int type)
	{
		this.billboardState = billboard;
		this.type = type;
	}

	/**
	 * Copies the base group state and, only when the source is also this type, its crosshatch
	 * flag.
	 */
	@Override
	public void set(ParticleGroup srcGroup)
	{
		super.set(srcGroup);
		if(srcGroup instanceof ParticleGroupShape)
		{
			ParticleGroupShape pg = (ParticleGroupShape) srcGroup;
			this.crosshatch = pg.crosshatch;
		}
	}

	/**
	 * Vertices written per particle (7 for the fan, 5 for crossed planes); the crosshatch branch
	 * uses it to find a particle's UV offset.
	 */
	int vertsPerParticle;

	@Override
	public void initalizeGeometry(int maxParticleCount)
	{

		if(!crosshatch)
		{
			this.indicesPerParticle = 3 * 3;
			vertsPerParticle = 3 + 4;

			// Indices are shorts, so the total index count must stay below Short.MAX_VALUE; with 9
			// per particle, 3640 particles (32760) pass and 3641 (32769) throw.
			if (indicesPerParticle * maxParticleCount >= Short.MAX_VALUE)
			{
				throw new IllegalArgumentException("Max particle count to high for this particle type [count * 9]");
			}
			indices = new short[indicesPerParticle * maxParticleCount];
			short iCount = 0;
			int length = indices.length;
			int i;
			// Each triangle shares the particle's base vertex iCount with a pair of tips, giving
			// triangles (0,1,2), (0,3,4), (0,5,6) relative to the block.
			for (i = 0; i < length; i += indicesPerParticle)
			{
				indices[i + 0] = iCount;
				indices[i + 1] = (short) (iCount + 1);
				indices[i + 2] = (short) (iCount + 2);

				indices[i + 3] = iCount;
				indices[i + 4] = (short) (iCount + 3);
				indices[i + 5] = (short) (iCount + 4);

				indices[i + 6] = iCount;
				indices[i + 7] = (short) (iCount + 5);
				indices[i + 8] = (short) (iCount + 6);

				iCount += vertsPerParticle;
			}
			int vertexCount = maxParticleCount * vertsPerParticle;
			this.vertexArray.data = new float[vertexCount * 3];
			this.colorArray.data = new float[vertexCount * 4];
			length = vertexCount * 4;
			// Colors start as opaque white; the fan update later overwrites them with shading.
			for (i = 0; i < length; i++)
			{
				this.colorArray.data[i] = 1;
			}

			// ToDo: compact this
			this.uvArray.data = new float[vertexCount * 2];
			length = uvArray.data.length;
			// Steps 14 floats, one particle's 7 UV pairs.
			for (i = 0; i < length; i += vertsPerParticle * 2)
			{
				uvArray.data[i + 0] = 0f;
				uvArray.data[i + 1] = 1f;

				uvArray.data[i + 2] = 0f;
				uvArray.data[i + 3] = 0f;

				uvArray.data[i + 4] = 0.3333f;
				uvArray.data[i + 5] = 0.3333f;

				uvArray.data[i + 6] = 0.3333f;
				uvArray.data[i + 7] = 0.3333f;

				uvArray.data[i + 8] = 0.6666f;
				uvArray.data[i + 9] = 0.6666f;

				uvArray.data[i + 10] = 0.6666f;
				uvArray.data[i + 11] = 0.6666f;

				uvArray.data[i + 12] = 0.9999f;
				uvArray.data[i + 13] = 0.9999f;

			}
		}
		else
		{

			// Two triangles per particle, each from the base to a pair of opposite tips, forming
			// two vertical planes.
			this.indicesPerParticle = 3 * 2;
			vertsPerParticle = 1 + 4;

			if (indicesPerParticle * maxParticleCount >= Short.MAX_VALUE)
			{
				throw new IllegalArgumentException("Max particle count to high for this particle type [count * 9]");
			}
			indices = new short[indicesPerParticle * maxParticleCount];
			short iCount = 0;
			int length = indices.length;
			int i;
			for (i = 0; i < length; i += indicesPerParticle)
			{
				indices[i + 0] = iCount;
				indices[i + 1] = (short) (iCount + 1);
				indices[i + 2] = (short) (iCount + 2);

				indices[i + 3] = iCount;
				indices[i + 4] = (short) (iCount + 3);
				indices[i + 5] = (short) (iCount + 4);

				iCount += vertsPerParticle;
			}
			int vertexCount = maxParticleCount * vertsPerParticle;
			this.vertexArray.data = new float[vertexCount * 3];
			this.colorArray.data = new float[vertexCount * 4];
			length = vertexCount * 4;
			for (i = 0; i < length; i++)
			{
				this.colorArray.data[i] = 1;
			}

			// ToDo: compact this
			this.uvArray.data = new float[vertexCount * 2];
			length = uvArray.data.length;
			// Steps 10 floats, one particle's 5 UV pairs; these match the values the lifetime -2
			// update writes.
			for (i = 0; i < length; i += vertsPerParticle * 2)
			{
				uvArray.data[i + 0] = 1f;
				uvArray.data[i + 1] = 0f;

				uvArray.data[i + 2] = 0.5f;
				uvArray.data[i + 3] = 1f;

				uvArray.data[i + 4] = 1.5f;
				uvArray.data[i + 5] = 1f;

				uvArray.data[i + 6] = 0.5f;
				uvArray.data[i + 7] = 1f;

				uvArray.data[i + 8] = 1.5f;
				uvArray.data[i + 9] = 1f;


			}
		}

		// Hands the filled arrays to the shape's geometry, with a single texture-coordinate set.
		this.getShape().getGeometry().indicesBuffer.allocateBuffer(indices);
		this.getShape().getGeometry().vertexBuffer.allocateBuffer(this.vertexArray.data);
		this.getShape().getGeometry().colorBuffer.allocateBuffer(this.colorArray.data);
		this.getShape().getGeometry().textureCoordArray = new DataBuffer[1];
		this.getShape().getGeometry().textureCoordArray[0] = new DataBuffer();
		this.getShape().getGeometry().textureCoordArray[0].allocateBuffer(this.uvArray.data);

		// Marked non-static because the vertex data is rewritten every update.
		this.getShape().getGeometry().staticHint = false;

	}

	/**
	 * Sway shared by every instance because it is static; it is advanced once per pass, when
	 * particle 0 is updated.
	 */
	static float swayOffset = 0;

	float move = 0.01f;

	@Override
	public void updateParticleGeometry(Particle srcParticle, int index)
	{

		if(!crosshatch)
		{
			// Bounces the sway between -0.5 and 0.5 by move per pass, reversing move at each
			// bound.
			if (index == 0)
			{
				swayOffset += move;
				if (swayOffset > 0.5f)
				{
					swayOffset = 0.5f;
					move *= -1;
				}
				if (swayOffset < -0.5f)
				{
					swayOffset = -0.5f;
					move *= -1;
				}
			}

			// Each particle's fan is turned 10 degrees further than the previous one; at index 3,
			// rot is 30, so the first blade's tips sit at 10 and 170 degrees.
			float rot = 10.0f * index;

			// Each blade pairs a tip at -angleOverlap from one sector start with a tip at
			// +angleOverlap past the next sector boundary (sectors at 0, 120, 240 degrees),
			// matching the index order set up in initalizeGeometry.
			float sin0 = (float) Math.sin(Math.toRadians(-angleOverlap + rot)) * scaleC;
			float cos0 = (float) Math.cos(Math.toRadians(-angleOverlap + rot)) * scaleC;

			float sin1 = (float) Math.sin(Math.toRadians(angleOverlap + rot + 120)) * scaleC;
			float cos1 = (float) Math.cos(Math.toRadians(angleOverlap + rot + 120)) * scaleC;

			float sin2 = (float) Math.sin(Math.toRadians(-angleOverlap + rot + 120)) * scaleC;
			float cos2 = (float) Math.cos(Math.toRadians(-angleOverlap + rot + 120)) * scaleC;

			float sin3 = (float) Math.sin(Math.toRadians(angleOverlap + rot + 240)) * scaleC;
			float cos3 = (float) Math.cos(Math.toRadians(angleOverlap + rot + 240)) * scaleC;

			float sin4 = (float) Math.sin(Math.toRadians(-angleOverlap + rot + 240)) * scaleC;
			float cos4 = (float) Math.cos(Math.toRadians(-angleOverlap + rot + 240)) * scaleC;

			float sin5 = (float) Math.sin(Math.toRadians(angleOverlap + rot)) * scaleC;
			float cos5 = (float) Math.cos(Math.toRadians(angleOverlap + rot)) * scaleC;


			v0.set(0, -0.1f, 0);
			v1.set(cos0, 1, sin0);
			v2.set(cos1, 1, sin1);
			v3.set(cos2, 1, sin2);
			v4.set(cos3, 1, sin3);
			v5.set(cos4, 1, sin4);
			v6.set(cos5, 1, sin5);

			// Sway shifts only the tips, so the base stays put and the blades lean sideways.
			v1.x += swayOffset;
			v2.x += swayOffset;
			v3.x += swayOffset;
			v4.x += swayOffset;
			v5.x += swayOffset;
			v6.x += swayOffset;

			// Scaling runs after the sway, so the sway is also multiplied by scaleX; v0 is left
			// unscaled.
			v1.scale(srcParticle.scaleX);
			v2.scale(srcParticle.scaleX);
			v3.scale(srcParticle.scaleX);
			v4.scale(srcParticle.scaleX);
			v5.scale(srcParticle.scaleX);
			v6.scale(srcParticle.scaleX);

			vertexArray.addAndSetCoord(srcParticle.position, v0);
			vertexArray.addAndSetCoord(srcParticle.position, v1);
			vertexArray.addAndSetCoord(srcParticle.position, v2);
			vertexArray.addAndSetCoord(srcParticle.position, v3);
			vertexArray.addAndSetCoord(srcParticle.position, v4);
			vertexArray.addAndSetCoord(srcParticle.position, v5);
			vertexArray.addAndSetCoord(srcParticle.position, v6);

			colorInterp[0] = srcParticle.shading;
			colorInterp[1] = srcParticle.shading;
			colorInterp[2] = srcParticle.shading;
			colorInterp[3] = 1;


			// Applies the same shading grey to the particle's vertices.
			colorArray.setColor4x4(colorInterp);
			colorArray.setColor4x2(colorInterp);
			colorArray.setColor4(colorInterp);
		}
		else
		{
			// A new random rotation is drawn on every call, so each particle's planes turn to a
			// fresh angle each update.
			float rotFaces = (float)Math.random() * 360;

			float sin0 = (float) Math.sin(Math.toRadians(rotFaces));
			float cos0 = (float) Math.cos(Math.toRadians(rotFaces));

			float sin1 = (float) Math.sin(Math.toRadians(90 + rotFaces));
			float cos1 = (float) Math.cos(Math.toRadians(90 + rotFaces));

			// v1/v2 and v3/v4 are opposite tips 90 degrees apart, so the two triangles form
			// perpendicular vertical planes.
			v0.set(0, -0.1f, 0);
			v1.set(cos0, 1, sin0);
			v2.set(-cos0, 1, -sin0);
			v3.set(cos1, 1, sin1);
			v4.set(-cos1, 1, -sin1);

			// Horizontal spread uses scaleX and height uses scaleY; the base v0 is not scaled.
			v1.x *= srcParticle.scaleX;
			v1.z *= srcParticle.scaleX;
			v1.y *= srcParticle.scaleY;

			v2.x *= srcParticle.scaleX;
			v2.z *= srcParticle.scaleX;
			v2.y *= srcParticle.scaleY;

			v3.x *= srcParticle.scaleX;
			v3.z *= srcParticle.scaleX;
			v3.y *= srcParticle.scaleY;

			v4.x *= srcParticle.scaleX;
			v4.z *= srcParticle.scaleX;
			v4.y *= srcParticle.scaleY;

			// UVs are written by absolute offset: particle 3 with 5 vertices starts at 3 * 2 * 5 =
			// 30.
			int uvIndex = index * 2 * vertsPerParticle;

			// Only lifetimes -1 and -2 write geometry; any other value leaves this particle's data
			// unchanged.
			if (srcParticle.lifetime == -1)
			{

				vertexArray.addAndSetCoord(srcParticle.position, v0);
				vertexArray.addAndSetCoord(srcParticle.position, v1);
				vertexArray.addAndSetCoord(srcParticle.position, v2);
				vertexArray.addAndSetCoord(srcParticle.position, v3);
				vertexArray.addAndSetCoord(srcParticle.position, v4);




				uvArray.data[uvIndex + 0] = 0.5f;
				uvArray.data[uvIndex + 1] = 1f;

				uvArray.data[uvIndex + 2] = 0f;
				uvArray.data[uvIndex + 3] = 0f;

				uvArray.data[uvIndex + 4] = 1f;
				uvArray.data[uvIndex + 5] = 0f;

				uvArray.data[uvIndex + 6] = 0f;
				uvArray.data[uvIndex + 7] = 0f;

				uvArray.data[uvIndex + 8] = 1f;
				uvArray.data[uvIndex + 9] = 0f;


				// The base vertex takes color2 and the four tips color1; the -2 branch swaps them.
				colorArray.setColor4(srcParticle.color2);
				colorArray.setColor4(srcParticle.color1);
				colorArray.setColor4(srcParticle.color1);
				colorArray.setColor4(srcParticle.color1);
				colorArray.setColor4(srcParticle.color1);

			}
			else if (srcParticle.lifetime == -2)
			{
				// The particle's stored position is raised by scaleY on each call here, and the
				// offsets are then subtracted, so the planes hang downward from the raised point.
				srcParticle.position.y += srcParticle.scaleY;

				vertexArray.subAndSetCoord(srcParticle.position, v0);
				vertexArray.subAndSetCoord(srcParticle.position, v1);
				vertexArray.subAndSetCoord(srcParticle.position, v2);
				vertexArray.subAndSetCoord(srcParticle.position, v3);
				vertexArray.subAndSetCoord(srcParticle.position, v4);

				uvArray.data[uvIndex + 0] = 1f;
				uvArray.data[uvIndex + 1] = 0f;

				uvArray.data[uvIndex + 2] = 0.5f;
				uvArray.data[uvIndex + 3] = 1f;

				uvArray.data[uvIndex + 4] = 1.5f;
				uvArray.data[uvIndex + 5] = 1f;

				uvArray.data[uvIndex + 6] = 0.5f;
				uvArray.data[uvIndex + 7] = 1f;

				uvArray.data[uvIndex + 8] = 1.5f;
				uvArray.data[uvIndex + 9] = 1f;

				colorArray.setColor4(srcParticle.color1);
				colorArray.setColor4(srcParticle.color2);
				colorArray.setColor4(srcParticle.color2);
				colorArray.setColor4(srcParticle.color2);
				colorArray.setColor4(srcParticle.color2);


			}
		}
	}


}
