package com.fentaria.vecmath;

import java.io.Serializable;

/** Vector 3f
 *
 * Three float components with in-place operations in the vecmath manner: the two-argument forms
 * (add(a, b), sub(a, b), cross(a, b)) store their result in this.
 */
public final class Vector3f implements Serializable
{
   private static final long serialVersionUID = 1L;

   public float x, y, z;

   //! Constructor for Vector3f.
   public Vector3f(float inx, float iny, float inz)
   {  x = inx;
      y = iny;
      z = inz;
   }

   //! Constructor for Vector3f from Vector3f.
   public Vector3f(Vector3f v1)
   {  x = v1.x;
      y = v1.y;
      z = v1.z;
   }

   //! Constructor for Vector3f, all components 0.
   public Vector3f()
   {  x = 0;
      y = 0;
      z = 0;
   }

   //! Sets all three components.
   public final void set(float inx, float iny, float inz)
   {  x = inx;
      y = iny;
      z = inz;
   }

   public final void set(Vector3f v1)
   {
      x = v1.x;
      y = v1.y;
      z = v1.z;
   }

   //! Sets all components to 0.
   public final void zero()
   {
      x = 0;
      y = 0;
      z = 0;
   }

   // Add v1 to v2 store in this
   public final void add(Vector3f v1, Vector3f v2)
   {
      // v1 or v2 may be this, since each component is read before it is written.
      x = v1.x + v2.x;
      y = v1.y + v2.y;
      z = v1.z + v2.z;
   }
   // Add v1 to this and store in this
   public final void add(Vector3f v1)
   {
      x += v1.x;
      y += v1.y;
      z += v1.z;
   }
   // Add the given components to this
   public final void add(float dx, float dy, float dz)
   {
      x += dx;
      y += dy;
      z += dz;
   }

   // subtract v2 from v1 and store in this
   public final void sub(Vector3f v1, Vector3f v2)
   {
      x = v1.x - v2.x;
      y = v1.y - v2.y;
      z = v1.z - v2.z;
   }
   // subtract v1 from this and store in this
   public final void sub(Vector3f v1)
   {
      x -= v1.x;
      y -= v1.y;
      z -= v1.z;
   }

   public final void negate()
   {
      x = -x;
      y = -y;
      z = -z;
   }

   //! scale the components of this by s.
   public final void scale(float s)
   {  x *= s;
      y *= s;
      z *= s;
   }

   //! store v1 x v2 in this. Either argument may be this.
   public final void cross(Vector3f v1, Vector3f v2)
   {
      float cx = v1.y*v2.z - v1.z*v2.y;
      float cy = v1.z*v2.x - v1.x*v2.z;
      float cz = v1.x*v2.y - v1.y*v2.x;
      x = cx;
      y = cy;
      z = cz;
   }

   //! return inner product with v1
   public final float dot(Vector3f v1)
   {
      return v1.x*x + v1.y*y + v1.z*z;
   }

   //! return length.
   public final float length()
   {
      return (float)Math.sqrt(x*x + y*y + z*z);
   }

   //! return squared length.
   public final float lengthSquared()
   {
      return x*x + y*y + z*z;
   }

   //! replace this with a normalized copy. A zero vector becomes NaN in every component.
   public final void normalize()
   {
      float rmag = 1/(float)Math.sqrt(x*x + y*y + z*z);
      x *= rmag;
      y *= rmag;
      z *= rmag;
   }

   //! normalize this and return the length it had before. A zero vector returns 0 and becomes NaN.
   public final float normalizeMag()
   {
      float mag = (float)Math.sqrt(x*x + y*y + z*z);
      float rmag = 1/mag;
      x *= rmag;
      y *= rmag;
      z *= rmag;
      return mag;
   }

   //! return the largest absolute component.
   public final float getMaxAbs()
   {
      float ax = Math.abs(x);
      float ay = Math.abs(y);
      float az = Math.abs(z);
      float max = ax > ay ? ax : ay;
      return max > az ? max : az;
   }

   //! move this toward target by alpha: 0 keeps this, 1 gives target.
   public final void interpolate(Vector3f target, float alpha)
   {
      x += (target.x - x)*alpha;
      y += (target.y - y)*alpha;
      z += (target.z - z)*alpha;
   }

   //! true when every component equals the one of v1 exactly.
   public final boolean isEquivalent(Vector3f v1)
   {
      return x == v1.x && y == v1.y && z == v1.z;
   }

    //! returns squre of Euclidean distance from this to given
    public final float distanceSquared(Vector3f given)
    {
        float dx = this.x - given.x;
        float dy = this.y - given.y;
        float dz = this.z - given.z;

        return dx * dx + dy * dy + dz * dz;
    }

    //! returns distance from this to given
    public final float distance(Vector3f given)
    {
        return (float)Math.sqrt(distanceSquared(given));
    }

   //! Equal components make equal vectors, so a Vector3f can key a map by value.
   public boolean equals(Object o)
   {
      if (!(o instanceof Vector3f))
      {
         return false;
      }
      Vector3f v1 = (Vector3f)o;
      return Float.compare(x, v1.x) == 0 && Float.compare(y, v1.y) == 0 && Float.compare(z, v1.z) == 0;
   }

   public int hashCode()
   {
      int h = Float.floatToIntBits(x);
      h = 31*h + Float.floatToIntBits(y);
      return 31*h + Float.floatToIntBits(z);
   }

   //! Produces string representation of a vector3f.
   public String toString()
   {  return
        "("+x+", "+y+", "+z+")";
   }
}
