/*
 * Adds a ProgressBar's textured quad under an image component's root, after the image quad, and
 * refreshes the bar's texture along with the image's.
 */
package com.fentaria.cosmic.UI;

import com.fentaria.tools.CosmicResource;

import java.io.ObjectInputStream;

public class CosmicUIProgressBar extends CosmicUIImage
{
	static final long		serialVersionUID	= 1L;

	/**
	 * Final, so set copies the other bar's state into this instance instead of replacing it.
	 */
	public final ProgressBar	progressBar;

	public CosmicUIProgressBar(String name, ProgressBar progBar)
	{
		super(name);
		progressBar = progBar;
	}

	public CosmicUIProgressBar(String name, ProgressBar progBar, String imagePath, float x, float y, float z, float scaleX,
		float scaleY, boolean hasAlpha)
	{
		super(name, imagePath, x, y, z, scaleX, scaleY, hasAlpha);
		progressBar = progBar;
	}

	public void set(CosmicUIProgressBar other)
	{
		super.set(other);
		progressBar.set(other.progressBar);
	}

	@Override
	public void refreshTextures()
	{
		super.refreshTextures();
		progressBar.refreshTexture();
	}

	@Override
	public void clear()
	{
		super.clear();
	}

	@Override
	protected void initializeRootNode()
	{
		super.initializeRootNode();
		// Runs after the base quad is attached, so root is non-null and the bar follows the quad
		// among its children.
		root.addChild(progressBar.getTexturedQuad());
	}

	public static CosmicUIProgressBar load(String filePath)
	{
		System.out.println("Load CosmicUIProgressBar from " + filePath);
		CosmicUIProgressBar comp;
		CosmicResource resource = new CosmicResource(filePath);
		try (ObjectInputStream in = new ObjectInputStream(resource.getStream()))
		{
			comp = (CosmicUIProgressBar) in.readObject();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return comp;
	}
}
