package com.fentaria.collision;

import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;

/**
 * This class handles traversing the scene graph. This class is not used by
 * anything outside the collision utility, it's made public for customization of
 * the collision utility.
 * 
 */
public final class SceneGraphTraverser
{
    /**
     * This method will traverse the scene graph and call the <code>visitor</code> interface
     * on Nodes and ShapeNodes.
     * @param node the node to start at.
     * @param visitor the visitor to accept.
     * @return <code>true</code> if the visitor returned <code>true</code>, else <code>false</code>
     */
    public static boolean traverse (Node node, NodeVisitor visitor)
    {
        return traverseRec(node, visitor);
    }

    /**
     * @param node
     * @param visitor
     * @return <code>true</code> if the visitor returned <code>true</code>, else <code>false</code>
     */
    private static boolean traverseRec (Node node, NodeVisitor visitor)
    {
        boolean hitOut = false;
        // A node with collisionStop set is skipped together with its whole subtree and reports no
        // hit.
        if (!node.collisionStop)
        {
            // Bounds are checked at the shape level since the composition of a
            // shape node determines its bounds.

            if (node instanceof ShapeNode)
            {
                // Shape nodes are treated as leaves: their children are not traversed, and
                // visitEnter and visitLeave are not called for them.
                hitOut = visitor.visit ((ShapeNode) node);
            }
            else
            {
                if (visitor.visitEnter (node))
                {
                    Node[] list = node.childrenArray;
                    // A null childrenArray is treated as having no children.
                    if (list != null)
                    {
                        int size = list.length;
                        for (int i = 0; i < size; i++)
                        {
                            // There is no early exit: every child is visited even after a hit, so
                            // every hit shape gets collected.
                            if (traverseRec (list[i], visitor))
                            {
                                hitOut = true;
                            }
                        }
                    }
                }
                // visitLeave runs even when visitEnter returned false. A true result counts as a
                // hit, and PickingVisitor always returns true, so with it every inner node that is
                // not stopped reports a hit.
                if (visitor.visitLeave (node))
                {
                    hitOut = true;
                }
            }
        }
        return (hitOut);
    }

    /**
     * Callback interface for visiting the scene graph.
     * 
     */
    public interface NodeVisitor
    {
        /**
         * Visit a shape node.
         * @return <code>true</code> if the shape was hit, else <code>false</code>
         */
        public boolean visit (ShapeNode meshNode);

        /**
         * Return 'false' to skip the children of this node.
         * @param node 
         * @return <code>true</code> if the children should be visited, else <code>false</code>
         */
        public boolean visitEnter (Node node);

        /**
         * Called after the children of a node have been handled.
         * @param node 
         * @return <code>true</code> if the node counts as a hit, else <code>false</code>
         */
        public boolean visitLeave (Node node);
    }
}
