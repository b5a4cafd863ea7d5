package com.fentaria.scene;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.utils.Plane;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates cull test for view frustum + other culling tests enabled through the scene graph itself.
 */
public final class SceneGraphViewFrustumCuller {

  /**
   * Shapes accumulate across processNode calls until clear(), and addShapes appends them to the
   * caller's list.
   */
  private final List<Shape> shapeCollection = new ArrayList<Shape>();

  /**
   * Release any recycling instances.
   */
  public void clear() {
    shapeCollection.clear();
  }

  public void addShapes( List<Shape> shapes )
  {
    shapes.addAll( shapeCollection );
  }

  /**
   * Process the entire scene graph hierarchy and cull the tree branches and or leaves.
   * @param current The current node being processed. Developer can send the absolute root node to traverse the entire graph. Note, current.renderStop will abort the
   *                traversal on the calling branch.
   * @param renderSet used to store reference to all passing geometry.
   */
  public void processNode( Node current, RenderSet renderSet ) {

    // current must be non-null here; only the no-check path tolerates null entries.
    if( current.renderStop == true ) {
      // render stopped: skip this branch
    } else {

      FrustumIntersect collide = frustumTest( current.getBounds(), renderSet );

      // ***** CULL / PASS / ALWAYS PASS TEST *****

      if( current.isCullOverride() == true || collide == FrustumIntersect.Inside ) {

        // ALWAYS PASS CULL TEST ...which can only get set to always pass via some user controlled flags
        addShape( current, renderSet );
        // Inside or overridden: the subtree is taken without further frustum tests.
        if( current instanceof SceneGraphTechniqueOverride == false ) {
          for( int i = 0; i < current.childrenArray.length; i++ ) {
            processNodeWithoutFrustumChecks( current.childrenArray[i], renderSet );
          }
        }
      } else if( collide == FrustumIntersect.Intersects ) {

        // PARTIALLY IN, test the children too
        addShape( current, renderSet );
        // Partially inside: each child gets its own frustum test.
        if( current instanceof SceneGraphTechniqueOverride == false ) {
          for( int i = 0; i < current.childrenArray.length; i++ ) {
            processNode( current.childrenArray[i], renderSet );
          }
        }
      }
      current.postCullDelegate();
    }
  }

  /**
   * @param current
   * @param renderSet
   */
  private void addShape( Node current, RenderSet renderSet ) {
    // This reads the world matrix, so SceneGraphUpdater must have run this frame before culling.
    if( current instanceof ShapeNode ) {
      ShapeNode shapeNode = (ShapeNode)current;
      Shape shape = shapeNode.shape;
      if( shape == null ) {
        // A ShapeNode without a shape stops the cull pass with an exception.
        throw new RuntimeException( "ShapeNode mesh is null at: " + current.getName() + ", parent name: " + current.getParent().getName() );
      }

      // NOTE!!! This transform I'm collecting is the flattened world transform for this object
      //         during this frame.
      shapeNode.transform.getWorldMatrix().getFloatArrayJist( shape.matrix );

      // allow other developers to pre-draw items
      if( shapeNode.preDrawDelegate != null ) {
        // This runs after this frame's world matrix is in shape.matrix and before the shape is
        // queued.
        shapeNode.preDrawDelegate.preDraw(renderSet);
      }

      shapeCollection.add( shape );

    } else if( current instanceof SceneGraphTechniqueOverride ) {

      // embedded RenderSpatial's cull and add logic happens in here!
      SceneGraphTechniqueOverride renderable = (SceneGraphTechniqueOverride)current;
      // The override does its own culling and adds its own shapes to shapeCollection.
      renderable.cullAndCollectSpatials( shapeCollection, renderSet );
    }
  }

  /**
   * Process the entire scene graph hierarchy and cull the tree branches and or leaves. Use only when this entire branch needs to be traversed with no
   * additional cull tests.
   * @param current The current node being processed. Developer can send the absolute root node to traverse the entire graph. Note, current.renderStop will abort the
   *                traversal on the calling branch.
   * @param renderSet used to store reference to all passing geometry.
   */
  private void processNodeWithoutFrustumChecks( Node current, RenderSet renderSet ) {

    if( current == null || current.renderStop == true ) {
      // do nothing
    } else {
      addShape( current, renderSet );
      if( current instanceof SceneGraphTechniqueOverride == false ) {
        for( int i = 0; i < current.childrenArray.length; i++ ) {
          processNodeWithoutFrustumChecks( current.childrenArray[i], renderSet );
        }
      }
      current.postCullDelegate();
    }
  }

  /**
   * Return the frustum intersect
   * @param sphere
   * @param renderSet
   * @return
   */
  private FrustumIntersect frustumTest( SphereBounds sphere, RenderSet renderSet ) {
    Plane[] planes = null;
    if( sphere != null && planes != null ) {
      FrustumIntersect result = FrustumIntersect.Inside;
      for( int i = 0; i < 6; i++ )
      {
        // This is the signed distance from the sphere center to each plane. With radius 2,
        // distance -3 is Outside, 1 is Intersects, and 5 stays Inside for that plane.
        float distance = sphere.center.dot( planes[i].getNormal() ) - planes[i].getConstant();
        // Lying entirely behind one plane is enough to reject the whole sphere.
        if( distance < -sphere.radius ) {
          return FrustumIntersect.Outside;
        }
        if( distance < sphere.radius ) {
          result = FrustumIntersect.Intersects;
        }
      }
      return (result);
    }
    // A null sphere is treated as Inside.
    return FrustumIntersect.Inside;
  }

  /**
   * Intersection types
   *
   */
  public enum FrustumIntersect {
    /**
     * outside frustum
     */
    Outside,
    /**
     * inside frustum
     */
    Inside,
    /**
     * intersects frustum
     */
    Intersects;
  }
}
