/*
 * A mesh vertex holding its position, an index and a list of the triangles that use it. merge
 * moves another vertex's triangles, and their edges, onto this one when an edge collapses.
 */
package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;

public final class Vertex
{
	public Vector3f coord;
	public int index;
	public ArrayList triangles;
	
	public Vertex()
	{
		index = -1;
		triangles = new ArrayList();
	}
	
	public void merge(Vertex vertIn)
	{
		// Redirects every triangle of vertIn, including its edges, to this vertex before taking
		// over vertIn's triangle list.
		for(int i=0; i<vertIn.triangles.size(); i++)
		{
			Triangle tri = (Triangle)vertIn.triangles.get(i);
			if(!tri.replaceVertex(vertIn, this))
			{}
		}
		triangles.addAll(vertIn.triangles);
	}
}
