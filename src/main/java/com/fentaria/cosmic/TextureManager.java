package com.fentaria.cosmic;

import com.fentaria.cosmic.terrain.ByteImage;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.impl.TextureLoadProcessor;
import com.fentaria.jist3d.render.impl.TextureSetProcessor;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Process-wide texture cache keyed by the key TextureLoader.writeTexture returns (the file name).
 * The first request for a key takes the texture written under it (or a plain GL_TEXTURE_2D one),
 * caches it and queues its upload on the GL thread; every request returns the cached instance
 * at once, before its image is uploaded.
 */
public final class TextureManager {

    private static final HashMap<String, Texture> textures = new HashMap<String, Texture>();

    /**
     * Removed textures whose upload was still queued; their GL name is released once it exists.
     */
    private static final Set<Texture> releaseWhenLoaded = Collections.newSetFromMap(new IdentityHashMap<Texture, Boolean>());

    private TextureManager() {
    }

    /**
     * @param key the key returned by TextureLoader.writeTexture
     * @return the cached texture, or null when its image cannot be found
     */
    public static synchronized Texture getTexture(String key) {
        Texture written = TextureLoader.readTexture(key);
        Texture texture = textures.get(key);
        if (texture == null) {
            if (!imageExists(key)) {
                System.out.println("TextureManager: no image for texture " + key);
                return null;
            }
            texture = written != null ? written : new Texture(GL10.GL_TEXTURE_2D, key, false);
            textures.put(key, texture);
            // registers itself and runs once on the GL thread
            new TextureLoadProcessor(key, texture);
        }
        return texture;
    }

    /**
     * Caches the texture for the key like {@link #getTexture(String)}, with its pixels taken from
     * the image instead of a file. A texture already cached under the key gets the new image.
     */
    public static synchronized Texture getTexture(String key, ByteImage image) {
        Texture written = TextureLoader.readTexture(key);
        Texture texture = textures.get(key);
        if (texture == null) {
            texture = written != null ? written : new Texture(GL10.GL_TEXTURE_2D, key, false);
            textures.put(key, texture);
        }
        new TextureSetProcessor(texture, image);
        return texture;
    }

    /**
     * Called on the GL thread once the texture's image is uploaded. It runs inside the processor
     * manager's pass, which holds the render-thread list, so it takes only the lock of
     * releaseWhenLoaded: taking the class lock here would deadlock with a getTexture on another
     * thread (the game loads its HUD on a worker), which holds it while it queues an upload.
     */
    public static void imageLoaded(Texture texture) {
        boolean release;
        synchronized (releaseWhenLoaded) {
            release = releaseWhenLoaded.remove(texture);
        }
        if (release) {
            releaseImage(texture);
        }
    }

    /**
     * Forgets every texture. GL names are left alone: the cache is dropped when the GL context
     * goes away, and shapes may still draw the textures they hold.
     */
    public static synchronized void clear() {
        textures.clear();
        synchronized (releaseWhenLoaded) {
            releaseWhenLoaded.clear();
        }
    }

    /**
     * Forgets the texture so the key can be filled again, and releases its GL name (at once, or
     * after its queued upload).
     */
    public static synchronized void removeTexture(String key) {
        Texture texture = textures.remove(key);
        if (texture != null) {
            boolean queued;
            synchronized (releaseWhenLoaded) {
                queued = texture.dataBuffer.idPointer[0] == -1 && releaseWhenLoaded.add(texture);
            }
            if (!queued) {
                releaseImage(texture);
            }
        }
    }

    private static void releaseImage(Texture texture) {
        final int[] id = { texture.dataBuffer.idPointer[0] };
        if (id[0] == -1) {
            return;
        }
        texture.dataBuffer.idPointer[0] = -1;
        new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate() {
            @Override
            public void renderUpdate(Object glHandle) {
                ((GL10) glHandle).glDeleteTextures(1, id, 0);
            }
        };
    }

    private static boolean imageExists(String path) {
        InputStream stream = new CosmicResource(path).getStream();
        if (stream == null) {
            return false;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // only its existence was needed
        }
        return true;
    }
}
