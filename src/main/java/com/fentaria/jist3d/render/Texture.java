package com.fentaria.jist3d.render;

import com.fentaria.jist3d.util.DataBuffer;

import javax.microedition.khronos.opengles.GL10;

import java.io.Serializable;

/**
 * Description of one GL texture: its target, image file and sampling settings. TextureLoader
 * uploads the image and stores the GL name in dataBuffer.idPointer[0] (-1 until then); the
 * renderer binds that name and applies the filters and wrap mode each time an appearance using
 * the texture is set.
 */
public class Texture implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** GL target, e.g. 3553 = GL_TEXTURE_2D. */
    public int target;

    /** Holds the GL texture name in idPointer[0]; -1 while the image is not uploaded. */
    public final DataBuffer dataBuffer = new DataBuffer();

    /** The image rows are uploaded bottom row first. */
    public boolean flippedOnY;

    /** The image has an alpha channel (set by the loader, or forced by a model's material). */
    public boolean hasAlpha = false;

    /** GL builds the mip levels on upload, and minification samples them. */
    public boolean mipmapped = false;

    /** GL_REPEAT when true, GL_CLAMP_TO_EDGE otherwise. */
    public boolean wrap = true;

    /** GL_NEAREST (9728) or GL_LINEAR (9729), or one of the mipmap variants. */
    public int minFilter = GL10.GL_LINEAR;
    public int magFilter = GL10.GL_LINEAR;

    private final String fileName;

    /**
     * @param target the GL target, 3553 = GL_TEXTURE_2D
     * @param fileName path of the image, also the key TextureLoader files the texture under
     * @param flippedOnY true when the image is stored upside down relative to GL's bottom-up rows
     */
    public Texture(int target, String fileName, boolean flippedOnY)
    {
        this.target = target;
        this.fileName = fileName;
        this.flippedOnY = flippedOnY;
    }

    public String getFileName()
    {
        return fileName;
    }

    public int getTarget()
    {
        return target;
    }

    public float getMagFilter()
    {
        return magFilter;
    }

    /**
     * A mipmapped texture minifies through its mip levels: a plain GL_NEAREST or GL_LINEAR
     * setting is answered with GL_NEAREST_MIPMAP_NEAREST or GL_LINEAR_MIPMAP_LINEAR. Without
     * mipmaps the setting is returned as stored.
     */
    public float getMinFilter()
    {
        if (mipmapped)
        {
            if (minFilter == GL10.GL_LINEAR)
                return GL10.GL_LINEAR_MIPMAP_LINEAR;
            if (minFilter == GL10.GL_NEAREST)
                return GL10.GL_NEAREST_MIPMAP_NEAREST;
        }
        return minFilter;
    }

    public void setMagFilter(int magFilter)
    {
        this.magFilter = magFilter;
    }

    public void setMinFilter(int minFilter)
    {
        this.minFilter = minFilter;
    }

    public void setMipmapped(boolean mipmapped)
    {
        this.mipmapped = mipmapped;
    }
}
