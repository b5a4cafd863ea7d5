package com.fentaria.cosmic.UI;

import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * Serializable description of one HUD element. The public fields are what a UI layout file stores:
 * the name used by CosmicUIContainer.find, and the "in" and "out" poses the element pans between.
 * Positions are HUD coordinates (x in -HUD.hudExtentsX..HUD.hudExtentsX, y in -1..1, z a HUD layer
 * such as -Camera.nearClip), rotations are Euler angles in degrees, scales apply to x and y.
 * <p>
 * initialize() builds the runtime part, which is never serialized: the scene node {@link #root}
 * and the {@link UIComponent} that moves it. Subclasses build their own root (and, for buttons and
 * containers, their own UIComponent) and then call initializeUIComponent() and notifyInitialized().
 * </p>
 */
public class CosmicUIComponent implements Serializable
{
	static final long			serialVersionUID	= 1L;

	public String				name				= "CosmicUIComponent_NoName";

	/** Pose when panned in. */
	public Vector3f				matInPos			= new Vector3f();
	public Vector3f				matInRot			= new Vector3f();
	public float				matInScaleX			= 1;
	public float				matInScaleY			= 1;

	/** Pose when panned out. */
	public Vector3f				matOutPos			= new Vector3f();
	public Vector3f				matOutRot			= new Vector3f();
	public float				matOutScaleX		= 1;
	public float				matOutScaleY		= 1;

	/** Scene node of this element; null until initialize(). */
	public transient Node		root				= null;

	/** Runtime HUD component moving root; null until initialize(). */
	transient UIComponent		component			= null;

	public CosmicUIComponent()
	{
	}

	/**
	 * Copies the description and shares the runtime node and component of other (the references
	 * are copied, not the objects).
	 */
	public void set(CosmicUIComponent other)
	{
		this.name = other.name;
		this.matInPos.set(other.matInPos);
		this.matInRot.set(other.matInRot);
		this.matInScaleX = other.matInScaleX;
		this.matInScaleY = other.matInScaleY;
		this.matOutPos.set(other.matOutPos);
		this.matOutRot.set(other.matOutRot);
		this.matOutScaleX = other.matOutScaleX;
		this.matOutScaleY = other.matOutScaleY;
		this.root = other.root;
		this.component = other.component;
	}

	/**
	 * Builds an empty root node, its UIComponent, and puts it in the panned out pose. Throws when
	 * already initialized; clear() first to build again.
	 */
	public void initialize()
	{
		if (root != null) { throw new java.lang.RuntimeException("Initializing CosmicUIComponent with a none null root: "
			+ root); }
		root = new Node(name, new Transform());
		initializeUIComponent();
		notifyInitialized();
	}

	/**
	 * Creates a plain UIComponent on root unless a subclass already made one, then loads its matIn
	 * and matOut from the pose fields and gives it the default listener (shown when a pan in starts,
	 * hidden when a pan out ends).
	 */
	public void initializeUIComponent()
	{
		if (component == null)
		{
			component = new UIComponent(root);
		}
		buildMatrix(component.matIn, matInPos, matInRot, matInScaleX, matInScaleY);
		buildMatrix(component.matOut, matOutPos, matOutRot, matOutScaleX, matOutScaleY);
		component.setListener(new UIComponent.UIComponentDefaultListener(component));
	}

	/**
	 * Called last by initialize(): the finished component starts panned out and stopped, with root
	 * on the matOut pose. No listener done callback is fired.
	 */
	public void notifyInitialized()
	{
		if (component != null)
		{
			component.setPannedOut_dontNotifyListener();
		}
	}

	/**
	 * Drops the runtime node and component. The description fields stay.
	 */
	public void clear()
	{
		root = null;
		component = null;
	}

	/**
	 * The base element has no texture of its own; subclasses reload theirs.
	 */
	public void refreshTextures()
	{
	}

	/**
	 * @return the runtime component, or null before initialize().
	 */
	public UIComponent getComponent()
	{
		return component;
	}

	/**
	 * Moves root to a screen position in pixels (converted with HUD.getHUDPosition). Only x and y
	 * change; z stays on the element's layer. A running pan overwrites this on its next update.
	 */
	public void setPosition(int x, int y)
	{
		if (root != null)
		{
			final Vector3f hudPos = new Vector3f();
			HUD.getHUDPosition(x, y, hudPos);
			final Matrix local = root.getTransform().getLocalMatrix();
			local.setTranslation(hudPos.x, hudPos.y, local.getTranslationZ());
			root.getTransform().dirty = true;
		}
	}

	/**
	 * Same order as CosmicUIImage.refreshQuadTransform: rotation (degrees to radians), scale, then
	 * translation.
	 */
	private static void buildMatrix(Matrix out, Vector3f pos, Vector3f rotDegrees, float scaleX, float scaleY)
	{
		final Vector3f rot = new Vector3f((float) Math.toRadians(rotDegrees.x), (float) Math.toRadians(rotDegrees.y),
			(float) Math.toRadians(rotDegrees.z));
		out.setIdentity();
		out.setRotation(rot);
		out.setScale(scaleX, scaleY, 1);
		out.setTranslation(pos);
	}
}
