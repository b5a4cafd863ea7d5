/*
 * Walks a Node tree through its children lists breadth-first, pre-order or post-order, calling a
 * NodeProcessor on each node. In the first two walks, a false result skips that node's children.
 */
package com.fentaria.scene.traverser;

import com.fentaria.scene.Node;

import java.util.ArrayList;
import java.util.List;

public final class TreeTraverser {

	/**
	 * Queue shared by every breadthFirst call; the method is synchronized because each call clears
	 * and reuses it.
	 */
	static List<Node> list = new ArrayList<Node>(20);

	public synchronized static void breadthFirst(Node root, NodeProcessor processor) {
		list.clear();
		list.add(root);
		while (list.size() > 0) {
			// Taking from the front keeps first-in, first-out order, so nodes are visited level by
			// level.
			Node current = list.remove(0);
			if (processor.processNode(current)) {
				list.addAll(current.children);
			}
		}
	}

	public static void depthFirstPre(Node root, NodeProcessor processor) {
		if (!processor.processNode(root)) return;
		List<Node> list = root.children;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			depthFirstPre(list.get(i), processor);
		}
	}

	/**
	 * This method ignores the return boolean flag from {@link NodeProcessor#processNode}.
	 */
	public static void depthFirstPost(Node root, NodeProcessor processor) {
		List<Node> list = root.children;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			depthFirstPost(list.get(i), processor);
		}
		processor.processNode(root);
	}
}
