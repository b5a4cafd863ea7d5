package com.fentaria.vecmath;

import java.io.Serializable;

/** Matrix 4f
 *
 * Affine 4x4 transform in the vecmath layout: element mRC is row R, column C, vectors are columns
 * (p' = M p), the upper 3x3 holds rotation and scale with the local axes as its columns, and
 * m03, m13, m23 hold the translation. The bottom row is always 0, 0, 0, 1 and is not stored.
 */
public final class Matrix4f implements Serializable
{
   private static final long serialVersionUID = 1L;

   public float m00, m01, m02, m03;
   public float m10, m11, m12, m13;
   public float m20, m21, m22, m23;

   //! Constructor for the identity matrix.
   public Matrix4f()
   {  m00 = 1;
      m11 = 1;
      m22 = 1;
   }

   //! Constructor from 16 floats in row-major order (COLLADA order); the bottom row is ignored.
   public Matrix4f(float [] v)
   {  m00 = v[0]; m01 = v[1]; m02 = v[2];  m03 = v[3];
      m10 = v[4]; m11 = v[5]; m12 = v[6];  m13 = v[7];
      m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
   }

   public final void set(Matrix4f m1)
   {
      m00 = m1.m00; m01 = m1.m01; m02 = m1.m02; m03 = m1.m03;
      m10 = m1.m10; m11 = m1.m11; m12 = m1.m12; m13 = m1.m13;
      m20 = m1.m20; m21 = m1.m21; m22 = m1.m22; m23 = m1.m23;
   }

   //! Sets the upper 3x3 from m1; the translation becomes 0 as in an identity matrix.
   public final void set(Matrix3f m1)
   {
      m00 = m1.m00; m01 = m1.m01; m02 = m1.m02; m03 = 0;
      m10 = m1.m10; m11 = m1.m11; m12 = m1.m12; m13 = 0;
      m20 = m1.m20; m21 = m1.m21; m22 = m1.m22; m23 = 0;
   }

   //! Sets this to a rotation of angle radians about X (+Y turns toward +Z), translation 0.
   public final void rotX(float angle)
   {
      float s = (float)Math.sin(angle);
      float c = (float)Math.cos(angle);
      m00 = 1; m01 = 0; m02 = 0;  m03 = 0;
      m10 = 0; m11 = c; m12 = -s; m13 = 0;
      m20 = 0; m21 = s; m22 = c;  m23 = 0;
   }

   //! Sets this to a rotation of angle radians about Y (+Z turns toward +X), translation 0.
   public final void rotY(float angle)
   {
      float s = (float)Math.sin(angle);
      float c = (float)Math.cos(angle);
      m00 = c;  m01 = 0; m02 = s; m03 = 0;
      m10 = 0;  m11 = 1; m12 = 0; m13 = 0;
      m20 = -s; m21 = 0; m22 = c; m23 = 0;
   }

   //! Sets this to a rotation of angle radians about Z (+X turns toward +Y), translation 0.
   public final void rotZ(float angle)
   {
      float s = (float)Math.sin(angle);
      float c = (float)Math.cos(angle);
      m00 = c; m01 = -s; m02 = 0; m03 = 0;
      m10 = s; m11 = c;  m12 = 0; m13 = 0;
      m20 = 0; m21 = 0;  m22 = 1; m23 = 0;
   }

   public final void setTranslation(float x, float y, float z)
   {
      m03 = x;
      m13 = y;
      m23 = z;
   }

   public final void setTranslation(Vector3f t)
   {
      m03 = t.x;
      m13 = t.y;
      m23 = t.z;
   }

   public final void getTranslation(Vector3f t)
   {
      t.x = m03;
      t.y = m13;
      t.z = m23;
   }

   //! this = this * m1, so m1 acts first on a point.
   public final void mul(Matrix4f m1)
   {
      mul(this, m1);
   }

