package com.fentaria.utils;

import java.io.Serializable;

/**
 * Assembles an asset on the fly in world.
 * 
 * <p/>Note: when a class implements this interface, you may need to write logic in writeObject() so that it doesn't serialize itself.
 * 
 */
public interface AssetInstanceAssembler extends Serializable
{
  /** Assemble an asset. The source AssetInstance is supplied in case the assembler needs to set properties into the AssetInstance. */
  Object assemble(AssetInstance source);

  /**
   * The implemented object should export itself, if necessary.
   * 
   * @param source the source instance that generated the asset, given access to source info.
   */
  void export(AssetInstance source);
}
