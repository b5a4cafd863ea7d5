/*
 * A triangle node in an adjacency mesh, linked to three Vertex and three Edge objects that link
 * back to it. Edge.collapseToMidPoint uses getAdjacentEdge and getOppositeEdge to find the
 * neighbours to rewire, replaceEdge to relink the opposite triangle, then removeFromAllVertices,
 * sets mark and removeFromAllEdges to detach the collapsed triangle.
 */
package com.fentaria.geometry;

public final class Triangle
{
	public Edge e1, e2, e3;
	public Vertex v1, v2, v3;
	public boolean mark;
	
	public Triangle()
	{
		mark = false;
		v1 = new Vertex();
		v2 = new Vertex();
		v3 = new Vertex();
	}
	
	
	public String toStringLong()
	{
		return "Triangle: v1: "+v1+" v2: "+v2+" v3: "+v3+"\ne1: "+e1+"\ne2: "+e2+"\ne3: "+e3+"\nmark "+mark;
	}
	
	/**
	 * Counts coordinate pairs that are equivalent: 0 means all three corners differ, 1 means
	 * exactly two coincide, and a count of 3 (all corners equal) is folded to 2, so the result is
	 * 0, 1 or 2.
	 */
	public int classify()
	{
		int type = 0;
		if(v1.coord.isEquivalent(v2.coord))
			type++;
		if(v2.coord.isEquivalent(v3.coord))
			type++;
		if(v3.coord.isEquivalent(v1.coord))
			type++;
		if(type == 3)
			type = 2;
		return type;
	}
	
	/**
	* Removes this triangle from all instances of vertices to which it is currently
	* reference. All instances of edges referencing this triangle must be removed or
	* replaced using any collapse method first.
	*
	*/
	public void removeFromAllVertices()
	{
		if(mark)
		{
		}
		// Each vertex drops this triangle from its own list before the links here are cleared, so
		// vertices stop reaching a triangle that is being removed.
		if(v1 != null)
			v1.triangles.remove(this);
		if(v2 != null)
			v2.triangles.remove(this);
		if(v3 != null)
			v3.triangles.remove(this);
		v1 = null;
		v2 = null;
		v3 = null;
	}
	
	public void removeFromAllEdges()
	{
		// clearTriangle only nulls whichever side of the edge points at this triangle, leaving the
		// other neighbour linked.
		if(e1 != null)
			e1.clearTriangle(this);
		if(e2 != null)
			e2.clearTriangle(this);
		if(e3 != null)
			e3.clearTriangle(this);
		e1 = null;
		e2 = null;
		e3 = null;
	}
	
	
	public boolean replaceVertex(Vertex match, Vertex replacement)
	{
		boolean ret = true;
		if(v1 == match)
			v1 = replacement;
		else if(v2 == match)
			v2 = replacement;
		else if(v3 == match)
			v3 = replacement;

		// Edges are updated as well so their endpoints stay consistent with the triangle's corners
		// after a merge.
		if(e1 != null)
			e1.replaceVertex(match, replacement);
		if(e2 != null)
			e2.replaceVertex(match, replacement);
		if(e3 != null)
			e3.replaceVertex(match, replacement);
		
			
		return ret;
	}
	
	public boolean replaceEdge(Edge match, Edge replacement)
	{
		boolean ret = true;
		if(e1 == match)
			e1 = replacement;
		else if(e2 == match)
			e2 = replacement;
		else if(e3 == match)
			e3 = replacement;
		else
			ret = false;
		return ret;
	}
	
	public Edge getAdjacentEdge(Edge edge)
	{
		// Matches by reference on edge.v1 only: the first other edge sharing that vertex is the
		// one adjacent at it.
		if(e1 != null && e1 != edge && (e1.v1 == edge.v1 || e1.v2 == edge.v1))
			return e1;
		else if(e2 != null && e2 != edge && (e2.v1 == edge.v1 || e2.v2 == edge.v1))
			return e2;
		else if(e3 != null && e3 != edge && (e3.v1 == edge.v1 || e3.v2 == edge.v1))
			return e3;
		else
		{
			System.out.println("getAdjacentEdge null edge "+edge);
			System.out.println("getAdjacentEdge null e1   "+e1);
			System.out.println("getAdjacentEdge null e2   "+e2);
			System.out.println("getAdjacentEdge null e3   "+e3);
			return null;
		}
	}
	
	public Edge getOppositeEdge(Edge edge)
	{
		// The first other edge that does not touch edge.v1; in a well-formed triangle that is the
		// edge meeting edge.v2.
		if(e1 != null && e1 != edge && (e1.v1 != edge.v1 && e1.v2 != edge.v1))
			return e1;
		else if(e2 != null && e2 != edge && (e2.v1 != edge.v1 && e2.v2 != edge.v1))
			return e2;
		else if(e3 != null && e3 != edge && (e3.v1 != edge.v1 && e3.v2 != edge.v1))
			return e3;
		else
			return null;
	}
	
	public Vertex getOppositeVertex(Edge edge)
	{
		// The mapping pairs e1 with v3, e2 with v1 and e3 with v2, so edges must be stored in that
		// order relative to the corners.
		if(e1 == edge)
			return v3;
		else if(e2 == edge)
			return v1;
		else if(e3 == edge)
			return v2;
		return null;
	}
}
