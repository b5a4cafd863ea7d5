/*
 * Generates a terrain mesh and its region maps from random hill points, a maze image and a set of
 * blob and moisture passes. makeTerrain first builds a height field, erodes it and optionally
 * terraces it. It then labels water, shore, meadow and dry cells into one blob map, computes
 * vertices, UVs, collision triangles and averaged normals, and finally uploads the geometry into
 * the terrain's Shape. The public static fields configure the run and are read throughout, while
 * makeTerrain itself overwrites yScale and mainTerrain, which buildWater later uses for the water
 * level. An optional Sculptor is called in a fixed order between these stages, and the water
 * helpers build blended planes whose two texture stages share one texture.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.NormalBuilder;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.render.VectorMatrixUtils;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds terrain.
 */
public final class TerrainFactory {
	public static final boolean debug = true;

	/**
	 * makeTerrain points this at each terrain it builds, so it always holds the most recent one.
	 */
	public static Terrain mainTerrain = null;
	
	/** 0..1. */
	public static float waterLine = 0.4f;

	/** This scalar is used to put the beach on top of the water. */
	public static float beachTopScalar = 1.25f;
	
	/**
	 * An empty non-static inner class, so creating an instance needs an enclosing TerrainFactory
	 * instance.
	 */
	public class TerrainParameters {
		
	}
	

	/** 0..1. */
	public static float meadowB = 0.72f, meadowT = 1.0f;

	/** 0..1. */
	public static float snowCap = 0.8f;
	
	/**
	 * makeTerrain overwrites this with its yS argument, so buildWater's water height (yScale *
	 * waterLine) follows the last terrain built.
	 */
	public static float yScale = 1.0f;
	
	/**
	 * When true, every height inside [meadowB, meadowT] after erosion is clamped down to meadowB,
	 * turning that band into a flat shelf.
	 */
	public static boolean useTerrace = false;
	
	/** Horizon line should look like an ocean. */
	public static boolean oceanHorizon = true;
	
	/**
	 * makeWater gives this RGBA colour to the centre vertex and waterColorEdge to the four
	 * corners, so with these defaults the water fades from green at half alpha to fully
	 * transparent at its rim.
	 */
	public static float[] waterColorCenter = { 0.0f, 1.0f, 0.0f, 0.5f };
	public static float[] waterColorEdge = { 0.0f, 0.0f, 0.0f, 0.0f };

	/** For hills. */
	public static int hillPointCount = 30;
	
	/** Number of maze blur passes. */
	public static int blurPassCount = 3;
	
	/** Number of erosion passes. */
	public static int erodePassCount = 3;

	/** Maze contribution. */
	public static float mazeBlend = 1.0f;
	
	/** Erosion amount. */
	public static float erodeVoume = 0.05f;

	/** Random noise added to the heightfield. */
	public static float heightFieldNoise = 0.30f;

	/**
	 * When true, a copy of the heights is kept before erosion and the per-cell loss is written to
	 * a debug image; the result is not stored on the terrain.
	 */
	public static boolean useErosionField = false;

	/**
	 * Copied into the TerrainTexture that makeTerrain creates.
	 */
	public static float ambient = 0.6f;

	/** From maze. */
	public static float mazeInnerWallThreshold = 0.10f;

	/** From maze. 0..1 */
	public static float mazeOuterWallThreshold = 0.65f;

	/** 0..1. Used to determine where to place green texture. */ 
	public static float moisureWeight = 0.55f;

	/**
	 * makeTerrain calls sculpt after the height field is set on the terrain, paint after its texture
	 * image, and build last.
	 */
	public interface Sculptor {
		/**
		 * Runs once, right after the height field is set and before the maximum height and all
		 * water, shore and meadow thresholds are computed.
		 */
		public void sculpt(Terrain terrain);
		/**
		 * Runs after paint, and before the ocean-horizon push and the geometry upload.
		 */
		public void build(Terrain terrain);
		/**
		 * Runs after the texture image is stored on the terrain via setByteImage.
		 */
		public void paint(Terrain terrain);
	}
	
	/**
	 * When non-null, makeTerrain casts this to RoadSculptor to hand it the maze path points, so
	 * any other Sculptor implementation throws ClassCastException there.
	 */
	public static Sculptor roadScultor = null;
	
	/** Build a few large hills. */
	public static boolean useLargeMound = false;
	
	/**
	 * Weight of the hill term when useLargeMound is set; the mound term 1 - 2f is 1 at the grid
	 * centre, 0 at half a row length away and negative beyond that.
	 */
	public static float hillMoundRatio = 0.2f;
	

	/** Texture width. */
	public static int textureWidth = 256;
	/** Texture height */
	public static int textureHeight = 256;
	
	/**
	 * Passed as the last argument to TerrainTexture.makeTexture.
	 */
	public static boolean textureColorShading = false;
	
	/**
	 * Copied into TerrainTexture.type.
	 */
	public static int textureType = 0;

	/** Texture for water. */
	public static String waterTexture = "environment/water.jpg";

