package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.khronos.opengles.GL10;

public class RoadSculptor implements TerrainFactory.Sculptor
{

	/**
	 * Low level easy configuration object. 
	 */
	public static class RoadSculptorConfiguration
	{
		public RoadSculpt[] sculpt;
		public RoadExtrusion[] extrusion;
		public RoadPaint[] paint;
		public RoadSculptorConfiguration()
		{
			// Every slot is filled with a default entry, so no entry is null. An arity of 0 gives
			// an empty array.
			this(1, 1, 1);
		}
		public RoadSculptorConfiguration(int sculptArity, int extrusionArity, int paintArity)
		{
			sculpt = new RoadSculpt[sculptArity];
			for (int i = 0; i < sculpt.length; i++) {
				sculpt[i] = new RoadSculpt();
			}
			extrusion = new RoadExtrusion[extrusionArity];
			for (int i = 0; i < extrusion.length; i++) {
				extrusion[i] = new RoadExtrusion();
			}
			paint = new RoadPaint[paintArity];
			for (int i = 0; i < paint.length; i++) {
				paint[i] = new RoadPaint();
			}
		}
	}

	public static class RoadSculpt
	{
		public float startHeight = Float.POSITIVE_INFINITY;
		public float slopeMax = 0.1f;
		public float sculptWidth = 2f * 0.75f;
		public int style = 0;
	}

	public static class RoadExtrusion
	{
		public Vector3f[] crossSection;
		public float roadYOffset = 0.5f;
		public float roadRadius = 3.0f; // half the lateral width of the path
		public float uvScale = 1f;
		public Vector2f[] pathPointsTerrainSpace;
		public Vector3f[] pathPointsTerrainSpace3f;
		public String texture;
		public String texturePath;
		public boolean animateUVs = false;
		public boolean riverStyle = false;
		public boolean glowEffect = true;
		public ShapeNode shape;
		public RoadExtrusion(){}
	}
	
	public static class RoadPaint
	{
		public ByteImage pathTexture;
		public boolean stopAtWaterLine = true; 
		public boolean alphaNoise = true;
		public RoadPaint(){}
	}
	
	public static String roadTexture = "environment/PathAssist.png";
	public static String riverTexture = "environment/water2.jpg";

	/**
	 * The desired path points of the tool to build the an extrusion for. 
	 */
	public PointPath2D pathPointsSource;

	/**
	 * The final path points used for building the path. 
	 */
	public PointPath2D pathPointsTerrainSpaceFinal;

	/**
	 * An array of separate disjoint paths to build.
	 * Each index represents a separate roadtype to sculpt. 
	 * Note: this means there is a 1:1 correlation of PointPaths to pathSculpt, pathPaint, and pathBuild objects.
	 */
	PointPath2D[] pathPoints = new PointPath2D[1];

	/**
	 * Generic configuration object. Internal, but can be set as well as public stuff.
	 */
	RoadSculptorConfiguration roadSculptorConfig = null;

	/**
	 * A delegate handles path sculpting for calculation. There is a default implementation
	 */
	public SculptDelegate sculptDelegate = null;

	/**
	 * Constructor for this object
	 */
	public RoadSculptor()
	{
		initConfig();
	}

	/**
	 * This constructor does not call initConfig, so sculptDelegate stays null and must be set
	 * before sculpt.
	 */
	public RoadSculptor(RoadSculptorConfiguration _roadSculptorConfiguration)
	{
		roadSculptorConfig = _roadSculptorConfiguration;
	}

	/**
	 * Return the path points. 
	 */
	public PointPath2D[] getPathPoints()
	{
		return pathPoints;
	}

	public void setBuildPathPoints(PointPath2D[] _pathPoints)
	{
		pathPoints = _pathPoints;
	}

	public RoadSculptorConfiguration getConfig()
	{
		return roadSculptorConfig;
	}

	/**
	 * Set the path points for sculpting and building.
	 */
	public void setPoints(Vector2f[] _pathPoints)
	{
		// Writes slot 0 of the current array. After sculpt has split the path, this replaces only
		// the first part and leaves path 1 as it was.
		this.pathPoints[0] = new PointPath2D(_pathPoints);
		this.pathPointsSource = pathPoints[0].copy();
	}

