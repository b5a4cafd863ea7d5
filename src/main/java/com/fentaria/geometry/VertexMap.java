/*
 * Merges triangle corners and sides that share coordinates into shared Vertex and Edge objects, so
 * neighbouring triangles can be found through them. buildTopoogy first swaps each corner for the
 * stored vertex with the same hash and records the triangle on it, then does the same for the
 * three sides, filling each edge's left slot and then its right slot. Both maps are keyed only by
 * an int hash of the coordinates, never by the coordinates themselves. compactAndIndexifyVec works
 * on its own: it builds an indexed vertex buffer by comparing coordinates directly.
 */
package com.fentaria.geometry;

import com.fentaria.vecmath.Vector3f;

import java.util.HashMap;

/**
 * Holds all vertices and sets up topology, the hashtable prevents duplicate vertices
 * 
 */

public class VertexMap {

	public HashMap map;

	public HashMap eMap;

	public int edgeCount = 0;

	public VertexMap() {

		map = new HashMap();

		eMap = new HashMap();

	}

	/**
	 * The first vertex stored under a hash becomes the shared one, and any later vertex with the
	 * same hash is replaced by it.
	 */
	public Vertex get(Vertex v) {

		int hash = vector3fHash(v.coord);
		Object obj = map.get(hash);
		if (obj != null) {
			if ((v.coord.isEquivalent(((Vertex) obj).coord)) == false) {
				// hash collision with a different coordinate, the stored vertex is used anyway
			}
			v = (Vertex) obj;
		} else {
			map.put(hash, v);
		}
		return v;
	}

	public Edge get(Edge e) {

		// edgeHash depends on order, so the reverse key is also tried; a neighbour's side C→B then
		// finds the edge stored as B→C.
		Object obj = eMap.get(edgeHash(e.v1.coord, e.v2.coord));

		if (obj != null) {

			e = (Edge) obj;

		} else {

			obj = eMap.get(edgeHash(e.v2.coord, e.v1.coord));

			if (obj != null) {

				e = (Edge) obj;

			} else {

				// A new edge is stored only under its own v1→v2 key.
				eMap.put(edgeHash(e.v1.coord, e.v2.coord), e);

			}

		}

		return e;

	}

	public static final int PRIME = 37;

	/**
	 * The right shifts by 8, 7 and 6 drop that many low bits of each float, so coordinates that
	 * differ only in those bits produce the same key.
	 */
	public static int edgeHash(Vector3f v1, Vector3f v2) {

		int result = 137;

		result = hash(result, Float.floatToIntBits(v1.x) >> 8);
		result = hash(result, Float.floatToIntBits(v1.y) >> 7);
		result = hash(result, Float.floatToIntBits(v1.z) >> 6);

		result = hash(result, Float.floatToIntBits(v2.x) >> 8);
		result = hash(result, Float.floatToIntBits(v2.y) >> 7);
		result = hash(result, Float.floatToIntBits(v2.z) >> 6);

		return result;
	}

	/**
	 * Each component loses its low 7 bits, so two vertices whose floats differ only in those bits
	 * are merged by get(Vertex).
	 */
	public static int vector3fHash(Vector3f v) {
		int result = 137;
		result = hash(result, (Float.floatToIntBits(v.x)) >> 7);
		result = hash(result, (Float.floatToIntBits(v.y)) >> 7);
		result = hash(result, (Float.floatToIntBits(v.z)) >> 7);
		return result;
	}

	/**
	 * The int arithmetic wraps on overflow, so large keys simply become different ints.
	 */
	public static int hash(int c, int i) {
		return PRIME * c + i;
	}

	/**
	 * Corners are made shared before the sides are built, so each edge refers to the shared
	 * vertices; the sides follow the winding v1→v2, v2→v3, v3→v1.
	 */
	public void buildTopoogy(Triangle t) {

		t.v1 = get(t.v1);
		t.v1.triangles.add(t);

		t.v2 = get(t.v2);
		t.v2.triangles.add(t);

		t.v3 = get(t.v3);
		t.v3.triangles.add(t);
		
		t.e1 = makeConnectedEdge(t, t.v1, t.v2);

		t.e2 = makeConnectedEdge(t, t.v2, t.v3);

		t.e3 = makeConnectedEdge(t, t.v3, t.v1);

	}

	/**
	 * The first triangle to claim an edge becomes triLeft and the second becomes triRight;
	 * edgeCount goes up on every call, including when an existing edge is returned, so it counts
	 * triangle sides.
	 */
	public Edge makeConnectedEdge(Triangle t, Vertex v1, Vertex v2) {

		Edge e = new Edge();

		e.v1 = v1;

		e.v2 = v2;

		e = get(e);

		if (e.triLeft == null) {

			e.triLeft = t;

		} else if (e.triRight == null) {

			e.triRight = t;

		} else {

			System.out.println("ERROR: Edge faces filled!");

		}

		edgeCount++;

		return e;

	}

	// Makes indexed vertex buffer and face indices

	public static Vector3f[] compactAndIndexifyVec(Triangle t[],
			short faceIndices[]) {

		// faceIndices must hold at least 3 × t.length entries, and the three slots of a null
		// triangle are left unchanged; indices are shorts, so the distinct vertex count must stay
		// below 32768.
		boolean found = false;

		short vecBufferCount = 0;

		// This is the size for the worst case, where no two corners are equivalent.
		Vector3f vecBuffer[] = new Vector3f[t.length * 3];

		// Allocate space for vertices

		for (int i = 0; i < vecBuffer.length; i++) {

			vecBuffer[i] = new Vector3f();

		}

		// Example: triangles A,B,C and C,B,D give the buffer A,B,C,D and the indices 0,1,2,2,1,3.
		for (int i = 0; i < t.length; i++) {

			if (t[i] != null) {

				/* V1 or P1 */

				found = false;

				for (short i2 = 0; i2 < vecBufferCount; i2++) {

					if (t[i].v1.coord
							.isEquivalent(vecBuffer[i2])) {

						faceIndices[i * 3] = i2;

						found = true;

						break;

					}

				}

				if (found == false) {

					vecBuffer[vecBufferCount].set(t[i].v1.coord);

					faceIndices[i * 3] = vecBufferCount;

					vecBufferCount++;

				}

				/* V2 or P2 */

				found = false;

				for (short i2 = 0; i2 < vecBufferCount; i2++) {

					if (t[i].v2.coord
							.isEquivalent(vecBuffer[i2])) {

						faceIndices[i * 3 + 1] = i2;

						found = true;

						break;

					}

				}

				if (found == false) {

					vecBuffer[vecBufferCount].set(t[i].v2.coord);

					faceIndices[i * 3 + 1] = vecBufferCount;

					vecBufferCount++;

				}

				/* V3 or P3 */

				found = false;

				for (short i2 = 0; i2 < vecBufferCount; i2++) {

					if (t[i].v3.coord.isEquivalent(vecBuffer[i2])) {

						faceIndices[i * 3 + 2] = i2;

						found = true;

						break;

					}

				}

				if (found == false) {

					vecBuffer[vecBufferCount].set(t[i].v3.coord);

					faceIndices[i * 3 + 2] = vecBufferCount;

					vecBufferCount++;

				}

			}

		}

		/* Compact the vertex buffer */

		Vector3f vertexCoords[] = new Vector3f[vecBufferCount];

		// Only the filled part of the buffer is copied into the returned array.
		for (short i2 = 0; i2 < vecBufferCount; i2++) {

			vertexCoords[i2] = new Vector3f();

			vertexCoords[i2].set(vecBuffer[i2]);

		}

		return vertexCoords;
	}
}