	/**
	 * Creates and returns the terrain of the world.
	 * @param rowLength the number of squares on the x-axis. 0...
	 * @param colLength the number of squares on the z-axis. 0...
	 * @param rowScale x-axis size
	 * @param colScale z-axis size
	 */
	public static Terrain makeTerrain(int rowLength, int colLength, float rowScale, float colScale, float yS, Light lightV, FastRandom random) {
		// Converts total extents into per-cell spacing; for example a rowScale of 30 over a
		// rowLength of 30 gives 1 unit per cell.
		rowScale = rowScale / rowLength;
		colScale = colScale / colLength;
		// Supplies the maze's byte image and writes every intermediate PNG that follows.
		TerrainFactoryDebug tfd = new TerrainFactoryDebug();
		// For rowLength 30 this is 3, and 3 / downsize is 1 after integer division. Below 25 the
		// maze would have no cell; it keeps one (the island demo's density is 18).
		int powersize = rowLength / 5 - 3;
		// Both maze image sides use rowLength, so the maze is square even when colLength differs.
		int widthI = rowLength;
		int heightI = rowLength;
		int mazeOffset = 4;
		// Because widthI equals rowLength this always evaluates to mazeOffset, 4, and the same
		// offset is applied to both axes when the maze is blended.
		int xStart = (rowLength - widthI)/2 + mazeOffset;
		// A missing generator is replaced with a new FastRandom, so the caller's random argument
		// is optional.
		if (random == null)
			random = new FastRandom();

		if (lightV == null)
			lightV = new Light();
		// The direction is always overwritten, even on a caller-supplied light, to (-5, 2.5, 0)
		// with w = 0, normalized, and then set on the first render set; that set must exist.
		lightV.lightVector[0] = -5.0f;
		lightV.lightVector[1] = 2.5f;
		lightV.lightVector[2] = 0f;
		lightV.lightVector[3] = 0.0f;
		VectorMatrixUtils.normalize3f(lightV.lightVector);
		((RenderSet)RenderComponentManager.inst.getRenderManager().getRenderSets().get(0)).setLight(lightV);

		yScale = yS;
		
		// The terrain takes the per-cell scales computed above together with the global yScale
		// just set.
		Terrain terrain = new Terrain(rowLength, colLength, rowScale, colScale, yScale);
		mainTerrain = terrain;
		
		ShapeNode shapeNode = new ShapeNode("TerrainNode");
		terrain.getRoot().addChild(shapeNode);
		Shape shape = new Shape("Terrain");
		shapeNode.setShape(shape);
		// The shape stays empty until the index, vertex and UV buffers are allocated at the end of
		// this method.
		terrain.shape = shape;

		// hillPointCount must be at least 4, because the first four entries are reused as edge
		// sentinels below. Each point lands on an integer cell by truncating a fraction of the
		// grid size.
		DistancePoint[] points = new DistancePoint[hillPointCount];
		int i, j, k;
		for (i = 0; i < points.length; i++) {
			points[i] = new DistancePoint();
			float xRand = random.nextFloat();
			float yRand = random.nextFloat();
			points[i].point.x = (int)(rowLength * xRand);
			points[i].point.y = (int)(colLength * yRand);
		}
		// These references are captured before any sort, so they keep naming the same four objects
		// even after Arrays.sort reorders the array. For each cell they are moved to the nearest
		// spot on the left, top, right and bottom border.
		DistancePoint extPointXL = points[0];
		DistancePoint extPointYT = points[1];
		DistancePoint extPointXR = points[2];
		DistancePoint extPointYB = points[3];
		
		// For large single center mound.
		Vector2i centerIsland = new Vector2i();
		centerIsland.x = (int)(rowLength * 0.5f);
		centerIsland.y = (int)(colLength * 0.5f);
		
		HeightField g = new HeightField(rowLength, colLength);

		float[] yColors = new float[rowLength * colLength];

		int index = 0;
		float invRowLength = 1.0f / rowLength;
		
		Vector2f cell = new Vector2f();
		// Odd rows are shifted half a cell in x, matching the staggered vertex grid built later.
		for (j = 0; j < colLength; j++) {
			for (i = 0; i < rowLength; i++) {
				if ((j % 2) == 0) {
					cell.x = (float)i;
				}
				else
					cell.x = (float)i + 0.5f;
				cell.y = (float)j;
				// Find and compute the distance to nearest points.
				extPointXL.point.x = 0;
				extPointXL.point.y = (int)cell.y;
				extPointYT.point.x = (int)cell.x;
				extPointYT.point.y = 0;
				extPointXR.point.x = rowLength-1;
				extPointXR.point.y = (int)cell.y;

				extPointYB.point.x = (int)cell.x;
				extPointYB.point.y = colLength-1;

				for (int ii=0;ii<points.length;ii++) {
					float dx, dy;
					dx = points[ii].point.x - cell.x;
					dy = points[ii].point.y - cell.y;
					points[ii].distance = (float)Math.sqrt(dx*dx+dy*dy);
				}
				// Arrays.sort uses DistancePoint's natural ordering; the next lines take points[0]
				// and points[1] as the nearest and second-nearest point.
				Arrays.sort(points);

				float h;
				// A cell whose nearest point is a border sentinel gets height 0. Otherwise the
				// height is the second-nearest distance minus the nearest, which is 0 on the line
				// between two points and grows toward a point. For example, distances 1 and 4 give
				// 3.
				if (points[0] == extPointXL || points[0] == extPointYT || points[0] == extPointXR || points[0] == extPointYB)
					h = 0.0f;
				else
					h = -points[0].distance + points[1].distance;
				if (useLargeMound) {
					// Uses integer i rather than the staggered cell.x. With rowLength 30 and
					// centre (15, 15), cell (15, 0) gives f = 0.5, so h2 = 0.
					float f = centerIsland.distance(new Vector2i(i,j)) * invRowLength;
					float h2 = (1.0f - 2 *f);
					g.heights[index] = hillMoundRatio * h + h2;
				}
				else
					g.heights[index] = h;
				index++;
			} // End i.
		} // End j.

		// Normalized before the maze is added, so mazeBlend weights the maze against the
		// normalized hill heights.
		g.normalize();

		int downsize = 2;
		
		// The maze dimension is clamped to at least 1. The maze is carved with the same random
		// generator and replaced by the unicursal grid, then drawn into bImage using the two wall
		// thresholds. renderMaze also returns points of interest in image coordinates.
		Maze.MazeCell [][]cells = Maze.buildMazeCell(Math.max(1, powersize / downsize));
		Maze.buildMaze(cells, random);
		cells = Maze.unicursalMaze(cells);
		ByteImage bImage = tfd.makeByteImage1(widthI, heightI);	
		ArrayList<Vector2f> poiList = Maze.renderMaze(cells, bImage, mazeInnerWallThreshold, mazeOuterWallThreshold);
		
		// Lay down some roads.
		if (roadScultor != null)
		{
			// Each road point is the midpoint of a link's two cell centres, expressed as a
			// fraction of the image with x skewed by half of y to follow the staggered grid. For
			// example, midpoint (10, 20) on a 30×30 image gives (10/30 + (20/30)/2, 20/30), about
			// (0.667, 0.667).
			ArrayList<Maze.CellLink> roadCells = Maze.solveMaze(cells, 0, 0, 0, 0);
			int roadCellCount = roadCells.size();
			Vector2f oPt = new Vector2f();
			Vector2f pathPoints[] = new Vector2f[roadCellCount];
			for (i = 0; i < roadCellCount; i++)
			{
				Maze.CellLink cLink = roadCells.get(i);
				oPt.set(cLink.start.center);
				oPt.add(cLink.end.center);
				oPt.scale(0.5f);
				pathPoints[i] = new Vector2f( oPt.x / widthI + (oPt.y / heightI) / 2, oPt.y / heightI );
			}
			
			((RoadSculptor)roadScultor).setPoints(pathPoints);
		}
		
		// The maze image is normalized, its red channel blurred blurPassCount times, shifted, and
		// normalized again before it is blended.
		bImage.normalize();

		for (i = 0; i < blurPassCount; i++)
			bImage.blurRed();
		bImage.shift();
		bImage.normalize();
		
		tfd.writeByteImage("terrain-maze.png", bImage.data, bImage.width, bImage.height);

		// Blend the heightfield with the maze.
		index = 0;
		float invert255 = 1.0f / 255;
		for (j = 0; j < colLength; j++) {
			for (i = 0; i < rowLength; i++) {
				float mv = 0.0f;
				// Only indices strictly greater than xStart read the maze, so the first five rows
				// and columns get none. The red byte is read unsigned, so byte -1 becomes 255 and
				// then 1.0.
				if (i-xStart > 0 && j-xStart > 0)
					mv = (bImage.getRed(i-xStart, j-xStart) & 0xff) * invert255;
				g.heights[index] = g.heights[index] + mazeBlend * mv;
				// Noise is added only where the height is not exactly 0, so flat border cells with
				// no maze stay flat.
				if (g.heights[index] != 0.0f)
					g.heights[index] = g.heights[index] + random.nextFloat() * heightFieldNoise;
				yColors[index] = mv;
				index++;
			}
		}

		// The points are converted in place from maze-image to grid coordinates with the same
		// half-row skew and offset. For example, (10, 6) becomes (10 + 3 + 4, 6 + 4) = (17, 10).
		for (i = 0; i < poiList.size(); i++)
		{
			Vector2f pt = poiList.get(i);
			pt.x += pt.y * 0.5f;
			pt.x += xStart;
			pt.y += xStart;
		}
		terrain.mazePOIList = poiList;

		// Do erosion.
		HeightField erosionField = null;
		if (useErosionField)
			erosionField = new HeightField(g);
		
		for (i = 0; i < erodePassCount; i++)
			g.erode(erodeVoume);
		if (useErosionField) {
			float floor = 0.0f;
			// Stores original minus eroded height per cell. floor starts at 0, so only negative
			// differences lower it, and the second loop shifts the field so its minimum becomes 0.
			for (i = 0; i < erosionField.heights.length; i++) {
				erosionField.heights[i] -= g.heights[i];
				if (erosionField.heights[i]<floor)
					floor = erosionField.heights[i];
			}
			for (i = 0; i < erosionField.heights.length; i++)
				erosionField.heights[i] -= floor;
			tfd.writeHeightFieldImage("terrain-erosionField.png", erosionField);
		}

		if (useTerrace) {
			// Terrace the land.
			for (j = 0; j < colLength; j++) {
				for (i = 0; i < rowLength; i++) {
					float heightS = g.get(i,j);
					if (heightS >= meadowB && heightS <= meadowT)
						g.set(i, j, meadowB);			
				}
			}
		}
		
		// Must come before sculpt, which receives the terrain and not g.
		terrain.setHeightField(g);

		// Build roads.
		if (roadScultor != null)
			roadScultor.sculpt(terrain);

		// Taken after sculpting, and used both for the rain-shadow decay and for the texture's
		// height range.
		float maxH = g.findMaxHeight();

		byte[] monoData;
		ArrayList<BlobFinder.Blob> blobList;

		
		tfd.writeHeightFieldImage("terrain-heightfield.png", g);

		monoData = new byte[g.heights.length];
		g.threshold(waterLine, monoData);
		
		// Build a blob to mark all water.
		ByteImage blobMapFinal = new ByteImage(rowLength, colLength);
		// Every cell of the final map starts as byte -1 (0xff), the unclassified value. The passes
		// below write shore types 2, 3 and 4, meadow 5, dry 6, and the water labels.
		for (i = 0; i < blobMapFinal.data.length; i++)
			blobMapFinal.data[i] = (byte)(0xff & 0xff);
		
		ByteImage blobMapWater = new ByteImage(rowLength, colLength);
		BlobFinder finder = new BlobFinder(blobMapWater);
		blobList = new ArrayList<BlobFinder.Blob>();
		// blobMapWater receives the labels; the checks below treat -1 as no blob and 0 and
		// positive values as water labels.
		finder.detectBlobs(monoData, 0, -1, (byte)0xff, blobList);
		terrain.waterBlobList = blobList;

		byte[] bb = new byte[monoData.length *3];
		finder.makeColorImage(blobMapWater.data, bb);
		tfd.writeByteImage("terrain-blob-water.png", bb, rowLength, colLength);
		
		// Compute rain shadow and desert regions.
		HeightField desert = new HeightField(rowLength, colLength);

		// The per-row decay of the rain shadow. For example, maxH 1.5 on a field of height 30
		// gives 1.5 / 30 * 2 = 0.1.
		float scale = maxH / g.height * 2.0f;
		makeRainShadow(desert, g, blobMapWater, scale);
		for (k = 0; k < 3; k++)
			desert.erode(0.1f);
		tfd.writeHeightFieldImage("terrain-rainShadow.png", desert);

		desert.blur();
		desert.normalize();
		tfd.writeHeightFieldImage("terrain-desert.png", desert);
					
		// Make the shore line blob.
		monoData = new byte[g.heights.length];
		// The shore band is found with the three-argument threshold built from waterLine and
		// beachTopScalar, then labelled into its own map.
		g.threshold(waterLine, beachTopScalar, monoData);
		
		ByteImage blobMapShore = new ByteImage(rowLength, colLength);
		BlobFinder shoreFinder = new BlobFinder(blobMapShore);
		blobList = new ArrayList<BlobFinder.Blob>();
		shoreFinder.detectBlobs(monoData, 0, -1, (byte)0xff, blobList);
		terrain.shoreBlobList = blobList;

		// A shore blob with a water-map neighbour equal to 0 is relabelled whole. Its cells become
		// -1 in the shore map, so later passes skip them, and 2 in the final map. Each match
		// rescans the interior, which excludes the first row and column and the last two.
		for (j = 1; j < blobMapShore.height - 2; j++) {
			for (i = 1; i < blobMapShore.width - 2; i++) {
				int cellV = blobMapShore.get(i, j);
				if (cellV == -1 || cellV >= BlobFinder.OVERFLOW_LABEL)
					continue;
				int count = blobMapWater.checkNearCell(i, j, (byte)0);
				// Transfer all shore blob data to the shore final...
				if (count > 0) {
					for (int jj=1;jj<blobMapShore.height-2;jj++) {
						for (int ii=1;ii<blobMapShore.width-2;ii++) {
							if (blobMapShore.get(ii, jj) == cellV) {
								blobMapShore.set(ii, jj, (byte)0xff);
								blobMapFinal.set(ii, jj, (byte)2);
							}
						}
					}
				}
			}
		}

		// Any positive water label touching a final cell equal to Environment.beach is merged into
		// label 0 across its whole blob. That lets the next pass mark more shore as type 2.
		for (j = 1; j < blobMapWater.height - 2; j++) {
			for (i = 1; i < blobMapWater.width - 2; i++) {
				int cellV = blobMapWater.get(i, j);
				if (cellV <= 0)
					continue;
				int count = blobMapFinal.checkNearCell(i, j, (byte)Environment.beach);
				// Reset all water blob data near shore blob data to 0.
				if (count > 0) {
					for (int jj=1;jj<blobMapShore.height-2;jj++)
						for (int ii=1;ii<blobMapShore.width-2;ii++)
							if (blobMapWater.get(ii, jj) == cellV)
								blobMapWater.set(ii, jj, (byte)0);
				}
			}
		}		

		// Repeats the type-2 pass after the merge. When the first branch fires, the blob's shore
		// cells are already -1, so the type-3 branch finds nothing to change. Type 3 therefore
		// only reaches blobs that touch no label-0 water.
		for (j = 1; j < blobMapShore.height - 2; j++) {
			for (i = 1; i < blobMapShore.width - 2; i++) {
				int cellV = blobMapShore.get(i, j);
				if (cellV == -1 || cellV >= BlobFinder.OVERFLOW_LABEL)
					continue;
				int count = blobMapWater.checkNearCell(i, j, (byte)0);
				// Transfer all shore blob data to the shore final...
				if (count > 0) {
					for (int jj=1;jj<blobMapShore.height-2;jj++) {
						for (int ii=1;ii<blobMapShore.width-2;ii++) {
							if (blobMapShore.get(ii, jj) == cellV) {
								blobMapShore.set(ii, jj, (byte)0xff);
								blobMapFinal.set(ii, jj, (byte)2);
							}
						}
					}
				}

				// Shore blobs next to other water become type 3.
				count = blobMapWater.checkNearCellGreaterThan(i, j, (byte)0);
				if (count > 0) {
					for (int jj=1;jj<blobMapShore.height-2;jj++) {
						for (int ii=1;ii<blobMapShore.width-2;ii++) {
							if (blobMapShore.get(ii, jj) == cellV) {
								blobMapShore.set(ii, jj, (byte)0xff);
								blobMapFinal.set(ii, jj, (byte)3);
							}
						}
					}
				}
			}
		}

		// Any shore cell still labelled, overflow labels included, becomes type 4.
		for (j = 1; j < blobMapShore.height - 2; j++) {
			for (i = 1; i < blobMapShore.width - 2; i++) {
				int cellV = blobMapShore.get(i, j);
				if (cellV != -1)
					blobMapFinal.set(i, j, (byte)4);
			}
		}

		bb = new byte[monoData.length *3];
		finder.makeColorImage(blobMapFinal.data, bb);
		tfd.writeByteImage("terrain-blob-water-shore.png", bb, rowLength, colLength);

		// Water labels above 1 collapse to 1, leaving 0, 1 and -1 in the water map.
		for (i=0;i<blobMapWater.data.length;i++)
			if (blobMapWater.data[i] > 1)
				blobMapWater.data[i] = 1;
		bb = new byte[monoData.length *3];
		finder.makeColorImage(blobMapWater.data, bb);
		tfd.writeByteImage("terrain-blob-freshwater-convert.png", bb, rowLength, colLength);

		// Water labels overwrite the final map wherever the water map is not -1, including cells
		// already marked as shore.
		for (i=0;i<blobMapWater.data.length;i++)
			if (blobMapWater.data[i] != -1)
				blobMapFinal.data[i] = blobMapWater.data[i];
		
		terrain.setBlobMap(blobMapFinal);

		// Make the meadows blob.
		monoData = new byte[g.heights.length];
		// Meadows are the cells the three-argument threshold puts in the band between meadowB and
		// meadowT.
		g.threshold(meadowB, meadowT, monoData);
		
		ByteImage blobMap = new ByteImage(rowLength, colLength);
		BlobFinder meadowFinder = new BlobFinder(blobMap);
		blobList = new ArrayList<BlobFinder.Blob>();
		meadowFinder.detectBlobs(monoData, 0, -1, (byte)0xff, blobList);
		terrain.setMeadowsBlobList(blobList);
		
		// Reverse the meadow blob order.
		Collections.reverse(blobList);
		
		// Every labelled meadow cell becomes 5, whatever type it held before, water and shore
		// included.
		for (j = 1; j < blobMap.height - 2; j++) {
			for (i = 1; i < blobMap.width - 2; i++) {
				int cellV = blobMap.get(i, j);
				if (cellV == -1)
					continue;

				blobMapFinal.set(i, j, (byte)5);
			}
		}

		// desert and blobMapFinal are both rowLength × colLength, so one index addresses the same
		// cell in each. Meadow cells can also become 6 here.
		for (i=0;i<desert.heights.length;i++) {
			int id1 = blobMapFinal.data[i];
			float blend = desert.heights[i];
			if (id1 == Environment.saltWater || id1 == Environment.freshWater)
				continue;
			// Non-water regions above the moisture weight become type 6.
			if (blend > moisureWeight) {
				id1 = 6;
				blobMapFinal.data[i] = (byte)id1;
			}
		}

		bb = new byte[monoData.length * 3];
		finder.makeColorImage(blobMap.data, bb);
		tfd.writeByteImage("terrain-blob-meadow.png", bb, rowLength, colLength);

		bb = new byte[monoData.length * 3];
		finder.makeColorImage(blobMapFinal.data, bb);
		tfd.writeByteImage("terrain-blob-blobMapFinal.png", bb, rowLength, colLength);
		
		// Uses the yScale set at the top of this method, so the water sits at waterLine * yScale.
		ShapeNode water = buildWater();
		terrain.getRoot().addChild(water);
		terrain.water = water;

		// Get the surface geometry.
		Shape ss = shape;
			
		int vertexCount = rowLength * colLength;
		float[] coords = new float[vertexCount * 3];
		float[] colors = new float[vertexCount * 4];
		float[] normals = new float[vertexCount * 3];
		float[] uv = new float[vertexCount * 2];
		float[] uvX = new float[vertexCount * 2];
		int hIdx, colorIndex;

		int offsetX = 0, offsetZ = 0;
	
		colorIndex = 0;
		for (i = 0; i < coords.length; i += 3) {
			colors[colorIndex] = 1f;
			colors[colorIndex + 1] = 1f;
			colors[colorIndex + 2] = 1f;
			colors[colorIndex + 3] = 1f;

			colorIndex += 4;
		}

		// Build the vertex grid; odd rows are shifted by half a cell.
		offsetX = 0;
		offsetZ = 0;
		hIdx = 0;
		// x and z are centred on the origin and scaled per cell, with odd rows shifted half a
		// cell. For example, with rowLength 30 and rowScale 1, column 0 of row 1 gets x = (0 - 15
		// + 0.5) * 1 = -14.5.
		for (i = 0; i < coords.length; i += 3) {
	
			if ((offsetZ % 2) == 0)
				coords[i] = (float)offsetX - (float)rowLength * 0.5f;
			else
				coords[i] = (float)offsetX - (float)rowLength * 0.5f + .5f;
			coords[i + 1] = g.heights[hIdx] * yScale;
			coords[i + 2] = (float)offsetZ - (float)colLength * 0.5f;
			coords[i] *= rowScale;
			coords[i + 2] *= colScale;
			offsetX++;
			if (offsetX >= rowLength) {
				offsetX = 0;
				offsetZ++;
			}
			hIdx++;
		}

		// Compute the UVs for the vertices.
		offsetX = 0;
		offsetZ = 0;
		int vi = 0;
		float uvscale = 20;
		float uvEdgeInset = 0.2f;
		// uv spans the grid roughly once; dividing by rowLength - 0.2 puts the last of 30 columns
		// at 29/29.8, about 0.973. uvX repeats uvscale = 20 times across the grid, and odd rows
		// add half a cell in both sets.
		for (i = 0; i < coords.length; i += 3) {
			if ((offsetZ % 2) == 0) {
				uv[vi] = (float) offsetX / ((float) rowLength - uvEdgeInset);
				uvX[vi] = (float)offsetX / (float)rowLength * uvscale;
			}
			else {
				uv[vi] = (float) offsetX / ((float) rowLength - uvEdgeInset) + (1.0f / rowLength) / 2.0f;
				uvX[vi] = ((float)offsetX / (float)rowLength + (1.0f / rowLength) / 2.0f) *uvscale;
			}
			uv[vi+1] = (float) offsetZ / ((float) colLength-uvEdgeInset);
			uvX[vi+1] = (float)offsetZ / (float) (colLength-1) * uvscale;
			vi += 2;
			offsetX++;
			if (offsetX >= rowLength) {
				offsetX = 0;
				offsetZ++;
			}
		}
		// The outermost ring gets uvX of -20 or 40 on the matching axis, widening the detail range
		// on the vertices that oceanHorizon later pushes outward.
		for (j = 0; j < colLength; j++) {
			for (i = 0; i < rowLength; i++) {
				int t = (j * rowLength + i) * 2;			
				if (i == 0)
					uvX[t] = -uvscale;
				if (i == rowLength-1)
					uvX[t] = 2 * uvscale;
				if (j == 0)
					uvX[t+1] = -uvscale;
				if (j == (colLength-1))
					uvX[t+1] = 2 * uvscale;
				
			}
		}
		terrain.setHeightField(g);

		
		short[] indices;

		// Build an index list.
		indices = Vector3fMesh.generateGridIndices(true, rowLength, colLength);
		
		// Make the terrain collision mesh.
		CollisionTerrain cTerrain = new CollisionTerrain(shape.getGeometry(), coords, rowLength - 1, colLength - 1, rowScale, colScale);
		terrain.setCollisionTerrain(cTerrain);
		TerrainCell tCell;
		int or1, or2, or3;
		int offset = 0;
		for (j = 0; j < colLength - 1; j++) {
			for (i = 0; i < rowLength - 1; i++) {
				cTerrain.surface[i][j] = new TerrainCell();
				tCell = cTerrain.surface[i][j];
				// Multiplying a vertex index by 3 gives its float offset in coords; vertex 31, for
				// example, starts at 93. The first triangle of each cell is center and the second
				// is right.
				or1 = (indices[offset] & 0xFFFF)*3;
				or2 = (indices[offset + 1] & 0xFFFF)*3;
				or3 = (indices[offset + 2] & 0xFFFF)*3;
				tCell.center.vertexArrayOffset0 = or1;
				tCell.center.vertexArrayOffset1 = or2;
				tCell.center.vertexArrayOffset2 = or3;
				offset += 3;
				or1 = (indices[offset] & 0xFFFF)*3;
				or2 = (indices[offset + 1] & 0xFFFF)*3;
				or3 = (indices[offset + 2] & 0xFFFF)*3;
				tCell.right.vertexArrayOffset0 = or1;
				tCell.right.vertexArrayOffset1 = or2;
				tCell.right.vertexArrayOffset2 = or3;
				// left is replaced by the previous cell's right triangle, or null in the first
				// column, discarding the one the constructor made.
				tCell.left = null;
				if (i > 0) {
					tCell.left = cTerrain.surface[i-1][j].right;
				}
				offset += 3;
			}
		}

		// Each triangle adds its collision normal to its three vertices, and buildAverageNormals
		// writes the per-vertex result into normals. This happens before the edge ring is lowered,
		// so the normals follow the unlowered heights.
		NormalBuilder nBuilder = new NormalBuilder(coords.length / 3);
		offset = 0;
		for (j = 0; j < colLength - 1; j++) {
			for (i = 0; i < rowLength - 1; i++) {
				or1 = indices[offset] & 0xFFFF;
				or2 = indices[offset + 1] & 0xFFFF;
				or3 = indices[offset + 2] & 0xFFFF;
				nBuilder.add(or1, cTerrain.surface[i][j].center.normal);
				nBuilder.add(or2, cTerrain.surface[i][j].center.normal);
				nBuilder.add(or3, cTerrain.surface[i][j].center.normal);
				offset += 3;
				or1 = indices[offset] & 0xFFFF;
				or2 = indices[offset + 1] & 0xFFFF;
				or3 = indices[offset + 2] & 0xFFFF;
				
				nBuilder.add(or1, cTerrain.surface[i][j].right.normal);
				nBuilder.add(or2, cTerrain.surface[i][j].right.normal);
				nBuilder.add(or3, cTerrain.surface[i][j].right.normal);

				offset += 3;
			}
		}
		// Build plane constants on both triangles.
		for (j = 0; j < colLength - 1; j++) {
			for (i = 0; i < rowLength - 1; i++) {
				cTerrain.makePlaneConstants(cTerrain.surface[i][j].center);
				cTerrain.makePlaneConstants(cTerrain.surface[i][j].right);
			}
		}
		nBuilder.buildAverageNormals(normals);
		

		offsetX = 0;
		offsetZ = 0;
		// Lower the outer edge to the water and flatten the ring inside it.
		int horizonS = 1;
		// For example, with colLength 30, waterLine 0.4 and yScale 1, rows 0 and 29 get a height
		// of 0.2 and rows 1 and 28 get 0; columns are treated the same way.
		for (i = 0; i < coords.length; i += 3) {
			if (offsetZ < horizonS || offsetZ > colLength - horizonS - 1 || offsetX < horizonS || offsetX > rowLength - horizonS - 1) {
				coords[i + 1] = waterLine * yScale * 0.5f;
			}
			else if (offsetZ < 2 || offsetZ > colLength - horizonS - 2 || offsetX < 2 || offsetX > rowLength - horizonS - 2) {
				coords[i + 1] = 0.0f;
			}
			
			offsetX++;
			if (offsetX >= rowLength) {
				offsetX = 0;
				offsetZ++;
			}
		} // End of vertex loop.

		// Build plane constants on both triangles.
		for (j = 0; j < colLength - 1; j++) {
			for (i = 0; i < rowLength - 1; i++) {
				cTerrain.makePlaneConstants(cTerrain.surface[i][j].center);
				cTerrain.makePlaneConstants(cTerrain.surface[i][j].right);
			}
		}
		
		TerrainTexture tt = new TerrainTexture();
		tt.snowCap = snowCap;
		tt.ambient = ambient;
		tt.moisureWeight = moisureWeight;

		tt.type = textureType;
		// The water and maximum heights passed below are scaled by yScale the same way.
		tt.beachTopScaled = beachTopScalar * yScale;
		// The world extents equal the sizes passed to makeTerrain, since rowScale was divided by
		// rowLength. The texture sees the lowered edge but not the horizon push.
		ByteImage imageBytes = tt.makeTexture(rowLength * rowScale, colLength * colScale, textureWidth, textureHeight, terrain, desert, coords, normals, waterLine * yScale, maxH * yScale, lightV, random, textureColorShading);	
		terrain.setByteImage(imageBytes);

		// paint runs only after setByteImage has stored the texture image, and build runs after
		// paint.
		if (roadScultor != null)
			roadScultor.paint(terrain);

		// Build roads.
		if (roadScultor != null)
			roadScultor.build(terrain);

		if (oceanHorizon) {
			offsetX = 0;
			offsetZ = 0;
			horizonS = 1;
			for (i = 0; i < coords.length; i += 3) {
				// Push the edge vertices out to the horizon.
				if (offsetZ < horizonS || offsetZ > colLength - horizonS - 1 || offsetX < horizonS || offsetX > rowLength - horizonS - 1) {
					// The length includes y, but only x and z are scaled, so the horizontal reach
					// ends slightly under 1500. For example, (-15, 0.2, 0) moves to x ≈ -1499.9
					// while y stays at the lowered edge height.
					float invMag = 1.0f / (float)Math.sqrt(coords[i] * coords[i] + coords[i + 1] * coords[i + 1] + coords[i + 2] * coords[i + 2]);

					float horizonFactorOcean = 1500.0f;
					coords[i] = coords[i] * horizonFactorOcean * invMag;
					coords[i + 2] = coords[i + 2] * horizonFactorOcean * invMag;
				}
	
				offsetX++;
				if (offsetX >= rowLength) {
					offsetX = 0;
					offsetZ++;
				}
			} // End of vertex loop.

		}
		// Only indices, positions and the two UV sets are uploaded; the shape's colour buffer is
		// not filled here.
		ss.getGeometry().indicesBuffer.allocateBuffer(indices);
		ss.getGeometry().vertexBuffer.allocateBuffer(coords);
		ss.getGeometry().textureCoordArray = new DataBuffer[2];
		ss.getGeometry().textureCoordArray[0] = new DataBuffer();
		ss.getGeometry().textureCoordArray[0].allocateBuffer(uv);
		ss.getGeometry().textureCoordArray[1] = new DataBuffer();
		ss.getGeometry().textureCoordArray[1].allocateBuffer(uvX);
		ss.getGeometry().staticHint = true;

		// Halves use integer division of the cell counts; the y bound is ±yS regardless of maxH.
		float xLimit = (rowLength/2) * rowScale;
		float zLimit = (colLength/2) * colScale;
		float yLimit = 1 * yS;
		shapeNode.getShapeBounds().set(new Vector3f(-xLimit, -yLimit, -zLimit), new Vector3f(xLimit, yLimit, zLimit));
		return terrain;
	} // End makeTerrain.

