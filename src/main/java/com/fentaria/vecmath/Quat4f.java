package com.fentaria.vecmath;

import java.io.Serializable;

/** Quat 4f
 *
 * Rotation quaternion (x, y, z) vector part, w scalar part. The Euler constructor uses the same
 * order as scene.Matrix.setRotation(Vector3f): X is applied first, then Y, then Z.
 */
public final class Quat4f implements Serializable
{
   private static final long serialVersionUID = 1L;

   public float x, y, z, w;

   //! Constructor for the identity rotation.
   public Quat4f()
   {  x = 0;
      y = 0;
      z = 0;
      w = 1;
   }

   //! Constructor from Euler angles in radians {x, y, z}; the result is Rz * Ry * Rx.
   public Quat4f(float [] euler)
   {
      double hx = euler[0]*0.5;
      double hy = euler[1]*0.5;
      double hz = euler[2]*0.5;
      float sx = (float)Math.sin(hx), cx = (float)Math.cos(hx);
      float sy = (float)Math.sin(hy), cy = (float)Math.cos(hy);
      float sz = (float)Math.sin(hz), cz = (float)Math.cos(hz);
      // qz * qy * qx written out.
      x = cz*cy*sx - sz*sy*cx;
      y = cz*sy*cx + sz*cy*sx;
      z = sz*cy*cx - cz*sy*sx;
      w = cz*cy*cx + sz*sy*sx;
   }

   //! Produces string representation of a quat4f.
   public String toString()
   {  return
        "("+x+", "+y+", "+z+", "+w+")";
   }
}
