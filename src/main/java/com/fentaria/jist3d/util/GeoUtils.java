/*
 * Builds geometry buffers and ready-to-render Shape objects: line sets, an axis triad, rectangle
 * outlines, quads, cubes and subdivided spheres, along with helpers that generate texture
 * coordinates. Solid shapes start as a Triangle array from makeCubeTriangles or
 * makeSphereTriangles. That array passes through compactAndIndexifyShorts, which merges equal
 * corners into one vertex list and fills a face-index array. The packed vertices are then written
 * as both vertex and normal data and fed to generateTextureCoordsSphere for UVs. The line helpers
 * write direct, native-order NIO buffers straight into a Shape's geometry. The only shared state
 * is a static HashMap of coloured spheres, which getColorSphere fills on the first request for
 * each colour.
 */
package com.fentaria.jist3d.util;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Scene;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.TexCoordGeneration;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Utility class GeoUtils provides many convenience methods for
 * generating geometry data to be used when constructing Geometry instances.
 * 
 */
public final class GeoUtils
{
	// Planar projection
	public static final int PROJECTION_PLANAR = 0;

	// Spherical projection
	public static final int PROJECTION_SPHERICAL = 1;
	
	// Sphere uv scale used for texture repeat.
	public static final float uvWrapSphere = 1.0f;
	/**
	 * Diffuse colour copied into the Material of every shape built by makeCube and by the full
	 * makeSphere overload; makeSphereTest sets its own diffuse values instead.
	 */
	public static final Vector3f defaultDiffuse = new Vector3f(0.5f, 0.5f, 1.0f);

	// Texcoords wrap texture onto dome around normalized circle.
	public static final float uvWrapDome = (float)Math.sqrt(2.0f);
	
	/**
	 * Cache for getColorSphere, keyed only by the colour vector passed in. Alpha and iteration
	 * count are not part of the key, so a later request with the same colour gets the first
	 * sphere's alpha and tessellation.
	 */
	private static Map<Vector3f, Shape> colorSpheres = new HashMap<Vector3f, Shape>();

	/**
	 * Make a line shape out of the specified line width and vertex data.
	 * 
	 * @param lineWidth
	 * @param points
	 * @return Shape
	 */
	public static Shape makeLineShape(float lineWidth, List<Vector3f>points)
	{
		// Passing null colours makes setLinePoints write opaque white for every vertex.
		return makeLineShape(lineWidth, points, null);
	}
	/**
	 * Creates a GL_LINES shape and fills it, so consecutive point pairs (0-1, 2-3, ...) each form
	 * one segment. When colours are given, they are per vertex and are expected to line up with
	 * the points one to one.
	 */
	public static Shape makeLineShape(float lineWidth, List<Vector3f>points, List<Vector3f>colors)
	{
		Shape ls = new Shape("Line");
		initializeLineShape(ls, lineWidth);
		setLinePoints(ls, points, colors);
		return ls;
	}
	/**
	 * Make an RGB axis triad to mark the origin.
	 * 
	 * @return
	 */
	public static Shape makeOriginTriad()
	{
		// Defaults to a line width of 1 and axes of length 1.
		return makeOriginTriad(1f, 1f);
	}
	
	/**
	 * Builds three segments from the origin along +X, +Y and +Z, each of the given length. The six
	 * points are coloured per vertex so that each axis reads as one solid colour.
	 */
	public static Shape makeOriginTriad(float lineWidth, float length)
	{
		List<Vector3f> points = new ArrayList<Vector3f>();

		// X-axis
		points.add(new Vector3f(0f, 0f, 0f));
		points.add(new Vector3f(length, 0f, 0f));
		
		// Y-axis
		points.add(new Vector3f(0f, 0f, 0f));
		points.add(new Vector3f(0f, length, 0f));
		
		// Z-axis
		points.add(new Vector3f(0f, 0f, 0f));
		points.add(new Vector3f(0f, 0f, length));	
		
		Vector3f red = new Vector3f(1f, 0f, 0f);
		Vector3f green = new Vector3f(0f,1f,0f);
		Vector3f blue = new Vector3f(0f,0f,1f);
		List<Vector3f> colors = new ArrayList<Vector3f>();
		
		// Each colour is added twice because GL_LINES colours both endpoints of a segment
		// separately.
		colors.add(red); colors.add(red); // Red
		colors.add(green); colors.add(green); // Green
		colors.add(blue); colors.add(blue); // Blue
		
		Shape ls = GeoUtils.makeLineShape(lineWidth, points, colors);
		// Puts the triad's transform at identity, so the axes are drawn at the model origin
		// without rotation or scale.
		Util.setIdentity(ls.matrix);
		
		return ls;
	}
	
	/**
	 * Only the draw mode, line width and a non-static geometry hint are set here. No buffers are
	 * written, so setLinePoints or setLineTriangles has to follow before the shape has anything to
	 * draw.
	 */
	public static void initializeLineShape(Shape lineShape, float lineWidth)
	{
		lineShape.getAppearance().lineWidth = lineWidth;
        lineShape.getGeometry().glType = GL10.GL_LINES;
        lineShape.getGeometry().staticHint = false;
	}
	
	/**
	 * Delegates with null colours, which results in all-white opaque lines.
	 */
	public static void setLinePoints(Shape lineShape, List<Vector3f>points)
	{
		setLinePoints(lineShape, points, null);
	}
	
