/*
 * AppearanceManager.getAppearanceInstance returns the first registered appearance whose state
 * equals the argument's; otherwise it keeps the argument and returns it. loadedAppearance makes
 * separate objects with equal content, including their stage, generation and material. Each
 * manager keeps its own set of instances.
 */
package com.fentaria.jist3d.render;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shapes whose appearances describe the same state end up holding one instance, so the renderer
 * (which compares appearances by identity) skips state changes between them.
 */
public class AppearanceManagerTest
{
    private static Appearance loadedAppearance(Texture texture)
    {
        // As a model loader builds it: new stage, generation and material for every mesh.
        Appearance appearance = new Appearance();
        appearance.textureStageState = new TextureStageState[] { new TextureStageState() };
        appearance.textureStageState[0].texture = texture;
        appearance.textureStageState[0].texCoordGeneration = new TexCoordGeneration();
        appearance.uvToTextureMap = new int[] { 0 };
        appearance.material = new Material();
        appearance.material.lightingEnable = true;
        return appearance;
    }

    @Test
    public void equalAppearancesShareTheFirstInstanceAndDifferentOnesStayApart()
    {
        AppearanceManager manager = new AppearanceManager();
        // The same Texture object is reused by every appearance meant to match, so "equal" here
        // means the same texture instance.
        Texture rock = new Texture(GL10.GL_TEXTURE_2D, "textures/Rock.jpg", true);
        Texture rope = new Texture(GL10.GL_TEXTURE_2D, "textures/Rope.png", true);

        Appearance first = loadedAppearance(rock);
        Appearance same = loadedAppearance(rock);
        Appearance otherTexture = loadedAppearance(rope);
        Appearance blended = loadedAppearance(rock);
        blended.hasAlpha = true;
        blended.depthBufferWriteEnable = false;
        Appearance unlit = loadedAppearance(rock);
        unlit.material.lightingEnable = false;

        // The first appearance seen becomes the shared instance for its state.
        assertSame(first, manager.getAppearanceInstance(first));
        // A separate but equal object is swapped for the first one.
        assertSame(first, manager.getAppearanceInstance(same));
        // A different texture, blending with depth writes off, and lighting off each count as a
        // different state and are kept as given.
        assertSame(otherTexture, manager.getAppearanceInstance(otherTexture));
        assertSame(blended, manager.getAppearanceInstance(blended));
        assertSame(unlit, manager.getAppearanceInstance(unlit));
        // Registering the differing appearances did not replace the first one as the match for the
        // rock state.
        assertSame(first, manager.getAppearanceInstance(loadedAppearance(rock)));
    }

    @Test
    public void eachManagerSharesOnlyAmongItsOwnAppearances()
    {
        Texture rock = new Texture(GL10.GL_TEXTURE_2D, "textures/Rock.jpg", true);
        AppearanceManager builderManager = new AppearanceManager();
        Appearance inBuilder = builderManager.getAppearanceInstance(loadedAppearance(rock));

        // A second manager returns its own first instance, not the one held by the builder's
        // manager.
        Appearance fresh = new AppearanceManager().getAppearanceInstance(loadedAppearance(rock));
        assertNotSame(inBuilder, fresh);
    }
}
