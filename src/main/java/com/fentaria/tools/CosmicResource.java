package com.fentaria.tools;

import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.loaders.SceneManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A game resource named by its path relative to the asset root, e.g. "levels/level1.lvl".
 * Two resources with the same relative path are equal, so caches keyed by resources (scenes,
 * animation sets) load each path once.
 * <p>
 * Reading goes through the class loader of {@link #loaderClass} when it is set, with the relative
 * path as the resource name. With no loader class, the file at {@link #getFilePath()} is read, and
 * the class path is the fallback. Writing always goes to the file system.
 */
public class CosmicResource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The class whose class loader resources are read from, e.g. assets.JarLoader for the assets
     * in the game jar. Null reads from the file system, then the class path.
     */
    public static Class<?> loaderClass = null;

    private final String relativePath;

    /**
     * Loader options, e.g. a COLLADALoader1_1.COLLADAParamters for a ".dae" resource. They do not
     * take part in equality.
     */
    public Object parameters = null;

    public CosmicResource(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    /**
     * @return the relative path with the platform's file separators
     */
    public String getFilePath() {
        return relativePath.replace('/', File.separatorChar);
    }

    /**
     * @return a new stream on the resource, or null when the resource cannot be found
     */
    public InputStream getStream() {
        // Class-path names always use '/', whatever separator built the path.
        String name = relativePath.replace('\\', '/');
        ClassLoader loader;
        if (loaderClass != null) {
            loader = loaderClass.getClassLoader();
        } else {
            File file = new File(getFilePath());
            if (file.isFile()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
            loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = CosmicResource.class.getClassLoader();
            }
        }
        return loader != null ? loader.getResourceAsStream(name) : null;
    }

    /**
     * Opens the file at {@link #getFilePath()} for writing, creating missing directories. A file
     * that cannot be opened throws a RuntimeException.
     */
    public OutputStream getOutputStream() {
        File file = new File(getFilePath());
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Cannot write resource " + file.getPath(), e);
        }
    }

    /**
     * Loads the asset this resource names: a copy of the scene for ".csg" and ".dae" (through
     * SceneManager, using {@link #parameters}), the shared AnimationSet for ".anims". Other
     * resources return null and are left to an assembler.
     */
    public Object resolve() {
        if (relativePath.endsWith(".csg") || relativePath.endsWith(".dae")) {
            return SceneManager.getScene(this);
        }
        if (relativePath.endsWith(".anims")) {
            return AnimationSet.loadAnimationSet(this);
        }
        return null;
    }

    /**
     * Writes the object to the file with Java serialization. Failures throw a RuntimeException.
     */
    public void serialize(Object object) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(getOutputStream());
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed writing " + relativePath, e);
        }
    }

    /**
     * Reads one Java-serialized object from the resource. A missing resource or a failed read
     * throws a RuntimeException.
     */
    public Object deserialize() {
        InputStream stream = getStream();
        if (stream == null) {
            throw new RuntimeException("Resource not found: " + relativePath);
        }
        try {
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(stream);
            } catch (IOException e) {
                stream.close();
                throw e;
            }
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed reading " + relativePath, e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Failed reading " + relativePath, e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        String otherPath = ((CosmicResource) other).relativePath;
        return relativePath == null ? otherPath == null : relativePath.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return relativePath == null ? 0 : relativePath.hashCode();
    }

    @Override
    public String toString() {
        return relativePath;
    }
}
