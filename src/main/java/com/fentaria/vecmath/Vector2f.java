package com.fentaria.vecmath;

import java.io.Serializable;

/** Vector 2f
 *
 * Float counterpart of Vector2i.
 */
public final class Vector2f implements Serializable
{
   private static final long serialVersionUID = 1L;

   public float x, y;

   //! Constructor for Vector2f.
   public Vector2f(float inx, float iny)
   {  x = inx;
      y = iny;
   }

    //! Constructor for Vector2f from Vector2f.
   public Vector2f(Vector2f v1)
   {  x = v1.x;
      y = v1.y;
   }

   //! Constructor for Vector2f, both components 0.
   public Vector2f()
   {  x = 0;
      y = 0;
   }

   //! Sets both components.
   public final void set(float inx, float iny)
   {  x = inx;
      y = iny;
   }

   public final void set(Vector2f v1)
   {
      x = v1.x;
      y = v1.y;
   }

   // Add v1 to this and store in this
   public final void add(Vector2f v1)
   {
      x += v1.x;
      y += v1.y;
   }

   // subtract v1 from this and store in this
   public final void sub(Vector2f v1)
   {
      x -= v1.x;
      y -= v1.y;
   }

   public final void negate()
   {
      x = -x;
      y = -y;
   }

   //! scale the components of this by s.
   public final void scale(float s)
   {  x *= s;
      y *= s;
   }

   //! store the linear blend of v1 and v2 in this: alpha 0 gives v1, 1 gives v2.
   public final void interpolate(Vector2f v1, Vector2f v2, float alpha)
   {
      x = v1.x + (v2.x - v1.x)*alpha;
      y = v1.y + (v2.y - v1.y)*alpha;
   }

   //! return inner product with v1
   public final float dot(Vector2f v1)
   {
      return v1.x*x + v1.y*y;
   }

   //! return squared length.
   public final float lengthSquared()
   {
      return x*x + y*y;
   }

   //! replace this with a normalized copy. A zero vector becomes NaN in both components.
   public final void normalize()
   {
      float rmag = 1/(float)Math.sqrt(x*x + y*y);
      x *= rmag;
      y *= rmag;
   }

    //! returns distance from this to given
    public final float distance(Vector2f given)
    {
        float dx = this.x - given.x;
        float dy = this.y - given.y;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

   //! Produces string representation of a vector2f.
   public String toString()
   {  return
        "("+x+", "+y+")";
   }
}
