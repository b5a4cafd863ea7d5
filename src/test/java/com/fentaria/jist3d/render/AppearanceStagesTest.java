package com.fentaria.jist3d.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import javax.microedition.khronos.opengles.GL10;

/**
 * RenderSetRendererImpl keeps texture unit 0 on for single-UV geometry only when the appearance
 * has no second stage (an empty stage 1 leaves unit 0 active, and the geometry set-up then
 * switches it off), so single-textured appearances must carry exactly one stage.
 */
public class AppearanceStagesTest
{
    @Test
    public void singleTexturedAppearancesCarryOnlyStageZero()
    {
        Texture button = new Texture(GL10.GL_TEXTURE_2D, "textures/ui/pause.png", false);

        Appearance fresh = new Appearance();
        assertEquals(1, fresh.textureStageState.length);
        fresh.initSimpleSingleTexture(button);
        assertEquals(1, fresh.textureStageState.length);
        assertSame(button, fresh.textureStageState[0].texture);

        Appearance water = new Appearance();
        water.textureStageState = new TextureStageState[] { new TextureStageState(), new TextureStageState() };
        water.textureEnable = false;
        water.initSimpleSingleTexture(button);
        assertEquals(1, water.textureStageState.length);
        assertSame(button, water.textureStageState[0].texture);
        assertEquals(true, water.textureEnable);
    }
}
