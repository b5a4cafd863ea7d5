/*
 * Adds a text label, drawn by a TextParticleGroup, under the same root as the optional image quad.
 * During initialization the quad is built only when quadTexture is set and the text group only
 * when text is set, so either child may be absent. Text colour, count, area size and depth flag
 * are read only when the group is built, while refreshTextTransform can reapply position, rotation
 * and scale later.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.CosmicResource;
import com.fentaria.vecmath.Vector3f;

import java.io.ObjectInputStream;

public class CosmicUILabel extends CosmicUIImage
{
	static final long			serialVersionUID					= 2609696770024781140L;

	/**
	 * Null unless text was set at initialization. It is transient, so it is absent after load.
	 */
	transient TextParticleGroup	textPG								= null;

	public String				text								= null;
	public float				textColorR							= 1f;
	public float				textColorG							= 1f;
	public float				textColorB							= 1f;
	public int					textCount							= 20;
	public boolean				textDepthBufferWriteEnable			= true;
	public float				textScaleX							= 1.f;
	public float				textScaleY							= 1.f;
	public Vector3f				textRot								= new Vector3f();
	public Vector3f				textPos								= new Vector3f();
	public float				textAreaWidth						= 1000;
	public float				textAreaHeight						= 500;

	public CosmicUILabel(String name)
	{
		this.name = name;
	}

	public CosmicUILabel()
	{
		this("CosmicUILabel_NoName");
	}

	/**
	 * Shares the other label's text group by reference and copies the vectors into its own
	 * instances.
	 */
	public void set(CosmicUILabel other)
	{
		super.set(other);
		this.textPG = other.textPG;
		this.text = other.text;
		this.textColorR = other.textColorR;
		this.textColorG = other.textColorG;
		this.textColorB = other.textColorB;
		this.textCount = other.textCount;
		this.textDepthBufferWriteEnable = other.textDepthBufferWriteEnable;
		this.textScaleX = other.textScaleX;
		this.textScaleY = other.textScaleY;
		this.textRot.set(other.textRot);
		this.textPos.set(other.textPos);
		this.textAreaWidth = other.textAreaWidth;
		this.textAreaHeight = other.textAreaHeight;
	}

	@Override
	public void clear()
	{
		super.clear();
		this.textPG = null;
	}

	@Override
	public void refreshTextures()
	{
		super.refreshTextures();
		if (textPG != null)
			textPG.refreshTexture();
	}

	@Override
	protected void initializeRootNode()
	{
		if (root != null) { throw new java.lang.RuntimeException("Initializing CosmicUILabel with a none null root: "
			+ root); }
		// Calling super works because root is still null, so its own check passes.
		if (quadTexture != null)
			super.initializeRootNode();
		else
		{
			root = new Node(name, new Transform());
			quad = null;
		}
		if (text != null)
		{
			initializeTextParticleGroup();
			// The group's shape node becomes a child of root beside the quad, if there is one.
			root.addChild(textPG.getShapeNode());
		}
		else textPG = null;
	}

	void initializeTextParticleGroup()
	{
		// Font paths and font come from ShapeFactory defaults. The colour and textCount fixed here
		// do not follow later field edits.
		textPG =
			ShapeFactory.makeTextParticleGroup(ShapeFactory.defaultFontImagePath, ShapeFactory.defaultFontDataPath,
				ShapeFactory.getDefaultFont(), textColorR, textColorG, textColorB, textCount, 1.f, 1.f);
		textPG.setText(text);
		textPG.textAreaWidth = textAreaWidth;
		textPG.textAreaHeight = textAreaHeight;
		textPG.getShapeNode().getShape().getAppearance().depthBufferWriteEnable = textDepthBufferWriteEnable;
		textPG.getShapeNode().getShape().getAppearance().fogEnable = false;
		refreshTextTransform();
	}

	public TextParticleGroup getTextPG()
	{
		return textPG;
	}

	public static CosmicUILabel load(String filePath)
	{
		System.out.println("Load CosmicUILabel from " + filePath);
		CosmicUILabel comp;
		CosmicResource resource = new CosmicResource(filePath);
		try (ObjectInputStream in = new ObjectInputStream(resource.getStream()))
		{
			comp = (CosmicUILabel) in.readObject();
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return comp;
	}

	/**
	 * Needs textPG, so call it only after initialization with non-null text. Angles are degrees
	 * converted to radians, and x and y scale by the HUD extents, e.g. textPos.y 0.5 gives 0.5.
	 */
	public void refreshTextTransform()
	{
		Vector3f rot = Cosmic.scratch1;
		rot.set((float) Math.toRadians(textRot.x), (float) Math.toRadians(textRot.y), (float) Math.toRadians(textRot.z));
		textPG.getShapeNode().getTransform().getLocalMatrix().setRotation(rot);
		textPG.getShapeNode().getTransform().getLocalMatrix().setScale(textScaleX, textScaleY, 1);
		textPG.getShapeNode().getTransform().getLocalMatrix()
			.setTranslation(HUD.hudExtentsX * textPos.x, textPos.y * HUD.hudExtentsY, textPos.z);
	}
}
