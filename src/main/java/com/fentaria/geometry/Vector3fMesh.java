/*
 * Builds and holds render data for a mesh: positions, normals, colours, texture coordinates and
 * short triangle indices. Grid meshes come from revolving a polyline about Y or from
 * caller-supplied coords, then generateGridIndices splits each grid cell into two triangles.
 * Normals are averaged per vertex either by index through NormalBuilder or by position through
 * VertexMap, which lets seam vertices at the same place share one normal. The toFloatArray methods
 * flatten the results into interleaved float arrays.
 */
package com.fentaria.geometry;

import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;

public final class Vector3fMesh
{
	public Vector3f[] coords;
	public Vector3f[] normals;
	public float[] colorsF;
	public float[] texcoords; //uvcoords
	public float[][] colors;
    public short[] indices;



    public void computeBounds(Vector3f min, Vector3f max)//vec3
    {
        // Starting min at the largest float and max at its negative lets the first coordinate
        // replace both; with no coords they stay at those extremes.
        min.x=Float.MAX_VALUE; min.y=Float.MAX_VALUE; min.z=Float.MAX_VALUE;
        max.x=-Float.MAX_VALUE; max.y=-Float.MAX_VALUE; max.z=-Float.MAX_VALUE;

        for(int i=0; i<coords.length; i++)
        {
            if(min.x > coords[i].x) min.x = coords[i].x;
            if(min.y > coords[i].y) min.y = coords[i].y;
            if(min.z > coords[i].z) min.z = coords[i].z;
            if(max.x < coords[i].x) max.x = coords[i].x;
            if(max.y < coords[i].y) max.y = coords[i].y;
            if(max.z < coords[i].z) max.z = coords[i].z;
        }
    }


	public void generateMeshCoordsRevolve(Vector3f[] polyline, float[][] colorline, int rowWidth, int colLength)
	{
		// One extra column per ring: column rowWidth repeats the start angle so the seam has its
		// own vertices.
		this.coords = new Vector3f[(rowWidth+1)*colLength];
		if(colorline != null)
			colors = new float[coords.length][colorline[0].length];

		// Example: rowWidth 4 gives a 90 degree step, so columns 0 to 4 rotate by 0, -90, -180,
		// -270 and then 0 again.
		float angle = 360.0f/rowWidth;
		Vector3f point;
		Matrix4f mat = new Matrix4f();
		int index = 0;
		for(int i=0; i<colLength; i++)
		{
			for(int j=0; j<=rowWidth; j++)
			{
				// Each ring starts from a fresh copy of polyline point i, which the matrix then
				// rotates in place.
				coords[index] = new Vector3f(polyline[i]);
				point = coords[index];
                index++;
				float curAngle = -angle*j;
				if(j == rowWidth)
					curAngle = 0;
				mat.rotY((float)Math.toRadians(curAngle));
				mat.transformPoint(point);
			}
		}

		if(colorline != null)
		{
			index = 0;
			float[] color;
			// colorline rows need at least three channels; the fourth is copied only when rows
			// have exactly four.
			int colorSize = colorline[0].length;
			for(int i=0; i<colLength; i++)
			{
				for(int j=0; j<=rowWidth; j++)
				{
					color = colors[index];
					color[0] = colorline[i][0];
					color[1] = colorline[i][1];
					color[2] = colorline[i][2];
					if(colorSize == 4)
						color[3] = colorline[i][3];
                    index++;
				}
			}
		}

	}

	/**
	* Builds mesh indices of a quad array for GL_TRIANGLES
	* @param rowLength the number of coords in a row
	* @param colLength the number of coords in a column
	*/
	public void generateMeshIndices(int rowLength, int colLength)
	{
		indices = generateGridIndices(false, rowLength, colLength);
	}

