/*
 * Serializable scene instance that stores terrain generation settings and rebuilds the terrain
 * from them. The generated Terrain is transient, so it is recreated by resolve(). That method
 * copies each tuning field into TerrainFactory's static fields and calls makeTerrain with the
 * size, scale and random source. It then replaces this instance's children with the new terrain
 * root. Those statics are shared, so the values left there are those of the most recent resolve.
 * The nested Spinner is a per-frame node delegate that rotates a node at a random slow rate.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector3f;

public final class SceneInstanceTerrain extends SceneInstance
{
    private static final long serialVersionUID = 1L;
    /**
     * Not serialized, so it is null after deserialization. That makes resolve() regenerate the
     * terrain.
     */
    private transient Terrain terrain = null;
    public int rowLength = 10;
    public int colLength = 10;
    public float rowSize = 1000.0f;
    public float colSize = 1000.0f;
    public float yScale = 10.0f;
    public float waterLine = 0.3f;
    public float meadowB = 0.72f;
    public float meadowT = 1.0f;
    public float snowCap = 0.8f;
    public int hillPointCount = 50;
    public int blurPassCount = 3;
    public int erodePassCount = 3;
    public float mazeBlend = 1.0f;
    public float erodeVoume = 0.05f;
    public float heightFieldNoise = 0.3f;
    public float ambient = 0.6f;
    public boolean useErosionField = false;
    public float moisureWeight = 0.75f;
    public RoadSculptor roadSculptor = null;

    /**
     * Passed straight to makeTerrain as the random source for generation.
     */
    public FastRandom seed;

    /**
     * 
     * @param name
     * @param seed
     * @param rowLength
     * @param colLength
     * @param rowSize
     * @param colSize
     * @param yScale
     */
    public SceneInstanceTerrain(String name, long seed, int rowLength, int colLength, float rowSize, float colSize, float yScale)
    {
        super(name);
        // Wraps the numeric seed in a new FastRandom. The other constructor stores the caller's
        // FastRandom reference itself.
        this.seed = new FastRandom(seed);
        this.rowLength = rowLength;
        this.colLength = colLength;
        this.rowSize = rowSize;
        this.colSize = colSize;
        this.yScale = yScale;
    }

    /**
     * 
     * @param name
     * @param seed
     * @param rowLength
     * @param colLength
     * @param rowSize
     * @param colSize
     * @param yScale
     */
    public SceneInstanceTerrain(String name, FastRandom seed, int rowLength, int colLength, float rowSize, float colSize, float yScale)
    {
        super(name);
        // Stores the caller's generator itself, so any draws the caller makes before resolve()
        // change what is generated.
        this.seed = seed;
        this.rowLength = rowLength;
        this.colLength = colLength;
        this.rowSize = rowSize;
        this.colSize = colSize;
        this.yScale = yScale;
    }

    /**
     * Resolve the transient part of the instance from the data stored with the instance.
     */
    @Override
    public void resolve()
    {
        // Generation happens only once per instance. Later calls keep the existing terrain and
        // only log.
        if (terrain == null)
        {
            System.out.println("assemble() generating procedural terrain...");
            // generate the terrain
            TerrainFactory.waterLine = waterLine;
            TerrainFactory.meadowB = meadowB;
            TerrainFactory.meadowT = meadowT;
            TerrainFactory.snowCap = snowCap;
            TerrainFactory.hillPointCount = hillPointCount;
            TerrainFactory.blurPassCount = blurPassCount;
            TerrainFactory.erodePassCount = erodePassCount;
            TerrainFactory.mazeBlend = mazeBlend;
            TerrainFactory.erodeVoume = erodeVoume;
            TerrainFactory.heightFieldNoise = heightFieldNoise;
            TerrainFactory.useErosionField = useErosionField;
            TerrainFactory.ambient = ambient;
            TerrainFactory.moisureWeight = moisureWeight;
            TerrainFactory.roadScultor = roadSculptor;
            terrain = TerrainFactory.makeTerrain(rowLength, colLength, rowSize, colSize, yScale, null, seed);
            // add the terrain to the scene graph
            Node root = terrain.getRoot();
            root.calculateWorldBounds();
            // Clearing first ensures a repeated assemble leaves only one terrain root under this
            // instance.
            removeAllChildren();
            addChild(root);
            System.out.println("done generating procedural terrain.");
        }
        else
        {
            System.out.println("    assemble() NOT generating procedural terrain, current one is not null!");
        }
    }

    
    public CollisionTerrain getCollisionTerrain()
    {
        // Returns null until resolve() has built the terrain.
        return terrain != null ? terrain.getCollisionTerrain() : null;
    }

    public Terrain getTerrain()
    {
        return terrain;
    }
    
    /**
     * spins a node around at a random rate
     */
    public static class Spinner implements Node.NodeCullDelegate
    {
        float rot = 0.0f;
        float rate = 1.0f;
        float min = 0.0f;
        float max = (float) Math.toRadians(360.0);
        private Vector3f rotVec = new Vector3f();
        
        /**
         * Picks a random starting angle in 0..2π and a rate between 1 and 2 degrees (in radians)
         * per callback. At 1.5 degrees, one full turn takes 240 callbacks.
         */
        public Spinner()
        {
            float rateMin = (float) Math.toRadians(1.0);
            float rateMax = (float) Math.toRadians(2.0);
            float rateRange = rateMax - rateMin;
            rot = (float) Math.toRadians(360.0f * (float) Math.random());
            rate = ((float) Math.random() * rateRange) + rateMin;
        }
        
        @Override
        public Spinner copy()
        {
            // Returns a fresh Spinner with its own random angle and rate, not this one's state.
            return new Spinner();
        }

        @Override
        public void callback(Node node)
        {
            rot += rate;
            // wrap back to min after a full turn
            if (rot >= max)
            {
                // Resets to zero instead of subtracting a full turn, so the leftover past 2π is
                // dropped.
                rot = min;
            }
            rotVec.set(0.0f, 0.0f, rot);
            node.getTransform().getLocalMatrix().setRotation(rotVec);
            // Marks the transform dirty so the changed local rotation gets applied.
            node.getTransform().dirty = true;
        }
    }
}
