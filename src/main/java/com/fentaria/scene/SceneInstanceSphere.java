/*
 * Builds a colour sphere ShapeNode once from color, alpha and iterations. It sets the node's
 * transform from position, rotation and scale, sizes the bounds by the largest scale axis, applies
 * the texture and alpha settings, and attaches the node as the only child. Later resolve calls
 * only print a message until clear drops the node, so setter changes after the first resolve need
 * clear and then resolve to show. getShape exposes the built shape to HasShape users.
 */
package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.vecmath.Vector3f;

public final class SceneInstanceSphere extends SceneInstance implements Shape.HasShape {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to GeoUtils.getColorSphere and read only when the node is built.
	 */
	int iterations = 2;

	Vector3f scale = new Vector3f(1, 1, 1);

	Vector3f color = null;

	float colorAlpha = 1;

	Vector3f position = new Vector3f();

	Vector3f rotation = new Vector3f();

	String texturePath = null;

	boolean textureHasAlpha = false;

	transient ShapeNode sphereNode = null;

	public SceneInstanceSphere(String name) {
		super(name);
	}

	@Override
	public void resolve() {
		if (sphereNode == null)
		{
			sphereNode = new ShapeNode(getName(), GeoUtils.getColorSphere(color, colorAlpha, iterations));

			//initialize transform
			sphereNode.getTransform().getLocalMatrix().setRotation(rotation);
			sphereNode.getTransform().getLocalMatrix().setTranslation(position);
			sphereNode.getTransform().getLocalMatrix().setScale(scale);

			//initialize bounds scaled by largest bounds as sphere
			float largestScale = scale.x;
			if (scale.y > largestScale) {
				largestScale = scale.y;
			}
			if (scale.z > largestScale) {
				largestScale = scale.z;
			}
			sphereNode.getShapeBounds().setRadius(largestScale);

			//initialize appearance properties
			Shape shape = sphereNode.getShape();
			// Applied even when there is no texture path.
			shape.appearance.hasAlpha = textureHasAlpha;
			if (texturePath != null) {
				shape.appearance.initSimpleSingleTexture(Cosmic.getTexture(texturePath));
			} else {
				shape.appearance.textureEnable = false;
			}

			// Removes anything attached earlier, so the sphere is the only child.
			removeAllChildren();
			addChild(sphereNode);
		} else {
			System.out.println("Skipping sphere assemble(), sphere node already assembled before: " + sphereNode.getName());
		}
	}

	public ShapeNode getSphereNode() {
		return sphereNode;
	}

	/**
	 * The next resolve then rebuilds the sphere from the current fields.
	 */
	public void clear() {
		removeAllChildren();
		this.sphereNode = null;
	}

	@Override
	public Shape getShape() {
		// null before resolve or after clear.
		return sphereNode != null ? sphereNode.shape : null;
	}

	public float getColorAlpha() {
		return colorAlpha;
	}

	public void setColorAlpha(float alpha) {
		this.colorAlpha = alpha;
	}

	public Vector3f getColor() {
		return color;
	}

	public void setColor(Vector3f color) {
		if (color == null) {
			this.color = null;
		} else if (this.color != null) {
			this.color.set(color);
		} else {
			this.color = new Vector3f(color);
		}
	}

	public void setColor(float r, float g, float b) {
		if (color != null) {
			color.set(r, g, b);
		} else {
			color = new Vector3f(r, g, b);
		}
	}

	public int getIterations() {
		return iterations;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

        public Vector3f getScale() {
            return scale;
        }

        public void setScale(Vector3f radius) {
            this.scale.set(radius);
        }

        public void setScale(float radius) {
            this.scale.set(radius, radius, radius);
        }

        public void setScale(float x, float y, float z) {
            this.scale.set(x, y, z);
        }

	public boolean isTextureHasAlpha() {
		return textureHasAlpha;
	}

	public void setTextureHasAlpha(boolean hasAlpha) {
		textureHasAlpha = hasAlpha;
	}

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getRotation() {
		return rotation;
	}

	public String getTexturePath() {
		return texturePath;
	}

	public void setTexturePath(String texturePath) {
		this.texturePath = texturePath;
	}
}
