/*
 * Maps CosmicAudioManager onto the audio backend: sound settings go to the SoundManager singleton,
 * and music settings go to CosmicAudioImpl's static methods.
 */
package com.fentaria.audio.impl;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.audio.CosmicAudioManager;

public class CosmicAudioManagerImpl implements CosmicAudioManager {

    @Override
    public void musicUpdate() {
    }

    @Override
    public void setSoundOn( boolean sound ) {
        SoundManager.inst.setSoundOn( sound );
    }

    @Override
    public boolean isSoundOn() {
        return SoundManager.inst.isSoundOn();
    }

    @Override
    public void setSoundVolume( float volume ) {
        // Clamps the value to [0, 1] and sets the device music stream to that fraction of its
        // maximum index, truncated. For example, 0.5 with a maximum of 15 sets 7, which
        // getSoundVolume then reports as about 0.467.
        SoundManager.inst.setVolume( volume );
    }

    @Override
    public float getSoundVolume() {
        return SoundManager.inst.getVolume();
    }

    @Override
    public void setMusicOn( boolean music ) {
    	CosmicAudioImpl.setMusicOn( music );
    }

    @Override
    public boolean isMusicOn() {
        return CosmicAudioImpl.isMusicOn();
    }

    @Override
    public void setMusicVolume( float volume ) {
        CosmicAudioImpl.setMusicVolume( volume );
    }

    @Override
    public float getMusicVolume() {
        return 1.0f;
    }

    @Override
    public void clear() {
        MusicService musicService = Cosmic.<CosmicEngine>getUserData( CosmicEngine.class ).getMusicService();
        if (musicService != null )
        	musicService.clear();
        // Releases the sound pool and sets it to null, so initSounds must run again before any
        // sounds are added.
        SoundManager.inst.cleanup();
    }
}
