/*
 * Puts an image on the HUD by building a CosmicUIImage on demand and removes it again later.
 * show() does nothing while an image is held. remove() detaches the image from the HUD and drops
 * it, so the next show() builds a fresh one. The texture path and scale are read only inside
 * show(), so they must be set before it is called.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Camera;

public class SplashScreen{

	String texturePath = "textures/splashscreen.png";
	CosmicUIImage splashScreen = null;
	float scaleX=1.0f;
	float scaleY=1.0f;
	
	public SplashScreen(){
		
	}
	
	public SplashScreen(String texturePathIn){
		texturePath=texturePathIn;
	}
	
	public void show(){
		if(splashScreen==null){
			splashScreen = new CosmicUIImage("SplashScreen");
			// The in and out positions are equal, at the camera's near clip distance along -z, so
			// panning between them does not move the image.
			splashScreen.matInPos.set(0, 0, -Camera.nearClip);
			splashScreen.matOutPos.set(0, 0, -Camera.nearClip);
			splashScreen.matInScaleX = splashScreen.matOutScaleX = scaleX;
			splashScreen.matInScaleY = splashScreen.matOutScaleY = scaleY;

			splashScreen.quadTexture = texturePath;
			splashScreen.quadHasAlpha = true;
			splashScreen.initialize();

			Appearance splashScreenAppearance = splashScreen.getQuad().getShape().getAppearance();
			// These appearance settings come after initialize(), because that call creates the
			// quad and its texture.
			splashScreenAppearance.alphaTestValue = 0.0f;
			splashScreenAppearance.textureStageState[0].texture.mipmapped =false;
			// 9729 = GL_LINEAR
			splashScreenAppearance.textureStageState[0].texture.minFilter = 9729;
			splashScreenAppearance.textureStageState[0].texture.magFilter = 9729;

			// The component starts panning in before it is added to the HUD.
			splashScreen.getComponent().panIn();
			RenderComponentManager.inst.getHUD().addComponent(splashScreen.getComponent());
		}
	}
	
	public void remove(){
		if(splashScreen!=null){
			RenderComponentManager.inst.getHUD().removeComponent(splashScreen.getComponent());
			splashScreen = null;
		}
	}

	public CosmicUIImage getSplashScreen() {
		return splashScreen;
	}

	public void setSplashScreen(CosmicUIImage splashScreenIn) {
		splashScreen = splashScreenIn;
	}

	public String getTexturePath() {
		return texturePath;
	}

	public void setTexturePath(String texturePathIn) {
		texturePath = texturePathIn;
	}
	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleYIn) {
		scaleY = scaleYIn;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float setScaleXIn) {
		scaleX = setScaleXIn;
	}
}
