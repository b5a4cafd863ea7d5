/*
 * A named, serializable list of sprite frames with a playback mode. calculateDuration sums the
 * frame durations, and setDuration spreads a total evenly over the frames. load and save use Java
 * serialization. load only lets classes from java.lang, java.util and this class's package be
 * resolved, and it rejects proxy classes.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.tools.CosmicResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpriteAnimation implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public enum PlaybackMode {
		PlayOnce,
		Loop,
		Oscillate
	}
	
	private String name = "unnamed";
	private PlaybackMode playbackMode = PlaybackMode.Loop;
	/**
	 * The no-arg constructor leaves this null. calculateDuration allows for that, but setDuration
	 * reads it directly.
	 */
	private List<SpriteAnimationFrame> frames = null;
	
	public SpriteAnimation() {
		
	}
	
	/**
	 * A named animation starts with one default frame.
	 */
	public SpriteAnimation(String name) {
		this.name = name;
		frames = new ArrayList<SpriteAnimationFrame>();
		frames.add(new SpriteAnimationFrame());
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PlaybackMode getPlaybackMode() {
		return playbackMode;
	}

	public void setPlaybackMode(PlaybackMode playbackMode) {
		this.playbackMode = playbackMode;
	}

	public List<SpriteAnimationFrame> getFrames() {
		return frames;
	}

	public void setFrames(List<SpriteAnimationFrame> frames) {
		this.frames = frames;
	}
	
	public float calculateDuration() {
		float duration = 0;
		if(frames == null) {
			return duration;
		}
		
		for(SpriteAnimationFrame f : frames) {
			duration += f.getDuration();
		}
		// The sum is rounded to two decimals to hide float drift. For example, 0.1 + 0.2 + 0.3
		// gives about 0.6000001, which ×100 rounds to 60 and comes back as 0.6.
		duration = (Math.round(duration * 100.f ) / 100.f);
		
		return duration;
	}
	
	public float setDuration(float duration) {
		float frameDuration = 0;
		// With no frames, nothing changes and 0 is returned.
		if(frames.isEmpty()) {
			return frameDuration;
		}
		
		//Calculate a new equal duration per frame
		frameDuration = duration / (float)frames.size();
		
		//Set it for each frame
		for(SpriteAnimationFrame f : frames) {
			f.setDuration(frameDuration);
		}
		
		return frameDuration;
	}	
	
	@Override
	public String toString() {
		return name;
	}
	
	public static SpriteAnimation load(String filePath) {
		System.out.println("Load SpriteAnimation from " + filePath);
		CosmicResource resource = new CosmicResource(filePath);
		ObjectInputStream in;
		InputStream stream = null;
		try {
			stream = resource.getStream();
			in = openAnimationStream(stream);
			// Any failure, including a rejected class or a wrong top-level type, comes out as a
			// RuntimeException that wraps the cause.
			SpriteAnimation anim = (SpriteAnimation)in.readObject();
			in.close();
			return anim;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	private static ObjectInputStream openAnimationStream(InputStream stream) throws IOException {
		// resolveClass is consulted for each class descriptor in the stream before the class is
		// loaded. A class outside the allowed packages aborts the read with InvalidClassException.
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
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
		// Array names such as "[[I" or "[Ljava.lang.String;" lose their brackets. A single
		// remaining letter is a primitive element type and is accepted. Otherwise "L…;" is
		// stripped, so the example becomes "java.lang.String" with the package "java.lang".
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
		// A class with no dot gets an empty package and is rejected. Packages are compared
		// exactly, so subpackages such as java.util.concurrent do not match.
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		String own = SpriteAnimation.class.getName();
		String ownPkg = own.substring(0, own.lastIndexOf('.'));
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals(ownPkg);
	}
	
	public static void save(SpriteAnimation anim, String filePath) {
		System.out.println("Save " + anim + " to " + filePath);
		ObjectOutputStream out;
		File file = new File(filePath);
		File parent = file.getParentFile();
		// Missing parent directories are created before the file is opened.
		if(parent != null) {
			parent.mkdirs();
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			out.writeObject(anim);
			out.close();	
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
