/*
 * Submits each PolygonMesh a traversal reaches, whether it is the node itself or a MeshInstance's
 * geometry, then frees its polygon data and mesh buffers unless the matching constructor flag says
 * to keep them; children are always visited.
 */
package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;
import com.fentaria.scene.geometry.MeshInstance;
import com.fentaria.scene.geometry.PolygonMesh;

public final class PolygonMeshAssemblingProcessor implements NodeProcessor {

	private boolean keepPolyonMeshData;
	private boolean keepMeshData;

	public PolygonMeshAssemblingProcessor(boolean keepPolyonMeshData, boolean keepMeshData) {
		this.keepPolyonMeshData = keepPolyonMeshData;
		this.keepMeshData = keepMeshData;
	}
	
	public boolean processNode(Node currentNode) {

		PolygonMesh mesh = null;
		if (currentNode instanceof PolygonMesh) {
			mesh = (PolygonMesh) currentNode;
		} else if (currentNode instanceof MeshInstance) {
			mesh = ((MeshInstance) currentNode).getGeometry();
		}
		
		if (mesh != null) {
			
			mesh.submit();
			
			// This runs after submit, so the polygon data is cleared only once it has been
			// submitted, and further geometry submission is then switched off.
			if (!this.keepPolyonMeshData) {
				mesh.clear(true, false);
				mesh.setSubmitGeometry(
						   false);
			}
			
			if (!this.keepMeshData) {
				mesh.getGeometry().clearBuffers();
			}
		}
		
		return true;
	}

}
