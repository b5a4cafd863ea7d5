/*
 * Caches scene graphs per resource and hands out copies of them. On the first request for a
 * resource, getScene picks a loader from the path suffix (.csg or .dae), stores the result in the
 * shared static map, tells every registered listener, and then returns a copy made by copyScene.
 * Later requests skip loading and copy the cached root. clear empties the cache, drops the reused
 * CSG loader and notifies listeners, so the next request loads from the stream again.
 */
package com.fentaria.loaders;

import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.tools.CosmicResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SceneManager holds onto loaded Cosmic Engine scene graphs.  It loads supported
 * scene graph formats (CSG and COLLADA) and manages all usage and distribution for them.
 * Every `get` call for a scene resource returns a copy of the stored scene;
 * the shared scene reference is not returned.
 * If the manager does not have a scene resource that is asked for, it will load the
 * scene resource, store it for future use and return a copy of it.
 */
public final class SceneManager {
    /**
     * Listeners are called in the order they were added, by index, for both events.
     */
    private static final List<SceneManagerListener> listeners = new ArrayList<SceneManagerListener>();
    /**
     * Holds the loaded originals; getScene never returns these references directly.
     */
    private static final Map<CosmicResource, Node> sceneMap = new HashMap<CosmicResource, Node>();
    /**
     * Created lazily by loadCSG with a fixed texture path, reused for every CSG load, and reset by
     * clear.
     */
    static CSGLoader2_2 csgLoader = null;
    public interface SceneManagerListener {
        public void sceneAdded(Node sceneRoot, CosmicResource cr);
        public void scenesCleared();
    }
    public static Node getScene(CosmicResource cr) {
        return getScene(cr, false);
    }
    
    public static Node getScene(CosmicResource cr, boolean deepGeometryCopy) {
        Node sceneRoot = sceneMap.get(cr);
        // Any suffix other than .csg or .dae leaves sceneRoot null, as does a CSG read failure,
        // and both end in the RuntimeException below, so no null entry is ever cached.
        if (sceneRoot == null) {
            if (cr.getRelativePath().endsWith(".csg")) {
                sceneRoot = loadCSG(cr);
            } else if (cr.getRelativePath().endsWith(".dae")) {
                sceneRoot = loadCOLLADA(cr);
            }
            if (sceneRoot == null) {
                throw new RuntimeException("Failed loading scene (binary CSG file): " + cr);
            }
            System.out.println("Adding to scene map: " + cr);
            // Listeners hear about a resource only once, when it first enters the map.
            sceneMap.put(cr, sceneRoot);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).sceneAdded(sceneRoot, cr);
            }
        }
        // Even the very first request returns a copy, so callers cannot alter the cached original.
        return copyScene(sceneRoot, deepGeometryCopy);
    }
    public static Node loadCSG(CosmicResource cr) {
        Node sceneRoot = null;
        DataInputStream dis = new DataInputStream(cr.getStream());
        if (csgLoader == null) {
            csgLoader = new CSGLoader2_2();
            csgLoader.textureLoadPath = "models/csg/";
        }
        try {
            sceneRoot = csgLoader.load(dis);
        } catch (IOException ex) {
            Logger.getLogger(SceneManager.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
                Logger.getLogger(SceneManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return sceneRoot;
    }
    public static Node loadCOLLADA(CosmicResource cr) {
        DataInputStream dis = new DataInputStream(cr.getStream());
        COLLADALoader1_1 cLoader = new COLLADALoader1_1();
        // load dae with COLLADALoader1_1
        String loadPath = "models/dae/";
        SceneBuilder sceneBuilder = new SceneBuilder(loadPath);
        // makeJoints has to be set before build, which reads it at every node to choose JointNode
        // over Node.
        if (cr.parameters != null) {
            sceneBuilder.makeJoints = ((COLLADALoader1_1.COLLADAParamters) cr.parameters).makeJoints;
        }
        COLLADALoader1_1.CVisualScene scene = cLoader.load(dis);
        // now assemble a Cosmic Scene Graph
        Node sceneRoot = sceneBuilder.build(scene);
        sceneRoot.calculateWorldBounds();
        return sceneRoot;
    }
    public static Node copyScene(Node node, boolean deepGeometryCopy) {
        Node result;
        // build attaches a JointNode's children under its animationNode, so the copy recurses
        // through that list rather than children.
        if (node instanceof JointNode) {
            JointNode jnode = (JointNode) node;
            result = new JointNode(jnode);
            int size = jnode.animationNode.children.size();
            for (int i = 0; i < size; i++) {
                ((JointNode) result).animationNode.addChild(copyScene(jnode.animationNode.getChild(i), deepGeometryCopy));
            }
        } else {
            if (node instanceof ShapeNode) {
                // The flag is passed down through the whole recursion and is used only when a
                // ShapeNode is copied.
                result = new ShapeNode((ShapeNode) node, deepGeometryCopy);
            } else {
                result = new Node(node);
            }
            int size = node.children.size();
            for (int i = 0; i < size; i++) {
                result.addChild(copyScene(node.getChild(i), deepGeometryCopy));
            }
        }
        return result;
    }
    public static Collection<Node> getScenes() {
        // These are the stored originals, not copies, so changing them changes every later copy
        // handed out by getScene.
        return sceneMap.values();
    }
    public static void clear() {
        csgLoader = null;
        sceneMap.clear();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).scenesCleared();
        }
    }
    public static boolean removeListener(SceneManagerListener lis) {
        return listeners.remove(lis);
    }
    public static void removeAllListeners() {
        listeners.clear();
    }
    public static boolean addListener(SceneManagerListener e) {
        return listeners.add(e);
    }
}
