/*
 * Places the shape node of a client-supplied particle group in the scene. resolve copies the
 * stored rotation, translation and scale onto that node's local matrix and adds the node as a
 * child; a null group only prints a message.
 */
package com.fentaria.scene;

import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.vecmath.Vector3f;

public class SceneInstanceParticleGroup extends SceneInstance {
	private static final long serialVersionUID = 1L;

	// fields set by client
	ParticleGroup pg = null;

	Vector3f position = new Vector3f();

	Vector3f rotation = new Vector3f();

	Vector3f scale = new Vector3f(1, 1, 1);

	public SceneInstanceParticleGroup(String name, ParticleGroup pg) {
		super(name);
		this.pg = pg;
	}

	@Override
	public void resolve() {
		if (pg != null) {
			ShapeNode snode = pg.getShapeNode();

			// set common position
			snode.getTransform().getLocalMatrix().setRotation(rotation);
			snode.getTransform().getLocalMatrix().setTranslation(position);
			snode.getTransform().getLocalMatrix().setScale(scale);

			//put on scene
			addChild(snode);
		} else {
			System.out.println("Skipping particle group assemble(), ParticleGroup: " + pg);
		}
	}

	public ParticleGroup getPG() {
		return pg;
	}

	public Vector3f getScale() {
		return scale;
	}

	/**
	 * Copies the components into the existing vector, so a vector returned earlier by getScale
	 * stays in use.
	 */
	public void setScale(Vector3f radius) {
		this.scale.set(radius);
	}

	/**
	 * Uniform scale, e.g. 2 gives (2, 2, 2).
	 */
	public void setScale(float radius) {
		this.scale.set(radius, radius, radius);
	}

	public void setScale(float x, float y, float z) {
		this.scale.set(x, y, z);
	}

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getRotation() {
		return rotation;
	}
}
