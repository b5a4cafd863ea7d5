/*
 * Holds a table of environment presets, indexed by the ENV_ constants, each an anonymous subclass
 * that sets up its own sky and fog. initialize() picks a sky texture and, in most presets, calls
 * the base initialize() to build a sky sphere, add it under the scene root and register it with
 * Environment, then fills in the Fog fields. set() then pushes that Fog to Environment and adjusts
 * fog and blending on the sky, the terrain water and the road extrusions. initialize() must run
 * before set() for presets whose set() reads skyNode, since it stays null until then.
 */
package com.ci.pvl;

import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Fog;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.procedural.ShapeFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 *Environment details for shapes of our level.
 */
public class EnvironmentEffect {

    /**
     * Each value is the slot in list that holds the preset; slots 0 to 8 are filled by the static
     * block below.
     */
    public static final int ENV_DAY = 0;
    public static final int ENV_DAWN = 1;
    public static final int ENV_FOGGY = 2;
    public static final int ENV_SNOWY = 3;
    public static final int ENV_DESERT = 4;
    public static final int ENV_LAVA = 5;
    public static final int ENV_WATER = 6;
    public static final int ENV_NIGHT = 7;
    public static final int ENV_WATER_FOG = 8;
    public static final int ENV_WATER_DAY = 16;
    public static final String skyTexture = "environment/BlueSky1.png";
    public static final String skyDawnTexture = "environment/DawnSky.png";
    public static final String skyFoggyTexture = "environment/FogSky.png";
    public static final String skyNightTexture = "environment/NightSky.png";
    /**
     * Sixteen slots, of which the static block fills 0 to 8 and leaves 9 to 15 null; ENV_SNOWY
     * holds the same object as ENV_DAY, so both indexes share one skyNode and Fog.
     */
    public static EnvironmentEffect[] list = new EnvironmentEffect[16];

