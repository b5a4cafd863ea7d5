/*
 * Draws a RenderSet with OpenGL ES 1.1 fixed-function calls. render loads the light and fog, then
 * draws the opaque, alpha-tested and transparent shape lists in that order, each through
 * renderList, which restores the base modelview for every shape. For each shape, setRenderState
 * applies appearance state only when the appearance differs from the previous shape's, and
 * setGeometryStateAndDraw sets array pointers only when the geometry changes, then issues the
 * draw. Static geometry is baked once by InterleavedVGRDelegate into one interleaved float buffer
 * and, when VBOs are in use, uploaded by generateBuffers; other geometry draws from separate
 * client-side arrays. The fields lastAppearance and lastGeometry are the shared caches that make
 * this skipping work, and static counters collect per-frame statistics.
 */
package com.fentaria.jist3d.render.impl;

import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.jist3d.render.Fog;
import com.fentaria.jist3d.render.Light;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RenderSetRendererBase;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.VectorMatrixUtils;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.animation.SkinnedShape;
import com.fentaria.vecmath.Util;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * GL state set here stays on the context, so a shape inherits whatever an earlier shape enabled
 * unless a step below turns it off again.
 */
public final class RenderSetRendererImpl extends RenderSetRendererBase{
	/**
	 * Render strategy stored on VertexGeometry.renderDelegate. setGeometryStateAndDraw calls
	 * render only to set up vertex arrays, and the caller issues the draw afterwards.
	 */
	public static class VertexGeometryRenderDelegate {
		/**
		 * In the base class this does nothing, so geometry holding a plain delegate gets no
		 * pointers set.
		 */
		public void render(final VertexGeometry vg, final boolean useVBO, final GL11 gl) {

		}
	}
	/**
	 * Sets array pointers from one interleaved buffer built by bakeInterleavedData. The bake must
	 * run before render, because render reads vg and the views below.
	 */
	public static final class InterleavedVGRDelegate extends VertexGeometryRenderDelegate{
		/**
		 * Geometry baked by this delegate. render reads its stride and interleaved buffer, not
		 * those of the geometry passed in.
		 */
		VertexGeometry vg = null;
		/**
		 * Views over the interleaved buffer, each positioned at the float where its attribute
		 * starts in vertex 0. A view stays null when its attribute is absent, and render uses that
		 * null to disable the matching client array.
		 */
		public FloatBuffer normBuff = null;
		public FloatBuffer colorBuff = null;
		public FloatBuffer t1Buff = null;
		public FloatBuffer t2Buff = null;
		
