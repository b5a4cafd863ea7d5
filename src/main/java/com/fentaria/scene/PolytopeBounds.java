package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

/**
 * Polytope bounds volume used for culling, picking, and collision detection. Usually these polytopes (aka convex hulls) are created by the developer to be tighter fit than the parent Bounds that might
 * contain them. In some cases, multiple polytope nodes might be combined to make complex shapes.
 *
 * com.fentaria.scene
 *
 */
public final class PolytopeBounds extends Bounds {

  /** tag to serializable interface */
  private static final long serialVersionUID = 1L;

  /**
   * Every Bounds operation here throws UnsupportedOperationException. An instance can be held, but
   * never combined, transformed or set.
   */
  @Override
  public void combine( Bounds boundsObject ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void combine( Bounds[] boundsObjects ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void combine( Vector3f point ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void combine( Vector3f[] point ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void transform( Matrix trans ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void set( Bounds boundsObject ) {
    throw new UnsupportedOperationException( "Not supported yet." );
  }
}
