package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.input.InputManager;
import com.fentaria.jist3d.render.Camera;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public final class HUD
{
	public static final float							hudExtentsY			= 1;

	/* HUD extents control calculation */
	public static float									scaleFOV			= (float) Math.tan(Math.toRadians(Camera.fieldOfView * 0.5f));
	public static float									hudExtentsX			= CosmicEngine.ASPECT_RATIO;
	/* width modifier */
	private static float								widthModifier		= 1;
	
	/*frames per second*/
	public static int fps = 0;

	/* HUD Entity data */
	private Entity										hudEntity			= null;

	/* HUD root node and camera information */
	private final Node									hudRoot				= new Node("HUD", new Transform());
	private CameraBehavior								hudCameraBehavior	= null;

	/* hud can handle input */
	private InputManager.InputClient									inputHandler		= null;

	/*components*/
	private List<UIComponent> components = new ArrayList<UIComponent>();
	
	/*fps counter*/
	long prevTime = 0;
	double timer = 0.0;
	int fpsCounter = 0;
	
	public static final void printHUDInfo()
	{
		System.out.println("scaleFOV: " + scaleFOV);
		System.out.println("hudExtentsX: " + hudExtentsX);
		System.out.println("hudExtentsY: " + hudExtentsY);
		System.out.println("widthModifier: " + widthModifier);
		System.out.println("screen width: " + CosmicEngine.SCREEN_WIDTH);
		System.out.println("screen height: " + CosmicEngine.SCREEN_HEIGHT);
		System.out.println("aspect ratio: " + CosmicEngine.ASPECT_RATIO);
	}
	
	public static final float[] generateHUDZLayers(int numberOfLayers, float step)
	{
		float[] arr = new float[numberOfLayers];
		int i = numberOfLayers - 1;
		arr[i] = -Camera.nearClip;
		while (i > 0)
		{
			i--;
			arr[i] = arr[i + 1] - step;
		}
		return arr;
	}
	
	public static void setWidthModifier(float modifier)
	{
		widthModifier = modifier;
	}
	
	public static float getWidthModifier()
	{
		return widthModifier;
	}
	
	public static void updateAspectRatioAndFieldOfView()
	{
		scaleFOV = (float) Math.tan(Math.toRadians(Camera.fieldOfView * 0.5f));
		hudExtentsX = CosmicEngine.ASPECT_RATIO * widthModifier;
	}
	
	/**
	 * Instantiate a new HUD.
	 */
	public HUD()
	{
		updateAspectRatioAndFieldOfView();
		final Matrix mat2 = new Matrix();
		hudRoot.setTransformMatrix(new Transform(mat2));
	}
	
	public void addComponent(final UIComponent comp)
	{
		if (comp == null)
			throw new InvalidParameterException("Parameter is NULL");
		if (comp instanceof UIContainer) {
			if (comp.node != null)
			{
				hudRoot.addChild(comp.node);
				components.add(comp);
			}
			final List<UIComponent> list = ((UIContainer) comp).components;
			final int size = list.size();
			for (int i = 0; i < size; i++)
			{
				addComponent(list.get(i));
			}
		} else {
			hudRoot.addChild(comp.node);
			components.add(comp);
		}
		hudRoot.calculateWorldBounds();
	}
	
	public void removeComponent(final UIComponent comp)
	{
		if (comp == null)
			throw new InvalidParameterException("Parameter is NULL");
		if (comp instanceof UIContainer) {
			if (comp.node != null)
			{
				hudRoot.removeChild(comp.node);
				components.remove(comp);
			}
			final List<UIComponent> list = ((UIContainer) comp).components;
			final int size = list.size();
			for (int i = 0; i < size; i++)
			{
				removeComponent(list.get(i));
			}
		} else {
			hudRoot.removeChild(comp.node);
			components.remove(comp);
		}
		hudRoot.calculateWorldBounds();
	}
	
	public int getComponentCount()
	{
		return components.size();
	}
	
	public UIComponent getComponent(final int ind)
	{
		return components.get(ind);
	}
	
	public void clearComponents()
	{
		for (int i = 0; i < components.size(); i++)
		{
			if (components.get(i).node != null)
				components.get(i).node.removeFromParent();
		}
		components.clear();
	}
	
	/**
	 * Creates the hud entity containing all the right stuff.
	 *
	 * @param camB  the cam b
	 */
	public void initHUDEntity(CameraBehavior camB)
	{
		if (hudEntity == null)
		{
			hudEntity = new Entity("HUD");
			final RenderComponentSceneGraph rcsg = new RenderComponentSceneGraph(hudRoot);
			hudEntity.addComponent(RenderComponent.class, rcsg);
			hudEntity.addComponent(HUDComponent.class, new HUDComponent(new CosmicUIContainer("CosmicHUD")));
		}
		// A new entity, or one that removeHUDEntity took out, is (re)added.
		if (!hudEntity.isLive())
		{
			EntityManager.inst.addEntity(hudEntity);
		}
		setCameraBehavior(camB);
	}

	/**
	 * Removes the hud entity.
	 */
	public void removeHUDEntity()
	{
		if (hudEntity != null)
		{
			hudEntity.removeFromParent();
		}
	}

	/**
	 * Gets the entity.
	 *
	 * @return the entity
	 */
	public Entity getEntity()
	{
		return hudEntity;
	}

	/**
	 * counter for fps and next frame
	 */
	private void fpsCounter()
	{
		fpsCounter++;
		final long time = System.nanoTime();
		final long delta = prevTime == 0 ? 0 : time - prevTime;
		prevTime = time;
		final double deltaTime = delta / 1000000000.0;
		timer += deltaTime;
		if (timer > 1.0)
		{
			timer = 0.0;
			System.out.print("FPS: ");
			System.out.println(Integer.toString(fpsCounter));
			fps = fpsCounter;
			fpsCounter = 0;
		}
	}
	
	public void update()
	{
		if (Cosmic.printFPS)
			fpsCounter();
		
		/* keep the HUD in front of the render camera when a camera behavior is set */
		if (hudCameraBehavior != null)
		{
			RenderComponentManager.inst.getCamera().getCameraMatrix(hudRoot.getTransform().getLocalMatrix());
			hudRoot.transform.getLocalMatrix().setScale(Camera.nearClip * scaleFOV, Camera.nearClip * scaleFOV, 1);
			hudRoot.transform.dirty = true;
			hudRoot.flattenHierarchy();
		}
		
		for (int i = 0; i < components.size(); i++)
		{
			components.get(i).update(1f/30f);
		}
	}
	
	/**
	 * Converts pixel coordinates to hud coordinates.
	 *
	 * @param x the x
	 * @param y the y
	 * @param out the out
	 */
	public static void getHUDPosition(final float x, final float y, final Vector2f out)
	{
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - y / CosmicEngine.SCREEN_HEIGHT;
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= hudExtentsX * 2 * (1 / widthModifier);
		out.y *= 2 * hudExtentsY;
	}
	
	/**
	 * Converts pixel coordinates to hud coordinates.
	 *
	 * @param x the x
	 * @param y the y
	 * @param out the out
	 */
	public static void getHUDPosition(final float x, final float y, final Vector3f out)
	{
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - y / CosmicEngine.SCREEN_HEIGHT;
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= hudExtentsX * 2 * (1 / widthModifier);
		out.y *= 2 * hudExtentsY;
	}
	
	/**
	 * Converts pixel coordinates to hud coordinates without scaling for HUD extents
	 *
	 * @param x the x
	 * @param y the y
	 * @param out the out
	 */
	public static void getHUDPositionRaw(final float x, final float y, final Vector3f out)
	{
		out.x = x / CosmicEngine.SCREEN_WIDTH;
		out.y = 1 - y / CosmicEngine.SCREEN_HEIGHT;
		out.x -= 0.5f;
		out.y -= 0.5f;
		out.x *= 2;
		out.y *= 2;
	}
	
	/**
	 * Checks to see if the mouse is over a HUD square.
	 *
	 * @param screenX the screen x
	 * @param screenY the screen y
	 * @param worldX the world x
	 * @param worldY the world y
	 * @param halfWidth the half width
	 * @return the boolean
	 */
	public static boolean isHUDPointerOnSquare(final int screenX, final int screenY, final float worldX, final float worldY, final float halfWidth)
	{
		final Vector3f pointerPosition = Cosmic.scratch1;
		getHUDPosition(screenX, screenY, pointerPosition);
		final float minX = worldX - halfWidth;
		final float maxX = worldX + halfWidth;
		final float minY = worldY - halfWidth;
		final float maxY = worldY + halfWidth;
		if (pointerPosition.x < maxX && pointerPosition.x > minX && pointerPosition.y < maxY && pointerPosition.y > minY)
			return true;
		return false;
	}
	
	/**
	 * Checks to see if the mouse is over a HUD circle.
	 *
	 * @param x the x
	 * @param y the y
	 * @param worldX the world x
	 * @param worldY the world y
	 * @param radius the radius
	 * @return the boolean
	 */
	public static boolean isHUDPointerOnCircle(final int x, final int y, final float worldX, final float worldY, final float radius)
	{
		final Vector3f pointerPosition = Cosmic.scratch1;
		final Vector3f nodePosition = Cosmic.scratch2;
		nodePosition.z = pointerPosition.z = 0;
		getHUDPosition(x, y, pointerPosition);
		nodePosition.x = worldX;
		nodePosition.y = worldY;
		pointerPosition.sub(nodePosition);
		return pointerPosition.lengthSquared() < radius * radius;
	}
	
	/**
	 * Gets the hud root.
	 *
	 * @return the hud root
	 */
	public Node getHudRoot()
	{
		return hudRoot;
	}
	
	/**
	 * Sets the HUD camera behavior. Used for moving HUD around.
	 *
	 * @param camB the new camera behavior
	 */
	public void setCameraBehavior(CameraBehavior camB)
	{
		hudCameraBehavior = camB;
	}
	
	/**
	 * Input released.
	 *
	 * @param xMouse the x mouse
	 * @param yMouse the y mouse
	 */
	public void processReleased(int xMouse, int yMouse)
	{
		for (int i = 0; i < components.size(); i++)
		{
			UIComponent comp = components.get(i);
			if (comp.isVisible())
				components.get(i).processReleased(xMouse, yMouse);
		}
	}
	
	public void processPressed(int xMouse, int yMouse)
	{
		final int size = components.size();
		for (int i = 0; i < size; i++)
		{
			UIComponent comp = components.get(i);
			if (comp.isVisible())
				components.get(i).processPressed(xMouse, yMouse);
		}
	}

	/**
	 * @return the inputClient
	 */
	public InputManager.InputClient getInputHandler()
	{
		return inputHandler;
	}

	/**
	 * @param inputHandler
	 *           the inputHandler to set
	 */
	public void setInputHandler(InputManager.InputClient inputHandler)
	{
		this.inputHandler = inputHandler;
	}
	
}
