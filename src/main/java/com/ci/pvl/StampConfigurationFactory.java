/*
 * Builds a set of vegetation stamp meshes once, in the static initializer, and turns a ground
 * position plus surface normal into a Stamper.StampConfiguration that places one of those meshes.
 * Each build method works the same way. It copies the normal, tilts it randomly toward vertical
 * with randomClampedSlopeVec, and turns it into an orientation with doRandomTransform. It then
 * sets the translation and a random scale on the config's xForm. Top and base colours are chosen,
 * then passed with a terrain shade, clamped to at most 1, to TerrainTexture.scale3. All randomness
 * comes from the FastRandom passed in, so the number and order of draws decide every result.
 */
package com.ci.pvl;

import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.TerrainTexture;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.scene.procedural.Stamper;
import com.fentaria.utils.FastRandom;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

/**
 * Provides utility methods for creating Stamp data models, and for creating instances
 * of Stamper.StampConfiguration.
 * <p>
 */
public class StampConfigurationFactory {

	/**
	 * Filled once in the static initializer; the same Stamp objects are handed to every
	 * StampConfiguration constructed here.
	 */
	static Stamper.Stamp[]	crossTrianglePointDownCenterUVsStamp;
	static Stamper.Stamp[]	crossTrianglePointUpCornerUVsStamp;
	static Stamper.Stamp	crossHatchStamp;

	static {
		crossTrianglePointDownCenterUVsStamp = new Stamper.Stamp[2];
		
		// uvs are triangle oriented...
		Vector3fMesh stamp = new Vector3fMesh();
		// Two triangles, 0-1-2 and 0-3-4, share vertex 0.
		stamp.indices = new short[] { 0, 1, 2, 0, 3, 4 };
		// Vertex 0 sits at the origin and the other four at height 1, so the XY-plane triangle and
		// the ZY-plane triangle form two perpendicular wedges whose shared tip points down.
		stamp.coords = new Vector3f[] {
			new Vector3f(0, 0, 0),
				new Vector3f(-1, 1, 0),
					new Vector3f(1, 1, 0),
						new Vector3f(0, 1, -1),
							new Vector3f(0, 1, 1),
		};
		stamp.colorsF = new float[] {};
		// Two floats per vertex in coords order, so five vertices need ten values.
		stamp.texcoords = new float[] { 0.5f, 1, 0, 0,
			1, 0, 0, 0,
			1, 0, };

		Stamper.Stamp triStamp;

		triStamp = new Stamper.Stamp();
		triStamp.mesh = stamp;
		// The four upper vertices take the top colour; the tip at the origin takes the base
		// colour.
		triStamp.colorTopIndices = new int[] { 1, 2, 3, 4 };
		triStamp.colorBaseIndices = new int[] { 0 };
		crossTrianglePointDownCenterUVsStamp[0] = triStamp;

		stamp = new Vector3fMesh();
		stamp.indices = new short[] { 0, 1, 2, 0, 3, 4 };
		stamp.coords = new Vector3f[] {
			new Vector3f(0, 0, 0),
				new Vector3f(-1, 1, 0),
					new Vector3f(1, 1, 0),
						new Vector3f(0, 1, -1),
							new Vector3f(0, 1, 1),
		};
		stamp.colorsF = new float[] {};
		// Same geometry as the first variant; only these UVs differ, with the tip at (0,0) and
		// each upper corner at u of -0.5 or 0.5 and v of 1.
		stamp.texcoords = new float[] { 0, 0,
			-0.5f, 1,
			0.5f, 1,
			-0.5f, 1,
			0.5f, 1, };
		triStamp = new Stamper.Stamp();
		triStamp.mesh = stamp;
		triStamp.colorTopIndices = new int[] { 1, 2, 3, 4 };
		triStamp.colorBaseIndices = new int[] { 0 };
		crossTrianglePointDownCenterUVsStamp[1] = triStamp;

		crossTrianglePointUpCornerUVsStamp = new Stamper.Stamp[2];
		stamp = new Vector3fMesh();
		stamp.indices = new short[] { 0, 1, 2, 0, 3, 4 };
		// Here the shared vertex is the apex at height 1 and the four corners lie at height 0, so
		// the wedges point up.
		stamp.coords = new Vector3f[] {
			new Vector3f(0, 1, 0),
				new Vector3f(-1, 0, 0),
					new Vector3f(1, 0, 0),
						new Vector3f(0, 0, -1),
							new Vector3f(0, 0, 1),
		};
		stamp.colorsF = new float[] {};
		stamp.texcoords = new float[] {
			// these uvs are a little weird... but it's because stamps
			// have to be "triangle oriented"...
				0, 0,  0, 1,  1, 0,  0, 1,  1, 0,
		};
		triStamp = new Stamper.Stamp();
		triStamp.mesh = stamp;
		// The colour roles are the reverse of the point-down stamps: the apex is top, the ground
		// corners are base.
		triStamp.colorTopIndices = new int[] { 0 };
		triStamp.colorBaseIndices = new int[] { 1, 2, 3, 4 };
		crossTrianglePointUpCornerUVsStamp[0] = triStamp;

		stamp = new Vector3fMesh();
		stamp.indices = new short[] { 0, 1, 2, 0, 3, 4 };
		stamp.coords = new Vector3f[] {
			new Vector3f(0, 1, 0),
				new Vector3f(-1, 0, 0),
					new Vector3f(1, 0, 0),
						new Vector3f(0, 0, -1),
							new Vector3f(0, 0, 1),
		};
		stamp.colorsF = new float[] {};
		// Each value is 1 minus the matching value in the previous variant, flipping the texture
		// in both u and v.
		stamp.texcoords = new float[] {
			// these uvs are a little weird... but it's because stamps
			// have to be "triangle oriented"...
				1, 1,  1, 0,  0, 1,  1, 0,  0, 1,
		};
		triStamp = new Stamper.Stamp();
		triStamp.mesh = stamp;
		triStamp.colorTopIndices = new int[] { 0 };
		triStamp.colorBaseIndices = new int[] { 1, 2, 3, 4 };
		crossTrianglePointUpCornerUVsStamp[1] = triStamp;

		Vector3fMesh crossHatchMesh = new Vector3fMesh();
		crossHatchMesh.indices = new short[] { 0, 1, 2, 0, 2, 3,
			4, 5, 6, 4, 6, 7, };
		// Two quads spanning y 0 to 1 cross on the Y axis, the first four vertices in the XY plane
		// and the last four in the ZY plane; the indices split each quad into two triangles
		// sharing its first and third vertex.
		crossHatchMesh.coords = new Vector3f[] {
				new Vector3f(-0.5f, 0, 0), 
					new Vector3f(-0.5f, 1, 0),
						new Vector3f(0.5f, 1, 0), 
							new Vector3f(0.5f, 0, 0),
				new Vector3f(0, 0, -0.5f),
					new Vector3f(0, 1, -0.5f),
						new Vector3f(0, 1, 0.5f), 
							new Vector3f(0, 0, 0.5f),
		};
		crossHatchMesh.colorsF = new float[] {};
		crossHatchMesh.texcoords = new float[] { 0, 1,  0, 0, 1, 0, 1, 1, 
				0, 1,  0, 0, 1, 0, 1, 1, };
		crossHatchStamp = new Stamper.Stamp();
		crossHatchStamp.mesh = crossHatchMesh;
		// The vertices at height 1 take the top colour and those at height 0 the base colour.
		crossHatchStamp.colorTopIndices = new int[] { 1, 2, 5, 6 };
		crossHatchStamp.colorBaseIndices = new int[] { 0, 3, 4, 7 };

	}

