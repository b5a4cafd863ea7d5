/*
 * Gives selected OpenGL ES 1.1 GL11 constants shorter names with the same values. VertexGeometry,
 * for example, takes its default draw type from TRIANGLES.
 */
package com.fentaria.jist3d.render.impl;

import javax.microedition.khronos.opengles.GL11;

public final class JGL 
{
    public static final int ALWAYS = GL11.GL_ALWAYS;
    public static final int FRONT = GL11.GL_FRONT;    
    public static final int BACK = GL11.GL_BACK;
    public static final int ONE = GL11.GL_ONE;
    public static final int SRC_ALPHA = GL11.GL_SRC_ALPHA;
    public static final int ONE_MINUS_SRC_ALPHA = GL11.GL_ONE_MINUS_SRC_ALPHA;
    public static final int GREATER = GL11.GL_GREATER;
    /**
     * The SHADE_ names carry the shade-model values GL_SMOOTH and GL_FLAT.
     */
    public static final int SHADE_SMOOTH = GL11.GL_SMOOTH;
    public static final int SHADE_FLAT = GL11.GL_FLAT;

    public static final int SRC_ALPHA_SATURATE = GL11.GL_SRC_ALPHA_SATURATE;
    public static final int DST_ALPHA = GL11.GL_DST_ALPHA;
    public static final int ONE_MINUS_DST_ALPHA = GL11.GL_ONE_MINUS_DST_ALPHA;

    public static final int NEAREST = GL11.GL_NEAREST;
    public static final int LINEAR = GL11.GL_LINEAR;
    public static final int TEXTURE_2D = GL11.GL_TEXTURE_2D;
    
    public static final int LINES = GL11.GL_LINES;    
    public static final int TRIANGLES = GL11.GL_TRIANGLES;
    /**
     * Its value is GL_TRIANGLE_STRIP.
     */
    public static final int TRIANGLES_STRIP = GL11.GL_TRIANGLE_STRIP;
    
    public static final int EXP2 = GL11.GL_EXP2;
}