    static {
        // Register all EnvironmentEffects
        list[ENV_DAY] = new EnvironmentEffect() {

            // The texture name is assigned before super.initialize() because the base method reads
            // skyTextureFilename to build the sky sphere.
            public void initialize() {
                this.skyTextureFilename = skyTexture;
                super.initialize();
                // These values only fill this preset's Fog object; nothing reaches the renderer
                // until set() hands it to Environment.
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{0.8f, 0.9f, 1f, 1};
                fog.fogDensity = 0.002f;
                fog.fogStart = 50f;
                fog.fogEnd = 500f;
            }

            @Override
            public void set() {
                // super.set() installs this preset's fog first; the lines after it then override
                // fog per shape, so the sky sphere from initialize() is left unfogged.
                super.set();
                skyNode.shape.appearance.fogEnable = false;
                // Water gets blend destination 1 (glow) and no fog.
                setWaterEfects(true, false);
            }
        };

        // Snowy uses the same effect as day
        list[ENV_SNOWY] = list[ENV_DAY];

        list[ENV_DAWN] = new EnvironmentEffect() {

            public void initialize() {
                this.skyTextureFilename = skyDawnTexture;
                super.initialize();
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{1f, 0.9f, 0.5f, 1};
                fog.fogDensity = 0.001f;
                fog.fogStart = 600f;
                fog.fogEnd = 2000f;
            }

            @Override
            public void set() {
                super.set();
                skyNode.shape.appearance.fogEnable = false;
                setWaterEfects(true, false);
            }
        };

        list[ENV_FOGGY] = new EnvironmentEffect() {

            public void initialize() {
                this.skyTextureFilename = skyFoggyTexture;
                super.initialize();
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{0.85f, 0.85f, 0.85f, 1};
                fog.fogDensity = 0.01f;
                fog.fogStart = 0f;
                fog.fogEnd = 80f;
            }

            @Override
            public void set() {
                super.set();
                skyNode.shape.appearance.fogEnable = false;
                setWaterEfects(true, false);
                // Every extrusion first gets fog off and alphaDest 1. Extrusion 1 then gets fog
                // back with alphaDest 771. This needs at least two extrusions, or the index-1
                // writes throw.
                int count = Environment.get().getRoadSculptor().getConfig().extrusion.length;
                for (int i = 0; i < count; i++) {//turn off fog on all extrusions.
                    Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
                    Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.alphaDest = 1;
                }

                //turn fog back on for extrusion 1
                Environment.get().getRoadSculptor().getConfig().extrusion[1].shape.shape.appearance.fogEnable = true;
                Environment.get().getRoadSculptor().getConfig().extrusion[1].shape.shape.appearance.alphaDest = 771;
            }
        };

        list[ENV_DESERT] = new EnvironmentEffect() {

            public void initialize() {
                this.skyTextureFilename = skyTexture;
                super.initialize();
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{1f, 0.95f, 0.65f, 1};
                fog.fogDensity = 0.0015f;
                fog.fogStart = 600f;
                fog.fogEnd = 2000f;
            }

            @Override
            public void set() {
                super.set();
                // Unlike the day-style presets, the sky sphere here is fogged, so it takes on the
                // sandy fog colour.
                skyNode.shape.appearance.fogEnable = true;
                setWaterEfects(true, false);
            }
        };


        list[ENV_LAVA] = new EnvironmentEffect() {

            public void initialize() {
                this.skyTextureFilename = skyTexture;
                super.initialize();
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{1f, 0.5f, 0f, 1};
                fog.fogDensity = 0.001f;
                fog.fogStart = 600f;
                fog.fogEnd = 3000f;
            }

            @Override
            public void set() {
                super.set();
                skyNode.shape.appearance.fogEnable = true;
                // Water both glows and is fogged, while every road extrusion is excluded from fog.
                setWaterEfects(true, true);

                int count = Environment.get().getRoadSculptor().getConfig().extrusion.length;
                for (int i = 0; i < count; i++) {
                    Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
                }
            }
        };

        list[ENV_WATER] = new EnvironmentEffect() {

            // No super.initialize() call here, so this preset builds no sky sphere and its skyNode
            // stays null; set() therefore reaches the sky through Environment.getSkyNode(), which
            // is whatever sphere an earlier preset registered.
            public void initialize() {
                this.skyTextureFilename = skyTexture;
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{0.2f, 0.6f, 0.6f, 1};
                fog.fogDensity = 0.009f;
                fog.fogStart = 0.0f;
                fog.fogEnd = 20000f;
            }

            @Override
            public void set() {
                // Guards all the Environment calls below; the base set() has its own null check
                // but would not stop the extra lookups.
                if (Environment.get() == null) {
                    System.out.println("EnvironmentEffects environment is not available.");
                } else {
                    super.set();
                    Environment.get().getSkyNode().shape.appearance.fogEnable = false;
                    setWaterEfects(true, true);
                    int count = Environment.get().getRoadSculptor().getConfig().extrusion.length;
                    for (int i = 0; i < count; i++) {
                        Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
                    }
                }
            }
        };

        list[ENV_WATER_FOG] = new EnvironmentEffect() {

            // Like ENV_WATER, this skips super.initialize(), so no sky sphere is built and set()
            // uses the sky node already registered with Environment.
            public void initialize() {
                this.skyTextureFilename = skyTexture;
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{0.3f, 0.8f, 0.3f, 1};
                fog.fogDensity = 0.01f;
                fog.fogStart = 0.0f;
                fog.fogEnd = 20000f;
            }

            @Override
            public void set() {
                super.set();
                // This preset has no null check on Environment.get(), unlike ENV_WATER, so calling
                // it before Environment exists throws.
                Environment.get().getSkyNode().shape.appearance.fogEnable = false;
                setWaterEfects(true, false);
                int count = Environment.get().getRoadSculptor().getConfig().extrusion.length;
                for (int i = 0; i < count; i++) {
                    Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
                }
            }
        };

        list[ENV_NIGHT] = new EnvironmentEffect() {

            public void initialize() {
                this.skyTextureFilename = skyNightTexture;
                super.initialize();
                fog.fogMode = GL10.GL_EXP2;
                fog.fogColor = new float[]{0f, 0f, 0f, 1};
                fog.fogDensity = 0.015f;
                fog.fogStart = 0f;
                fog.fogEnd = 500f;
            }

            @Override
            public void set() {
                super.set();
                skyNode.shape.appearance.fogEnable = false;
                // Glow is off, so water uses alphaDest 771, and water is fogged; with the black
                // fog colour it fades out at distance.
                setWaterEfects(false, true);

                int count = Environment.get().getRoadSculptor().getConfig().extrusion.length;
                for (int i = 0; i < count; i++) {//turn off fog on all extrusions.
                    Environment.get().getRoadSculptor().getConfig().extrusion[i].shape.shape.appearance.fogEnable = false;
                }
            }
        };

    }
    /**
     * Set by each preset's initialize() before the base initialize() reads it.
     */
    String skyTextureFilename;
    /**
     * Null until the base initialize() runs; presets that dereference it in set() depend on that
     * call.
     */
    ShapeNode skyNode;
    Fog fog = new Fog();

    /**
     * Needs Environment.get() to be non-null and its root present; the new sphere is both added to
     * the scene graph and registered as the current sky node.
     */
    public void initialize() {
        skyNode = ShapeFactory.makeSkySphereShapeNode(this.skyTextureFilename);
        Environment.get().root.addChild(skyNode);
        Environment.get().setSkyNode(skyNode);
    }

    /**
     * Returns quietly when no Environment exists yet; otherwise the Environment takes this
     * instance's Fog object itself, so later changes to its fields also affect the installed fog.
     */
    public void set() {
        if (Environment.get() == null) {
            return;
        }
        Environment.get().setFog(fog);
    }

    /**
     * Works on the main terrain's water shape, so TerrainFactory.mainTerrain must be loaded first.
     * glowEnable true sets alphaDest to 1 and false sets 771. fogEnable is copied to the water
     * appearance unchanged.
     */
    public void setWaterEfects(boolean glowEnable, boolean fogEnable) {
        Appearance appearance = TerrainFactory.mainTerrain.water.shape.appearance;
        if (glowEnable == true) {
            appearance.alphaDest = 1;
        } else {
            appearance.alphaDest = 771;
        }
        appearance.fogEnable = fogEnable;
    }
}