	/**
	 * Walks each x column from the last row to the first, carrying the running peak maxH and a
	 * shadow value lastH; a cell no higher than the peak takes the peak as its shadow, and water
	 * label 1 resets both. Both decay by scale per row and clamp at 0. For heights 0.8, 0.5, 0.3
	 * with scale 0.1 the writes are 0, 0.6 and 0.5.
	 */
	static void makeRainShadow(HeightField desert, HeightField g, ByteImage blobMap, float scale) {
		int j, i;
		for (j = 0; j < g.width; j++) {
			float lastH = 0.0f;
			float maxH = 0.0f;
			for (i = g.height-1; i > -1; i--) {
				float hh = g.get(j, i);
				if (hh > maxH)
					maxH = hh;
				else
					lastH = maxH;
				if (blobMap.get(j, i) == 1) {
					lastH = 0.0f;
					maxH = 0.0f;
				}
				lastH -= scale;
				maxH -= scale;
				if (lastH < 0.0f)
					lastH = 0.0f;
				if (maxH < 0.0f)
					maxH = 0.0f;
				
				desert.set(j, i, lastH);
			}
		}
	}

	/**
	 * Runs the full pipeline on a 30×30 grid with spacing 30/30 = 1 and yScale 1, which needs
	 * RenderComponentManager.inst with at least one render set and writes the debug PNGs.
	 */
	public static void main(String[] args)
	{
		int i = 30;
		int scale = 30;
		int m = 1;
		Terrain terrain = TerrainFactory.makeTerrain(i, i, scale, scale, m, null, null);
	}
	
