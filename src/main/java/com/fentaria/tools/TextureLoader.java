package com.fentaria.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentaria.cosmic.terrain.ByteImage;
import com.fentaria.jist3d.render.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Moves textures between their descriptions and GL.
 * <p>
 * {@link #writeTexture(Texture)} hands a Texture with its settings (flip, mipmaps, filters, wrap,
 * alpha) to TextureManager and returns the key to fetch it by, the texture's file name. The upload
 * methods run on the GL thread (TextureLoadProcessor, TextureSetProcessor): they give the texture
 * a GL name in dataBuffer.idPointer[0] on its first upload, bind it, apply its filters and wrap
 * mode and upload the pixels, bottom row first when the texture is flipped on Y.
 */
public final class TextureLoader {

    /**
     * Textures written but not yet fetched, by key. TextureManager takes the description when it
     * is asked for the key, so a later write with other settings does not change a texture that is
     * already cached.
     */
    private static final HashMap<String, Texture> writtenTextures = new HashMap<String, Texture>();

    private TextureLoader() {
    }

    /**
     * @param texture the texture description to register
     * @return the key TextureManager caches the texture under (its file name)
     */
    public static String writeTexture(Texture texture) {
        String key = texture.getFileName();
        synchronized (writtenTextures) {
            writtenTextures.put(key, texture);
        }
        return key;
    }

    /**
     * Takes the description last written under the key, for TextureManager.
     *
     * @return the written texture, or null when nothing was written under the key since it was last
     *         read
     */
    public static Texture readTexture(String key) {
        synchronized (writtenTextures) {
            return writtenTextures.remove(key);
        }
    }

    /**
     * Decodes the image at the path (through CosmicResource) and uploads it into the texture. An
     * image with an alpha channel marks the texture hasAlpha and is uploaded as RGBA, others as
     * RGB. An image that cannot be found or decoded leaves the texture without pixels.
     */
    public static void loadTextureImage(String path, Texture texture, GL11 gl) {
        InputStream stream = new CosmicResource(path).getStream();
        if (stream == null) {
            System.out.println("TextureLoader: image not found: " + path);
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // the image is already read
            }
        }
        if (bitmap == null) {
            System.out.println("TextureLoader: cannot decode image: " + path);
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean alpha = bitmap.hasAlpha();
        if (alpha) {
            texture.hasAlpha = true;
        }
        // getPixels gives unpremultiplied ARGB, which is what GL_SRC_ALPHA blending expects.
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        bitmap.recycle();

        int channels = alpha ? 4 : 3;
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * channels).order(ByteOrder.nativeOrder());
        for (int row = 0; row < height; row++) {
            int srcRow = texture.flippedOnY ? height - 1 - row : row;
            int offset = srcRow * width;
            for (int x = 0; x < width; x++) {
                int color = argb[offset + x];
                pixels.put((byte) (color >> 16));
                pixels.put((byte) (color >> 8));
                pixels.put((byte) color);
                if (alpha) {
                    pixels.put((byte) (color >>> 24));
                }
            }
        }
        pixels.position(0);
        upload(texture, gl, width, height, alpha ? GL10.GL_RGBA : GL10.GL_RGB, pixels);
    }

    /**
     * Uploads an in-memory image into the texture. The bytes per pixel follow from the data size:
     * 1 is luminance, 3 is RGB (byte 0 red, as ByteImage.setPixel writes it), 4 is RGBA.
     */
    public static void setTextureImage(Texture texture, ByteImage image, GL11 gl) {
        int width = image.width;
        int height = image.height;
        int channels = image.data.length / (width * height);
        int format;
        if (channels >= 4) {
            channels = 4;
            format = GL10.GL_RGBA;
        } else if (channels == 3) {
            format = GL10.GL_RGB;
        } else {
            channels = 1;
            format = GL10.GL_LUMINANCE;
        }

        int rowBytes = width * channels;
        ByteBuffer pixels = ByteBuffer.allocateDirect(rowBytes * height).order(ByteOrder.nativeOrder());
        for (int row = 0; row < height; row++) {
            int srcRow = texture.flippedOnY ? height - 1 - row : row;
            pixels.put(image.data, srcRow * rowBytes, rowBytes);
        }
        pixels.position(0);
        upload(texture, gl, width, height, format, pixels);
    }

    /**
     * Gives the texture a GL name on its first upload (an uploaded texture keeps its name), then
     * binds it, sets its parameters and uploads level 0. Mipmapped textures let GL build the other
     * levels.
     */
    private static void upload(Texture texture, GL11 gl, int width, int height, int format, ByteBuffer pixels) {
        int[] id = texture.dataBuffer.idPointer;
        if (id[0] == -1) {
            gl.glGenTextures(1, id, 0);
        }
        int target = texture.getTarget();
        gl.glBindTexture(target, id[0]);
        gl.glTexParameterf(target, GL10.GL_TEXTURE_MIN_FILTER, texture.getMinFilter());
        gl.glTexParameterf(target, GL10.GL_TEXTURE_MAG_FILTER, texture.getMagFilter());
        int wrap = texture.wrap ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
        gl.glTexParameterf(target, GL10.GL_TEXTURE_WRAP_S, wrap);
        gl.glTexParameterf(target, GL10.GL_TEXTURE_WRAP_T, wrap);
        gl.glTexParameterf(target, GL11.GL_GENERATE_MIPMAP, texture.mipmapped ? GL10.GL_TRUE : GL10.GL_FALSE);
        // Rows are tightly packed, whatever their width.
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        gl.glTexImage2D(target, 0, format, width, height, 0, format, GL10.GL_UNSIGNED_BYTE, pixels);
    }
}