	public static short[] generateGridIndices(boolean equilateral, int rowLength, int colLength)
	{
		// Each cell between two rows and two columns gives two triangles. Example: rowLength 3,
		// colLength 2 gives 4 triangles, 12 indices, with the first cell (0,3,1) and (3,4,1).
		int triangleCount = (rowLength-1)*2*(colLength-1);
		short[] indices = new short[triangleCount*3];
		int offset = 0;
		short iCount = 0;

		for(int j=0; j<colLength-1; j++)
		{
			for(int i=0; i<rowLength-1; i++)
			{
				//triangle 0
				if(j%2!=0 && equilateral)
				{
					indices[offset  ] = iCount;
					indices[offset+1] = (short)(iCount+rowLength);
					indices[offset+2] = (short)(rowLength+1+iCount);
					//triangle 1
					indices[offset+3] = iCount;
					indices[offset+4] = (short)(rowLength+1+iCount);
					indices[offset+5] = (short)(iCount+1);
				}
				else
				{
					indices[offset  ] = iCount;
					indices[offset+1] = (short)(iCount+rowLength);
					indices[offset+2] = (short)(iCount+1);
					//triangle 1
					indices[offset+3] = (short)(iCount+rowLength);
					indices[offset+4] = (short)(rowLength+1+iCount);
					indices[offset+5] = (short)(iCount+1);
				}
				// iCount is the lower-left vertex of the cell; it steps once per cell plus once
				// after each row to skip the last vertex, which starts no cell.
				iCount++;
				offset+=6;
			}
			iCount++;
		}
		return indices;
	}

	public void generateMeshIndicesAndNormals(Vector3f[] coords, int rowLength, int colLength)
	{
		// Adopts the caller's array as the mesh coords; vertex indices are short, so vertex
		// numbers above 32767 cannot be referenced.
		this.coords = coords;
		Vector3f rowNormal0 = new Vector3f();
		Vector3f rowNormal1 = new Vector3f();
		indices = generateGridIndices(false, rowLength, colLength);

		NormalBuilder nBuilder = new NormalBuilder(coords.length);
		int offset = 0;
		int rowOffset = 0;
		for(int j=0; j<colLength-1; j++)
		{
			for(int i=0; i<rowLength-1; i++)
			{
				//calculate normal from vertices
				Vector3f normal0 = new Vector3f();
				Vector3f normal1 = new Vector3f();
				MathUtils.calculateNormalOfTriangle(normal0,
						coords[indices[offset+ 0]], coords[indices[offset+ 1]],coords[indices[offset +2]]);
				MathUtils.calculateNormalOfTriangle(normal1,
						coords[indices[offset+ 3]], coords[indices[offset+ 4]],coords[indices[offset +5]]);

				// Each face normal is added once per corner, so a vertex's average weights every
				// touching triangle equally.
				nBuilder.add(indices[offset +0], normal0);
				nBuilder.add(indices[offset +1], normal0);
				nBuilder.add(indices[offset +2], normal0);
				//triangle 1
				nBuilder.add(indices[offset +3], normal1);
				nBuilder.add(indices[offset +4], normal1);
				nBuilder.add(indices[offset +5], normal1);

				//HACK assume that this mesh will be closed at top and bottom
				if(j == 0)
				{
					Vector3f downNormal = new Vector3f(0,-1,0);
					nBuilder.add(indices[offset+ 0], downNormal);
				}
				// Vertices of the top row (index iCount+rowLength) get a straight-up normal in the
				// same way.
				if(j == colLength-2)
				{
					Vector3f upNormal = new Vector3f(0,1,0);
					nBuilder.add(indices[offset +1], upNormal);
				}

				//HACK assume that this mesh will be closed around
				if(i == 0)
				{
					rowOffset = offset;
					rowNormal0.set(normal0);
					rowNormal1.set(normal1);
				}
				// The last cell's right-hand vertices (indices[offset+2] and indices[offset+4])
				// get a down and an up normal added on every row.
				if(i == rowLength - 2)
				{
					Vector3f downNormal = new Vector3f(0,-1,0);
					nBuilder.add(indices[offset+ 2], downNormal);
					Vector3f upNormal = new Vector3f(0,1,0);
					nBuilder.add(indices[offset +4], upNormal);

					//HACK close adjacent vertices around the mesh
					int lastOffset = offset+4;
					// The right-hand seam vertices receive the first cell's normals and the first
					// cell's left vertices receive this cell's normals, so the duplicated seam
					// columns average the same neighbours on both sides.
					nBuilder.add(indices[lastOffset-2], rowNormal0);
					nBuilder.add(indices[lastOffset-0], rowNormal0);
					nBuilder.add(indices[lastOffset-0], rowNormal1);

					lastOffset = rowOffset;
					nBuilder.add(indices[lastOffset], normal0);
					nBuilder.add(indices[lastOffset], normal1);
					nBuilder.add(indices[lastOffset+1], normal1);

				}
				offset+=6;
			}
		}

		normals = nBuilder.buildAverageNormals();
	}