	/**
	 * Public configuration method
	 */
	public void initConfig()
	{
		ByteImage[] texList = RoadSculptorUtils.makePathTextures();

		// Init the sculpt delegate. 
		this.sculptDelegate = new DefaultSculptDelegate();

		// Configure the RoadSculptorConfiguration object. 
		roadSculptorConfig = new RoadSculptorConfiguration(2, 2, 2);

		// Configure road path
		roadSculptorConfig.sculpt[0].sculptWidth = 0.50f;
		roadSculptorConfig.sculpt[0].slopeMax = 0.002f;
		roadSculptorConfig.sculpt[0].startHeight = 0;
		roadSculptorConfig.sculpt[0].style = 0;
		roadSculptorConfig.extrusion[0].roadYOffset = 1.0f;
		roadSculptorConfig.extrusion[0].roadRadius = 3f;
		roadSculptorConfig.extrusion[0].texture = roadTexture;
		roadSculptorConfig.extrusion[0].animateUVs = false;
		roadSculptorConfig.extrusion[0].riverStyle = false;
		roadSculptorConfig.paint[0].stopAtWaterLine = true;
		roadSculptorConfig.paint[0].pathTexture = texList[0];

		// Configure river/creek path
		roadSculptorConfig.sculpt[1].sculptWidth = 1.0f;
		roadSculptorConfig.sculpt[1].slopeMax = 0.05f;
		roadSculptorConfig.sculpt[1].startHeight = 0.f;
		roadSculptorConfig.sculpt[1].style = 1;
		roadSculptorConfig.extrusion[1].roadYOffset = 3.0f;
		roadSculptorConfig.extrusion[1].roadRadius = 10f;
		roadSculptorConfig.extrusion[1].texture = riverTexture;
		roadSculptorConfig.extrusion[1].animateUVs = true;
		roadSculptorConfig.extrusion[1].riverStyle = true;
		roadSculptorConfig.paint[1].stopAtWaterLine = true;
		roadSculptorConfig.paint[1].pathTexture = texList[1];
	}

	public static float shiftX(Vector2f point, int width)
	{
		float shiftFactor = 0.5f;//some style parameter
		return point.x - (point.y * shiftFactor)  - 1f / width;
	}
	
	///////////////////////////////////////////////////////////////
	// Sculpting helpers
	///////////////////////////////////////////////////////////////

	/**
	 * Draw a line into a heightfield.
	 * 
	 * @param initHeight  the initial height for the range of line drawing
	 * @param heightField the world's height field
	 * @param sculptField  generated features are drawn into this field
	 * @param index       the index of point in pathPoints that is the start of the line
	 * @param pathPoints  the points of the path
	 * @param type        the type of line drawing
	 * @param maxSlope    maximum value for the slope of the generated line
	 * @param thickness   the thickness of the drawn line
	 * @param highClamp   the height clamp passed to the line drawing
	 * @return the final height of the drawn line
	 */
	public static float drawLine(float initHeight, HeightField heightField, HeightField sculptField, int index,
			Vector2f[] pathPoints, int type, float maxSlope, float thickness, float highClamp)
	{
		// Requires index + 1 < pathPoints.length. Only x is shifted, by half of y plus 1 / width:
		// point (0.4, 0.2) with width 256 gives 0.4 - 0.1 - 0.0039 = 0.2961.
		float x0 = shiftX(pathPoints[index], heightField.width);
		float x1 = shiftX(pathPoints[index + 1], heightField.width);
		float y0 = pathPoints[index].y;
		float y1 = pathPoints[index + 1].y;
		
		return sculptField.drawLine(heightField, x0, y0, x1, y1, type, initHeight, maxSlope, thickness, highClamp);
	}

	///////////////////////////////////////////////////////////////
	// CALLBACK methods for rendering a terrain and its resources.
	///////////////////////////////////////////////////////////////

