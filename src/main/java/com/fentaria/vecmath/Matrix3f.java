package com.fentaria.vecmath;

import java.io.Serializable;

/** Matrix 3f
 *
 * 3x3 rotation matrix, element mRC is row R, column C; it multiplies column vectors (v' = M v),
 * so the columns are the rotated X, Y and Z axes.
 */
public final class Matrix3f implements Serializable
{
   private static final long serialVersionUID = 1L;

   public float m00, m01, m02;
   public float m10, m11, m12;
   public float m20, m21, m22;

   //! Constructor for the identity matrix.
   public Matrix3f()
   {  m00 = 1;
      m11 = 1;
      m22 = 1;
   }

   //! Sets this to a rotation of angle radians about Y; +X turns toward -Z.
   public final void rotY(float angle)
   {
      float s = (float)Math.sin(angle);
      float c = (float)Math.cos(angle);
      m00 = c;  m01 = 0; m02 = s;
      m10 = 0;  m11 = 1; m12 = 0;
      m20 = -s; m21 = 0; m22 = c;
   }

   //! Sets this to the rotation of q. q need not be unit length; its norm is divided out.
   public final void set(Quat4f q)
   {
      float n = q.x*q.x + q.y*q.y + q.z*q.z + q.w*q.w;
      float s = (n > 0) ? 2/n : 0;
      float xs = q.x*s,  ys = q.y*s,  zs = q.z*s;
      float wx = q.w*xs, wy = q.w*ys, wz = q.w*zs;
      float xx = q.x*xs, xy = q.x*ys, xz = q.x*zs;
      float yy = q.y*ys, yz = q.y*zs, zz = q.z*zs;
      m00 = 1 - (yy + zz); m01 = xy - wz;       m02 = xz + wy;
      m10 = xy + wz;       m11 = 1 - (xx + zz); m12 = yz - wx;
      m20 = xz - wy;       m21 = yz + wx;       m22 = 1 - (xx + yy);
   }

   //! Replaces v with M v.
   public final void transform(Vector3f v)
   {
      float tx = m00*v.x + m01*v.y + m02*v.z;
      float ty = m10*v.x + m11*v.y + m12*v.z;
      float tz = m20*v.x + m21*v.y + m22*v.z;
      v.x = tx;
      v.y = ty;
      v.z = tz;
   }

   //! Produces string representation of a matrix3f, one row per line.
   public String toString()
   {  return
        m00+", "+m01+", "+m02+"\n"+
        m10+", "+m11+", "+m12+"\n"+
        m20+", "+m21+", "+m22+"\n";
   }
}
