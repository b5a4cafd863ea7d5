/*
 * Scene node for a joint that owns a child node named after it with an ".ANIM" suffix; the copy
 * constructor copies that child too.
 */
package com.fentaria.scene.animation;

import com.fentaria.scene.Node;

public class JointNode extends com.fentaria.scene.Node {

	public JointNode(JointNode node) {
		super(node);
		animationNode = new Node(node.animationNode);
		addChild(animationNode);
	}

	public JointNode(String name) {
		super(name);
		animationNode = new Node(name + (".ANIM"));
		addChild(animationNode);
	}

	public Node animationNode = null;
	
	
}
