package com.fentaria.audio.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.fentaria.Cosmic;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A process-wide singleton. initSounds must run, with Cosmic.context set, before any method that
 * uses the pool, the map or the AudioManager.
 */
public final class SoundManager {

    public static final String SND_MGR_TAG = "SoundManager";
    public static final SoundManager inst = new SoundManager();
    SoundPool soundPool;
    AudioManager audioManager;
    HashMap<Integer, Integer> soundPoolMap;
    HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>();
    /** Select for control of sound playing */
    boolean soundOn = true;

    private SoundManager() {
    }

    /**
     * Initialize the sound effects manager building the {@link SoundPool} and
     * {@link AudioManager} objects.
     */
    public void initSounds() {
        // Create an instance of SoundPool

        soundPool = new SoundPool( 10, AudioManager.STREAM_MUSIC, 0 );
        // The pool above plays at most 10 streams at once on the music stream. Every sound,
        // including music, competes for those 10.
        soundPoolMap = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) Cosmic.context.getSystemService( Context.AUDIO_SERVICE );
    }

    /**
     * Cleanup the sounds.
     */
    public void cleanup() {
        // The pool is released and nulled here, so addSound and playSound fail until initSounds
        // builds a new one.
        if ( soundPool != null )
        soundPool.release();
        // release to null reference
        soundPool = null;

        // Clear the sound map
        if ( soundPoolMap != null )
        soundPoolMap.clear();
        streamMap.clear();

        // Unload the sound effects of audioManager.
        if ( audioManager != null )
        audioManager.unloadSoundEffects();

    }

    /**
     * Adjust the volume of the sound
     *
     * @param vol the volume to set it to
     */
    public void setVolume( float vol ) {

        // Volume is clamped to [0, 1], then truncated to a device step. For example, a max of 15
        // and vol 0.5 give step 7.
        if ( vol > 1.0f ) {
            vol = 1.0f;
        }
        if ( vol < 0.0f ) {
            vol = 0.0f;
        }
        // This changes the device's music stream, which is shared with other apps. FLAG_SHOW_UI
        // shows the system volume panel.
        int volumeIndex = (int) ( audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) * vol );
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volumeIndex, AudioManager.FLAG_SHOW_UI );
    }

    /**
     * mute the sounds
     *
     * @param mute should it be mute
     */
    public void setMute( boolean mute ) {
        // Muting applies to the whole music stream, not just this pool.
        audioManager.setStreamMute( AudioManager.STREAM_MUSIC, mute );
    }

    /**
     * Get the volume of the sounds
     *
     * @return the volume value
     */
    public float getVolume() {

        // Returns a fraction. For example, step 7 of 15 gives about 0.47, so a round trip through
        // setVolume can drop a step.
        float streamVolumeCurrent = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        float mscStreamVolumeMax = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        return streamVolumeCurrent / mscStreamVolumeMax;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn( boolean soundOn ) {
        this.soundOn = soundOn;
    }

    /**
     * Load the sound for the passed index and register it in the sound pool map.
     *
     * @param index
     * @param path
     */
    public void addSound( int index, String path ) {
        Log.d( SND_MGR_TAG, "Adding Sound... index=[" + index + "] path=[" + path + "]" );
        // Without a context, the index is never registered in the map.
        if ( Cosmic.context == null ) {
            System.out.println( "Can not add the sound, application context isn't set." );
            return;
        }
        int returnIndex = -1;
        try {
            AssetFileDescriptor afd = Cosmic.context.getAssets().openFd( path );
            // SoundPool loads asynchronously with priority 1, so a play call right after loading
            // may not sound yet.
            returnIndex = soundPool.load( afd, 1 );
            afd.close();

        } catch ( IOException ex ) {
            Logger.getLogger( SoundManager.class.getName() ).log( Level.SEVERE, null, ex );
        }
        // An IOException leaves returnIndex at -1, so a failed open ends as this RuntimeException
        // after being logged.
        if ( returnIndex == -1 ) {
            throw new RuntimeException( "Wasn't able to load sound: " + path );
        }
        // This maps the caller's index to the SoundPool sound id. Adding the same index again
        // replaces the mapping without unloading the earlier sound.
        soundPoolMap.put( index, returnIndex );
    }

    /**
     * Play a sound.
     *
     * @param index the index
     * @param looping the looping
     * @return the unique id of the sound
     */
    public int playSound( int index, boolean looping ) {
        return playSound( index, looping, 1.0f, 1.0f );
    }

    /**
     * Play the sound.
     *
     * @param index the index
     * @param looping the looping
     * @param volume the volume
     * @param pitch the pitch
     * @return the unique id of the sound
     */
    public int playSound( int index, boolean looping, float volume, float pitch ) {
        int id = -1;
        // Volume is capped at 1 but not floored at 0.
        if ( volume > 1.0f ) {
            volume = 1.0f;
        }
        // When sound is off, nothing plays and -1 is returned.
        if ( soundOn ) {
            // Get required values to calculate the volume.
            float streamVolumeCurrent = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            float mscStreamVolumeMax = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            // Volume is scaled by the stream level. For example, 0.8 at step 10 of 15 gives about
            // 0.53.
            volume = volume * ( streamVolumeCurrent / mscStreamVolumeMax );
            if ( looping ) {
                // A loop value of -1 repeats until stopped, and 0 plays once. Playback uses
                // priority 1.
                id = soundPool.play( soundPoolMap.get( index ), volume, volume, 1, -1, pitch );
            } else {
                id = soundPool.play( soundPoolMap.get( index ), volume, volume, 1, 0, pitch );
            }
            streamMap.put( index, id );
        }
        return id;
    }

    /**
     * Stop the sound.
     *
     * @param id the index of the sound to stop
     */
    public void stopSound( int id ) {
        String msg = "Stopping Sound... [" + id + "]";
        Log.d( SND_MGR_TAG, msg );
        // The id is an index passed to addSound; the stream playSound last started for it is stopped.
        Integer stream = streamMap.get( id );
        if ( stream != null ) {
            soundPool.stop( stream );
        }
    }

    /**
     * Set the rate of the sound.
     *
     * @param id the sound id to change pitch on
     * @param rate the rate to be adjusted
     */
    public void setRate( int id, float rate ) {
        String msg = "Setting rate... id=[" + id + "] rate=[" + rate + "]";
        Log.d( SND_MGR_TAG, msg );
        // Rate is clamped to 0.5 to 2.0. The id is passed to the pool directly, with no map
        // lookup.
        if ( rate < 0.5 ) {
            rate = 0.5f;
        }
        if ( rate > 2.0 ) {
            rate = 2.0f;
        }
        soundPool.setRate( id, rate );
    }
}
