/*
 * Holds the settings for a procedural terrain and builds it through assemble. assemble copies the
 * shape and colouring settings into TerrainFactory's static fields. It then calls makeTerrain with
 * the geometry fields and a new FastRandom seeded from seed, and finally computes world bounds on
 * the result's root node. The built model is cached in terrain. The class is Serializable so the
 * settings can be saved without the model.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.scene.Node;
import com.fentaria.utils.FastRandom;

import java.io.Serializable;

/**
 * Collection of parameters you can use to build a {@link Terrain} model
 */
public class TerrainBuilder implements Serializable{
	public TerrainBuilder() {
		super();
	}
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so Java serialization skips it and a deserialized builder has it null; assemble
	 * then rebuilds it from the saved settings.
	 */
	public transient Terrain terrain = null;
	
	// geometry
	public int rowLength = 10;
	public int colLength = 10;
	public float rowSize = 1000;
	public float colSize = 1000;
	public float yScale = 10;
	public long seed = 0;
	
	public float waterLine = 0.3f;
	public float meadowB = 0.72f;
	public float meadowT = 1.0f;
	public float snowCap = 0.8f;
	public int hillPointCount = 50;
	public int blurPassCount = 3;
	public int erodePassCount = 3;
	public float mazeBlend = 1.0f;//0 - 1f
	public float erodeVoume = 0.05f;
	public float heightFieldNoise = 0.3f;//0 - 1f
	public float ambient = 0.6f;
	public boolean useErosionField = false;
	public float moisureWeight = 0.75f;
	public float floraDensity = 1.0f;
	
	/**Object used to cut roads.**/
	public RoadSculptor roadScultor = null;
	
	public void assemble(){
		// Builds only once: while terrain is non-null, assemble only prints a message, so changed
		// settings take effect only after terrain is set back to null.
		if(terrain == null){
			System.out.println("assemble() generating procedural terrain...");
			
			// These are static fields on TerrainFactory, so each assemble overwrites the values
			// any other builder set. They must all be copied before makeTerrain runs.
			TerrainFactory.waterLine = waterLine;
			TerrainFactory.meadowB = meadowB;
			TerrainFactory.meadowT = meadowT;
			TerrainFactory.snowCap = snowCap;
			TerrainFactory.hillPointCount = hillPointCount;
			TerrainFactory.blurPassCount = blurPassCount;
			TerrainFactory.erodePassCount = erodePassCount;
			TerrainFactory.mazeBlend = mazeBlend;
			TerrainFactory.erodeVoume = erodeVoume;
			TerrainFactory.heightFieldNoise = heightFieldNoise;
			TerrainFactory.useErosionField = useErosionField;
			TerrainFactory.ambient = ambient;
			TerrainFactory.moisureWeight = moisureWeight;
			TerrainFactory.roadScultor = roadScultor;
			
			// A fresh FastRandom is created from seed on each build rather than kept as a field.
			terrain = TerrainFactory.makeTerrain(rowLength, colLength, rowSize, colSize, yScale, null, new FastRandom(seed));
			
			
			System.out.println("seed " + seed);
			
			Node root = terrain.getRoot();
			// Bounds are computed on the root only after makeTerrain has returned the whole model.
			root.calculateWorldBounds();
			
			System.out.println("done generating procedural terrain.");
		}
		else
		{
			System.out.println("    assemble() NOT generating procedural terrain, current one is not null!");
		}
	}
	
}
