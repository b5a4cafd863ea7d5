/*
 * Builds an outline shell by offsetting each skinned vertex along its normal. It shares a
 * SkinnedShape's deformed arrays and index buffer by reference, so each preDraw reflects whatever
 * that shape's deform last wrote.
 */
package com.fentaria.scene.animation;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;

public final class SkinnedShapeOutline extends Shape implements ShapeNode.ShapeNodePreDrawDelegate {

	
	public SkinnedShapeOutline(String _name, SkinnedShape skin, float _outlineSize ) {
		super(_name);
		
		deformedSkin      = skin.deformedSkin ;
		deformedNormals   = skin.deformedNormals ; 
		outlineSize       = _outlineSize ;

		vertexArray    = new float[deformedSkin.length*3];
		vertexArrayInt = new int[deformedSkin.length*3];

		// Reusing the skin's indices keeps the shell's triangles matched to its vertices.
		geometry.indicesBuffer = skin.geometry.indicesBuffer ;
		geometry.vertexBuffer.allocateBuffer(vertexArray);
		
		loadCoordArray( );
	}

		
	/**
	 * For example, outlineSize 0.1 with vertex (1,0,0) and normal (1,0,0) gives (1.1,0,0).
	 */
	void loadCoordArray( ){
		int index = 0;
		final int deformedSkinlength = deformedSkin.length ;
		for(int i = 0; i < deformedSkinlength; i++){
			final Vector3f localScratch = deformedSkin   [i] ;
			final Vector3f localScratch2= deformedNormals[i] ;
			
			//push each vertex outward along its normal
			vertexArray[index++] = localScratch.x + outlineSize * localScratch2.x;
			vertexArray[index++] = localScratch.y + outlineSize * localScratch2.y;
			vertexArray[index++] = localScratch.z + outlineSize * localScratch2.z;
		}
	}
	
	/**
	 * The constructor always overwrites this default.
	 */
	float outlineSize = 0.1f;
	
	final Vector3f[] deformedSkin      ;
	final Vector3f[] deformedNormals   ; 
	final float[] vertexArray    ;
	final int  [] vertexArrayInt ;
	
	@Override
	public void preDraw(RenderSet renderSet) {
		Util.setIdentity(matrix);
		loadCoordArray();
		// Rewinding lets the new positions replace the previous frame's from the start of the
		// buffer.
		getGeometry().vertexBuffer.getBuffer().rewind();
		((FloatBuffer)getGeometry().vertexBuffer.getBuffer()).put(vertexArray);
	}
}
