/*
 * Catalogues the game's sound effects, each constant holding one or more file variants, and plays
 * them through CosmicAudio objects. initSounds() creates one audio object per variant by
 * reflection, using the class named in audioClass, and initializes it with that variant's
 * resource. playSound() picks a random variant and plays it only when both the sound and the
 * global soundOn flag are enabled. initSounds() must run before playSound(), and setAudioClass()
 * must be called before initSounds() to take effect. Music calls pass through to CosmicAudioImpl.
 */
package com.ci.pvl;

import com.fentaria.audio.CosmicAudio;
import com.fentaria.audio.CosmicAudioManager;
import com.fentaria.audio.impl.CosmicAudioImpl;
import com.fentaria.audio.impl.SoundManager;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.MathUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GameAudio {

    /**
     * Sounds with several files, such as RopeSnap's six, get a random variant on each play.
     */
    public enum Sounds {

        MenuButton(new String[]{"audio/Menu_14.ogg"}, true),
        JetStart(new String[]{"audio/FlyBoost-01a.ogg"}, true),
        JetDone(new String[]{"audio/FlyBoost_Off_0.ogg"}, true),
        JetActivate(new String[]{"audio/Reactivate_afterStun-01a.ogg"}, true),
        JetStunSmoke(new String[]{"audio/Stunned-smokeFromJetpack-01.ogg"}, true),
        WaterSplash(new String[]{"audio/WaterSplash-01.ogg",
        "audio/WaterSplash-01b.ogg",
        "audio/WaterSplash-01e.ogg",
        "audio/WaterSplash-01f.ogg"}, true),
        ScratchGround(new String[]{"audio/GroundScratch_dirt-00.ogg"}, true),
        HitGround(new String[]{"audio/Hit_Ground_Stun-00.ogg"}, true),
        HitTentacle(new String[]{"audio/HIT_Squish_INT.ogg",
        "audio/HIT_Squish_INTa.ogg",
        "audio/HIT_Squish_INTc.ogg"}, true),
        HitBuoy(new String[]{"audio/Hit-Metal_Bouy-01.ogg",
        "audio/Hit-Metal_Bouy-01a.ogg",
        "audio/Hit-Metal_Bouy-01b.ogg"}, true),
        ExplosionUnderwater(new String[]{"audio/Explosion_Underwater-00.ogg"}, true),
        RopeSnap(new String[]{"audio/Rope_Snap-01a.ogg",
        "audio/Rope_Snap-01b.ogg",
        "audio/Rope_Snap-01c.ogg",
        "audio/Rope_Snap-01d.ogg",
        "audio/Rope_Snap-01e.ogg",
        "audio/Rope_Snap-01f.ogg"}, true),
        UmbrellaClose(new String[]{"audio/Umbrella_CloseStunn-00.ogg"}, true),
        UmbrellaOpen(new String[]{"audio/Umbrella_OpenBounce-00.ogg"}, true),
        SpeedRail(new String[]{"audio/SpeedRail_01.ogg"}, true),
        WaypointBad(new String[]{"audio/Waypoint-BAD-00.ogg"}, true),
        WaypointGood(new String[]{"audio/Waypoint-GOOD_01.ogg"}, true);
        SoundAsset[] assets;
        public boolean enabled;

        /**
         * Builds one SoundAsset per path with only its resource set; the audio field stays null
         * until initSounds().
         */
        Sounds(String[] path, boolean enabled) {
            assets = new SoundAsset[path.length];
            for (int i = 0; i < path.length; i++) {
                assets[i] = new SoundAsset();
                assets[i].resource = new CosmicResource(path[i]);
            }
            this.enabled = enabled;
        }
    }
    /**
     * Must name a class with a public no-argument constructor that implements CosmicAudio; it is
     * read only inside initSounds().
     */
    static String audioClass = "com.fentaria.audio.CosmicAudioStub";
    /**
     * Only stored and returned here; no method in this class uses it.
     */
    static CosmicAudioManager audioManager = null;
    static boolean soundOn = true;
    static boolean musicOn = true;

    /**
     * Init all enabled sounds.
     */
    public static void initSounds() {
        SoundManager.inst.initSounds();

        System.out.println("Loading sounds...");
        for (Sounds sound : Sounds.values()) {
            if (sound.enabled) {
                System.out.println("Loading sound: " + sound);
                for (int i = 0; i < sound.assets.length; i++) {
                    try {
                        // The class is looked up again for every asset. On failure the error is
                        // logged and that asset's audio stays null, so later plays of it print the
                        // null error instead of throwing.
                        Class audioClazz = Class.forName(GameAudio.audioClass);
                        sound.assets[i].audio = (CosmicAudio) audioClazz.newInstance();
                    } catch (Exception ex) {
                        Logger.getLogger(GameAudio.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    if (sound.assets[i].audio != null) {
                        sound.assets[i].audio.initialize(sound.assets[i].resource);
                    }
                }
            }
        }
        System.out.println("Done loading sounds.");
    }

    public static void playSound(Sounds sound) {
        playSound(sound, 1f, 1f, false);
    }

    public static void playSound(Sounds sound, float pitch, float velocity) {
        playSound(sound, pitch, velocity, false);
    }

    public static void playSound(Sounds sound, float pitch, float velocity, boolean loop) {
        if (sound.enabled && soundOn) {
            // Bounds are 0 and length-1, for example 0 and 5 for RopeSnap's six files; single-file
            // sounds pass 0 and 0.
            int selected = MathUtils.randomIntInRange(0, sound.assets.length - 1);
            System.out.println("GameAudio - playSound - selected: " + selected + " for " + sound + " size " + sound.assets.length);
            SoundAsset asset = sound.assets[selected];
            if (asset.audio != null) {
                asset.audio.playSound(pitch, velocity, loop);
            } else {
                System.out.println("***ERROR*** GameAudio null");
            }
        }
    }

    /**
     * Reads CosmicAudioImpl's state, not the musicOn field, which is written but never read in
     * this class.
     */
    public static boolean isMusicOn() {
        return CosmicAudioImpl.isMusicOn();
    }

    public static void setMusicOn(boolean m) {
        GameAudio.musicOn = m;
        CosmicAudioImpl.setMusicOn(m);
    }

    public static void stopMusic() {
        GameAudio.musicOn = false;
        CosmicAudioImpl.stopMusic();
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Only checked at the start of playSound(), so it blocks new plays and nothing else here.
     */
    public static void setSoundOn(boolean soundOn) {
        GameAudio.soundOn = soundOn;
    }

    public static String getAudioClass() {
        return audioClass;
    }

    public static void setAudioClass(String audioClass) {
        GameAudio.audioClass = audioClass;
    }

    public static CosmicAudioManager getAudioManager() {
        return audioManager;
    }

    public static void setAudioManager(CosmicAudioManager audioManager) {
        GameAudio.audioManager = audioManager;
    }

    private static class SoundAsset {

        public CosmicAudio audio;
        public CosmicResource resource;
    }
}
