/*
 * Wraps a terrain scene as a single entity and keeps one current instance in a static field for
 * the rest of the game to reach. Setting an instance adds its entity to the entity manager at the
 * front, and removing it calls removeFromParent on that entity and clears the terrain references.
 * Both constructors hang the scene under a root node, render from that root and register a
 * collision component for the scene that is not pickable. Static pick helpers ask the current
 * instance for terrain height or ray hits.
 */
package com.fentaria.cosmic;

import com.fentaria.collision.PickCollectionImpl;
import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.terrain.BlobFinder;
import com.fentaria.cosmic.terrain.CollisionTerrain;
import com.fentaria.cosmic.terrain.RoadSculptor;
import com.fentaria.cosmic.terrain.SceneInstanceTerrain;
import com.fentaria.cosmic.terrain.Terrain;
import com.fentaria.jist3d.render.Fog;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class Environment extends EntityComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Terrain type codes; ground is the only negative one.
     */
    public static final int ground = -1, saltWater = 0, freshWater = 1, beach = 2, bank = 3, swampmaybe = 4, meadow = 5, desert = 6;

    private static Environment inst = null;

    public static Environment get() {
        return inst;
    }

    /**
     * The instance is stored first, and its entity is added at index 0 only if it is not already
     * live, so setting the same live environment again does not add it twice. Passing null just
     * clears the current instance.
     */
    public static void set(Environment env) {
        inst = env;
        if (env != null && !env.isLive())
            EntityManager.inst.addEntity(env.getEntity(), 0);
    }

    public static void remove() {
        // Debug drawing is cleared even when no environment is set.
        CosmicDebug.clearAll();
        if (inst != null) {
            System.out.println("Removing current environmnet");
            inst.getEntity().removeFromParent();
            inst.terrainScene = null;
            inst.terrain = null;
            inst.roadSculptor = null;
            inst = null;
        } else
            System.out.println("No environment set, not removing environment!");
    }

    /**
     * Writes the terrain height at (x, z) into pos.y in place and returns the same vector; with no
     * instance or no terrain scene, pos comes back unchanged.
     */
    public static Vector3f pick(Vector3f pos) {
        if (inst != null)
            inst.pickEnvironment(pos);

        return pos;
    }

    /**
     * Null when no environment is set or the ray hits nothing.
     */
    public static PickResult pick(Vector3f origin, Vector3f direction) {
        return inst != null ? inst.pickEnvironment(origin, direction) : null;
    }

    public final Node root = new Node("EnvironmentRoot");
    private SceneInstance terrainScene = null;
    private Terrain terrain = null;
    private ShapeNode skyNode = null;

    private RoadSculptor roadSculptor = null;
    private float waterLevel = 4.0f;
    private boolean waterEnabled = true;

    /**
     * The scene is resolved before its type is checked. Only a SceneInstanceTerrain supplies
     * terrain and road sculptor; otherwise they stay null and terrainScene stays null too, so
     * height picking leaves positions unchanged.
     */
    public Environment(SceneInstance scene) {
        super();
        entity = new Entity("Environment");
        scene.resolve();
        if (scene instanceof SceneInstanceTerrain) {
            terrainScene = scene;
            terrain = ((SceneInstanceTerrain) scene).getTerrain();
            roadSculptor = ((SceneInstanceTerrain) scene).roadSculptor;
        }
        entity.addComponent(Environment.class, this);
        root.addChild(scene);
        RenderComponent rcsg = new RenderComponentSceneGraph(root);
        entity.addComponent(RenderComponent.class, rcsg);
        CollisionComponentSceneGraph ccsg = new CollisionComponentSceneGraph(scene);
        entity.addComponent(CollisionComponent.class, ccsg);
        ccsg.setCollisionManagerException(true);
        ccsg.setPickable(false);
    }

    /**
     * Takes the terrain and sculptor as given and does not resolve the scene.
     */
    public Environment(SceneInstance scene, Terrain _terrain, RoadSculptor roadScupltor) {
        entity = new Entity("Environment");
        terrainScene = scene;
        terrain = _terrain;
        roadSculptor = roadScupltor;
        entity.addComponent(Environment.class, this);
        root.addChild(scene);
        RenderComponent rcsg = new RenderComponentSceneGraph(root);
        entity.addComponent(RenderComponent.class, rcsg);
        CollisionComponentSceneGraph ccsg = new CollisionComponentSceneGraph(scene);
        entity.addComponent(CollisionComponent.class, ccsg);
        ccsg.setCollisionManagerException(true);
        ccsg.setPickable(false);
    }

    public void pickEnvironment(Vector3f pos) {
        if (terrainScene != null)
            pos.y = getCollisionTerrain().getHeight(pos.x, pos.z);
    }

    public PickResult pickEnvironment(Vector3f origin, Vector3f direction) {
        PickResult.PickResultCollection results = new PickCollectionImpl();
        getCollisionComponent().check(origin, direction, results);

        // Returns the first entry of the collection that the collision check filled.
        return results.size() > 0 ? results.get(0) : null;
    }

    public RenderComponentSceneGraph getRenderComponent() {
        return (RenderComponentSceneGraph) entity.renderComponent;
    }

    public CollisionComponentSceneGraph getCollisionComponent() {
        return (CollisionComponentSceneGraph) entity.collisionComponent;
    }

    public float getWaterLevel() {
        return waterLevel;
    }

    public void setWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
    }

    public boolean isWaterEnabled() {
        return waterEnabled;
    }

    public void setWaterEnabled(boolean waterEnabled) {
        this.waterEnabled = waterEnabled;
    }

    public CollisionTerrain getCollisionTerrain() {
        return terrain.getCollisionTerrain();
    }

    public Terrain getTerrain() {
        return terrain;
    }

    public SceneInstance getTerrainScene() {
        return terrainScene;
    }

    public RoadSculptor getRoadSculptor() {
        return roadSculptor;
    }

    /**
     * Drops meadow blobs with mass under 10 from the terrain's list in place, then sorts that list
     * by mass, largest first; masses 3, 40 and 12 leave 40 then 12.
     */
    public void filterAndSortBlobs() {
        ArrayList<BlobFinder.Blob> blobList = terrain.getMeadowsBlobList();
        System.out.printf("Found %d medow blobs:\n", blobList.size());
        Iterator<BlobFinder.Blob> it = blobList.iterator();
        while (it.hasNext()) {
            BlobFinder.Blob blob = it.next();
            if (blob.mass < 10) {
                it.remove();
            }
        }
        System.out.printf("Only %d blobs remain:\n", blobList.size());
        // largest blobs first
        Collections.sort(blobList, new Comparator<BlobFinder.Blob>() {
            public int compare(BlobFinder.Blob o1, BlobFinder.Blob o2) {
                return o2.mass - o1.mass;
            }
        });
    }

    public Vector2f convertFromBlob(BlobFinder.Blob blob, int row, int col, Vector2f out) {
        Terrain.convertFromBlob(terrain, row, col, out);
        return out;
    }

    public Vector2i convertToBlob(float x, float z, Vector2i out) {
        // Terrain.convertToBlob also receives the shared static blobUV, which this method, its
        // overload and getBlobValue all pass.
        Terrain.convertToBlob(terrain, x, z, out, blobUV);
        return out;
    }

    public Vector2i convertToBlob(float x, float z) {
        Vector2i blob = new Vector2i();
        Terrain.convertToBlob(terrain, x, z, blob, blobUV);
        return blob;
    }

    /**
     * Maps the world (x, z) to a blob map cell and reads that cell, narrowed to short.
     */
    public short getBlobValue(float x, float z) {
        Vector2i blob = new Vector2i();
        Terrain.convertToBlob(terrain, x, z, blob, blobUV);
        return (short) terrain.getBlobMap().get(blob.x, blob.y);
    }

    public static final Vector2f blobUV = new Vector2f();

    public ShapeNode getSkyNode() {
        return skyNode;
    }

    public void setSkyNode(ShapeNode skyNode) {
        this.skyNode = skyNode;
    }

    /**
     * The fog is set only on the first render set of the render manager.
     */
    public void setFog(Fog fog) {
        ((RenderSet)RenderComponentManager.inst.getRenderManager().getRenderSets().get(0)).setFog(fog);
    }
}
