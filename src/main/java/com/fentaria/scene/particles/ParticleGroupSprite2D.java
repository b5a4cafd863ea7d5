package com.fentaria.scene.particles;

import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.cosmic.animation.SpriteAnimationFrame;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector2f;

import java.util.List;
import java.util.logging.Logger;

/**
 * Group of ParticleSprite2D particles whose quads show the current frame of a named animation
 * taken from one shared capsule.
 */
public class ParticleGroupSprite2D extends ParticleGroup {

	private static final long			serialVersionUID	= 1L;
	SpriteAnimationCapsule	animation			= null;	// the animation used for the particle
																						// emitters
	/**
	 * creates a new particle group
	 */
	public ParticleGroupSprite2D() {
		super();
		type = 8;
		// These defaults suit a single particle placed by hand: no automatic emission, no gravity
		// and no velocity integration.
		lifetime = -1;
		maxCount = 1;
		startScale.y = startScale.x = 1;
		finalScale.y = finalScale.x = 1;
		autoEmit = false;
		useColorArray = false;
		gravity = false;
		applyVelocity = false;
	}

	/**
	 * Copies the particle group
	 */
	@Override
	public void set(final ParticleGroup o) {
		super.set(o);
		if (o instanceof ParticleGroupSprite2D) {
			final ParticleGroupSprite2D pg = (ParticleGroupSprite2D) o;
			// The capsule is shared by reference, so both groups then use the same animation
			// object.
			this.animation = pg.animation;
		}
	}

	@Override
	public void updateParticleGeometry(final Particle p, final int i) {
		// apply the scale over the life of the particle
		final float alpha = p.frameCount * p.lifetimeInverse;
		scale.interpolate(startScale, finalScale, alpha);
		upperLeftScaled.set(upperLeftVec);
		upperLeftScaled.scale(scale.x);
		upperLeftScaled.scale(p.scaleX);
		upperRightScaled.set(upperRightVec);
		upperRightScaled.scale(scale.y);
		upperRightScaled.scale(p.scaleY);
		// apply terrain collision
		if (TerrainFactory.mainTerrain != null) {
			final float y = TerrainFactory.mainTerrain.getCollisionTerrain().getHeight(p.position.x, p.position.z);
			// Only raises the particle, keeping it at least groundYOffset above the terrain height
			// at its x,z.
			if (groundYOffset + y > p.position.y) {
				p.position.y = groundYOffset + y;
			}
		}

		// The four corners are written in this order; reordering them changes which corner each UV
		// and color lands on.
		vertexArray.addAndSetCoord(p.position, upperLeftScaled);
		vertexArray.subAndSetCoord(p.position, upperRightScaled);
		vertexArray.addAndSetCoord(p.position, upperRightScaled);
		vertexArray.subAndSetCoord(p.position, upperLeftScaled);

		// apply the color over the life of the particle
		MathUtils.interpolate4f(startColor, finalColor, alpha, colorInterp);
		colorArray.setColor4x4(colorInterp);

		// perform animation
		if (animation != null) {
			// Holds as long as the pool is filled only by createParticles.
			final ParticleSprite2D sp = (ParticleSprite2D) p;

			final SpriteAnimation anim = animation.getAnimation(sp.animationName);
			if ((sp.animate) && (anim != null)) {

				final SpriteAnimation.PlaybackMode mode = anim.getPlaybackMode();
				final List<SpriteAnimationFrame> frames = anim.getFrames();

				// get the current frame for the particle
				final SpriteAnimationFrame frame = frames.get(sp.animationFrameIndex);
				// The UVs are set before advancing, so this update shows the frame the index
				// pointed at on entry.
				uvArray.setUVs(frame.getUVs());

				// update particle animation frame for this frame
				sp.frameDurationCounter += 1.0f / 30.0f;
				if (sp.frameDurationCounter >= frame.getDuration()) {

					// Leftover time past the duration is dropped rather than carried into the next
					// frame.
					sp.frameDurationCounter = 0;
					if (sp.animateForward) {
						sp.animationFrameIndex++;
					} else {
						sp.animationFrameIndex--;
					}

					// Past the end, Loop wraps to frame 0, Oscillate turns around on the last
					// frame, and any other mode stops on frame 0.
					if (sp.animationFrameIndex >= frames.size()) {
						if (mode == SpriteAnimation.PlaybackMode.Loop) {
							sp.animationFrameIndex = 0;
						} else if (mode == SpriteAnimation.PlaybackMode.Oscillate) {
							sp.animateForward = false;
							sp.animationFrameIndex = frames.size() - 1;
						} else {
							sp.animate = false;
							sp.animationFrameIndex = 0;
						}
					} else if (sp.animationFrameIndex < 0) {
						if (mode == SpriteAnimation.PlaybackMode.Loop) {
							sp.animationFrameIndex = frames.size() - 1;
						} else if (mode == SpriteAnimation.PlaybackMode.Oscillate) {
							sp.animateForward = true;
							sp.animationFrameIndex = 0;
						} else {
							sp.animate = false;
							sp.animationFrameIndex = frames.size() - 1;
						}
					}

				}
			}
		}

	}

