/*
 * Shows one HUD quad, either textured from quadTexture or flat-coloured from quadColor and
 * quadColorAlpha, under its own root node. initialize() builds the root, creates the quad, applies
 * its appearance and transform, and only then runs initializeUIComponent and notifyInitialized.
 * The public fields are the serialized settings. They reach the live quad only through
 * refreshQuadAppearance, refreshQuadTransform or a fresh initialization.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.KeyValueCapsule;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

import java.io.ObjectInputStream;

import javax.microedition.khronos.opengles.GL10;

public class CosmicUIImage extends CosmicUIComponent
{
	static final long	serialVersionUID		= -8300984683404447836L;

	/**
	 * Built by initializeQuad and dropped by clear. It is transient, so it is null after
	 * deserialization until the component is initialized again.
	 */
	transient ShapeNode									quad									= null;
	transient ShapeNode.ShapeNodePreDrawDelegate	quadPreDraw						= null;

	public boolean											quadGeometryIndicesReversed		= false;
	public String										quadTexture						= null;
	public boolean										quadTextureFlippedY				= true;
	public float										quadTextureUVScale				= 1.0f;
	public boolean										quadHasAlpha					= false;
	public Vector3f										quadColor						= new Vector3f(1, 1, 1);
	public float										quadColorAlpha					= 1;
	public boolean										quadDepthBufferWriteEnable		= true;
	public float										quadScaleX						= 1;
	public float										quadScaleY						= 1;
	public Vector3f										quadRot							= new Vector3f();
	public Vector3f										quadPos							= new Vector3f();

	public CosmicUIImage(String name)
	{
		this.name = name;
	}

	public CosmicUIImage(String name, String imagePath, float x, float y, float z, float scaleX, float scaleY,
		boolean hasAlpha)
	{
		this.name = name;
		matInPos.set(x, y, z);
		matOutPos.set(x, y, z);
		matInScaleX = scaleX;
		matInScaleY = scaleY;
		matOutScaleX = scaleX;
		matOutScaleY = scaleY;
		quadTexture = imagePath;
		quadHasAlpha = hasAlpha;
	}

	public CosmicUIImage()
	{
		this("CosmicUIImage_NoName");
	}

	/**
	 * The quad node and pre-draw delegate are shared by reference, while the vectors are copied
	 * into this object's own instances.
	 */
	public void set(CosmicUIImage other)
	{
		super.set(other);
		this.quad = other.quad;
		this.quadPreDraw = other.quadPreDraw;
		this.quadTexture = other.quadTexture;
		this.quadTextureFlippedY = other.quadTextureFlippedY;
		this.quadTextureUVScale = other.quadTextureUVScale;
		this.quadHasAlpha = other.quadHasAlpha;
		this.quadDepthBufferWriteEnable = other.quadDepthBufferWriteEnable;
		this.quadScaleX = other.quadScaleX;
		this.quadScaleY = other.quadScaleY;
		this.quadRot.set(other.quadRot);
		this.quadPos.set(other.quadPos);
		this.quadGeometryIndicesReversed = other.quadGeometryIndicesReversed;
		this.quadColor.set(other.quadColor);
		this.quadColorAlpha = other.quadColorAlpha;
	}

	@Override
	public void refreshTextures()
	{
		super.refreshTextures();
		if (quad != null)
			if (quadTexture != null)
			{
				// The texture is first written through TextureLoader, and the path it returns is
				// the key used to fetch the managed texture bound to stage 0 of the quad.
				String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, quadTexture,
					quadTextureFlippedY));
				Texture texture = TextureManager.getTexture(texturePath);
				quad.shape.appearance.textureStageState[0].texture = texture;
			}
	}

	@Override
	public void clear()
	{
		super.clear();
		quad = null;
		quadPreDraw = null;
	}

	/**
	 * Root and quad exist before initializeUIComponent and notifyInitialized run.
	 */
	@Override
	public void initialize()
	{
		initializeRootNode();
		initializeUIComponent();
		notifyInitialized();
	}

	protected void initializeRootNode()
	{
		// An existing root makes this throw, so nodes are built only once per root.
		if (root != null) { throw new java.lang.RuntimeException("Initializing CosmicUIImage with a none null root: "
			+ root); }
		root = new Node(name, new Transform());
		quad = initializeQuad();
		// Appearance and transform are applied after quad is assigned, because both refresh
		// methods do nothing while quad is null.
		refreshQuadAppearance();
		refreshQuadTransform();
		root.addChild(quad);
	}

	ShapeNode initializeQuad()
	{
		ShapeNode shapeNode;
		// A texture path gives a textured quad from ShapeFactory. Without one, the quad is built
		// from quadColor and quadColorAlpha alone.
		if (quadTexture != null)
		{
			shapeNode = ShapeFactory.makeTexturedQuadShapeNode(name, quadTexture, quadTextureFlippedY, quadTextureUVScale,
				quadGeometryIndicesReversed);
		}
		else
		{
			shapeNode =
				new ShapeNode(name, GeoUtils.makeQuad(name, quadColor, quadColorAlpha, 1, null, quadTextureUVScale,
					quadGeometryIndicesReversed));
		}
		if (quadPreDraw != null)
		{
			shapeNode.setPreDrawDelegate(quadPreDraw);
		}
		shapeNode.getShape().getAppearance().fogEnable = false;
		return shapeNode;
	}

	public ShapeNode getQuad()
	{
		return quad;
	}

	/**
	 * Stores the delegate for a later initializeQuad and, if the quad already exists, applies it
	 * at once.
	 */
	public void setQuadPreDraw(ShapeNode.ShapeNodePreDrawDelegate snodePreDraw)
	{
		this.quadPreDraw = snodePreDraw;
		if (quad != null)
		{
			quad.setPreDrawDelegate(snodePreDraw);
		}
	}

	/**
	 * Deserializes one instance, and any I/O, class or cast failure is rethrown unchecked. The
	 * returned object has a null quad until initialized.
	 */
	public static CosmicUIImage load(String filePath)
	{
		System.out.println("Load CosmicUIImage from " + filePath);
		CosmicUIImage comp;
		CosmicResource resource = new CosmicResource(filePath);
		try
		{
			ObjectInputStream in = new ObjectInputStream(resource.getStream());
			try
			{
				comp = (CosmicUIImage) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return comp;
	}

	/**
	 * Each missing key keeps the current value. quadColor, quadRot and quadPos are not read, and
	 * the quad is untouched, so a refresh or reinitialization is needed for the values to show.
	 */
	public void refreshParams(KeyValueCapsule params)
	{
		name = params.getString("name", name);
		quadTexture = params.getString("quadTexture", quadTexture);
		quadTextureFlippedY = params.getBoolean("quadTextureFlippedY", quadTextureFlippedY);
		quadTextureUVScale = params.getFloat("quadTextureUVScale", quadTextureUVScale);
		quadHasAlpha = params.getBoolean("quadHasAlpha", quadHasAlpha);
		quadDepthBufferWriteEnable = params.getBoolean("quadDepthBufferWriteEnable", quadDepthBufferWriteEnable);
		quadScaleX = params.getFloat("quadScaleX", quadScaleX);
		quadScaleY = params.getFloat("quadScaleY", quadScaleY);
		quadGeometryIndicesReversed = params.getBoolean("quadGeometryIndicesReversed", quadGeometryIndicesReversed);
		quadColorAlpha = params.getFloat("quadColorAlpha", quadColorAlpha);
	}

	public void refreshQuadTransform()
	{
		if (quad != null)
		{
			// Cosmic.scratch1 is a shared scratch vector, so its contents are overwritten here.
			Vector3f rot = Cosmic.scratch1;
			rot.set((float) Math.toRadians(quadRot.x), (float) Math.toRadians(quadRot.y), (float) Math.toRadians(quadRot.z));
			quad.getTransform().getLocalMatrix().setRotation(rot);
			quad.getTransform().getLocalMatrix().setScale(quadScaleX, quadScaleY, 1);
			// Example: with hudExtentsX 1.5, quadPos.x 0.5 places the quad at x 0.75. y is
			// multiplied by hudExtentsY, which is 1.
			quad.getTransform().getLocalMatrix()
				.setTranslation(HUD.hudExtentsX * quadPos.x, quadPos.y * HUD.hudExtentsY, quadPos.z);
			quad.getTransform().dirty = true;
		}
	}

	public void refreshQuadAppearance()
	{
		if (quad != null)
		{
			quad.shape.appearance.color[0] = quadColor.x;
			quad.shape.appearance.color[1] = quadColor.y;
			quad.shape.appearance.color[2] = quadColor.z;
			quad.shape.appearance.color[3] = quadColorAlpha;
			quad.getShape().getAppearance().hasAlpha = quadHasAlpha;
			quad.getShape().getAppearance().depthBufferWriteEnable = quadDepthBufferWriteEnable;
		}
	}
}
