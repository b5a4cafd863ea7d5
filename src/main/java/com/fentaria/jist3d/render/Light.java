package com.fentaria.jist3d.render;

/**
 * The directional light (GL light 0) of a render set. lightVector is the direction towards the
 * light, x y z plus a w the renderer forces to 0; the colours are RGBA. ambientColor is used both
 * as the scene's ambient light and as light 0's ambient part.
 */
public class Light
{
    /** GL's default light 0 direction: from the viewer's side, along +z. */
    public float[] lightVector = { 0.0f, 0.0f, 1.0f, 0.0f };

    public float[] ambientColor = { 0.2f, 0.2f, 0.2f, 1.0f };
    public float[] diffuseColor = { 1.0f, 1.0f, 1.0f, 1.0f };
    public float[] specularColor = { 0.0f, 0.0f, 0.0f, 1.0f };

    public Light()
    {
        super();
    }
}
