package com.fentaria.geometry;

/**
 * Joins two vertices and up to two triangles; either side may be null on an open boundary. mod is
 * set only by collapseToMidPoint.
 */
public final class Edge
{
	public Vertex v1;
	public Vertex v2;
	public Triangle triLeft, triRight;
	public boolean mod;
	
	
	public Edge()
	{
		mod = false;
		v1 = new Vertex();
		v2 = new Vertex();
	}
	
	/**
	* Clears edge reference to triangle if the triangle matches
	* @param triIn the triangle reference to look for
	* @return true if the edge was adjacent to the given triangle, otherwise false
	*/
	public boolean clearTriangle(Triangle triIn)
	{
		boolean ret = true;
		// Left is tested before right, so if both sides hold the same triangle only triLeft is
		// cleared.
		if(triLeft == triIn)
			triLeft = null;
		else if(triRight == triIn)
			triRight = null;
		else
			ret = false;
		return ret;
	}
	
	/**
	* Removes all of this instances links to other instances of Triangle, Edge or Vertex
	*/
	public void clear()
	{
		v1 = null;
		v2 = null;
		triLeft = null;
		triRight = null;
	}
	
	public boolean replaceVertex(Vertex match, Vertex replacement)
	{
		boolean ret = true;
		if(v1 == match)
			v1 = replacement;
		else if(v2 == match)
			v2 = replacement;
		else
			ret = false;
		return ret;
	}
	
	/**
	* Collapses this edge down to the mid point between it's two vertices.
	* Removes all links which are no longer reachable and merges the
	* triangle vertex lists.
	*/
	public void collapseToMidPoint()
	{
		// Each side's adjacent edge takes over the opposite edge's outer neighbour, so the mesh
		// stays linked after the side triangle is dropped.
		if(triRight != null)
		{
			Edge edgeAdjR = triRight.getAdjacentEdge(this);
			Edge edgeOppR = triRight.getOppositeEdge(this);
			Triangle triOppR = null;
			if(edgeOppR != null)
			{
				if(edgeOppR.triLeft == triRight)
					triOppR = edgeOppR.triRight;
				else
					triOppR = edgeOppR.triLeft;
			}
			
			if(edgeAdjR != null)
			{
				if(edgeAdjR.triLeft == triRight)
					edgeAdjR.triLeft = triOppR;
				else
					edgeAdjR.triRight = triOppR;
				if(triOppR != null)
					if(!triOppR.replaceEdge(edgeOppR, edgeAdjR))
						System.out.println("ERROR:triOpp.replaceEdge:: failed to match edge RIGHT");
			}
			// Vertices are detached first. removeFromAllEdges then clears this edge's own
			// reference to the triangle, so triLeft below is read after that change.
			triRight.removeFromAllVertices();
			triRight.mark = true;	
			triRight.removeFromAllEdges();
			
		}
		if(triLeft != null)
		{
			Edge edgeAdjL = triLeft.getAdjacentEdge(this);
			Edge edgeOppL = triLeft.getOppositeEdge(this);
	
			Triangle triOppL = null;
			if(edgeOppL != null)
			{
				if(edgeOppL.triLeft == triLeft)
					triOppL = edgeOppL.triRight;
				else
					triOppL = edgeOppL.triLeft;
			}

			if(edgeAdjL != null)
			{
				if(edgeAdjL.triLeft == triLeft)
					edgeAdjL.triLeft = triOppL;
				else
					edgeAdjL.triRight = triOppL;
				if(triOppL != null)
					if(!triOppL.replaceEdge(edgeOppL, edgeAdjL))
						System.out.println("ERROR:triOpp.replaceEdge:: failed to match edge LEFT");
			}
			triLeft.removeFromAllVertices();
			triLeft.mark = true;
			triLeft.removeFromAllEdges();
		}
		//merge vertices
		v1.merge(v2);
		// The midpoint is the average, e.g. (0,0,0) and (2,4,0) give (1,2,0). v2 gets the same
		// point so anything still holding v2 sees it.
		v1.coord.add(v2.coord);
		v1.coord.scale(0.5f);
		v2.coord.set(v1.coord);
		mod = true;
	}
	
	/**
	 * No null checks here: tri needs an adjacent and an opposite edge, and the opposite edge needs
	 * a triangle on its far side. tri stays linked to its edges.
	 */
	public void collapseTriangle(Triangle tri)
	{
		Edge edgeAdj = tri.getAdjacentEdge(this);
		Edge edgeOpp = tri.getOppositeEdge(this);
		Triangle triOpp;
		if(edgeOpp.triLeft == tri)
			triOpp = edgeOpp.triRight;
		else
			triOpp = edgeOpp.triLeft;
		if(edgeAdj.triLeft == tri)
			edgeAdj.triLeft = triOpp;
		else
			edgeAdj.triRight = triOpp;
		triOpp.replaceEdge(edgeOpp, edgeAdj);
		tri.removeFromAllVertices();
		tri.mark = true;
	}
	
	public String toString()
	{
		return "Edge: v1: "+v1+" v2: "+v2+" triL: "+triLeft+" triR:"+triRight+" mod: "+mod;
	}
			
}