	/**
	 * One draw is added to all three axes, e.g. base (5,10,5), delta 1 and a draw of 0.4 give
	 * scale (5.4, 10.4, 5.4).
	 */
	static void setRandomScalesUniform(Matrix4f mat, Vector3f scaleBase, float delta, FastRandom rand) {
		float f = delta * rand.nextFloat();
		Util.setScale(mat, scaleBase.x + f, scaleBase.y + f,
			scaleBase.z + f);
	}

	/**
	 * Each axis draws separately, in x, y, z order; e.g. min (2,4,2), max (3,6,3) and draws 0.5,
	 * 0.5, 0 give (2.5, 5, 2).
	 */
	static void setRandomScales(Matrix4f mat, Vector3f min, Vector3f max, FastRandom rand) {
		Util.setScale(mat, randomValueRanged(min.x, max.x, rand),
			randomValueRanged(min.y, max.y, rand),
			randomValueRanged(min.z, max.z, rand));
	}

	/**
	 * Maps the draw linearly onto min..max; e.g. min 2, max 4 and a draw of 0.25 give 2.5.
	 */
	static float randomValueRanged(float min, float max, FastRandom rand) {
		return (((max - min) * rand.nextFloat()) + min);
	}

	// Randomly tilts vecYAxis towards the up vector, limited by maxAngle.
	static void randomClampedSlopeVec(Vector3f vecYAxis, float maxAngle, FastRandom rand) {
		Vector3f upVec = new Vector3f(0, 1, 0);
		Vector3f delta = new Vector3f();
		// vecYAxis must be unit length for acos of the dot product to be its angle from vertical.
		float angle = (float) Math.acos(upVec.dot(vecYAxis));
		// E.g. maxAngle 10 degrees and a normal 20 degrees off vertical give ratio 0.5; a vertical
		// axis gives angle 0 and an infinite ratio, which is capped at 1.
		float ratio = maxAngle / angle;
		if (ratio > 1.0f) {
			ratio = 1.0f;
		}
		delta.sub(vecYAxis, upVec);
		delta.scale(rand.nextFloat() * ratio);
		// The result is up + t*(axis - up) with t = draw*ratio, a straight blend that is not
		// renormalized, so its length can fall below 1.
		vecYAxis.add(upVec, delta);
	}

