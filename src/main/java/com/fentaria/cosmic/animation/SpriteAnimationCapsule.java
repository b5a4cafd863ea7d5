/*
 * Holds several SpriteAnimations keyed by name, together with the path of their sprite image and
 * the path the capsule was last saved to. convertToolDataToUVs turns each frame's editor rectangle
 * into texture coordinates for every animation. Loading works from a resource path or a File. Both
 * ways read through the same stream, which only resolves java.lang, java.util and this package's
 * classes. save records the target path in the capsule, and saveWithoutSettingCapsulePath leaves
 * it as it was.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.tools.CosmicResource;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpriteAnimationCapsule implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	String capsulePath = null;
	String imagePath = null;
	/**
	 * Animations are keyed by their name at insertion time. Adding another with the same name
	 * replaces the earlier one, and renaming an animation later does not change its key.
	 */
	Map<String, SpriteAnimation> animations = new HashMap<String, SpriteAnimation>();
	
	public SpriteAnimationCapsule() {
		
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	public Collection<SpriteAnimation> getAnimations() {
		// The collection returned is the map's live values view, not a snapshot.
		return animations.values();
	}
	
	public int getAnimationCount() {
		return animations.size();
	}
	
	public SpriteAnimation removeAnimation(String name) {
		return animations.remove(name);
	}
	
	public SpriteAnimation addAnimation(SpriteAnimation anim) {
		// The return value is the animation that was replaced under that name, or null when there
		// was none.
		return animations.put(anim.getName(), anim);
	}
	
	public void addAnimations(List<SpriteAnimation> anims) {
		for(SpriteAnimation anim : anims) {
			animations.put(anim.getName(), anim);
		}
	}
	
	public SpriteAnimation getAnimation(String name) {
		return animations.get(name);
	}
	
	public boolean containsAnimation(String name) {
		return animations.containsKey(name);
	}
	
	public String getCapsulePath() {
		return capsulePath;
	}

	public void setCapsulePath(String capsulePath) {
		this.capsulePath = capsulePath;
	}
	
	public String[] getAnimationNames() {
		// The name order follows HashMap iteration and is not sorted.
		String[] names = new String[animations.size()];
		int index = 0;
		for(SpriteAnimation a : animations.values()) {
			names[index++] = a.getName();
		}
		
		return names;
	}
	
	/**
	 * Every frame in every animation needs tool data created through getToolData beforehand,
	 * because the frame reads that field directly.
	 */
	public void convertToolDataToUVs(float imageWidth, float imageHeight) {
		for (SpriteAnimation a : animations.values()) {
			for(SpriteAnimationFrame f : a.getFrames()) {
				f.convertToolDataToUVs(imageWidth, imageHeight);
			}
		}
	}
	
	public static SpriteAnimationCapsule load(String filePath) {
		System.out.println("Load SpriteAnimationCapsule from " + filePath);
		CosmicResource resource = new CosmicResource(filePath);
		ObjectInputStream in;
		InputStream stream = null;
		try {
			stream = resource.getStream();
			in = openAnimationStream(stream);
			// Any failure, including a rejected class or a non-capsule object, comes out as a
			// RuntimeException.
			SpriteAnimationCapsule capsule = (SpriteAnimationCapsule)in.readObject();
			in.close();
			return capsule;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(stream);
		}
	}
	
	/**
	 * This overload opens the file directly instead of going through CosmicResource.
	 */
	public static SpriteAnimationCapsule load(File file) {
		System.out.println("Load SpriteAnimationCapsule from " + file.getPath());
		ObjectInputStream in;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = openAnimationStream(fis);
			SpriteAnimationCapsule capsule = (SpriteAnimationCapsule)in.readObject();
			in.close();
			return capsule;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(fis);
		}
	}
	
	private static ObjectInputStream openAnimationStream(InputStream stream) throws IOException {
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Each class descriptor is checked before it is loaded, so a disallowed type stops
				// the read.
				if (!isAnimationDataClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in sprite animation data");
				}
				return super.resolveClass(desc);
			}
			
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in sprite animation data");
			}
		};
	}
	
	private static boolean isAnimationDataClass(String className) {
		String name = className;
		// Bracketed array names are reduced to their element type. Primitive element types pass,
		// and object types are checked by package like plain classes.
		if (name.startsWith("[")) {
			while (name.startsWith("[")) {
				name = name.substring(1);
			}
			if (name.length() == 1) {
				return true;
			}
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		String own = SpriteAnimationCapsule.class.getName();
		String ownPkg = own.substring(0, own.lastIndexOf('.'));
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals(ownPkg);
	}
	
	/**
	 * A failure to close is ignored, so it cannot hide an exception already being thrown from the
	 * try block.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
	
	public static void save(SpriteAnimationCapsule capsule, String filePath) {
		System.out.println("Save SpriteAnimationCapsule " + capsule + " to " + filePath);
		
		// The path is set before writing, so the saved file carries its own location.
		capsule.capsulePath = filePath;
		
		ObjectOutputStream out;
		File file = new File(filePath);
		File parent = file.getParentFile();
		if(parent != null) {
			parent.mkdirs();
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			out.writeObject(capsule);
			out.close();	
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(fos);
		}
	}
	
	public static void saveWithoutSettingCapsulePath(SpriteAnimationCapsule capsule, String filePath) {
		// capsulePath is written unchanged, so the file can record a path other than the one it is
		// saved to.
		System.out.println("Save SpriteAnimationCapsule " + capsule + " to " + filePath + " but the path in the capsule: " + capsule.capsulePath);
		ObjectOutputStream out;
		File file = new File(filePath);
		File parent = file.getParentFile();
		if(parent != null) {
			parent.mkdirs();
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			out.writeObject(capsule);
			out.close();	
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			closeQuietly(fos);
		}
	}
	
	@Override
	public String toString() {
		// imagePath may be null here and then prints as "null".
		return animations.size() + " animations in this SpriteCapsule for: " + imagePath;
	}
}