	public static ShapeNode buildWater() {
		// Add water.
		final ShapeNode sNode = new ShapeNode("Water", makeWater(yScale * waterLine, 3000f, 3000f, waterColorCenter, waterColorEdge, true ));
		float[] ffW = new float[sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().capacity()];
		sNode.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
		((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[0].getBuffer()).get(ffW);
		float[] ffX = new float[sNode.getShape().getGeometry().textureCoordArray[1].getBuffer().capacity()];
		sNode.getShape().getGeometry().textureCoordArray[1].getBuffer().rewind();
		((FloatBuffer)sNode.getShape().getGeometry().textureCoordArray[1].getBuffer()).get(ffX);
	
		// Each frame adds rate to element 13 of stage 0's texture matrix and moves element 12 of
		// stage 1 by sin(d) * rate, wrapping it by +1 once it drops below -1. With d rising 0.02
		// per frame, the sway repeats about every 314 frames.
		sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate() {
			float rate = 0.005f;
			float d = 0.0f;
			
			public void preDraw(RenderSet rs)
			{
				// Scroll the first texture and sway the second one.
				sNode.getShape().getAppearance().textureStageState[0].matrix[13] += rate;
				d+=0.02f;
				sNode.getShape().getAppearance().textureStageState[1].matrix[12] -= Math.sin(d) * rate;
				if (sNode.getShape().getAppearance().textureStageState[1].matrix[12] < -1.0f)
					sNode.getShape().getAppearance().textureStageState[1].matrix[12] += 1.0f;
			}
		});
		
		return sNode;
	}

