package com.fentaria.scene;

import java.io.Serializable;

/**
 * A node's transform: the local matrix (relative to the parent) and the world matrix that
 * SceneGraphUpdater builds from the parent's world matrix. Code that edits the local matrix in
 * place sets dirty so the updater rebuilds the world matrix of this node and its subtree.
 */
public class Transform implements Serializable {

  /**
   * A fixed id keeps serialized transforms readable after compatible changes to the class.
   */
  private static final long serialVersionUID = 1L;

  /** matrix relative to the parent */
  private final Matrix localMatrix = new Matrix();
  /** parent world matrix times local matrix, as of the last buildWorldMatrix */
  private final Matrix worldMatrix = new Matrix();
  /**
   * Marks the transform as changed, because its local matrix was edited in place. A new transform
   * starts dirty so its world matrix is built on the first update.
   */
  public boolean dirty = true;

  /**
   * Construct an identity transform.
   */
  public Transform() {
  }

  /**
   * Construct a transform whose local matrix is a copy of the given one. The world matrix starts
   * equal to it, as for a node without a parent.
   *
   * @param local copied, so the caller may reuse it
   */
  public Transform( Matrix local ) {
    localMatrix.set( local );
    worldMatrix.set( local );
  }

  /**
   * Construct a copy of another transform's matrices. The copy starts dirty, since it has not been
   * placed under a parent yet.
   *
   * @param other
   */
  public Transform( Transform other ) {
    localMatrix.set( other.localMatrix );
    worldMatrix.set( other.worldMatrix );
  }

  /**
   * Copy the matrices and the dirty flag of another transform into this one.
   *
   * @param other
   */
  public void set( Transform other ) {
    localMatrix.set( other.localMatrix );
    worldMatrix.set( other.worldMatrix );
    dirty = other.dirty;
  }

  /**
   * @return the local matrix itself; set dirty after editing it
   */
  public Matrix getLocalMatrix() {
    return localMatrix;
  }

  /**
   * Copy the given matrix into the local matrix and mark the transform dirty.
   *
   * @param local
   */
  public void setLocalMatrix( Matrix local ) {
    localMatrix.set( local );
    dirty = true;
  }

  /**
   * @return the world matrix itself, valid after the last scene graph update
   */
  public Matrix getWorldMatrix() {
    return worldMatrix;
  }

  /**
   * Set the world matrix to parentWorld * local. The dirty flag is left for the caller to clear.
   *
   * @param parentWorld
   */
  public void buildWorldMatrix( Matrix parentWorld ) {
    worldMatrix.set( parentWorld );
    worldMatrix.mul( localMatrix );
  }
}
