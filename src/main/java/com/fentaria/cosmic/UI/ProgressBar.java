/*
 * Builds and animates a textured quad, with optional vertex colours, whose visible length follows
 * a progress value clamped to [0,1]. The constructor fills the vertex and UV arrays and then calls
 * initializeQuad. initializeQuad uploads those arrays into a new Shape wrapped in a ShapeNode and
 * installs a pre-draw callback that scrolls the UVs on each frame. setProgress and setColor later
 * rewrite the same arrays and copy them back into the shape's buffers, so the arrays and buffers
 * must stay in step. The node field is transient, so a deserialized bar has no node until
 * initializeQuad runs again.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ProgressBar implements Serializable{
	static final long serialVersionUID = 1L;

	/**
	 * The pre-draw callback reads the scroll flags and speed on every frame, so changing them
	 * takes effect on the next draw without rebuilding the quad.
	 */
	boolean scrollUV = true;
	boolean scrollUVRight = true;
	boolean scrollUVOtherAxis=false;
	/**
	 * When true, setProgress keeps the right edge fixed at maxWidth and moves the left edge
	 * instead. crownStyle is read only in that mode.
	 */
	boolean progressFromRightToLeft=false;
	boolean crownStyle=false;
	float scrollUVSpeed = .04f;
	/**
	 * Starts at 1 to match the full-width geometry the constructor builds, so setProgress(1)
	 * changes nothing until progress has moved.
	 */
	float progress = 1.0f;
	
	/**
	 * A red value of -1 means no vertex colours. initializeQuad tests only red for this.
	 */
	float red=-1.0f;
	float green=-1.0f;
	float blue=-1.0f;
	float alpha=1.0f;
	
	float maxWidth;
	float textureWrap;
	/**
	 * Four vertices of three floats each, in the order top-left, top-right, bottom-left,
	 * bottom-right. The left-edge x values are at indices 0 and 6 and the right-edge x values are
	 * at 3 and 9.
	 */
	float[] verts;
	/**
	 * One u,v pair per vertex, with u at even indices and v at odd ones. The right-edge u values
	 * start at textureWrap, so the image repeats that many times across the full width.
	 */
	float[] texCoords;
	
	String imagePath;
	
	transient ShapeNode texturedQuad;
	
	public ProgressBar(String imagePathIn, float maxWidthIn, float heightIn, float textureWrapIn){
		this(imagePathIn, maxWidthIn, heightIn, textureWrapIn, -1.0f,-1.0f,-1.0f,-1.0f);
	}
	
	public ProgressBar(String imagePathIn, float maxWidthIn, float heightIn, float textureWrapIn, float redIn, float greenIn, float blueIn, float alphaIn){
		this(imagePathIn, maxWidthIn, heightIn, textureWrapIn, redIn, greenIn, blueIn, alphaIn,0);
	}
	
/**
 * transIn becomes the z of all four vertices. The quad spans x from 0 to maxWidth and is centred
 * on y=0, so a height of 0.2 gives y=±0.1.
 */
