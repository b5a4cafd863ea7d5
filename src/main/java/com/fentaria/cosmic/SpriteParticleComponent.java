package com.fentaria.cosmic;

import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;

/**
 * Contains per sprite information that adds to a particle group.
 */
public final class SpriteParticleComponent extends EntityComponent
{
    private static final long serialVersionUID = 1L;
    
    private transient Particle particle = null;
    private transient ParticleGroup particleGroup;
    
    public SpriteParticleComponent(ParticleGroup particleGroup) {
        this.particleGroup = particleGroup;
    }
    
    public Particle getParticle() {
        // Created lazily on first access, so each component emits at most one particle from its
        // group.
        if (particle == null) {
            particle = initSpriteParticle();
        }
        return particle;
    }
    
    /**
    * Note, the default particle position is the origin. Shouldn't return null
    * but may throw an exception.
    */
    private Particle initSpriteParticle() {
        Particle p = particleGroup.emitParticle();
        if (p == null) {
            throw new RuntimeException("Particle group " 
                    + particleGroup.getShapeNode().getName()
                    + " emits null particle for " 
                    + getEntity().getName());
        }
        // Start at a random frame and frame count.
        p.currentFrame = (int)(Math.random() * 8);
        p.frameCount = (int)(Math.random() * 500);
        p.position.set(0,0,0);
        // The reset position matches the starting origin.
        p.resetPos.set(p.position);
        p.scaleX = 1.25f;
        p.scaleY = 1.25f;
        p.forward.x = 0;
        p.forward.y = 0;
        // Every sprite starts facing -Z with no velocity.
        p.forward.z = -1;
        p.velocity.set(0,0,0);
        return p;
    }
}
