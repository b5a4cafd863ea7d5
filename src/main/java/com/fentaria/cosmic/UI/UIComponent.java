/*
 * Animates a UI element's scene node between two matrices, matOut and matIn, and reports progress
 * to an optional listener. panIn and panOut set the action and the starting alpha. Each update
 * moves alpha by deltaTime * panRate, writes the blend from Matrix.clerp into the node's local
 * transform, and fires onPanInDone or onPanOutDone once alpha reaches its end. Visibility maps to
 * the node's render-stop flag. Static factories build textured quad shapes, and isPointInside
 * hit-tests a screen point against the node's translation.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class UIComponent implements DeltaUpdatable
{
	/**
	 * The three values of action; update only changes the node while action is panIn or panOut.
	 */
	protected static final int stop = 0;
	protected static final int panIn = 1;
	protected static final int panOut = 2;

	public static String defaultCircleTexture = "textures/circle.png";

	protected int action = stop;

	/**
	 * Blend factor passed to clerp between matOut and matIn: a pan-in drives it from 0 up to 1, a
	 * pan-out from 1 down to 0.
	 */
	float alpha=0;

	/**
	 * Receives the blended matrix on every animating update before it is copied into the node with
	 * setLocalMatrix.
	 */
	public Matrix currentMat;
	public final Node node;

	public Matrix matIn = new Matrix();
	public Matrix matOut = new Matrix();

	public static UIComponent focus = null;

	/**
	 * Set at the start of a pan, not at its end; isPannedIn and isPannedOut pair it with action ==
	 * stop to tell resting states from moving ones.
	 */
	public boolean in = false;

	/**
	 * Equals 1.5 alpha units per deltaTime unit, so a full pan from 0 to 1 takes 2/3 of whatever
	 * unit deltaTime is measured in.
	 */
	public float panRate = (1/(2/3f));

	protected UIComponentListener listener = null;


	public interface UIComponentListener
	{
		void onPanInStart();
		void onPanOutStart();
		void onPanInDone();
		void onPanOutDone();
	}
	
	/**
	 * With its defaults, this listener shows the component when a pan-in starts and hides it when
	 * a pan-out finishes; either step can be turned off or given a different flag.
	 */
	public static class UIComponentDefaultListener implements UIComponentListener
	{
		boolean onPannedOutSetVisible = true;
		boolean onPannedOutSetVisibleFlag = false;
		
		boolean onPannedInSetVisible = true;
		boolean onPannedInSetVisibleFlag = true;
		
		UIComponent comp;
		public UIComponentDefaultListener(UIComponent comp)
		{
			this.comp = comp;
		}

		public void onPanInDone()
		{}

		public void onPanOutDone()
		{
			if(onPannedOutSetVisible)
				comp.setVisible(onPannedOutSetVisibleFlag);
		}

		public void onPanInStart()
		{
			if(onPannedInSetVisible)
				comp.setVisible(onPannedInSetVisibleFlag);
		}

		public void onPanOutStart()
		{}

		public boolean isOnPannedOutSetVisible()
		{
			return onPannedOutSetVisible;
		}

		public boolean getOnPannedOutSetVisibleFlag()
		{
			return onPannedOutSetVisibleFlag;
		}

		public void enableOnPannedOutSetVisible(boolean visibleFlag)
		{
			onPannedOutSetVisible = true;
			onPannedOutSetVisibleFlag = visibleFlag;
		}
		
		public void disableOnPannedOutSetVisible()
		{
			onPannedOutSetVisible = false;
		}
		
		

		public boolean isOnPannedInSetVisible()
		{
			return onPannedInSetVisible;
		}

		public boolean getOnPannedInSetVisibleFlag()
		{
			return onPannedInSetVisibleFlag;
		}

		public void enableOnPannedInSetVisible(boolean visibleFlag)
		{
			onPannedInSetVisible = true;
			onPannedInSetVisibleFlag = visibleFlag;
		}
		
		public void disableOnPannedInSetVisible()
		{
			onPannedInSetVisible = false;
		}
	}
	
	
	/**
	 * Starts a pan-in only from the resting panned-out state; in any other state, including
	 * mid-pan or already in, it hides the component instead.
	 */
	public void panInIfPannedOut()
	{
		if(isPannedOut())
		{
			setVisible(true);
			panIn();
		}
		else
		{
			setVisible(false);
		}
	}
	
	public void panOutIfPannedIn()
	{
		if(isPannedIn())
		{
			setVisible(true);
			panOut();
		}
		else
		{
			setVisible(false);
		}
	}

	/**
	 * Resets alpha to 0, so a pan-in started halfway through a pan-out jumps back to the matOut
	 * end; panInWithoutSettingAlpha keeps the current alpha so the motion reverses without a jump.
	 */
	public void panIn()
	{
		in = true;
		action = panIn;
		alpha = 0;
		if(listener != null)
		{
			listener.onPanInStart();
		}
	}

	public void panOut()
	{
		in = false;
		action = panOut;
		alpha = 1;
		if(listener != null)
		{
			listener.onPanOutStart();
		}
	}
	
	/**
	 * Changes direction without touching alpha and without notifying the listener.
	 */
	public void panInWithoutSettingAlpha()
	{
		in = true;
		action = panIn;
	}

	public void panOutWithoutSettingAlpha()
	{
		in = false;
		action = panOut;
	}

	public boolean isStopped()
	{
		return action == stop;
	}

	/**
	 * Returns null here; a subclass can override it to return the component that takes the press.
	 */
	public UIComponent processPressed(int x, int y)
	{
		return null;
	}

	public UIComponent processReleased(int x, int y)
	{
		return null;
	}

	public UIComponent(Node snode)
	{
		this.node = snode;
		this.currentMat = new Matrix();
	}

	/**
	 * Alpha is clamped before clerp so the last frame lands exactly on the endpoint. For example,
	 * with panRate 1.5 and deltaTime 0.25, a pan-in goes 0, 0.375, 0.75, then 1.125, which is
	 * clamped to 1. The done callback runs after the node matrix is set, so the listener sees the
	 * final pose.
	 */
	public void update(float deltaTime)
	{
		if(action == panIn)
		{
			alpha += (deltaTime * panRate);
			if(alpha > 1.0)
			{
				alpha = 1;
				action = stop;
			}
			currentMat.clerp(matOut, matIn, alpha);
			node.getTransform().setLocalMatrix(currentMat);
			if(action == stop)
			{
				onPanInDone();
			}

		}
		else if(action == panOut)
		{
			alpha -= (deltaTime * panRate);
			if(alpha < 0.0)
			{
				alpha = 0;
				action = stop;
			}
			currentMat.clerp(matOut, matIn, alpha);
			node.getTransform().setLocalMatrix(currentMat);
			if(action == stop)
			{
				onPanOutDone();
			}
		}
	}

	/**
	 * Reports false when there is no node.
	 */
	public boolean isVisible()
	{
		return(node != null ? !node.isRenderStop() : false);
	}

	public void setVisible(boolean visible)
	{
		if(node != null)
		{
			node.setRenderStop(!visible);
		}
	}

	/**
	 * writeTexture returns a name that is then used to look the texture up in TextureManager; both
	 * vertex colours are opaque white, so the texture keeps its own colours.
	 */
	public static UIComponent makeQuad(String name, float width, float height, String textureName)
	{
		String imageTexture = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, textureName, false));
		Texture tex = TextureManager.getTexture(imageTexture);

		Shape quad = makeGradientQuad(width, height, 1,1,1,1, 1, 1, 1, 1, false);
		quad.getAppearance().initSimpleSingleTexture(tex);
		quad.getAppearance().fogEnable = false;

		ShapeNode sNode = new ShapeNode(name, quad);
		return new UIComponent(sNode);
	}

	/**
	 * Builds a square of side 2 * radius with the default circle texture, additive blending and no
	 * depth writes.
	 */
	public static UIComponent makeCircle(float radius)
	{
		String imageTexture = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, defaultCircleTexture, false));
		Texture tex = TextureManager.getTexture(imageTexture);

		Shape quad = makeGradientQuad(radius * 2, radius * 2, 1,1,1,1, 1, 1, 1, 1, false);
		quad.getAppearance().initSimpleSingleTexture(tex);
		// 770 = GL_SRC_ALPHA, 1 = GL_ONE
		quad.getAppearance().alphaSrc = 770;
		quad.getAppearance().alphaDest = 1;
		quad.getAppearance().depthBufferWriteEnable = false;
		quad.getAppearance().fogEnable = false;

		ShapeNode sNode = new ShapeNode("Quad", quad);

		return new UIComponent(sNode);
	}

	/**
	 * Forwards with height 0 and orient false, so the quad lies in the z = 0 plane with width
	 * along x and depth along y.
	 */
	public static Shape makeGradientQuad(float width, float depth, float r1, float g1, float b1, float a1, float r2, float g2, float b2, float a2, boolean additiveBlend)
	{
		return makeGradientQuad(0,width, depth, r1, g1, b1, a1, r2, g2, b2, a2, additiveBlend, false);
	}

	/**
	 * The vertices are ordered for a triangle strip. For example, width 2 and depth 4 without
	 * orient give (-1,2), (1,2), (-1,-2), (1,-2) at z = height. With orient, the quad lies in the
	 * plane y = height and spans x and z instead.
	 */
	public static Shape makeGradientQuad(float height, float width, float depth, float r1, float g1, float b1, float a1, float r2, float g2, float b2, float a2, boolean additiveBlend, boolean orient)
	{
		float rad = width * 0.5f;
		float rad2 = depth * 0.5f;

		final float[] coords;
		if(orient)
		{
			coords = new float[]
			{ -rad, height, -rad2, rad, height, -rad2, -rad, height, rad2, rad, height, rad2 };
		}
		else
		{
			coords = new float[]
			{ -rad, rad2, height, rad, rad2, height, -rad, -rad2, height, rad, -rad2, height };
		}

		// The first two vertices take colour 1 and the last two take colour 2, so the gradient
		// runs along the depth axis.
		final float[] colors = new float[]
		{ r1, g1, b1, a1, r1, g1, b1, a1, r2, g2, b2, a2, r2, g2, b2, a2 };

		// Each UV pair matches one vertex in strip order, so corner (0,0) maps to the first
		// vertex.
		final float[] texturePoints = new float[]
		{ 0, 0, 1, 0, 0, 1, 1, 1 };

		final Shape shape = new Shape("UIGradientQuad");

		// Allocates 4 bytes per float in native byte order.
		final FloatBuffer floatBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		floatBuffer.put(coords);
		shape.getGeometry().vertexBuffer.setBuffer(floatBuffer);

		final FloatBuffer colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colorBuffer.put(colors);
		shape.getGeometry().colorBuffer.setBuffer(colorBuffer);

		final FloatBuffer uvBuffer = ByteBuffer.allocateDirect(texturePoints.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		uvBuffer.put(texturePoints);
		shape.getGeometry().textureCoordArray = new DataBuffer[1];
		shape.getGeometry().textureCoordArray[0] = new DataBuffer();
		shape.getGeometry().textureCoordArray[0].allocateBuffer(texturePoints);

		shape.getGeometry().staticHint = false;
		// Four vertices in a strip give two triangles.
		shape.getGeometry().glType = GL10.GL_TRIANGLE_STRIP;

		shape.getAppearance().hasAlpha = true;
		// Uses the same 770/1 blend pair as makeCircle; only the non-additive case writes depth.
		if(additiveBlend)
		{
			shape.getAppearance().alphaSrc = 770;
			shape.getAppearance().alphaDest = 1;

			shape.getAppearance().depthBufferWriteEnable = false;
		}
		else
		{
			shape.getAppearance().depthBufferWriteEnable = true;
		}
		shape.getAppearance().CULL = false;
		return shape;
	}

	/**
	 * Sets in before the callback so a listener that queries isPannedIn already gets true.
	 */
	protected void onPanInDone()
	{
		in = true;
		if(listener != null)
		{
			listener.onPanInDone();
		}
	}

	protected void onPanOutDone()
	{
		in = false;
		if(listener != null)
		{
			listener.onPanOutDone();
		}
	}

	/**
	 * Both isPannedIn and isPannedOut return false while a pan is running.
	 */
	public boolean isPannedIn()
	{
		return in && action == stop;
	}

	public boolean isPannedOut()
	{
		return in == false && action == stop;
	}

	public boolean isPanningIn()
	{
		return action == panIn;
	}

	public boolean isPanningOut()
	{
		return action == panOut;
	}

	/**
	 * Moves the node straight to matIn without changing action or alpha, and marks the transform
	 * dirty so it is recomputed.
	 */
	public void setNodeMatrixIn()
	{
		node.getTransform().getLocalMatrix().set(matIn);
		 node.getTransform().dirty=true;
	}

	public void setNodeMatrixOut()
	{
		node.getTransform().getLocalMatrix().set(matOut);
		node.getTransform().dirty=true;
	}

	public void setPannedIn()
	{
		setPannedIn_dontNotifyListener();
		if(listener != null)
			listener.onPanInDone();
	}

	/**
	 * Calls panIn for its side effects, so in becomes true and onPanInStart still fires; only
	 * onPanInDone is skipped. It then forces the resting state with alpha 1 and the node set to
	 * matIn.
	 */
	public void setPannedIn_dontNotifyListener()
	{
		panIn();
		action = stop;
		alpha=1;
		node.getTransform().getLocalMatrix().set(matIn);
		 node.getTransform().dirty=true;
	}

	public void setPannedOut()
	{
		setPannedOut_dontNotifyListener();
		if(listener != null)
			listener.onPanOutDone();
	}
	
	/**
	 * Mirrors setPannedIn_dontNotifyListener: onPanOutStart still fires through panOut, then the
	 * node rests at matOut with alpha 0.
	 */
	public void setPannedOut_dontNotifyListener()
	{
		panOut();
		action = stop;
		alpha=0;
		node.getTransform().getLocalMatrix().set(matOut);
		 node.getTransform().dirty=true;
	}

	public Matrix getCurrentMat()
	{
		return currentMat;
	}

	public UIComponentListener getListener()
	{
		return listener;
	}

	public void setListener(UIComponentListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Compares the squared distance in x and y only, because both z values are zeroed, with a
	 * strict less-than. For example, a node at (10,0) and a HUD point at (13,4) give 25, which
	 * returns false for distanceSquared 25. The shared scratch vectors Cosmic.scratch1 and
	 * scratch2 are overwritten.
	 */
	public boolean isPointInside(int x, int y, float distanceSquared)
	{
		boolean out = false;
		if(node != null)
		{
			final Vector3f pos = Cosmic.scratch1;
			final Vector3f hudPos = Cosmic.scratch2;
			
			HUD.getHUDPosition(x, y, hudPos);
			
			pos.x = this.node.getTransform().getLocalMatrix().getTranslationX();
			pos.y = this.node.getTransform().getLocalMatrix().getTranslationY();
			hudPos.z = 0;
			pos.z = 0;
			pos.sub(hudPos);
			if(pos.lengthSquared() < distanceSquared)
			{
				out = true;
			}
		}
		
		return out;
	}
}
