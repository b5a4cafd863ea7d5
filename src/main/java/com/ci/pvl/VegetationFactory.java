package com.ci.pvl;

import com.fentaria.collision.CollisionTriangle;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.HeightField;
import com.fentaria.cosmic.terrain.Terrain;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.procedural.Stamper;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

/**
 * A factory for generating various kinds of vegetation on terrain.
 * <p>
 */
public class VegetationFactory {
	
	/**
	 * Specifies the area on the terrain's mask over which vegetation will be generated.
	 */
	public HeightField maskField;
	
	/**
	 * A value from the mask which specifies the area to apply vegetation.
	 */
	public float maskMark = 1.0f;
	
	/**
	 * The terrain which will have vegetation on it.
	 */
	public Terrain terrain;
	
	/**
	 * Constructor.
	 * @param _terrain 
	 * @param _maskField
	 */
	public VegetationFactory(Terrain _terrain, HeightField _maskField) {
		terrain = _terrain;
		maskField = _maskField;
	}
	
	/**
	 * Constructor.
	 * @param _terrain
	 * @param _maskField
	 * @param _maskMark
	 */
	public VegetationFactory(Terrain _terrain, HeightField _maskField, float _maskMark) {
		terrain = _terrain;
		maskField = _maskField;
		maskMark = _maskMark;
	}

	public Node buildVegetation( int density, float maskKey, FastRandom fRandom ) {
		// put decorations down in this loop...
		// need an x, y, z at the appropriate scale for the terrain (which may be bigger/have more triangles per unit than i'd prefer)

		int visitCount = density * 4;

		// Order in allList fixes the order of the child nodes in the result.
		VegetationBundle beachList = new VegetationBundle("SeaOats", "environment/seaoats.png", false, 0.1f);
		VegetationBundle duneList = new VegetationBundle("Brush", "environment/LowPalms.png", true, 0.6f);
		VegetationBundle meadowList = new VegetationBundle("Trees", "environment/palmtree.png", true, 0.6f);
		VegetationBundle desertList = new VegetationBundle("Cactus", "environment/agave.png", true, 0.6f);
		ArrayList allList = new ArrayList();
		allList.add(beachList);
		allList.add(duneList);
		allList.add(meadowList);
		allList.add(desertList);

		// Grid spacing: with xSize 1000 and density 50, visitCount is 200, delta is 5, and each
		// point is jittered within ±2.25 so that it stays inside its own cell.
		float delta = (terrain.xSize / visitCount);
		float smDelta = delta*0.9f;
		float offsetShift = 0.5f*smDelta;
		float slopeYFilter = 0.8f;

		float randTestThreshold = 0.75f;

		for (float xx = terrain.xSize * -0.5f; xx < terrain.xSize * 0.5f; xx += delta) {
			// The z pass reuses the x spacing, so non-square terrain gets the same cell size in
			// both directions.
			for (float zz = terrain.ySize * -0.5f; zz < terrain.ySize * 0.5f; zz += delta) {
				
				// Only about a quarter of cells (draws above 0.75) try to place vegetation.
				if (fRandom.nextFloat() > randTestThreshold) {
					
					float x = xx + ((fRandom.nextFloat() * smDelta) - offsetShift);
					float z = zz + ((fRandom.nextFloat() * smDelta) - offsetShift);

					Vector2i pix = Environment.get().convertToBlob(x, z);
					// Exact float equality with maskKey; the maskMark field is not consulted here.
					if ( maskField.get(pix.x, pix.y) == maskKey) {
					int terrainCellType = Environment.get().getBlobValue(x, z);
					CollisionTriangle ct = terrain.getCollisionTerrain().getCollisionTriangle(x, z);

					// A unit normal with y above 0.8 limits placement to slopes under about 37
					// degrees.
					if ((ct != null) && (ct.normal.y > slopeYFilter)) {
						float y = terrain.getCollisionTerrain().getHeight(x, z);

						if (y > TerrainFactory.waterLine * TerrainFactory.yScale) {
							float rand;
							int stampType;
							// Cell types other than those listed place nothing.
							switch (terrainCellType) {
							case Environment.beach:
								// ground beachy vegetation
								beachList.add(BeachVeggieBundle.buildConfig(x, y, z, ct.normal, fRandom));
								break;
							case Environment.meadow:
								// meadow type, type 0 with 25% chance
								rand = fRandom.nextFloat();
								stampType = ((rand>0.75)?0:1);
								meadowList.add(StampConfigurationFactory.buildConfigMeadowType(stampType, x, y, z, ct.normal, fRandom));
								break;
							case Environment.ground:
								rand = fRandom.nextFloat();
								// About 75% go to meadow, and within that, draws above 0.75 (25%
								// overall) give type 0. The remaining 25% become brush.
								if (rand>0.25) {
									stampType = ((rand>0.75)?0:1);
									meadowList.add(StampConfigurationFactory.buildConfigMeadowType(stampType, x, y, z, ct.normal, fRandom));
								} else {
									// Rounds a draw to 0 or 1, giving each brush type an even
									// chance.
									stampType = (int) (fRandom.nextFloat() + 0.5f);
									duneList.add(StampConfigurationFactory.buildConfigBrush(stampType, x, y, z, ct.normal, fRandom));
								}
								break;
							case Environment.desert:
								desertList.add(DesertVeggieBundle.buildConfig( x, y, z, ct.normal, fRandom ));
								break;
							}
						}
					}
					}
				}
			}
		}


		Node allFeatures = new Node("veggies");
		for (int i = 0; i < allList.size(); i++) {
			allFeatures.addChild(((VegetationBundle) allList.get(i)).generateShapeNode());			
		}
		return allFeatures;
	}
	
