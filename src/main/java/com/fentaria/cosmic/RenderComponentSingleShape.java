/*
 * Renders one Shape outside the scene graph, using the shape's float matrix as its transform.
 * startFrame does nothing, and addShapes adds the shape only while it is visible. The getters read
 * shape.matrix through Util, setPosition changes only the translation, setTransform copies a whole
 * Matrix into the array, and scaling throws. The shape is not serialized. When read back, it is
 * recovered from sceneInst: either the sphere node of a sphere instance or the first ShapeNode
 * found breadth-first in a model instance. That node's world matrix is then copied into the
 * shape's matrix.
 */
package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.scene.SceneInstanceSphere;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Single Shape nodes are for that one Shape that is unique and simple enough
 * to not require the complexity of a full on Node or Matrix Stack class
 * to stage and pass on the RenderSet's drawlist. It simply holds a ref
 * to the Shape that contains the vertex indices and material.
 */
public final class RenderComponentSingleShape extends RenderComponent implements Shape.HasShape
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Not transient, unlike the shape, so visibility survives a save and load.
     */
    private boolean visible = true;
    private transient Shape shape;
    
    public RenderComponentSingleShape(Shape mesh) {
        this.shape = mesh;
    }
    
    @Override
    public void startFrame() { }
    
    @Override
    public void addShapes(List<Shape> shapes, RenderSet renderSet) {
        // Hiding only skips the add; the shape keeps its matrix and data.
        if (visible) {
            shapes.add(shape);
        }
    }
    
    @Override
    public Shape getShape() {
        return shape;
    }
    
    @Override
    public void getPosition(Vector3f pos) {
        Util.getTranslation(shape.matrix, pos);
    }
    
    @Override
    public void getForwardVector(Vector3f fwd) {
        // Axes map as in the scene-graph component: forward is local Z, right is local X and up is
        // local Y.
        Util.getLocalZ(shape.matrix, fwd);
    }
    
    @Override
    public void getRightVector(Vector3f right) {
        Util.getLocalX(shape.matrix, right);
    }
    
    @Override
    public void getUpVector(Vector3f up) {
        Util.getLocalY(shape.matrix, up);
    }
    
    @Override
    public void getTransform(Matrix mat) {
        // The axes (rotation and scale) and the translation, the whole matrix setTransform stores.
        Vector3f axis = new Vector3f();
        Util.getLocalX(shape.matrix, axis);
        mat.setLocalX(axis);
        Util.getLocalY(shape.matrix, axis);
        mat.setLocalY(axis);
        Util.getLocalZ(shape.matrix, axis);
        mat.setLocalZ(axis);
        Util.getTranslation(shape.matrix, mat);
    }
    
    @Override
    public void setPosition(Vector3f pos) {
        // Only the translation in the array changes; rotation and scale stay as they were.
        Util.setTranslationOnly(shape.matrix, pos);
    }
    
    @Override
    public void setPosition(float x, float y, float z) {
        Util.setTranslationOnly(shape.matrix, x, y, z);
    }
    
    @Override
    public void setScale(float scale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void setScale(Vector3f scale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void setTransform(Matrix mat) {
        // Writes mat into the shape's float array, replacing rotation, scale and translation
        // together.
        mat.getFloatArrayJist(shape.matrix);
    }
    
    @Override
    public boolean isVisible() {
        return visible;
    }
    
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Default reading restores sceneInst but leaves the transient shape null, so the shape is
        // recovered from the scene instance.
        if (sceneInst != null) {
            if (sceneInst instanceof SceneInstanceSphere) {
                SceneInstanceSphere sphereInst = (SceneInstanceSphere)sceneInst;
                sphereInst.resolve();
                shape = sphereInst.getSphereNode().getShape();
                // The node's world matrix becomes the shape's matrix, so the getters report where
                // the node sat in the resolved scene.
                sphereInst.getSphereNode().getTransform().getWorldMatrix().getFloatArrayJist(shape.matrix);
            } else if (sceneInst instanceof SceneInstanceModel) {
                SceneInstanceModel modelInst = (SceneInstanceModel)sceneInst;
                modelInst.resolve();
                ShapeNodeGrabber grabber = new ShapeNodeGrabber();
                // Breadth-first order makes the grabber take the ShapeNode nearest the root. For
                // example, if a root has a group child and a ShapeNode child, that ShapeNode is
                // taken before any ShapeNode inside the group.
                TreeTraverser.breadthFirst(modelInst, grabber);
                ShapeNode shapeNode = grabber.getShapeNode();
                shape = shapeNode.getShape();
                shapeNode.getTransform().getWorldMatrix().getFloatArrayJist(shape.matrix);
            } else {
                // Other scene instance types are resolved, but no shape is taken from them here.
                sceneInst.resolve();
            }
        }
        else {
            // A scenegraph level component should never have a null sceneInst.
            throw new RuntimeException("Loaded a render component with a null sceneInst");
        }
    }
    
    /**
     * Keeps the first ShapeNode it visits. It returns true to descend below non-shape nodes while
     * searching, and false at the ShapeNode it keeps and at every node after it, so later nodes
     * never replace it.
     */
    private static class ShapeNodeGrabber implements NodeProcessor {

        private boolean done = false;
        private ShapeNode shapeNode = null;
        
        @Override
        public boolean processNode(Node currentNode) {
            boolean descend = false;
            if (!done) {
                if (currentNode instanceof ShapeNode) {
                    shapeNode = (ShapeNode)currentNode;
                    done =true;
                }
                else {
                    //keep looking
                    descend = true;
                }
            }
            return descend;
        }
        
        private ShapeNode getShapeNode() {
            return shapeNode;
        }
    }
}
