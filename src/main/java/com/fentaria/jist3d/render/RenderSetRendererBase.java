package com.fentaria.jist3d.render;

import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a RenderSet: first loads the camera's projection and view, then renders the set's draw
 * lists. The render manager pushes its global switches into it before each pass.
 */
public abstract class RenderSetRendererBase
{
    /** Texturing on or off for every renderer (off draws all shapes untextured). */
    protected static boolean globalTextureState = true;

    /** Draw this pass as a plain white unlit wireframe. */
    protected boolean globalWireFrameState = false;

    public RenderSetRendererBase()
    {
        super();
    }

    public void setGlobalTextureState(boolean globalTextureState)
    {
        RenderSetRendererBase.globalTextureState = globalTextureState;
    }

    /**
     * Loads the camera's projection matrix, then its view matrix as the modelview matrix.
     */
    public abstract void applyProjectionThenModelView(RenderSet renderSet, GL11 gl);

    /**
     * Draws the opaque, opaque-transparent and transparent lists of the set, in that order.
     */
    public abstract void render(RenderSet renderSet, GL11 gl);
}
