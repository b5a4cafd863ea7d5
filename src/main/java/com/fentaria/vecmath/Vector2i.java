package com.fentaria.vecmath;

import java.io.Serializable;

/** Vector 2i
 * 
 */
public final class Vector2i implements Cloneable, Serializable
{
   public int x, y;

   //! Constructor for Vector2i.
   public Vector2i(int inx, int iny)
   {  x = inx;
      y = iny;
   }

   //! Constructor for Vector2i from array.
   public Vector2i(int [] v)
   {  x = v[0];
      y = v[1];
   }

    //! Constructor for Vector2i from Vector2i.
   public Vector2i(Vector2i v1)
   {  x = v1.x;
      y = v1.y;
   }

   //! Constructor for Vector2i.
   public Vector2i()
   {  x = 0;
      y = 0;
   }

   //! Sets both components.
   public final void set(int inx, int iny)
   {  x = inx;
      y = iny;
   }

   public final void set(int [] v1)
   {
      x = v1[0];
      y = v1[1];
   }

   public final void set(Vector2i v1)
   {
      x = v1.x;
      y = v1.y;
   }

   public final void get(int [] v1)
   {
      v1[0] = x;
      v1[1] = y;
   }

   // Add v1 to v2 store in this
   public final void add(Vector2i v1, Vector2i v2)
   {
      // v1 or v2 may be this, since each component is read before it is written.
      x = v1.x + v2.x;
      y = v1.y + v2.y;
   }
   // Add this to v1 store in this
   public final void add(Vector2i v1)
   {
      x += v1.x;
      y += v1.y;
   }

   // subtract v2 from v1 and store in this
   public final void sub(Vector2i v1, Vector2i v2)
   {
      x = v1.x - v2.x;
      y = v1.y - v2.y;
   }
   // subtract v1 from this and store in this
   public final void sub(Vector2i v1)
   {
      x -= v1.x;
      y -= v1.y;
   }

   // negate v1 and store in this
   public final void negate(Vector2i v1)
   {
      x = -v1.x;
      y = -v1.y;
   }
   public final void negate()
   {
      x = -x;
      y = -y;
   }

   //! scale the components of v1 by s and store in this.
   public final void scale(int s, Vector2i v1)
   {  x = v1.x*s;
      y = v1.y*s;
   }
   public final void scale(int s)
   {  x *= s;
      y *= s;
   }

   //! Produces string representation of a vector2i.
   public String toString()
   {  return
        "("+x+", "+y+")";
   }

   // take the absolute val
   public final void absolute(Vector2i v1)
   {
      x = Math.abs(v1.x);
      y = Math.abs(v1.y);
   }

   //absolute this
   public final void absolute()
   {
      // Math.abs leaves Integer.MIN_VALUE negative, so that component stays negative.
      x = Math.abs(x);
      y = Math.abs(y);
   }

   //! return inner product with v1
   public final int dot(Vector2i v1)
   {
      return v1.x*x + v1.y*y;
   }

   //! return length of this as a float.
   public final float length()
   {
      return (float)Math.sqrt(x*x + y*y);
   }

   //! return squared length.
   public final int lengthSquared()
   {
      // Int arithmetic wraps silently once the sum passes Integer.MAX_VALUE; one component of
      // 46341 already does.
      return x*x + y*y;
   }

   //! assign a normalized copy of v1 to this.
   public final void normalize(Vector2i v1)
   {
      // Same truncation and zero-vector result as the no-argument form.
      float rmag =
        1/(float)Math.sqrt(v1.x*v1.x+v1.y*v1.y);
     x = (int)(v1.x*rmag);
     y = (int)(v1.y*rmag);
   }
   //! replace this with a normalized copy.
   public final void normalize()
   {
      // Components truncate toward zero, so only axis-aligned vectors keep a nonzero result: (3,4)
      // scales to (0.6,0.8) and becomes (0,0). A zero vector yields NaN, which casts to 0.
      float rmag = 1/(float)Math.sqrt(x*x+y*y);
     x = (int)(x*rmag);
     y = (int)(y*rmag);
   }

   //! return angle (in radians) with v1.
   public final float angle(Vector2i v1)
   {
       // Float rounding can push the ratio just outside [-1, 1], where acos returns NaN; the
       // clamps hold it in range. A zero-length vector still gives NaN.
       float cos = dot(v1)/(this.length()*v1.length());
       if (cos < -1.0) cos = -1.0f;
       if (cos > 1.0) cos = 1.0f;

       return (float)Math.acos(cos);
   }

    //! returns squre of Euclidean distance from this to given
    public final float distanceSquared(Vector2i given)
    {
        float dx = this.x - given.x;
        float dy = this.y - given.y;

        return dx * dx + dy * dy;
    }

    //! returns distance from this to given
    public final float distance(Vector2i given)
    {
        float dx = this.x - given.x;
        float dy = this.y - given.y;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    //! returns L1 norm distance from this to given
    public final int distanceL1(Vector2i given)
    {
        return Math.abs(x - given.x) + Math.abs(y - given.y);
    }

    //! returns L-infinity norm distance from this to given
    public final int distanceLinf(Vector2i given)
    {
        return Math.max(Math.abs(x - given.x), Math.abs(y - given.y));
    }
}