	/**
	 * Synopsis: add a endless water plane to show ocean at infinity.
	 */
	public static Shape makeWater(float level, float width, float depth, float[] colorCenter, float[] colorEdge, boolean doSrcBlend) {
		float[] coords;
		float[] colors;
		short[] faces;
		float xlimit = width * 0.5f;
		float zlimit = depth * 0.5f;
		float yl = level;
		coords = new float[] { 
							0, yl, 0, 
							xlimit, yl, -zlimit, 
							-xlimit, yl, -zlimit, 
							-xlimit, yl, zlimit, 
							xlimit, yl, zlimit 
						};
		colors = new float[] { 
				colorCenter[0], colorCenter[1], colorCenter[2], colorCenter[3], 
				colorEdge[0], colorEdge[1], colorEdge[2], colorEdge[3],
				colorEdge[0], colorEdge[1], colorEdge[2], colorEdge[3],
				colorEdge[0], colorEdge[1], colorEdge[2], colorEdge[3], 
				colorEdge[0], colorEdge[1], colorEdge[2], colorEdge[3]
				};
		float baseDim = 125;
		float distYD = baseDim;
		float distXR = baseDim;
		float [] uv1 = new float[] { 0.0f, 0.0f, distXR, 0.0f, 0.0f, distYD, -distXR, 0.0f, 0.0f, -distYD };
		baseDim = 175;
		distYD = baseDim;
		distXR = baseDim;
		float [] uv2 = new float[] { 0.0f, 0.0f, distXR, 0.0f, 0.0f, distYD, -distXR, 0.0f, 0.0f, -distYD };
		Shape ss = new Shape("Water");

		faces = new short[] { 0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 1 };
		ss.getGeometry().indicesBuffer.allocateBuffer(faces);
		ss.getGeometry().vertexBuffer.allocateBuffer(coords);
		ss.getGeometry().colorBuffer.allocateBuffer(colors);
		ss.getGeometry().textureCoordArray = new DataBuffer[2];
		ss.getGeometry().textureCoordArray[0] = new DataBuffer();
		ss.getGeometry().textureCoordArray[0].allocateBuffer(uv1);
		ss.getGeometry().textureCoordArray[1] = new DataBuffer();
		ss.getGeometry().textureCoordArray[1].allocateBuffer(uv2);
		setShapeDoubleTexture(ss, waterTexture);
		ss.getGeometry().staticHint = true;

		ss.getAppearance().hasAlpha = true;
		ss.getAppearance().alphaPriority = -1;
		ss.getAppearance().fogEnable = false;
		if (doSrcBlend)
		{
			// Source-alpha plus one gives additive blending, and with depth writes off the water
			// does not occlude anything drawn after it.
			ss.getAppearance().alphaSrc = 770; // GL_SRC_ALPHA
			ss.getAppearance().alphaDest = 1; // GL_ONE
			ss.getAppearance().depthBufferWriteEnable = false;
		}
		ss.getAppearance().CULL = false;
		return ss;
	}

