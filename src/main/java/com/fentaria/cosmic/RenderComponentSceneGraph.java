/*
 * Renders a scene graph rooted at a Node. Each frame, startFrame compiles the graph if needed and
 * runs the graph updater from the root, and addShapes runs view-frustum culling against the
 * RenderSet and passes on the shapes that survive. The transform getters read the root's local
 * matrix; every setter writes that matrix and marks the transform dirty. Only sceneInst is
 * serialized: the root and the helper objects are rebuilt when the object is read back, and
 * resolveResources resolves the scene instance.
 */
package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneGraphUpdater;
import com.fentaria.scene.SceneGraphViewFrustumCuller;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.Transform;
import com.fentaria.utils.AssetInstance;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public final class RenderComponentSceneGraph extends RenderComponent implements AssetInstance.HasAssetInstance, Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Static, so all instances share it; it is passed with the root to the updater in startFrame.
     */
    private static final Transform identityTransform = new Transform();
    private transient SceneGraphUpdater graphUpdater = new SceneGraphUpdater();
    private transient SceneGraphViewFrustumCuller graphCuller = new SceneGraphViewFrustumCuller();
    private transient Node root;
    
    public RenderComponentSceneGraph(Node root) {
        this.root = root;
        if (root instanceof SceneInstance) {
            setSceneInst((SceneInstance)root);
        }
    }
    
    @Override
    public void startFrame() {
        // A null childrenArray means the graph has not been compiled yet, so compiling waits until
        // the first frame that needs it.
        if(root.childrenArray == null) {
            root.compileGraph();
        }
        graphUpdater.processNode(root, false, identityTransform);
    }
    
    @Override
    public void addShapes(List<Shape> shapes, RenderSet renderSet) {
        // The culler is reused every frame and is cleared before each pass.
        graphCuller.clear();
        graphCuller.processNode(root, renderSet);
        graphCuller.addShapes(shapes);
    }
    
    public Node getRoot() {
        return root;
    }

    @Override
    public void getPosition(Vector3f pos) {
        root.getTransform().getLocalMatrix().getTranslation(pos);
    }

    /**
     * Axes map as forward = local Z, right = local X and up = local Y, all taken from the local
     * matrix.
     */
    @Override
    public void getForwardVector(Vector3f fwd) {
        root.getTransform().getLocalMatrix().getLocalZ(fwd);
    }

    @Override
    public void getRightVector(Vector3f right) {
        root.getTransform().getLocalMatrix().getLocalX(right);
    }

    @Override
    public void getUpVector(Vector3f up) {
        root.getTransform().getLocalMatrix().getLocalY(up);
    }

    @Override
    public void getTransform(Matrix mat) {
        mat.set(root.getTransform().getLocalMatrix());
    }

    @Override
    public void setPosition(Vector3f pos) {
        root.transform.getLocalMatrix().setTranslation(pos);
        // Marks the transform dirty after the local matrix is changed in place; every setter below
        // does the same.
        root.transform.dirty = true;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        root.transform.getLocalMatrix().setTranslation(x, y, z);
        root.transform.dirty = true;
    }

    @Override
    public void setScale(float scale) {
        root.transform.getLocalMatrix().setScale(scale);
        root.transform.dirty = true;
    }
    
    @Override
    public void setScale(Vector3f scale) {
        root.transform.getLocalMatrix().setScale(scale);
        root.transform.dirty = true;
    }

    @Override
    public void setTransform(Matrix mat) {
        root.transform.getLocalMatrix().set(mat);
        root.transform.dirty = true;
    }

    @Override
    public boolean isVisible() {
        // A null root counts as invisible.
        return (root != null && !root.isRenderStop());
    }

    @Override
    public void setVisible(boolean visible) {
        if (root != null) {
            root.setRenderStop(!visible);
        } else {
            System.out.println("ERROR can't set visible on null root (RenderComponentSceneGraph) " + entity);
        }
    }

    @Override
    public void resolveResources() {
        // Resolves the restored scene instance and makes it the root again. It marks the transform
        // dirty so the next startFrame works from the restored matrix. Without a sceneInst there
        // is nothing to rebuild, so that case throws.
        if (sceneInst != null) {
            sceneInst.resolve();
            root = sceneInst;
            setSceneInst((SceneInstance)root);
            root.transform.dirty = true;
        }
        else {
            throw new RuntimeException("Loaded a render component with a null sceneInst (RenderComponentSceneGraph)");
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The default write still happens; a null sceneInst is only reported, and such a component
        // throws in resolveResources once loaded.
        if (sceneInst == null) {
            System.out.println("ERROR! DIDN'T SAVE! " 
                    + "(RenderComponentSceneGraph) "
                    + "null sceneInst: " + getEntity().getName());
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back null because field initializers do not run for deserialized
        // objects, so the root and both helpers are set again here.
        this.root = sceneInst;
        graphUpdater = new SceneGraphUpdater();
        graphCuller = new SceneGraphViewFrustumCuller();
    }
}
