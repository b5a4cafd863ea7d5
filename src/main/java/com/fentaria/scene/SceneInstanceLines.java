/*
 * Builds a line shape from a list of points and a list of colours, and places it by position,
 * rotation and scale. The first resolve creates a ShapeNode, fills a "Line" shape through
 * GeoUtils, applies the transform and appearance flags, and attaches the node as a child. Each
 * later resolve keeps that node and pushes only the current points, colours and transform again.
 * Callers edit the vectors and lists returned by the getters, then call resolve, refreshPoints or
 * refreshTransform to make the change visible.
 */
package com.fentaria.scene;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class SceneInstanceLines extends SceneInstance {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized; null means no shape exists yet, and resolve uses that to
	 * choose between building and refreshing.
	 */
	transient ShapeNode shapeNode = null;

	Vector3f position = new Vector3f();

	Vector3f rotation = new Vector3f();

	Vector3f scale = new Vector3f(1, 1, 1);

	float lineWidth = 1;

        boolean appearance_depthBufferWriteEnable = true;

	/**
	 * Points must be float triples
	 */
	List<Vector3f> points = new ArrayList<Vector3f>();

	/**
	 * Colors must be float triples
	 */
	List<Vector3f> colors = new ArrayList<Vector3f>();

	public SceneInstanceLines(String name) {
		super(name);
	}

	@Override
	public void resolve() {
                if(shapeNode == null){
                        //create first shapeNode
                        shapeNode = new ShapeNode(getName());

                        //create shape
                        createShape();

                        //add to scene
			addChild(shapeNode);
                } else { //already have shape node
                    // The shape is not rebuilt here, so field edits to lineWidth or the depth flag
                    // are not reapplied; only their setters reach an existing shape.
                    refreshPoints();
                    refreshTransform();
                }
	}

	private void createShape(){
		Shape lineShape = new Shape("Line");
		GeoUtils.initializeLineShape(lineShape, lineWidth);
		GeoUtils.setLinePoints(lineShape, points, colors);

		// The shape must be on the node before refreshTransform runs and before its appearance is
		// read back below.
		shapeNode.setShape(lineShape);
		refreshTransform();

		//initialize appearance properties
                Shape shape = shapeNode.getShape();
                shape.appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;
                shape.appearance.textureEnable = false;
	}

        /**
         * Precondition: resolve has run, since shapeNode is dereferenced without a null check.
         */
        public void refreshTransform(){
            shapeNode.getTransform().getLocalMatrix().setRotation(rotation);
            shapeNode.getTransform().getLocalMatrix().setTranslation(position);
            shapeNode.getTransform().getLocalMatrix().setScale(scale);

            //mark dirty
            shapeNode.setTransformDirty();
        }

	public void refreshPoints(){
            GeoUtils.setLinePoints(shapeNode.getShape(), points, colors);
	}

        public void setAppearance_depthBufferWriteEnable(boolean appearance_depthBufferWriteEnable) {
            this.appearance_depthBufferWriteEnable = appearance_depthBufferWriteEnable;
            
            // Before resolve only the field is stored, and createShape copies it onto the new
            // shape.
            if(shapeNode != null){
                shapeNode.getShape().appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;
            }
        }

        public boolean isAppearance_depthBufferWriteEnable() {
            return appearance_depthBufferWriteEnable;
        }

	/**
	 * Returns the live vector, so changes to it show on the next refreshTransform or resolve.
	 */
	public Vector3f getPosition() {
		return position;
	}

	public ShapeNode getShapeNode() {
		return shapeNode;
	}

	public Vector3f getRotation() {
		return rotation;
	}

	public Vector3f getScale() {
		return scale;
	}

	public List<Vector3f> getColors() {
		return colors;
	}

	public List<Vector3f> getPoints() {
		return points;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;

		//set on shapeNode if needed
		if (shapeNode != null) {
			shapeNode.getShape().getAppearance().lineWidth = lineWidth;
		}
	}
}