	/**
	 * Groups normals by vertex position rather than by index, keyed by vector3fHash, so
	 * coordinates with the same hash share one list of normals.
	 */
	public static class VertexMap
	{
		HashMap map;
		public static final int PRIME = 37;

		public VertexMap()
		{
			map = new HashMap();
		}

		public void addNormal(Vector3f vertex, Vector3f normal)
		{
			//check for vertex exists
			Object obj = map.get(vector3fHash(vertex));
			if(obj != null)
			{
				//exists, add normal
				ArrayList list = (ArrayList)obj;
				list.add(normal);
			}
			else
			{
				//create new map item with normal
				ArrayList list = new ArrayList();
				list.add(normal);
				map.put(vector3fHash(vertex), list);
			}
		}

		/**
		 * Looks each coordinate up by the same hash; a coordinate with no entry leaves null in the
		 * output after printing a message.
		 */
		public Vector3f[] buildAverageNormals(Vector3f[] coords)
		{
			int length = coords.length;
			Vector3f[] normalsOut = new Vector3f[length];
			for(int i=0; i<length; i++)
			{
				Object obj = map.get(vector3fHash(coords[i]));
				if(obj != null)
				{
					ArrayList list = (ArrayList)obj;
					normalsOut[i] = new Vector3f();
					NormalBuilder.averageNormals(list, normalsOut[i]);
				}
				else
					System.out.println("ERROR:VertexMap:buildAverageNormals:NULL entry for coord "+coords[i]);
			}
			return normalsOut;
		}

		// low mantissa bits are dropped so nearly equal coords share a hash
		public static int vector3fHash(Vector3f vec)
		{
			int seed = 137;
			// Example: shifting the float bits right by 8 makes values differing only in their low
			// 8 mantissa bits hash the same; the three components are folded in with multiplier
			// 37.
			seed = hash(seed,Float.floatToIntBits(vec.x) >> 8);
			seed = hash(seed,Float.floatToIntBits(vec.y) >> 8);
			seed = hash(seed,Float.floatToIntBits(vec.z) >> 8);
			return seed;
		}

		public static int hash(int seed, int anInt)
		{
			return seed*PRIME + anInt;
		}
	}

	public void generateMeshIndicesAndNormals2(int rowLength, int colLength)
	{
		// Uses the coords already on the mesh, so generateMeshCoordsRevolve or another setter must
		// run first.
		indices = generateGridIndices(false, rowLength, colLength);
		VertexMap vMap = new VertexMap();
		int offset = 0;
		for(int j=0; j<colLength-1; j++)
		{
			for(int i=0; i<rowLength-1; i++)
			{
				//calculate normal from vertices
				Vector3f normal0 = new Vector3f();
				Vector3f normal1 = new Vector3f();
				MathUtils.calculateNormalOfTriangle(normal0,
						coords[indices[offset+0]], coords[indices[offset+1]],coords[indices[offset+2]]);
				MathUtils.calculateNormalOfTriangle(normal1,
						coords[indices[offset+3]], coords[indices[offset+4]],coords[indices[offset+5]]);
				//assign normal to coordinates
				if(!Float.isNaN(normal0.x))
				{
					vMap.addNormal(coords[indices[offset+0]], normal0);
					vMap.addNormal(coords[indices[offset+1]], normal0);
					vMap.addNormal(coords[indices[offset+2]], normal0);
				}
				//triangle 1
				if(!Float.isNaN(normal1.x))
				{
					vMap.addNormal(coords[indices[offset+3]], normal1);
					vMap.addNormal(coords[indices[offset+4]], normal1);
					vMap.addNormal(coords[indices[offset+5]], normal1);
				}
				offset+=6;
			}
		}
		// Because grouping is by position, the seam duplicates from a revolve get the same
		// averaged normal without extra seam handling.
		normals = vMap.buildAverageNormals(coords);
	}

