package com.fentaria.cosmic.terrain;

import com.fentaria.vecmath.Vector2i;

import java.util.ArrayList;
import java.util.Arrays;

public class SkeletonNode
{
    static final int MAXIMUM = 3;
    public SkeletonNode parent;
    public DistancePoint point;
    int type = 0;
    boolean mark = false;
    ArrayList<SkeletonNode> children = new ArrayList<SkeletonNode>();
    Vector2i tmpVec = new Vector2i();

    /**
     * 
     * @param child
     */
    public void addChild(SkeletonNode child)
    { 
        // make this node the child's parent
        child.parent = this;
        children.add(child);
    }
    
    /**
     * set the parent of this child to null
     * @param node - child node
     */
    public void removeChild(SkeletonNode node)
    { 
        // clear the child's parent 
        node.parent = null;
        children.remove(node);
    }
        
    public void removeChild(int i)
    {
        // clear the child's parent 
        children.remove(i).parent = null;
    }

    /**
     * 
     * @param index
     * @param child
     */
    public void setChild(int index, SkeletonNode child)
    { 
        child.parent = this;
        children.set(index, child);
    }

    public boolean isBranch()
    {
        return children.size() > 1;
    }

    /**
     * 
     * @param radius - the graph is less likely to be simplified if the radius is less than one
     */
    public void simplifySkeleton(float radius)
    {
        /*
         * mark this node if it is at a maximum distance from parent
         */
        if (parent != null)
        {
            if (parent.point.distance < point.distance)
            {
                // determine if this is a local maximum
                boolean max = true;
                for (int i = 0; i < children.size(); i++)
                {
                    SkeletonNode child = children.get(i);
                    if (child.point.distance >= point.distance)
                    {
                        max = false;
                        break;
                    }
                }
                if (max)
                {
                    type = MAXIMUM;
                }
            }
        }
        else
        {
            // the root node is always a maximum
            type = MAXIMUM;
        }
        /*
         * simplify graph if the point is in an area of constant distance from edge
         */
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            SkeletonNode branch = child.getNextBranch(point, radius);
            if (branch == null)
            {
                System.out.println("REPLACING NODE WITH NULL");
                // NOTE: this also removes that node from the list
                removeChild(i);
                i--;
            }
            else
            {
                System.out.println("REPLACING NODE");
                setChild(i, branch);
                branch.simplifySkeleton(radius);
            }
        }
    }

    public SkeletonNode getNextBranch(DistancePoint dPoint, float radius)
    {
        SkeletonNode node = this;
        mark = true;
        // only traverse tips
        if (!isBranch())
        {
            if (children.size() == 0)
            {
                node = null;
            }
            else
            {
                System.out.println("GET NEXT NODE " + children.size());
                SkeletonNode out = null;
                SkeletonNode child = children.get(0);
                if (child.point.point.distance(dPoint.point) < dPoint.distance * radius)
                {
                    SkeletonNode childOut = child.getNextBranch(dPoint, radius);
                    if (childOut != null)
                    {
                        out = childOut;
                    }
                    node = out;
                }
            }
        }
        return node;
    }

    public SkeletonNode getNextBranch()
    {
        SkeletonNode out = this;
        mark = true;
        // only traverse tips
        if ((!isBranch()) && (children.size() != 0))
        {
            System.out.println("GET NEXT NODE " + children.size());
            out = null;
            SkeletonNode child = children.get(0);
            SkeletonNode childOut = child.getNextBranch();
            if (childOut != null)
            {
                out = childOut;
            }
        }
        return out;
    }

    /**
     * removes leaf nodes from node tree
     * @return - true if this node should be pruned
     */
    public boolean pruneAllLeafNodes()
    {
        boolean prune = false;
        int size = children.size();
        // check if this node is a leaf node, if so we prune here (by returning true)
        if (size == 0)
        {
            prune = true;
        }
        else
        {
            for (int i = 0; i < children.size(); i++)
            {
                prune = children.get(i).pruneAllLeafNodes();
                if (prune)
                {
                    removeChild(i);
                    i--;
                }
            }
            // if there is more than one branch then node is not a "root" node to prune
            if (size > 1)
            {
                prune = false;
            }
        }
        return prune;
    }

    /**
     * collect the start and end nodes of each branch below this node
     * @param onlyLeafNodes
     */
    public ArrayList collectBranches(boolean onlyLeafNodes)
    {
        ArrayList branches = new ArrayList();
        collectBranch(branches, onlyLeafNodes);
        return branches;
    }

    public void collectBranch(ArrayList branches, boolean onlyLeafNodes)
    {
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            SkeletonNode branch = child.getNextBranch();
            if (!onlyLeafNodes || 
               (onlyLeafNodes && (branch.children.size() == 0)))
            {
                SkeletonNode [] stend = new SkeletonNode [] {child, branch};
                branches.add(stend);
            }
            branch.collectBranch(branches, onlyLeafNodes);
        }
    }

    /**
     * 
     * @param indent
     */
    public void dumpGraph(int indent)
    {
        System.out.println(getSpaces(indent) + this + " " + mark);
        indent += 4;
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            child.dumpGraph(indent);
        }
    }

    /**
     * 
     * @param indent
     */
    public void dumpMarked(int indent)
    {
        if (mark)
        {
            System.out.println(getSpaces(indent) + this + " " + mark);
            indent += 4;
            for (int i = 0; i < children.size(); i++)
            {
                SkeletonNode node = children.get(i);
                node = children.get(i);
                node.dumpMarked(indent);
            }
        }
    }
    
    public ArrayList getMarkedNodes()
    {
        ArrayList list = new ArrayList();
        getMarkedNodes(list);
        return list;
    }
    
    /**
     * 
     * @param list 
     */
    public void getMarkedNodes(ArrayList list)
    {
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            if (child.mark)
            {
                child.getMarkedNodes(list);
                list.add(child);
            }
        }
    }
    
    /**
     * mark the longest path below this node and clear the marks on the rest
     * @return 
     */
    public float markLongestNodes()
    {
        float longestLength = 0.0f;
        SkeletonNode longestChild = null;
        mark = true;
        tmpVec.set(point.point);
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            float childLength = child.markLongestNodes();
            childLength += tmpVec.distance(child.point.point);
            if (childLength > longestLength)
            {
                longestLength = childLength;
                longestChild = child;
            }
        }
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            if (child == longestChild)
            {
                longestChild.mark = true;
            }
            else
            {
                child.clearMarks();
            }
        }
        return longestLength;
    }
    
    public void clearMarks()
    {
        mark = false;
        for (int i = 0; i < children.size(); i++)
        {
            SkeletonNode child = children.get(i);
            child.clearMarks();
        }
    }
    
    /**
     * 
     * @param length
     * @return 
     */
    private String getSpaces(int length)
    {
        char [] bytes = new char [length];
        Arrays.fill(bytes, ' ');
        return new String(bytes);
    }
}
