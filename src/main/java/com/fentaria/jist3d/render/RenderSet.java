package com.fentaria.jist3d.render;

import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What one camera draws: its three draw lists, the renderer that draws them, the fog and light
 * they are drawn with, and the updatables that fill the lists before each frame.
 * <p>
 * The lists, as RendererUtils.generateRenderBins fills them: opaque shapes (no alpha, drawn
 * without blending); opaque-transparent shapes (alpha that still writes depth: alpha-tested and
 * blended); transparent shapes (alpha without depth writes: only blended, drawn back to front).
 */
public class RenderSet
{
    /**
     * Groups shapes of one appearance, then of one geometry, so the renderer, which only changes
     * state when they differ from the previous shape's, changes it as seldom as possible. Identity
     * hashes never change, so the order is the same every frame.
     */
    private static final Comparator<Shape> BY_APPEARANCE = new Comparator<Shape>()
    {
        @Override
        public int compare(Shape a, Shape b)
        {
            int result = Integer.compare(System.identityHashCode(a.appearance), System.identityHashCode(b.appearance));
            if (result == 0)
                result = Integer.compare(System.identityHashCode(a.geometry), System.identityHashCode(b.geometry));
            return result;
        }
    };

    /**
     * Lower alphaPriority first, then farthest first (largest zDepth), so nearer blended shapes
     * are drawn over farther ones.
     */
    private static final Comparator<Shape> BY_PRIORITY_THEN_FAR_TO_NEAR = new Comparator<Shape>()
    {
        @Override
        public int compare(Shape a, Shape b)
        {
            int result = Integer.compare(a.appearance.alphaPriority, b.appearance.alphaPriority);
            if (result == 0)
                result = Float.compare(b.zDepth, a.zDepth);
            return result;
        }
    };

    private final Camera camera = new Camera();
    private RenderSetRendererBase renderer = null;
    private Fog fog = new Fog();
    private Light light = new Light();

    private final List<Shape> drawListOpaque = new ArrayList<Shape>();
    private final List<Shape> drawListOpaqueTransparent = new ArrayList<Shape>();
    private final List<Shape> drawListTransparent = new ArrayList<Shape>();

    private final List<Updatable> preDrawUpdatables = new ArrayList<Updatable>();

    public RenderSet()
    {
        super();
    }

    public Camera getCamera()
    {
        return camera;
    }

    public RenderSetRendererBase getRenderer()
    {
        return renderer;
    }

    public void setRenderer(RenderSetRendererBase renderer)
    {
        this.renderer = renderer;
    }

    public Fog getFog()
    {
        return fog;
    }

    public void setFog(Fog fog)
    {
        this.fog = fog;
    }

    public Light getLight()
    {
        return light;
    }

    public void setLight(Light light)
    {
        this.light = light;
    }

    public List getDrawListOpaque()
    {
        return drawListOpaque;
    }

    public List getDrawListOpaqueTransparent()
    {
        return drawListOpaqueTransparent;
    }

    public List getDrawListTransparent()
    {
        return drawListTransparent;
    }

    /**
     * The updatable runs on the render thread before every frame of this set, after the render
     * thread updaters, in the order added.
     */
    public void addPreDrawUpdatable(Updatable updatable)
    {
        synchronized (preDrawUpdatables)
        {
            preDrawUpdatables.add(updatable);
        }
    }

    /**
     * Called by the render manager on the render thread before the set is drawn.
     */
    void runPreDrawUpdatables()
    {
        synchronized (preDrawUpdatables)
        {
            for (int i = 0; i < preDrawUpdatables.size(); i++)
                preDrawUpdatables.get(i).update();
        }
    }

    /**
     * Sorts the opaque and opaque-transparent lists by appearance and geometry, and the
     * transparent list by alphaPriority, then back to front by the depths
     * RendererUtils.computeDrawListTransparentZDepth stored. The sorts are stable.
     */
    public void sortDrawListsByDepthAndAppearance()
    {
        Collections.sort(drawListOpaque, BY_APPEARANCE);
        Collections.sort(drawListOpaqueTransparent, BY_APPEARANCE);
        Collections.sort(drawListTransparent, BY_PRIORITY_THEN_FAR_TO_NEAR);
    }
}
