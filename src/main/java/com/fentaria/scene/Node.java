package com.fentaria.scene;

import com.fentaria.scene.traverser.FlattenedHierarchyNodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base scene graph Node class. I decided to make the Node class a concrete class so that the user doesn't have to ALWAYS subclass a node. When using scene instances, they can simply compose a stack of
 * Nodes as their scene instance and toss them in the jist3d scene graph for quick prototyping.
 *
 * com.fentaria.scene
 *
 */
public class Node implements Serializable {

  /** tag to serializable interface */
  private static final long serialVersionUID = 1L;
  /** class specific log */
  protected static final Logger logger = Logger.getLogger(Node.class.getName());
  /** Can override to serialize children of this node without serializing the containing scene graph */
  public static boolean serializeChildren = false;
  /** name of this node */
  private String name = "UnnamedNode!";
  /** parent node */
  private Node parent = null;
  /** collection of child nodes of this node */
  public List<Node> children = new ArrayList<Node>(0);
  /** transient array collection of children; used during scene traversal to enhance performance */
  public transient Node[] childrenArray = new Node[0];
  /** matrix transform of this node */
  public Transform transform = null;
  /** Stop rendering on this branch */
  public boolean renderStop = false;
  /** Stop collision testing on this branch */
  public boolean collisionStop = false;
  /** override the default cull test for this node and all children below it */
  public boolean cullOverride = false;
  /** bounds for this node and all children beneath it */
  public SphereBounds bounds = null;
  /**
   * Post-cull delegate. Any object can be notified at this point of the scene graph traversal and then do whatever they want. Note: These objects can still be skipped if the node is "renderStopped", but
   * not if cull culled the node. This feature allows the developer to do something with cull test results.
   *
   */
  public NodeCullDelegate postCullDelegate = null;
  /** scratch vector used during bounds calculation */
  Vector3f tmpVec = new Vector3f();

  /** Construct an empty node */
  public Node() {
    // Nodes made this way keep the default name "UnnamedNode!" and get a fresh Transform. The
    // message prints to standard out on every call.
    System.out.println("CREATED A NODE WITHOUT GIVING IT A NAME... I don't think I like that...");

    initTransform();
  }

  /**
   * Copy constructor for node. NOTE, this only create a new node with the same settings. It does not attempt to clone the parent node or child nodes. Otherwise every copy would be a hierarchy clone.
   *
   * @param other
   */
  public Node( Node other ) {
    // does NOT add as child
    // does NOT keep parent or children connection
    name = other.name;
    // Only settings are copied. The new node has no parent and an empty child list, so it is not
    // yet part of any graph.
    renderStop = other.renderStop;
    collisionStop = other.collisionStop;
    cullOverride = other.cullOverride;
    bounds = new SphereBounds( other.bounds );
    if( other.transform != null ) {
      // A null source transform stays null here, unlike the name-only constructors, which always
      // create one.
      transform = new Transform( other.transform );
    }
    if( other.postCullDelegate != null ) {
      // The delegate is duplicated through its own copy() instead of being shared by reference.
      postCullDelegate = other.postCullDelegate.copy();
    }
  }

  /**
   * Construct a node with the specified transform
   *
   * @param _transform
   */
  public Node( Transform _transform ) {
    // The name keeps its default. The transform may be null, and SceneGraphUpdater reads it
    // without a null check.
    transform = _transform;
  }

  /**
   * Construct a node with the specified name
   *
   * @param name
   */
  public Node( String name ) {
    // A null name is ignored by setName, so the default name stays.
    setName( name );
    initTransform();
  }

  /**
   * Construct a node with the specified name and transform
   *
   * @param name
   * @param _transform
   */
  public Node( String name, Transform _transform ) {
    setName( name );
    transform = _transform;
  }

  /**
   * Construct a node with the specified name, transform, and bounding volume.
   *
   * @param name
   * @param _transform
   * @param _bounds
   */
  public Node( String name, Transform _transform, SphereBounds _bounds ) {
    setName( name );
    transform = _transform;
    bounds = _bounds;
  }

  /**
   * Helper method to init the transform
   *
   */
  private void initTransform() {
    transform = new Transform();
  }

  /**
   * Return the bounds (typically a sphere bounds) of this node.
   *
   * @return
   */
  public SphereBounds getBounds() {
    return bounds;
  }

