/*
 * Plays sounds through the SoundManager singleton. Each object uses an integer handle that it
 * takes from a shared counter when it is initialized. Static methods control music through the
 * CosmicEngine's music service, which is looked up in Cosmic user data. initialize must run before
 * any play or stop call, because those calls use the handle it assigns.
 */
package com.fentaria.audio.impl;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.audio.CosmicAudio;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

public class CosmicAudioImpl implements CosmicAudio {

    /**
     * Each initialize call takes the next value, so handles are distinct keys in SoundManager's
     * maps.
     */
    static int audioIndex = 0;
    int audio;

    public static void setSoundOn( boolean on ) {
        SoundManager.inst.setSoundOn( on );
    }
    
    public static boolean isSoundOn() {
        return SoundManager.inst.isSoundOn();
    }
    
    public static void setMusicOn( boolean music ) {
    	CosmicEngine cosmicEngine = Cosmic.<CosmicEngine>getUserData( CosmicEngine.class );
    	// With no engine registered this does nothing. Otherwise the enabled flag is set even when
    	// no music service exists.
    	if ( cosmicEngine != null ) {
    		cosmicEngine.setMusicServiceEnabled( music );
    		MusicService musicService = cosmicEngine.getMusicService();
    		if ( musicService != null ) {
    			if ( music ) {
    				musicService.resumeMusic();
    			} else {
    				musicService.pauseMusic();
    			}
    		}
    	}
    }

    public static void stopMusic() {
        CosmicEngine cosmicEngine = Cosmic.<CosmicEngine>getUserData( CosmicEngine.class );
        if ( cosmicEngine != null ) {
            cosmicEngine.setMusicServiceEnabled( false );
            MusicService musicService = cosmicEngine.getMusicService();
            if ( musicService != null ) {
                musicService.stopMusic();
            }
        }
    }
    
    public static boolean isMusicOn() {
        CosmicEngine cosmicEngine = Cosmic.<CosmicEngine>getUserData( CosmicEngine.class );
        if ( cosmicEngine != null ) {
            MusicService musicService = cosmicEngine.getMusicService();
            if ( musicService != null ) {
                // Reports playback rather than the flag set by setMusicOn, and reports false when
                // there is no engine or no service.
                return musicService.isMusicPlaying();
            }
        }
        return false;
    }

    public static void setMusicVolume( float volume ) {
        CosmicEngine cosmicEngine = Cosmic.<CosmicEngine>getUserData( CosmicEngine.class );
        if ( cosmicEngine != null ) {
            MusicService musicService = cosmicEngine.getMusicService();
            if ( musicService != null ) {
                musicService.setVolume( volume, volume );
            }
        }
    }

    @Override
    public void initialize( CosmicResource resource ) {
        audio = audioIndex++;
        // SoundManager skips loading when no context is set, and throws a RuntimeException if the
        // asset fails to load.
        SoundManager.inst.addSound( audio, resource.getRelativePath() );
    }

    @Override
    public void playSound( float pitch, float gain, boolean loop ) {
        // Argument order differs here. gain becomes SoundManager's volume, which is capped at 1
        // and scaled by the current music stream volume. Nothing plays while sound is off.
        SoundManager.inst.playSound( audio, loop, gain, pitch );
    }

    @Override
    public void playSound( float pitch, float gain, boolean loop, float posX, float posY, float posZ ) {
        SoundManager.inst.playSound( audio, loop, gain, pitch );
    }

    @Override
    public void playSound( float pitch, float gain, boolean loop, Vector3f location ) {
        SoundManager.inst.playSound( audio, loop, gain, pitch );
    }

    @Override
    public void playMusic( float pitch, float gain, boolean loop ) {
        SoundManager.inst.playSound( audio, loop, gain, pitch );
    }

    @Override
    public void stop() {
        // Stops only the stream last started for this handle; if it never played, nothing happens.
        SoundManager.inst.stopSound( audio );
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