	/**
	 * Synopsis: add a endless water plane to show ocean at infinity.
	 */
	public static Shape makeWaterGrid(float level, float width, float depth, float[] colorCenter, float[] colorEdge, boolean doSrcBlend) {
		float xlimit = width / 2;
		float zlimit = depth / 2;
		int rows = 3; 
		int cols = 3;
		int m = rows * cols;
		Vector3f[] vecs = new Vector3f[m];
		float []colors = new float[36];
		int i = 0;
		float xlimitN = width * 0.5f;
		float zlimitN = depth * 0.5f;
		short[] faces = Vector3fMesh.generateGridIndices(true, rows, cols);
		for (int r=0;r<rows;r++)
			for (int c=0;c<cols;c++) {
				vecs[i] = new Vector3f();
				vecs[i].x = (r * xlimit) - xlimitN;
				vecs[i].y = level;
				vecs[i].z = (c * zlimit) - zlimitN;
				i++;
			}

		i = 0;
		for (int r=0;r<rows;r++)
			for (int c=0;c<cols;c++) {
				if ((r != 0 && r != rows-1) 
					&& (c != 0 && c != cols-1))
				{
					colors[i] = colorCenter[0];
					colors[i+1] = colorCenter[1];
					colors[i+2] = colorCenter[2];
					colors[i+3] = colorCenter[3];
				}
				else {
					colors[i] = colorEdge[0];
					colors[i+1] = colorEdge[1];
					colors[i+2] = colorEdge[2];
					colors[i+3] = colorEdge[3];
				}
				i += 4;
			}
			Vector3fMesh mesh = new Vector3fMesh();
			mesh.indices = faces;
			mesh.coords = vecs;
			Shape shape = ShapeFactory.makeShape("water", mesh);

			float scaleUV = 100.0f;
			float []uv1 = mesh.generateUVs(rows, cols, scaleUV, scaleUV);
			float []uv2 = mesh.generateUVs(rows, cols, scaleUV, scaleUV);

			// The colour buffer is filled only after ShapeFactory has made the shape, with 36
			// floats covering 9 vertices × RGBA.
			shape.getGeometry().colorBuffer.allocateBuffer(colors);
			shape.getGeometry().textureCoordArray = new DataBuffer[2];
			shape.getGeometry().textureCoordArray[0] = new DataBuffer();
			shape.getGeometry().textureCoordArray[0].allocateBuffer(uv1);
			shape.getGeometry().textureCoordArray[1] = new DataBuffer();
			shape.getGeometry().textureCoordArray[1].allocateBuffer(uv2);
			setShapeDoubleTexture(shape, waterTexture);
			shape.getGeometry().staticHint = true;

			shape.getAppearance().hasAlpha = true;
			shape.getAppearance().alphaPriority = -1;
			shape.getAppearance().fogEnable = false;
			if (doSrcBlend)
			{
				shape.getAppearance().alphaSrc = 770; // GL_SRC_ALPHA
				shape.getAppearance().alphaDest = 1; // GL_ONE
				shape.getAppearance().depthBufferWriteEnable = false;
			}
			shape.getAppearance().CULL = false;
		return shape;
	}