		/**
		 * Copies position, normal, colour and up to two texture coordinate sets into one float
		 * buffer, in that order for each vertex, and records the stride in floats on the geometry.
		 * Without a vertex buffer only the stride is set.
		 */
		public void bakeInterleavedData(final VertexGeometry vg_){
			this.vg = vg_;
			// Every vertex has 3 position floats. Each attribute found below adds its width:
			// normals 3, colours 4, each UV set 2.
			vg.strideUnsized = 3;
			if(vg.vertexBuffer.buffer != null){
				// Running total, in floats, of all source buffers, used to size the interleaved
				// buffer. An attribute counts only when its buffer is non-null and non-empty.
				int dataCount = vg.vertexBuffer.buffer.capacity();
				boolean normals = false;
				if((vg.normalBuffer.buffer != null) && (vg.normalBuffer.buffer.capacity() > 0)){
					normals = true;
				}
				if(normals){
					dataCount += vg.normalBuffer.buffer.capacity();
					vg.strideUnsized += 3;
					// Rewind so the bulk gets in the copy loop start at element 0.
					vg.normalBuffer.buffer.rewind();
				}
				boolean colors = false;
				if((vg.colorBuffer.buffer != null) && (vg.colorBuffer.buffer.capacity() > 0)){
					colors = true;
				}
				if(colors){
					dataCount += vg.colorBuffer.buffer.capacity();
					vg.strideUnsized += 4;
					vg.colorBuffer.buffer.rewind();
				}
				boolean t1 = false;
				boolean t2 = false;
				// Only the first two texture coordinate sets are interleaved, and further entries
				// are ignored.
				if(vg.textureCoordArray != null){
					if(vg.textureCoordArray.length > 0){
						if((vg.textureCoordArray[0].buffer != null) && (vg.textureCoordArray[0].buffer.capacity() > 0))
						{
							t1 = true;
						} else{
							t1 = false;
						}
						if(t1){
							dataCount += vg.textureCoordArray[0].buffer.capacity();
							vg.strideUnsized += 2;
							vg.textureCoordArray[0].buffer.rewind();
						}
					}
					if(vg.textureCoordArray.length > 1){
						if(vg.textureCoordArray[1].buffer != null && vg.textureCoordArray[1].buffer.capacity() > 0){
							t2 = true;
						} else{
							t2 = false;
						}
						if(t2){
							dataCount += vg.textureCoordArray[1].buffer.capacity();
							vg.strideUnsized += 2;
							vg.textureCoordArray[1].buffer.rewind();
						}
					}
				}
				// padding the stride to a multiple of 4 floats is currently disabled
				final int paddingTarget = 4;
				int padding = paddingTarget - (vg.strideUnsized % paddingTarget);
				padding = 0;
				vg.strideUnsized += padding;
				// brand new buffer to get interleaved data
				vg.interleavedBuffer = new DataBuffer();
				// Size is in bytes, floats times 4, and the padding term is 0. Example: 100
				// vertices with normals, colours and one UV set give 300+300+400+200 = 1200
				// floats, which is 4800 bytes at a stride of 12.
				vg.interleavedBuffer.allocateBuffer(
				    (dataCount * 4) + (vg.vertexBuffer.buffer.capacity() * padding * 4));// bytes
				// The vertex count comes from the position buffer alone. Every other attribute
				// buffer found must hold at least that many entries, or the relative get throws
				// BufferUnderflowException.
				final int vecCount = vg.vertexBuffer.buffer.capacity() / 3;
				final float[] tempVec = new float[3];
				final float[] tempRGBA = new float[4];
				final float[] tempUV = new float[2];
				final float[] tempPAD = new float[padding];
				vg.vertexBuffer.buffer.rewind();
				// Each pass writes one whole vertex: position first, then the attributes found, in
				// the fixed order that the offsets below and render rely on.
				for(int i = 0; i < vecCount; i++){
					((FloatBuffer) vg.vertexBuffer.buffer).get(tempVec);
					((FloatBuffer) vg.interleavedBuffer.buffer).put(tempVec);
					if(normals){
						((FloatBuffer) vg.normalBuffer.buffer).get(tempVec);
						((FloatBuffer) vg.interleavedBuffer.buffer).put(tempVec);
					}
					if(colors){
						((FloatBuffer) vg.colorBuffer.buffer).get(tempRGBA);
						((FloatBuffer) vg.interleavedBuffer.buffer).put(tempRGBA);
					}
					if(t1){
						((FloatBuffer) vg.textureCoordArray[0].buffer).get(tempUV);
						((FloatBuffer) vg.interleavedBuffer.buffer).put(tempUV);
					}
					if(t2){
						((FloatBuffer) vg.textureCoordArray[1].buffer).get(tempUV);
						((FloatBuffer) vg.interleavedBuffer.buffer).put(tempUV);
					}
					if(padding > 0){
						((FloatBuffer) vg.interleavedBuffer.buffer).put(tempPAD);
					}
				}
				// Float offset of each attribute within a vertex, advanced as attributes are
				// found. In the 12-float example, normals start at 3, colours at 6 and UV0 at 10.
				// duplicate shares the contents, so the views see the data just written without
				// copying it.
				int evenByteOffset = 3; // VERTEX
				if(normals){
					normBuff =
							((FloatBuffer) vg.interleavedBuffer.buffer).duplicate();
					((Buffer) normBuff).position(evenByteOffset);
					evenByteOffset += 3;
				}
				if(colors){
					colorBuff =
							((FloatBuffer) vg.interleavedBuffer.buffer).duplicate();
					((Buffer) colorBuff).position(evenByteOffset);
					evenByteOffset += 4;
				}
				if(t1){
					t1Buff =
							((FloatBuffer) vg.interleavedBuffer.buffer).duplicate();
					((Buffer) t1Buff).position(evenByteOffset);
					evenByteOffset += 2;
				}
				if(t2){
					t2Buff =
							((FloatBuffer) vg.interleavedBuffer.buffer).duplicate();
					((Buffer) t2Buff).position(evenByteOffset);
					evenByteOffset += 2;
				}
			}
		}
		/**
		 * Enables each client array and points it at the interleaved data. With VBOs the pointers
		 * are byte offsets into the bound buffer; otherwise they are the positioned views. In the
		 * VBO case the array buffer stays bound for the caller's draw.
		 */
		@Override
		public void render(final VertexGeometry shapeGeo, final boolean useVBO, final GL11 gl) {
			// The stride is kept in floats and GL wants bytes, so 12 floats become 48.
			final int strideBYTES = vg.strideUnsized * 4;
			// Despite its name this counts floats, and each use multiplies it by 4 to get a byte
			// offset.
			int offsetCOUNTINGBYTES = 0;
			gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			if(useVBO){
				if(vg.interleavedBuffer.isBound()){
					// Position comes first in every vertex, so its pointer offset is 0.
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vg.interleavedBuffer.getId());
					// Vector vertexPointer
					gl.glVertexPointer(3, GL11.GL_FLOAT, strideBYTES, 0);
				} else{
					System.out.println("Setting vertex pointer failed!");
				}
			} else{
				// An empty interleaved buffer returns before any other array is set, which leaves
				// earlier pointer state in place.
				if(vg.interleavedBuffer.buffer.limit() == 0){
					return;
				}
				// all interleaved data storage items are static - meaning they won't
				// be changing, etc...

				try{
					// Unbind any array buffer so the buffer arguments below are read as client
					// memory, not as offsets.
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
					// Rewind so the position pointer starts at the first float of vertex 0.
					vg.interleavedBuffer.buffer.rewind();
					gl.glVertexPointer(3, GL11.GL_FLOAT, strideBYTES,
							vg.interleavedBuffer.buffer);
				} catch(final Exception e){
					e.printStackTrace();
				}

			}
			// Skip past the 3 position floats.
			offsetCOUNTINGBYTES += 3;
			// NORMALS
			if(normBuff != null){
				// Normals always sit right after position, so the VBO offset is fixed at 3 floats,
				// or 12 bytes.
				gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
				if(useVBO){
					// NORMAL VBO
					gl.glNormalPointer(GL11.GL_FLOAT, strideBYTES,
							3 * 4);
				} else{
					// NORMAL IO
					gl.glNormalPointer(GL11.GL_FLOAT, strideBYTES, normBuff);
				}
				offsetCOUNTINGBYTES += 3;
			} else{
				gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
			}

			// COLORS
			if(colorBuff != null){
				// GL_COLOR_MATERIAL lets the vertex colours drive the lit material colour.
				gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
				gl.glEnable(GL11.GL_COLOR_MATERIAL);
				// Example: with normals present the offset is 6 floats (24 bytes); without them it
				// is 3 floats (12 bytes).
				if(useVBO){
					// COLOR VBO
					gl.glColorPointer(4, GL11.GL_FLOAT, strideBYTES,
							offsetCOUNTINGBYTES * 4); // in BYTES
				} else{
					// COLOR IO
					gl.glColorPointer(4, GL11.GL_FLOAT, strideBYTES, colorBuff);
				}
				offsetCOUNTINGBYTES +=4;
			} else{
				gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
			}

