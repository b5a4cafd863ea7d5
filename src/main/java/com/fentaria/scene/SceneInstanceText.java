/*
 * Shows a string as a text particle group. Each resolve uses the default font data if none is set
 * and builds a fresh TextParticleGroup from the font paths, colour, maxSize and x/y scale. It then
 * sets the text, applies the transform to the group's shape node and replaces any earlier child
 * with it. Setters therefore take effect only on the next resolve. Font data and group are
 * transient, so resolve recreates them after deserialization.
 */
package com.fentaria.scene;

import com.fentaria.scene.particles.FontData;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.vecmath.Vector3f;

public class SceneInstanceText extends SceneInstance {
	private static final long serialVersionUID = 1L;

	// updatable fields
	String text = "";

	Vector3f color = new Vector3f(1, 1, 1);

	/**
	 * scaleX and scaleY go to the particle group builder and are separate from the node transform
	 * scale.
	 */
	float scaleX = 1.0f;

	float scaleY = 1.0f;

	/**
	 * Passed unchanged to ShapeFactory.makeTextParticleGroup.
	 */
	int maxSize = 1000;

	Vector3f position = new Vector3f();

	Vector3f rotation = new Vector3f();

	Vector3f scale = new Vector3f(1, 1, 1);

	String fontImagePath = "textures/trebuchet_00.png";

	String fontDataPath = "textures/trebuchet.fnt";

	// fields set by client
	transient FontData fontData = null;

	transient TextParticleGroup textPG = null;

	public SceneInstanceText(String name) {
		super(name);
	}

	@Override
	public void resolve() {
		// Filled only when null, so font data given through setFontData is kept across resolves.
		if (fontData == null) {
			fontData = ShapeFactory.getDefaultFont();
		}

		textPG = ShapeFactory.makeTextParticleGroup(fontImagePath, fontDataPath, fontData, color.x, color.y, color.z,
				maxSize, scaleX, scaleY);
		// Depth writes are always on for text; no field controls them.
		textPG.getShape().appearance.depthBufferWriteEnable = true;
		textPG.setText(text);

		ShapeNode snode = textPG.getShapeNode();

		// set common position
		snode.getTransform().getLocalMatrix().setRotation(rotation);
		snode.getTransform().getLocalMatrix().setTranslation(position);
		snode.getTransform().getLocalMatrix().setScale(scale);

		//put on scene
		removeAllChildren();
		addChild(snode);
	}

	public Vector3f getColor() {
		return color;
	}

	/**
	 * Copies the components, so the caller's vector is not held.
	 */
	public void setColor(Vector3f color) {
		this.color.set(color);
	}

	public void setColor(float r, float g, float b) {
		color.set(r, g, b);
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

	public Vector3f getPosition() {
		return position;
	}

	public Vector3f getRotation() {
		return rotation;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TextParticleGroup getTextPG() {
		return textPG;
	}

	public FontData getFontData() {
		return fontData;
	}

	public void setFontData(FontData fontData) {
		this.fontData = fontData;
	}

	public String getFontImagePath() {
		return fontImagePath;
	}

	public void setFontImagePath(String fontImagePath) {
		this.fontImagePath = fontImagePath;
	}

	public String getFontDataPath() {
		return fontDataPath;
	}

	public void setFontDataPath(String fontDataPath) {
		this.fontDataPath = fontDataPath;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
        
        public float getScaleX() {
		return scaleX;
	}
        
        public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
        
        public float getScaleY() {
		return scaleY;
	}
        
        public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
