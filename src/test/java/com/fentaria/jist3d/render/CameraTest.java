package com.fentaria.jist3d.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The projection must agree with the HUD layout, which puts its layers at -nearClip and sizes
 * them nearClip * tan(fieldOfView / 2) high and width/height times that wide.
 */
public class CameraTest
{
    private final float savedFieldOfView = Camera.fieldOfView;
    private final float savedNearClip = Camera.nearClip;

    @After
    public void restoreStatics()
    {
        Camera.fieldOfView = savedFieldOfView;
        Camera.nearClip = savedNearClip;
    }

    /** Projects (x, y, z, 1) with the column-major matrix and divides by w. */
    private static float[] project(float[] m, float x, float y, float z)
    {
        float cx = m[0] * x + m[4] * y + m[8] * z + m[12];
        float cy = m[1] * x + m[5] * y + m[9] * z + m[13];
        float cz = m[2] * x + m[6] * y + m[10] * z + m[14];
        float cw = m[3] * x + m[7] * y + m[11] * z + m[15];
        return new float[] { cx / cw, cy / cw, cz / cw };
    }

    @Test
    public void theHudCornerAtTheNearClipDistanceMapsToTheScreenCornerInsideTheDepthRange()
    {
        Camera.fieldOfView = 70f;
        Camera.nearClip = 1f;
        Camera camera = new Camera();
        // an 800x480 window, passed as height over width like RenderManagerImpl does
        camera.setAspectRatio(480f / 800f);
        camera.rebuildPerspectiveMatrix();

        float halfHeight = (float) (Camera.nearClip * Math.tan(Math.toRadians(35.0)));
        float halfWidth = halfHeight * 800f / 480f;
        float[] corner = project(camera.eyeFrustumMatrix, halfWidth, halfHeight, -Camera.nearClip);

        assertEquals(1f, corner[0], 1e-4f);
        assertEquals(1f, corner[1], 1e-4f);
        assertTrue("HUD layer clipped: " + corner[2], corner[2] > -1f && corner[2] < 1f);

        // something far out in the island stays in front of the far plane
        float[] distant = project(camera.eyeFrustumMatrix, 0f, 0f, -2000f);
        assertTrue(distant[2] > corner[2] && distant[2] < 1f);
    }

    @Test
    public void aRebuildPicksUpTheFieldOfViewSetAfterTheCameraWasMadeAndResizingMarksItDirty()
    {
        Camera.fieldOfView = 45f;
        Camera camera = new Camera();
        assertTrue("a new camera must be rebuilt before its first frame", camera.dirty);

        Camera.fieldOfView = 90f;
        camera.dirty = false;
        camera.setAspectRatio(1f);
        assertTrue(camera.dirty);
        camera.rebuildPerspectiveMatrix();

        // with 90 degrees the top edge of the view rises as fast as the distance grows
        float[] top = project(camera.eyeFrustumMatrix, 0f, 10f, -10f);
        assertEquals(1f, top[1], 1e-4f);
    }
}
