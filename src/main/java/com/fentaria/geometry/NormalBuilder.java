/*
 * Collects face normals for each vertex index and averages them into one unit normal per vertex.
 * Callers first add every face normal to the vertices that face touches, then call one of the
 * buildAverageNormals methods once all faces are in.
 */
package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

public final class NormalBuilder
{
	/**
	 * One list of Vector3f normals per vertex index; the array length fixes the valid index range
	 * 0 to vertCount-1.
	 */
	ArrayList[] ctTable = null;

	public NormalBuilder(int vertCount)
	{
		ctTable = new ArrayList[vertCount];
		int defaultSize = 6;
		for(int i=0; i<ctTable.length; i++)
			ctTable[i] = new ArrayList(defaultSize);
	}
	
	public void add(int index, Vector3f normal)
	{
		ctTable[index].add(normal);
	}
	
	public Vector3f[] buildAverageNormals()
	{
		// Scratch vector reused for each vertex; the copy made into the result keeps entries from
		// sharing it.
		Vector3f normal = new Vector3f();
		Vector3f[] normals = new Vector3f[ctTable.length];
		for(int i=0; i<ctTable.length; i++)
		{
			averageNormals(ctTable[i], normal);
			normals[i] = new Vector3f(normal);
		}
		return normals;
	}

	public void buildAverageNormals(float[] normalArray)
	{
		Vector3f normal = new Vector3f();
		// normalArray must hold at least three floats per vertex, written as x, y, z at index i*3.
		for(int i=0; i<ctTable.length; i++)
		{
			averageNormals(ctTable[i], normal);
			normalArray[(i*3)] = normal.x;
			normalArray[(i*3)+1] = normal.y;
			normalArray[(i*3)+2] = normal.z;
		}
	}

	public static void averageNormals(ArrayList alist, Vector3f normalOut)
	{
		// Sums the normals, then normalizes the total, so faces contributing several times pull
		// the result further toward their direction.
		normalOut.set(0,0,0);
		for(int i=0; i<alist.size(); i++)
		{
			Vector3f normal = (Vector3f)alist.get(i);
			normalOut.add(normal);
		}
		normalOut.normalize();
	}
}
