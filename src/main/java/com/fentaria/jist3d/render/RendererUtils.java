package com.fentaria.jist3d.render;

import java.util.List;

/**
 * Builds a render set's draw lists from the shapes the scene hands over each frame.
 */
public final class RendererUtils
{
    private RendererUtils()
    {
    }

    /**
     * Empties the three lists, then puts each shape in the one its appearance asks for: no alpha
     * goes to opaque; alpha with depth writes on (alpha-tested and blended, yet hiding what is
     * behind it) goes to opaqueTransparent; alpha with depth writes off (blended only) goes to
     * transparent. Shapes keep their order within each list.
     *
     * @param opaque receives the opaque shapes
     * @param opaqueTransparent receives the alpha-tested shapes
     * @param transparent receives the blended shapes
     * @param shapes the shapes to draw this frame
     */
    @SuppressWarnings("unchecked")
    public static void generateRenderBins(List opaque, List opaqueTransparent, List transparent, List shapes)
    {
        opaque.clear();
        opaqueTransparent.clear();
        transparent.clear();

        final int count = shapes.size();
        for (int i = 0; i < count; i++)
        {
            Shape shape = (Shape) shapes.get(i);
            Appearance appearance = shape.appearance;
            if (!appearance.hasAlpha)
                opaque.add(shape);
            else if (appearance.depthBufferWriteEnable)
                opaqueTransparent.add(shape);
            else
                transparent.add(shape);
        }
    }

    /**
     * Stores for each shape how far in front of the camera its origin (the translation of its
     * world matrix) lies: minus its eye-space z under the camera's view matrix. Shapes behind the
     * camera get negative depths.
     */
    public static void computeDrawListTransparentZDepth(Camera camera, List shapes)
    {
        final float[] view = camera.eyeViewMatrix;
        final int count = shapes.size();
        for (int i = 0; i < count; i++)
        {
            Shape shape = (Shape) shapes.get(i);
            final float[] m = shape.matrix;
            final float x = m[12];
            final float y = m[13];
            final float z = m[14];
            // Row 2 of the column-major view matrix gives eye-space z.
            float eyeZ = view[2] * x + view[6] * y + view[10] * z + view[14];
            shape.zDepth = -eyeZ;
        }
    }
}
