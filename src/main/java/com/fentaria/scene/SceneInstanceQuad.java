/*
 * Builds a square ShapeNode, coloured or textured, and places it by position, rotation and scale.
 * The first resolve creates the node and attaches it; each later resolve keeps the node but
 * replaces its shape through createShape. Changes to colour, alpha, quadScale, texCoords, uvScale
 * or texture path therefore appear only on resolve. The appearance-flag setters also write
 * straight to an existing shape, and refreshTexture and refreshTransform update the texture and
 * transform without a rebuild.
 */
package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.vecmath.Vector3f;

public final class SceneInstanceQuad extends SceneInstance {
	private static final long serialVersionUID = -5235015572848394317L;

	Vector3f position = new Vector3f();

	Vector3f rotation = new Vector3f();

	Vector3f scale = new Vector3f(1, 1, 1);

	/**
	 * Null until set; setColor(null) returns it to null.
	 */
	Vector3f color = null;

	float colorAlpha = 1;

	String texturePath = null;

	boolean appearance_hasAlpha = false;

	boolean appearance_depthBufferWriteEnable = true;

	/**
	 * groups of <2,2,2,2>
	 */
	float[] texCoords = null;

	/**
	 * width and height in R3 units
	 */
	float quadScale = 1f;

	/**
	 * scale of u,v mapping used to scale texCoords
	 */
	float uvScale = 1f;

	/**
	 * Transient and null until the first resolve; refreshTransform relies on it being set.
	 */
	transient ShapeNode quadNode = null;

	public SceneInstanceQuad(String name) {
		super(name);
	}

	@Override
	public void resolve() {
		if (quadNode == null)
		{
			// The node name joins the instance name and the texture path, e.g. "floor: null" when
			// there is no texture.
			String name = getName() + ": " + texturePath;
			quadNode = new ShapeNode(name);

			//create shape
			createShape();

			//add to scene
			addChild(quadNode);

		} else { //already have shape node, update its shape node
			createShape();
		}
	}

	private void createShape() {
		String name = getName() + ": " + texturePath;
		quadNode.setShape(GeoUtils.makeQuad(name, color, colorAlpha, quadScale, texCoords, uvScale));
		// The bounds radius scales with quadScale: for quadScale 2 it is about 1.414.
		quadNode.getShapeBounds().setRadius(0.70710678f * quadScale);
		refreshTransform();

		//initialize appearance properties
		Shape shape = quadNode.getShape();
		// Copied onto each newly made shape, so flags set through the setters survive a rebuild.
		shape.appearance.hasAlpha = appearance_hasAlpha;
		shape.appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;

		// A texture path turns on a single texture looked up through Cosmic.getTexture; without
		// one, texturing is switched off.
		if (texturePath != null) {
			shape.appearance.initSimpleSingleTexture(Cosmic.getTexture(texturePath));
		} else {
			shape.appearance.textureEnable = false;
		}
	}

	public ShapeNode getQuadNode() {
		return quadNode;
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

	/**
	 * null clears the colour; otherwise the components are copied, into the existing vector or a
	 * new copy, so the caller's vector is never held.
	 */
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

	public Vector3f getScale() {
		return scale;
	}

	public void setScale(Vector3f scale) {
		this.scale.set(scale);
	}

	public void setScale(float scale) {
		this.scale.set(scale, scale, scale);
	}

	public void setScale(float x, float y, float z) {
		scale.set(x, y, z);
	}

	public boolean isAppearance_HasAlpha() {
		return appearance_hasAlpha;
	}

	public void setAppearance_HasAlpha(boolean hasAlpha) {
		appearance_hasAlpha = hasAlpha;

		if (quadNode != null) {
			quadNode.getShape().appearance.hasAlpha = appearance_hasAlpha;
		}
	}

	public boolean isAppearance_depthBufferWriteEnable() {
		return appearance_depthBufferWriteEnable;
	}

	public void setAppearance_depthBufferWriteEnable(boolean appearance_depthBufferWriteEnable) {
		this.appearance_depthBufferWriteEnable = appearance_depthBufferWriteEnable;

		if (quadNode != null) {
			quadNode.getShape().appearance.depthBufferWriteEnable = appearance_depthBufferWriteEnable;
		}
	}

	public Vector3f getPosition() {
		return position;
	}

	public float getQuadScale() {
		return quadScale;
	}

	public void setQuadScale(float quadScale) {
		this.quadScale = quadScale;
	}

	public float getUvScale() {
		return uvScale;
	}

	public void setUvScale(float uvScale) {
		this.uvScale = uvScale;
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

	public float[] getTexCoords() {
		return texCoords;
	}

	public void setTexCoords(float[] texCoords) {
		this.texCoords = texCoords;
	}

	/**
	 * Swaps the texture on the current shape without rebuilding it, and does nothing before
	 * resolve.
	 */
	public void refreshTexture() {
		if (quadNode != null) {
			if (texturePath != null) {
				Texture tex = Cosmic.getTexture(texturePath);
				quadNode.getShape().getAppearance().textureStageState[0].texture = tex;
				quadNode.getShape().appearance.textureEnable = true;
			} else {
				quadNode.getShape().appearance.textureEnable = false;
			}
		}
	}

	/**
	 * Precondition: resolve has run, since quadNode is dereferenced without a null check.
	 */
	public void refreshTransform() {
		quadNode.getTransform().getLocalMatrix().setRotation(rotation);
		quadNode.getTransform().getLocalMatrix().setTranslation(position);
		quadNode.getTransform().getLocalMatrix().setScale(scale);

		//mark dirty
		quadNode.setTransformDirty();
	}
}
