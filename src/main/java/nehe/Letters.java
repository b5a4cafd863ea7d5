/*
 * Stores each letter as 2D line-segment endpoints, copies them once into a direct native-order
 * float buffer when the constant is built, and draws them as separate GL_LINES. draw needs a
 * current GL10 context, and it enables the vertex array only for its own call.
 */
package nehe;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public enum Letters {

	/**
	 * Every four floats form one segment (x1,y1,x2,y2) in a box about 2 units tall, and shared
	 * corners repeat because GL_LINES does not join segments.
	 */
	D(new float[] {0, 2,0,0,0,0,   1,0 , 1,0,  1.25f,.25f , 1.25f,.25f , 1.25f,1.75f, 1.25f,1.75f , 1,2 , 1,2, 0,2 }),
	E(new float[] {0,2, 0,0,  0,2,1,2,  0,1,1,1, 0,0,1,0}),
	H(new float[] {0,2, 0, 0, 0,1,1.5f,1,  1.5f,2, 1.5f,0}),
	L(new float[] {0,2, 0,0,   0,0,1,0}),
	O(new float[] {0,1.75f, 0,0.25f,  0,.25f,0.25f,0, .25f,0,1.25f,0, 1.25f,0, 1.5f,.25f, 1.5f,0.25f,1.5f,1.75f, 1.5f,1.75f,1.25f,2, 1.25f,2,0.25f,2,
		0.25f,2,0,1.75f}),
	R(new float[] {0,2, 0,0, 0,2,1,2, 1,2,1.5f,1.5f, 1.5f,1.5f,1.5f,1.25f , 1.5f,1.25f,1,1, 1,1,0,1, 1,1, 1.5f,0}),
	W(new float[] {0,2, .75f,0, .75f,0, 1,1, 1,1, 1.25f,0, 1.25f,0, 2,2});
			

	// local variables
	private float[] vertices;

	private FloatBuffer vertexBuffer;

	// constructor function
	Letters(float[] vertices) {
		this.vertices = vertices;

		// Four bytes per float.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(this.vertices);
		((Buffer) vertexBuffer).position(0);

	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The vertex count is half the float count, so L's 8 floats give 4 vertices and two lines.
		gl.glDrawArrays(GL10.GL_LINES, 0, vertices.length / 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

}
