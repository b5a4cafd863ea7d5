/*
 * Gathers every ShapeNode a traversal visits into the public shapeNodes list, in visiting order,
 * and never prunes any children.
 */
package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;

import java.util.ArrayList;
import java.util.List;

public class CollectShapeNodeProcessor implements NodeProcessor {

	public final List<ShapeNode> shapeNodes = new ArrayList<ShapeNode>();
	
	public boolean processNode(Node currentNode) {
		
		if (currentNode instanceof ShapeNode) {
			shapeNodes.add((ShapeNode) currentNode);
		}
		
		return true;
	}

}
