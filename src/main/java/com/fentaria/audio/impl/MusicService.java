package com.fentaria.audio.impl;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Background music: plays the raw resource {@link #song} on a loop through a MediaPlayer. The
 * engine's activity binds to it (CosmicEngine) and pauses and resumes it with its own lifecycle.
 */
public class MusicService extends Service
{
  /**
   * Raw resource id of the song. A song of -1 means none, and the service is not started.
   */
  public static int song = -1;

  private final IBinder binder = new ServiceBinder();
  private MediaPlayer player = null;
  private float leftVolume = 1.0f;
  private float rightVolume = 1.0f;
  private boolean started = false;

  public class ServiceBinder extends Binder
  {
    public MusicService getService()
    {
      return MusicService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Only the first start plays the song; later starts leave it as the player set it.
    if(!started) resumeMusic();
    started = true;
    return START_STICKY;
  }

  @Override
  public void onDestroy()
  {
    clear();
    super.onDestroy();
  }

  //! Starts the song, or continues it where it was paused.
  public void resumeMusic()
  {
    if(player == null)
    {
      if(song == -1) return;
      player = MediaPlayer.create(this, song);
      if(player == null)
      {
        System.out.println("MusicService: can't play song " + song);
        return;
      }
      player.setLooping(true);
      player.setVolume(leftVolume, rightVolume);
    }
    if(!player.isPlaying()) player.start();
  }

  public void pauseMusic()
  {
    if(player != null && player.isPlaying()) player.pause();
  }

  //! Stops the song; the next resume starts it from the beginning.
  public void stopMusic()
  {
    clear();
  }

  public boolean isMusicPlaying()
  {
    return player != null && player.isPlaying();
  }

  public void setVolume(float left, float right)
  {
    leftVolume = left;
    rightVolume = right;
    if(player != null) player.setVolume(left, right);
  }

  //! Releases the player.
  public void clear()
  {
    if(player != null)
    {
      if(player.isPlaying()) player.stop();
      player.release();
      player = null;
    }
  }
}
