package com.fentaria.audio;

/**
 * Global audio switches and volumes. SoundManager treats sound volume as a fraction from 0 to 1.
 */
public interface CosmicAudioManager {

    public void setSoundOn(boolean sound);

    public boolean isSoundOn();

    public void setSoundVolume(float volume);

    public float getSoundVolume();

    public void setMusicOn(boolean music);

    public boolean isMusicOn();

    public void setMusicVolume(float volume);

    public float getMusicVolume();

    public void musicUpdate();

    /**
     * Clear the audio manager configuration state, and unload the audio/sound/music data
     */
    public void clear();
}
