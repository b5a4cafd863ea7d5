/*
 * Holds a mesh's rest positions, normals and per-vertex joint weights, and on each draw recomputes
 * the joint matrices. It then either uploads the rest data once or deforms the vertices on the
 * CPU. updateAllJoints must run before deform, since deform reads each joint's concat matrix.
 * loadCoordArray flattens a vertex set into the float arrays, and updateBuffers copies those
 * arrays into the geometry buffers.
 */
package com.fentaria.scene.animation;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;

public final class SkinnedShape extends Shape implements ShapeNode.ShapeNodePreDrawDelegate {
	
	/**
	 * Shared by every instance; deform overwrites it for each influence.
	 */
	static final Vector3f scratch1 = new Vector3f();
	public static boolean hwEnabled = true;
	
	public DataBuffer    weights = null;
	public DataBuffer    indices = null;
	
	public SkinnedShape(String _name, Vector3f[] skinIn, Vector3f[] _normals, VertexWeight[] vw, Joint[] jointsIn) {
		super(_name);

		// Exactly one weight entry is required per vertex.
		if (skinIn.length != vw.length)
			throw new RuntimeException("Invalid parameters");
		
		skin          = skinIn ;
		normals       = _normals ;
		vertexWeights = vw ;
		joints        = jointsIn ;
		
		deformedSkin      = new Vector3f[ skin.length ];
		deformedNormals   = new Vector3f[ skin.length ];
		
		for(int i = 0; i < deformedSkin.length; i++){
			deformedSkin[i] = new Vector3f();
			deformedNormals[i] = new Vector3f();
		}
		
		vertexArray    = new float[skin.length*3];
		normalArray    = new float[skin.length*3];
		
		vertexArrayInt = new int[skin.length*3];
		normalArrayInt = new int[skin.length*3];
		
		loadCoordArray(skin, normals);
		
		weights = new DataBuffer();
		//weights per vertex are taken from the first vertex
		final int weightsPerVertex = vertexWeights[0].jointWeight.length;
		
		//four bytes per float weight
		weights.allocateBuffer(  vertexWeights.length * weightsPerVertex * 4);
		indices = new DataBuffer();
		
		// Every vertex needs at least as many weights as vertex 0; any extras are ignored.
		byte[] data = new byte[vertexWeights.length * weightsPerVertex];  //one byte per joint-influencer
		for(int i = 0; i < vertexWeights.length; i++){
			for(int j = 0; j < weightsPerVertex; j++){
				((FloatBuffer) weights.buffer).put(vertexWeights[i].jointWeight[j].weight);
				// The byte cast keeps only the low 8 bits; with 2 weights per vertex, vertex 3's
				// entries sit at slots 6 and 7.
				data[weightsPerVertex*i + j] = (byte)vertexWeights[i].jointWeight[j].index;
			}
		}
		indices.allocateBuffer(data);
	}
	
	/**
	 * concat = pose × bindInv; at the bind pose set by setPoseAndBind this is the identity, so
	 * rest vertices stay where they are.
	 */
	public void updateAllJoints(){
		final int jointLength = joints.length;
		for(int i = 0; i < jointLength; i++){
			final Joint joint = joints[i];
			Matrix4f concat = joint.concat;
			concat.mul(joint.pose, joint.bindInv);
		}
	}
	
	/**
	 * Each deformed vertex is the weighted sum of its rest position under every influencing
	 * joint's concat; for example, weights 0.75 and 0.25 give 0.75·T0(p) + 0.25·T1(p). Normals go
	 * through transformVector, so no translation is applied to them.
	 */
	public void deform(){
		final int skinLength = skin.length;
		for(int i = 0; i < skinLength; i++){
			Vector3f skinI    = skin[i];
			Vector3f normalsI = normals[i];
			Vector3f deformedSkinI = deformedSkin[i];
			deformedSkinI.x = 0f;
			deformedSkinI.y = 0f;
			deformedSkinI.z = 0f;
			Vector3f deformedNormalsI = deformedNormals[i];
			deformedNormalsI.x = 0f;
			deformedNormalsI.y = 0f;
			deformedNormalsI.z = 0f;	
			final int jointCount = vertexWeights[i].jointWeight.length;
			for(int j = 0; j < jointCount; j++){
				JointWeight jWeight = vertexWeights[i].jointWeight[j];
				Matrix4f localWorld = joints[jWeight.index].concat;
				float weight = jWeight.weight;
				//transform a shared scratch vector so the original data is preserved
				scratch1.x = skinI.x;
				scratch1.y = skinI.y;
				scratch1.z = skinI.z;
				localWorld.transformPoint( scratch1 );
				deformedSkinI.x += scratch1.x * weight;
				deformedSkinI.y += scratch1.y * weight;
				deformedSkinI.z += scratch1.z * weight;
		
				scratch1.x = normalsI.x;
				scratch1.y = normalsI.y;
				scratch1.z = normalsI.z;
				localWorld.transformVector( scratch1 );
				deformedNormalsI.x += scratch1.x * weight;
				deformedNormalsI.y += scratch1.y * weight;
				deformedNormalsI.z += scratch1.z * weight;
			}
		}
	}
	
	/**
	 * Vertex i fills slots 3i to 3i+2 in both arrays; _normals must be at least as long as skinIn.
	 */
	public void loadCoordArray(Vector3f[] skinIn, Vector3f[] _normals){
		int index = 0;
		final int deformedSkinlength = skinIn.length;
		for(int i = 0; i < deformedSkinlength; i++){
			final Vector3f localScratch  = _normals[i];
			final Vector3f localScratch2 = skinIn[i];
			
			//flatten positions and normals into interleaved-index float arrays
			normalArray[index]   = localScratch.x;
			vertexArray[index++] = localScratch2.x;
			normalArray[index]   = localScratch.y;
			vertexArray[index++] = localScratch2.y;
			normalArray[index]   = localScratch.z;
			vertexArray[index++] = localScratch2.z;
		}
	}
	public void updateBuffers(){
		// Rewinding makes put write from position 0, so it overwrites the last frame instead of
		// running past the buffer's end.
		geometry.vertexBuffer.buffer.rewind();
		geometry.normalBuffer.buffer.rewind();
		((FloatBuffer)geometry.vertexBuffer.buffer).put(vertexArray);
		((FloatBuffer)geometry.normalBuffer.buffer).put(normalArray);
	}
	
	@Override
	public void preDraw(RenderSet renderSet){
		Util.setIdentity(matrix);

		updateAllJoints();
		
		// once starts true, so rest data is uploaded on the first hardware frame and again after
		// any software frame.
		if(hwEnabled){
			if(once){
				loadCoordArray(skin, normals);
				updateBuffers();
				System.out.println("RESET SKINNEDSHAPE DATA BUFFERS");
			}
			once = false;
		}
		else{
			once = true;
			// On the software path, vertices are deformed, flattened and uploaded every frame.
			deform();
			loadCoordArray(deformedSkin, deformedNormals);
			updateBuffers();
		}
	}
	
	final Vector3f[] skin          ;
	final Vector3f[] normals       ;
	final VertexWeight[] vertexWeights ;
	public final Joint[] joints           ;

	public final Vector3f[] deformedSkin      ;
	public final Vector3f[] deformedNormals   ; 
	final float[] vertexArray    ;
	final float[] normalArray    ;
	final int  [] vertexArrayInt ;
	final int  [] normalArrayInt ;

	/**
	 * Stays true until the rest data has been uploaded in hardware mode.
	 */
	boolean once = true;
}