	static void doRandomTransform(Matrix4f mat, Vector3f vecYAxis) {
		Vector3f upVec = new Vector3f(0, 1, 0);
		Vector3f vecXAxis = new Vector3f(), vecZAxis = new Vector3f();
		Vector3f coincidentCheck = new Vector3f();
		// A near-vertical axis snaps to the identity basis, because the cross product with up
		// would be near zero and could not be normalized.
		if (MathUtils.epsilonEqual(upVec, vecYAxis, 0.001f)) {
			vecXAxis.set(1, 0, 0);
			vecYAxis.set(0, 1, 0);
			vecZAxis.set(0, 0, 1);
		} else {
			try {
				// X = Y cross up is horizontal and perpendicular to Y; Z = X cross Y then
				// completes the basis. Y itself is used as given, without normalizing.
				vecXAxis.cross(vecYAxis, upVec);
				vecXAxis.normalize();
				vecZAxis.cross(vecXAxis, vecYAxis);
				vecZAxis.normalize();
			} catch (Exception e) {
				System.out.println("upVecIn:= " + vecYAxis);
				e.printStackTrace();
			}
		}

		// Only the axes are set here; the callers set translation and scale afterwards.
		Util.setAxes(mat, vecXAxis, vecYAxis, vecZAxis);
	}

