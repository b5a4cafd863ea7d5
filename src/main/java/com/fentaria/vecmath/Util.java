package com.fentaria.vecmath;

import com.fentaria.scene.Matrix;

/** Util
 *
 * Static helpers on float[16] matrices kept in OpenGL column-major order (as handed to
 * glLoadMatrixf / glMultMatrixf: elements 0-2, 4-6 and 8-10 are the local X, Y and Z axes, 12-14
 * the translation), and on Matrix4f.
 */
public final class Util
{
   private Util()
   {
   }

   //! Sets a float[16] to the identity matrix.
   public static void setIdentity(float [] m)
   {
      for (int i = 0; i < 16; i++)
      {
         m[i] = 0;
      }
      m[0] = 1;
      m[5] = 1;
      m[10] = 1;
      m[15] = 1;
   }

   //! Writes the translation of a column-major float[16], leaving rotation and scale alone.
   public static void setTranslationOnly(float [] m, float x, float y, float z)
   {
      m[12] = x;
      m[13] = y;
      m[14] = z;
   }

   public static void setTranslationOnly(float [] m, Vector3f t)
   {
      m[12] = t.x;
      m[13] = t.y;
      m[14] = t.z;
   }

   public static void getTranslation(float [] m, Vector3f t)
   {
      t.x = m[12];
      t.y = m[13];
      t.z = m[14];
   }

   //! Copies the translation of a column-major float[16] into mat; its other elements are kept.
   public static void getTranslation(float [] m, Matrix mat)
   {
      mat.setTranslation(m[12], m[13], m[14]);
   }

   public static void getLocalX(float [] m, Vector3f v)
   {
      v.x = m[0];
      v.y = m[1];
      v.z = m[2];
   }

   public static void getLocalY(float [] m, Vector3f v)
   {
      v.x = m[4];
      v.y = m[5];
      v.z = m[6];
   }

   public static void getLocalZ(float [] m, Vector3f v)
   {
      v.x = m[8];
      v.y = m[9];
      v.z = m[10];
   }

   //! Writes mat into a float[16] in OpenGL column-major order.
   public static void Mat4fToOGLfArray(float [] m, Matrix4f mat)
   {
      m[0] = mat.m00;  m[1] = mat.m10;  m[2] = mat.m20;  m[3] = 0;
      m[4] = mat.m01;  m[5] = mat.m11;  m[6] = mat.m21;  m[7] = 0;
      m[8] = mat.m02;  m[9] = mat.m12;  m[10] = mat.m22; m[11] = 0;
      m[12] = mat.m03; m[13] = mat.m13; m[14] = mat.m23; m[15] = 1;
   }

   //! Sets the columns of the upper 3x3 to the given axes; the translation is kept.
   public static void setAxes(Matrix4f mat, Vector3f xAxis, Vector3f yAxis, Vector3f zAxis)
   {
      mat.m00 = xAxis.x; mat.m01 = yAxis.x; mat.m02 = zAxis.x;
      mat.m10 = xAxis.y; mat.m11 = yAxis.y; mat.m12 = zAxis.y;
      mat.m20 = xAxis.z; mat.m21 = yAxis.z; mat.m22 = zAxis.z;
   }

   /**
    * Gives the local X, Y and Z axes (the columns of the upper 3x3) the lengths x, y and z, keeping
    * their directions and the translation. A zero-length axis stays zero.
    */
   public static void setScale(Matrix4f mat, float x, float y, float z)
   {
      float s = columnScale(mat.m00, mat.m10, mat.m20, x);
      mat.m00 *= s; mat.m10 *= s; mat.m20 *= s;
      s = columnScale(mat.m01, mat.m11, mat.m21, y);
      mat.m01 *= s; mat.m11 *= s; mat.m21 *= s;
      s = columnScale(mat.m02, mat.m12, mat.m22, z);
      mat.m02 *= s; mat.m12 *= s; mat.m22 *= s;
   }

   private static float columnScale(float a, float b, float c, float length)
   {
      float len = (float)Math.sqrt(a*a + b*b + c*c);
      return len > 0 ? length/len : 0;
   }
}
