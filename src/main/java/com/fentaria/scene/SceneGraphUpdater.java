package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Update scene graph, for transforms and bounds. This class is dedicated to making the scene transform and bounds up to date. It's not a node processor or tree traverser, it's a very specific kind of
 * traverser.
 */
public final class SceneGraphUpdater {

  /** scratch bound to test against old version */
  private final SphereBounds checkBound = new SphereBounds();
  /** tmp vector */
  private final Vector3f scratch1 = new Vector3f();
  /** temp scratch list for gathering bounds */
  private final List<SphereBounds> scratchBoundsList = new ArrayList<SphereBounds>();
  /** tmp vector */
  private final Vector3f tmpVec = new Vector3f();

  /**
   * constructor
   */
  public SceneGraphUpdater() {}

  /**
   * Process an entire scene graph hierarchy and update transforms and bounds related to that hierarchy. Scene graph is updated such that children have access to the fully flattened parent transform.
   *
   * @param current The current node being processed. Developer can send the absolute root node to traverse the entire graph. Note, current.renderStop will abort the traversal on the calling branch.
   * @param dirtyIn whether the node and children are being traversed because the developer explicitly marked this node dirty
   * @param parentTransform the parent transform or a default empty transform
   * @return
   */
  public boolean processNode( Node current, boolean dirtyIn, Transform parentTransform ) {

    // Returns true when this branch's bounds changed, so the caller recombines its own bounds. A
    // null or renderStop node returns false, and its subtree is not updated.
    boolean dirty;
    if( current == null || current.renderStop == true ) {
      dirty = false;
    } else {

      // Every visited node must have a transform, because it is read without a null check.
      Transform currentTransform = current.transform;

      // update transforms
      if( dirtyIn || currentTransform.dirty ) {
        // A dirty parent forces each child to rebuild its world matrix, even when the child's own
        // flag is clear.
        dirty = true;
      } else {
        dirty = false;
      }
      boolean sceneGraphTechniqueOverride = current instanceof SceneGraphTechniqueOverride;
      if( dirty ) {
        // Technique-override nodes flatten their own subtree, and their children are not visited
        // by this updater.
        if( sceneGraphTechniqueOverride ) {
          ((SceneGraphTechniqueOverride)current).flattenTransforms( current, parentTransform );
        } else {
          currentTransform.buildWorldMatrix( parentTransform.getWorldMatrix() );
        }
      }

      if( current.childrenArray == null ) {
        System.out.println( "   WHAT!   current.childrenArray == null" );
        // childrenArray is transient: a deserialized node has none until compiled.
        current.compile();
      }
      // check children
      if( current.childrenArray.length > 0 && !sceneGraphTechniqueOverride ) {
        boolean kidsDirty = false;

        // if this node or any of the kids were dirty, inform your parents that I too
        // have dirty information at my node!
        Node[] childrenArray = current.childrenArray;
        for( int i = 0; i < childrenArray.length; i++ ) {
          // Children are processed before this node's bounds are rebuilt, so their bounds are
          // current when combined.
          if( processNode( childrenArray[i], dirty, currentTransform ) ) {
            kidsDirty = true;
          }
        }

        // if any of the kids were dirty, then I'm dirty
        if( dirty || kidsDirty ) {
          dirty = true;
        } else {
          dirty = false;
        }
      }

      // if anything in the tree from this point down was dirty (transform , bounds, etc.) then rebuild the bounds.
      if( dirty ) {
        if( current.bounds == null ) {
          // create an empty bounds if the node has none
          current.bounds = new SphereBounds();
        }

        // checkBound and the scratch fields are used only after the child recursion has returned,
        // so nested calls can't overwrite them.
        SphereBounds nodeBounds = current.bounds;
        // save the old bounds to compare against after the update
        checkBound.set( nodeBounds.center, nodeBounds.radius );

        // update bounds
        Matrix currentWorldMatrix = currentTransform.getWorldMatrix();
        if( current instanceof ShapeNode ) {

          // take a look at the geometry's box, and transform that! Voila, we have an instant transformed box!
          SphereBounds geometryBounds = ((ShapeNode)current).shapeBounds;
          nodeBounds.center.set( geometryBounds.center );
          Vector3f sphereCorner = scratch1;
          geometryBounds.getMax( sphereCorner );
          currentWorldMatrix.transformPoint( nodeBounds.center );
          currentWorldMatrix.transformPoint( sphereCorner );

          sphereCorner.sub( nodeBounds.center );
          // The radius is twice getMaxAbs() of the offset from the transformed center to the
          // transformed max corner. A value of 0.5 gives radius 1.
          nodeBounds.radius = 2f * sphereCorner.getMaxAbs();
        } else {

          // branch node so assume radius doesn't matter...
          nodeBounds.set( currentWorldMatrix.getTranslation( tmpVec ), 0 );
        }

        if( current.childrenArray.length > 0 ) {

          scratchBoundsList.clear();
          // now ADD this node's bounds with all the children bounds
          Node[] currentChildren = current.childrenArray;
          for( int i = 0; i < currentChildren.length; i++ ) {
            Node node = currentChildren[i];
            // Null entries are skipped so one empty slot doesn't stop the combine.
            if( node == null ) {
              System.out.println( "oh oh! NPE bug! " + current.printGraph() );
            } else {
              scratchBoundsList.add( node.bounds );
            }
          }

          current.bounds.combine( scratchBoundsList );
        }
        currentTransform.dirty = false;
        nodeBounds.updateMinAndMax();

        // If the rebuilt bounds equal the saved ones, the node reports clean so ancestors skip
        // their rebuild.
        if( current.bounds.equals( checkBound ) ) {
          // bounds have not changed so don't send words of this change linking this change upstream
          dirty = false;
        }
      }
    }
    return dirty;
  }
}
