package com.fentaria.jist3d.render;

import java.io.Serializable;
import java.util.Arrays;

/**
 * GL material of an appearance. With lightingEnable off (the default) the shape is drawn in its
 * appearance colour or vertex colours; with it on, GL lights it using these colours (RGBA).
 */
public class Material implements Serializable
{
    private static final long serialVersionUID = 1L;

    public boolean lightingEnable = false;

    /** GL's default diffuse reflectance. */
    public float[] diffuseColor = { 0.8f, 0.8f, 0.8f, 1.0f };

    /** GL's default ambient reflectance. */
    public float[] ambientColor = { 0.2f, 0.2f, 0.2f, 1.0f };

    public Material()
    {
        super();
    }

    /**
     * Copy with its own colour arrays, for Appearance's copy constructor.
     */
    Material(Material other)
    {
        lightingEnable = other.lightingEnable;
        diffuseColor = (other.diffuseColor != null) ? other.diffuseColor.clone() : null;
        ambientColor = (other.ambientColor != null) ? other.ambientColor.clone() : null;
    }

    /**
     * Materials with the same switch and colours are equal, so appearances built from separate
     * but identical materials can be shared by AppearanceManager.
     */
    public boolean equals(Object toCompare)
    {
        if (this == toCompare)
            return true;
        if (toCompare == null || getClass() != toCompare.getClass())
            return false;
        Material other = (Material) toCompare;
        return lightingEnable == other.lightingEnable
                && Arrays.equals(diffuseColor, other.diffuseColor)
                && Arrays.equals(ambientColor, other.ambientColor);
    }

    public int hashCode()
    {
        int result = lightingEnable ? 1 : 0;
        result = result * 37 + Arrays.hashCode(diffuseColor);
        result = result * 37 + Arrays.hashCode(ambientColor);
        return result;
    }
}
