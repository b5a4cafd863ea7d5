/*
 * A HUD button that hit-tests pointer coordinates, tracks press and release through the shared
 * UIComponent.focus, and swaps textures and blend mode to show its pressed and released states.
 * processPressed(x,y) takes focus on a hit, and processReleased(x,y) acts only for the button
 * holding focus, so a press must come before its release. The no-argument variants skip both hit
 * testing and focus. Each press or release goes to every registered listener as a UIButtonEvent.
 * makeCircleButton builds a textured quad node, wraps it, and fills in the textures, paths, type
 * and radius that the look methods read.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class UIButton extends UIComponent {
	
	/**
	 * Scratch vectors shared by all buttons. isOn overwrites both on each call, so their values
	 * hold only within one call.
	 */
	static final Vector2f pointerPosition = new Vector2f();
	static final Vector2f nodePosition = new Vector2f();
	
	public interface UIButtonListener {
		public void processEvent(UIButtonEvent ae);
	}
	
	/**
	 * An empty listener to subclass when only some events matter.
	 */
	public static class UIButtonListenerAdapter implements UIButtonListener {
		public void processEvent(UIButtonEvent ae) {			
		}
	}
	
	/**
	 * x and y are the pointer coordinates, or -1,-1 when the event comes from a variant without
	 * coordinates.
	 */
	public static class UIButtonEvent {
		public static final int PRESSED = 1;
		public static final int RELEASED = 2;
		public int id;
		public UIButton button;
		public int x,y;
		
		public UIButtonEvent(int id, UIButton button, int x, int y)
		{
			this.id = id;
			this.button = button;
			this.x = x;
			this.y = y;
		}
	}
	
	ArrayList<UIButtonListener> listeners;
	Texture texture;
	Texture texturePressed;
	float rectHeight;
	String texturePath, texturePathPressed;
	
	/**
	 * The type chooses the blend used by the look methods. NOTEXTURE also makes refreshTextures do
	 * nothing.
	 */
	public static final int STANDARD = 0;
	public static final int ADDITIVE = 1;
	public static final int NOTEXTURE = 2;
	
	int type = STANDARD;
	/**
	 * The radius for the circle hit test, or the half-width when rect is set.
	 */
	public float radius = 0.f;
	
	boolean toggleButton=false;
	boolean toggleOn=false;
	/**
	 * When false, pressing leaves the look unchanged, so callers can set it themselves.
	 */
	boolean setLookOnProcessPressedEnabled=true;
	boolean rect = false;
	
	public UIButton(Node node, int type) {
		super(node);
		
		listeners=new ArrayList<UIButtonListener>();
		this.type = type;
	}
	
	public UIButton(ShapeNode snode) {
		super(snode);
		
		listeners=new ArrayList<UIButtonListener>();
	}
	
	public void addListener(UIButtonListener al) {
		listeners.add(al);
	}
	
	/**
	 * The index loop re-reads the size on each pass, so a listener added during delivery is called
	 * in the same pass.
	 */
	public void deliverEvent(UIButtonEvent ae) {
		for (int i = 0; i < listeners.size(); i ++) {
			listeners.get(i).processEvent(ae);
		}
	}
	
	/**
	 * Converts screen coordinates to HUD space and tests them against the node's local
	 * translation.
	 */
	public boolean isOn(int x, int y)
	{
		HUD.getHUDPosition(x, y, pointerPosition);
		nodePosition.x = node.getTransform().getLocalMatrix().getTranslationX();
		nodePosition.y = node.getTransform().getLocalMatrix().getTranslationY();
		
		if(rect)
		{
			// The bounds are strict and treat radius and rectHeight as half-extents. A node at x=1
			// with radius 0.5 hits only for 0.5 < x < 1.5.
			if(pointerPosition.x < nodePosition.x + radius &&
			   pointerPosition.x > nodePosition.x - radius &&
			   pointerPosition.y < nodePosition.y + rectHeight &&
			   pointerPosition.y > nodePosition.y - rectHeight)
				return true;
		}
		else
		{
			// The pointer becomes an offset from the node and its squared length is compared with
			// radius squared. A radius of 0 never hits.
			pointerPosition.sub(nodePosition);
			if(pointerPosition.lengthSquared() < (getRadius() * getRadius()))
				return true;
		}
		
		return false;	
	}

	public UIComponent processPressed(int x, int y) {
		if(isOn(x, y) && isVisible())
		{
			System.out.println(hashCode() + " UIButton:processPressed " + this + " x: " + x + " y: " + y );
			
			if(setLookOnProcessPressedEnabled){
				setLookPressed();
			}

			// Any focused component is released first so it gets its release event. If this button
			// already held focus, it receives its own RELEASED before the new PRESSED.
			if(UIComponent.focus != null)
			{
				System.out.println("In processPressed of " + texturePath + " and previous focus is not null, calling processReleased on the focused component: " + UIComponent.focus);
				UIComponent.focus.processReleased(x, y);
			}
			UIComponent.focus = this;
				
			// Flips on every press, even for non-toggle buttons, and refreshTextures and
			// setLookAdditive pick their texture from this value.
			toggleOn = !toggleOn;

			// For toggle buttons this overrides the look set above, so a second press shows the
			// released texture.
			if(toggleButton && setLookOnProcessPressedEnabled){
				if(toggleOn){
					setLookPressed();
				}else{
					setLookReleased();
				}
			}
			
			deliverEvent(new UIButtonEvent(UIButtonEvent.PRESSED, this, x, y));
	
			return this;
		}
		return null;
	}
	
	public UIComponent processPressed()
	{	
		if(isVisible())
		{
			System.out.println(hashCode() + " UIButton:processPressed " + this);
			
			if(setLookOnProcessPressedEnabled){
				setLookPressed();
			}
			
			toggleOn = !toggleOn;
			
			if(toggleButton && setLookOnProcessPressedEnabled){
				if(toggleOn){
					setLookPressed();
				}else{
					setLookReleased();
				}
			}
						
			deliverEvent(new UIButtonEvent(UIButtonEvent.PRESSED, this, -1, -1));
	
			return this;
		}
		return null;
	}
	
	public UIComponent processReleased(int x, int y) {
		// Only the button that took focus on press handles the release. A focused button that is
		// invisible loses focus without sending an event.
		if(UIComponent.focus == this)
		{
			if(isVisible()){
				System.out.println(hashCode() + " UIButton:processReleased " + this );
				
				// Toggle buttons keep their look on release, because only a press flips it.
				if(!toggleButton){
					setLookReleased();
				}
				
				deliverEvent(new UIButtonEvent(UIButtonEvent.RELEASED, this, x, y));
				UIComponent.focus = null;
				return this;
			}
			UIComponent.focus = null;
		}
		return null;
	}
	
	public UIComponent processReleased() {
		
		
		// There is no focus check here, so this sends RELEASED whenever the button is visible.
		if(isVisible()){
			System.out.println(hashCode() + " UIButton:processReleased " + this );
			
			if(!toggleButton){
				setLookReleased();
			}
			
			deliverEvent(new UIButtonEvent(UIButtonEvent.RELEASED, this, -1, -1));
			return this;
		}
		return null;
	}
	
	/**
	 * Stores both textures and the paths that refreshTextures later uses, then applies the
	 * released look.
	 */
	public void initLook(int type,  Texture t, String texturePath, Texture tp, String texturePathPressed){
		this.type=type;
		this.texturePath=texturePath;
		this.texturePathPressed=texturePathPressed;
		texture = t;
		texturePressed = tp;
		initLook();
	}
	
	// alphaDest values: 1 = GL_ONE, 771 = GL_ONE_MINUS_SRC_ALPHA
	void initLook() {
		ShapeNode snode = getShapeNode();
		if(snode != null)
		{
			com.fentaria.jist3d.render.Shape s = snode.getShape();

			s.getAppearance().fogEnable=false;
			// ADDITIVE and STANDARD both use 771 at rest. NOTEXTURE keeps whatever alphaDest the
			// shape already has, and nothing happens unless the node is a ShapeNode.
			if (type == ADDITIVE) {
				s.getAppearance().alphaDest = 771;
			}
			else if (type == STANDARD) {
				s.getAppearance().alphaDest = 771;
				
			}
			
			s.getAppearance().textureStageState[0].texture = texture;
		}
	}
	
	public void setLookPressed(){
		ShapeNode snode = getShapeNode();
		if(snode != null)
		{
			com.fentaria.jist3d.render.Shape s = snode.getShape();

			// Only ADDITIVE changes its blend when pressed, switching to 1.
			if (type == ADDITIVE) {
				s.getAppearance().alphaDest = 1;
			}
			else if (type == STANDARD) {
				s.getAppearance().alphaDest = 771;
			}
			
			s.getAppearance().textureStageState[0].texture = texturePressed;
		}
	}
	
	public void setLookReleased(){
		ShapeNode snode = getShapeNode();
		if(snode != null)
		{
			com.fentaria.jist3d.render.Shape s = snode.getShape();

			if (type == ADDITIVE) {
				s.getAppearance().alphaDest = 771;
			}
			else if (type == STANDARD) {
				s.getAppearance().alphaDest = 771;
			}
			
			s.getAppearance().textureStageState[0].texture = texture;
		}
	}
	
	/**
	 * Sets the blend whatever the type is, then reapplies the texture that matches toggleOn.
	 */
	public void setLookAdditive(boolean isAdditive){
		ShapeNode snode = getShapeNode();
		if(snode != null){
			com.fentaria.jist3d.render.Shape s = snode.getShape();
			if (isAdditive) {
				s.getAppearance().alphaDest = 1;
			}else {
				s.getAppearance().alphaDest = 771;
			}
				
			if(toggleOn){
				s.getAppearance().textureStageState[0].texture = texturePressed;
			}else{
				s.getAppearance().textureStageState[0].texture = texture;
			}
		}
	}
	
	/**
	 * Fetches both textures again by their stored paths, then reapplies the look for the current
	 * toggleOn.
	 */
	public void refreshTextures(){
		if(type!=NOTEXTURE){
			texture =TextureManager.getTexture(texturePath);
			texturePressed = TextureManager.getTexture(texturePathPressed);
			if(toggleOn){
				setLookPressed();
			}else{
				setLookReleased();
			}
		}
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * Sets this button to a rectangular button instead of a circular one
	 * @param buttonRectWidth button width
	 * @param buttonRectHeight button height
	 */
	public void setRect(float buttonRectWidth, float buttonRectHeight) {
		// Switches isOn to the rectangle test. The two values are stored as the half-extents that
		// test compares against.
		rect = true;
		this.radius= buttonRectWidth;
		rectHeight = buttonRectHeight;
	}
	
	public boolean isRect(){
		return rect;
	}

	public void setRect(boolean rect) {
		this.rect = rect;
	}

	public float getRectHeight() {
		return rectHeight;
	}

	public void setRectHeight(float rectHeight) {
		this.rectHeight = rectHeight;
	}

	public float getRectWidth() {
		return radius;
	}

	public void setRectWidth(float rectRadius) {
		this.radius = rectRadius;
	}

	public void setToggleButton(boolean isToggleButton) {
		toggleButton=isToggleButton;
	}

	/**
	 * Unlike setToggleButton, this applies the matching look at once.
	 */
	public void setToggleOn(boolean on) {
		toggleOn=on;
		if(toggleOn){
			setLookPressed();
		}else{
			setLookReleased();
		}
	}

	public boolean isToggleOn() {
		return toggleOn;
	}
	
	public boolean isToggleButton(){
		return toggleButton;
	}

	public boolean isSetLookOnProcessPressedEnabled() {
		return setLookOnProcessPressedEnabled;
	}

	public void setSetLookOnProcessPressedEnabled(
			boolean setLookOnProcessPressedEnabled) {
		this.setLookOnProcessPressedEnabled = setLookOnProcessPressedEnabled;
	}	
	
	public ShapeNode getShapeNode()
	{
		// Every look method does nothing when this returns null.
		return ((node instanceof ShapeNode) ? (ShapeNode) node : null);
	}
	
	public static UIButton makeCircleButton(float radius) {
		// Uses the same texture for both states, ADDITIVE blending and white vertex colours.
		return makeCircleButton(radius, UIComponent.defaultCircleTexture, UIComponent.defaultCircleTexture, UIButton.ADDITIVE, null, null);
	}
	
	public static UIButton makeCircleButton(float radius, String textureName, int type, float[] rgba1, float[] rgba2)
	{
		return makeCircleButton(radius, textureName, textureName, type, rgba1, rgba2);
	}
	
	public static UIButton makeCircleButton(float radius, String textureName, String textureNamePressed, int type, float[] rgba1, float[] rgba2)
	{
		String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,textureName,false));
		Texture texture=TextureManager.getTexture(texturePath);
		
		String texturePathPressed = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,textureNamePressed,false));
		Texture texturePressed =TextureManager.getTexture(texturePathPressed);
		
		Shape quad = null;
		
		// When rgba1 is given, rgba2 must also be given, since both are read. The quad side is
		// 2*radius, so a radius of 0.1 gives a 0.2 square matching the circle test.
		if(rgba1!=null){
		
			quad = makeGradientQuad(2.0f*radius, 2.0f*radius,
		    		rgba1[0], rgba1[1], rgba1[2], rgba1[3], 
		    		rgba2[0], rgba2[1], rgba2[2], rgba2[3], type != UIButton.ADDITIVE);
		}else{
			quad = makeGradientQuad(2.0f*radius, 2.0f*radius,
		    		1f, 1f, 1f, 1f, 
		    		1f, 1f, 1f, 1f, type != UIButton.ADDITIVE);
		}
	
		quad.getAppearance().initSimpleSingleTexture(texture);
		quad.getAppearance().depthBufferWriteEnable=false;
		quad.getAppearance().fogEnable=false;
		
		ShapeNode sNode = new ShapeNode("CircleButton: " + textureName,quad);
		
		UIButton uiOut = new UIButton(sNode);
		
		// The fields are set directly, then initLook applies the released texture and the blend
		// for this type.
		uiOut.type = type;
		uiOut.setRadius(radius);
		uiOut.texture = texture;
		uiOut.texturePressed = texturePressed;
		uiOut.texturePath = texturePath;
		uiOut.texturePathPressed = texturePathPressed;
		uiOut.initLook();
		
		return uiOut;
	}
	
	public String toString()
	{
		// A button without a texture, such as one of type NOTEXTURE, has no file name to print.
		if(texture != null) {
			return "UIButton{" +
		               "texture=" + texture.getFileName() +
		              ", toggleButton=" + toggleButton +
		              ", toggleOn=" + toggleOn +
		               '}';
		} else {
			return "UIButton{NOTEXTURE, toggleButton=" + toggleButton +
            ", toggleOn=" + toggleOn +
            '}';
		}
	}

}