			// TEXTURES
			if(t1Buff != null){
				// The second UV set is read only when the first one is present, which matches the
				// bake order.
				gl.glEnable(GL11.GL_TEXTURE_2D);
				if(t1Buff != null){
					gl.glClientActiveTexture(GL11.GL_TEXTURE0);
					gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					if(useVBO){
						gl.glTexCoordPointer(2, GL11.GL_FLOAT, strideBYTES,
								offsetCOUNTINGBYTES * 4);
					} else{
						gl.glTexCoordPointer(2, GL11.GL_FLOAT, strideBYTES,
								t1Buff);
					}
					offsetCOUNTINGBYTES += 2;
				}
				// With a single UV set, unit 1's coordinate array is switched off so that a second
				// set from an earlier shape is not read.
				if(t2Buff == null){
					gl.glClientActiveTexture(GL11.GL_TEXTURE1);
					gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL11.GL_TEXTURE_2D);
				} else{
					gl.glClientActiveTexture(GL11.GL_TEXTURE1);
					gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

					if(useVBO){
						gl.glTexCoordPointer(2, GL11.GL_FLOAT, strideBYTES,
								offsetCOUNTINGBYTES * 4);
					} else{
						gl.glTexCoordPointer(2, GL11.GL_FLOAT, strideBYTES,
								t2Buff);
					}
					offsetCOUNTINGBYTES += 2;
				}
			} else{
				// Without texture coordinates, the coordinate arrays of both units are turned off.
				gl.glClientActiveTexture(GL11.GL_TEXTURE0);
				gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				gl.glClientActiveTexture(GL11.GL_TEXTURE1);
				gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			}
		}
		
	}

	static final int debugLevel = 0;

	public static final boolean emuDebug = false;
	/**
	 * While this is true, render zeroes the counters below at the start of each frame and prints
	 * them every 101 frames.
	 */
	public static boolean stats = true;
	public static int vertexCount = 0;
	public static int triCountVBOs = 0;
	public static int triCountDynamic = 0;
	public static int triCountStrips = 0;
	public static int triCountArrays = 0;
	public static int triCountInterleaved = 0;
	public static int triCountSkinned = 0;
	public static int triangleCount = 0;
	public static int appearanceChanges = 0;
	public static int geometryChanges = 0;
	public static int shapeCount = 0;
	/**
	 * Refreshed at the start of each render from RenderManagerImpl. setGeometryStateAndDraw uses
	 * VBOs only when both this and the geometry's staticHint are set.
	 */
	public static boolean supportedVBO = true;

	/**
	 * Frames since the last statistics printout.
	 */
	static int frameCount = 0;

	/**
	 * Constructs a RenderSetRendererImpl.
	 */
	public RenderSetRendererImpl(){

	}

	/**
	 * Geometry whose pointers are currently set. It is not cleared per frame, so it carries over
	 * to the first shape of the next frame.
	 */
	VertexGeometry lastGeometry = null;
	/**
	 * Appearance last applied by setRenderState. It is cleared at the start of each frame, so the
	 * first shape always applies its full state.
	 */
	Appearance lastAppearance = null;
	float[] currentMat = null;

	/** White colour material array. */
	final float[] whiteMaterial = { 1.0f, 1.0f, 1.0f, 1.0f };

	/**
	 * {@inheritDoc}
	 * @see com.fentaria.jist3d.render.RenderSetRendererBase#applyProjectionThenModelView(com.fentaria.jist3d.render.RenderSet, javax.microedition.khronos.opengles.GL11)
	 */
	public void applyProjectionThenModelView(final RenderSet renderSet, final GL11 gl){
		// set projection matrix
		Camera localCam = renderSet.getCamera();

		// The perspective matrix is rebuilt only when the camera is dirty and allows automatic
		// updates; otherwise the stored eyeFrustumMatrix is loaded unchanged.
		if(localCam.dirty && localCam.autoUpdatePerspectiveMatrix){
			localCam.rebuildPerspectiveMatrix();
			localCam.dirty = false;
		}
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadMatrixf(localCam.eyeFrustumMatrix, 0);
		
		// Set view transform
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// Leaves GL_MODELVIEW as the current mode, with the view matrix loaded.
		gl.glLoadMatrixf(localCam.eyeViewMatrix, 0);

	}

	float[] local_view = { 0 };

	/**
	 * Sets the single light, GL_LIGHT0, and the fog once per frame. The fog and lighting switches
	 * in setRenderState can override these enable flags afterwards.
	 */
	void applyGlobals(final RenderSet renderSet, final GL11 gl){
		

		// Lights.
		Light local_light = renderSet.getLight();

		// The light's ambient colour serves both as the global scene ambient and as LIGHT0's
		// ambient term.
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, local_light.ambientColor, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, local_light.ambientColor, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, local_light.diffuseColor, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, local_light.specularColor, 0);
		// A w of 0 makes GL treat lightVector as a direction, which gives a directional light.
		// This writes into the Light object itself.
		local_light.lightVector[3] = 0;
		gl.glEnable(GL10.GL_LIGHTING);
		
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, local_light.lightVector, 0);

		// Fog.
		Fog local_fog = renderSet.getFog();
		
		// When fogState is false, only GL_FOG is disabled and the fog parameters are left as they
		// were.
		if(local_fog.fogState){
			gl.glEnable(GL10.GL_FOG);
			gl.glHint(GL10.GL_FOG_HINT, GL10.GL_NICEST);
			gl.glFogf(GL10.GL_FOG_MODE, local_fog.fogMode);
			gl.glFogf(GL10.GL_FOG_DENSITY, local_fog.fogDensity);
			gl.glFogf(GL10.GL_FOG_START, local_fog.fogStart);
			gl.glFogf(GL10.GL_FOG_END, local_fog.fogEnd);
			gl.glFogfv(GL10.GL_FOG_COLOR, local_fog.fogColor, 0);
		} else{
			gl.glDisable(GL10.GL_FOG);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.fentaria.jist3d.render.RenderSetRendererBase#render(com.fentaria.jist3d.render.RenderSet, javax.microedition.khronos.opengles.GL11)
	 */
	public void render(final RenderSet renderSet, final GL11 gl){

		// Counters are zeroed only while stats is on, so turning it off freezes the last values.
		if(stats){
			vertexCount = 0;
			triangleCount = 0;
			triCountVBOs = 0;
			triCountDynamic = 0;
			triCountStrips = 0;
			triCountArrays = 0;
			triCountInterleaved = 0;
			triCountSkinned = 0;
			appearanceChanges = 0;
			geometryChanges = 0;
			shapeCount = 0;
		}

		// Forces the first shape of the frame to reapply its appearance.
		lastAppearance = null;
		supportedVBO = RenderManagerImpl.isSupportedVBO();

		applyGlobals(renderSet, gl);

		// OPAQUE object stage
		gl.glDisable(GL10.GL_BLEND);
		// Opaque pass, with no blending and no alpha test.
		gl.glDisable(GL10.GL_ALPHA_TEST);
		renderList(renderSet.getDrawListOpaque(), RenderSetRendererBase.globalTextureState, gl);

		// TRANSPARENT OPAQUE OBJECTS
		gl.glEnable(GL10.GL_ALPHA_TEST);
		// The alpha-tested and transparent lists share blending and the alpha test. Fog is
		// disabled here, but setRenderState turns it back on for any appearance with fogEnable
		// when the appearance changes.
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_FOG);
		renderList(renderSet.getDrawListOpaqueTransparent(), RenderSetRendererBase.globalTextureState, gl);

		// TRANSPARENT OBJECTS
		renderList(renderSet.getDrawListTransparent(), RenderSetRendererBase.globalTextureState, gl);

		if(stats){
			frameCount++;
			// frameCount reaches 101 after 101 frames, so the report prints every 101 frames and
			// shows only that last frame's counts.
			if(frameCount > 100){
				frameCount = 0;
				// The total sums the VBO, strip and array counts, which together cover every draw
				// path. The interleaved, dynamic and skinned counts overlap these, as the + and =
				// markers in the report show.
				triangleCount = triCountVBOs + triCountStrips + triCountArrays;

				System.out
						.println("=====================================================");
				System.out.printf(" Interleaved Triangles     %8d %n",
						triCountInterleaved);
				System.out.printf(" Dynamic Triangles         %8d %n",
						triCountDynamic);
				System.out.printf("   Skinned Triangles       %8d %n",
						triCountSkinned);
				System.out
						.println("-----------------------------------------------------");
				System.out.printf(" VBOs Triangles            %8d +%n", triCountVBOs);
				System.out.printf(" TriStrips                 %8d +%n", triCountStrips);
				System.out.printf(" Array Triangles           %8d =%n",
						triCountArrays);
				System.out
						.println("-----------------------------------------------------");
				System.out.printf(" Total Triangles in frame  %8d %n", triangleCount);
				System.out.printf(" Vertices                  %8d %n", vertexCount);
				System.out.printf(" Shapes                    %8d %n", shapeCount);
				System.out.printf("   Appearance changes      %8d %n",
						appearanceChanges);
				System.out.printf("   Geometry changes        %8d %n",
						geometryChanges);
				System.out
						.println("=====================================================");
			}
		}
	}

	/**
	 * Draws each shape in list order under one pushed modelview matrix. render(Shape) pops and
	 * re-pushes it for every shape so transforms never build up between shapes, and the final pop
	 * restores the matrix that was current on entry. Every element must be a Shape, or the cast
	 * throws ClassCastException.
	 */
	public void renderList(final List rList, final boolean textureOverride,
			final GL11 gl){
		currentMat = null;
		gl.glPushMatrix();
		final int listSize = rList.size();
		for (int x = 0; x < listSize; x++) {
			render((Shape)rList.get(x), gl);
		}
		gl.glPopMatrix();
	}

	/**
	 * Restores the saved matrix, then multiplies in the shape's own matrix if it has one; a null
	 * matrix draws at the base transform. setRenderState must run first, because
	 * setGeometryStateAndDraw switches back to GL_MODELVIEW after setRenderState may have left
	 * GL_TEXTURE current.
	 */
	public void render(final Shape shape, final GL11 gl){
		if(stats){
			shapeCount++;
		}
		if(shape.matrix != null){
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glMultMatrixf(shape.matrix, 0);
		} else{
			gl.glPopMatrix();
			gl.glPushMatrix();
		}
		setRenderState(shape, gl);
		setGeometryStateAndDraw(shape, gl);
	}

	/**
	 * Sets array pointers for the shape's geometry when needed, then draws it. VBOs are used only
	 * for static geometry on a VBO-capable context; all other geometry reads client-side buffers
	 * on each call.
	 */
	public void setGeometryStateAndDraw(final Shape shape, final GL11 gl){
		final VertexGeometry shapeGeo = shape.geometry;
		final Appearance shapeApp = shape.appearance;
		boolean useVBOs = false;
		if(supportedVBO){
			if(shapeGeo.staticHint){
				useVBOs = true;
			} else{
				useVBOs = false;
			}
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Pointer state is only rebuilt when the geometry differs from the previous shape's or
		// the shape is skinned, so other consecutive shapes sharing one geometry reuse the arrays
		// already set. Baking and VBO upload also happen only on such a change.
		if(lastGeometry != shapeGeo || shape instanceof SkinnedShape){
			lastGeometry = shapeGeo;
			if(stats){
				geometryChanges++;
			}

			// The interleaved delegate is created and baked once for each static geometry, on its
			// first change, and later changes reuse it.
			if(shapeGeo.staticHint){
				if(shapeGeo.renderDelegate == null){
					shapeGeo.renderDelegate = new InterleavedVGRDelegate();
					((InterleavedVGRDelegate) shapeGeo.renderDelegate).bakeInterleavedData(shapeGeo);
				}
			}
			if(useVBOs){
				// generateBuffers marks the geometry live after uploading, so later changes skip
				// the upload.
				if(!shapeGeo.isBuffersLive()){
					generateBuffers(shape, gl);
				}
			}
			if(shapeGeo.renderDelegate != null){
				((VertexGeometryRenderDelegate)shapeGeo.renderDelegate).render(shapeGeo, useVBOs, gl);
			} else{
				// Static geometry always has a delegate by this point, so this branch only sees
				// geometry without staticHint and useVBOs is false here.
				if(shape instanceof SkinnedShape){
					final SkinnedShape skinnedShape = (SkinnedShape) shape;
					// ///////////////////////////////////////////////////////////////////
					// HARDWARE SKINNING STAGE
					// ///////////////////////////////////////////////////////////////////
					if(SkinnedShape.hwEnabled){
						// Hardware skinning: each vertex gets 2 float weights and 2 unsigned-byte
						// palette indices, read from tightly packed client buffers.
						try{
							skinnedShape.weights.buffer.rewind();
							skinnedShape.indices.buffer.rewind();
							final GL11Ext gl11Ext = (GL11Ext) gl;
							gl.glEnable(GL11Ext.GL_MATRIX_PALETTE_OES);
							gl.glMatrixMode(GL11Ext.GL_MATRIX_PALETTE_OES);
							gl.glEnableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
							gl.glEnableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
							gl11Ext.glWeightPointerOES(2, GL10.GL_FLOAT, 0,
									skinnedShape.weights.buffer);
							gl11Ext.glMatrixIndexPointerOES(2, GL10.GL_UNSIGNED_BYTE, 0,
									skinnedShape.indices.buffer);
							final float[] skinMat = new float[16];
							final float[] resMat = new float[16];
							// Palette slot x receives joint x's concatenated matrix premultiplied
							// by the main camera's view matrix, because palette matrices take the
							// place of the modelview matrix.
							for(int x = 0; x < skinnedShape.joints.length; x++){
								Util.Mat4fToOGLfArray(skinMat,
										skinnedShape.joints[x].concat);

								VectorMatrixUtils.multMatrices(resMat , CameraBehavior.getMainCamera().getCamera().
										getCamera().eyeViewMatrix, skinMat);
								gl11Ext.glCurrentPaletteMatrixOES(x);
								gl.glLoadMatrixf(resMat, 0);
							}
						} catch(final Exception e){
							// Any failure, such as a context that is not a GL11Ext, turns hardware
							// skinning off for all later frames, since hwEnabled is static, and
							// clears the palette state set so far.
							System.err
									.println("HARDWARE SKINNING FAILURE - DEFAULTING BACK TO SOFTWARE");
							SkinnedShape.hwEnabled = false;
							gl.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
							gl.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
							gl.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
						}
						// Always return to GL_MODELVIEW after using the palette matrix mode.
						gl.glMatrixMode(GL10.GL_MODELVIEW);
					}
					if(stats){
						// Skinned triangles are the index count divided by 3; for example, 900
						// indices count as 300.
						triCountSkinned += (shapeGeo.indicesBuffer.buffer.limit() / 3);
					}
				}

				
				// Separate-array path: pointers use stride 0, meaning tightly packed buffers. In
				// the VBO case each attribute binds its own buffer before its pointer call.
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				if(useVBOs){
					if(shapeGeo.vertexBuffer.isBound()){
						gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
								shapeGeo.vertexBuffer.getId());
						// VBO
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
					} else{
						System.out.println("Setting vertex pointer failed!");
					}
				} else{
					shapeGeo.vertexBuffer.buffer.rewind();
					// An empty vertex buffer returns before any draw call and before the palette
					// cleanup at the end.
					if(shapeGeo.vertexBuffer.buffer.limit() == 0){
						return;
					}
					try{
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
								shapeGeo.vertexBuffer.buffer);
					} catch(final Exception e){
						e.printStackTrace();
					}
				}

				// Vertex colours are used only when they exist and the appearance does not ignore
				// them.
				if(shapeGeo.colorBuffer.buffer != null && !shapeApp.ignoreVertexColors){
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					gl.glEnable(GL10.GL_COLOR_MATERIAL);
					if(useVBOs){
						gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
								shapeGeo.colorBuffer.getId());
						// VBO
						gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
					} else{
						shapeGeo.colorBuffer.buffer.rewind();
						gl.glColorPointer(4, GL10.GL_FLOAT, 0,
								shapeGeo.colorBuffer.buffer);
					}
				} else{
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}

				if(shapeGeo.normalBuffer.buffer != null){
					gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
					if(useVBOs){
						gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
								shapeGeo.normalBuffer.getId());
						// VBO
						gl.glNormalPointer(GL10.GL_FLOAT, 0, 0);
					} else{
						shapeGeo.normalBuffer.buffer.rewind();
						gl.glNormalPointer(GL10.GL_FLOAT, 0,
								shapeGeo.normalBuffer.buffer);
					}
				} else{
					gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				}

				// Coordinates are set only when both the geometry and the appearance carry them.
				// In wireframe mode GL_TEXTURE_2D is enabled, but no coordinate pointers are set.
				if(shapeGeo.textureCoordArray != null
						&& shapeApp.textureStageState != null){
					gl.glEnable(GL10.GL_TEXTURE_2D);
					if(!globalWireFrameState){
						if(shapeGeo.textureCoordArray.length > 0){
							gl.glClientActiveTexture(GL10.GL_TEXTURE0);
							if(useVBOs){
								gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
										shapeGeo.textureCoordArray[0].getId());
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
							} else{
								// On the client path, a missing first UV buffer throws with the
								// shape name instead of passing null to GL.
								if(shapeGeo.textureCoordArray[0].buffer == null){

									throw new RuntimeException(
											"shapeVAS.textureCoordArray[0].buffer == null; Shape name: "
													+ shape.getName());
								}
								shapeGeo.textureCoordArray[0].buffer.rewind();
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
										shapeGeo.textureCoordArray[0].buffer);
							}
							gl.glEnableClientState(
									GL10.GL_TEXTURE_COORD_ARRAY);
						}

						if(shapeGeo.textureCoordArray.length > 1){
							gl.glClientActiveTexture(GL10.GL_TEXTURE1);
							if(useVBOs){
								gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
										shapeGeo.textureCoordArray[1].getId());
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
							} else{
								shapeGeo.textureCoordArray[1].buffer.rewind();
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
										shapeGeo.textureCoordArray[1].buffer);
							}
							gl.glEnableClientState(
									GL10.GL_TEXTURE_COORD_ARRAY);
						} else{
							// With only one UV set, unit 1's coordinate array is disabled.
							gl.glClientActiveTexture(GL10.GL_TEXTURE1);
							gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
							gl.glDisable(GL10.GL_TEXTURE_2D);
						}
					}
				} else{
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			}
		}

		// Line width applies only to GL_LINES geometry, and it is set even when the geometry has
		// not changed.
		if(shapeGeo.glType == GL10.GL_LINES){
			gl.glLineWidth(shapeApp.lineWidth);
		}

		// Example: 1200 interleaved floats at a stride of 12 count as 100 vertices. Separate
		// arrays count position floats divided by 3.
		if(stats){
			if(shapeGeo.interleavedBuffer != null){
				vertexCount += (shapeGeo.interleavedBuffer.buffer.limit() / shapeGeo.strideUnsized);
				triCountInterleaved += (shapeGeo.indicesBuffer.buffer.limit() / 3);
			} else{
				vertexCount += (shapeGeo.vertexBuffer.buffer.limit() / 3);
			}
		}
		if(useVBOs){
			// Double-sided alpha geometry is drawn twice from the same indices, with the front
			// face flipped between passes. When the appearance enables back-face culling, each
			// pass keeps the opposite side. The second pass leaves GL_CCW as the front face, and
			// both passes count toward the VBO total.
			if(shapeApp.hasAlphaDoubleSided){
				if(stats){
					triCountVBOs += (shapeGeo.indicesBuffer.buffer.limit() / 3);
					triCountVBOs += (shapeGeo.indicesBuffer.buffer.limit() / 3);
				}
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
						shapeGeo.indicesBuffer.getId());
				gl.glFrontFace(GL10.GL_CW);
				gl.glCullFace(GL10.GL_BACK);
				gl.glDrawElements(shapeGeo.glType,
						shapeGeo.indicesBuffer.buffer.limit(),
						GL10.GL_UNSIGNED_SHORT, 0);
				gl.glFrontFace(GL10.GL_CCW);
				gl.glDrawElements(shapeGeo.glType,
						shapeGeo.indicesBuffer.buffer.limit(),
						GL10.GL_UNSIGNED_SHORT, 0);
				// Unbinding both buffers after the draw makes later client-array pointers and
				// index draws read client memory again.
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			} else{
				if(stats){
					triCountVBOs += (shapeGeo.indicesBuffer.buffer.limit() / 3);
				}
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
						shapeGeo.indicesBuffer.getId());
				gl.glDrawElements(shapeGeo.glType,
						shapeGeo.indicesBuffer.buffer.limit(),
						GL10.GL_UNSIGNED_SHORT, 0);
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			}
		} else{
			// Client-side strips ignore the index buffer and draw limit / 3 vertices in order; for
			// example, 10 vertices make 8 triangles.
			if(shapeGeo.glType == GL11.GL_TRIANGLE_STRIP){
				if(stats){
					triCountStrips += ((shapeGeo.vertexBuffer.buffer.limit() / 3) - 2);
				}
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, shapeGeo.vertexBuffer.buffer.limit() / 3);
			} else{
				// Indices are unsigned shorts read from client memory, so an index can address at
				// most vertex 65535.
				shapeGeo.indicesBuffer.buffer.rewind();
				if(stats){
					if(!shapeGeo.staticHint){
						triCountDynamic += (shapeGeo.indicesBuffer.buffer.limit() / 3);
					}
					triCountArrays += (shapeGeo.indicesBuffer.buffer.limit() / 3);
				}
				try{
					gl.glDrawElements(shapeGeo.glType,
							shapeGeo.indicesBuffer.buffer.limit(),
							GL10.GL_UNSIGNED_SHORT,
							shapeGeo.indicesBuffer.buffer);
				} catch(final Exception e){
					e.printStackTrace();
				}
			}
		}

		// While hardware skinning is enabled, palette state is switched off after every draw, so
		// the next shape, skinned or not, starts without it.
		if(SkinnedShape.hwEnabled){

			gl.glDisable(GL11Ext.GL_MATRIX_PALETTE_OES);
			gl.glDisableClientState(GL11Ext.GL_MATRIX_INDEX_ARRAY_OES);
			gl.glDisableClientState(GL11Ext.GL_WEIGHT_ARRAY_OES);
		}
	}

	/**
	 * Applies depth, blend, alpha test, lighting, culling, texture and colour state from the
	 * shape's appearance. It does nothing when the appearance is the same object as the previous
	 * shape's, so consecutive shapes with one appearance share all of this state, including the
	 * choices that depend on geometry, even when their geometries differ.
	 */
	public void setRenderState(final Shape shape, final GL11 gl){
		final Appearance shapeApp = shape.appearance;
		final VertexGeometry shapeGeo = shape.geometry;
		if(lastAppearance != shapeApp){
			lastAppearance = shapeApp;
			if(stats){
				appearanceChanges++;
			}

			if(globalWireFrameState){
			}

			if(shapeApp.fogEnable){
				gl.glEnable(GL10.GL_FOG);
			} else{
				gl.glDisable(GL10.GL_FOG);
			}

			if(shapeApp.depthBufferEnable){
				gl.glEnable(GL10.GL_DEPTH_TEST);
			} else{
				gl.glDisable(GL10.GL_DEPTH_TEST);
			}
			// With depth writes on, the appearance's own alpha test applies. Otherwise the alpha
			// test always passes and depth writes are off, so blended surfaces do not hide what is
			// drawn after them.
			if(shapeApp.hasAlpha){
				if(shapeApp.depthBufferWriteEnable){
					gl.glAlphaFunc(shapeApp.alphaTestFunction,
							shapeApp.alphaTestValue);
					gl.glBlendFunc(shapeApp.alphaSrc, shapeApp.alphaDest);
					gl.glDepthMask(true);
				} else{
					gl.glAlphaFunc(GL10.GL_ALWAYS, shapeApp.alphaTestValue);
					gl.glBlendFunc(shapeApp.alphaSrc, shapeApp.alphaDest);
					gl.glDepthMask(false);
				}
			} else{
				// Appearances without alpha always write depth.
				gl.glDepthMask(true);
			}

			// Lighting State
			if(globalWireFrameState){
				gl.glDisable(GL10.GL_LIGHTING);
			} else{
				if(shapeApp.material != null && shapeApp.material.lightingEnable){
					gl.glEnable(GL10.GL_LIGHTING);
				} else{
					gl.glDisable(GL10.GL_LIGHTING);
				}
			}
			gl.glShadeModel(shapeApp.shadeModel);
			if(shapeApp.CULL){
				gl.glEnable(GL10.GL_CULL_FACE);
				gl.glCullFace(shapeApp.cullFace);
			}else{
				gl.glDisable(GL10.GL_CULL_FACE);
			}
			// Textures apply only when they are globally on, the appearance enables them, and both
			// the stage states and the geometry coordinates exist. Otherwise units 0 to 2 are
			// disabled.
			if(globalTextureState && shapeApp.textureEnable
					&& shapeApp.textureStageState != null && shapeGeo.textureCoordArray != null){
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				// GL_TEXTURE stays the current matrix mode. The pop and push below replace the
				// active unit's texture matrix with the stage matrix instead of adding onto it,
				// and setGeometryStateAndDraw later restores GL_MODELVIEW.
				gl.glMatrixMode(GL10.GL_TEXTURE);
				if(shapeApp.textureStageState.length > 0){
					if(shapeApp.textureStageState[0].texture != null){
						gl.glActiveTexture(GL10.GL_TEXTURE0);
						gl.glClientActiveTexture(GL10.GL_TEXTURE0);
						gl.glPopMatrix();
						gl.glPushMatrix();
						gl.glMultMatrixf(
								shapeApp.textureStageState[0].matrix, 0);
						final Texture texture = shapeApp.textureStageState[0].texture;
						gl.glBindTexture(texture.getTarget(), texture.dataBuffer.idPointer[0]);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MAG_FILTER, texture.getMagFilter());
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MIN_FILTER, texture.getMinFilter());
						// Only stage 0 sets a wrap mode: wrap gives GL_REPEAT, otherwise
						// GL_CLAMP_TO_EDGE.
						if(texture.wrap){
							gl.glTexParameterf(GL10.GL_TEXTURE_2D,
									GL10.GL_TEXTURE_WRAP_S,
									GL10.GL_REPEAT);
							gl.glTexParameterf(GL10.GL_TEXTURE_2D,
									GL10.GL_TEXTURE_WRAP_T,
									GL10.GL_REPEAT);
						} else{
							gl.glTexParameterf(GL10.GL_TEXTURE_2D,
									GL10.GL_TEXTURE_WRAP_S,
									GL10.GL_CLAMP_TO_EDGE);
							gl.glTexParameterf(GL10.GL_TEXTURE_2D,
									GL10.GL_TEXTURE_WRAP_T,
									GL10.GL_CLAMP_TO_EDGE);
						}
					}
				} else{
					gl.glActiveTexture(GL10.GL_TEXTURE0);
					gl.glClientActiveTexture(GL10.GL_TEXTURE0);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
				// Stage 1 binds its texture and sets its filters but leaves its wrap mode
				// untouched.
				if(shapeApp.textureStageState.length > 1){
					if(shapeApp.textureStageState[1].texture != null){
						gl.glActiveTexture(GL10.GL_TEXTURE1);
						gl.glClientActiveTexture(GL10.GL_TEXTURE1);
						gl.glPopMatrix();
						gl.glPushMatrix();
						gl.glMultMatrixf(
								shapeApp.textureStageState[1].matrix, 0);
						final Texture texture = shapeApp.textureStageState[1].texture;
						gl.glBindTexture(texture.target, texture.dataBuffer.idPointer[0]);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MAG_FILTER, texture.getMagFilter());
						gl.glTexParameterf(GL10.GL_TEXTURE_2D,
								GL10.GL_TEXTURE_MIN_FILTER, texture.getMinFilter());
					}
					
				} else{
					gl.glActiveTexture(GL10.GL_TEXTURE1);
					gl.glClientActiveTexture(GL10.GL_TEXTURE1);
					gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			} else{
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glActiveTexture(GL10.GL_TEXTURE1);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glActiveTexture(GL10.GL_TEXTURE2);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			// Wireframe mode overrides the texture choices made above.
			if(globalWireFrameState){
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glActiveTexture(GL10.GL_TEXTURE1);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}

			// With a lit material, vertex colours feed GL_COLOR_MATERIAL when present; otherwise
			// the appearance colour becomes the current colour. Lighting then follows whether the
			// geometry's normalBuffer object is non-null. Without a material, lighting is off and
			// colour comes from the vertices or the appearance.
			if(shapeApp.material != null){
				if(shapeApp.material.lightingEnable){
					if(shapeGeo.colorBuffer.buffer != null && !shapeApp.ignoreVertexColors){
						gl.glEnable(GL10.GL_COLOR_MATERIAL);
					} else{
						gl.glColor4f(shapeApp.color[0], shapeApp.color[1],
								shapeApp.color[2], shapeApp.color[3]);
					}
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,
							shapeApp.material.diffuseColor, 0);
					gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
							shapeApp.material.ambientColor, 0);
					if(shapeGeo.normalBuffer != null){
						gl.glEnable(GL10.GL_LIGHTING);
					} else{
						gl.glDisable(GL10.GL_LIGHTING);
					}
				} else{
					gl.glColor4f(shapeApp.color[0], shapeApp.color[1],
							shapeApp.color[2], shapeApp.color[3]);
				}
			} else{
				gl.glDisable(GL10.GL_LIGHTING);
				if(shapeGeo.colorBuffer.buffer != null && !shapeApp.ignoreVertexColors){
					gl.glEnable(GL10.GL_COLOR_MATERIAL);
				} else{
					gl.glColor4f(shapeApp.color[0], shapeApp.color[1],
							shapeApp.color[2], shapeApp.color[3]);
				}
			}
			// Wireframe draws unlit in plain white, overriding the colour chosen above.
			if(globalWireFrameState){
				gl.glDisable(GL10.GL_LIGHTING);
				gl.glColor4f(1f, 1f, 1f, 1f);
				gl.glDisable(GL10.GL_COLOR_MATERIAL);
			}

		}

	}

	/**
	 * Deletes every GL buffer of a static geometry whose id is 0 or more, treating negative ids as
	 * never generated. It does nothing for a null shape or non-static geometry, and the DataBuffer
	 * ids are not reset here.
	 */
	public static void deleteBuffers(final Shape shape, final GL11 gl){
		final VertexGeometry shapeGeo = (shape != null) ? shape.geometry : null;
		if(shape != null && shapeGeo.staticHint){
			if(shapeGeo.vertexBuffer.getId() >= 0){
				System.out.println("unbinding " + shape + " ID "
						+ shapeGeo.vertexBuffer.getId());
				gl.glDeleteBuffers(1, shapeGeo.vertexBuffer.getIdPtr(), 0);
			}
			if(shapeGeo.normalBuffer.getId() >= 0){
				gl.glDeleteBuffers(1, shapeGeo.normalBuffer.getIdPtr(), 0);
			}
			if(shapeGeo.colorBuffer.getId() >= 0){
				gl.glDeleteBuffers(1, shapeGeo.colorBuffer.getIdPtr(), 0);
			}
			if(shapeGeo.textureCoordArray != null){
				if(shapeGeo.textureCoordArray[0].getId() >= 0){
					gl.glDeleteBuffers(1, shapeGeo.textureCoordArray[0].getIdPtr(), 0);
				}
				if(shapeGeo.textureCoordArray.length > 1){
					if(shapeGeo.textureCoordArray[1].getId() >= 0){
						gl.glDeleteBuffers(1, shapeGeo.textureCoordArray[1].getIdPtr(), 0);
					}
				}
			}
			if(shapeGeo.indicesBuffer.getId() >= 0){
				gl.glDeleteBuffers(1, shapeGeo.indicesBuffer.getIdPtr(), 0);
			}
			if(shapeGeo.interleavedBuffer != null && shapeGeo.interleavedBuffer.getId() >= 0){
				gl.glDeleteBuffers(1, shapeGeo.interleavedBuffer.getIdPtr(), 0);
			}

		}
	}

	/**
	 * Uploads geometry data into static VBOs: the index buffer once, then either the single
	 * interleaved buffer or separate position, colour, normal and texture coordinate buffers.
	 * Sizes are in bytes: capacity * 2 for short indices and capacity * 4 for floats. Without VBO
	 * support it only prints a message and leaves the geometry not live.
	 */
	public static void generateBuffers(final Shape shape, final GL11 gl){
		final VertexGeometry shapeGeo = shape.geometry;
		if(shape.appearance.textureStageState != null){
			for(int x = 0; x < shape.appearance.textureStageState.length; x++){
				if(shape.appearance.textureStageState[x].texture != null){
				}
			}
		}
		if(!RendererManagerBase.isSupportedVBO()){
			System.out.println("Using Display List for object " + shapeGeo);
		} else{
			// An id of -1 marks an index buffer with no GL name yet; any other id is left as it
			// is.
			if(shapeGeo.indicesBuffer.getId() == -1){
				// INDEX BUFFER IDENTIFIER
				gl.glGenBuffers(1, shapeGeo.indicesBuffer.getIdPtr(), 0);
				gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
						shapeGeo.indicesBuffer.getId());
				shapeGeo.indicesBuffer.buffer.rewind();
				gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
						(shapeGeo.indicesBuffer.buffer.capacity() * 2),
						shapeGeo.indicesBuffer.buffer,
						GL11.GL_STATIC_DRAW);
			} else{
				System.out.println("generateBuffers:Geo already bound!");
			}

			if(shapeGeo.interleavedBuffer != null){
				generateArrayBuffer(gl,shapeGeo.interleavedBuffer);
			} else{

				generateArrayBuffer(gl,shapeGeo.vertexBuffer);
				if(shapeGeo.colorBuffer != null){
					if(shapeGeo.colorBuffer.buffer != null){
						generateArrayBuffer(gl,shapeGeo.colorBuffer);
					}
				}
				if(shapeGeo.normalBuffer != null){
					if(shapeGeo.normalBuffer.buffer != null){
						generateArrayBuffer(gl,shapeGeo.normalBuffer);
					}
				}
				if(shapeGeo.textureCoordArray != null){
					// Texture coordinate buffers get a new name on every call, unlike the other
					// arrays, which generateArrayBuffer skips when they are already bound.
					for(int x = 0; x < shapeGeo.textureCoordArray.length; x++){
						if(shapeGeo.textureCoordArray[x] != null){
							gl.glGenBuffers(1,
									shapeGeo.textureCoordArray[x].getIdPtr(), 0);
							gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,
									shapeGeo.textureCoordArray[x].getId());
							shapeGeo.textureCoordArray[x].buffer.rewind();
							gl.glBufferData(GL11.GL_ARRAY_BUFFER,
									(shapeGeo.textureCoordArray[x].buffer.capacity() * 4),
									shapeGeo.textureCoordArray[x].buffer,
									GL11.GL_STATIC_DRAW);
						}
					}
				}
			}
			// Marks the geometry live so setGeometryStateAndDraw does not upload it again.
			shapeGeo.setBuffersLive(true);
		}
	}

	/**
	 * Generates, binds and fills one array buffer from the start of its float data, leaving it
	 * bound to GL_ARRAY_BUFFER. It does nothing when the buffer is already bound.
	 */
	public static void generateArrayBuffer(final GL11 gl, final DataBuffer buff) {
		if(!buff.isBound()){
			gl.glGenBuffers(1, buff.getIdPtr(), 0);
			buff.setId(buff.getId());
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buff.getId());
			buff.buffer.rewind();
			gl.glBufferData(GL11.GL_ARRAY_BUFFER,
					(buff.buffer.capacity() * 4), buff.buffer,
					GL11.GL_STATIC_DRAW);
		}
	}
}