	/**
	 * A factory for creating meadow-type trees
	 * @param type
	 * @param x
	 * @param y
	 * @param z
	 * @param _upVec
	 * @param random
	 * @return
	 */
	public static Stamper.StampConfiguration buildConfigMeadowType(int type, float x, float y, float z,
		Vector3f _upVec, FastRandom random) {

		Stamper.StampConfiguration config = null;
		// Copied so the caller's normal, which VegetationFactory takes from the collision
		// triangle, is not tilted in place.
		Vector3f upVec = new Vector3f(_upVec);
		// Read before the switch so each case can brighten it: type 0 adds 0.2 and type 1 adds
		// 0.05.
		float shade = Environment.get().getTerrain().computeShadeFromTexture(x, z);

		switch (type) {
		case 0: {
			float maxAngle = (float) Math.toRadians(10.0);
			float plantYOffset = -1.5f;
			config = new Stamper.StampConfiguration(crossTrianglePointDownCenterUVsStamp[0]);
			// tilt and orient...
			randomClampedSlopeVec(upVec, maxAngle, random);
			doRandomTransform(config.xForm, upVec);

			// move a little bit down...
			config.xForm.setTranslation(x, y + plantYOffset, z);

			Vector3f scales = new Vector3f(5, 10, 5);
			float scaleRange = 1.0f;
			setRandomScalesUniform(config.xForm, scales, scaleRange, random);

			// Red and blue vary upward from 0.1 by up to 0.5 while green stays fixed; these draws
			// follow the scale draw.
			config.topColor = new float[] {
				(0.5f * random.nextFloat()) + 0.1f,
				0.8f,
				(0.5f * random.nextFloat()) + 0.1f,
				1.0f
			};
			config.baseColor = new float[] { 1.0f, 1.0f, 0.5f, 1.0f };

			shade+=0.2f;
		}
			break;

		case 1: {
			float maxAngle = (float) Math.toRadians(30.0);
			float plantYOffset = -0.5f;
			config = new Stamper.StampConfiguration(crossTrianglePointDownCenterUVsStamp[1]);
			// tilt and orient...
			randomClampedSlopeVec(upVec, maxAngle, random);
			doRandomTransform(config.xForm, upVec);

			// move a little bit down...
			config.xForm.setTranslation(x, y + plantYOffset, z);

			Vector3f scalesMin = new Vector3f(2.0f, 4.0f, 2.0f);
			Vector3f scalesMax = new Vector3f(3.0f, 6.0f, 3.0f);
			setRandomScales(config.xForm, scalesMin, scalesMax, random);

			config.topColor = new float[] {
				(0.5f * random.nextFloat()) + 0.1f,
				1,
				(0.3f * random.nextFloat()) + 0.2f,
				1
			};
			config.baseColor = new float[] { 1.0f, 1.0f, 0.5f, 1.0f };

			shade+=0.05f;
		}
			break;

		}

		// Only the upper bound is clamped; e.g. a shade of 0.9 on type 0 becomes 1.1 and then 1.
		if (shade > 1.0f) {
			shade = 1.0f;
		}

		TerrainTexture.scale3(config.topColor, shade);
		TerrainTexture.scale3(config.baseColor, shade);


		return config;

	}

	
	/**
	 * A factory for creating brush vegetation.
	 * @param type
	 * @param x
	 * @param y
	 * @param z
	 * @param _upVec
	 * @param random
	 * @return
	 */
	public static Stamper.StampConfiguration buildConfigBrush(int type, float x, float y, float z,
		Vector3f _upVec, FastRandom random) {

		Stamper.StampConfiguration config = null;
		// Copied so randomClampedSlopeVec does not change the caller's vector.
		Vector3f upVec = new Vector3f(_upVec);

		switch (type) {
		case 0: {
			float maxAngle = (float) Math.toRadians(10.0);
			float plantYOffset = -1.0f;
			// Brush uses the point-up stamps: type 0 scales uniformly from 4 plus a draw, type 1
			// draws each axis between 2 and 4.
			config = new Stamper.StampConfiguration(crossTrianglePointUpCornerUVsStamp[0]);
			// tilt and orient...
			randomClampedSlopeVec(upVec, maxAngle, random);
			doRandomTransform(config.xForm, upVec);

			// move a little bit down...
			config.xForm.setTranslation(x, y + plantYOffset, z);

			Vector3f scales = new Vector3f(4, 4, 4);
			float scaleRange = 1.0f;
			setRandomScalesUniform(config.xForm, scales, scaleRange, random);

			config.topColor = new float[] {
				(0.5f * random.nextFloat()) + 0.3f,
				1.0f,
				(0.2f * random.nextFloat()) + 0.8f,
				1.0f
			};
			config.baseColor = new float[] { 0.75f, 0.75f, 0.5f, 1.0f };

		}
			break;

		case 1: {
			float maxAngle = (float) Math.toRadians(30.0);
			float plantYOffset = -0.5f;
			Vector3f scalesMin = new Vector3f(2.0f, 2.0f, 2.0f);
			Vector3f scalesMax = new Vector3f(4.0f, 4.0f, 4.0f);
			config = new Stamper.StampConfiguration(crossTrianglePointUpCornerUVsStamp[1]);
			// tilt and orient...
			randomClampedSlopeVec(upVec, maxAngle, random);
			doRandomTransform(config.xForm, upVec);

			// move a little bit down...
			config.xForm.setTranslation(x, y + plantYOffset, z);

			setRandomScales(config.xForm, scalesMin, scalesMax, random);

			config.topColor = new float[] {
				(0.5f * random.nextFloat()) + 0.5f,
				1,
				(0.5f * random.nextFloat()) + 0.1f,
				1
			};
			config.baseColor = new float[] { 0.5f, 0.5f, 0.2f, 1.0f };

		}
			break;

		}

		// Unlike the meadow builder, both types get the same +0.3 bias, applied after the switch.
		float shade = Environment.get().getTerrain().computeShadeFromTexture(x, z) + 0.3f;
		if (shade > 1.0f) {
			shade = 1.0f;
		}

		TerrainTexture.scale3(config.topColor, shade);
		TerrainTexture.scale3(config.baseColor, shade);


		return config;

	}

	// THE CROSSHATCH BUILD METHOD
	public static Stamper.StampConfiguration buildConfigCrosshatchType(float x, float y, float z,
		Vector3f _upVec, FastRandom random,
		float[] topColor, float[] baseColor,
		float maxTiltAngle, float yOffset,
		Vector3f scales, float scaleRange )
	{
		// The colour arrays become the config's own arrays and are then passed to scale3;
		// VegetationFactory's bundles build fresh arrays on every call.
		Stamper.StampConfiguration config = new Stamper.StampConfiguration(crossHatchStamp);
		config.topColor = topColor;
		config.baseColor = baseColor;

		Vector3f upVec = new Vector3f(_upVec);
		// maxTiltAngle is given in degrees.
		float maxAngle = (float) Math.toRadians(maxTiltAngle);
		randomClampedSlopeVec(upVec, maxAngle, random);
		doRandomTransform(config.xForm, upVec);
		// move a little bit down...
		config.xForm.setTranslation(x, y + yOffset, z);

		// E.g. the beach bundle passes (3,2,3) with range 2, so a draw of 0.5 gives (4,3,4).
		setRandomScalesUniform(config.xForm,scales, scaleRange, random);

		float shade = Environment.get().getTerrain().computeShadeFromTexture(x, z) + 0.3f;
		if (shade > 1.0f) {
			shade = 1.0f;
		}
		TerrainTexture.scale3(config.topColor, shade);
		TerrainTexture.scale3(config.baseColor, shade);

		return config;
	}

}
