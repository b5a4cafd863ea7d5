package com.fentaria.collision;

import com.fentaria.utils.Ray;

import java.util.List;

/**
 * Utility for ray collision tests against the collision octrees of hit caches.
 */

final public class CollisionReactionUtil {

		
		/**
		 * Processes a List of CollisionTriangleCaches by collecting the octree leaves of each cache hit by the ray
		 * and handing them to the picking triangle handler.
		 * @param hitList The list of CollisionTriangleCaches to check
		 * @param ray The ray for collision check
		 * @param pth The handler that performs the ray to triangle tests
		 * @return The result of the handler for the last cache processed.
		 */
		public static boolean rayToTriangles(List hitList, Ray ray, PickingTriangleHandler pth){
			boolean collided = false;
			// Clears the handler's flag before testing; with an empty list nothing else runs and
			// false is returned.
			pth.setCollided(collided);
			
			int listSize = hitList.size();
			for(int listCount = 0; listCount < listSize; listCount++){
				CollisionTriangleCache ctc = (CollisionTriangleCache)hitList.get(listCount);
				CollisionGroup cg = ctc.collisionGroup;
			
				//set local collision ray			
				pth.setRay(ray, ctc.transformInverse);
				
				// preflatten the octree to a list for speed.
				List<CollisionTriangle> leafs = pth.getOctreeLeafScratch();
				// The scratch list is reused, so leaves from the previous cache are cleared first.
				leafs.clear();
				CollisionUtil.collectPickingOcttreeLeafs(pth.getRay(), cg, leafs);
				
				//process all of the triangles collected from the preflattened octree
				collided = pth.processTriangle(ctc, leafs);
				
			}
			
			return collided;

		}
}
