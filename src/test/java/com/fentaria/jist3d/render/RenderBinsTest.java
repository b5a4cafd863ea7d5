/*
 * Runs the frame path RenderComponentManager uses for drawing. generateRenderBins splits shapes
 * into three lists by their appearance flags: no alpha goes to the opaque list, alpha with depth
 * writes to the alpha-tested list, and alpha without depth writes to the transparent list.
 * computeDrawListTransparentZDepth sets each transparent shape's zDepth to its distance in front
 * of the camera. sortDrawListsByDepthAndAppearance orders the transparent list by alphaPriority,
 * then far to near, and groups opaque shapes by appearance instance.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertEquals;

import com.fentaria.vecmath.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The per-frame path RenderComponentManager runs: bins by appearance, transparent depths under
 * the camera, then sorting.
 */
public class RenderBinsTest
{
    private static Shape opaque(String name)
    {
        return new Shape(name);
    }

    /** Alpha that still writes depth: alpha-tested. */
    private static Shape alphaTested(String name)
    {
        Shape shape = new Shape(name);
        shape.appearance.hasAlpha = true;
        return shape;
    }

    /** Alpha without depth writes: blended only. */
    private static Shape blended(String name, float x, float y, float z)
    {
        Shape shape = new Shape(name);
        shape.appearance.hasAlpha = true;
        shape.appearance.depthBufferWriteEnable = false;
        // The translation in column-major slots 12 to 14 is the position the depth is measured
        // from.
        Util.setIdentity(shape.matrix);
        shape.matrix[12] = x;
        shape.matrix[13] = y;
        shape.matrix[14] = z;
        return shape;
    }

    private static List<String> names(List shapes)
    {
        List<String> names = new ArrayList<String>();
        for (Object shape : shapes)
            names.add(((Shape) shape).getName());
        return names;
    }

    @Test
    public void shapesGoToTheListTheirAlphaAndDepthWriteSettingsSelectAndListsStartEmptyEachFrame()
    {
        RenderSet renderSet = new RenderSet();
        List opaque = renderSet.getDrawListOpaque();
        List tested = renderSet.getDrawListOpaqueTransparent();
        List transparent = renderSet.getDrawListTransparent();

        Shape terrain = opaque("terrain");
        Shape flower = alphaTested("flower");
        Shape water = blended("water", 0, 0, 0);
        Shape rock = opaque("rock");
        Shape bubble = blended("bubble", 0, 0, 0);

        // Within each list, shapes keep the order they were passed in.
        RendererUtils.generateRenderBins(opaque, tested, transparent,
                Arrays.asList(terrain, flower, water, rock, bubble));
        assertEquals(Arrays.asList("terrain", "rock"), names(opaque));
        assertEquals(Arrays.asList("flower"), names(tested));
        assertEquals(Arrays.asList("water", "bubble"), names(transparent));

        // next frame: the bubble is gone and the flower turned opaque
        flower.appearance.hasAlpha = false;
        // The same lists are refilled; the tested list ending empty shows each call clears them
        // before binning.
        RendererUtils.generateRenderBins(opaque, tested, transparent,
                Arrays.asList(terrain, flower, water));
        assertEquals(Arrays.asList("terrain", "flower"), names(opaque));
        assertEquals(0, tested.size());
        assertEquals(Arrays.asList("water"), names(transparent));
    }

    @Test
    public void transparentShapesAreDrawnFarToNearUnderTheCameraViewAfterLowerPriorities()
    {
        RenderSet renderSet = new RenderSet();
        Camera camera = renderSet.getCamera();
        // The camera stands at (0, 0, 50) looking down -z: the view matrix moves the world by -50.
        Util.setIdentity(camera.eyeViewMatrix);
        // With no rotation, eye z is world z - 50, so the depth in front is 50 - z: near 10, far
        // 80, middle 40, behind -20 and water 5.
        camera.eyeViewMatrix[14] = -50f;

        Shape near = blended("near", 3, 0, 40);       // 10 in front
        Shape far = blended("far", -2, 1, -30);       // 80 in front
        Shape middle = blended("middle", 0, 5, 10);   // 40 in front
        Shape behind = blended("behind", 0, 0, 70);   // behind the camera
        Shape water = blended("water", 0, 0, 45);     // 5 in front, but drawn first
        // A lower alphaPriority puts water ahead of every shape with priority 0, whatever its
        // depth.
        water.appearance.alphaPriority = -1;

        RendererUtils.generateRenderBins(renderSet.getDrawListOpaque(),
                renderSet.getDrawListOpaqueTransparent(), renderSet.getDrawListTransparent(),
                Arrays.asList(near, far, middle, behind, water));
        RendererUtils.computeDrawListTransparentZDepth(camera, renderSet.getDrawListTransparent());
        assertEquals(80f, far.zDepth, 1e-4f);
        assertEquals(-20f, behind.zDepth, 1e-4f);

        renderSet.sortDrawListsByDepthAndAppearance();
        // After water come depths 80, 40, 10 and -20 in descending order. The shape behind the
        // camera, with negative depth, is drawn last.
        assertEquals(Arrays.asList("water", "far", "middle", "near", "behind"),
                names(renderSet.getDrawListTransparent()));
    }

    @Test
    public void depthFollowsTheViewDirectionOfARotatedCamera()
    {
        Camera camera = new Camera();
        // The camera at the origin looking down +x: world x becomes eye -z.
        Util.setIdentity(camera.eyeViewMatrix);
        // Column-major, eye z = m[2] * x + m[6] * y + m[10] * z + m[14] = -x, so depth equals
        // world x. (30, 0, 0) gives 30 and (0, 0, 30) gives 0.
        camera.eyeViewMatrix[0] = 0f;
        camera.eyeViewMatrix[2] = -1f;
        camera.eyeViewMatrix[8] = 1f;
        camera.eyeViewMatrix[10] = 0f;

        Shape ahead = blended("ahead", 30, 0, 0);
        Shape aside = blended("aside", 0, 0, 30);
        RendererUtils.computeDrawListTransparentZDepth(camera, Arrays.asList(ahead, aside));

        assertEquals(30f, ahead.zDepth, 1e-4f);
        assertEquals(0f, aside.zDepth, 1e-4f);
    }

    @Test
    public void opaqueShapesOfOneAppearanceAreDrawnTogether()
    {
        Appearance grass = new Appearance();
        Appearance stone = new Appearance();
        List<Shape> shapes = new ArrayList<Shape>();
        for (int i = 0; i < 6; i++)
        {
            Shape shape = new Shape("shape" + i);
            shape.setAppearance((i % 2 == 0) ? grass : stone);
            shapes.add(shape);
        }

        RenderSet renderSet = new RenderSet();
        RendererUtils.generateRenderBins(renderSet.getDrawListOpaque(),
                renderSet.getDrawListOpaqueTransparent(), renderSet.getDrawListTransparent(), shapes);
        renderSet.sortDrawListsByDepthAndAppearance();

        List sorted = renderSet.getDrawListOpaque();
        assertEquals(6, sorted.size());
        // Six shapes alternating between two appearances would change appearance 5 times unsorted;
        // one change means each appearance forms a single run.
        int changes = 0;
        for (int i = 1; i < sorted.size(); i++)
        {
            // Appearances are compared by identity, as the renderer does when it decides to change
            // state.
            if (((Shape) sorted.get(i)).appearance != ((Shape) sorted.get(i - 1)).appearance)
                changes++;
        }
        assertEquals(1, changes);
    }
}