	@Override
	protected void createParticles(final int count) {
		Particle p;
		// Every pooled particle is a ParticleSprite2D, which the casts in this class rely on.
		maxCount = count;
		for (int i = 0; i < maxCount; i++) {
			p = new ParticleSprite2D();
			pool.push(p);
		}
	}

	@Override
	public ParticleSprite2D emitParticle() {
		return (ParticleSprite2D) super.emitParticle();
	}

	@Override
	public ParticleSprite2D emitParticle(final Matrix4f emitToworld) {
		return (ParticleSprite2D) super.emitParticle(emitToworld);
	}

	/**
	 * plays the given animation
	 * 
	 * @param name
	 */
	public static void playAnimation(final String name, final Particle p) {
		// Restarts from frame 0 playing forward; the name is not checked here.
		final ParticleSprite2D sp = (ParticleSprite2D) p;
		sp.animationName = name;
		sp.animationFrameIndex = 0;
		sp.frameDurationCounter = 0;
		sp.animateForward = true;
		sp.animate = true;
	}

	/**
	 * Sets the particle animation state (i.e. is the animation playing or stopped?)
	 * 
	 * @param animate
	 */
	public static void setAnimate(final boolean animate, final Particle p) {
		((ParticleSprite2D) p).animate = animate;
	}

	/**
	 * Determines if the particle animation is playing
	 * 
	 * @return true if playing, false otherwise
	 */
	public static boolean isAnimate(final Particle p) {
		return ((ParticleSprite2D) p).animate;
	}

	/**
	 * Gets the current frame durection counter for the animations on each particle.<br>
	 * This counter is reset to 0 when the particle switches to the next frame
	 * 
	 * @return the durection counter indicating how long the current frame has been active for
	 */
	public static float getFrameDurationCounter(final Particle p) {
		return ((ParticleSprite2D) p).frameDurationCounter;
	}

	/**
	 * Gets if the particle animations are playing forwards or backwards
	 * 
	 * @return true if playing forwards, false if playing backwards
	 */
	public static boolean isAnimateForward(final Particle p) {
		return ((ParticleSprite2D) p).animateForward;
	}

	/**
	 * Sets if the particle animations are playing forwards or backwards
	 * 
	 * @param animateForward
	 *            true to play forwards, false to play backwards
	 */
	public static void setAnimateForward(final boolean animateForward, final Particle p) {
		((ParticleSprite2D) p).animateForward = animateForward;
	}

	/**
	 * Advances the animation to the first frame
	 */
	public static void setFirstFrame(final Particle p) {
		((ParticleSprite2D) p).animationFrameIndex = 0;
	}

	/**
	 * Plays the given animation starting at the last frame and playing backwards
	 * 
	 * @param name
	 */
	public void playAnimationBackwards(final String name, final Particle p) {
		if (animation != null) {
			final ParticleSprite2D sp = (ParticleSprite2D) p;
			// An unknown name leaves the particle untouched.
			final SpriteAnimation anim = animation.getAnimation(name);
			if (anim != null) {
				sp.animationName = name;
				sp.animationFrameIndex = anim.getFrames().size() - 1;
				sp.frameDurationCounter = 0;
				sp.animateForward = false;
				sp.animate = true;
			}
		} else {
			Logger.getLogger(this.getClass().getName())
					.severe("Can not play animation (backwards), there is no animation (null)");
		}
	}

	/**
	 * Advances the animation to the last frame
	 */
	public void setLastFrame(final Particle p) {
		if (animation != null) {
			final ParticleSprite2D sp = (ParticleSprite2D) p;
			// Uses the animation the particle is already playing, not a new name.
			final SpriteAnimation anim = animation.getAnimation(sp.animationName);
			if (anim != null) {
				sp.animationFrameIndex = anim.getFrames().size() - 1;
			}
		} else {
			Logger.getLogger(this.getClass().getName())
					.severe("Can not set last frame, there is no animation (null)");
		}
	}

	/**
	 * Gets the animation for the particle group
	 * 
	 * @return the sprite 2D animation capsule, null if no animation has been set
	 */
	public SpriteAnimationCapsule getAnimation() {
		return animation;
	}

	/**
	 * Sets the animation for the particle group.
	 * 
	 * @param animation
	 *            the animation to use for the particle group
	 */
	public void setAnimation(final SpriteAnimationCapsule animation) {
		this.animation = animation;
	}

	/**
	 * The animation particle class
	 */
	public static final class ParticleSprite2D extends Particle {

		/** the particle animation state, playing or paused */
		public boolean	animate				= true;

		/** true if animation is playing forwards, false otherwise */
		public boolean	animateForward		= true;

		/** the particle animation name */
		public String		animationName		= null;

		/** the current active animation frame for the particle */
		public int			animationFrameIndex	= 0;

		/**
		 * The animation frame durection counter for this particle, this counter is reset to 0 when the
		 * particle transitions to the next frame
		 */
		public float		frameDurationCounter	= 0;

	}

}