   //! this = a * b. Either argument may be this.
   public final void mul(Matrix4f a, Matrix4f b)
   {
      float t00 = a.m00*b.m00 + a.m01*b.m10 + a.m02*b.m20;
      float t01 = a.m00*b.m01 + a.m01*b.m11 + a.m02*b.m21;
      float t02 = a.m00*b.m02 + a.m01*b.m12 + a.m02*b.m22;
      float t03 = a.m00*b.m03 + a.m01*b.m13 + a.m02*b.m23 + a.m03;
      float t10 = a.m10*b.m00 + a.m11*b.m10 + a.m12*b.m20;
      float t11 = a.m10*b.m01 + a.m11*b.m11 + a.m12*b.m21;
      float t12 = a.m10*b.m02 + a.m11*b.m12 + a.m12*b.m22;
      float t13 = a.m10*b.m03 + a.m11*b.m13 + a.m12*b.m23 + a.m13;
      float t20 = a.m20*b.m00 + a.m21*b.m10 + a.m22*b.m20;
      float t21 = a.m20*b.m01 + a.m21*b.m11 + a.m22*b.m21;
      float t22 = a.m20*b.m02 + a.m21*b.m12 + a.m22*b.m22;
      float t23 = a.m20*b.m03 + a.m21*b.m13 + a.m22*b.m23 + a.m23;
      m00 = t00; m01 = t01; m02 = t02; m03 = t03;
      m10 = t10; m11 = t11; m12 = t12; m13 = t13;
      m20 = t20; m21 = t21; m22 = t22; m23 = t23;
   }

   //! Replaces this with its inverse. A singular matrix gives infinite or NaN elements.
   public final void invert()
   {
      // Inverse of the 3x3 by cofactors, then the translation is -inverse(R) * t.
      float c00 = m11*m22 - m12*m21;
      float c01 = m02*m21 - m01*m22;
      float c02 = m01*m12 - m02*m11;
      float c10 = m12*m20 - m10*m22;
      float c11 = m00*m22 - m02*m20;
      float c12 = m02*m10 - m00*m12;
      float c20 = m10*m21 - m11*m20;
      float c21 = m01*m20 - m00*m21;
      float c22 = m00*m11 - m01*m10;
      float rdet = 1/(m00*c00 + m01*c10 + m02*c20);
      float i00 = c00*rdet, i01 = c01*rdet, i02 = c02*rdet;
      float i10 = c10*rdet, i11 = c11*rdet, i12 = c12*rdet;
      float i20 = c20*rdet, i21 = c21*rdet, i22 = c22*rdet;
      float tx = m03, ty = m13, tz = m23;
      m00 = i00; m01 = i01; m02 = i02; m03 = -(i00*tx + i01*ty + i02*tz);
      m10 = i10; m11 = i11; m12 = i12; m13 = -(i10*tx + i11*ty + i12*tz);
      m20 = i20; m21 = i21; m22 = i22; m23 = -(i20*tx + i21*ty + i22*tz);
   }

   //! Inverse for a matrix whose 3x3 is a pure rotation: transpose it and rotate back the translation.
   public final void orthonormalInvert()
   {
      float t;
      t = m01; m01 = m10; m10 = t;
      t = m02; m02 = m20; m20 = t;
      t = m12; m12 = m21; m21 = t;
      float tx = m03, ty = m13, tz = m23;
      m03 = -(m00*tx + m01*ty + m02*tz);
      m13 = -(m10*tx + m11*ty + m12*tz);
      m23 = -(m20*tx + m21*ty + m22*tz);
   }

   //! Replaces p with M p, translation included.
   public final void transformPoint(Vector3f p)
   {
      float tx = m00*p.x + m01*p.y + m02*p.z + m03;
      float ty = m10*p.x + m11*p.y + m12*p.z + m13;
      float tz = m20*p.x + m21*p.y + m22*p.z + m23;
      p.x = tx;
      p.y = ty;
      p.z = tz;
   }

   //! Replaces v with the upper 3x3 times v; the translation is not applied.
   public final void transformVector(Vector3f v)
   {
      float tx = m00*v.x + m01*v.y + m02*v.z;
      float ty = m10*v.x + m11*v.y + m12*v.z;
      float tz = m20*v.x + m21*v.y + m22*v.z;
      v.x = tx;
      v.y = ty;
      v.z = tz;
   }

   //! Produces string representation of a matrix4f, one row per line.
   public String toString()
   {  return
        m00+", "+m01+", "+m02+", "+m03+"\n"+
        m10+", "+m11+", "+m12+", "+m13+"\n"+
        m20+", "+m21+", "+m22+", "+m23+"\n"+
        "0.0, 0.0, 0.0, 1.0\n";
   }
}
