/*
 * Checks the order of one frame on a minimal RendererManagerBase whose display runs update, logs
 * "draw", then calls sync. A render set's pre-draw updatable logs "bins", and a render-thread
 * updater logs "components" and, on its first call, registers a second updater that logs "late".
 * The expected log shows updaters running inside update, before the pre-draw updatables. It also
 * shows that a newly registered updater first runs in the frame after the one in which it was
 * added.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertEquals;

import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Frame order on the render thread: updaters (GL uploads, component and camera updates) run
 * before the render sets' pre-draw updatables fill the draw lists.
 */
public class RendererManagerBaseTest
{
    /** Runs one frame the way RenderManagerImpl.display does: update, draw, sync. */
    private static final class FrameManager extends RendererManagerBase
    {
        /**
         * Shared by the manager and the anonymous callbacks, so one list records the whole
         * sequence of calls across frames.
         */
        final List<String> log;

        FrameManager(List<String> log)
        {
            this.log = log;
        }

        @Override
        public void init(Object glHandle)
        {
        }

        @Override
        public void reshape(Object glHandle, int x, int y, int width, int height)
        {
        }

        @Override
        public void display(Object glHandle)
        {
            // Updaters and then the render sets' pre-draw updatables run here, so both log before
            // "draw".
            update(glHandle);
            log.add("draw");
            // Per the expected log, updaters registered before this call begin running in the next
            // frame.
            sync();
        }
    }

    @Test
    public void updatersRunEveryFrameBeforeThePreDrawUpdatablesAndOnesAddedMidFrameStartNextFrame()
    {
        final List<String> log = new ArrayList<String>();
        final FrameManager manager = new FrameManager(log);
        final Object gl = new Object();

        RenderSet renderSet = new RenderSet();
        renderSet.addPreDrawUpdatable(new Updatable()
        {
            @Override
            public void update()
            {
                log.add("bins");
            }
        });
        manager.getRenderSets().add(renderSet);

        final RendererManagerBase.RenderUpdatable late = new RendererManagerBase.RenderUpdatable()
        {
            @Override
            public void renderUpdate(Object glHandle)
            {
                log.add("late");
            }
        };
        manager.addRenderThreadUpdater(new RendererManagerBase.RenderUpdatable()
        {
            // Makes sure late is registered only on the first call, so it is added once rather
            // than every frame.
            boolean added = false;

            @Override
            public void renderUpdate(Object glHandle)
            {
                // The handle given to display must reach each updater unchanged.
                assertEquals(gl, glHandle);
                log.add("components");
                if (!added)
                {
                    added = true;
                    manager.addRenderThreadUpdater(late);
                }
            }
        });

        // Frame one logs only "bins" and "draw", although the updater was added before it.
        manager.display(gl);
        manager.display(gl);
        manager.display(gl);
        manager.display(gl);

        // Frame 2 runs components, which registers late; frames 3 and 4 run components, then late,
        // then bins, then draw.
        assertEquals(Arrays.asList(
                "bins", "draw",
                "components", "bins", "draw",
                "components", "late", "bins", "draw",
                "components", "late", "bins", "draw"), log);
    }
}
