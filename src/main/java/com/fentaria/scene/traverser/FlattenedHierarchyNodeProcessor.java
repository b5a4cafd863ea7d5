package com.fentaria.scene.traverser;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;

/**
 * Flattens inherited scene graph data into each node of a branch, outside the per-frame
 * SceneGraphUpdater pass: every transform gets its world matrix built from its parent's world
 * matrix and, if asked for, selected flags are inherited from the parent.
 * <p>
 * Meant for TreeTraverser.breadthFirst, which hands every parent over before its children. The
 * branch root is flattened against the world matrix of its own parent (the nearest ancestor that
 * has a transform), or against the identity when it has none. Nodes without a transform are
 * skipped; their children use the next ancestor up.
 */
public class FlattenedHierarchyNodeProcessor implements NodeProcessor
{
    private static final long serialVersionUID = 1L;

    /** Flag bit: a node under a renderStop parent becomes renderStop too. */
    public static final int INHERIT_RENDER_STOP = 1;
    /** Flag bit: a node under a collisionStop parent becomes collisionStop too. */
    public static final int INHERIT_COLLISION_STOP = 2;
    /** Flag bit: a node under a cullOverride parent becomes cullOverride too. */
    public static final int INHERIT_CULL_OVERRIDE = 4;

    private final int inheritedFlags;
    private final boolean clearDirty;
    private final Matrix identity = new Matrix();

    /**
     * @param inheritedFlags INHERIT_* bits of the flags to copy down from the parents; 0 leaves
     *            all flags as they are
     * @param clearDirty true to clear each transform's dirty flag once its world matrix is built;
     *            false keeps the flags, so the next SceneGraphUpdater pass still rebuilds the
     *            bounds of the changed nodes
     */
    public FlattenedHierarchyNodeProcessor(int inheritedFlags, boolean clearDirty)
    {
        this.inheritedFlags = inheritedFlags;
        this.clearDirty = clearDirty;
        identity.setIdentity();
    }

    /**
     * @return always true, so the whole branch is flattened
     */
    public boolean processNode(Node currentNode)
    {
        final Node parent = currentNode.getParent();

        if (currentNode.transform != null)
        {
            currentNode.transform.buildWorldMatrix(getParentWorldMatrix(currentNode));
            if (clearDirty)
            {
                currentNode.transform.dirty = false;
            }
        }

        if (parent != null && inheritedFlags != 0)
        {
            if ((inheritedFlags & INHERIT_RENDER_STOP) != 0 && parent.renderStop)
            {
                currentNode.renderStop = true;
            }
            if ((inheritedFlags & INHERIT_COLLISION_STOP) != 0 && parent.collisionStop)
            {
                currentNode.collisionStop = true;
            }
            if ((inheritedFlags & INHERIT_CULL_OVERRIDE) != 0 && parent.cullOverride)
            {
                currentNode.cullOverride = true;
            }
        }
        return true;
    }

    private Matrix getParentWorldMatrix(Node node)
    {
        Node ancestor = node.getParent();
        while (ancestor != null && ancestor.transform == null)
        {
            ancestor = ancestor.getParent();
        }
        return (ancestor == null) ? identity : ancestor.transform.getWorldMatrix();
    }
}
