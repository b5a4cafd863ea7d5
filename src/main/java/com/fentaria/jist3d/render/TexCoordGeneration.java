package com.fentaria.jist3d.render;

import java.io.Serializable;

/**
 * Marks a texture stage whose coordinates come from the geometry's own UV set. It carries no
 * parameters, so any two instances describe the same generation and compare equal; this keeps
 * TextureStageState equality (and so appearance sharing) from depending on which loader call
 * created the instance.
 */
public final class TexCoordGeneration implements Serializable
{
    private static final long serialVersionUID = 1L;

    public TexCoordGeneration()
    {
        super();
    }

    public boolean equals(Object toCompare)
    {
        return toCompare != null && getClass() == toCompare.getClass();
    }

    public int hashCode()
    {
        return TexCoordGeneration.class.getName().hashCode();
    }
}
