package com.fentaria.scene;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;

import java.util.List;

/**
 * Interface defines hooks to override scene graph compile and rendering. These techniques are necessary for Render Spatials which do not follow the traditional tree style path in the scene graph or use
 * a particular rendering technique to draw.
 *
 * com.fentaria.scene
 *
 */
public interface SceneGraphTechniqueOverride {

  /**
   * Walks the tree to flatten all transforms.
   *
   * @param newTransform
   * @param currentParent
   */
  void flattenTransforms( Node newTransform, Transform currentParent );

  /**
   * Walks the tree to add RenderSpatials for rendering.
   *
   * @param allShapes
   * @param renderSet
   */
  void cullAndCollectSpatials( List<Shape> allShapes, RenderSet renderSet );

}
