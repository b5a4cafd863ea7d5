package com.fentaria.audio;

import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

/**
 * A handle for one sound. initialize binds it to a resource, and the play and stop calls act on
 * that resource.
 */
public interface CosmicAudio {

    /**
     * Initialize the audio with a resource.
     * @param resource
     */
    
    public void initialize(CosmicResource resource);

    /**
     * Check if the audio is currently playing
     * @return 
     */
    public boolean isPlaying();

    /**
     * Play a sound
     * @param pitch
     * @param gain
     * @param loop
     */
    public void playSound(float pitch, float gain, boolean loop);

    /**
     * Play a sound
     * @param pitch
     * @param gain
     * @param loop
     * @param posX
     * @param posY
     * @param posZ 
     */
    public void playSound(float pitch, float gain, boolean loop, float posX, float posY, float posZ);

    /**
     * Play a sound
     * @param pitch
     * @param gain
     * @param loop
     * @param location 
     */
    public void playSound(float pitch, float gain, boolean loop, Vector3f location);

    /**
     * Play music
     * @param pitch
     * @param gain
     * @param loop
     */
    public void playMusic(float pitch, float gain, boolean loop);

    /**
     * Stop the sound
     */
    public void stop();
}