public ProgressBar(String imagePathIn, float maxWidthIn, float heightIn, float textureWrapIn, float redIn, float greenIn, float blueIn, float alphaIn, float transIn){
		
		maxWidth = maxWidthIn;
		textureWrap=textureWrapIn;
		
		float halfHeight = heightIn * .5f;
		verts = new float[] {0,     halfHeight, transIn,  // Top Left
							 maxWidthIn, halfHeight,  transIn,  // Top Right
							 0,    -halfHeight,  transIn,  // Bottom Left
		                     maxWidthIn, -halfHeight,  transIn  // Bottom Right 
								};
		
		texCoords = new float[]{0, 1,  		            textureWrapIn, 1, 	                          0, 0,  		            textureWrapIn, 0};
		red=redIn;
		green=greenIn;
		blue=blueIn;
		alpha=alphaIn;
		imagePath = imagePathIn;
		
		initializeQuad();
	}

	/**
	 * Copies the other bar's size and colour but shares its verts and texCoords arrays, so later
	 * progress or scroll changes on either bar write into the same arrays. Flags and progress are
	 * not copied, and a new node replaces the current one.
	 */
	public void set(ProgressBar progressBarIn){
		maxWidth = progressBarIn.maxWidth;
		textureWrap=progressBarIn.textureWrap;
		verts = progressBarIn.verts;
		texCoords = progressBarIn.texCoords;
		red=progressBarIn.red;
		green=progressBarIn.green;
		blue=progressBarIn.blue;
		alpha=progressBarIn.alpha;
		imagePath = progressBarIn.imagePath;

		initializeQuad();
	}
	
	public void initializeQuad() {
		Shape quadShape =null;
		quadShape= new Shape("Progressbar Quad");
		
		Util.setIdentity(quadShape.matrix);
		quadShape.getGeometry().vertexBuffer.allocateBuffer(verts);	
		
		// The two triangles (1,0,2) and (2,3,1) cover the quad using the corner order of verts.
		quadShape.getGeometry().indicesBuffer.allocateBuffer(new short[] {1, 0, 2,     2, 3, 1});
		
		quadShape.getGeometry().textureCoordArray = new DataBuffer[1];
		quadShape.getGeometry().textureCoordArray[0] = new DataBuffer();
		quadShape.getGeometry().textureCoordArray[0].allocateBuffer(texCoords);
		
		
		if(red!=-1){
			// verts.length/3 is the vertex count, so the buffer holds 12+4=16 floats, one RGBA per
			// vertex, which is 64 bytes in native order.
			FloatBuffer colorFloatBuffer = ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			for(int i = 0; i < verts.length+verts.length/3; i+=4){
				colorFloatBuffer.put(red);
				colorFloatBuffer.put(green);
				colorFloatBuffer.put(blue);
				colorFloatBuffer.put(alpha);
			}
			quadShape.getGeometry().colorBuffer.setBuffer(colorFloatBuffer);
		}
		
		
		// The name returned by the loader is used both to fetch the Texture and to name the node.
		String quadScreenTextureName = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,imagePath,false));
		Texture quadScreenImage=TextureManager.getTexture(quadScreenTextureName);
		
		quadShape.appearance.initSimpleSingleTexture(quadScreenImage);
		quadShape.appearance.hasAlpha=true;
		quadShape.appearance.fogEnable=false;
		
		
		texturedQuad = new ShapeNode(quadScreenTextureName,quadShape);
		
		// The node origin sits at the bar's left end, and the bound radius is the full bar width.
		texturedQuad.getShapeBounds().setRadius(maxWidth);

		texturedQuad.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate(){
			public void preDraw(RenderSet r) {	
				// On each draw, every u value is shifted by scrollUVSpeed, or every v value when
				// scrollUVOtherAxis is set. Because texCoords itself changes, setProgress later
				// builds its UVs from the scrolled offsets.
				if(scrollUV){
					int startIndex = 0;
					if(scrollUVOtherAxis){
						startIndex=1;
					}
					if(scrollUVRight){
						for(int i = startIndex; i < texCoords.length; i+=2){
							texCoords[i]-=scrollUVSpeed;
						}
					}else{
						for(int i = startIndex; i < texCoords.length; i+=2){
							texCoords[i]+=scrollUVSpeed;
						}
					}
					// Rewinding makes put overwrite the buffer from its first float.
					texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();
					((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
				}
			}
			
		});
	}
	
	/**
	 * Attaches a half-scale textured child quad, offset 0.25 in x and slightly in z. It needs an
	 * existing node and is lost whenever initializeQuad replaces that node.
	 */
	public void addQuad(String imagePath){
		ShapeNode lightningQuad = ShapeFactory.makeTexturedQuadShapeNode("ProgresbarFrame",imagePath);
		lightningQuad.getTransform().getLocalMatrix().setTranslation(.25f, 0f, -.001f);
		lightningQuad.getTransform().getLocalMatrix().setScale(.5f, .5f, 1f);
		
		lightningQuad.getShape().getAppearance().hasAlpha = true;
		lightningQuad.getShape().getAppearance().fogEnable=false;
		texturedQuad.addChild(lightningQuad);
	}
	
	/**
	 * Reloads the image at imagePath into texture stage 0 of the current shape without rebuilding
	 * the geometry.
	 */
	public void refreshTexture(){
		String quadScreenTextureName = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,imagePath,false));
		texturedQuad.shape.appearance.textureStageState[0].texture=TextureManager.getTexture(quadScreenTextureName);  
	}
	
	public void setColor(float redIn, float greenIn, float blueIn, float alphaIn){
		// Does nothing if the colour is unchanged. A bar built with red=-1 has no colour buffer
		// yet, so one is allocated here before the four RGBA entries are written.
		if(red!=redIn || green!=greenIn || blue!=blueIn || alpha !=alphaIn){
			red=redIn;
			green=greenIn;
			blue=blueIn;
			alpha=alphaIn;
			
			if(texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()==null){
				texturedQuad.getShape().getGeometry().colorBuffer.setBuffer(ByteBuffer.allocateDirect((verts.length+verts.length/3)*4).order(ByteOrder.nativeOrder()).asFloatBuffer());
			}
			texturedQuad.getShape().getGeometry().colorBuffer.getBuffer().rewind();
			for(int i = 0; i < verts.length+verts.length/3; i+=4){
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(redIn);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(greenIn);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(blueIn);
				((FloatBuffer) texturedQuad.getShape().getGeometry().colorBuffer.getBuffer()).put(alphaIn);
			}
		}
	}
	
	
	
	public void setProgress(float progressIn){
		
		// Out-of-range input is clamped, so 1.3 becomes 1 and -0.2 becomes 0.
		if(progressIn>1.0){
			progressIn=1.0f;
		}else if(progressIn<0.0){
			progressIn=0.0f;
		}
		
		if(progress!=progressIn){
			
			if(progressFromRightToLeft==true){
				progress=progressIn;
				// The left edge moves, so maxWidth 2 with progress 0.25 puts the left x at
				// 2-0.5=1.5.
				verts[0] = maxWidth-maxWidth*progressIn;
				verts[6] = maxWidth-maxWidth*progressIn;
				texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer()).put(verts);
				
				// Crown style sets the right-edge u to the progress value itself and leaves the
				// left u alone. Otherwise the left u is pulled back from the right u by
				// textureWrap*progress, so the texture is cropped rather than squeezed.
				if(crownStyle){
					texCoords[2] = progressIn;
					texCoords[6] = progressIn;
				}else{
					texCoords[0] = texCoords[2]-((textureWrap )*progressIn);
					texCoords[4] = texCoords[6]-((textureWrap )*progressIn);
				}
				texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();		
				((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
				
			}else{
				progress=progressIn;
				// The right edge moves, so maxWidth 2 with progress 0.25 gives x=0.5. The right u
				// becomes left u plus textureWrap*0.25.
				verts[3] = maxWidth*progressIn;
				verts[9] = maxWidth*progressIn;
				texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer().rewind();
				((FloatBuffer) texturedQuad.getShape().getGeometry().vertexBuffer.getBuffer()).put(verts);

				texCoords[2] = texCoords[0]+((textureWrap )*progressIn);
				texCoords[6] = texCoords[4]+((textureWrap )*progressIn);
				texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer().rewind();		
				((FloatBuffer) texturedQuad.getShape().getGeometry().textureCoordArray[0].getBuffer()).put(texCoords);
			}
		}
	}
	
	public boolean isScrollUVOtherAxis() {
		return scrollUVOtherAxis;
	}


	public void setScrollUVOtherAxis(boolean scrollUVOtherAxis) {
		this.scrollUVOtherAxis = scrollUVOtherAxis;
	}


	public boolean isCrownStyle() {
		return crownStyle;
	}


	public void setCrownStyle(boolean crownStyle) {
		this.crownStyle = crownStyle;
	}


	public void setScrollUV(boolean scrollUVIn){
		scrollUV= scrollUVIn;
	}
	
	public void setScrollUVRight(boolean scrollUVRightIn){
		scrollUVRight= scrollUVRightIn;
	}
	
	public void setScrollUVSpeed(float scrollUVSpeedIn){
		scrollUVSpeed= scrollUVSpeedIn;
	}

	public float getProgress() {
		return progress;
	}


	public boolean isScrollUV() {
		return scrollUV;
	}


	public boolean isScrollUVRight() {
		return scrollUVRight;
	}


	public float getScrollUVSpeed() {
		return scrollUVSpeed;
	}

	public ShapeNode getTexturedQuad() {
		return texturedQuad;
	}

	public boolean isProgressFromRightToLeft() {
		return progressFromRightToLeft;
	}

	public void setProgressFromRightToLeft(boolean progressFromRightToLeft) {
		this.progressFromRightToLeft = progressFromRightToLeft;
	}
	
}
