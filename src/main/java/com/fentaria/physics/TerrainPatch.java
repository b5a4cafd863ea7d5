package com.fentaria.physics;

/**
 * Holds only a material, which the constructor does not check for null.
 */
public final class TerrainPatch
{
    // used for physical/material properties in a "bulk" sense
    private PhysicsMaterial physicsMaterial;

    public TerrainPatch(final PhysicsMaterial mat)
    {
        this.physicsMaterial = mat;
    }

    public PhysicsMaterial getPhysicsMaterial()
    {
        return this.physicsMaterial;
    }
}
