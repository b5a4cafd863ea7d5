/*
 * Builds a procedural island environment from a tuning config: each preset method fills the config
 * and hands it to buildIsland, which copies the values into a terrain scene, applies per-type
 * overrides, and sets up a two-slot road sculptor. It then constructs and publishes the
 * Environment, attaches lighting and underwater effects, and grows vegetation. The nested sculpt
 * delegate carves the first path into the height field, adds optional pits, erodes the result and
 * converts the smoothed path to terrain space. Later steps read the delegate's sculptField and
 * mask, so they depend on its sculpt method having run. Global TerrainFactory statics are shared
 * across builds, and the serializable config can be saved and reloaded.
 */
package com.ci.pvl;

import com.ci.pvl.actors.Level;
import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.ByteImage;
import com.fentaria.cosmic.terrain.FlowField;
import com.fentaria.cosmic.terrain.HeightField;
import com.fentaria.cosmic.terrain.PointPath2D;
import com.fentaria.cosmic.terrain.RoadSculptor;
import com.fentaria.cosmic.terrain.RoadSculptorUtils;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.Terrain;
import com.fentaria.cosmic.terrain.TerrainBuilder;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.cosmic.terrain.TerrainFactoryDebug;
import com.fentaria.game.ModelFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Logger;

public class EnvironmentBuilder implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, like scene, so default serialization skips both and they are null after an
     * instance is read back.
     */
    public transient TerrainBuilder terrainBuilder;
    public transient SceneInstance scene;
    public AssetInstance assetInst;
    /**
     * Static fields are never written by Java serialization, so this is not part of a saved
     * builder.
     */
    public static ParticleGroup particleGroup;

    // Julian day number for the given Gregorian date.
    static int jday(int y, int m, int d) {
        // Java division truncates toward zero, so M1 is -1 for January and February and 0 for
        // March to December; for m = 1 this gives m - 2 - M1 * 12 = 11, placing January at the end
        // of the previous year.
        int M1 = ((m - 14) / 12);
        int Y1 = (y + 4800);
        int J = (((Y1 + M1) * 1461) / 4 + ((m - 2 - M1 * 12) * 367) / 12 - (3 * ((Y1 + M1 + 100) / 100)) / 4 + d - 32075);
        return J;
    }

    /**
     * Preset on a MEDIUM map with tall terrain (yScale 70) and a whirlpool pit at the path start.
     */
    public static void buildIsland1() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(1);
        config.mazeSize = EnvironmentConfig.MEDIUM;
        config.hillPointCount = 40;
        config.yScale = 70.0f;
        config.meadowB = 0.74f;
        config.meadowT = 1.0f;
        config.moisureWeight = 1.0f;
        // Assignments later in this method replace this one and the erosion values, so the build
        // uses waterLine 0.4.
        config.waterLine = 0.5f;
        config.erodePassCount = 3;
        config.erodeVoume = 0.05f;
        // This preset and buildIsland3 are the only ones that assign the blur, noise or pit
        // fields; every other preset leaves them as the returned config already holds them.
        config.blurPassCount = 3;
        config.waterLine = 0.4f;
        config.erodePassCount = 3;
        config.erodeVoume = 0.05f;
        config.heightFieldNoise = 0.75f;
        config.whirlpoolPitStart = true;
        config.whirlpoolPitDepthStart = -17;
        // TerrainFactory.beachTopScalar is static and only some presets assign it, so other
        // presets inherit whatever the previous build left there.
        TerrainFactory.beachTopScalar = config.meadowB;
        buildIsland(config);
    }

    public static void buildIsland1A() {

        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(1);
        config.mazeSize = EnvironmentConfig.SMALL;
        config.hillPointCount = 30;
        config.yScale = 5.0f;
        config.waterLine = 0.25f;
        config.meadowB = 0.95f;
        config.meadowT = 0.96f;
        config.moisureWeight = 1.0f;
        buildIsland(config);
    }

    public static void buildIsland2() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(4);
        config.mazeSize = EnvironmentConfig.SMALL;
        config.hillPointCount = 20;
        config.yScale = 25.0f;
        config.waterLine = 0.4f;
        config.meadowB = 0.95f;
        config.meadowT = 0.96f;
        config.moisureWeight = 1.0f;
        buildIsland(config);


    }

    public static void buildIsland4() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        // buildIsland3 differs from this preset only in its effect type (FOGGY instead of DAWN).
        config.type = EnvironmentEffect.ENV_DAWN;
        config.setRandomSeed(5);
        config.mazeSize = EnvironmentConfig.SMALL;
        config.hillPointCount = 40;
        config.yScale = 35.0f;
        config.waterLine = 0.5f;
        config.meadowB = 0.6f;
        config.meadowT = 0.96f;
        config.moisureWeight = 1.0f;
        buildIsland(config);
    }

    public static void buildIsland3() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_FOGGY;
        config.setRandomSeed(5);
        config.mazeSize = EnvironmentConfig.SMALL;
        config.hillPointCount = 40;
        config.yScale = 35.0f;
        config.waterLine = 0.5f;
        config.meadowB = 0.6f;
        config.meadowT = 0.96f;
        config.moisureWeight = 1.0f;
        buildIsland(config);
    }

    public static void buildIsland5() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(5);
        config.mazeSize = EnvironmentConfig.MEDIUM;
        config.hillPointCount = 40;
        config.yScale = 45.0f;
        config.waterLine = 0.3f;
        config.meadowB = 0.6f;
        config.meadowT = 0.96f;
        config.moisureWeight = 0.7f;
        buildIsland(config);
    }

    public static void buildIsland6() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(5);
        config.mazeSize = EnvironmentConfig.MEDIUM;
        config.hillPointCount = 40;
        config.yScale = 45.0f;
        config.waterLine = 0.24f;
        config.meadowB = 0.6f;
        config.meadowT = 0.96f;

        config.moisureWeight = 0.7f;
        buildIsland(config);
    }

    public static void buildIsland() {
        EnvironmentConfig config = PvL.getEnvironmentConfig();
        config.type = EnvironmentEffect.ENV_DAY;
        config.setRandomSeed(123245567);
        config.mazeSize = EnvironmentConfig.LARGE;
        // The draw comes from the generator created by setRandomSeed just above; the int cast
        // truncates, so a draw of 0.5 gives 40 + 10 = 50 hill points.
        config.hillPointCount = (int) (40 + 20 * config.fRandom.nextFloat());
        config.yScale = 50.0f;
        config.waterLine = 0.3f;
        config.meadowB = 0.6f;
        config.meadowT = 0.8f;
        config.moisureWeight = 0.7f;
        TerrainFactory.beachTopScalar = config.meadowB;
        buildIsland(config);
    }

    public static void buildIsland(EnvironmentConfig config) {

        // Drops the current environment before a new one is made; Environment.set near the end
        // installs the replacement.
        Environment.remove();
        int type = config.type;
        FastRandom fRandom = config.fRandom;

        int sceneryResolution = 512;


        float levelScale = 17.857143f;
        // The density comes from mazeSize (40, 60 or 76), so worldSize is about 714.3, 1071.4 or
        // 1357.1; an unrecognised mazeSize gives density 0 and a zero-sized world.
        float worldSize = (float) config.getDensity() * levelScale;
        TerrainFactory.textureWidth = sceneryResolution;
        TerrainFactory.textureHeight = sceneryResolution;

        SceneInstanceTerrain scene = new SceneInstanceTerrain("Environment", fRandom,
                config.getDensity(),
                config.getDensity(), worldSize, worldSize, config.yScale);

        scene.waterLine = config.waterLine;
        scene.meadowB = config.meadowB;
        scene.meadowT = config.meadowT;
        // Both branches finish with snowCap at 1.0; only the snowy override below lowers it to
        // 0.6.
        if (config.yScale > 30) {
            scene.snowCap = 0.6f;
            scene.snowCap = 1.0f;
        } else {
            scene.snowCap = 1.0f;
        }

        if (type == EnvironmentEffect.ENV_SNOWY) {
            // The meadow band is collapsed onto the waterLine copied from the config, before the
            // snowy branch below raises scene.waterLine to 0.6.
            scene.meadowB = scene.waterLine;
            scene.meadowT = scene.waterLine;
            scene.snowCap = 0.6f;
        }

        scene.hillPointCount = config.hillPointCount;
        scene.blurPassCount = config.blurPassCount;
        scene.erodePassCount = config.erodePassCount;
        scene.mazeBlend = config.mazeBlend;
        scene.erodeVoume = config.erodeVoume;
        scene.heightFieldNoise = config.heightFieldNoise;

        scene.useErosionField = false;

        scene.ambient = 0.5f;

        if (type == EnvironmentEffect.ENV_SNOWY) {
            scene.moisureWeight = 1.0f;
            scene.heightFieldNoise = 0.8f;
            scene.waterLine = 0.6f;

        } else {
            scene.moisureWeight = 0.7f;
        }
        if (type == EnvironmentEffect.ENV_DESERT) {
            scene.heightFieldNoise = 0.2f;
            scene.snowCap = 1.0f;
            scene.moisureWeight = 0.1f;
            scene.erodeVoume = 0.01f;
            scene.erodePassCount = 8;
            scene.waterLine = 0.3f;
            scene.yScale = 50;
            // The config is changed too because the water level further down is computed from
            // config.yScale, not from scene.yScale.
            config.yScale = 50;

        }
        if (type == EnvironmentEffect.ENV_LAVA) {
            scene.heightFieldNoise = 0.7f;
            scene.snowCap = 1.0f;
            scene.moisureWeight = 0.9f;

            scene.erodeVoume = 0.01f;
            scene.erodePassCount = 3;

        }

        // Runs after every per-type branch, so the moisture weight that reaches the scene is
        // always the config's value.
        scene.moisureWeight = config.moisureWeight;

        ByteImage[] stampByteImages = makePathTextures();

        String pathStampFile = "environment/PathAssist2.png";

        String riverStampFile = "environment/water2.jpg";
        String lavaStampFile = "environment/lava.jpg";


        // Slot 0 of sculpt, extrusion and paint describes the carved path; extrusion slot 1
        // describes a second ribbon laid along the same route.
        RoadSculptor.RoadSculptorConfiguration roadSculptConfig = new RoadSculptor.RoadSculptorConfiguration(1, EnvironmentConfig.MEDIUM, 1);

        roadSculptConfig.sculpt[ 0].sculptWidth = 0.7f;
        if (type == EnvironmentEffect.ENV_LAVA) {

            // Lava uses style 0 with a much smaller maximum slope (0.01 against 0.1), so its
            // carved course stays flatter.
            roadSculptConfig.sculpt[ 0].slopeMax = 0.01f;
            roadSculptConfig.sculpt[ 0].startHeight = 0;
            roadSculptConfig.sculpt[ 0].style = 0;
        } else {
            roadSculptConfig.sculpt[ 0].slopeMax = 0.1f;
            roadSculptConfig.sculpt[ 0].startHeight = 0;
            roadSculptConfig.sculpt[ 0].style = 2;
        }


        roadSculptConfig.extrusion[ 0].roadYOffset = 0.01f;
        roadSculptConfig.extrusion[0].roadRadius = 12f;
        roadSculptConfig.extrusion[0].texture = pathStampFile;
        roadSculptConfig.extrusion[0].uvScale = 1f;
        roadSculptConfig.extrusion[0].animateUVs = true;
        roadSculptConfig.extrusion[ 0].riverStyle = false;
        roadSculptConfig.extrusion[ 0].glowEffect = true;

        // Lava paints with stamp index 2 (the grey-edged 25-pixel stamp) without alpha noise; all
        // other types use the 11-pixel stamp index 0 with alpha noise.
        roadSculptConfig.paint[ 0].stopAtWaterLine = true;
        if (type == EnvironmentEffect.ENV_LAVA) {
            roadSculptConfig.paint[ 0].pathTexture = stampByteImages[2];
            roadSculptConfig.paint[ 0].alphaNoise = false;
        } else {
            roadSculptConfig.paint[ 0].pathTexture = stampByteImages[0];
            roadSculptConfig.paint[ 0].alphaNoise = true;
        }


        //Now add a second path to follow
        {
            roadSculptConfig.extrusion[ 1].uvScale = 0.25f;
            roadSculptConfig.extrusion[ 1].animateUVs = true;
            if (type == EnvironmentEffect.ENV_LAVA) {
                //lava road
                roadSculptConfig.extrusion[ 1].roadRadius = 30f;
                roadSculptConfig.extrusion[ 1].roadYOffset = 2f;

                roadSculptConfig.extrusion[ 1].texture = lavaStampFile;

                roadSculptConfig.extrusion[ 1].riverStyle = false;
                roadSculptConfig.extrusion[ 1].glowEffect = true;


            } else {
                roadSculptConfig.extrusion[ 1].roadRadius = 20f;
                roadSculptConfig.extrusion[ 1].roadYOffset = 0f;
                roadSculptConfig.extrusion[ 1].texture = riverStampFile;
                roadSculptConfig.extrusion[ 1].riverStyle = true;
                roadSculptConfig.extrusion[ 1].glowEffect = true;
                // A flat three-point section from x = -1 to x = 1 at y = 0 gives the river ribbon
                // a level profile.
                Vector3f[] crossSection = {
                    new Vector3f(-1, 0, 0), new Vector3f(0, 0, 0), new Vector3f(1, 0, 0)
                };
                roadSculptConfig.extrusion[ 1].crossSection = crossSection;
            }



        }

        RoadSculptor roads = new RoadSculptor(roadSculptConfig);

        BermudeSculptDelegate delegate = new BermudeSculptDelegate();

        // The delegate's pit settings come from the config, replacing its own field defaults.
        delegate.whirlpoolPitStart = config.whirlpoolPitStart;
        delegate.whirlpoolPitDepthStart = config.whirlpoolPitDepthStart;
        delegate.whirlpoolPitEnd = config.whirlpoolPitEnd;
        delegate.whirlpoolPitDepthEnd = config.whirlpoolPitDepthEnd;

        roads.sculptDelegate = delegate;

        scene.roadSculptor = roads;

        // TerrainFactory settings are static and persist across builds, so each of these branches
        // assigns every one of them on every path before the Environment is built.
        if (type == EnvironmentEffect.ENV_DAWN) {
            TerrainFactory.textureColorShading = true;
        } else {
            TerrainFactory.textureColorShading = false;
        }

        if (type == EnvironmentEffect.ENV_FOGGY) {
            // The fourth component falls from 0.85 at the water's center to 0 at its edge in both
            // palettes.
            TerrainFactory.waterColorCenter = new float[]{0,1,0,0.85f};
            TerrainFactory.waterColorEdge = new float[]{0,1,0,0};
        } else {
            TerrainFactory.waterColorCenter = new float[]{0.7f,0.7f,1,0.85f};
            TerrainFactory.waterColorEdge = new float[]{0.7f,0.7f,1,0.00f};
        }
        if (type == EnvironmentEffect.ENV_SNOWY) {
            TerrainFactory.textureType = 1;
        } else if (type == EnvironmentEffect.ENV_LAVA) {
            TerrainFactory.textureType = 2;
        }
        else {
            TerrainFactory.textureType = 0;
        }


        final Environment env = new Environment(scene);
        // Kept disabled while it is assembled; it is enabled again only as the method's last step.
        env.entity.setEnabled(false);
        // World-space water height is the normalized line times the vertical scale, for example 50
        // * 0.3 = 15 for the default preset.
        env.setWaterLevel(config.yScale * scene.waterLine);
        // Must be published before the calls below that reach the environment through
        // Environment.get().
        Environment.set(env);


        env.filterAndSortBlobs();


        // Reads the delegate's sculptField, which stays null until the delegate's sculpt method
        // has run.
        VegetationFactory veggies = new VegetationFactory(env.getTerrain(),((BermudeSculptDelegate)roads.sculptDelegate).sculptField);

        // The type indexes EnvironmentEffect.list directly, so it must be a valid index into that
        // array.
        EnvironmentEffect.list[type].initialize();
        EnvironmentEffect.list[type].set();
        Level.levelEffect = EnvironmentEffect.list[type];

        // Foggy maps get the fog variant of the underwater effect; every other type gets the plain
        // water effect.
        if(type == EnvironmentEffect.ENV_FOGGY){
            EnvironmentEffect.list[EnvironmentEffect.ENV_WATER_FOG].initialize();
            Level.underwaterEffect = EnvironmentEffect.list[EnvironmentEffect.ENV_WATER_FOG];
        }else{
            EnvironmentEffect.list[EnvironmentEffect.ENV_WATER].initialize();
            Level.underwaterEffect = EnvironmentEffect.list[EnvironmentEffect.ENV_WATER];
        }

        // Marks the terrain and sky geometry as static.
        Environment.get().getTerrain().shape.geometry.staticHint = true;
        Environment.get().getSkyNode().shape.geometry.staticHint = true;

        testBuilds(veggies, roads);

        // A separate generator seeded from vegetationRandSeed keeps plant placement independent of
        // how many draws the terrain build took from fRandom.
        Node allVegetation = veggies.buildVegetation(
                config.getDensity(),
                ((BermudeSculptDelegate)roads.sculptDelegate).mask,
                new FastRandom(config.vegetationRandSeed));
        // The texture refresh comes after the vegetation is added, just before the environment is
        // enabled again.
        Environment.get().root.addChild(allVegetation);

        Environment.get().getTerrain().refreshTexture();


       env.getEntity().setEnabled(true);
    }

    /**
     * Three square, three-channel stamps of 11, 22 and 25 pixels are drawn from the same line
     * across the middle, from (0, 0.5) to (1, 0.5); buildIsland uses index 0 for normal paths and
     * index 2 for lava.
     */
    public static ByteImage[] makePathTextures() {
        float[][] pointsPath = {{0, 0.5f}, {1, 0.5f}};
        ByteImage[] stampByteImages = new ByteImage[3];

        // Sizes are held as floats and truncated by the int casts, so 11f becomes an 11-pixel
        // image.
        float size = 11f;

        final byte[] colorEdge = {};

        stampByteImages[0] = new ByteImage((int) size, (int) size, 3);
        RoadSculptorUtils.generateStampByteImage(stampByteImages[0],  pointsPath[0], pointsPath[1], colorEdge, new byte[]{});



        size = 22f;
        stampByteImages[1] = new ByteImage((int) size, (int) size, 3);
        RoadSculptorUtils.generateStampByteImage(stampByteImages[1], pointsPath[0], pointsPath[1], colorEdge, new byte[]{});




        size = 25f;
        // The (byte) cast turns 128 into -128 in Java's signed byte, keeping the 0x80 bit pattern
        // for each of the three channels.
        final byte[] PAINT_ROCK = {((byte) 128), ((byte) 128), ((byte) 128)};

        stampByteImages[2] = new ByteImage((int)size, (int)size,   3);
        RoadSculptorUtils.generateStampByteImage(stampByteImages[2], pointsPath[0], pointsPath[1],PAINT_ROCK, new byte[]{});

        return stampByteImages;
    }

    static void testBuilds(VegetationFactory veggies, RoadSculptor roads) {
    }

    /**
     * Places one rock, scaled by 10, at every maze point of interest, clears vegetation around it,
     * and adds all rocks to the collision tree so they take part in hit tests.
     */
    public static void buildPOIFeatures(Terrain terrain, VegetationFactory veggies, FastRandom fRandom) {
        Node stuff = new Node("Stuff");
        // One color array is reused for all rocks; it starts as opaque white and is passed to
        // getColorFromTexture at each point.
        float[] color = {1,1,1,1};
        for (int i = 0; i < terrain.mazePOIList.size(); i++) {
            Vector2f pt = (terrain.mazePOIList.get(i));
            float scale = 10;
            // The blob coordinates are truncated to ints from pt before pt is passed in;
            // afterwards pt.x and pt.y are used as world x and z.
            Terrain.convertFromBlob(terrain, (int) pt.x, (int) pt.y, pt);
            // The masked box is 11 units (scale * 1.1), slightly wider than the rock, so
            // vegetation is kept off it.
            veggies.markMaskBox(pt, scale*1.1f);
            float y = terrain.getCollisionTerrain().getHeight(pt.x, pt.y);

            Environment.get().getTerrain().getColorFromTexture(pt.x,pt.y,color);

            // Sinks each rock 1.5 units below the sampled ground height so its base does not float
            // on slopes.
            y -= 1.5f;
                ShapeNode cubeNode = ModelFactory.makeRock(true, 2, fRandom, color);
                System.out.println("color:= "+color[0]+" "+color[1]+" "+color[2]+" "+color[3]);
                // Ground height becomes the y translation, while the point's second coordinate is
                // used as world z.
                cubeNode.getTransform().getLocalMatrix().setTranslation(pt.x, y, pt.y);
                cubeNode.getTransform().getLocalMatrix().setScale(scale);
                cubeNode.hitProcessor = new CollisionTriangleCache.CacheHitProcessor() {

                    @Override
                    public void processHit() {
                        System.out.println("HITTING this guy: "+String.valueOf(cubeNode));
                    }
                };
                cubeNode.flattenHierarchy();
                cubeNode.getTransform().getWorldMatrix().setAllDirtyBits();
                cubeNode.getTransform().getWorldMatrix().getScale();
                stuff.addChild(cubeNode);
                System.out.println("cubeNode.shapeBounds.radius:out "+cubeNode.shapeBounds.radius);

        }
        // Bounds are computed over all rocks before the group joins the collision root.
        stuff.calculateWorldBounds();
        System.out.println("stuff.bounds.radius:out "+stuff.bounds.radius);
        Environment.get().getCollisionComponent().getRoot().addChild(stuff);
    }

    /**
     * Weighted sum of terrain traits, scaled by the total blob count and then by 1000. Example: 40
     * hills gives 0.16, max height 1 gives 0.2, noise 0.5 gives 0.1, one erode pass 0.1, one blur
     * pass 0.1; the sum is 0.66, and with 10 blobs it becomes 0.66 * 1.0 * 1000 = 660.
     */
    public static float computeInterestScore(SceneInstanceTerrain scene) {

        float interestScore = 0;

        int totalBlobCount = scene.getTerrain().meadowsBlobList.size();
        totalBlobCount += scene.getTerrain().shoreBlobList.size();
        totalBlobCount += scene.getTerrain().waterBlobList.size();
        float maxHeight = scene.getTerrain().getHeightField().findMaxHeight();
        float inter1 = (scene.hillPointCount / 50f) * 0.2f;
        interestScore += inter1;
        float inter2 = (maxHeight / 2f) * 0.4f;
        interestScore += inter2;
        interestScore += (scene.heightFieldNoise / 0.5f) * 0.1f;
        // More passes lower the score; more than 7 erode passes or 6 blur passes make these terms
        // negative.
        interestScore += ((7f - scene.erodePassCount) / 6f) * 0.1f;
        interestScore += ((6f - scene.blurPassCount) / 5f) * 0.1f;

        interestScore += 0 * 0.1f;

        // With no meadow, shore or water blobs the score is 0 whatever the other terms are.
        interestScore *= (totalBlobCount * 0.1f);

        interestScore *= 1000f;
        return interestScore;


    }

    /**
     * Same formula as the scene overload, reading the inputs from a TerrainBuilder and its
     * terrain.
     */
    public static float computeInterestScore(TerrainBuilder params) {

        float interestScore = 0;

        int totalBlobCount = params.terrain.meadowsBlobList.size();
        totalBlobCount += params.terrain.shoreBlobList.size();
        totalBlobCount += params.terrain.waterBlobList.size();
        float maxHeight = params.terrain.getHeightField().findMaxHeight();
        float inter1 = (params.hillPointCount / 50f) * 0.2f;
        interestScore += inter1;
        float inter2 = (maxHeight / 2f) * 0.4f;
        interestScore += inter2;
        interestScore += (params.heightFieldNoise / 0.5f) * 0.1f;
        interestScore += ((7f - params.erodePassCount) / 6f) * 0.1f;
        interestScore += ((6f - params.blurPassCount) / 5f) * 0.1f;

        interestScore += 0 * 0.1f;

        interestScore *= (totalBlobCount * 0.1f);

        interestScore *= 1000f;
        return interestScore;


    }

    /**
     * Carves path 0 into the terrain, adds optional pits at its ends, merges and erodes the
     * result, then smooths the paths and stores terrain-space copies on the sculptor.
     */
    static class BermudeSculptDelegate implements RoadSculptor.SculptDelegate {

        /**
         * Added to TerrainFactory.waterLine to form the height limit passed to drawLine, so the
         * carved course is held 0.02 below the water line.
         */
        float terrainCourseClampHeight = -0.02f;

        @Override
        public void sculpt( Terrain terrain, RoadSculptor roadSculptor) {
            HeightField heightField = terrain.getHeightField();

            int pathIndex = 0;

            TerrainFactoryDebug terrainFactoryDebug = new TerrainFactoryDebug();

            // The new field matches the height field's size and gets mask as its third argument;
            // the same mask goes to blur, shiftRight, merge and later buildVegetation, so one
            // value must be used throughout.
            sculptField = new HeightField(heightField.getWidth(), heightField.getHeight(), mask);
            {
                int i = 0;

                float lastHeight = roadSculptor.getConfig().sculpt[pathIndex].startHeight;
                float currentHeight;
                float thickenss = roadSculptor.getConfig().sculpt[pathIndex].sculptWidth;
                i = 0;

                // Each segment starts at the height where the previous one ended, beginning at
                // startHeight; a path with fewer than two points draws nothing.
                for (i = 0; i < roadSculptor.getPathPoints()[pathIndex].points.length - 1; i++) {
                    currentHeight = RoadSculptor.drawLine(lastHeight, heightField, sculptField, i,
                            roadSculptor.getPathPoints()[pathIndex].points,
                            roadSculptor.getConfig().sculpt[pathIndex].style,
                            roadSculptor.getConfig().sculpt[pathIndex].slopeMax, thickenss, TerrainFactory.waterLine+terrainCourseClampHeight);
                    lastHeight = currentHeight;
                }
                if(whirlpoolPitStart){
                    Vector2f startPt = roadSculptor.getPathPoints()[0].points[0];
                    // startPt references the path's own point, so this shift also moves the path
                    // start used by the smoothing and copies below. Example: x 0.6, y 0.4 becomes
                    // x 0.4, which maps to column 102 in a 256-wide field.
                    startPt.x += -(startPt.y*0.5);
                    sculptField.set((int)(startPt.x*heightField.getWidth()), (int)(startPt.y*heightField.getHeight()), whirlpoolPitDepthStart);
                    System.out.println("Start Pit-"+(int)(startPt.x*heightField.getWidth())+" "+(int)(startPt.y*heightField.getHeight()));
                }
                if(whirlpoolPitEnd){
                    // Same shift for the last point of path 0, setting the end pit depth when
                    // whirlpoolPitEnd is enabled.
                    Vector2f endPt = roadSculptor.getPathPoints()[0].points[roadSculptor.getPathPoints()[pathIndex].points.length - 1];
                    endPt.x += -(endPt.y*0.5);
                    sculptField.set((int)(endPt.x*heightField.getWidth()), (int)(endPt.y*heightField.getHeight()), whirlpoolPitDepthEnd);
                    System.out.println(""+(int)(endPt.x*heightField.getWidth())+" "+(int)(endPt.y*heightField.getHeight()));
                }
                // Blur and shift run on the sculpt layer before it is merged into the real height
                // field.
                sculptField.blur(true, mask);
                sculptField.shiftRight(mask);
                new Vector2f(10f,-20f);
                try {
                    heightField.merge(sculptField, mask);

                    FlowField flowField = new FlowField(heightField);
                    int rainCount = 3;
                    // Three rain passes of erosion, each using the global erode volume and a level
                    // 0.1 below the water line.
                    for(i = 0; i < rainCount;i++){
                        flowField.makeItRain(TerrainFactory.erodeVoume, TerrainFactory.waterLine-0.1f);
                    }
                    
                    flowField.normalize();
                    // The flow, vector and sculpt fields are written to image files.
                    terrainFactoryDebug.writeHeightFieldImage("terrain-flowField.png", flowField);
                    terrainFactoryDebug.writeHeightFieldImage("terrain-vectorField.png", flowField.createVectorImage(TerrainFactory.waterLine));
                    terrainFactoryDebug.writeHeightFieldImage("terrain-sculptField.png", sculptField);

                    boolean smoothInPaths = true;
                    {
                        if (smoothInPaths) {
                            boolean keepPathsFlat = false;

                            boolean zFightConditioning = true;

                            if (zFightConditioning) {
                                float waterLevel = TerrainFactory.waterLine;
                                float fightScalar = 0.005f;
                                //scan for all points
                                for (i = 0; i < heightField.getHeights().length; i++) {
                                    if (heightField.getHeights()[i] > waterLevel) {
                                        if (heightField.getHeights()[i] - waterLevel < fightScalar) {
                                            //then bump the point up
                                            heightField.getHeights()[i] += fightScalar;
                                        }
                                    } else {
                                        if (waterLevel - heightField.getHeights()[i] < fightScalar) {
                                            //then bump the point down
                                            heightField.getHeights()[i] -= fightScalar;
                                        }
                                    }
                                }
                            }

                            // keepPathsFlat is false, so this second merge does not run.
                            if (keepPathsFlat) {
                                try {
                                    heightField.merge(sculptField, mask);
                                } catch (Exception ex) {
                                    Logger.getLogger(TerrainFactory.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failure anywhere in the merge or erosion block is logged, and path
                    // smoothing still runs below.
                    Logger.getLogger(TerrainFactory.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
                }

                boolean smoothPathPoints = true;
                if (smoothPathPoints) {


                    for (i = 0; i < roadSculptor.getPathPoints().length; i++) {
                        roadSculptor.getPathPoints()[i].smoothPathPoints(4);
                    }
                }
                // Both build paths are made from path 0's points after they have been smoothed.
                PointPath2D[] built = new PointPath2D[2];
                built[0] = new PointPath2D(roadSculptor.getPathPoints()[0].points);
                built[1] = new PointPath2D(roadSculptor.getPathPoints()[0].points);
                roadSculptor.setBuildPathPoints(built);
                // Each destination vector is allocated here before the array is passed to
                // toTerrainSpace as its output.
                roadSculptor.pathPointsTerrainSpaceFinal =
                        new PointPath2D(new Vector2f[roadSculptor.getPathPoints()[0].points.length]);
                for (i = 0; i < roadSculptor.pathPointsTerrainSpaceFinal.points.length; i++) {
                    roadSculptor.pathPointsTerrainSpaceFinal.points[i] = new Vector2f();
                }
                RoadSculptorUtils.toTerrainSpace(terrain, roadSculptor.getPathPoints()[0].points, roadSculptor.pathPointsTerrainSpaceFinal.points);
            }

        }
        /**
         * Replaced by a new field on every sculpt call; VegetationFactory reads it after the
         * build.
         */
        public HeightField sculptField = null;
        /**
         * Sentinel passed to every sculptField operation and to buildVegetation.
         */
        public float mask = -100000;
        
        public boolean whirlpoolPitStart = true;
        /**
         * These defaults apply only when a delegate is used without buildIsland, which copies the
         * pit settings from the config.
         */
        public float whirlpoolPitDepthStart = -15f;
        public boolean whirlpoolPitEnd = false;
        public float whirlpoolPitDepthEnd = -15f;
    }

    
    /**
     * Serializable tuning values for one island build; the generator is transient and is rebuilt
     * from randomSeed when a config is loaded.
     */
    public static class EnvironmentConfig implements Serializable {

        private static final long serialVersionUID = 1L;
        transient FastRandom fRandom;
        public int type = 0;
        public int randomSeed = 1;
        public int vegetationRandSeed = 1;
        public int mazeSize = 1;
        public int hillPointCount = 20;
        public int blurPassCount = 2;
        public int erodePassCount = 3;
        public float mazeBlend = 1f;
        public float erodeVoume = 0.02f;
        public float heightFieldNoise = 0.2f;
        public float yScale = 10;
        public float waterLine = 0.4f;
        public float meadowB = 0.6f;
        public float meadowT = 0.99f;
        public float moisureWeight = 0.7f;
        public boolean whirlpoolPitStart = true;
        public float whirlpoolPitDepthStart = -15f;
        public boolean whirlpoolPitEnd = false;
        public float whirlpoolPitDepthEnd = -15f;

        /**
         * Keeps the stored seed and the live generator in step, so a saved config reproduces the
         * same generator after load.
         */
        public void setRandomSeed(int randomSeed) {
            this.randomSeed = randomSeed;
            fRandom = new FastRandom((randomSeed));
        }

        /**
         * Replaces the generator without touching randomSeed, so a later save and load reseeds
         * from the old randomSeed.
         */
        public void setFastRandomOnly(FastRandom rand) {
            fRandom = rand;
        }

        public FastRandom getFastRandom() {
            return fRandom;
        }
        //Level Sizes
        public static final int SMALL = 1;
        public static final int MEDIUM = 2;
        public static final int LARGE = 3;

        public void setMazeSize(int _mazeSize) {
            mazeSize = _mazeSize;
        }

        /**
         * Maps SMALL, MEDIUM and LARGE to 40, 60 and 76; any other mazeSize gives 0.
         */
        public int getDensity() {
            int density = 0;
            switch (mazeSize) {
                case EnvironmentConfig.SMALL:
                    density = 40;
                    break;
                case EnvironmentConfig.MEDIUM:
                    density = 60;
                    break;
                case EnvironmentConfig.LARGE:
                    density = 76;
                    break;
                default:
                    break;
            }

            return density;
        }

        public static EnvironmentConfig load(CosmicResource resource) {
            EnvironmentConfig data;
            // Any read or cast failure is rethrown unchecked, so a bad resource stops the caller.
            try (ObjectInputStream in = new ObjectInputStream(resource.getStream())) {
                data = (EnvironmentConfig) in.readObject();
                in.close();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            // Reseeding restarts the generator at the beginning of the stored seed's sequence.
            data.setRandomSeed(data.randomSeed);
            // A blurPassCount of zero resets all five tuning fields together to the same values as
            // their initializers, including a config that stored zero blur passes on purpose.
            if (data.blurPassCount == 0) {
                data.blurPassCount = 2;
                data.erodePassCount = 3;
                data.mazeBlend = 1.0f;
                data.erodeVoume = 0.02f;
                data.heightFieldNoise = 0.2f;
            }
            return data;
        }

        public static void save(CosmicResource resource, EnvironmentConfig data) {
            System.out.println("Save " + data + "" + resource.getFilePath());
            // Write failures are rethrown unchecked.
            try (ObjectOutputStream out = new ObjectOutputStream(resource.getOutputStream())) {
                out.writeObject(data);
                out.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