	public static class BeachVeggieBundle {
		public static Stamper.StampConfiguration buildConfig( float x, float y, float z, Vector3f _upVec, FastRandom random ) {
			return StampConfigurationFactory.buildConfigCrosshatchType( x, y, z,
					_upVec, random,
					new float[] /* topColor */ {1, 1, 1, 1},
					new float[] /* base color */{0.6f, 0.8f, 0.2f, 1 },
					15, -0.2f,
					new Vector3f(3, 2, 3), 2 );
		}
	}

	public static class DesertVeggieBundle {
		public static Stamper.StampConfiguration buildConfig( float x, float y, float z, Vector3f _upVec, FastRandom random ) {
			return StampConfigurationFactory.buildConfigCrosshatchType( x, y, z,
		_upVec, random,
		new float[] /* topColor */ {(0.5f*random.nextFloat()) + 0.5f, 1, 0.75f, 1},
		new float[] /* base color */{0.4f, 0.4f, 0.4f, 1 },
		30, -0.1f,
		new Vector3f(2.5f, 1, 2.5f), 2 );
		}
	}

	/**
	 * Marks with 1.0, the same as the default maskMark.
	 */
	public void markMaskBox( Vector2f center, float boxRadius ) {
		markMaskBox( center, boxRadius, 1.0f );
	}
	
	/**
	 * Marks a specified rectangular region of the mask (defined by its center and size) 
	 * with a specified value.
	 * @param center
	 * @param boxRadius
	 * @param mark
	 */
	public void markMaskBox( Vector2f center, float boxRadius, float mark ) {
		Vector2i point = new Vector2i();
		Vector2f uv = new Vector2f();
		
		float xWidth = boxRadius;
		float yWidth = boxRadius;		
		float xWidthHalf = xWidth * 0.5f;
		float yWidthHalf = yWidth * 0.5f;
		
		// Steps one mask cell at a time, so every cell under the box is written.
		float step = (terrain.xSize / terrain.rowLength);
		for (float i = -xWidthHalf; i < xWidthHalf; i += step) {
			for (float j = -yWidthHalf; j < yWidthHalf; j += step) {
				
				Terrain.convertToBlob( terrain, center.x + i, center.y + j, point, uv );
				maskField.set( point.x, point.y, mark );
			}
		}

	}
	
}