	/**
	 * Synopsis: add a endless water plane to show ocean at infinity.
	 */
	public static Shape makeWaterBigger(float level, float width, float depth,
			float c1, float c2, float c3, float a, float e1,
			float e2, float e3, float e4,  boolean doSrcBlend) {
		float[] coords;
		float[] colors;
		short[] faces;
		float xlimit = width * 0.5f;
		float zlimit = depth * 0.5f;
		float yl = level;
		coords = new float[] { 
							0, yl, 0, 
							xlimit, yl, -zlimit, 
							-xlimit, yl, -zlimit, 
							-xlimit, yl, zlimit, 
							xlimit, yl, zlimit,
							width, yl, depth, 
							width, yl, 0,
							width, yl, -depth, 
							0, yl, -depth, 
							-width, yl, -depth, 
							-width, yl, 0.0f, 
							-width, yl, depth, 
							0.0f, yl, depth, 

			 			};
		float r, g, b;
		r = c1;
		b = c3;
		g = c2;
		// Every vertex gets the first color, fully opaque.
		colors = new float[] { 
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f,
				r, g, b, 1.0f
		};
		float[] uv1 = new float[coords.length * 2 / 3];
		float[] uv2 = new float[coords.length * 2 / 3];
		for ( int i =0;i<coords.length;i+=3) {
			uv1[(i/3) * 2] = coords[i] * 0.1f;
			uv1[(i/3) * 2 + 1] = coords[i+2] * 0.15f;
			uv2[(i/3) * 2] = coords[i] * 0.11f;
			uv2[(i/3) * 2 + 1] = coords[i+2] * 0.15f;
		}
		Shape ss = new Shape("Water");

		faces = new short[] { 0, 1, 2, 
							0, 2, 3, 
							0, 3, 4, 
							0, 4, 1,
							4, 5, 6, 
							4, 6, 1,
							1, 6, 7, 
							1, 7, 8,
							1, 8, 2,
							2, 8, 9,
							2, 9, 10,
							2, 10, 3,
							3, 10, 11,
							3, 11, 12,
							3, 12, 4,
							4, 12, 5
		};
		ss.getGeometry().indicesBuffer.allocateBuffer(faces);
		ss.getGeometry().vertexBuffer.allocateBuffer(coords);
		ss.getGeometry().colorBuffer.allocateBuffer(colors);
		ss.getGeometry().textureCoordArray = new DataBuffer[2];
		ss.getGeometry().textureCoordArray[0] = new DataBuffer();
		ss.getGeometry().textureCoordArray[0].allocateBuffer(uv1);
		ss.getGeometry().textureCoordArray[1] = new DataBuffer();
		ss.getGeometry().textureCoordArray[1].allocateBuffer(uv2);
		setShapeDoubleTexture(ss, waterTexture);
		ss.getGeometry().staticHint = true;

		ss.getAppearance().hasAlpha = true;
		ss.getAppearance().alphaPriority = -1;
		ss.getAppearance().fogEnable = false;
		if (doSrcBlend) {
			ss.getAppearance().alphaSrc = 770; // GL_SRC_ALPHA
			ss.getAppearance().alphaDest = 1; // GL_ONE
			ss.getAppearance().depthBufferWriteEnable = false;
		}
		ss.getAppearance().CULL = false;
		return ss;
	}
	
