package com.fentaria.scene;

import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.Builder;

/**
 * Grouping object used for storing and managing scene graph instances at runtime - i.e for tooling or level editing. When SCene instances are stored in the editor and object collections, they really
 * aren't a part of the actual scene graph yet.
 *
 * com.fentaria.scene
 *
 */
public class SceneInstance extends Node implements Builder {

  /** tag to serializable interface */
  private static final long serialVersionUID = 1L;
  /** run time instance of the prefab scene asset */
  protected AssetInstance assetInstance;

  /**
   * Construct instance with the given name, ultimately to build into asset instance
   *
   * @param name
   */
  public SceneInstance( String name ) {
    // Each instance gets its own Transform, so resolved children have a parent transform to build
    // on.
    super( name, new Transform() );
  }

  @Override
  public void resolve() {
    // Nothing happens when no asset instance is set.
    if( assetInstance != null ) {
      assetInstance.resolve();
    }
  }
}
