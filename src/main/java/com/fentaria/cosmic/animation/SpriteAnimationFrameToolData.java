package com.fentaria.cosmic.animation;

import java.io.Serializable;

/**
 * Editor data of one sprite frame: the frame's rectangle in the sprite sheet, in pixels.
 * SpriteAnimationFrame.convertToolDataToUVs divides it by the image size to get the frame's UVs.
 * A new one is the empty rectangle at (0, 0).
 */
public class SpriteAnimationFrameToolData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private float imageX = 0f;
    private float imageY = 0f;
    private float width = 0f;
    private float height = 0f;

    /**
     * @return left edge of the frame in pixels
     */
    public float getImageX()
    {
        return imageX;
    }

    /**
     * @return bottom edge of the frame in pixels (v grows with it)
     */
    public float getImageY()
    {
        return imageY;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }
}
