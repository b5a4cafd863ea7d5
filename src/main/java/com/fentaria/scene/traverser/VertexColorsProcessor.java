/*
 * Fills every ShapeNode's existing color buffer with one constant RGBA color and gives the shape a
 * fresh Material with lighting on; children are always visited.
 */
package com.fentaria.scene.traverser;

import com.fentaria.jist3d.render.Material;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class VertexColorsProcessor implements NodeProcessor {

	
	float r;
	float g;
	float b;
	float a;

	
	public VertexColorsProcessor(float r, float g, float b, float a) {
		this.r=r;this.g=g;this.b=b;this.a=a;
	}
	
	public boolean processNode(Node currentNode) {

		if (currentNode instanceof ShapeNode) {
			ShapeNode snode = (ShapeNode) currentNode;
			
			if(snode.getShape().getGeometry().colorBuffer.getBuffer() != null) {
			
				// The limit counts floats, four per vertex, so a limit of 12 gives three r, g, b,
				// a groups.
				int size = snode.getShape().getGeometry().colorBuffer.getBuffer().limit();
				float[] colors = new float[size];
				for (int i=0;i<size;i+=4){
					colors[i] = r;
					colors[i+1] = g;
					colors[i+2] = b;
					colors[i+3] = a;
				}
				
				// Direct buffer in native byte order, four bytes per float; 12 floats take 48
				// bytes.
				FloatBuffer cBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				cBuffer.put(colors);		
				
				snode.getShape().getGeometry().colorBuffer.setBuffer(cBuffer);
			}
			
			// This is set even when there is no color buffer, and it replaces any earlier
			// material.
			snode.getShape().getAppearance().material = new Material();
			snode.getShape().getAppearance().material.lightingEnable = true;
		}
		
		return true;
	}

}