	@Override
	public void sculpt(Terrain terrain)
	{
		sculptDelegate.sculpt(terrain, this);
	}

	@Override
	public void build(Terrain terrain)
	{

		Vector3f[] coords;
		float[] colors;
		
		// extrude each path
		for (int pathIndex = 0; pathIndex < pathPoints.length; pathIndex++) {
			// Configuration is looked up by path index, so extrusion needs at least as many
			// entries as pathPoints.
			RoadExtrusion extrusion = roadSculptorConfig.extrusion[pathIndex];
			Vector3f[] polyline;

			// init cross-section as 2 points if it hasn't been set
			if (extrusion.crossSection == null) {
				// The default cross-section spans -roadRadius to +roadRadius on x, so the road is
				// twice roadRadius wide.
				polyline = new Vector3f[2];
				float variationF = extrusion.roadRadius;
				polyline[0] = new Vector3f(-variationF, 0, 0);
				polyline[1] = new Vector3f(variationF, 0, 0);
			} else {
				// Custom cross-section points are copied before scaling by roadRadius, so the
				// configured points keep unit size and repeated builds do not grow them.
				polyline = new Vector3f[extrusion.crossSection.length];
				for (int i = 0; i < polyline.length; i++) {
					polyline[i] = new Vector3f(extrusion.crossSection[i]);
					polyline[i].scale(extrusion.roadRadius);
				}
			}

			// init the points to extrude along... this should be called only once.
			if (extrusion.pathPointsTerrainSpace3f == null) {
				// Terrain-space points are cached on the extrusion. Later changes to pathPoints
				// are ignored until pathPointsTerrainSpace3f is set back to null.
				extrusion.pathPointsTerrainSpace = new Vector2f[pathPoints[pathIndex].points.length];

				Vector2f[] pathPointsTerrainSpace = new Vector2f[pathPoints[pathIndex].points.length];

				// convert the points to terrain space
				RoadSculptorUtils.toTerrainSpace(terrain, pathPoints[pathIndex].points, pathPointsTerrainSpace);

				// convert to Vector3f, save on extrusion
				extrusion.pathPointsTerrainSpace3f = new Vector3f[pathPointsTerrainSpace.length];
				for (int i = 0; i < pathPointsTerrainSpace.length; i++) {
					Vector2f pt = pathPointsTerrainSpace[i];
					extrusion.pathPointsTerrainSpace3f[i] = new Vector3f(pt.x, 0, pt.y);
				}
			}

			//Construct path coordinates and colors
			coords = RoadSculptorUtils.generateExtrusionCoords(terrain,
					extrusion.pathPointsTerrainSpace3f, polyline, extrusion);

			int SHAPE_NODE_POINT_COUNT = extrusion.pathPointsTerrainSpace3f.length;

			//paint the path 
			colors = new float[coords.length * 4];
			// colors holds RGBA per vertex, so vertex i / 4 owns floats i..i+3.
			for (int i = 0; i < colors.length; i += 4) {
				Vector3f vert = coords[i / 4];
				// Shade is boosted by 1.1, doubled for rivers and clamped to 1. It tints RGB only
				// when glowEffect is off and never changes alpha.
				float shade = terrain.computeShadeFromTexture(vert.x, vert.z, 1.0f) * 1.1f;

				if (extrusion.riverStyle) {
					shade *= 2.0f;
				}
				if (shade > 1.0f) {
					shade = 1.0f;
				}

				if (extrusion.riverStyle) {
					if (Math.random() > .9) {
						colors[i] = 1.0f;
						colors[i + 1] = 1.0f;
						colors[i + 2] = 1.0f;
						colors[i + 3] = .3f;
					} else {
						colors[i] = 1.0f;
						colors[i + 1] = 1.0f;
						colors[i + 2] = 1.0f;
						colors[i + 3] = .3f;
					}
				} else {
					colors[i] = 1.0f;
					colors[i + 1] = 1.0f;
					colors[i + 2] = 1.0f;
					colors[i + 3] = 1.0f;

				}
				
				// About three in four vertices at or below the scaled water line get alpha 0,
				// chosen with Math.random, so the result differs on every build.
				if( coords[i / 4].y <= TerrainFactory.waterLine * terrain.yScale) 
				{
					// randomly mask out most vertices below the water line
					if( Math.random() > 0.25 ) 
					{
						colors[i ] = 1f;
						colors[i + 1] = 1f;
						colors[i + 2] = 1f;
						colors[i + 3] = 0.0f;
					}
					if(  i%5 == 1 || (i-4)%5==1 ) 
					{
						colors[i ] = 1f;
						colors[i + 1] = 1f;
						colors[i + 2] = 1f;
						colors[i + 3] = 0.0f;
					}
				}

				if (!extrusion.glowEffect) {
					colors[i] *= shade;
					colors[i + 1] *= shade;
					colors[i + 2] *= shade;
				}

			}

			//give the sides an alpha of 0.0 for smooth edges
			if (extrusion.riverStyle) {
				// Rows follow path points and each row holds polyline.length vertices. With a
				// 2-point cross-section sliceWidth is 8, and for 10 path points the last row
				// starts at float 72.
				int sliceWidth = polyline.length * 4;
				
				// This starts at the second-to-last vertex of the first row. The loops below run
				// after it, so any vertex they also reach ends with alpha 0, not 0.3.
				for (int i = sliceWidth - 8; i < (SHAPE_NODE_POINT_COUNT - 2) * sliceWidth; i += sliceWidth) {
					//apply each row's alpha component to a highlight...
					colors[i + 3] = 0.3f;
				}

				for (int i = 0; i < sliceWidth; i += 4) {
					//zero out alpha in first row
					colors[i + 3] = 0.0f;

				}
				int offset = (SHAPE_NODE_POINT_COUNT - 1) * sliceWidth;
				for (int i = 0; i < sliceWidth; i += 4) {
					//zero out alpha in last row
					colors[i + offset + 3] = 0.0f;
				}
				// The left and right column loops stop before the last row, which the loop above
				// has already zeroed.
				for (int i = 0; i < (SHAPE_NODE_POINT_COUNT - 1) * sliceWidth; i += sliceWidth) {
					//apply each row's alpha component for left column
					colors[i + 3] = 0.0f;
				}
				for (int i = sliceWidth - 4; i < (SHAPE_NODE_POINT_COUNT - 1) * sliceWidth; i += sliceWidth) {
					//apply each row's alpha component for right column
					colors[i + 3] = 0.0f;
				}
			} else {
				int sliceWidth = polyline.length * 4;
				for (int i = 0; i < sliceWidth; i += 4) {
					//zero out alpha in first row
					colors[i + 3] = 0.0f;

				}
				for (int i = 0; i < sliceWidth; i += 4) {
					//zero out alpha in last row
					colors[i + (SHAPE_NODE_POINT_COUNT - 1) * sliceWidth + 3] = 0.0f;
				}
			}


			Vector3fMesh vMesh = new Vector3fMesh();
			vMesh.coords = coords;
			vMesh.colorsF = colors;
			vMesh.generateMeshIndicesAndNormals2(polyline.length, SHAPE_NODE_POINT_COUNT);
			vMesh.texcoords = vMesh.generateUVs(polyline.length, SHAPE_NODE_POINT_COUNT, 1.0f, SHAPE_NODE_POINT_COUNT * extrusion.uvScale);//run down the path

			//Texturize the mesh for a shape
			ShapeNode sNode = new ShapeNode("Path");
			Shape shape = ShapeFactory.makeShape("Path", vMesh);
			sNode.setShape(shape);
			sNode.getShape().geometry.staticHint = true;
			sNode.getShape().appearance.hasAlpha = true;
			sNode.getShape().appearance.material.lightingEnable = false;

			System.out.println("Path face count = " + vMesh.indices.length / 3);
			System.out.println("Path vertex count = " + vMesh.coords.length);

			if (!extrusion.riverStyle) {
				if (extrusion.glowEffect) {
					sNode.getShape().appearance.alphaDest = 1;
				}
				sNode.getShape().appearance.alphaTestValue = 0.0f;
				sNode.getShape().appearance.depthBufferWriteEnable = true;
			} else {
				// River meshes skip depth writes while roads keep them.
				sNode.getShape().appearance.alphaTestValue = 0.0f;
				sNode.getShape().appearance.depthBufferWriteEnable = false;

				if (extrusion.glowEffect) {
					sNode.getShape().appearance.alphaDest = 1;
				}
			}
			
			///////////////////////////////////////////////////////////////////
			//load the texture
			Texture texture = TextureManager.getTexture(
			TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, extrusion.texture, false)));

