/*
 * Runs MusicService under Robolectric's service controller and checks its playing state through
 * start, pause, resume and stop, and that it stays silent when no song is set. The shadow
 * MediaPlayer needs media info for each data source, so setUp supplies it, and the static song
 * field is reset after each test.
 */
package com.fentaria.audio.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ci.pvl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music service plays the song on a loop, and pauses, resumes and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest
{
	@Before
	public void setUp()
	{
		// The device's media player: every source is a 4 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				// A duration of 4000 ms and a preparation delay of 0, so the player is ready at
				// once.
				return new ShadowMediaPlayer.MediaInfo(4000, 0);
			}
		});
	}

	@After
	public void tearDown()
	{
		// song is static, so it is reset to keep one test's choice out of the next.
		MusicService.song = -1;
	}

	@Test
	public void boundServicePlaysPausesAndStopsTheSong()
	{
		MusicService.song = R.raw.song;
		ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
		MusicService service = controller.get();
		// The binder returned by onBind gives a client the very same service instance.
		assertSame(service, ((MusicService.ServiceBinder) service.onBind(new Intent())).getService());

		controller.startCommand(0, 1);
		assertTrue(service.isMusicPlaying());
		service.pauseMusic();
		assertFalse(service.isMusicPlaying());
		service.resumeMusic();
		assertTrue(service.isMusicPlaying());
		service.stopMusic();
		assertFalse(service.isMusicPlaying());
		controller.destroy();
	}

	@Test
	public void noSongPlaysNothing()
	{
		// song is not set in this test, so the started service has nothing to play.
		MusicService service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
		assertFalse(service.isMusicPlaying());
	}
}
