package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.List;

/**
 * GL driver behind the display: sets GL up (init), follows the window size (reshape) and draws a
 * frame (display). Around each frame's drawing the subclass calls update, which runs the render
 * thread updaters and then each render set's pre-draw updatables, and sync, which closes the
 * frame.
 * <p>
 * Updaters may be added from any thread. They join the running ones at sync, the end of a frame,
 * so the list update walks never changes under it (an updater may add another while it runs);
 * one added before the first frame therefore runs from the second frame on.
 */
public abstract class RendererManagerBase
{
    /**
     * A callback run on the render thread every frame, with the GL handle (a GL11).
     */
    public static interface RenderUpdatable
    {
        public void renderUpdate(Object glHandle);
    }

    /** RGBA the colour buffer is cleared to; shared by all managers. */
    protected static final float[] clearColor = { 0.0f, 0.0f, 0.0f, 1.0f };

    /** Whether the GL context offers vertex buffer objects; found by init. */
    protected static boolean supportedVBO = false;

    /** Passed on to the renderer: texturing on or off for the whole frame. */
    protected boolean globalTextureState = true;
    /** Passed on to the renderer: draw the pass as a wireframe. */
    protected boolean globalWireFrameState = false;

    protected int winWidth = 0;
    protected int winHeight = 0;
    /** Window height over width. */
    protected float winAspectRatio = 1.0f;

    /** The render sets (RenderSet), drawn by the subclass. */
    protected final List renderSets = new ArrayList();

    private final List<RenderUpdatable> renderThreadUpdaters = new ArrayList<RenderUpdatable>();
    private final List<RenderUpdatable> pendingUpdaters = new ArrayList<RenderUpdatable>();

    public RendererManagerBase()
    {
        super();
    }

    /**
     * Sets the colour the frame is cleared to, with alpha 1. Takes effect from the next frame.
     */
    public static void setClearColor(float r, float g, float b)
    {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = 1.0f;
    }

    public static boolean isSupportedVBO()
    {
        return supportedVBO;
    }

    /**
     * Called on the render thread when the GL context is created (again after it was lost).
     */
    public abstract void init(Object glHandle);

    /**
     * Called on the render thread when the window gets its size or changes it.
     */
    public abstract void reshape(Object glHandle, int x, int y, int width, int height);

    /**
     * Draws one frame on the render thread.
     */
    public abstract void display(Object glHandle);

    /**
     * @return the live list of render sets; RenderSet elements
     */
    public List getRenderSets()
    {
        return renderSets;
    }

    /**
     * The updater runs on the render thread at the start of every frame from the next frame on,
     * in the order added.
     */
    public void addRenderThreadUpdater(RenderUpdatable updater)
    {
        synchronized (pendingUpdaters)
        {
            pendingUpdaters.add(updater);
        }
    }

    /**
     * Pushes this manager's global switches (wireframe, texturing) into the renderer.
     */
    public void setRenderGlobals(RenderSetRendererBase renderer)
    {
        renderer.globalWireFrameState = globalWireFrameState;
        renderer.setGlobalTextureState(globalTextureState);
    }

    /**
     * Render thread, before drawing: runs the render thread updaters, then the pre-draw
     * updatables of every render set (which fill and sort its draw lists).
     */
    public void update(Object glHandle)
    {
        final int count = renderThreadUpdaters.size();
        for (int i = 0; i < count; i++)
            renderThreadUpdaters.get(i).renderUpdate(glHandle);

        for (int i = 0; i < renderSets.size(); i++)
            ((RenderSet) renderSets.get(i)).runPreDrawUpdatables();
    }

    /**
     * Render thread, after drawing: updaters added since the last sync join the running ones.
     */
    public void sync()
    {
        synchronized (pendingUpdaters)
        {
            if (!pendingUpdaters.isEmpty())
            {
                renderThreadUpdaters.addAll(pendingUpdaters);
                pendingUpdaters.clear();
            }
        }
    }
}
