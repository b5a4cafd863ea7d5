package com.fentaria.physics;

import java.io.Serializable;

/**
 * Class holding the properties that define a physics material; bounce
 * and slide.
 *
 */
public final class PhysicsMaterial implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Bounce factor.
     */
    public float bounce = 1.0f;
    /**
     * Slide factor.
     */
    public float slide = 1.0f;

    /**
     * Creates a new instance of PhysicsMaterial.
     */
    public PhysicsMaterial() {
    }

    /**
     * Creates a new instance of PhysicsMaterial.
     *
     * @param bounce The float bounce factor this material contains.
     * @param slide  The float slide factor this material contains.
     */
    public PhysicsMaterial(float bounce, float slide) {
        this.bounce = bounce;
        this.slide = slide;
    }

    /**
     * Set this material's bounce and slide factor from the input.
     *
     * @param material The material to copy the bounce and slide factor from.
     */
    public void set(final PhysicsMaterial material) {
        // Copies the two values, so later changes to the source material do not affect this one.
        // material must be non-null.
        bounce = material.bounce;
        slide = material.slide;
    }
}
