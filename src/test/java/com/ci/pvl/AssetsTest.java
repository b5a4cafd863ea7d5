package com.ci.pvl;

import static org.junit.Assert.assertNotEquals;

import com.fentaria.jist3d.render.Texture;
import com.fentaria.stub.gl.StandInGL;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Every image a job names in code decodes and uploads through TextureLoader, from the resource
 * tree the game reads (JarLoader's class path). GameAudioJobTest loads every sound, the text
 * tests the font, GameDataTest the HUD's images and the models.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest
{
	/** The images the game's and the demo's jobs name in code (the HUD's are named in ui/PvLHUD.cui, see GameDataTest). */
	static final String[] IMAGES = {
			"textures/splashscreen.png", "textures/GuideArrow.png", "textures/buoyBoom.png",
			"textures/flower2alphaRed.png", "textures/Rope.png", "textures/RopePop.png", "textures/smoke.png",
			"textures/MineEXP1.png", "textures/WaterSplash.png", "textures/berry.png", "textures/star.png",
			"textures/dots.png", "textures/jet2.png", "textures/Sam-Juan-back.png", "textures/buoy3.png",
			"textures/lifeSaverBlack.png", "textures/berryOrig.png", "textures/berryRed.png",
			"textures/berryGreen.png", "textures/umbrella.png", "textures/umbrellaBlue.png",
			"textures/umbrellaMulti.png", "textures/greenpyramid3.png", "textures/Rock.jpg",
			"textures/WoodALPHA.png", "textures/ui/IslandSelect_Locked.png", "textures/ui/IslandSelect_1.png",
			"textures/ui/IslandSelect_2.png", "textures/ui/IslandSelect_3.png", "textures/ui/IslandSelect_4.png",
			"textures/ui/IslandSelect_5.png", "textures/ui/IslandSelect_6.png", "textures/ui/IslandSelect_7.png",
			"textures/ui/IslandSelect_8.png", "textures/ui/IslandSelect_9.png", "textures/ui/Gauge.png", "textures/ui/Gauge_Water.png",
			"textures/ui/helpScreenMogaPocket.jpg", "environment/BlueSky1.png", "environment/DawnSky.png",
			"environment/FogSky.png", "environment/NightSky.png", "environment/sky1024-2.jpg",
			"environment/water.jpg", "environment/Detail.jpg", "environment/PathAssist2.png",
			"environment/water2.jpg", "environment/lava.jpg", "environment/seaoats.png",
			"environment/LowPalms.png", "environment/palmtree.png", "environment/agave.png",
			"environment/coral.png", "models/csg/Tentacle.png", "models/csg/Relay.png",
			"models/dae/waterguy.png" };

	@Before
	public void setUp()
	{
		CosmicResource.loaderClass = assets.JarLoader.class;
	}

	@Test
	public void everyImageDecodesAndUploads()
	{
		GL11 gl = StandInGL.create();
		for (String path : IMAGES)
		{
			Texture texture = new Texture(GL10.GL_TEXTURE_2D, path, false);
			TextureLoader.loadTextureImage(path, texture, gl);
			assertNotEquals(path, -1, texture.dataBuffer.idPointer[0]);
		}
	}
}
