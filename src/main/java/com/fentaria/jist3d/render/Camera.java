package com.fentaria.jist3d.render;

import com.fentaria.vecmath.Util;

/**
 * Projection and view of a render set, as GL column-major float[16] matrices.
 * <p>
 * eyeViewMatrix maps world space to eye space (CosmicCamera writes it). eyeFrustumMatrix is a
 * perspective projection with a vertical field of view of fieldOfView degrees, built by
 * rebuildPerspectiveMatrix from the static fieldOfView and nearClip and the window aspect ratio.
 * The renderer rebuilds it only when the camera is dirty and autoUpdatePerspectiveMatrix is on,
 * then clears dirty; setAspectRatio marks the camera dirty, and a new camera starts dirty so the
 * first frame uses the field of view set up to then.
 */
public class Camera
{
    /** Vertical field of view in degrees, shared by every camera and by the HUD layout. */
    public static float fieldOfView = 45.0f;

    /**
     * Distance of the near clip plane, shared by every camera. The HUD puts its layers at this
     * distance, sized to fill the view there.
     */
    public static float nearClip = 1.0f;

    /** Distance of the far clip plane. */
    static final float FAR_CLIP = 4000.0f;

    /**
     * The projection's near plane sits this fraction of nearClip in front of the camera, so
     * geometry placed exactly at -nearClip (the front HUD layer, the splash screen) is not lost
     * to rounding at the clip plane.
     */
    static final float NEAR_PLANE_SCALE = 0.9f;

    public float[] eyeViewMatrix = new float[16];
    public float[] eyeFrustumMatrix = new float[16];

    public boolean dirty = true;
    public boolean autoUpdatePerspectiveMatrix = true;

    /** Window height over width, as RenderManagerImpl passes it (800x480 gives 0.6). */
    private float aspectRatio = 1.0f;

    public Camera()
    {
        Util.setIdentity(eyeViewMatrix);
        rebuildPerspectiveMatrix();
    }

    /**
     * @param aspectRatio window height divided by window width
     */
    public void setAspectRatio(float aspectRatio)
    {
        this.aspectRatio = aspectRatio;
        dirty = true;
    }

    /**
     * Writes the perspective projection (as gluPerspective with aspect width/height) into
     * eyeFrustumMatrix. It does not touch dirty.
     */
    public void rebuildPerspectiveMatrix()
    {
        final float near = nearClip * NEAR_PLANE_SCALE;
        final float far = FAR_CLIP;
        final float f = (float) (1.0 / Math.tan(Math.toRadians(fieldOfView * 0.5)));
        final float[] m = eyeFrustumMatrix;

        for (int i = 0; i < 16; i++)
            m[i] = 0.0f;
        // f / (width / height) on x, f on y.
        m[0] = f * aspectRatio;
        m[5] = f;
        m[10] = (far + near) / (near - far);
        m[11] = -1.0f;
        m[14] = (2.0f * far * near) / (near - far);
    }
}