	/**
	 * Replaces the shape's vertex, index, colour and normal buffers with freshly allocated direct
	 * buffers. Indices are simply 0..n-1 in point order, so GL_LINES pairs the points as they
	 * appear in the list. Indices are stored as shorts, so the point count must fit in a short.
	 */
	public static void setLinePoints(Shape lineShape, List<Vector3f>points, List<Vector3f>colors)
	{
        FloatBuffer lineVerts;
        ShortBuffer lineInds;
        FloatBuffer nBuffer;
        FloatBuffer cBuffer;
        int i;
        Vector3f p;
        short numVertsShort;
        int numVerts = points.size();
        // Three floats of four bytes each per point; six points, for example, need 6*3*4 = 72
        // bytes.
        lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for(i=0;i<points.size();i++)
        {
            p = points.get(i);
            lineVerts.put(p.x);
            lineVerts.put(p.y);
            lineVerts.put(p.z);
        }
        // Two bytes per short index, one index per point.
        lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        numVertsShort = (short)numVerts;
        for(short n=0;n<numVertsShort;n++)
            lineInds.put(n);
        lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);
        // Four floats (RGBA) per vertex, four bytes each.
        cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // With no colour list, every component including alpha is written as 1.0.
        if(colors==null)
        {
        	for(int n=0;n<numVerts*4;n++)
        		cBuffer.put(1.0f);
        }
        else
        {
        	// The loop runs over the colour list, not the point list. More colours than points
        	// overflows the buffer; fewer leaves the remaining vertices at the zero values a new
        	// direct buffer starts with.
        	for(i=0;i<colors.size();i++)
        	{
        		Vector3f color = colors.get(i);
        		cBuffer.put(color.x);
        		cBuffer.put(color.y);
        		cBuffer.put(color.z);
        		// Alpha is always written as 1, since the colour list carries RGB only.
        		cBuffer.put(1.0f);
        	}
        }
        // Every vertex gets the same upward normal (0,1,0); lines carry no real surface direction.
        nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for(i=0;i<numVerts*3;i+=3)
        {
        	nBuffer.put(0f);
        	nBuffer.put(1f);
        	nBuffer.put(0f);
        }
        // The three float buffers are attached only after all of them are filled; the index buffer
        // was attached earlier.
        lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
        lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
        lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
	}
	
	/**
	 * Outlines an axis-aligned rectangle in the plane z = zOffset as four segments, repeating each
	 * corner because GL_LINES needs both endpoints per segment. For min (0,0) and max (2,1) the
	 * segments are (0,0)-(2,0), (2,0)-(2,1), (2,1)-(0,1) and (0,1)-(0,0). The width parameter is
	 * the line width, not the rectangle's width.
	 */
	public static Shape makeColorRect(float width, Vector3f color, Vector2f minOffset, Vector2f maxOffset, float zOffset)
	{
		List<Vector3f> line = new ArrayList<Vector3f>();
		line.add(new Vector3f(minOffset.x, minOffset.y, zOffset));
		line.add(new Vector3f(maxOffset.x, minOffset.y, zOffset));
		line.add(new Vector3f(maxOffset.x, minOffset.y, zOffset));
		line.add(new Vector3f(maxOffset.x, maxOffset.y, zOffset));
		
		line.add(new Vector3f(maxOffset.x, maxOffset.y, zOffset));
		line.add(new Vector3f(minOffset.x, maxOffset.y, zOffset));
		line.add(new Vector3f(minOffset.x, maxOffset.y, zOffset));
		line.add(new Vector3f(minOffset.x, minOffset.y, zOffset));
		


        // All eight vertices share the same colour object, giving a uniformly coloured outline.
        List<Vector3f> colors = new ArrayList<Vector3f>(line.size());
        for(int i=0;i<line.size();i++)
        	colors.add(color);
        return makeLineShape(width, line, colors);
	}
	
	/**
	 * Turns a flat list of triangle corners, read three at a time, into a wireframe: each triangle
	 * becomes the segments p1-p2, p2-p3 and p3-p1. The list size must be a multiple of three,
	 * otherwise get(i+1) or get(i+2) runs past the end and throws IndexOutOfBoundsException.
	 * Colours are always white and normals always up.
	 */
	public static void setLineTriangles(Shape lineShape, List<Vector3f>triangles)
	{
        FloatBuffer lineVerts;
        ShortBuffer lineInds;
        FloatBuffer nBuffer;
        FloatBuffer cBuffer;
        int i;
        Vector3f p1;
        Vector3f p2;
        Vector3f p3;
        short numVertsShort;
        // Each triangle's three corners become six line vertices, so the vertex count is twice the
        // list size; two triangles (six entries) give twelve vertices and six segments.
        int numVerts = triangles.size() * 2;
        lineVerts = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for(i=0;i<triangles.size();i+=3)
        {
            p1 = triangles.get(i);
            p2 = triangles.get(i+1);
            p3 = triangles.get(i+2);
            // 6 verts now, not 9...
            
            // p1-p2
            lineVerts.put(p1.x);
            lineVerts.put(p1.y);
            lineVerts.put(p1.z);
            
            lineVerts.put(p2.x);
            lineVerts.put(p2.y);
            lineVerts.put(p2.z);
            
            // p2-p3
            lineVerts.put(p2.x);
            lineVerts.put(p2.y);
            lineVerts.put(p2.z);
            
            lineVerts.put(p3.x);
            lineVerts.put(p3.y);
            lineVerts.put(p3.z);
            
            // p3-p1
            lineVerts.put(p3.x);
            lineVerts.put(p3.y);
            lineVerts.put(p3.z);
            
            lineVerts.put(p1.x);
            lineVerts.put(p1.y);
            lineVerts.put(p1.z);
            
        }
        lineInds = ByteBuffer.allocateDirect(numVerts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        numVertsShort = (short)numVerts;
        for(short n=0;n<numVertsShort;n++)
            lineInds.put(n);
        lineShape.getGeometry().indicesBuffer.setBuffer(lineInds);
        cBuffer = ByteBuffer.allocateDirect(numVerts * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for(i=0;i<numVerts*4;i++)
        	cBuffer.put(1.0f);

        nBuffer = ByteBuffer.allocateDirect(numVerts * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for(i=0;i<numVerts*3;i+=3)
        {
        	nBuffer.put(0f);
        	nBuffer.put(1f);
        	nBuffer.put(0f);
        }
        lineShape.getGeometry().vertexBuffer.setBuffer(lineVerts);
        lineShape.getGeometry().colorBuffer.setBuffer(cBuffer);
        lineShape.getGeometry().normalBuffer.setBuffer(nBuffer);
	}
	
	/**
	 * Generate an array of tightly packed vertices with associated face indices.
	 * Copies found to matching vertices are eliminated so that the resultant
	 * mesh is easier to manipulate, texture, and render efficiently.
	 * 
	 * Memory consumption is transiently more data, but after the method returns
	 * the returned vertices are thorough as possible (without optimizing for texcoords for example).
	 * @param triangles
	 * @param faceIndices
	 * @return
	 */
    public static float[] compactAndIndexifyShorts(final Triangle[] triangles, short[] faceIndices)
    {
        // Each triangle corner is looked up by a linear search over the vertices kept so far. A
        // match reuses that vertex's index; a miss appends the corner and gives it the next index.
        // faceIndices must hold at least triangles.length*3 entries, and slot i*3+k receives the
        // index of corner k of triangle i. For example, triangles (A,B,C) and (C,B,D) yield
        // vertices A,B,C,D and indices 0,1,2,2,1,3. The search makes the cost grow with the square
        // of the vertex count.
        int i;
        short j;
        // The counter and the written indices are shorts, so the number of distinct vertices must
        // stay within short range.
        short tempCount = 0;
        boolean matchFound;
        // Sized for the worst case, where no corner is shared: nine floats per triangle.
        float[] vertsBuffer = new float[triangles.length*3*3]; // "Temp" buffer.
        for(i=0;i<triangles.length;i++)
        {
            matchFound = false;
            // Point1
            for(j=0;j<tempCount;j++)
            {
                // Matching uses exact float equality. Corners differing only by rounding stay
                // separate, -0.0 and 0.0 compare equal, and a NaN coordinate never matches, so
                // such a corner is always appended.
                if(triangles[i].p1.x == vertsBuffer[j*3] &&
                    triangles[i].p1.y == vertsBuffer[j*3+1] &&
                    triangles[i].p1.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3] = j;
                    matchFound = true;
                    break;
                }
            }
            // The append writes at tempCount, which always equals the number of distinct vertices
            // found so far, so the buffer fills from the front with no gaps.
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p1.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p1.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p1.z;
                faceIndices[i*3] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point2
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p2.x == vertsBuffer[j*3] &&
                    triangles[i].p2.y == vertsBuffer[j*3+1] &&
                    triangles[i].p2.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3+1] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p2.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p2.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p2.z;
                faceIndices[i*3+1] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point3
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p3.x == vertsBuffer[j*3] &&
                    triangles[i].p3.y == vertsBuffer[j*3+1] &&
                    triangles[i].p3.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3+2] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p3.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p3.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p3.z;
                faceIndices[i*3+2] = tempCount;
                tempCount++;
            }
        }
        // Make proper size array.
        float[] vertsCompact = new float[tempCount*3];
        // Only the filled prefix, tempCount*3 floats, is copied into an exactly sized array.
        System.arraycopy(vertsBuffer, 0,
                         vertsCompact, 0,
                         tempCount*3);        
        return vertsCompact;
    }
    
	/**
	 * Generate an array of tightly packed vertices with associated face indices.
	 * Copies found to matching vertices are eliminated so that the resultant
	 * mesh is easier to manipulate, texture, and render efficiently.
	 * 
	 * Memory consumption is transiently more data, but after the method returns
	 * the returned vertices are thorough as possible (without optimizing for texcoords for example).
	 * @param triangles
	 * @param faceIndices
	 * @return
	 */
    public static Vector3f[] compactAndIndexifyShortsOutVector3f(final Triangle[] triangles, short[] faceIndices)
    {
        // Same search-and-append merging as compactAndIndexifyShorts, but the result is an array
        // of Vector3f instead of a flat float array. Index and size rules match the float version.
        int i;
        short j;
        short tempCount = 0;
        boolean matchFound;
        // "Temp" buffer.
        Vector3f[] vertsBuffer = new Vector3f[triangles.length*3];
        // Every slot is pre-filled with its own Vector3f, so the loop below can assign components
        // in place without allocating a vector per new vertex.
        for(int n=0;n<vertsBuffer.length;n++)
        	vertsBuffer[n] = new Vector3f();

        for(i=0;i<triangles.length;i++)
        {
            matchFound = false;
            // Point1
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p1.x == vertsBuffer[j].x &&
                    triangles[i].p1.y == vertsBuffer[j].y&&
                    triangles[i].p1.z == vertsBuffer[j].z)
                {
                    faceIndices[i*3] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount].x = triangles[i].p1.x;
                vertsBuffer[tempCount].y = triangles[i].p1.y;
                vertsBuffer[tempCount].z = triangles[i].p1.z;
                faceIndices[i*3] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point2
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p2.x == vertsBuffer[j].x &&
                    triangles[i].p2.y == vertsBuffer[j].y&&
                    triangles[i].p2.z == vertsBuffer[j].z)
                {
                    faceIndices[i*3+1] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount].x = triangles[i].p2.x;
                vertsBuffer[tempCount].y = triangles[i].p2.y;
                vertsBuffer[tempCount].z = triangles[i].p2.z;
                faceIndices[i*3+1] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point3
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p3.x == vertsBuffer[j].x &&
                    triangles[i].p3.y == vertsBuffer[j].y&&
                    triangles[i].p3.z == vertsBuffer[j].z)
                {
                    faceIndices[i*3+2] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount].x = triangles[i].p3.x;
                vertsBuffer[tempCount].y = triangles[i].p3.y;
                vertsBuffer[tempCount].z = triangles[i].p3.z;
                faceIndices[i*3+2] = tempCount;
                tempCount++;
            }
        }
        // Make proper size array.
        Vector3f[] vertsCompact = new Vector3f[tempCount];
        // System.arraycopy copies references. The result therefore holds the Vector3f objects made
        // above, which are separate from the triangles' own corner vectors.
        System.arraycopy(vertsBuffer, 0,
                         vertsCompact, 0,
                         tempCount);        
        return vertsCompact;
    }
    
    /**
     * Generates a compact face-indexed float array.
     * 
     * @param triangles
     * @param faceIndices
     * @return
     */
    public static float[] compactAndIndexifyInts(final Triangle[] triangles, int[] faceIndices)
    {
        // Same merging as compactAndIndexifyShorts, but with int counters and indices, so the
        // distinct-vertex count is not limited to the short range. faceIndices must hold
        // triangles.length*3 ints.
        int i,j;
        int tempCount = 0;
        boolean matchFound;
        float[] vertsBuffer = new float[triangles.length*3*3]; // "Temp" buffer.
        for(i=0;i<triangles.length;i++)
        {
            matchFound = false;
            // Point1
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p1.x == vertsBuffer[j*3] &&
                    triangles[i].p1.y == vertsBuffer[j*3+1] &&
                    triangles[i].p1.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p1.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p1.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p1.z;
                faceIndices[i*3] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point2
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p2.x == vertsBuffer[j*3] &&
                    triangles[i].p2.y == vertsBuffer[j*3+1] &&
                    triangles[i].p2.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3+1] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p2.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p2.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p2.z;
                faceIndices[i*3+1] = tempCount;
                tempCount++;
            }
            matchFound = false;
            // Point3
            for(j=0;j<tempCount;j++)
            {
                if(triangles[i].p3.x == vertsBuffer[j*3] &&
                    triangles[i].p3.y == vertsBuffer[j*3+1] &&
                    triangles[i].p3.z == vertsBuffer[j*3+2])
                {
                    faceIndices[i*3+2] = j;
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound)
            {
                vertsBuffer[tempCount*3] = triangles[i].p3.x;
                vertsBuffer[tempCount*3+1] = triangles[i].p3.y;
                vertsBuffer[tempCount*3+2] = triangles[i].p3.z;
                faceIndices[i*3+2] = tempCount;
                tempCount++;
            }
        }
        // Make proper size array.
        float[] vertsCompact = new float[tempCount*3];
        System.arraycopy(vertsBuffer, 0,
                         vertsCompact, 0,
                         tempCount*3);        
        return vertsCompact;
    }

    /**
     * 
     * @param verts
     * @param xScale
     * @param yScale
     * @param xOffset
     * @param yOffset
     * @return
     */
    public static float[] generateUVPlanar(float[] verts, float xScale, float yScale,
    		float xOffset, float yOffset)
    {
        // Plane TexCoor array uses two values per vertex.
        float[] texCoords;
        // Projects each vertex onto the XY plane, computing u = (x+xOffset)*xScale and v =
        // -(y+yOffset)*yScale. The sign flip makes v fall as y rises. For x=1, y=2, zero offsets
        // and scales of 0.5, the result is (0.5, -1). The input length is treated as a multiple of
        // three, and integer division drops any trailing partial vertex.
        int count;
        count = (verts.length/3) * 2;
        texCoords = new float[count];
        for(int i=0;i<verts.length/3;i++)
        {
            float x;
            float y;
            float z;
            x = verts[i*3];
            y = verts[(i*3)+1];
            z = verts[(i*3)+2];
            texCoords[i*2] = (x+xOffset) * xScale;
            texCoords[(i*2)+1] = -(y+yOffset) * yScale;
        }        
        return texCoords;
    }
	

    /**
     * Computes m = 2*sqrt(x^2 + z^2 + (1+y)^2), twice the distance from the point (0,-1,0), then
     * sets u = wrap*x/m + 0.5 and v = wrap*z/m + 0.5. The top pole (0,1,0) gives m = 4 and lands
     * at the centre (0.5, 0.5). The equator point (1,0,0) gives m of about 2.828, so u is about
     * 0.854 with wrap 1 and exactly 1.0 with wrap sqrt(2).
     */
    public static float[] generateTextureCoordsSphere(float[] verts, float wrapValue, boolean mirror)
    {
        // Sphere verts are one TexCoor per vertex.
        float[] texCoords;
        int count;
        float x;
        float y;
        float z;
        float uWrapScale;
        float vWrapScale;
        count = (verts.length/3)*2;
        texCoords = new float[count];
        uWrapScale = wrapValue;
        vWrapScale = wrapValue;

        float m;
        for(int i=0;i<verts.length/3;i++)
        {
            x = verts[i*3];
            y = verts[(i*3)+1];
            z = verts[(i*3)+2];
            // With mirror, |y| replaces y. A point below the equator then gets the same UV as its
            // reflection above it, so both hemispheres share the same disc of the texture.
            if(mirror)
                m = 2.0f * (float)Math.sqrt( x * x + z * z + (Math.abs(y)+1) * (Math.abs(y)+1) );
            else
                m = 2.0f * (float)Math.sqrt( x * x + z * z + (1+y) * (1+y) );
            texCoords[i*2] = uWrapScale * x / m + 0.5f;
            texCoords[(i*2)+1] = vWrapScale * z / m + 0.5f;
        }
        return texCoords;
    }
    
    /**
     * Same per-vertex formula as the float-array overload, reading coordinates from Vector3f
     * elements instead of a packed x,y,z array.
     */
    public static float[] generateTextureCoordsSphere(Vector3f[] verts, float wrapValue, boolean mirror)
    {
        // Sphere verts are one TexCoor per vertex.
        float[] texCoords;
        int count;
        float x;
        float y;
        float z;
        float uWrapScale;
        float vWrapScale;
        count = verts.length*2;
        texCoords = new float[count];
        uWrapScale = wrapValue;
        vWrapScale = wrapValue;

        float m;
        for(int i=0;i<verts.length;i++)
        {
            x = verts[i].x;
            y = verts[i].y;
            z = verts[i].z;
            if(mirror)
                m = 2.0f * (float)Math.sqrt( x * x + z * z + (Math.abs(y)+1) * (Math.abs(y)+1) );
            else
                m = 2.0f * (float)Math.sqrt( x * x + z * z + (1+y) * (1+y) );
            texCoords[i*2] = uWrapScale * x / m + 0.5f;
            texCoords[(i*2)+1] = vWrapScale * z / m + 0.5f;
        }        
        return texCoords;
    }
    
    /**
     * Calculate planar texture coordinates.
     * @param coords
     * @return
     */
    public static float[] generateTextureCoordsPlanar(Vector3f[] coords, float uScale, float vScale)
    {
        // Projects onto the XZ plane, mapping -1..1 to 0..1 before scaling: u = (x*0.5 +
        // 0.5)*uScale and v = (-z*0.5 + 0.5)*vScale. For a unit-sphere point with x=1 and z=1,
        // that gives u = uScale and v = 0. z is negated so that larger z moves toward v = 0.
        float u,v;
        float x,y,z;
        int texIndex = 0;
        float[] uvs = new float[coords.length * 2];
        
        for(int i=0;i<coords.length;i++)
        {
            x = coords[i].x;
            y = coords[i].y;
            z = coords[i].z;

            u = x;
            v = -z;

            u *= 0.5f;
            v *= 0.5f;
            
            u += 0.5f;
            v += 0.5f;
            
            uvs[texIndex] = u * uScale;
            uvs[texIndex+1] = v * vScale;
            
            texIndex += 2;
        }
        
        return uvs;
    }
    
    /**
     * Generate the triangles of a spherical shape.
     * @param iterations is the number of times to cycle through the sphere-mesh generation process.
     * The resulting number of triangles to render is found with the formula (4^n)*8, for example, 3 rounds gives 512 triangles.
     * @return the triangles, or null if iterations is larger than 7.
     */
    public static Triangle[] makeSphereTriangles(int iterations, boolean clip, float clipPlane, boolean flipClips)
    {
    	// Starts from an octahedron (eight triangles on the six unit axis points). Each pass
    	// splits every triangle into four through its edge midpoints, and each midpoint is
    	// normalized back onto the unit sphere. The triangle count is 8*4^n, and the array is
    	// allocated at full size up front. At the maximum of 7 passes, that is 131072 triangles.
    	// The iteration count is expected to be between 0 and 7.
    	Triangle[] triangles;
    	// Don't allow more than 7 iterations.
    	if(iterations>7)
    	{
    		triangles = null;
    	}
    	else
    	{
	        int i,it,nt,ntold;
	        // Number of total triangles to render (initial segment determines top and bottom poles)
	        int tcount = (int)Math.pow(4, iterations) * 8; 
	        Triangle[] triangle = new Triangle[tcount];
	        Vector3f p[] =
	        {
	            	new Vector3f(0, 1, 0),
	            	new Vector3f(0, -1, 0),
	            	new Vector3f(0, 0, 1),
	            	new Vector3f(1, 0, 0),
	            	new Vector3f(0, 0, -1),
	            	new Vector3f(-1, 0, 0)
	        };        
	        Vector3f pa = new Vector3f();
	        Vector3f pb = new Vector3f();
	        Vector3f pc = new Vector3f();
	        for(i=0;i<triangle.length;i++)
	        	triangle[i] = new Triangle();
	        // Initialze shape
	        triangle[0].p1.set( p[0] );	triangle[0].p2.set( p[3] ); triangle[0].p3.set( p[4] );
	        triangle[1].p1.set( p[0] ); triangle[1].p2.set( p[4] );	triangle[1].p3.set( p[5] );
	        triangle[2].p1.set( p[0] ); triangle[2].p2.set( p[5] ); triangle[2].p3.set( p[2] );
	        triangle[3].p1.set( p[0] ); triangle[3].p2.set( p[2] ); triangle[3].p3.set( p[3] );
	        triangle[4].p1.set( p[1] ); triangle[4].p2.set( p[4] ); triangle[4].p3.set( p[3] );
	        triangle[5].p1.set( p[1] ); triangle[5].p2.set( p[5] ); triangle[5].p3.set( p[4] );
	        triangle[6].p1.set( p[1] ); triangle[6].p2.set( p[2] ); triangle[6].p3.set( p[5] );
	        triangle[7].p1.set( p[1] ); triangle[7].p2.set( p[3] ); triangle[7].p3.set( p[2] );      
	        // Subdivide the shape.
	        nt = 8;
	        for(it=0;it<iterations;it++)
	        {
	            // Only the triangles that existed before this pass are split; the three children
	            // appended at nt are left for the next pass. After one pass nt is 8 + 8*3 = 32,
	            // exactly the array length.
	            ntold = nt;
	            for(i=0;i<ntold;i++)
	            {
	                pa.x = (triangle[i].p1.x + triangle[i].p2.x) / 2;
	                pa.y = (triangle[i].p1.y + triangle[i].p2.y) / 2;
	                pa.z = (triangle[i].p1.z + triangle[i].p2.z) / 2;
	                pb.x = (triangle[i].p2.x + triangle[i].p3.x) / 2;
	                pb.y = (triangle[i].p2.y + triangle[i].p3.y) / 2;
	                pb.z = (triangle[i].p2.z + triangle[i].p3.z) / 2;
	                pc.x = (triangle[i].p3.x + triangle[i].p1.x) / 2;
	                pc.y = (triangle[i].p3.y + triangle[i].p1.y) / 2;
	                pc.z = (triangle[i].p3.z + triangle[i].p1.z) / 2;
	                // Normalizing pushes each midpoint from the flat face out to radius 1, so the
	                // mesh approaches a sphere as passes are added.
	                pa.normalize();
	                pb.normalize();
	                pc.normalize();
	                // Append new triangle to array.
	                triangle[nt].p1.set( triangle[i].p1 );
	                triangle[nt].p2.set( pa );
	                triangle[nt].p3.set( pc );
	                nt++;
	               
	                triangle[nt].p1.set( pa );
	                triangle[nt].p2.set( triangle[i].p2 );
	                triangle[nt].p3.set( pb );
	                nt++;
	               
	                triangle[nt].p1.set( pb );
	                triangle[nt].p2.set( triangle[i].p3 );
	                triangle[nt].p3.set( pc );
	                nt++;
	                // Replace triangle in array.
	                triangle[i].p1.set( pa );
	                triangle[i].p2.set( pb );
	                triangle[i].p3.set( pc );
	            }
	        }
	        
	        // Exactly 1.0, the height of the top pole, means no clipping; any other value runs the
	        // clip pass below.
	        if(clipPlane==1.0f)
	        {
	        	triangles = triangle;
	        }
	        else
	        {
		        // User has specified to clip triangles with some height.
		        int finalCount=0;
		        for(i=0;i<triangle.length;i++)
		        {
		        	// A triangle is affected when any of its corners lies below the plane.
		        	// flipClips is checked first and takes priority over clip.
		        	if( triangle[i].p1.y < clipPlane ||
		        		triangle[i].p2.y < clipPlane ||
		        		triangle[i].p3.y < clipPlane)
		        	{
		        		if(flipClips)
		        		{
			        		if(triangle[i].p1.y < clipPlane)
			        		{
			        			// Reflects the corner about the plane: y becomes 2*clipPlane - y.
			        			// With the plane at 0, a corner at -0.5 moves to 0.5.
			        			triangle[i].p1.y += ((clipPlane - triangle[i].p1.y) * 2);
			        		}
		
			        		if(triangle[i].p2.y < clipPlane)
			        		{
			        			triangle[i].p2.y += ((clipPlane - triangle[i].p2.y) * 2);
			        		}
		
			        		if(triangle[i].p3.y < clipPlane)
			        		{
			        			triangle[i].p3.y += ((clipPlane - triangle[i].p3.y) * 2);
			        		}        			
		        		}
		        		else if(clip)
		        		{
		        			// Dropping a triangle decrements the count, which cancels the
		        			// increment every triangle gets below, so finalCount ends equal to the
		        			// number of surviving triangles.
		        			triangle[i] = null;
		        			finalCount--;
		        		}
		        		else
		        		{
			        		if(triangle[i].p1.y < clipPlane)
			        		{
			        			// Without flip or clip, low corners are clamped onto the plane,
			        			// flattening the lower part of the sphere into a disc at that
			        			// height.
			        			triangle[i].p1.y = clipPlane;
			        		}
		
			        		if(triangle[i].p2.y < clipPlane)
			        		{
			        			triangle[i].p2.y = clipPlane;
			        		}
		
			        		if(triangle[i].p3.y < clipPlane)
			        		{
			        			triangle[i].p3.y = clipPlane;
			        		}
		        		}
		        	}
		        	
		        	finalCount++;
		        }
		        
		        triangles = new Triangle[finalCount];
		        finalCount = 0;
		        // A second pass copies the surviving triangles, in order, into an exactly sized
		        // array, skipping the nulled slots.
		        for(i=0;i<triangle.length;i++)
		        {
		        	if(triangle[i]!=null)
		        	{
		        		triangles[finalCount] = triangle[i];
		        		finalCount++;
		        	}
		        }
	        }
    	}
        return triangles;
    }
    
	public static Shape makeCube()
	{
		// A null colour makes makeCube pick random per-vertex colours.
		return makeCube(null);
	}
	
    public static Shape makeCube(Vector3f color)
    {
    	// Alpha defaults to fully opaque.
    	return makeCube(color, 1);
    }
	public static Shape makeCube(Vector3f color, float colorAlpha)
	{
        // Builds a unit cube centred at the origin from twelve triangles. Because the triangles
        // share corner positions, indexing leaves eight vertices and 36 indices.
        Shape rShape = new Shape("Cube");
        Triangle[] triangle = makeCubeTriangles();
        // Setup and write short faces and floats vertices
        short[] faceIndices = new short[triangle.length*3];
        float[] verts = compactAndIndexifyShorts(triangle, faceIndices); 
        // Write faces
        rShape.getGeometry().indicesBuffer.allocateBuffer( faceIndices );
        // Write triangle vertices into Shape object
        rShape.getGeometry().vertexBuffer.allocateBuffer( verts );
        // The vertex positions are reused as normals, so each corner's normal points along its
        // diagonal from the centre, for example (0.5,0.5,0.5), instead of along a face normal.
        rShape.getGeometry().normalBuffer.allocateBuffer( verts );        
		// Texture Coords
		float[] texCoords = generateTextureCoordsSphere(verts, 1.0f, false);
		rShape.getGeometry().textureCoordArray = new DataBuffer[1];
		rShape.getGeometry().textureCoordArray[0] = new DataBuffer();
		rShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords);
        // Write vertex color buffer (random colors if no color is given).
        FloatBuffer colors;
        // Four floats per vertex: for eight vertices, verts.length is 24, and 24 + 8 = 32 floats
        // make 128 bytes.
        colors = ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float r;
        float g;
        float b;
        for(int i=0;i<verts.length+(verts.length/3);i+=4)
        {
            if(color!=null)
            {
            	r = color.x;
            	g = color.y;
            	b = color.z;
            }
            else
            {
	            // Rounding a random number in [0,1) gives 0 or 1 per channel, so each vertex gets
	            // one of eight colours.
	            r = Math.round((float)Math.random());
	            g = Math.round((float)Math.random());
	            b = Math.round((float)Math.random());
            }
            // Pure black, whether random or passed in, is raised to a dark grey of 0.25 per
            // channel.
            if( r==0 && g==0 && b==0 )
            	r = g = b = 0.25f;
            colors.put(r);
            colors.put(g);
            colors.put(b);
            colors.put(colorAlpha); // A            
        }
        rShape.getGeometry().colorBuffer.setBuffer(colors);
        // Default position and rotation.
        Util.setIdentity(rShape.matrix);
        // New material for this shape.
        Appearance app = rShape.appearance;
        app.textureEnable = true;
        Material ma = new Material();
        app.material = ma;
        app.material.lightingEnable = true;
        // Set diffuse paint color (will not be as seen unless GL lighting is enabled)
        ma.diffuseColor[0] = defaultDiffuse.x;
        ma.diffuseColor[1] = defaultDiffuse.y;
        ma.diffuseColor[2] = defaultDiffuse.z;
        ma.diffuseColor[3] = 1.0f;//Transparency/alpha
        return rShape;
	}
	
    /**
     * Holds three corners. Each field starts as its own vector, but makeCubeTriangles replaces
     * them with references to shared corner vectors.
     */
    public static final class Triangle
    {
    	public Vector3f p1 = new Vector3f();
    	public Vector3f p2 = new Vector3f();
    	public Vector3f p3 = new Vector3f();
    }
    
    public static Vector3f[] allocateVectorArray(int size)
    {
    	// Every slot gets its own zero vector, so setting one element never changes another.
    	Vector3f[] verts = new Vector3f[size];
    	for(int i=0;i<size;i++)
    		verts[i] = new Vector3f();
    	return verts;
    }
    
    /**
     * Make a textured quad from the image at imagePath.
     * The image is assumed to be flipped on Y.
     * @param imagePath is the path to the image to use as the source texture.
     */
    public static Shape makeTexturedQuad(String imagePath)
    {
    	// Defaults to treating the image as flipped on Y.
    	return makeTexturedQuad(imagePath, true);
    }
    
    /**
     * Make a textured quad from the image at imagePath.
     * @param imagePath is the path to the image to use as the source texture.
     * @param imageFlippedY is whether the image is flipped on Y.
     */
    public static Shape makeTexturedQuad(String imagePath, boolean imageFlippedY)
    {
    	// A quad made with a null colour has no colour buffer. The texture is registered through
    	// TextureLoader, which returns the path used to fetch it back from TextureManager. The
    	// flip flag is then set on the fetched texture object as well.
    	Shape quadShape = makeQuad(null);
    	String texturePath = TextureLoader.writeTexture(
    			new Texture( GL10.GL_TEXTURE_2D, imagePath, imageFlippedY) );
		Texture texture = TextureManager.getTexture(texturePath);
		texture.flippedOnY = imageFlippedY;
		quadShape.appearance.initSimpleSingleTexture(texture);
    	return quadShape;
    }
    
    public static Shape makeQuad(Vector3f color)
    {
    	// Defaults to the name "Quad", opaque alpha and unit size.
    	return makeQuad("Quad",color,1.0f);
    }
    
    public static Shape makeQuad(String name, Vector3f color)
    {
    	return makeQuad(name,color,1.0f);
    }
    
    public static Shape makeQuad(String name, Vector3f color, float scale)
    {
    	// Alpha is fixed at 1 here; the third argument becomes the size scale.
    	return makeQuad(name,color,1.0f,scale);
    }
    
    public static Shape makeQuad(String name, Vector3f color, float colorAlpha,
    		float scale)
    {
    	return makeQuad(name, color, colorAlpha, scale, null );
    }
    
    public static Shape makeQuad(String name, Vector3f color, float colorAlpha,
    		float scale, float[] texCoords)
    {
    	return makeQuad(name, color, colorAlpha, scale, texCoords, 1f);
    }
    public static Shape makeQuad(String name, Vector3f color, float colorAlpha,
    		float scale, float[] texCoords, float uvScale)
    {
    	return makeQuad(name, color, colorAlpha, scale, texCoords, uvScale, false);
    }
    /**
     * Make a quad of the specified name, color, and texture, scaling
     * texture coordinates by uvScale.
     * @param name
     * @param color
     * @param colorAlpha
     * @param scale
     * @param texCoords
     * @param uvScale
     * @param flipIndeces
     * @return
     */
    public static Shape makeQuad(String name, Vector3f color, float colorAlpha,
    		float scale, float[] texCoords, float uvScale, boolean flipIndeces)
    {
        // Builds a square in the z=0 plane, centred at the origin with side length equal to scale.
        // The vertices are stored top-left, top-right, bottom-left, bottom-right as indices 0 to
        // 3. No normal buffer is written.
        Shape quadShape = new Shape(name);
        // Default position and rotation.
        Util.setIdentity(quadShape.matrix);
        // Face indices (as shorts)
        short[] indices;
        // The default order {1,0,2, 2,3,1} winds both triangles counter-clockwise when viewed from
        // +Z. The flipped order {1,3,2, 2,0,1} winds them clockwise, reversing which side counts
        // as the front.
        if(flipIndeces)
        {
	        indices = new short[]{1, 3, 2, 2, 0, 1};
        }
        else
        {
	        indices = new short[]{1, 0, 2, 2, 3, 1};        	
        }
        quadShape.getGeometry().indicesBuffer.allocateBuffer(indices);
        // Verts (XYZ as floats)
        float[] verts = {
            -0.5f*scale, 0.5f*scale, 0.0f, // IMAGE TOP-LEFT
            0.5f*scale, 0.5f*scale, 0.0f, // IMAGE TOP-RIGHT
            -0.5f*scale, -0.5f*scale, 0.0f, // IMAGE BOTTOM-LEFT
            0.5f*scale, -0.5f*scale, 0.0f // IMAGE BOTTOM-RIGHT
        };
        // TexCoords (if not supplied use default in 0-1 range)
        if(texCoords==null)
        {
	        // Default coordinates run from 0 to uvScale, with v increasing toward the top edge. A
	        // uvScale of 2, for example, spans 0 to 2 across the quad. Supplied coordinates need
	        // eight floats in the same corner order as the vertices.
	        float uvMax = 1.0f*uvScale;
	        texCoords = new float[]{
	            0.0f, uvMax ,
	            uvMax, uvMax,
	            0.0f, 0.0f,
	            uvMax, 0.0f
	        };
        }        
        // Setup Vertex Buffers
        quadShape.getGeometry().vertexBuffer.allocateBuffer(verts);
        // For now, these only use 1 texture set.
        quadShape.getGeometry().textureCoordArray = new DataBuffer[1];
        quadShape.getGeometry().textureCoordArray[0] = new DataBuffer();
        // Write UV mapping.
        quadShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords);
        // Without a colour, no colour buffer is set at all.
        if(color!=null)
        {
	        // Vertex colors
	        FloatBuffer colors;
	        // Twelve position floats plus four make sixteen floats: four RGBA floats for each of
	        // the four corners.
	        colors = ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	        for(int i=0;i<verts.length+(verts.length/3);i+=4)
	        {
	            colors.put(color.x);
	            colors.put(color.y);
	            colors.put(color.z);
	            colors.put(colorAlpha); // A            
	        }
	        quadShape.getGeometry().colorBuffer.setBuffer(colors);
        }
        return quadShape;
    }

    public static Triangle[] makeCubeTriangles()
    {
        // Corners 0 to 3 lie at z = +0.5 and corners 4 to 7 at z = -0.5. The triangles store
        // references to these vectors rather than copies, so moving a corner moves it in every
        // triangle that uses it.
        Vector3f[] verts = allocateVectorArray(8);
        verts[0].set(0.5f,0.5f,0.5f);
        verts[1].set(-0.5f,0.5f,0.5f);
        verts[2].set(-0.5f,-0.5f,0.5f);
        verts[3].set(0.5f,-0.5f,0.5f);
        verts[4].set(0.5f,0.5f,-0.5f);
        verts[5].set(-0.5f,0.5f,-0.5f);
        verts[6].set(-0.5f,-0.5f,-0.5f);
        verts[7].set(0.5f,-0.5f,-0.5f);
        Triangle[] faces = new Triangle[12]; // Two tris per face.
        for(int i=0;i<faces.length;i++)
        	faces[i] = new Triangle();
        // Each pair of triangles covers one face: +Y, -Y, +Z, -Z, -X and +X, in that order. For
        // the first triangle of every pair, (p2-p1)×(p3-p1) points away from the cube's centre.
        faces[0].p1 = verts[0];faces[0].p2 = verts[4];faces[0].p3 = verts[5];
        faces[1].p1 = verts[0];faces[1].p2 = verts[5];faces[1].p3 = verts[1];
        faces[2].p1 = verts[3];faces[2].p2 = verts[6];faces[2].p3 = verts[7];
        faces[3].p1 = verts[3];faces[3].p2 = verts[2];faces[3].p3 = verts[6];
        faces[4].p1 = verts[0];faces[4].p2 = verts[1];faces[4].p3 = verts[2];
        faces[5].p1 = verts[0];faces[5].p2 = verts[2];faces[5].p3 = verts[3];
        faces[6].p1 = verts[4];faces[6].p2 = verts[6];faces[6].p3 = verts[5];
        faces[7].p1 = verts[4];faces[7].p2 = verts[7];faces[7].p3 = verts[6];
        faces[8].p1 = verts[1];faces[8].p2 = verts[5];faces[8].p3 = verts[6];
        faces[9].p1 = verts[1];faces[9].p2 = verts[6];faces[9].p3 = verts[2];
        faces[10].p1 = verts[0];faces[10].p2 = verts[7];faces[10].p3 = verts[4];
        faces[11].p1 = verts[0];faces[11].p2 = verts[3];faces[11].p3 = verts[7];
        return faces;
    }
    
    public static Shape getColorSphere(Vector3f color, int iter)
    {
    	// Opaque alpha by default.
    	return getColorSphere(color,1.0f, iter);
    }
    public static Shape getColorSphere(Vector3f color, float alpha, int iter)
    {
    	// On the first request for a colour, a sphere is built and cached. Every call then returns
    	// a new Shape that shares the cached appearance and geometry objects, so a change to
    	// either through one returned shape shows in all of them.
    	Shape shape = colorSpheres.get(color);
    	if(shape==null)
    	{
    		shape = makeSphere(color, alpha, iter);
    		colorSpheres.put(color, shape);
    	}
    	// New shape sharing the cached sphere's appearance and geometry.
    	Shape result = new Shape("Sphere");
    	result.appearance = shape.appearance;
    	result.geometry = shape.geometry;
    	return result;
    }
    
    public static Shape makeSphere(Vector3f color, int iter)
    {    	
    	// Opaque alpha by default.
    	return makeSphere(color,1.0f, iter);
    }
    public static Shape makeSphere(Vector3f color, float alpha, int iter)
    {
    	// Defaults: no clipping (clip plane exactly 1.0), dome wrap sqrt(2) and mirrored UVs, so
    	// the whole sphere maps into the texture's unit disc.
    	return makeSphere(color, alpha, iter, false, 1.0f, false, uvWrapDome, true);
    }
    public static Shape makeSphere(Vector3f color, float alpha, int iter, boolean clip, float clipPlane, boolean flipClips, float uvWrap, boolean mirror)
    {
	    Shape rShape = new Shape("Sphere");	   
	    // An iteration count above 7 makes makeSphereTriangles return null, and triangle.length on
	    // the next line then throws NullPointerException.
	    Triangle[] triangle = makeSphereTriangles(iter, clip, clipPlane, flipClips);
	    // Setup and write short faces and vertices
	    short[] faceIndices = new short[triangle.length*3];
	    float[] verts = compactAndIndexifyShorts(triangle, faceIndices); 
	    // Write faces
	    rShape.getGeometry().indicesBuffer.allocateBuffer( faceIndices );
	    // Write triangle vertices into Shape object
	    rShape.getGeometry().vertexBuffer.allocateBuffer( verts );
	    // On the unit sphere the positions are already unit outward normals, so they are reused
	    // directly. Corners moved by clamping or flipping are no longer unit length.
	    rShape.getGeometry().normalBuffer.allocateBuffer( verts );
	    // Texture Coords
		float[] texCoords = generateTextureCoordsSphere(verts, uvWrap, mirror);
		rShape.getGeometry().textureCoordArray = new DataBuffer[1];
		rShape.getGeometry().textureCoordArray[0] = new DataBuffer();
		rShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords);
	        
	    if(color!=null)
	    {
		    // Write vertex color buffer.
		    FloatBuffer colors;
		    // Four floats per vertex: position floats plus a third of them, four bytes each.
		    colors = ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		    float r;
		    float g;
		    float b;
		    for(int i=0;i<verts.length+verts.length/3;i+=4)
		    {
		    	r = color.x;
		    	g = color.y;
		    	b = color.z;
		        // As in makeCube, pure black is raised to grey 0.25 before being written.
		        if( r==0 && g==0 && b==0 )
		        	r = g = b = 0.25f;
		        colors.put(r);
		        colors.put(g);
		        colors.put(b);
		        colors.put(alpha); // A            
		    }
		    if(color!=null)
		    	rShape.getGeometry().colorBuffer.setBuffer(colors);
	    }
	    // Default rotation.
	    Util.setIdentity(rShape.matrix);
	    // New material for this shape.
	    Appearance app = rShape.appearance;
	    app.textureEnable = true;
	    Material ma = new Material();
	    app.material = ma;
	    app.material.lightingEnable = true;
	    // Any alpha below 1 marks the appearance as having alpha and sets its alpha source to 1.
	    if(alpha<1.0f)
	    {
	    	app.alphaSrc = 1;
	    	app.hasAlpha = true;
	    }
	    // Set diffuse paint color (will not be as seen unless GL lighting is enabled)
	    ma.diffuseColor[0] = defaultDiffuse.x;
	    ma.diffuseColor[1] = defaultDiffuse.y;
	    ma.diffuseColor[2] = defaultDiffuse.z;
	    ma.diffuseColor[3] = 1.0f;//Transparency/alpha
	    return rShape;
    }
    
    /**
     * Add a grid of test spheres to the scene.
     * @param sceneIn is the scene that the shapes get added to.
     * @param texture1 is the texture to apply to sphere's 1,3,5...
     * @param texture2 is the texture to apply to sphere's 2,4,6...
     */
    public static void makeSphereTest(Scene sceneIn, Texture texture1, Texture texture2)
    {
        // Builds one sphere with a single subdivision pass (32 triangles), then adds 64 copies of
        // it to the scene in a 4×4×4 grid. Each copy gets a fresh appearance that varies by its
        // grid position.
        Shape rShape = new Shape("Sphere");
        // Clip plane 1 disables clipping, and the clip and flip flags are false.
        Triangle[] triangle = makeSphereTriangles(1,false,1,false);

        // Setup and write short faces and vertices
        short[] faceIndices = new short[triangle.length*3];
        float[] verts = compactAndIndexifyShorts(triangle, faceIndices); 
        // Write faces
        rShape.getGeometry().indicesBuffer.allocateBuffer( faceIndices );
        
        // Write triangle vertices into Shape object
        FloatBuffer floats = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The vertices are written through hand-made direct buffers with setBuffer, not
        // allocateBuffer. The same positions also serve as normals.
        floats.put(verts);
        rShape.getGeometry().vertexBuffer.setBuffer(floats);
        
        FloatBuffer normals = ByteBuffer.allocateDirect(verts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normals.put(verts);
        rShape.getGeometry().normalBuffer.setBuffer(normals);
        
        // TEST (Texcoor Generation)
        float[] texCoords = generateTextureCoordsSphere(verts, 1.0f, false);
		rShape.getGeometry().textureCoordArray = new DataBuffer[1];
		rShape.getGeometry().textureCoordArray[0] = new DataBuffer();
		rShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords);
        
        // Test Texture-units
        TextureStageState[] tssNormalMap = new TextureStageState[1];
        tssNormalMap[0] = new TextureStageState();
        // A null texture leaves the texture stage with whatever texture it starts with.
        if(texture1!=null)
        	tssNormalMap[0].texture = texture1;
        tssNormalMap[0].texCoordGeneration = new TexCoordGeneration();
        TextureStageState[] normalMapTexUnit1 = tssNormalMap;
        
        // Get secondary texture
        TextureStageState[] tssCuberMap = new TextureStageState[1];
        tssCuberMap[0] = new TextureStageState();
        if(texture2!=null)
        	tssCuberMap[0].texture = texture2;
        TextureStageState[] texUnit2 = tssCuberMap;
        // Write random vertex color buffer.

        FloatBuffer colors;
        colors = ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float r;
        float g;
        float b;
        // Same random scheme as makeCube: each channel is 0 or 1, with black raised to grey 0.25.
        for(int i=0;i<verts.length+verts.length/3;i+=4)
        {
            r = Math.round((float)Math.random());
            g = Math.round((float)Math.random());
            b = Math.round((float)Math.random());
            if( r==0 && g==0 && b==0 )
            	r = g = b = 0.25f;
            colors.put(r);
            colors.put(g);
            colors.put(b);
            colors.put(1); // A
        }
        rShape.getGeometry().colorBuffer.setBuffer(colors);
        
        int rowX = 4;
        int rowY = 4;
        int rowZ = 4;
        for(int x=0;x<rowX;x++)
	        for(int y=0;y<rowY;y++)
	        	for(int z=0;z<rowZ;z++)
		        {
		            // Matrix elements 12 to 14 hold the translation, as in OpenGL's column-major
		            // layout. (x-2)*4 places copies at -8, -4, 0 and 4 along each axis.
		            Shape rShape2 = (Shape)rShape.clone();
		            rShape2.matrix[0] = 1.0f;rShape2.matrix[1] = 0.0f;rShape2.matrix[2] = 0.0f;rShape2.matrix[3] = 0.0f;
		            rShape2.matrix[4] = 0.0f;rShape2.matrix[5] = 1.0f;rShape2.matrix[6] = 0.0f;rShape2.matrix[7] = 0.0f;
		            rShape2.matrix[8] = 0.0f;rShape2.matrix[9] = 0.0f;rShape2.matrix[10] = 1.0f;rShape2.matrix[11] = 0.0f;
		            rShape2.matrix[12] = (x-2)*4;rShape2.matrix[13] = (y-2)*4;rShape2.matrix[14] = (z-2)*4;rShape2.matrix[15] = 1.0f;
		            // New material for this shape.
		            Appearance app = new Appearance();
		            app.textureEnable = true;
		            Material ma = new Material();
		            app.material = ma;
		            // Set diffuse paint color (will not be as seen unless GL lighting is enabled)
		            ma.diffuseColor[0] = (float)(x*rowX + y)/16;
		            ma.diffuseColor[1] = 0.5f;
		            ma.diffuseColor[2] = 1;
		            ma.diffuseColor[3] = 1.0f;//Transparency/alpha
		            // Copies with odd y use the first texture stage, which carries a
		            // TexCoordGeneration; copies with even y use the second.
		            if( y% 2 == 1)
		            {
		                app.textureStageState = normalMapTexUnit1;
		                rShape2.getGeometry().staticHint = true;
		            }
		            else
		            {
		                rShape2.getGeometry().staticHint = true;
		                app.textureStageState = texUnit2;
		            }
		            
		            // Vary shade model, lighting and texturing per row.
		            // 7425 is GL_SMOOTH, 7424 is GL_FLAT.
	                if(x==0)
	                {
	                	// With four columns, x runs from 0 to 3. Column 0 is smooth-shaded and
	                	// textured, column 1 smooth-shaded and untextured, column 2 flat-shaded
	                	// and textured, and column 3 flat-shaded and untextured; all four are lit.
	                	app.setShadeModel( 7425 );
	                	app.material.lightingEnable = true;
	                	app.textureEnable = true;
	                }
	                if(x==1)
	                {
	                	app.setShadeModel( 7425 );
	                	app.material.lightingEnable = true;
	                	app.textureEnable = false;
	                }
	                if(x==2)
	                {
	                	app.setShadeModel( 7424 );
	                	app.material.lightingEnable = true;
	                	app.textureEnable = true;
	                }

	                if(x==3)
	                {
	                	app.setShadeModel( 7424 );
	                	app.material.lightingEnable = true;
	                	app.textureEnable = false;
	                }
	                
	                if(x==4)
	                {
	                	app.setShadeModel( 7425 );
	                	app.material.lightingEnable = false;
	                	app.textureEnable = true;
	                }
	                if(x==5)
	                {
	                	app.setShadeModel( 7425 );
	                	app.material.lightingEnable = false;
	                	app.textureEnable = false;
	                }
	                
	                if(x==6)
	                {
	                	app.setShadeModel( 7424 );
	                	app.material.lightingEnable = false;
	                	app.textureEnable = true;
	                }

	                if(x==7)
	                {
	                	app.setShadeModel( 7424 );
	                	app.material.lightingEnable = false;
	                	app.textureEnable = false;
	                }
	                // Even-z copies become translucent with diffuse alpha 0.51, ignore vertex
	                // colours and force lighting on, overriding the column settings.
	                if(z%2==0)
	                {
	                    ma.diffuseColor[3] = 0.51f;//Transparency/alpha
		                app.hasAlpha = true;
		                app.ignoreVertexColors = true;
	                	app.material.lightingEnable = true;
	                }
		            // The appearance is passed through AppearanceManager, and the instance it
		            // returns is what gets assigned.
		            rShape2.setAppearance(AppearanceManager.getManagerAppearanceInstance(app)); // Assign newly created material for this shape.
		            // Setup this shape object for addition to the render-table
		            sceneIn.getSceneList().add(rShape2);
		        }
    }
    /**
     * Make an enclosure to display skyTexture.
     * Control over tessellation and maximum uv scale is provided in shade, iter and uScale, vScale.
     * @param skyTexturePath is the path to the sky texture image.
     * @param shade is scalar for vector3f RGB color-multiplier value ( { 0 < n <= 1 } to dim map)
     * @param uScale is the scalar for uv's.
     * @param vScale is the scalar for uv's.
     * @param iter is the number of triangle iterations (shape tesselation).
     * @param textureType is which texture mapping mode to use
     * (PROJECTION_PLANAR or PROJECTION_SPHERICAL).
     */
    public static Shape makeProjectedTexturedSphereShape(String skyTexturePath,
	    float shade, float uScale, float vScale, int iter, boolean clip, float clipPlane,
	    boolean flipClips, int textureType, float uvWrap, boolean mirror)
    {
    	// The shade scalar becomes a grey colour; for example, shade 0.5 gives (0.5, 0.5, 0.5).
    	return makeProjectedTexturedSphereShape(skyTexturePath,
    		new Vector3f(1.0f * shade,1.0f * shade,1.0f * shade), uScale, vScale, iter, clip, clipPlane, flipClips,
    		textureType, uvWrap, mirror);
    }

    public static Shape makeProjectedTexturedSphereShape(String skyTexturePath,
	    Vector3f color, float uScale, float vScale, int iter, boolean clip, float clipPlane,
	    boolean flipClips, int textureType, float uvWrap, boolean mirror)
    {
		// Generate skybox shape to add to
		Shape sphere = GeoUtils.makeSphere(color, 1.0f , iter, clip, clipPlane, flipClips, uvWrap, mirror);
		
		float x,y,z;
		float u,v;
		int texIndex = 0;
		// /////////////  Gen UV's
		float[] coords = new float[sphere.getGeometry().vertexBuffer.getBuffer().capacity()];
		float[] uvs = new float[sphere.getGeometry().textureCoordArray[0].getBuffer().capacity()];
		// Rewinding makes the bulk get start at element 0 whatever position the buffer was left
		// at. Without it, fewer elements could remain than coords holds, and get would throw
		// BufferUnderflowException.
		sphere.getGeometry().vertexBuffer.getBuffer().rewind();
		((FloatBuffer)sphere.getGeometry().vertexBuffer.getBuffer()).get(coords);
	        if(textureType==GeoUtils.PROJECTION_PLANAR)
	        {
	        	texIndex = 0;
	            // Same XZ projection as generateTextureCoordsPlanar, done inline on the packed
	            // float array.
	            for(int i=0;i<coords.length;i+=3)
	            {
	                x = coords[i];
	                y = coords[i+1];
	                z = coords[i+2];
	                u = x;
	                v = -z;
	                
	                u *= 0.5f;
	                v *= 0.5f;

	                u += 0.5f;
	                v += 0.5f;
	                
	                uvs[texIndex] = u * uScale;
	                uvs[texIndex+1] = v * vScale;
	                
	                texIndex += 2;
	            }
	            // Rewinding before the bulk put for the same reason: a buffer left at its end
	            // would throw BufferOverflowException.
	            sphere.getGeometry().textureCoordArray[0].getBuffer().rewind();
	            ((FloatBuffer)sphere.getGeometry().textureCoordArray[0].getBuffer()).put(uvs);
	        }
		    sphere.getGeometry().staticHint = true;
			// The sky image is registered with the Y-flip flag off, and the path returned is used
			// to fetch the texture back from TextureManager.
			String texturePath1 =
				TextureLoader.writeTexture(
					new Texture( GL10.GL_TEXTURE_2D, skyTexturePath, false) );
			Texture texture1 = TextureManager.getTexture(texturePath1);
		    
		    // The sphere's appearance gets one texture stage holding only the sky texture,
		    // replacing any stage array it had.
		    TextureStageState[] tssStandardTextureMap = new TextureStageState[1];
		    tssStandardTextureMap[0] = new TextureStageState();
		    tssStandardTextureMap[0].texture = texture1;
		    sphere.getAppearance().textureStageState = tssStandardTextureMap;
		    return sphere;
    }


}
