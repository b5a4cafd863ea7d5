/*
 * Particle carrying its own array of eight texture coordinate values.
 */
package com.fentaria.scene.particles;

public final class TextParticle extends Particle {
	public final float[] uvArray = new float[8];
}
