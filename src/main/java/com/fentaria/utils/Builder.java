package com.fentaria.utils;

/**
 * Implemented by classes that should be built.
 */
public interface Builder
{
  /**
   * AssetInstance implements this to load or assemble its asset.
   */
  void resolve();
}
