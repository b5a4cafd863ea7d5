package com.fentaria.jist3d.render;

import com.fentaria.vecmath.Util;

import java.io.Serializable;

/**
 * Renderable leaf: a name, an Appearance, a VertexGeometry and the world matrix it is drawn with
 * (float[16], GL column-major), which the scene graph writes each frame.
 */
public class Shape implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Anything that holds a shape to draw (scene nodes, instances, components).
     */
    public static interface HasShape
    {
        public Shape getShape();
    }

    public String name;
    public Appearance appearance;
    public VertexGeometry geometry;
    /** World matrix, GL column-major; identity when new. */
    public float[] matrix = new float[16];

    /**
     * Eye-space distance in front of the camera, filled by
     * RendererUtils.computeDrawListTransparentZDepth for the back-to-front sort.
     */
    transient float zDepth = 0f;

    /**
     * A shape with its own new appearance and empty geometry.
     */
    public Shape(String name)
    {
        this(name, new Appearance(), new VertexGeometry());
    }

    /**
     * A shape drawing the given appearance and geometry, which it shares with whoever else holds
     * them.
     */
    public Shape(String name, Appearance appearance, VertexGeometry geometry)
    {
        this.name = name;
        this.appearance = appearance;
        this.geometry = geometry;
        Util.setIdentity(matrix);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Appearance getAppearance()
    {
        return appearance;
    }

    public void setAppearance(Appearance appearance)
    {
        this.appearance = appearance;
    }

    public VertexGeometry getGeometry()
    {
        return geometry;
    }

    public void setGeometry(VertexGeometry geometry)
    {
        this.geometry = geometry;
    }

    /**
     * The clone has its own matrix and its own copy of the appearance, so placing or recolouring
     * it leaves this shape alone; the geometry (vertex data and its GL buffers) is shared.
     */
    public Object clone()
    {
        final Shape copy;
        try
        {
            copy = (Shape) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Shape is Cloneable, so this cannot happen.
            throw new InternalError(e.toString());
        }
        copy.matrix = matrix.clone();
        if (appearance != null)
            copy.appearance = new Appearance(appearance);
        return copy;
    }
}
