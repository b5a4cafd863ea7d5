/*
 * Builds the road-related pieces of procedural terrain. It renders small road "stamp" textures by
 * drawing parallel lines across a square image, maps normalized 0..1 path points into centered
 * terrain coordinates, and gives those points a height before passing them to ShapeFactory to
 * extrude a road cross-section along the path. The methods share no state and can be called in any
 * order. The one ordering need is that toTerrainSpace output, lifted to 3D, feeds
 * generateExtrusionCoords.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

public class RoadSculptorUtils
{
        
    public static void flowFieldSculptExp(FlowField flowField, HeightField heightField, PointPath2D [] pathPoints)
    {
        new TerrainFactoryDebug();
    }
    
    public static ByteImage[] makePathTextures() 
    {
        // The path is a single horizontal segment across the image at half height, in 0..1
        // coordinates.
        float [][] pointsPath =
        {
            {0.0f, 0.5f}, {1.0f, 0.5f}
        };

        // Produces three stamps of 11, 22 and 25 pixels. Only the third gets a non-empty edge
        // color, a mid-grey.
        ByteImage [] images = new ByteImage[3];
 
        int size = 11;
        images[0] = new ByteImage(size, size, 3);
        generateStampByteImage(images[0], pointsPath[0], pointsPath[1], new byte [] { }, new byte [] { });
        size = 22;
        byte [] colorEdge = new byte [] {};
        images[1] = new ByteImage(size, size, 3);
        generateStampByteImage(images[1], pointsPath[0], pointsPath[1], colorEdge, new byte [] { });
        size = 25;
        byte [] colorEdgeAlt = new byte [] { (byte) 128, (byte) 128, (byte) 128};
        images[2] = new ByteImage(size, size, 3);
        generateStampByteImage(images[2], pointsPath[0], pointsPath[1], colorEdgeAlt, new byte [] { });
        
        return images;
    }
    
    public static void generateStampByteImage(ByteImage image, float[] start, float[] end, byte [] colorEdge, byte [] colorMain)
    {
        float width = image.width;
        float height = image.height;
        Vector2f del = new Vector2f();
        del.x = end[0] - start[0];
        del.y = end[1] - start[1];
        // Rotates the direction by 90 degrees, (dx, dy) -> (-dy, dx). For the default path, (1, 0)
        // becomes (0, 1), so each line is shifted vertically.
        float tmp = del.x;
        del.x = -del.y;
        del.y = tmp;
        Vector2f delTmp = new Vector2f();
        // For an 11-pixel image the thickness is 5, so i runs from -5 to 4, giving ten lines at
        // pixel offsets -5..4.
        int thickness = image.width / 2;
        for (int i = -thickness; i < thickness; i++)
        {
            // Resets from del on every pass so the scaling by i does not compound across
            // iterations.
            delTmp.set(del);
            delTmp.scale(i);
            // Two lines on each side get the edge color: i = -5, -4, 3 and 4 when thickness is 5.
            // The rest get the main color.
            if ((i == -thickness) || (i == -(thickness - 1)) ||
                (i == (thickness - 1)) || (i == (thickness - 2)))
            {
                // Adding 0.5 before the int cast rounds to the nearest pixel. For width 11, i = 0
                // starts at y = (int)(5.5 + 0 + 0.5) = 6.
                image.drawLine(
                        (int) ((start[0] * width) + delTmp.x + 0.5f), 
                        (int) ((start[1] * height) + delTmp.y + 0.5f), 
                        (int) ((end[0] * width) + delTmp.x + 0.5f), 
                        (int) ((end[1] * height) + delTmp.y + 0.5f), 
                        colorEdge);
            }
            else
            {
                image.drawLine(
                        (int) ((start[0] * width) + delTmp.x + 0.5f), 
                        (int) ((start[1] * height) + delTmp.y + 0.5f), 
                        (int) ((end[0] * width) + delTmp.x + 0.5f), 
                        (int) ((end[1] * height) + delTmp.y + 0.5f), 
                        colorMain);
            }
        }
    }
    
    /**
     * convert the path from range 0..1 corners (2D) to coord space of the terrain
     */
    public static void toTerrainSpace(Terrain terrain, Vector2f[] pathPoints, 
        Vector2f[] pathPointsTerrainSpace)
    {
        float xSize = terrain.xSize;
        float ySize = terrain.ySize;
        Vector2f pathPointTerrainSpace = new Vector2f();
        // Writes a new Vector2f into each output slot, so the output array must be at least as
        // long as the input.
        for (int i = 0; i < pathPoints.length; i++)
        {
            pathPointTerrainSpace.set(pathPoints[i]);
            // convert to terrain space
            float x = (pathPointTerrainSpace.x - 0.5f) * xSize;
            float z = (pathPointTerrainSpace.y - 0.5f) * ySize;
            // pull points slightly inside the terrain
            x *= 0.998f;
            z *= 0.998f;
            // calculate the grid offset for coord of heightfield and texture map
            x -= (xSize / terrain.getHeightField().width) * .28f;
            z -= (ySize / terrain.getHeightField().height) * .58f;
            
            pathPointsTerrainSpace[i] = new Vector2f();
            pathPointsTerrainSpace[i].x = x;
            pathPointsTerrainSpace[i].y = z;
        }
    }
    
    /**
     * generate 3D coords for road bed in terrain space
     * @param terrain
     * @param pathPointsTerrainSpace3f
     * @param polyline
     * @param extrusion
     * @return 
     */
    public static Vector3f[] generateExtrusionCoords(Terrain terrain,
        Vector3f[] pathPointsTerrainSpace3f,
        Vector3f[] polyline, RoadSculptor.RoadExtrusion extrusion)
    {
        // Sets the y of each input point in place, so the caller's array carries the heights
        // afterwards.
        for (int i = 0; i < pathPointsTerrainSpace3f.length; i++)
        {
            Vector3f vi = pathPointsTerrainSpace3f[i];
            float x = vi.x;
            float y = 0.0f;
            float z = vi.z;
            boolean deCollideA = false;
            boolean deCollideB = false;
            if (deCollideA)
            {
                // get the elevation at the point in coord space
                if (terrain.getCollisionTerrain().getCollisionTriangle(x, z) != null)
                {
                    y = terrain.getCollisionTerrain().getHeight(x, z) + extrusion.roadYOffset;
                }
            }
            else if (deCollideB)
            {
                float xSize = terrain.xSize;
                float ySize = terrain.ySize;
                float xx = x;
                float zz = z;
                // Reverses the terrain-space mapping back into heightfield grid cells. The sample
                // is then taken half a cell back.
                xx /= xSize;
                xx += 0.5f;  // shift into the 0..1 range
                xx *= terrain.getHeightField().width;
                zz /= ySize;
                zz += 0.5f;
                zz *= terrain.getHeightField().height;
                y = terrain.getHeightField().get(xx - 0.5f, zz - 0.5f);
                y *= terrain.yScale;
                y += extrusion.roadYOffset;
            }
            else
            {
                // The road starts at the water-line height. The clamp below then raises it by
                // roadYOffset, giving waterLine * yScale + roadYOffset.
                y = TerrainFactory.waterLine * terrain.yScale;
            }
            
            boolean clampAtWaterLineRoad = true;
            if ((clampAtWaterLineRoad) && (y <= TerrainFactory.waterLine * terrain.yScale))
            {
                y = TerrainFactory.waterLine * terrain.yScale;
                y += extrusion.roadYOffset;
            }
            
            vi.y = y;
        }

        // Extrudes the polyline cross-section along the heighted path points.
        Vector3f v[] = ShapeFactory.generateExtrusionCoords(pathPointsTerrainSpace3f, polyline);
        return v;
    }
}
