/*
 * Helpers for dumping terrain image data. writeHeightFieldImage turns a height field into a grey
 * 24-bit buffer and passes it to writeByteImage. makeByteImage1 allocates an empty
 * 3-byte-per-pixel ByteImage, and getTexture looks up a texture for image bytes by path through
 * TextureManager.
 */
package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;

public final class TerrainFactoryDebug
{
	public final static boolean debug = false;
	
	public TerrainFactoryDebug()
	{
		super();
	}
	
	static void makeBufferedImage(ByteImage dst, String name)
	{
		
	
	}
	
	public void writeByteImage(String filename, byte[] dstData, int rowLength, int colLength)
	{
		
	
	}
	
	public void writeHeightFieldImage(String filename, HeightField heightField)
	{
		
		byte[] dstData = new byte[heightField.heights.length * 3];
		float maxH = heightField.findMaxHeight();
		for (int i = 0; i < dstData.length; i += 3)
		{
			// Each height is divided by the field's maximum and scaled to 0-255; for example 5
			// over a maximum of 10 gives 127. The same grey value fills all three bytes of the
			// pixel.
			byte pixel = (byte)(heightField.heights[i/3]/maxH*255);
			dstData[i] = pixel;
			dstData[i+1] = pixel;
			dstData[i+2] = pixel;
		}
		
		
		writeByteImage(filename, dstData, heightField.width, heightField.height);
	
	}
	
	ByteImage makeByteImage1(int width, int height)
	{
		return new ByteImage(new byte[width * height * 3], width, height);
	}
	
	static Texture getTexture(Terrain terrain, ByteImage imageBytes, String texturePath)
	{
		return TextureManager.getTexture(texturePath, imageBytes);
	}

}
