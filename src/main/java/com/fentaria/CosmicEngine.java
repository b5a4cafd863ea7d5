/*
 * Base Android activity that registers itself in EntityManager user data, records the screen size,
 * and ties a music service and a GL surface view to the activity lifecycle. Subclasses must assign
 * glDisplay in onCreate, since onResume and onPause call it without a null check. The music
 * service is bound and started in onStart only when MusicService.song is not -1, reaches
 * musicService through the connection callback, is resumed and paused with the activity, and is
 * unbound in onStop.
 */
package com.fentaria;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.view.Display;

import com.fentaria.audio.impl.MusicService;
import com.fentaria.audio.impl.SoundManager;
import com.fentaria.cosmic.EntityManager;

public class CosmicEngine extends Activity
{
  // SCREEN SIZE
  public static final int DEFAULT_WIDTH = 1280;
  public static final int DEFAULT_HEIGHT = 720;
  
  public static int SCREEN_WIDTH = DEFAULT_WIDTH;
  public static int SCREEN_HEIGHT = DEFAULT_HEIGHT;
  /**
   * Stays 1.0 until initializeScreenSize runs, which onCreate does.
   */
  public static float ASPECT_RATIO = 1.0f;

  /**
   * The float cast avoids integer division: 1280 by 720 gives about 1.778 rather than 1.
   */
  public static void initializeScreenSize(int screenWidth, int screenHeight)
  {
    SCREEN_WIDTH = screenWidth;
    SCREEN_HEIGHT = screenHeight;
    ASPECT_RATIO = SCREEN_WIDTH / (float)SCREEN_HEIGHT;
  }
  
  protected GLSurfaceView glDisplay;
  protected boolean musicServiceEnabled = true;
  
  
/********************************************************
 * MUSIC SERVICE
 ********************************************************/
  
  private boolean musicServiceIsBound = false;
  /**
   * Null until onServiceConnected runs and again after a disconnect, which is why onResume and
   * onPause check it first.
   */
  private MusicService musicService = null;
  
  public MusicService getMusicService()
  {
    return musicService;
  }
  
  private ServiceConnection musicServiceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      musicService = ((MusicService.ServiceBinder)service).getService();
      System.out.println("\n\n\nMusic service connected\n\n");
    }

    public void onServiceDisconnected(ComponentName className)
    {
      musicService = null;
      System.out.println("\n\n\nMusic service disconnected\n\n");
    }
  };
  
  /**
   * Marks the service bound as soon as binding is requested, so doMusicUnbindService can skip
   * unbinding when no bind was made.
   */
  void doMusicBindService()
  {
    bindService(new Intent(this, MusicService.class),
                  musicServiceConnection, Context.BIND_AUTO_CREATE);
    musicServiceIsBound = true;
  }
  
  void doMusicUnbindService()
  {
    if(musicServiceIsBound)
    {
      unbindService(musicServiceConnection);
      musicServiceIsBound = false;
    }
  }
  
  
  public void exit()
  {
    System.out.println("CosmicEngine Exit");
    this.finish();
  }
  
  /**
   * initialize receives the GL handle once the surface exists (GLDisplay passes it from
   * onSurfaceCreated), while initializeManagers is called before the display is created, as
   * CosmicIsland does.
   */
  public interface AppBase
  {
    void initialize(Object glHandle);
    public void initializeManagers();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Registering under its own class lets Cosmic.exit find this activity later.
    EntityManager.inst.addUserData(CosmicEngine.class, this);

    Display display = getWindowManager().getDefaultDisplay();
    initializeScreenSize(display.getWidth(), display.getHeight());
    
    // The volume controls control music. This allows them to work properly when music is playing
    // but no music meter is displayed.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    
    // When song is -1 the service is neither bound nor started, and musicService stays null.
    if(MusicService.song != -1)
    {
      doMusicBindService();
      Intent music = new Intent();   
      music.setClass(this, MusicService.class);
      startService(music);
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    glDisplay.onResume();
    // Music resumes only when the service is connected and enabled; onPause pauses it regardless
    // of the enabled flag.
    if(musicService != null && musicServiceEnabled) musicService.resumeMusic();
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    glDisplay.onPause();
    if(musicService != null) musicService.pauseMusic();
  }
  
  @Override
  protected void onStop()
  {
    // Unbinds before the superclass stop; the bound flag makes this do nothing when onStart
    // skipped binding.
    doMusicUnbindService();
    super.onStop();
    Debug.stopMethodTracing();
  }
  
  @Override
  protected void onDestroy()
  {
    SoundManager.inst.cleanup();
    super.onDestroy();
  }
  
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    System.out.println("onConfigurationChanged() " + newConfig);
    super.onConfigurationChanged(newConfig);
  }
  
  public boolean isMusicServiceEnabled() { return musicServiceEnabled; }
  public void setMusicServiceEnabled(boolean musicServiceEnabled)
  {
    this.musicServiceEnabled = musicServiceEnabled;
  }
}
