/*
 * Builds ready-to-use particle effects such as jet trails, ropes, explosions, splashes, smoke and
 * bubbles. Each factory method first registers a texture with TextureLoader.writeTexture, then
 * fetches it back from TextureManager by the returned path. It then obtains a ParticleGroup from
 * ParticleGroupFactory, as a direct ParticleGroupAxis, or as an anonymous or nested subclass that
 * overrides emission, and configures lifetime, capacity, spread, scale, speed, color and
 * appearance fields before calling start. Groups that take a Matrix get it as their emitter
 * matrix. Each group either has auto-emission set or its emitter stopped, so the caller must
 * trigger emission. All methods return the configured group, except makeJetRingFX, which wraps the
 * group's shape node in an Entity.
 */
package com.fentaria.game;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupAxis;
import com.fentaria.scene.particles.ParticleGroupFactory;
import com.fentaria.scene.particles.ParticleGroupStrip;
import com.fentaria.scene.particles.ParticleGroupTriangle;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import javax.microedition.khronos.opengles.GL10;

/**
 * Provides functionality to assist with the generation of {@link ParticleGroup particle groups}
 * which represent a variety of special effects.
 */
public final class ParticleSystemFactory {

    /**
     * Creates a ParticleGroup Ring to be used for the jet trail
     */
    public static Entity makeJetRingFX(float startScale, float finalScale, Matrix mat) {

        // Builds a ring trail that is not billboarded. The group keeps both the Texture and the
        // path string it was registered under. This is the only factory that returns an Entity
        // instead of the group, so callers attach the entity and never see the ParticleGroup
        // directly.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/ring.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(false,0);
        
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 10;
        particleGroup.numFramesPerEmit = 1;
        // Capacity is lifetime times five: 10 * 5 = 50.
        particleGroup.initialize(particleGroup.lifetime * 5);

        particleGroup.billboardState = false;

        particleGroup.spreadAngleX = 0;
        particleGroup.spreadAngleZ = 0;

        particleGroup.startScale.set(startScale, startScale);
        particleGroup.finalScale.set(finalScale, finalScale);

        particleGroup.emitVec.set(0,-1,.1f);
        particleGroup.emitSpeedMin = 0;
        particleGroup.emitSpeedMax = 0;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = true;

        particleGroup.startColor = new float[] { 0.0f,     .1f,   1.0f, 1.0f};
        particleGroup.finalColor = new float[] { 0.0f,     0.0f,   1.0f, 0.0f};
        particleGroup.start();
       
        particleGroup.setAutoEmit(true);
        particleGroup.setEmitterMatrix(mat);   
        particleGroup.emitterPositionOnly = true;
        particleGroup.emitterGroundClamp = true;
        particleGroup.groundYOffset = .4f;

        // Blend factors are given as raw integers rather than GL10 constants. Depth writes are
        // switched off, as in most of the translucent effects below.
        particleGroup.getAppearance().alphaSrc = 770;
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;

        particleGroup.getShape().setName("ParticleMovingO's");
        final Entity entity = new Entity("JetRingFX");
        // The scene-graph component is registered under the RenderComponent.class key, so lookups
        // by that key return the wrapper around this group's shape node.
        entity.addComponent(RenderComponent.class, new RenderComponentSceneGraph(particleGroup.getShapeNode()));

        return entity;
    }
    
    /**
     * Builds a billboarded strip effect bound to node. The cast requires
     * ParticleGroupFactory.makeParticleGroup(true, 2) to return a ParticleGroupStrip; if it does
     * not, a ClassCastException is thrown here. makeJetFXWater and makeJetFXFire rely on the same
     * cast for argument 2. Capacity is the literal 11 rather than a lifetime product.
     */
    public static ParticleGroup makeJetAttractorFX(Matrix node) {

        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/dots.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        
        final ParticleGroupStrip particleGroup = (ParticleGroupStrip)ParticleGroupFactory.makeParticleGroup(true,2);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.uScale=.3f;
        
        particleGroup.lifetime = 5;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(11);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.05f;
        particleGroup.spreadAngleZ = 0.05f;

        particleGroup.startScale.set(0.2f, 0.2f);
        particleGroup.finalScale.set(1.0f, 1.0f);

        particleGroup.emitVec.set(0, -1, 0);
        particleGroup.emitSpeedMin = 1.0f;
        particleGroup.emitSpeedMax = 1.0f;

        particleGroup.applySpeedScaleToVelocity = true;
        // Speed scale falls from 0.5 to 0.25 over a particle's life, which halves the applied
        // scale by the end.
        particleGroup.startSpeedScale = 0.5f;
        particleGroup.finalSpeedScale = 0.25f;

        particleGroup.gravity = false;

        particleGroup.startColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f};
        // Color goes from opaque white to fully transparent blue, so alpha reaches 0 at the final
        // color.
        particleGroup.finalColor = new float[] { 0.0f,     0.0f,   1.0f, 0.0f};

        particleGroup.uVelocity = 0.04f;
        particleGroup.vVelocity = -0.011f;
        particleGroup.start();
        particleGroup.setAutoEmit(true);
        particleGroup.setEmitterMatrix(node);   
	

        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;