			ShapeFactory.texturizeStageShape(shape, texture);

			sNode.generateShapeBounds(vMesh.toFloatArrayCoords());
			sNode.setTransformMatrix(new Transform());

			///////////////////////////////////////////////////////////////////
			//scroll the texture in a preDraw routine to animate the UVs
			if (extrusion.animateUVs) {
				if (extrusion.riverStyle) {
					// The texture matrix moves on every draw, so scroll speed follows the frame
					// rate. Rivers move 0.005 per draw and other paths 0.002.
					sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate() {@Override public void preDraw(RenderSet renderSet) {sNode.getShape().appearance.textureStageState[0].matrix[13] -= 0.005f;}});
				} else {
					sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate() {@Override public void preDraw(RenderSet renderSet) {sNode.getShape().appearance.textureStageState[0].matrix[13] -= 0.002f;}});
				}
			}

			//destroy and rebuild...
			if (extrusion.shape != null) {
				// The previous node is detached only after its replacement is built. The new node
				// is stored on the extrusion but not attached to any parent here.
				extrusion.shape.removeFromParent();
			}
			extrusion.shape = sNode;
		}
	}

	@Override
	public void paint(Terrain terrain)
	{
		/// PAINT THE TERRAIN ////////////////////////////////////////////////////////////////

		ByteImage imageBytes = terrain.getByteImage();
		ByteImage dst = new ByteImage(imageBytes.width, imageBytes.height, 3);
		float width = imageBytes.width;

		// Each paint entry reads pathPoints[pathIndex]. With the two-entry configuration from
		// initConfig, sculpt must have split the path first, or index 1 is out of range.
		for (int pathIndex = 0; pathIndex < roadSculptorConfig.paint.length; pathIndex++) {
			RoadPaint paint = roadSculptorConfig.paint[pathIndex];
			Vector2f[] pathPointPixel = new Vector2f[pathPoints[pathIndex].points.length];

			// transform points into pixel space with a fixed offset
			for (int i = 0; i < pathPoints[pathIndex].points.length; i++) {
				pathPointPixel[i] = new Vector2f();
				pathPointPixel[i].set(pathPoints[pathIndex].points[i]);
				pathPointPixel[i].scale(width);
				// Points are scaled to pixels and nudged by a fraction of one heightfield cell. A
				// 1024-pixel image over a 257-wide field moves them about 1.0 pixel in x and 2.0
				// in y.
				pathPointPixel[i].x -= width / terrain.getHeightField().width * 0.25f;
				pathPointPixel[i].y -= width / terrain.getHeightField().width * 0.50f;
			}

			//draw the path texture on the terrain
			for (int i = 0; i < pathPointPixel.length - 1; i++) {
				// The water test samples the height at each segment's start point only, then adds
				// roadYOffset. A segment is stamped when the raised road surface there is above
				// waterLine * yScale.
				if (paint.stopAtWaterLine) {
					// find terrain height for this point in the heightfield.
					float val = terrain.getHeightField().get(pathPoints[pathIndex].points[i].x * (terrain.rowLength),
							(pathPoints[pathIndex].points[i].y * (terrain.rowLength)));
					// scale the height by how much y is scaled
					val *= terrain.yScale;

					//position the height where roadYOffset is.
					val += roadSculptorConfig.extrusion[pathIndex].roadYOffset;
					//above water line?
					if (val > TerrainFactory.waterLine * terrain.yScale) {
						//Draw!
						ByteImageUtils.drawStampPath(paint.pathTexture, dst, pathPointPixel[i], pathPointPixel[i + 1], paint.alphaNoise);
					}

				} else {
					//Draw!
					ByteImageUtils.drawStampPath(paint.pathTexture, dst, pathPointPixel[i], pathPointPixel[i + 1], paint.alphaNoise);
				}
			}
		}

		TerrainFactoryDebug.makeBufferedImage(dst, "islandTextureDst.png");
		// dst has the same size as the terrain image, so the centring offset is zero and the
		// stamps land at their pixel positions.
		imageBytes.drawImage(dst, (int) Math.round((imageBytes.width - dst.width) / 2.0), (int) Math.round((imageBytes.height - dst.height) / 2.0), true);
	}

	///////////////////////////////////////////////////////////////
	// CLASSES
	///////////////////////////////////////////////////////////////

	/**
	 * A default instance of the sculpt delegate. This method contains the 
	 * calculations for sculpting the path into a terrain before extrusion. 
	 */
	public static class DefaultSculptDelegate implements SculptDelegate
	{
		@Override
		public void sculpt(Terrain terrain, RoadSculptor roadSculptor)
		{
			HeightField heightField = terrain.getHeightField();

			TerrainFactoryDebug terrainFactoryDebug = new TerrainFactoryDebug();

			// Cells never drawn keep this value. The same value is passed to blur, shiftRight and
			// merge, so it must match the fill value of both fields.
			float maskFactor = -100000.0f;

			//sculpt the island... 
			int maxIndexSculptLocked = 4;
			HeightField sculptField = new HeightField(heightField.width, heightField.height, maskFactor);

			float maxHeight = 0;
			float initHeight = 0;
			int maxIndex = maxIndexSculptLocked;

			int pathSculptIndex = 0;
			initHeight = roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].startHeight;
			float sculptWidth = roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].sculptWidth;
			for (int i = 0; i < roadSculptor.pathPoints[pathSculptIndex].points.length - 1; i++) {
				{
					// Each segment starts at the height the previous one ended at, so heights
					// chain along the path.
					initHeight = drawLine(initHeight,
							heightField,
							sculptField,
							i,
							roadSculptor.pathPoints[pathSculptIndex].points,
							roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].style,
							roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].slopeMax,
							sculptWidth, TerrainFactory.waterLine);
				}

				//track the max height for the island
				if (i > maxIndexSculptLocked) {
					System.out.println("highZ: " + maxHeight + " endHeight: " + initHeight);
					if (maxHeight <= initHeight) {
						maxHeight = initHeight;
						maxIndex = i+1;
					}
				}
			}

			if (roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].slopeMax == 0) {
				maxIndex = (int) (roadSculptor.pathPoints[0].points.length * 1.0f / 2.0f);
			}
			// This overrides any index chosen above, so the split always falls at half the point
			// count, truncated: 9 points give maxIndex 4.
			maxIndex = (int) (roadSculptor.pathPoints[0].points.length * 1.0f / 2.0f);

			//blur and shift the sculpted field
			sculptField.blur(true, maskFactor);
			sculptField.shiftRight(maskFactor);

			//sculpt the second half of the path with the second sculpt style
			HeightField featuresField = new HeightField(heightField.width, heightField.height, maskFactor);
			pathSculptIndex = 1;
			initHeight = maxHeight;
			sculptWidth = roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].sculptWidth;
			// Only the second half is sculpted again, with sculpt entry 1. It starts from
			// maxHeight and is drawn into a separate field.
			for (int i = maxIndex; i < roadSculptor.pathPoints[0].points.length - 1; i++) {
				initHeight = drawLine(initHeight,
						heightField,
						featuresField,
						i,
						roadSculptor.pathPoints[0].points,
						roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].style,
						roadSculptor.roadSculptorConfig.sculpt[pathSculptIndex].slopeMax,
						sculptWidth, TerrainFactory.waterLine);
			}
			featuresField.blur(true, maskFactor);
			featuresField.shiftRight(maskFactor);

			//split the path points into two sets
			Vector2f[] pathPointsSet1 = new Vector2f[maxIndex + 1];
			Vector2f[] pathPointsSet2 = new Vector2f[roadSculptor.pathPoints[0].points.length - maxIndex];

			for (int i = 0; i < pathPointsSet1.length; i++) {
				pathPointsSet1[i] = roadSculptor.pathPoints[0].points[i];
			}

			for (int i = 0; i < pathPointsSet2.length; i++) {
				pathPointsSet2[i] = roadSculptor.pathPoints[0].points[maxIndex + i];
			}
				
			// The single source path is replaced by two paths that share the point at maxIndex.
			// With 10 points and maxIndex 5, path 0 holds points 0..5 and path 1 holds points
			// 5..9. build and paint look up extrusion and paint entries by path index, so those
			// arrays need at least two entries afterwards.
			roadSculptor.pathPoints = new PointPath2D[2];
			roadSculptor.pathPoints[0] = new PointPath2D(pathPointsSet1);
			roadSculptor.pathPoints[1] = new PointPath2D(pathPointsSet2);

			//merge the two fields
			try {

				// A failure here or in the erosion is only logged. The path split above has
				// already taken effect, and the height field may hold only part of the merge.
				heightField.merge(sculptField, maskFactor);
				heightField.merge(featuresField, maskFactor);

				//Compute the "flowMapField"
				FlowField flowField = new FlowField(heightField);

				//erode the merged terrain with several rain passes
				int rainFalls = 5;
				for (int i = 0; i < rainFalls; i++) {
					flowField.makeItRain(TerrainFactory.erodeVoume, TerrainFactory.waterLine);
				}
				flowField.normalize();
				terrainFactoryDebug.writeHeightFieldImage("terrain-flowField.png", flowField);
			} catch (Exception ex) {
				Logger.getLogger(TerrainFactory.class.getName()).log(Level.SEVERE, null, ex);
			}

			terrainFactoryDebug.writeHeightFieldImage("terrain-sculptField.png", sculptField);
			terrainFactoryDebug.writeHeightFieldImage("terrain-featuresField.png", featuresField);

			//Blur the terrain
			boolean smoothTerrainAfterPaths = false;
			boolean keepPathFlat = true;
			if (smoothTerrainAfterPaths) {
				heightField.blur();

				if (keepPathFlat) {
					//keep the sculpts fixed.
					try {
						heightField.merge(sculptField, maskFactor);
						heightField.merge(featuresField, maskFactor);
					} catch (Exception ex) {
						Logger.getLogger(TerrainFactory.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			}

			//smooth the path points
			boolean smoothPathPoints = true;
			
			if (smoothPathPoints) {
				// Smoothing runs after the split, so each part is smoothed on its own.
				for (int i = 0; i < roadSculptor.pathPoints.length; i++) {
					//smooth out the path points to fit smoothed hf
					roadSculptor.pathPoints[i].smoothPathPoints(4);
				}
			}
			
			// Sized from path 0 after the split, so this holds only the first part of the path.
			roadSculptor.pathPointsTerrainSpaceFinal = new PointPath2D(new Vector2f[roadSculptor.pathPoints[0].points.length]);
			for (int i = 0; i < roadSculptor.pathPointsTerrainSpaceFinal.points.length; i++) {
				roadSculptor.pathPointsTerrainSpaceFinal.points[i] = new Vector2f();
			}
			//save
			RoadSculptorUtils.toTerrainSpace(terrain, roadSculptor.pathPoints[0].points, roadSculptor.pathPointsTerrainSpaceFinal.points);

			// Perturbation runs after the terrain-space copy is saved, so
			// pathPointsTerrainSpaceFinal keeps the smoothed, unperturbed positions. The offset is
			// a quarter of one heightfield cell, e.g. 0.25 / 256 for a 257-wide field.
			roadSculptor.pathPoints[0].perturbPoints(0.25f / (heightField.width-1));

		}
	}

	/**
	 * A delegate interface for sculpting. 
	 */
	public interface SculptDelegate
	{
		public void sculpt(Terrain terrain, RoadSculptor roadSculptor);
	}
}
