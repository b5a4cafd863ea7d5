/*
 * Launches the BermudaDash activity under Robolectric with an "args" string array extra, then
 * checks the static state the launch leaves behind: the free camera flag, the resource loader
 * class, two engine managers, a GLDisplay content view, the music track and the first service
 * started. It then drives the activity through start, resume and pause and checks that
 * BermudaDash.gameView follows them.
 */
package com.ci.bermudadash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ci.pvl.PvL;
import com.ci.pvl.R;
import com.ci.pvl.input.GTServiceImpl;
import com.fentaria.GLDisplay;
import com.fentaria.audio.impl.MusicService;
import com.fentaria.cosmic.Engine;
import com.fentaria.tools.CosmicResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher activity builds the game with the intent's arguments and starts its services.
 */
@RunWith(RobolectricTestRunner.class)
public class BermudaDashTest
{
	@Test
	public void createBuildsTheGameWithTheIntentArguments()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BermudaDash.class);
		// The test expects the pair "-c", "true" to turn on PvL.freeCamera, which is checked
		// below.
		intent.putExtra("args", new String[] { "-c", "true" });
		// create() runs only onCreate, so gameView is tested only after start and resume.
		ActivityController<BermudaDash> controller = Robolectric.buildActivity(BermudaDash.class, intent).create();

		assertTrue(PvL.freeCamera);
		// PvL.initializeManagers ran: jar resources and the game's component managers
		assertEquals(assets.JarLoader.class, CosmicResource.loaderClass);
		assertNotNull(Engine.getManager(PvL.animationManager));
		assertNotNull(Engine.getManager(PvL.projectileManager));
		assertTrue(Shadows.shadowOf(controller.get()).getContentView() instanceof GLDisplay);
		assertEquals(R.raw.song, MusicService.song);
		// getNextStartedService takes the earliest service intent the shadow application recorded,
		// so the input service must have been started before any other.
		assertEquals(GTServiceImpl.class.getName(),
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		controller.start().resume();
		assertTrue(BermudaDash.gameView);
		controller.pause();
		assertTrue(!BermudaDash.gameView);
	}
}
