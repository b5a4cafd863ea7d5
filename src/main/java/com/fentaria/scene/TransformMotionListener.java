package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

/**
 * Receives the movement of a tracked transform, as a whole matrix or as a new translation only.
 */
public interface TransformMotionListener {

  /**
   * The tracked transform changed.
   *
   * @param transform its new matrix
   */
  void transformUpdate( Matrix transform );

  /**
   * The tracked transform moved without turning.
   *
   * @param translation its new translation
   */
  void translationUpdate( Vector3f translation );
}