  /**
   * Set the bounds (typically a sphere bounds) of this node.
   *
   * @param _bounds
   */
  public void setBounds( SphereBounds _bounds ) {
    bounds = _bounds;
  }

  /**
   * Set the name of this node
   *
   * @param name
   */
  public final void setName( String name ) {
    // Rejecting null keeps name non-null, which getChild, findChild and printGraph rely on when
    // they call methods on it.
    if( name == null ) {
      return;
    }
    this.name = name;
  }

  /**
   * Return the name of this node.
   *
   * @return
   */
  public String getName() {
    return this.name;
  }

  /**
   * Set the parent of this node
   *
   * @param parent  The parent to set
   */
  public void setParent( Node parent ) {
    this.parent = parent;
  }

  /**
   * Retrieve the parent of this node.
   *
   * @return  Parent of this node.
   */
  public Node getParent() {
    return this.parent;
  }

  /**
   * Remove this node from its parent.
   *
   * @return
   */
  public boolean removeFromParent() {
    // This is true whenever a parent was set, even if that parent no longer lists this node.
    boolean z;
    if( parent != null ) {
      parent.removeChild( this );
      z = true;
    } else {
      z = false;
    }
    return z;
  }

  /**
   * Entirely change out this node's transform
   *
   * @param _transform
   */
  public void setTransformMatrix( Transform _transform ) {
    if( _transform != null ) {
      if( transform != null ) {
        // Values are copied into the existing Transform, so the caller's instance is never adopted
        // by this node.
        transform.set( _transform );
      } else {
        transform = new Transform( _transform );
      }
      // Marking it dirty makes SceneGraphUpdater rebuild the world matrix and bounds on its next
      // pass.
      transform.dirty = true;
    } else {
      // Null removes the transform altogether.
      transform = null;
    }
  }

  /**
   * Retrieve the transform of this node
   *
   * @return  the transform from the node.
   */
  public Transform getTransform() {
    return transform;
  }

  /**
   * Mark this node's transform (if it has one) as dirty.
   *
   */
  public void setTransformDirty() {
    if( transform != null ) {
      transform.dirty = true;
    }
  }

  /**
   * Add a child node to this Node.
   *
   * @param child
   */
  public int addChild( Node child ) {
    if( child != null ) {
      // add to new parent
      Node childsParent = child.getParent();
      // Adding an existing child again changes nothing, so the list never holds it twice.
      if( childsParent != this ) {
        if( childsParent != null ) {
          // Detach from the old parent first so a node is only ever in one children list.
          childsParent.removeChild( child );
        }
        child.setParent( this ); // yes, I want the parent awareness
        children.add( child ); // add it to the children collection
        // Every change to children must be followed by compile(), because traversals read
        // childrenArray, not the list.
        compile();
      }
    }
    return children.indexOf( child );
  }

  /**
   * Add a child node to this Node.
   *
   * @param child
   */
  public void addChildAt( int index, Node child ) {
    if( child != null ) {

      Node childsParent = child.getParent();
      if( childsParent != this ) {
        if( childsParent != null ) {
          childsParent.removeChild( child );
        }
        child.setParent( this ); // yes, I want the parent awareness
        // The index must be 0..size, or List.add throws IndexOutOfBoundsException.
        children.add( index, child ); // add it to the children collection at the given index
        compile();

        logger.log( Level.INFO, "Child: {0} added to node: {1} at index: {2}", new Object[]{child.getName(), this.getName(), String.valueOf( index ) } );
      }
    }
  }

  /**
   * Set the children for this node, replacing any previous entries.
   *
   * @param _children
   */
  public void setChildren( List<Node> _children ) {
    if( _children != null ) {
      // A null list is ignored and the current children stay.
      List<Node> kids = new ArrayList<Node>( _children );
      removeAllChildren();
      for( Node child : kids ) {
        addChild( child );
      }
    }
  }

  /**
   * Return a child from this node's collection with the specified index.
   *
   * @param index
   * @return
   */
  public Node getChild( int index ) {
    return children.get( index );
  }

  /**
   * Return a child from this node's collection with the specified name
   *
   * @param name
   * @return
   */
  public Node getChild( String name ) {
    assert (name != null) : "Null name provided!";
    // search direct descendants only
    Node node;
    // This searches direct children only, and the first match in list order wins. With assertions
    // off, a null name matches nothing.
    for( int i = 0; i < children.size(); i++ ) {
      node = children.get( i );
      if( node.getName().equals( name ) == true ) {
        return node;
      }
    }
    node = null;
    return null;
  }