	/**
	 * Works on any existing index list, taking every three indices as a triangle, not only grid
	 * layouts.
	 */
	public void generateNormals()
	{
		VertexMap vMap = new VertexMap();
		int offset = 0;
		int triangles = indices.length/3;
		for(int i=0; i<triangles; i++)
		{
			//calculate normal from vertices
			Vector3f normal0 = new Vector3f();
			MathUtils.calculateNormalOfTriangle(normal0,
					coords[indices[offset+0]], coords[indices[offset+1]],coords[indices[offset+2]]);
			//assign normal to coordinates
			if(!Float.isNaN(normal0.x))
			{
				vMap.addNormal(coords[indices[offset+0]], normal0);
				vMap.addNormal(coords[indices[offset+1]], normal0);
				vMap.addNormal(coords[indices[offset+2]], normal0);
			}
			else
			{
				System.out.println("generateNormals FAILED for indices");
				System.out.print(indices[offset+0]+" ");
				System.out.print(indices[offset+1]+" ");
				System.out.print(indices[offset+2]);
				// A degenerate triangle still adds a zero normal, which leaves the sum unchanged
				// but gives each of its corners a map entry so the lookup later finds one.
				normal0.set(0f,0f,0f);
				vMap.addNormal(coords[indices[offset+0]], normal0);
				vMap.addNormal(coords[indices[offset+1]], normal0);
				vMap.addNormal(coords[indices[offset+2]], normal0);
			}
			offset+=3;
		}
		normals = vMap.buildAverageNormals(coords);
	}

	/**
	 * Generates a set of texture uvs for a rectangular mesh
	 * @param rowLength the number of coords in a row
	 * @param colLength the number of coords in a column
	 * @return the generated uv array
	 */
	public float[] generateUVs(int rowLength, int colLength, float scaleU, float scaleV)
    {
        return generateUVs(rowLength,colLength,scaleU,scaleV,false,false);
    }
	
	/**
	* Generates a set of texture uvs for a rectangular mesh
	* @param rowLength the number of coords in a row
	* @param colLength the number of coords in a column
	* @param rotate rotates the uvs 90 degrees
	*/
	public float[] generateUVs(int rowLength, int colLength, float scaleU, float scaleV, boolean flipU, boolean rotate)
	{
		// u runs across a row and v down the columns, each scaled to 0..1 and then by scaleU and
		// scaleV.
		float[] uvArray = new float[coords.length*3];
		int xIndex = 0;
        int zIndex = 0;
        int uvOffset = 0;

		if(flipU)
			scaleU *= -1;
			
		for(int i=0; i<uvArray.length; i+=3)
        {
			// Example: rowLength 3 gives u of 0, 0.5 and 1 times scaleU along each row before
			// xIndex wraps and zIndex advances.
			uvArray[uvOffset] = (float)xIndex/(rowLength-1) * scaleU;
			uvArray[uvOffset+1] = (float)zIndex/ (colLength-1f) * scaleV;
			// Rotation maps (u, v) to (v, -u), turning the layout by 90 degrees.
			if(rotate)
			{
				float tmp = uvArray[uvOffset];
				uvArray[uvOffset] = uvArray[uvOffset+1];
				uvArray[uvOffset+1] = -tmp;
			}
			uvOffset+=2;
            if(++xIndex >= rowLength)
            {
			    xIndex = 0;
                zIndex++;
            }
        }
		return uvArray;
	}

	public float[] toFloatArrayNormals()
	{
		return toFloatArray(normals);
	}

	public float[] toFloatArrayCoords()
	{
		return toFloatArray(coords);
	}

    public float[] toFloatArrayColors()
	{
		return toFloatArray(colors);
	}
	
	public static float[] toFloatArray(Vector3f[] coords3f)
	{
		// Flattens to x, y, z per vector, three floats each.
		float[] coords = new float[coords3f.length*3];
		int index = 0;
		for(int i=0, length = coords3f.length; i<length; i++)
		{
			coords[index] = coords3f[i].x;
			coords[index+1] = coords3f[i].y;
			coords[index+2] = coords3f[i].z;
			index+=3;
		}
		return coords;
	}
	public static float[] toFloatArray(float[][] coords3f)
	{
		// The first row's length sets the stride: 3 for RGB, 4 for RGBA.
		int colorSize = coords3f[0].length;
		float[] coords = new float[coords3f.length*colorSize];
		int index = 0;
		for(int i=0, length = coords3f.length; i<length; i++)
		{
			coords[index] = coords3f[i][0];
			coords[index+1] = coords3f[i][1];
			coords[index+2] = coords3f[i][2];
			if(colorSize == 3)
				index+=3;
			else if(colorSize == 4)
			{
				coords[index+3] = coords3f[i][3];
				index+=4;
			}
		}
		return coords;
	}
}
