/*
 * Makes sure that copies of a Shape and of an Appearance hold their own mutable state. In each
 * test one side is changed after copying, and the assertions show that the other side keeps its
 * values. The expected sharing is also asserted: geometry for shape clones, and Texture objects
 * for appearance copies.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import javax.microedition.khronos.opengles.GL10;

/**
 * Copies of shapes and appearances must not share the state their callers go on to change
 * (GeoUtils places clones through their matrix, ProjectileComponent fades copied appearances).
 */
public class ShapeCopyTest
{
    @Test
    public void cloneHasItsOwnMatrixAndAppearanceButSharesGeometry()
    {
        Shape original = new Shape("Sphere");
        // Set values on the original before cloning, so that changes made later to the copy can be
        // told apart from them.
        original.matrix[12] = 5f;
        original.appearance.color[3] = 0.5f;

        // clone returns Object, so the result is cast back to Shape.
        Shape copy = (Shape) original.clone();
        copy.matrix[12] = -8f;
        copy.appearance.color[3] = 0.1f;
        // Material, texture stage state, colour and matrix are each changed on the copy, to reach
        // every nested object an appearance holds.
        copy.appearance.material.lightingEnable = true;
        copy.appearance.textureStageState[0].matrix[13] = 0.25f;

        assertEquals(5f, original.matrix[12], 0f);
        assertEquals(0.5f, original.appearance.color[3], 0f);
        assertFalse(original.appearance.material.lightingEnable);
        assertEquals(0f, original.appearance.textureStageState[0].matrix[13], 0f);
        // Geometry is the one part a clone shares rather than copies.
        assertSame(original.geometry, copy.geometry);
        // The clone keeps the name passed to the original's constructor.
        assertEquals("Sphere", copy.getName());
    }

    @Test
    public void copiedAppearanceKeepsStateInItsOwnArraysAndSharesTextures()
    {
        // The texture is only constructed and compared by identity here; the test never draws it.
        Texture texture = new Texture(GL10.GL_TEXTURE_2D, "textures/star.png", false);
        Appearance original = new Appearance();
        original.initSimpleSingleTexture(texture);
        original.textureStageState[0].matrix[12] = 0.5f;
        original.textureStageState[0].texCoordGeneration = new TexCoordGeneration();
        original.hasAlpha = true;
        original.depthBufferWriteEnable = false;
        original.alphaDest = 1;
        original.uvToTextureMap = new int[] { 0, 1 };
        original.material.diffuseColor[0] = 0.3f;

        // The copy constructor is used rather than clone, on an appearance that has a texture,
        // texture-coordinate generation and a uv map.
        Appearance copy = new Appearance(original);

        // Equal right after copying, so the copy carries every field this test set.
        assertEquals(original, copy);
        assertSame(texture, copy.textureStageState[0].texture);
        assertEquals(0.5f, copy.textureStageState[0].matrix[12], 0f);
        assertTrue(copy.hasAlpha);
        assertEquals(1, copy.alphaDest);
        // Same contents as the original's uv map; the write at 172 shows the array itself is
        // separate.
        assertArrayEquals(new int[] { 0, 1 }, copy.uvToTextureMap);

        copy.color[0] = 0f;
        copy.material.diffuseColor[0] = 1f;
        // Clearing the copy's stage texture must leave the original's stage pointing at the
        // texture, so each texture stage state object is separate.
        copy.textureStageState[0].texture = null;
        copy.textureStageState[0].matrix[12] = 0f;
        copy.uvToTextureMap[1] = 0;

        // The original keeps its colour value of 1, although the copy's colour was set to 0.
        assertEquals(1f, original.color[0], 0f);
        assertEquals(0.3f, original.material.diffuseColor[0], 0f);
        assertSame(texture, original.textureStageState[0].texture);
        assertEquals(0.5f, original.textureStageState[0].matrix[12], 0f);
        assertEquals(1, original.uvToTextureMap[1]);
        // The array of stages is distinct as well as its elements.
        assertNotSame(original.textureStageState, copy.textureStageState);
    }
}
