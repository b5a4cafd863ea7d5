package com.fentaria.scene.geometry;

import com.fentaria.jist3d.render.Appearance;

/**
 * Named material of a MeshInstance. Its transparency type decides how the instance's appearance
 * blends and writes depth; MeshInstance.applyMaterial copies it onto the appearance.
 */
public final class
MeshMaterial {

    /**
     * How a material takes part in blending, depth writes and draw ordering.
     */
    public enum TransparencyType {

        /**
         * Opaque (no blending) and without depth writes, drawn in the opaque pass in scene order
         * rather than sorted with the transparent shapes: for backgrounds such as a sky box,
         * which every later shape then draws over.
         */
        NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP
    }

    final String name;

    /**
     * null until set: the appearance is then left as built.
     */
    private TransparencyType transparencyType = null;




    public MeshMaterial(String aName) {

        name = aName;
    }




    public void setTransparencyType(TransparencyType aType) {

        transparencyType = aType;
    }




    /**
     * Writes this material's settings into aAppearance.
     */
    void apply(Appearance aAppearance) {

        if (transparencyType == TransparencyType.NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP) {

            aAppearance.hasAlpha = false;

            aAppearance.hasAlphaDoubleSided = false;

            aAppearance.depthBufferWriteEnable = false;
        }
    }

}