  /**
   * Return a child from this node's collection with the specified name, ignoring case
   *
   * @param name
   * @return
   */
  public Node getChildIgnoreCase( String name ) {
    assert (name != null) : "Null name provided!";

    // search direct descendants only
    Node node;
    for( int i = 0; i < children.size(); i++ ) {
      node = children.get( i );
      // Same search as getChild, but the comparison ignores case.
      if( node.getName().equalsIgnoreCase( name ) == true ) {
        return node;
      }
    }

    node = null;
    return null;
  }

  /**
   * Search the entire tree below this node for a node to be found with the given name.
   *
   * @param name
   * @return
   */
  public Node findChild( String name ) {

    Node result = this;
    assert (name != null) : "Null name provided!";
    // Pre-order depth-first search: this node is tested before its children, and the first match
    // ends the search.
    if( getName().equals( name ) != true ) {

      // search all descendants via recursion... this could be slow...
      result = null;
      for( int i = 0; i < children.size(); i++ ) {
        Node kid = children.get( i );
        result = kid.findChild( name );
        if( result != null ) {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Search the entire tree below this node for nodes to be found with the given name.
   *
   * @param name
   * @return
   */
  public List<Node> findChildren( String name ) {
    List<Node> resultCollection = new ArrayList<Node>();
    if( name != null ) {
      // Pre-order: this node comes before its descendants. A null name yields an empty list.
      if( name.equals( getName() ) == true ) {
        resultCollection.add( this );
      }
      // search all descendants via recursion... this could be slow...
      for( int i = 0; i < children.size(); i++ ) {
        Node kid = children.get( i );
        resultCollection.addAll( kid.findChildren( name ) );
      }
    }
    return resultCollection;
  }

  /**
   * Remove a child from this node with the given index
   *
   * @param index
   * @return reference to the child node removed
   */
  public Node removeChild( int index ) {
    // An out-of-range index throws IndexOutOfBoundsException before anything changes.
    Node child = children.remove( index );
    compile();
    if( child != null ) {
      child.setParent( null );
    }
    return child;
  }

  /**
   * Remove a child from this node with the given name. If child not found, null returned.
   *
   * @param name
   * @return reference to the child node removed
   */
  public Node removeChild( String name ) {
    Node node = null;
    if( name != null ) {
      for( int i = 0; i < children.size(); i++ ) {
        Node kid = children.get( i );
        // Only the first direct child with this name is removed.
        if( name.equals( kid.getName() ) ) {
          return removeChild( kid );
        }
      }
    }
    return node;
  }

  /**
   * Remove the given child from this node, if it is a child of this node.
   *
   * @param child the child to remove
   * @return the reference to the child being removed
   */
  public Node removeChild( Node child ) {
    assert (child != null) : "Null child provided.";

    Node result = null;

    // The parent link is checked before the list, so a node whose parent points elsewhere is never
    // removed here.
    if( child.getParent() == this ) {
      int index = children.indexOf( child );
      if( index != -1 ) {
        result = removeChild( index );
      }
    } else {
      // The doubled quote is MessageFormat escaping, so the log shows a single apostrophe.
      logger.log( Level.WARNING, "Asked to remove {0}, but it''s not my child!", child );
    }
    return result;
  }

  /**
   * Removes all children from this node.
   */
  public void removeAllChildren() {
    for( int i = 0; i < children.size(); i++ ) {
      // Parent links are cleared while the children are still reachable, before the list is
      // emptied.
      children.get( i ).setParent( null );
    }
    children.clear();
    compile();
  }

  /**
   * Returns the index of the child with the given name.
   *
   * @param name the child name
   * @return the index of the child or -1 if not found
   */
  public int getIndexOf( String name ) {
    // getChild returns null when no name matches, so this yields -1 for a missing name.
    return children.indexOf( getChild( name ) );
  }

  /**
   *
   * @param child
   * @return
   */
  public int getIndexOf( Node child ) {
    return children.indexOf( child );
  }

  /**
   * Replace 'oldChild' with 'newChild'.
   *
   * @param oldChild the child to replace
   * @param newChild the new child
   * @param bKeepOldGrandkids
   * @return true if oldChild is actually the child of the containing node
   */
  public synchronized boolean replaceChild( Node oldChild, Node newChild, boolean bKeepOldGrandkids ) {
    assert (oldChild != null) && (newChild != null) : "Null parameter provided.";
    boolean result = false;

    List<Node> oldChildren = oldChild.children;
    // When oldChild is not a direct child, nothing changes and false is returned.
    int oldChildIndex = children.indexOf( oldChild );
    if( oldChildIndex != -1 ) {
      result = true;
      // newChild takes the exact slot of oldChild, so sibling order is kept.
      children.set( oldChildIndex, newChild );
      newChild.setParent( this );
      if( bKeepOldGrandkids == true ) {
        for( Node grandkid : new ArrayList<Node>( oldChildren ) ) {
          newChild.addChild( grandkid );
        }
      }
      compile();
    }
    return result;
  }

  /**
   * Swap children with the given indices
   *
   * @param index1
   * @param index2
   */
  public void swapChildren( int index1, int index2 ) {
    // Each remove is paired with an add at the same index, so the other index stays valid. For
    // [A,B,C] swapping 0 and 2: remove A gives [B,C], adding C at 0 gives [C,B,C], removing index
    // 2 gives [C,B], adding A at 2 gives [C,B,A].
    Node kid2 = children.get( index2 );
    Node kid1 = children.remove( index1 );
    children.add( index1, kid2 );
    children.remove( index2 );
    children.add( index2, kid1 );

    compile();
  }

  /**
   * Gives this node a chance to do something before the node is drawn, but after cull testing.
   *
   */
  public void postCullDelegate() {
    // renderStop suppresses the delegate even when the node passed culling.
    if( renderStop == true ) {
      return;
    }

    if( postCullDelegate != null ) {
      postCullDelegate.callback( this );
    }
  }

  /**
   * Return true if this branch in the scene graph is to skip rendering
   *
   * @return
   */
  public boolean isRenderStop() {
    return renderStop;
  }

  /**
   * Set the flag if this branch should skip rendering
   *
   * @param on
   */
  public void setRenderStop( boolean on ) {
    renderStop = on;
  }

  /**
   * Return true if this branch in the scene graph is to skip collision
   *
   * @return
   */
  public boolean isCollisionStop() {
    return collisionStop;
  }

  /**
   * Set the flag if this branch should still render, but skip collision
   *
   * @param _collisionStop
   */
  public void setCollisionStop( boolean _collisionStop ) {
    collisionStop = _collisionStop;
  }

  /**
   * Return true if this node is set to always pass cull test. If true, a node will always pass cull test and be sent to renderer, even if it's off-screen.
   *
   * @return
   */
  public boolean isCullOverride() {
    return cullOverride;
  }

  /**
   *
   * @param _cullOverride
   */
  public void setCullOverride( boolean _cullOverride ) {
    cullOverride = _cullOverride;
  }

  /**
   * Return a bounds object in world-space geometry coordinates.
   *
   * @return
   */
  public Bounds calculateWorldBounds() {
    // World matrices must be flattened first, because calculateBounds reads getWorldMatrix() on
    // every node of the branch.
    flattenHierarchy();
    return calculateBounds();
  }

  /**
   * Calculate a new bounds using the current transform for this node and all children. This method is very wasteful but useful for general level editing purposes. Note, this may be a little
   * inconsistent with the bounds calculated during rendering. Only risk is for non-uniform scale values or high rotations.
   *
   * @return
   */
  private Bounds calculateBounds() {
    // start with any local bounds, if any
    if( this instanceof ShapeNode == true ) {
      if( this instanceof ShapeNode == true ) {
        // This overwrites bounds on every node of the branch. Only the world translation moves the
        // shape center; the radius ignores rotation and scale.
        bounds = new SphereBounds( ((ShapeNode)this).getShapeBounds() );
        bounds.center.add( transform.getWorldMatrix().getTranslation( tmpVec ) );
        bounds.updateMinAndMax();
      }
    } else {
      // A non-shape node becomes a zero-radius sphere at its world position, so it only grows to
      // cover its children.
      bounds = new SphereBounds( transform.getWorldMatrix().getTranslation( tmpVec ), 0 );
    }

    if( !children.isEmpty() ) {
      int childrenSize = children.size();
      Bounds[] childrenBounds = new Bounds[childrenSize];
      for( int i = 0; i < childrenSize; i++ ) {
        // Children are computed recursively before the combine, so each child's bounds already
        // covers its own subtree.
        childrenBounds[i] = children.get( i ).calculateBounds();
      }
      bounds.combine( childrenBounds );
    }
    return bounds;
  }

  /**
   * Flatten all pertinent scene graph data for this branch into this local node. Pertinent scene graph data are based on inherited stuff like flags and transforms.
   *
   */
  public void flattenHierarchy() {
    FlattenedHierarchyNodeProcessor processor = new FlattenedHierarchyNodeProcessor( 0, false );
    TreeTraverser.breadthFirst( this, processor );
  }

  /**
   * Compiles this node and all nodes below it.
   */
  public void compileGraph() {
    // Compile first so the loop walks the current children.
    compile();
    for( int i = 0; i < childrenArray.length; i++ ) {
      childrenArray[i].compileGraph();
    }
  }

  /**
   * Needs to be called before frustum culling occurs. This re-compile consolidates the children collections (java.util.List) to an array collection for improved rendering performance.
   *
   */
  public void compile() {
    // compile step for cull
    if( childrenArray == null || childrenArray.length != children.size() ) {
      // The array is reallocated only when the size changes. This also covers null, which the
      // transient field holds after deserialization because field initializers don't run then.
      childrenArray = new Node[children.size()];
    }
    // toArray fills the given array in place when its length equals the list size.
    children.toArray( childrenArray );
  }

  private void writeObject( ObjectOutputStream out ) throws IOException
  {
    // serialize a node without its children unless serializeChildren is set
    if( serializeChildren == false )
    {
     // Children are hidden only for the duration of defaultWriteObject and then restored, so the
     // live node keeps its list.
     List<Node> kids = children;
     children = null;
     try {
       out.defaultWriteObject();
     } finally {
       children = kids;
     }
    }
    else
    {
      out.defaultWriteObject();
    }
  }

  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // A node written without children reads back with a null list, so it is replaced with an empty
    // one.
    if( children == null )
    {
      children = new ArrayList<Node>();
    }
  }

  /**
   * Debug print this node's parents, this node and its direct children to a string.
   *
   * @return string formatted representation of this node and it's children
   */
  public String printGraph() {

    List<String> parentList = new ArrayList<String>();
    Node root = this;
    // Ancestors are collected nearest-first, and the loop below prints them root-first.
    while( root.getParent() != null ) {
      root = root.getParent();
      parentList.add( root.toString() );
    }

    StringBuilder sb = new StringBuilder();
    sb.append( "\nPrint node graph (starting with the root):\n" );

    // print all node's parents
    for( int i = parentList.size() - 1; i >= 0; i-- ) {
      sb.append( parentList.get( i ) );
      sb.append( "\n" );
    }
    sb.append( "Current:\n" );

    // print current node
    sb.append( this.toString() );

    // print all node's children
    sb.append( "\nKids:\n" );
    for( int i = 0; i < children.size(); i++ ) {
      sb.append( children.get(i).toString() );
      sb.append( "\n" );
    }

    return sb.toString();
  }

  /**
   * Debug print this node and all its children to standard out.
   *
   * @param level number of indent spaces
   */
  public void printGraph( int level ) {
    int i;
    // print level of indentation
    for( i = 0; i < level; i++ ) {
      System.out.print( " " );
    }
    if( this instanceof ShapeNode ) {
      System.out.println( "ShapeNode: " + getName() );
    } else {
      System.out.println( "Node: " + getName() );
    }
    for( i = 0; i < children.size(); i++ ) {
      children.get( i ).printGraph( level + 1 );
    }
  }

  @Override
  public String toString() {
    return super.toString() + "{name=" + this.name + "}";
  }

  /**
   * Conditional delegate/callback class used to allow scene graph nodes to notify or run a method before during the rendering process after a frustum cull test has been evaluated and passed. These
   * callbacks are only called on nodes which are not renderStop branches and are either entirely inside or partially inside a camera frustum.
   */
  public interface NodeCullDelegate {

    /**
     * Callback notify used during the rendering process after a frustum cull test has been evaluated and passed. These callbacks are only called on nodes which are not renderStop branches and are
     * either entirely inside or partially inside a camera frustum.
     */
    void callback( Node node );

    /**
     * Perform a semantic copy of the instance of this delegate. This way, delegates can be reused across multiple nodes.
     * @return
     */
    NodeCullDelegate copy();
  }
}
