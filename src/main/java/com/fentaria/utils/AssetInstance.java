package com.fentaria.utils;

import com.fentaria.tools.CosmicResource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A factory helpers for "assets".
 * 
 * Assets can be a reference to an external resource in the file system, or an assembler (for creating the object on the fly).
 */
public class AssetInstance implements Builder, Serializable
{

  private static final long serialVersionUID = 1L;

  /** to be implemented and placed on objects to handle AssetInstance object resolving */
  public interface HasAssetInstance
  {
    void resolveResources();
  }

  protected CosmicResource externalReference = null;
  protected AssetInstanceAssembler assembler = null;

  /**
   * Transient, so a deserialized instance starts with a null asset and needs resolve() again.
   */
  public transient Object asset = null;

  /** Creates an empty instance. */
  public AssetInstance()
  {
    super();
  }

  /**
   * Creates a new instance with a resource.
   * 
   * @param resource the resource
   */
  public AssetInstance(final CosmicResource resource)
  {
    super();
    this.externalReference = resource;
  }

  /**
   * Creates a new instance with a resource and assembler.
   * 
   * @param resource the resource
   * @param assembler the assembler
   */
  public AssetInstance(final CosmicResource resource, final AssetInstanceAssembler assembler)
  {
    super();
    this.externalReference = resource;
    this.assembler = assembler;
  }

  @Override
  public void resolve()
  {
    resolveInternal();
  }

  private void resolveInternal()
  {
    // The asset is built at most once; later calls leave a non-null asset untouched until it is
    // cleared.
    if (asset == null)
    {
      if (externalReference != null)
      {
        asset = externalReference.resolve();
      }
      // When both a reference and an assembler are set, the assembler runs second and its result
      // replaces the resolved reference.
      if (assembler != null)
      {
        asset = assembler.assemble(this);
      }
    }
    else
    {
      System.out.println("Skipping asset assemble(), already have it: " + (externalReference != null ? externalReference.getRelativePath() : assembler));
    }
  }

  /**
   * If there is an assembler, the asset will be exported if the assembler is implemented to do so.
   */
  public void export()
  {
    if (assembler != null)
    {
      assembler.export(this);
    }
  }

  public CosmicResource getExternalReference()
  {
    return externalReference;
  }

  public void setExternalReference(final CosmicResource ref)
  {
    this.externalReference = ref;
  }

  public AssetInstanceAssembler getAssembler()
  {
    return assembler;
  }

  public void setAssembler(final AssetInstanceAssembler assembler)
  {
    this.assembler = assembler;
  }
  private void writeObject(final ObjectOutputStream out) throws IOException
  {
    // Runs before the default field write, so the assembler can export itself before this instance
    // and its assembler are serialized.
    export();
    out.defaultWriteObject();
  }

  private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }

}
