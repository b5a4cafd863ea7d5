/*
 * A CosmicAudio whose methods all do nothing, with isPlaying always reporting false, so code that
 * plays sounds runs without loading or playing anything.
 */
package com.fentaria.audio;

import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

public class CosmicAudioStub implements CosmicAudio {


    @Override
    public void initialize(CosmicResource resource) {
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop) {
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop, float posX, float posY, float posZ) {
    }

    @Override
    public void playSound(float pitch, float gain, boolean loop, Vector3f location) {
    }
    
    @Override
    public void playMusic(float pitch, float gain, boolean loop) {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
    
}