        particleGroup.getShape().setName("particleAttractorFX");
        return particleGroup;
    }
    
    /**
     * Builds a strip jet bound to node with emit direction (p_xOffset, -1, 0), which lets callers
     * tilt a straight-down jet along x. The scales come straight from the arguments. No colors are
     * set, so the group's own color arrays stay as they are. makeJetFXFire differs only in
     * texture, a lifetime of 3, a spread of 0.05 and a final speed scale of 0.5.
     */
    public static ParticleGroupStrip makeJetFXWater(float startScale, float finalScale, Matrix node, float p_xOffset) {

        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/jet2.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        
        final ParticleGroupStrip particleGroup = (ParticleGroupStrip)ParticleGroupFactory.makeParticleGroup(true,2);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
		
        particleGroup.lifetime = 6;
        particleGroup.numFramesPerEmit = 1;
        // Capacity is 6 * 1 = 6.
        particleGroup.initialize(particleGroup.lifetime * particleGroup.numFramesPerEmit);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.01f;
        particleGroup.spreadAngleZ = 0.01f;

        particleGroup.startScale.set(startScale, startScale);
        particleGroup.finalScale.set(finalScale, finalScale);

        particleGroup.emitVec.set(p_xOffset, -1, 0);
        particleGroup.emitSpeedMin = 1.0f;
        particleGroup.emitSpeedMax = 1.0f;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = false;

        particleGroup.uVelocity = -0.1f;
        particleGroup.start();
        particleGroup.setAutoEmit(true);
        particleGroup.setEmitterMatrix(node);   
		
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;
        particleGroup.getShape().setName("particleJetFX");
        return particleGroup;
    }
    
    /**
     * Fire counterpart of makeJetFXWater with the same emitter, strip cast and appearance.
     * Capacity works out to 3 * 1 = 3.
     */
    public static ParticleGroupStrip makeJetFXFire(float startScale, float finalScale, Matrix node, float p_xOffset) {

        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/jet1.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        
        final ParticleGroupStrip particleGroup = (ParticleGroupStrip) ParticleGroupFactory.makeParticleGroup(true,2);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
		
        particleGroup.lifetime = 3;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(particleGroup.lifetime * particleGroup.numFramesPerEmit);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.05f;
        particleGroup.spreadAngleZ = 0.05f;

        particleGroup.startScale.set(startScale, startScale);
        particleGroup.finalScale.set(finalScale, finalScale);

        particleGroup.emitVec.set(p_xOffset, -1, 0);
        particleGroup.emitSpeedMin = 1.0f;
        particleGroup.emitSpeedMax = 1.0f;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.startSpeedScale = 1.0f;
        // Speed scale halves from 1.0 to 0.5 over each particle's life.
        particleGroup.finalSpeedScale = 0.5f;

        particleGroup.gravity = false;

        particleGroup.uVelocity = -0.1f;
        particleGroup.start();
        particleGroup.setAutoEmit(true);
        particleGroup.setEmitterMatrix(node);   
		
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;
		
        particleGroup.getShape().setName("particleJetFX");
        return particleGroup;
    }
    
    /**
     * Builds a billboarded type-0 group bound to node. It emits along (0, 0.1, -1) at a fixed
     * speed of 0.4, with gravity and applyVelocity on. applySpeedScaleToVelocity is off, so the
     * 1.0 speed scales are not applied to velocity. Capacity is 8 * 1 = 8.
     */
    public static ParticleGroup makeJetFXSpeedRail(float startScale, float finalScale, Matrix node, float p_xOffset) {

        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/Sam-Juan-back.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        
        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(true,0);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
		
        particleGroup.lifetime = 8;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(particleGroup.lifetime * particleGroup.numFramesPerEmit);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.01f;
        particleGroup.spreadAngleZ = 0.01f;

        particleGroup.startScale.set(startScale, startScale);
        particleGroup.finalScale.set(finalScale, finalScale);

        particleGroup.emitVec.set(0, 0.1f, -1);
        particleGroup.emitSpeedMin = 0.4f;
        particleGroup.emitSpeedMax = 0.4f;

        particleGroup.applySpeedScaleToVelocity = false;
        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = true;

        particleGroup.startColor = new float[] { 1.0f, 1.0f,   1.0f, 1.0f};
        // Color runs from opaque white to transparent green.
        particleGroup.finalColor = new float[] { 0.0f, 1.0f,   0.0f, 0.0f};
        particleGroup.applyVelocity = true;
        particleGroup.start();
        particleGroup.setAutoEmit(true);
        particleGroup.setEmitterMatrix(node);   
		

        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;
        particleGroup.getShape().setName("particleJetFX");
        return particleGroup;
    }
    
    /**
     * Creates particles to represent a rope.
     */
    public static ParticleGroup makeRope() {

        // Builds a ParticleGroupAxis that can hold up to 200 rope pieces. Color stays opaque white
        // and scale stays fixed at 0.4. Emit speed, gravity, velocity and speed scaling are all
        // off, so each piece is shaped only by how the caller emits it.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/Rope.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        final ParticleGroup particleGroup = new ParticleGroupAxis(true,1);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = -1;
        particleGroup.numFramesPerEmit = 5;
        particleGroup.initialize(200);

        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.0f;
        particleGroup.spreadAngleZ = 0.0f;

        particleGroup.startColor[0]=1;
        particleGroup.startColor[1]=1;
        particleGroup.startColor[2]=1;
        particleGroup.startColor[3]=1;

        particleGroup.finalColor[0]=1;
        particleGroup.finalColor[1]=1;
        particleGroup.finalColor[2]=1;
        particleGroup.finalColor[3]=1;

        particleGroup.startScale.set(0.4f, 0.4f);
        particleGroup.finalScale.set(0.4f, 0.4f);

        particleGroup.emitVec.set(0, 0, 0);
        particleGroup.emitSpeedMax = 0.0f;
        particleGroup.emitSpeedMin = 0.0f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = false;
        particleGroup.applySpeedScaleToVelocity = false;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        // Unlike the translucent effects, depth testing and depth writes are both on, so rope
        // pieces occlude whatever lies behind them.
        particleGroup.getAppearance().depthBufferEnable = true;
        particleGroup.getAppearance().depthBufferWriteEnable = true;
        particleGroup.getAppearance().fogEnable = false;

        particleGroup.getShape().setName("Rope");

        particleGroup.start();
        particleGroup.setAutoEmit(false);//particles are emitted manually
        // World bounds are recalculated once the group has been initialized and started.
        particleGroup.getShapeNode().calculateWorldBounds();
        return particleGroup;
    }
    
    /**
     * Creates particles to represent a guide arrow.
     */
    public static ParticleGroup makeGuideArrow(float p_scale) {

        // Builds a two-slot ParticleGroupAxis whose start and final scale are both p_scale, so the
        // arrow never changes size. Color moves from opaque red-tinted (1, 0.2, 0.2) to opaque
        // white. Auto-emission is off, so arrows appear only when emitted explicitly.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/GuideArrow.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        
        final ParticleGroup particleGroup = new ParticleGroupAxis(true,1);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = -1;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(2);

        particleGroup.billboardState = true;
        particleGroup.spreadAngleX = 0.0f;
        particleGroup.spreadAngleZ = 0.0f;

        particleGroup.startColor[0]=1;
        particleGroup.startColor[1]=0.2f;
        particleGroup.startColor[2]=0.2f;
        particleGroup.startColor[3]=1;

        particleGroup.finalColor[0]=1;
        particleGroup.finalColor[1]=1;
        particleGroup.finalColor[2]=1;
        particleGroup.finalColor[3]=1;

        particleGroup.startScale.set(p_scale, p_scale);
        particleGroup.finalScale.set(p_scale, p_scale);

        particleGroup.emitVec.set(0, 0, 0);
        particleGroup.emitSpeedMax = 0.0f;
        particleGroup.emitSpeedMin = 0.0f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = false;
        particleGroup.applySpeedScaleToVelocity = false;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().depthBufferEnable = true;
        particleGroup.getAppearance().depthBufferWriteEnable = true;
        particleGroup.getAppearance().fogEnable = false;
        particleGroup.getAppearance().alphaDest = 1;

        particleGroup.getShape().setName("Rope");

        particleGroup.start();
        particleGroup.setAutoEmit(false);

        particleGroup.getShapeNode().calculateWorldBounds();
        // This reaches through texture stage 0 of the appearance, which must already hold a
        // texture after setTexture and start, or the chained access throws NullPointerException.
        // It turns wrapping off for that texture.
        particleGroup.getAppearance().textureStageState[0].texture.wrap = false;
        return particleGroup;
    }
    
    
    /**
     * Builds a burst effect whose anonymous subclass replaces emitParticles with a fixed pair of
     * particles per call. The group is started and then its emitter is stopped, so particles
     * appear only when emitParticles is invoked. perParticleScaling is on, so the scales written
     * on each particle in emitParticles are the ones used.
     */
    public static ParticleGroup makeRopeSnap() {

        final String textureFilePath = "textures/RopePop.png";
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, textureFilePath, false));
        final Texture texture = TextureManager.getTexture(texturePath);
		
        //sub class to allow for custom value spawning
        final ParticleGroup particleGroup = new ParticleGroup(){
       
            // Two offsets in [0, 0.5) are drawn once per call and shared by the loop. Both
            // particles grow from 1 to 8, have a rotation rate of zero, and get a lifetime of 5
            // through computeLifetimeInverse, well below the group lifetime of 30. A null from
            // emitParticle is skipped, so a call can yield fewer than two particles.
            @Override
            public void emitParticles()
            {			
				
                final float l_xOffset = (float) Math.random()*.5f;
                final float l_yOffset = (float) Math.random()*.5f;
     
                for (int i=0;i< 2;i++)
                {
                    Particle p = emitParticle();
                    if (p==null)
                        continue;

                    p.startScale.set(1, 1);
                    p.finalScale.set(8, 8);
					
                    p.rotationDR=0;

                    p.computeLifetimeInverse(5);
                    if (i==0)
                        p.rotation = 0;
                    if (i==1)
                    {
                        // 1012.5 degrees is two full turns plus 292.5 degrees, so this particle
                        // sits at the same angle as 292.5 degrees. It is then shifted up and to
                        // the right by the shared offsets.
                        p.rotation = (float) Math.toRadians(1012.5);
                        p.position.x += l_xOffset;
                        p.position.y += l_yOffset;
                    }
                    if (i==2)
                    {
                        p.rotation = (float) Math.toRadians((Math.random()-0.5) * 45.0) ;
                        p.position.x -= l_xOffset;
                        p.position.y += l_yOffset;
                    }

                }
            }
        };

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);

        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 1;
        // Integer arithmetic runs left to right: 30 * 2 = 60, then 60 / 3 = 20 slots.
        particleGroup.initialize(particleGroup.lifetime* 2/3);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX =  (float) (Math.PI / 2);
        particleGroup.spreadAngleZ =  (float) (Math.PI / 2);
        particleGroup.emitVec.set(0, 0.5f, 0);
        particleGroup.emitLocation.set(0, 0, 0);
        particleGroup.perParticleScaling = true;
		
        particleGroup.startSpeedScale = 1;
        particleGroup.finalSpeedScale = 0;

        particleGroup.applySpeedScaleToVelocity = false;

        particleGroup.applyRotation = true;
        // Three degrees converted to radians, about 0.0524.
        particleGroup.rotationRate = (float) Math.toRadians(3);

        setColor(particleGroup.startColor,1,1,1,1);
        setColor(particleGroup.midColor,1,1,1,1);
        setColor(particleGroup.finalColor,0,0,0,0);
        // Color stays opaque white from start through midFrame 3, then moves to fully transparent
        // black.
        particleGroup.midFrame = 3;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.attract = false;

        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().alphaTestValue = 0f;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.getShape().setName("ParticleExplosion");

        particleGroup.start();
        // The group is initialized and started but not emitting, so nothing appears until
        // emitParticles is called.
        particleGroup.stopEmitter();
		
		
        return particleGroup;
    }

    /**
     * Builds a smoke burst from ExplosionParticleGroup, whose emitParticles emits twelve particles
     * per call; the capacity of 12 fits exactly one burst. Two color palettes are filled through
     * the ...1 and ...2 arrays instead of startColor, midColor and finalColor. The emitter is
     * stopped after start, so bursts happen only when triggered.
     */
    public static ParticleGroup makeGroundHitParticleFX() {


        final String textureFilePath = "textures/smoke.png";
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, textureFilePath, false));
        final Texture texture = TextureManager.getTexture(texturePath);

        //sub class to allow for custom value spawning
        final ParticleGroup particleGroup = new ExplosionParticleGroup();

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(12);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX =  (float) (Math.PI / 2);
        particleGroup.spreadAngleZ =  (float) (Math.PI / 2);
        particleGroup.emitVec.set(0, 0.5f, 0);
        particleGroup.emitLocation.set(0, 0, 0);
        particleGroup.perParticleScaling = true;
		
        particleGroup.startSpeedScale = 1;
        particleGroup.finalSpeedScale = 0;

        particleGroup.applySpeedScaleToVelocity = false;

        particleGroup.applyRotation = true;
        particleGroup.rotationRate = (float) Math.toRadians(3);

        // The first palette runs from opaque brown through a lighter tan to a pale, fully
        // transparent yellow. The second runs from white through a light blue at midFrame 25 to
        // transparent white.
        setColor(particleGroup.startColor1,0.5f,0.3f,0.1f,1);
        setColor(particleGroup.midColor1,0.7f,0.5f,0.2f,1);
        setColor(particleGroup.finalColor1,1,0.9f,0.5f,0);

        setColor(particleGroup.startColor2,1,1,1,1);
        setColor(particleGroup.midColor2,.75f,.75f,1,1);
        setColor(particleGroup.finalColor2,1,1,1,0);

        particleGroup.midFrame = 25;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.attract = false;

        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().alphaTestValue = 0f;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.getShape().setName("ParticleExplosion");

        particleGroup.start();
        particleGroup.stopEmitter();

        return particleGroup;
    }
    
    /**
     * Builds a two-layer explosion: a spark group on texture2 and a smoke group on texture1. Only
     * the smoke group is returned. The spark group's shape node is attached as its child, and the
     * smoke group's emitParticles also drives the spark group, so one call on the returned group
     * fires both layers from the same emitter matrix. Both groups end with their emitters stopped.
     */
    public static ParticleGroup makeExplosionParticleFX2() {

        final String textureFilePath1 = "textures/smoke.png";
        final String texturePath1 = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,textureFilePath1,false));
        final Texture texture1 = TextureManager.getTexture(texturePath1);
      
        final String textureFilePath2 = "textures/MineEXP1.png";
        final String texturePath2 = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,textureFilePath2,false));
        final Texture texture2 = TextureManager.getTexture(texturePath2);
      
        //set up the spark 
        final ParticleGroup pgSpark = new ParticleGroup(){
       
            @Override
            public void emitParticles() {			

                // Offsets in [0, 1) are drawn once per call. Particle 0 stays where it was
                // emitted, particle 1 moves by (+x, +y) and particle 2 by (-x, +y), which spreads
                // the three sparks around the emission point.
                final float l_xOffset = (float) Math.random();
                final float l_yOffset = (float) Math.random();

                for (int i = 0; i < 3; i++) {
                    Particle p = emitParticle();
                    if (p == null)
                        continue;
                    p.startScale.set(2,2);
                    p.finalScale.set(2.5f,2.5f);
                    // Spin rate is (r - 0.5) * 5 degrees, so between -2.5 and +2.5 degrees,
                    // converted to radians.
                    p.rotationDR = (float) Math.toRadians((Math.random()-0.5) * 5.0) ;
                    // Lifetime is 16 plus (int)(r * 5), which gives 16 to 20.
                    p.computeLifetimeInverse(16 + (int) (Math.random() * 5));
                    if (i == 1) {
                        p.position.x += l_xOffset;
                        p.position.y += l_yOffset;
                    }// helps group the particles
                    if (i == 2) {
                        p.position.x -= l_xOffset;
                        p.position.y += l_yOffset;
                    }
                }
            }
        };

        pgSpark.billboardState = true;
        pgSpark.type = 0;

        pgSpark.setTexture(texture2);
        pgSpark.setTexturePath(texturePath2);
        pgSpark.numFramesPerEmit = 1;
        // Eighteen slots hold six three-spark bursts at once.
        pgSpark.initialize(18);
        pgSpark.billboardState = true;

        pgSpark.spreadAngleX =  (float) Math.PI;
        pgSpark.spreadAngleZ =  (float) Math.PI;
        
        pgSpark.startScale.set(2,2);
        pgSpark.finalScale.set(2,2);

        pgSpark.emitVec.set(0, 0.1f, 0);
        pgSpark.emitLocation.set(0, 0, 0);
        pgSpark.perParticleScaling = true;
		
        pgSpark.startSpeedScale = 1;
        pgSpark.finalSpeedScale = 0;

        pgSpark.applySpeedScaleToVelocity = false;

        pgSpark.applyRotation = true;
        setColor(pgSpark.startColor,1,1,1,1);
        setColor(pgSpark.midColor,1,0.5f,0,1);
        setColor(pgSpark.finalColor,0,0,0,0);
        // Spark color goes from opaque white through opaque orange (1, 0.5, 0) at midFrame 6 to
        // transparent black.
        pgSpark.midFrame = 6;

        pgSpark.gravity = false;
        pgSpark.applyVelocity = true;

        pgSpark.attract = false;

        pgSpark.groundCenter = false;

        pgSpark.getAppearance().hasAlpha = true;;
        pgSpark.getAppearance().alphaDest = 1;
        pgSpark.getAppearance().depthBufferWriteEnable = false;

        pgSpark.getShape().setName("ParticleExplosion");

        pgSpark.start();
        pgSpark.stopEmitter();

        //set up the smoke
        final ParticleGroup particleGroup = new ParticleGroup(){
       
            @Override
            public void emitParticles()
            {			
                // No emitter matrix is ever set on the spark group in this method, so it is copied
                // from this group on every call. The copy must come before pgSpark.emitParticles
                // so the sparks spawn at the smoke group's current emitter.
                pgSpark.setEmitterMatrix(getEmitterMatrix());
                pgSpark.emitParticles();

                for (int i=0;i< 5;i++)
                {
                    Particle p = emitParticle();
                    if (p==null)
                        continue;
                    p.startScale.set(1,1);
                    p.finalScale.set(2.5f,2.5f);
                    // Smoke spin rate is between -3 and +3 degrees, converted to radians.
                    p.rotationDR=(float) Math.toRadians((Math.random()-0.5) * 6.0);
                    // Smoke lifetime is 35 plus roughly 0 to 10 from the random term, so the smoke
                    // outlasts the sparks' 16 to 20.
                    p.computeLifetimeInverse(35 + (int)(10 * (float)Math.random()));
                }
            }
        };

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture1);
        particleGroup.setTexturePath(texturePath1);
        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 1;
        // Thirty slots fit six bursts of five smoke particles.
        particleGroup.initialize(particleGroup.lifetime * 1);
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX =  (float) Math.PI;
        particleGroup.spreadAngleZ =  (float) Math.PI;
        
        particleGroup.startScale.set(2,2);
        particleGroup.finalScale.set(2,2);

        particleGroup.emitVec.set(0, 0.5f, 0);
        particleGroup.emitLocation.set(0, 0, 0);
        particleGroup.perParticleScaling = true;
		
        particleGroup.startSpeedScale = 1;
        particleGroup.finalSpeedScale = 0;

        particleGroup.applySpeedScaleToVelocity = false;

        particleGroup.applyRotation = true;

        // Smoke goes from opaque orange-red through opaque gray at midFrame 25 to a transparent
        // pale blue.
        setColor(particleGroup.startColor,1,0.2f,0,1);
        setColor(particleGroup.midColor,0.75f,.75f,.75f,1);
        setColor(particleGroup.finalColor,0.5f,0.75f,1,0);

        particleGroup.midFrame = 25;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.attract = false;

        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().alphaTestValue = 0f;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.getShape().setName("ParticleExplosion");

        particleGroup.start();
        particleGroup.stopEmitter();
        // With the spark node under the smoke node, whatever renders or moves the returned group's
        // node also carries the sparks.
        particleGroup.getShapeNode().addChild(pgSpark.getShapeNode());

        return particleGroup;
    }

    /**
     * Writes an RGBA color into indices 0 to 3 of an existing array in place, so the group keeps
     * its own array reference. A null array throws NullPointerException. An array shorter than
     * four throws ArrayIndexOutOfBoundsException after the earlier elements have been written.
     */
    public static void setColor(float[] p_color,float p_r, float p_g, float p_b,float p_a)
    {
        p_color[0]=p_r;
        p_color[1]=p_g;
        p_color[2]=p_b;
        p_color[3]=p_a;
    }

    /**
     * Builds an auto-emitting upward spray with gravity on. It overrides the single-particle
     * emitParticle, so every particle created through that method gets a random spin.
     */
    public static ParticleGroup makeWaterSpoutParticleFX()
    {
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/WaterSplash.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);

        //sub class to give each particle a random spin.
        final ParticleGroup particleGroup = new ParticleGroup()
        {
            @Override
            public Particle emitParticle()
            {
                final Particle p=super.emitParticle();
                if (p!=null)
                {   
                    // set the random spin on particle
                    p.rotationDR=(float) Math.toRadians((Math.random()-0.5) * 6.0);
                    // Rotation is seeded with the same random value as the spin rate, between -3
                    // and +3 degrees in radians. With applyRotation set to false below, this
                    // initial angle is set whether or not the rate is ever applied.
                    p.rotation=p.rotationDR;
                }
                return p;
            }
        };

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture);

        particleGroup.setTexturePath(texturePath);

        particleGroup.lifetime = 60;//particles stay alive this long
        particleGroup.numFramesPerEmit = 5;//every how many frames
        // Capacity is 60 * 5 = 300.
        particleGroup.initialize(particleGroup.lifetime * particleGroup.numFramesPerEmit);//max number of particles
        particleGroup.billboardState = true;

        particleGroup.spreadAngleX = 0.02f;//spread of emitter 
        particleGroup.spreadAngleZ = 0.02f;

        particleGroup.startScale.set(0.5f, 0.5f);//start scale
        particleGroup.finalScale.set(3.0f, 3.0f);//end scale

        particleGroup.emitVec.set(0, 1.15f, 0);//velocity vector
        particleGroup.emitSpeedMin = 0.8f;//emitter speed 
        particleGroup.emitSpeedMax = 1.0f;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.startSpeedScale = 1.0f; //particle velocity scale
        // Speed scale falls from 1.0 to 0.0, and because applySpeedScaleToVelocity is on, it is
        // applied to particle velocity.
        particleGroup.finalSpeedScale = 0.0f;

        particleGroup.gravity = true;
        particleGroup.midFrame = 15;

        // New arrays replace the group's own color arrays. Alpha goes from 0.5 at start to 0.25 at
        // midFrame 15 and then to 0.
        particleGroup.startColor = new float[] { 0.0f, 0.0f, 1.0f, 0.5f };//starting color
        particleGroup.midColor = new float[] { 0.75f, 1.0f, 1.0f, 0.25f };//middle color
        particleGroup.finalColor = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };//ending color

        particleGroup.applyVelocity = true;
        particleGroup.applyRotation = false;
        particleGroup.rotationRate = (float) Math.toRadians(3);

        particleGroup.start();
        particleGroup.setAutoEmit(true);

        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().CULL = false;
        particleGroup.getShape().setName("particleJetFX");

        return particleGroup;
    }

    /**
     * Creates particles to represent bubbles
     */
    public static ParticleGroup makeBubbleParticleFX(int p_MaxBubble, float attractRadius) {

        // Builds a ParticleGroupTriangle whose capacity comes from p_MaxBubble. The cast requires
        // the factory to return that subtype for argument 5. finalColor is not touched, and
        // useColorArray is turned off. The emitter is stopped after start, so bubbles appear only
        // when emitted explicitly.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/berry.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
        final ParticleGroupTriangle particleGroup = (ParticleGroupTriangle) ParticleGroupFactory.makeParticleGroup(true,5);

        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = -1;
        particleGroup.numFramesPerEmit = 10;
        particleGroup.initialize(p_MaxBubble);
        particleGroup.billboardState = true;

        particleGroup.startColor[0]=1;
        particleGroup.startColor[1]=1;
        particleGroup.startColor[2]=1;
        particleGroup.startColor[3]=1;

        particleGroup.startScale.set(0.75f, 0.75f);
        particleGroup.finalScale.set(0.75f, 0.75f);//end scale

        particleGroup.emitVec.set(0, 1, 0);
        // Emission starts at (10, 10, 0), and attraction pulls toward (0, 10, 0), which is 10
        // units along -x at the same height, within attractRadius.
        particleGroup.emitLocation.set(10,10,0);
	
        particleGroup.emitSpeedMax = 0.2f;//emitter speed 
        particleGroup.emitSpeedMin = 0.1f;

        particleGroup.startSpeedScale = 1.0f; //particle velocity scale
        particleGroup.finalSpeedScale = 0.0f;

        particleGroup.gravity = true;
        particleGroup.applyVelocity = true;
         particleGroup.applySpeedScaleToVelocity = false;
      	
        particleGroup.attract = true;
        particleGroup.attractLocation.set(0,10,0);
        particleGroup.setAttractRadius(attractRadius);
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;
        particleGroup.getAppearance().alphaPriority = -1;

        particleGroup.getShape().setName("ParticleSpark");
        particleGroup.useColorArray = false;

        particleGroup.start();
        particleGroup.stopEmitter();

        return particleGroup;
    }
    
    /**
     * Creates particles to represent a stun effect.
     */
    public static ParticleGroup makeStunParticleFX(Matrix node) {
		
        // Builds a ring of stars that circles the node. The anonymous subclass spawns stars at two
        // alternating offsets and applies an accumulated rotation only while building geometry, so
        // stored particle positions stay in local space. The group auto-emits every 3 frames into
        // 30 slots.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/star.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);

        final ParticleGroup particleGroup = new ParticleGroup() {
            // odd chooses the next spawn offset. tmpVec is a single scratch vector reused for
            // every particle. mat accumulates rotation across updates. rotMat holds a fixed
            // 10-degree step about Y, set by the initializer block below when the group is
            // constructed.
            boolean odd = true;
            Vector3f tmpVec = new Vector3f();
            Matrix4f mat = new Matrix4f();
            Matrix4f rotMat = new Matrix4f();
			
            {
                rotMat.rotY((float) Math.toRadians(10));
            }
			
            @Override
            public Particle emitParticle() {

                // The local offset alternates between (1.5, 1.5, 0) and (-2.0, 1.25, 0). It is
                // then rotated by the current mat as a direction, so a new star starts at the
                // circle's present angle.
                final Particle p = emitParticle(null);
                if (p != null) {
                    if (this.odd) {
                        p.position.set(1.5f, 1.5f, 0);
                    }
                    else {
                        p.position.set(-2.0f, 1.25f, 0);
                    }
                    mat.transformVector(p.position);
                }
                // odd flips even when p is null, so a failed emission still advances the
                // alternation.
                this.odd = !this.odd;
                return p;
            }

            @Override
            public int updateParticles() {
                // Each update post-multiplies mat by the 10-degree step before the particles
                // update, so after 36 updates the accumulated rotation reaches 360 degrees.
                mat.mul(rotMat);
                return super.updateParticles();
            }

            @Override
            public void updateParticleGeometry(Particle p, int index) {
                // The stored position is saved, moved through mat and then the emitter matrix so
                // super builds the geometry at the transformed point, and then restored. Without
                // the restore, each frame would bake the rotation and transform into the
                // particle's position and compound them.
                tmpVec.set(p.position);
                mat.transformPoint(p.position);
                getEmitterMatrix().transformPoint(p.position);
                super.updateParticleGeometry(p, index);
                p.position.set(tmpVec);
            }
        };

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 3;
        particleGroup.initialize(particleGroup.lifetime * 1);
        particleGroup.billboardState = true;
        particleGroup.spreadAngleX = 0.2f;
        particleGroup.spreadAngleZ = 0.2f;

        particleGroup.startColor[0] = 1;
        particleGroup.startColor[1] = 1;
        particleGroup.startColor[2] = 0.2f;
        particleGroup.startColor[3] = 1;

        particleGroup.finalColor[0] = 1;
        particleGroup.finalColor[1] = 0.2f;
        particleGroup.finalColor[2] = 0.2f;
        particleGroup.finalColor[3] = 1;

        particleGroup.startScale.set(0.15f, 0.15f);
        particleGroup.finalScale.set(0.25f, 0.25f);

        particleGroup.emitVec.set(1, 0, 0);
        particleGroup.emitSpeedMax = 0.2f;
        particleGroup.emitSpeedMin = 0.05f;

        particleGroup.startSpeedScale = 0.1f;
        particleGroup.finalSpeedScale = 0.1f;

        particleGroup.gravity = false;
        // applyVelocity is off, so stars keep their spawn offsets and move only through the
        // accumulated rotation.
        particleGroup.applyVelocity = false;

        particleGroup.applySpeedScaleToVelocity = false;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(node);
        particleGroup.getShape().setName("ParticleSpark");

        particleGroup.start();
        particleGroup.setAutoEmit(true);
        return particleGroup;
    }
    
    /**
     * Creates particles representing smoke.
     */
    public static ParticleGroup makeSmokeParticleFX(Matrix node) {
		
        // Builds an auto-emitting smoke trail bound to node that emits every 2 frames into 30 * 1
        // = 30 slots. Color brightens from dark gray to light gray while alpha falls to 0. Scale
        // grows from 0.25 to 1.3, and speed scale drops to 0.2.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/smoke.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);

        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(true,0);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 2;
        particleGroup.initialize(particleGroup.lifetime * 1);
        particleGroup.billboardState = true;
        particleGroup.spreadAngleX = 0.2f;
        particleGroup.spreadAngleZ = 0.2f;

        particleGroup.startColor[0] = .2f;
        particleGroup.startColor[1] = .2f;
        particleGroup.startColor[2] = .2f;
        particleGroup.startColor[3] = 1;

        particleGroup.finalColor[0] = .8f;
        particleGroup.finalColor[1] = .8f;
        particleGroup.finalColor[2] = .8f;
        particleGroup.finalColor[3] = 0;//alpha fade

        particleGroup.startScale.set(0.25f, 0.25f);
        particleGroup.finalScale.set(1.3f, 1.3f);

        particleGroup.emitVec.set(0, 1, 1);
        particleGroup.emitSpeedMax = 0.2f;
        particleGroup.emitSpeedMin = 0.05f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 0.2f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(node);
        particleGroup.getShape().setName("ParticleSpark");

        particleGroup.start();
        particleGroup.setAutoEmit(true);

        return particleGroup;
    }
    
    /**
     * Creates particles to represent dirt.
     */
    public static ParticleGroup makeDirtParticleFX(Matrix node) {
		
        // Builds an auto-emitting dirt spray from DirtParticleGroup, which overrides nothing, so
        // it behaves as a plain ParticleGroup. The primary startColor and finalColor and the first
        // palette get the same brown values. The second palette runs from blue to near-white.
        // Every color here stays opaque.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/smoke.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);

        final ParticleGroup particleGroup = new DirtParticleGroup();

        particleGroup.billboardState = true;
        particleGroup.type = 0;

        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 30;
        particleGroup.numFramesPerEmit = 1;
        particleGroup.initialize(particleGroup.lifetime * 1);
        particleGroup.billboardState = true;
        particleGroup.spreadAngleX = 0.01f;
        particleGroup.spreadAngleZ = 0.01f;

        particleGroup.startColor[0] = 0.745f;
        particleGroup.startColor[1] = 0.55f;
        particleGroup.startColor[2] = 0.462f;
        particleGroup.startColor[3] = 1;

        particleGroup.finalColor[0] = 0.42f;
        particleGroup.finalColor[1] = 0.27f;
        particleGroup.finalColor[2] = 0.196f;
        particleGroup.finalColor[3] = 1;

        setColor(particleGroup.startColor1, 0.745f, 0.55f, 0.462f, 1);
        setColor(particleGroup.finalColor1, 0.42f, 0.27f, 0.196f, 1);
        setColor(particleGroup.startColor2, 0.5f, 0.5f, 1, 1);
        setColor(particleGroup.finalColor2, 0.9f, 1, 1, 1);

        particleGroup.startScale.set(.5f, .5f);
        particleGroup.finalScale.set(0.75f, 0.75f);

        // Emission points up and along +z in equal parts, at speeds between 0.2 and 0.3.
        particleGroup.emitVec.set(0, 1, 1);
        particleGroup.emitSpeedMax = 0.3f;
        particleGroup.emitSpeedMin = 0.2f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 0.2f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(node);
        particleGroup.getShape().setName("ParticleDirt");

        particleGroup.start();
        particleGroup.setAutoEmit(true);

        return particleGroup;
    }
    
    /**
     * Creates particles to represent a water splash.
     */
    public static ParticleGroup makeWaterSplashParticleFX(Matrix node) {

        // Builds an auto-emitting splash bound to node that is not billboarded. It fades from
        // opaque white to transparent while growing from 1.25 to 3.5.
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,"textures/WaterSplash.png", false));
        final Texture texture = TextureManager.getTexture(texturePath);
		
        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(true,0);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 15;
        particleGroup.numFramesPerEmit = 5;
        // Integer division gives 15 / 5 = 3 slots.
        particleGroup.initialize(particleGroup.lifetime / particleGroup.numFramesPerEmit);

        particleGroup.billboardState = false;
        particleGroup.spreadAngleX = .5f;
        particleGroup.spreadAngleZ = .5f;

        particleGroup.startColor[0] = 1;
        particleGroup.startColor[1] = 1;
        particleGroup.startColor[2] = 1;
        particleGroup.startColor[3] = 1;

        particleGroup.finalColor[0] = 1;
        particleGroup.finalColor[1] = 1;
        particleGroup.finalColor[2] = 1;
        particleGroup.finalColor[3] = 0;//alpha fade

        particleGroup.startScale.set(1.25f, 1.25f);
        particleGroup.finalScale.set(3.50f, 3.50f);

        particleGroup.emitVec.set(0, -0.5f, 0);//down
        particleGroup.emitSpeedMax = 0.1f;
        particleGroup.emitSpeedMin = 0.05f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.applySpeedScaleToVelocity = false;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(node);
        particleGroup.getShape().setName("ParticleWater");

        particleGroup.start();
        particleGroup.setAutoEmit(true);
        return particleGroup;
    }

    /**
     * Builds a puff whose texture file comes from the caller. Auto-emission is off, so it emits
     * only when triggered. Particles shrink from 6 to 0 while fading to transparent, and the speed
     * scale rises from 0.1 to 1.0.
     */
    public static ParticleGroup makeFlowerPuffParticleFX(Matrix p_node,String p_textureFilePath) {

        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D,p_textureFilePath, false));
        final Texture texture = TextureManager.getTexture(texturePath);

        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(true,0);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 10;
        particleGroup.numFramesPerEmit = 2;
        // Capacity is 10 * 2 = 20.
        particleGroup.initialize(particleGroup.lifetime * 2);

        particleGroup.billboardState = true;
        // The spread is 2π * 9 = 18π, about 56.5 radians, or nine full turns.
        particleGroup.spreadAngleX = (float) ((Math.PI * 2) * 9);
        particleGroup.spreadAngleZ = (float) ((Math.PI * 2) * 9);

        particleGroup.startColor[0] = 1f;
        particleGroup.startColor[1] = 1f;
        particleGroup.startColor[2] = 1f;
        particleGroup.startColor[3] = 1f;

        particleGroup.finalColor[0] = 1f;
        particleGroup.finalColor[1] = 1f;
        particleGroup.finalColor[2] = 1f;
        particleGroup.finalColor[3] = 0f;//alpha fade

        particleGroup.startScale.set(6.0f, 6.0f);
        particleGroup.finalScale.set(0.0f, 0.0f);

        particleGroup.emitVec.set(0, 1, 0);//up
        particleGroup.emitSpeedMax = 1.0f;
        particleGroup.emitSpeedMin = 1.0f;

        particleGroup.startSpeedScale = 0.1f;
        particleGroup.finalSpeedScale = 1.0f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(p_node);
        particleGroup.getShape().setName("FlowerPuff");

        particleGroup.start();
        particleGroup.setAutoEmit(false);
        return particleGroup;
    }

    /**
     * Same settings as makeFlowerPuffParticleFX except for three things. The texture file is
     * fixed. Color goes from opaque magenta (1, 0, 1) to opaque orange (1, 0.5, 0) with no alpha
     * fade. Speed scale falls from 1.0 to 0.0 instead of rising.
     */
    public static ParticleGroup makeBadRingParticleFX(Matrix p_node) {

        final String badWaypointFXTexture = "textures/flower2alphaRed.png";
        final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, badWaypointFXTexture, false));
        final Texture texture = TextureManager.getTexture(texturePath);

        final ParticleGroup particleGroup = ParticleGroupFactory.makeParticleGroup(true,0);
        particleGroup.setTexture(texture);
        particleGroup.setTexturePath(texturePath);
        particleGroup.lifetime = 10;
        particleGroup.numFramesPerEmit = 2;
        particleGroup.initialize(particleGroup.lifetime * 2);

        particleGroup.billboardState = true;
        particleGroup.spreadAngleX = (float) ((Math.PI * 2) * 9);
        particleGroup.spreadAngleZ = (float) ((Math.PI * 2) * 9);

        particleGroup.startColor[0] = 1f;
        particleGroup.startColor[1] = 0f;
        particleGroup.startColor[2] = 1f;
        particleGroup.startColor[3] = 1f;

        particleGroup.finalColor[0] = 1f;
        particleGroup.finalColor[1] = 0.5f;
        particleGroup.finalColor[2] = 0f;
        particleGroup.finalColor[3] = 1f;

        particleGroup.startScale.set(6.0f, 6.0f);
        particleGroup.finalScale.set(0.0f, 0.0f);

        particleGroup.emitVec.set(0, 1, 0);//up
        particleGroup.emitSpeedMax = 1.0f;
        particleGroup.emitSpeedMin = 1.0f;

        particleGroup.startSpeedScale = 1.0f;
        particleGroup.finalSpeedScale = 0.0f;

        particleGroup.gravity = false;
        particleGroup.applyVelocity = true;

        particleGroup.applySpeedScaleToVelocity = true;
        particleGroup.groundCenter = false;

        particleGroup.getAppearance().hasAlpha = true;
        particleGroup.getAppearance().alphaDest = 1;
        particleGroup.getAppearance().depthBufferWriteEnable = false;

        particleGroup.setEmitterMatrix(p_node);
        particleGroup.getShape().setName("FlowerPuff");

        particleGroup.start();
        particleGroup.setAutoEmit(false);
        return particleGroup;
    }

    /**
     * Overrides nothing, so instances behave exactly as ParticleGroup; its only additions are the
     * BROWN and BLUE int constants.
     */
    public static class DirtParticleGroup extends ParticleGroup {
        public static final int BROWN = 0;
        public static final int BLUE = 1;
    }


    /**
     * Replaces emitParticles with a fixed twelve-particle burst in two sizes, and declares the
     * same BROWN and BLUE constants as DirtParticleGroup.
     */
    public static class ExplosionParticleGroup extends ParticleGroup {
		
        public static final int BROWN = 0;
        public static final int BLUE = 1;

        @Override
        public void emitParticles() {			
            // Indices 0 to 8 make nine small particles and 9 to 11 make three large ones. A null
            // from emitParticle is skipped, so a burst can come out smaller.
            for (int i = 0; i < 12; i++) {
                final Particle p = emitParticle();
                if (p != null) {
                    if (i < 9) {
                        p.startScale.set(0.35f, 0.35f);
                        p.finalScale.set(0.5f, 0.5f);
                        // Velocity is doubled, then y is multiplied by -0.5, so y ends up reversed
                        // at its original magnitude while x and z stay doubled. For example, (0.1,
                        // 0.5, 0.2) becomes (0.2, 1.0, 0.4) and then (0.2, -0.5, 0.4).
                        p.velocity.scale(2);
                        p.velocity.y *= -0.5f;
                    }
                    else {
                        // The three large particles shrink from 2 to 1 and keep their emitted
                        // velocity unchanged.
                        p.startScale.set(2.0f, 2.0f);
                        p.finalScale.set(1.0f, 1.0f);
                    }
                    // Per-particle lifetime is 25 plus roughly 0 to 10 from the random term, for
                    // both sizes.
                    p.computeLifetimeInverse(25 + (int) (10 * (float) Math.random()));
                }
            }
        }
    }
}
