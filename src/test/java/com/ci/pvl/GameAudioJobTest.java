package com.ci.pvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentaria.Cosmic;
import com.fentaria.audio.impl.CosmicAudioManagerImpl;
import com.fentaria.audio.impl.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's sounds as PvL sets them up (the SoundPool-backed CosmicAudioImpl, CosmicAudioManagerImpl)
 * and PvLMain loads them: effects play through the pool at the music stream's volume, switch off
 * with the sound toggle, and an asset that is not there stops the loading.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAudioJobTest
{
   //! The pool index of the last sound loaded, counted by CosmicAudioImpl.
   private static int lastLoaded()
   {
      try
      {
         java.lang.reflect.Field index = com.fentaria.audio.impl.CosmicAudioImpl.class.getDeclaredField("audioIndex");
         index.setAccessible(true);
         return index.getInt(null) - 1;
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }

   @Test
   public void gameSoundsLoadFromTheAssetsAndPlayUnlessSwitchedOff()
   {
      Cosmic.context = RuntimeEnvironment.getApplication();
      GameAudio.audioClass = "com.fentaria.audio.impl.CosmicAudioImpl";
      GameAudio.audioManager = new CosmicAudioManagerImpl();
      GameAudio.initSounds();
      // every enabled sound plays (an asset that failed to load would print an error instead)
      for (GameAudio.Sounds sound : GameAudio.Sounds.values())
         GameAudio.playSound(sound);

      // the game's effects go through the pool: a stream id, or -1 while sound is off
      int stream = SoundManager.inst.playSound(lastLoaded(), false, 0.8f, 1.2f);
      assertTrue(stream > 0);
      GameAudio.audioManager.setSoundOn(false);
      assertEquals(-1, SoundManager.inst.playSound(lastLoaded(), false));
      GameAudio.audioManager.setSoundOn(true);

      // the volume is the music stream's, in device steps
      GameAudio.audioManager.setSoundVolume(1f);
      assertEquals(1f, GameAudio.audioManager.getSoundVolume(), 0f);
      GameAudio.audioManager.setSoundVolume(0.5f);
      assertTrue(GameAudio.audioManager.getSoundVolume() <= 0.5f && GameAudio.audioManager.getSoundVolume() > 0.4f);

      try
      {
         SoundManager.inst.addSound(999, "audio/NoSuchSound.ogg");
         fail("a missing sound stops the loading");
      }
      catch (RuntimeException expected)
      {
         assertTrue(expected.getMessage().contains("audio/NoSuchSound.ogg"));
      }
   }
}
