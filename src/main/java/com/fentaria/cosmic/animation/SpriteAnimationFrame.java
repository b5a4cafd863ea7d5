/*
 * One sprite frame: a name, a duration in seconds, eight UV floats and optional editor tool data.
 * convertToolDataToUVs turns the tool data's pixel rectangle into image-relative UVs. getToolData
 * creates the tool data lazily, and clearToolData drops it.
 */
package com.fentaria.cosmic.animation;

import java.io.Serializable;

public class SpriteAnimationFrame implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String name = "frame0";
	private float duration = 0.1f; // in seconds
	/**
	 * The array holds four u,v corner pairs in the order bottom-left, top-left, bottom-right,
	 * top-right.
	 */
	private float[] UVs = new float[8];
	private SpriteAnimationFrameToolData toolData = null;
	
	public SpriteAnimationFrame() {
	}
	
	public float[] getUVs() {
		return UVs;
	}
	
	public float getDuration() {
		return duration;
	}
	
	public void setDuration(float duration) {
		this.duration = duration;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void convertToolDataToUVs(float imageWidth, float imageHeight) {
		// Pixels are divided by the image size. For example, x 64, y 0, width 32, height 32 on a
		// 256×128 image gives u 0.25, v 0, u2 0.125 and v2 0.25.
		float u = toolData.getImageX() / imageWidth;
		float v = toolData.getImageY() / imageHeight;
		float u2 = toolData.getWidth() / imageWidth;
		float v2 = toolData.getHeight() / imageHeight;
		
		int index = 0;
		
		// Bottom Left
		UVs[index++] = u;
		UVs[index++] = v;
		
		// Top Left
		UVs[index++] = u;
		UVs[index++] = v + v2;
		
		// Bottom Right
		UVs[index++] = u + u2;
		UVs[index++] = v;
		
		// Top Right
		UVs[index++] = u + u2;
		UVs[index++] = v + v2;
	}
	
	public void clearToolData() {
		toolData = null;
	}
	
	/**
	 * The tool data is created on first access. convertToolDataToUVs reads the field itself, so
	 * getToolData must have been called first.
	 */
	public SpriteAnimationFrameToolData getToolData() {
		if(toolData == null) {
			toolData = new SpriteAnimationFrameToolData();
		}
		return toolData;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
