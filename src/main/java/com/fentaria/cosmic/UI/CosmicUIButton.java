package com.fentaria.cosmic.UI;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.ShapeNode;
import com.fentaria.tools.TextureLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * Button element of a UI layout. initialize() builds a textured quad and the {@link UIButton}
 * around it: a circle of buttonRadius (quad 2 x buttonRadius wide and high), or, with buttonRect,
 * a rectangle of half extents buttonRectWidth and buttonRectHeight. The hit test uses the same
 * sizes in HUD units. buttonToggle makes it a toggle button. Listeners are added in code through
 * getButton().
 */
public class CosmicUIButton extends CosmicUIComponent
{
	static final long	serialVersionUID		= 1L;

	/** Released look; null builds a button without texture (UIButton.NOTEXTURE). */
	public String		buttonTexture			= null;
	/** Pressed look; null uses buttonTexture. */
	public String		buttonTexturePressed	= null;
	/** UIButton.STANDARD or UIButton.ADDITIVE (pressed look blends additively). */
	public int			buttonType				= UIButton.STANDARD;
	public float		buttonRadius			= 0.1f;
	public boolean		buttonRect				= false;
	public float		buttonRectWidth			= 0.1f;
	public float		buttonRectHeight		= 0.1f;
	public boolean		buttonToggle			= false;

	public CosmicUIButton(String name)
	{
		this.name = name;
	}

	/**
	 * The button quad is the root node (UIButton needs its node to be the ShapeNode for its looks).
	 */
	@Override
	public void initialize()
	{
		if (root != null) { throw new java.lang.RuntimeException("Initializing CosmicUIButton with a none null root: "
			+ root); }
		final float halfWidth = buttonRect ? buttonRectWidth : buttonRadius;
		final float halfHeight = buttonRect ? buttonRectHeight : buttonRadius;

		// additiveBlend sets alphaSrc to GL_SRC_ALPHA; the looks then pick alphaDest per state.
		final Shape quad = UIComponent.makeGradientQuad(2.0f * halfWidth, 2.0f * halfHeight, 1, 1, 1, 1, 1, 1, 1, 1, true);
		quad.getAppearance().depthBufferWriteEnable = false;
		quad.getAppearance().fogEnable = false;

		final ShapeNode sNode = new ShapeNode(name, quad);
		final UIButton button = new UIButton(sNode);
		if (buttonRect)
			button.setRect(halfWidth, halfHeight);
		else
			button.setRadius(halfWidth);
		button.setToggleButton(buttonToggle);

		if (buttonTexture != null)
		{
			final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, buttonTexture, false));
			final String texturePathPressed = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, getPressedTexture(), false));
			final Texture texture = TextureManager.getTexture(texturePath);
			final Texture texturePressed = TextureManager.getTexture(texturePathPressed);
			quad.getAppearance().initSimpleSingleTexture(texture);
			button.initLook(buttonType, texture, texturePath, texturePressed, texturePathPressed);
		}
		else
		{
			button.type = UIButton.NOTEXTURE;
		}

		root = sNode;
		component = button;
		initializeUIComponent();
		notifyInitialized();
	}

	/**
	 * @return the runtime button, or null before initialize().
	 */
	public UIButton getButton()
	{
		return (UIButton) component;
	}

	/**
	 * Applies buttonTexture and buttonTexturePressed again (for example after they were changed),
	 * keeping the look that matches the toggle state.
	 */
	@Override
	public void refreshTextures()
	{
		super.refreshTextures();
		final UIButton button = getButton();
		if (button != null && buttonTexture != null)
		{
			button.texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, buttonTexture, false));
			button.texturePathPressed = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, getPressedTexture(), false));
			button.refreshTextures();
		}
	}

	private String getPressedTexture()
	{
		return buttonTexturePressed != null ? buttonTexturePressed : buttonTexture;
	}
}