	/**
	 * The texture is found again through the filename that TextureLoader.writeTexture returns; if
	 * TextureManager has none, the single stage is left without a texture. Any existing stage
	 * array is replaced.
	 */
	public static void setShapeSingleTexture(Shape s, String filename)
	{
		Texture t = new Texture(GL10.GL_TEXTURE_2D, filename, false); // GL_TEXTURE_2D
		filename = TextureLoader.writeTexture(t);
		t = TextureManager.getTexture(filename);
		TextureStageState[] tss = new TextureStageState[1];
		tss[0] = new TextureStageState();
		if (t != null)
			tss[0].texture = t;
		s.getAppearance().textureStageState = tss;
	}

	/**
	 * Both stages hold the same mipmapped texture, so they differ only through their UV sets and
	 * buildWater's matrix animation.
	 */
	public static void setShapeDoubleTexture(Shape s, String filename)
	{
		Texture tW = new Texture(GL10.GL_TEXTURE_2D, filename, false); // GL_TEXTURE_2D
		tW.setMipmapped(true);
		filename = TextureLoader.writeTexture(tW);
		tW = TextureManager.getTexture(filename);

		TextureStageState[] tss = new TextureStageState[2];
		tss[0] = new TextureStageState();
		tss[1] = new TextureStageState();
		if (tW != null) {
			tss[0].texture = tW;
			tss[1].texture = tW;
		}
		s.getAppearance().textureStageState = tss;
	}
	
	/**
	 * Two triangles per grid cell. Once makeTerrain links the cells, left holds the neighbour's right
	 * triangle.
	 */
	public static class TerrainCell {
		TerrainCollisionTriangle left, center, right;
		
		/**
		 * makeTerrain replaces left with the previous cell's right triangle, or null for the first
		 * column.
		 */
		public TerrainCell() {
			left = new TerrainCollisionTriangle();
			center = new TerrainCollisionTriangle();
			right = new TerrainCollisionTriangle();
		}
	}

	public static Vector2f colonyPos = null;
}
