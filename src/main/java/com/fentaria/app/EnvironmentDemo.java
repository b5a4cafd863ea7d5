/*
 * Builds a randomly shaped terrain environment, makes it the current Environment, prints a rating
 * for it, then adds a sky sphere and starts a rail camera that circles the terrain. A seed taken
 * from the time drives a FastRandom that picks most scene parameters, while the terrain gets its
 * own seed from a separate Random. setFlyCamera reaches the environment only through the static
 * Environment accessors, so it works only after initialize has called Environment.set.
 */
package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector3f;

import java.util.Calendar;
import java.util.Random;

public final class EnvironmentDemo implements CosmicEngine.AppBase {

    @Override
    public void initializeManagers() {
        Cosmic.initializeManagers();
    }

    @Override
    public void initialize(Object glHandel) {
        System.out.println("Initializing Cosmic Engine Test...");

        //generate an int seed from the time and a random factor.
        Calendar cal = Calendar.getInstance();
        // The cast keeps only the low 32 bits of the time, and the multiply may overflow and wrap;
        // the result is only used as a seed, so any int will do.
        int value = (int) cal.getTimeInMillis();
        value *= new Random().nextInt();

        System.out.println("DATE as INT " + value);
        FastRandom fRandom = new FastRandom(value);


        // nextFloat is in [0, 1), so yScale lies in [10, 40). It is both the maximum elevation and
        // the switch for snowCap below, where the 0.85 branch is taken only above 30.
        float yScale = 10.0f + 30.0f * fRandom.nextFloat();
        int density = 18;
        float worldSize = 600.0f;
        // These are static fields, so the 128 by 128 size also applies to terrain built later.
        TerrainFactory.textureWidth = 128;
        TerrainFactory.textureHeight = 128;
        SceneInstanceTerrain scene = new SceneInstanceTerrain(
                "Environment", //String name,
                new Random().nextLong(), // long seed
                density, // density
                density,
                worldSize, // width
                worldSize, // length
                yScale // max elevation
        );

        // waterLine lies in [0.05, 0.45) and is a fraction of yScale: yScale 20 with waterLine
        // 0.25 gives a water level of 5.0 below.
        scene.waterLine = 0.05f + (0.4f * fRandom.nextFloat());
        scene.meadowB = 0.5f;
        scene.meadowT = 0.72f;
        if (yScale > 30) {
            scene.snowCap = 0.85f;
        } else {
            scene.snowCap = 1.0f;
        }
        scene.hillPointCount = (int) (10 + 40 * fRandom.nextFloat()); // 10 thru 49
        scene.blurPassCount = (int) (4 * fRandom.nextFloat()) + 1; // 1 thru 4
        scene.erodePassCount = (int) (5 * fRandom.nextFloat()) + 1; // 1 thru 5
        scene.mazeBlend = 2.0f * fRandom.nextFloat();
        scene.erodeVoume = 0.1f * fRandom.nextFloat();
        scene.heightFieldNoise = 0.0f + 0.5f * fRandom.nextFloat();
        scene.useErosionField = false;
        scene.ambient = 0.6f;
        scene.moisureWeight = (float)Math.random();

        Environment env = new Environment(scene);


        float waterLevel = (yScale * scene.waterLine);
        env.setWaterLevel(waterLevel);

        // Must come before setFlyCamera, which uses Environment.get and Environment.pick.
        Environment.set(env);

        // Filter the blob sets
        env.filterAndSortBlobs();


        int totalBlobCount = scene.getTerrain().meadowsBlobList.size() + scene.getTerrain().shoreBlobList.size() + scene.getTerrain().waterBlobList.size();
        float max = scene.getTerrain().getHeightField().findMaxHeight();
        float score = 0;
        // Worked example: 30 hill points give 0.12, a max height of 2 gives 0.4, noise 0.25 gives
        // 0.05, 3 erode passes give about 0.067 and 2 blur passes give 0.08, for about 0.717 in
        // all. Fewer erode or blur passes raise the score.
        score += (scene.hillPointCount / 50.0f) * 0.20f;
        score += (max / 2.0f) * 0.4f;
        score += (scene.heightFieldNoise / 0.5f) * 0.1f;
        score += ((7.0f - scene.erodePassCount) / 6.0f) * 0.1f;
        score += ((6.0f - scene.blurPassCount) / 5.0f) * 0.1f;
        score += 0.0f;

        // The blob count multiplies the score, so an environment with no blobs rates 0. With 20
        // blobs the example score becomes about 1.43, and about 1433 after the scaling below.
        float interestScore = score * ((float) totalBlobCount * 0.1f); // more blobs == more interest

        interestScore *= 1000.0f;
        System.out.println("###############################################");
        System.out.println("INTEREST/DIFFICULTY RATING " + interestScore);
        System.out.println("###############################################");


        CosmicDebug.debugRoot.addChild(ShapeFactory.makeSkySphereShapeNode("environment/sky1024-2.jpg"));
        setFlyCamera();

    }

    private void setFlyCamera() {

        Vector3f flyLookAt = new Vector3f();

        Environment.pick(flyLookAt);
        flyLookAt.x += 10;

        SphereBounds envBounds = Environment.get().getCollisionComponent().getBoundingSphere();

        Vector3f curve[] = new Vector3f[5];
        Vector3f extentsMin = new Vector3f(envBounds.getMin());
        Vector3f extentsMax = new Vector3f(envBounds.getMax());

        // Scaling is about the origin, so the rail moves toward the terrain's middle only when the
        // bounds are centered on the origin.
        extentsMin.scale(0.8f);
        extentsMax.scale(0.8f);

        float lowerHeight = extentsMax.y * 0.25f;

        // The five points visit four corners of the scaled extents in the x-z plane, at a quarter
        // of the scaled max height, and the last point repeats the first to close the loop.
        // Extents of ±100 give corners at ±80.
        curve[0] = new Vector3f(extentsMax);
        curve[0].y = lowerHeight;

        curve[1] = new Vector3f(extentsMax);
        curve[1].y = lowerHeight;
        curve[1].z = extentsMin.z;

        curve[2] = new Vector3f(extentsMin);
        curve[2].y = lowerHeight;

        curve[3] = new Vector3f(extentsMin);
        curve[3].y = lowerHeight;
        curve[3].z = extentsMax.z;

        curve[4] = new Vector3f(extentsMax);
        curve[4].y = lowerHeight;


        CameraBehaviorRail camereBehavior = Cosmic.createRailCameraBehavior(curve, 0.05f);
        camereBehavior.setCameraLookAtPos(flyLookAt);
        camereBehavior.setEnabled(true);

    }

    //TESTING-LOGIC: used for testing
    private void countPolys(Node root) {

        // Polycounter keeps its total across calls, so each count needs a new instance.
        Polycounter counter = new Polycounter();
        TreeTraverser.breadthFirst(root, counter);
        System.out.println("Environment has " + counter.getPolyCount() + " triangles");

    }

    //TESTING: Poly counting code
    private static class Polycounter implements NodeProcessor {

        //Persists triangle count between processor calls
        private int count = 0;

        @Override
        public boolean processNode(Node currentNode) {
            if (currentNode instanceof ShapeNode) {
                Shape mesh = ((ShapeNode) currentNode).getShape();
                if (mesh != null) {

                    if (mesh.getGeometry().indicesBuffer.getBuffer() != null) {
                        // Counts three indices per triangle, and integer division drops any
                        // remainder.
                        count += mesh.getGeometry().indicesBuffer.getBuffer().limit() / 3;
                    }
                }
            }
            return true;
        }

        //Used to query final count
        private int getPolyCount() {
            return count;
        }
    }
}
