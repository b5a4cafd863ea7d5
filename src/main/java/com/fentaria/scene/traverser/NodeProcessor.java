package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;

import java.io.Serializable;

/**
 * Having such a NodeProcessor interface allows a variety of {@link Node} operations without the
 * need to traverse a {@link Node} tree again and again. But still do only one traverse. 
 */
public interface NodeProcessor extends Serializable {
	
	/**
	 * 
	 * @param currentNode {@link Node} that is just processed.
	 * -- Method should check the type of the {@link Node} and ignore the current node if nothing is 
	 * to be done.
	 * 
	 * @return <code>false</code> only in the case, where the children of the current {@link Node}
	 * should not be traversed. 
	 * 
	 */
	boolean processNode(Node currentNode);

}
