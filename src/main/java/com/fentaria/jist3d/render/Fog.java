package com.fentaria.jist3d.render;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL fog of a render set. The renderer loads these parameters each frame while fogState is on;
 * appearances then choose with fogEnable whether their shapes are fogged.
 * <p>
 * A new Fog is on but has zero density, so it changes nothing until its parameters are set
 * (EnvironmentEffect sets mode, colour, density and range without touching fogState).
 */
public class Fog
{
    public boolean fogState = true;

    /** GL_LINEAR (9729), GL_EXP (2048) or GL_EXP2 (2049). */
    public int fogMode = GL10.GL_EXP;

    public float fogDensity = 0.0f;

    /** Range of GL_LINEAR fog in eye-space distance. */
    public float fogStart = 0.0f;
    public float fogEnd = 1.0f;

    /** RGBA. */
    public float[] fogColor = { 0.0f, 0.0f, 0.0f, 1.0f };

    public Fog()
    {
        super();
    }
}
