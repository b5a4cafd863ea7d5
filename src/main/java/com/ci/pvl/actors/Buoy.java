/*
 * Builds and runs a buoy game object: a floating body tied to a balloon particle that carries a
 * life-preserver ring model and a rope effect. The factory methods copy a BuoyConfiguration, set
 * the stopper and extra textures from the level landmark, and build an entity whose game object is
 * this class. The configuration must be set before postLoad, which sizes the balloon constraint,
 * emits the two rope particles and builds the ring; update relies on all of these. Each frame,
 * update lifts and clamps the balloon, moves the rope ends and the ring, drops berries while a
 * released balloon rises, and runs the release timer. A jetpack collision starts the release at
 * once, and guide arrows are passed along the chain of `next` objects.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.PvL;
import com.ci.pvl.levels.LevelPlan;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.game.ModelFactory;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicalBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.utils.MathUtils;
import com.fentaria.vecmath.Vector3f;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class Buoy extends GameObjectBase implements GameComponent.CosmicCollision, GameComponent.CosmicPhysics, GameObject.HasConfiguration
{
    /**
     * Height along the body's up vector where the rope starts; update scales the render up vector
     * by it and adds the result to the body position.
     */
    public final static float buoyRopeYOffset = 2.25f;
    public final static float fuelBoostAmount = 0.3f;
    public final static float lifeSaverRopeCut = 5.5f;
    /**
     * Shared counter, increased on every build, so prototypes get distinct names such as "Buoy_0"
     * and "Buoy_1".
     */
    public static int factorySeed = 0;

    private static final long serialVersionUID = 1L;

    /**
     * Ring component built in postLoad. It is transient, so it is not serialized and is rebuilt
     * after loading.
     */
    transient GameComponent balloon;
    boolean balloonReleased = false;
    /**
     * Release timer state: -1 means not started, and 0 or more counts seconds until release;
     * update puts it back to -1 when the time runs out.
     */
    float balloonReleaseTime = -1.0f;
    /**
     * Set whenever the balloon is clamped at max height; it stops bubbles and keeps the top
     * fade-out from repeating.
     */
    boolean balloonReachedTop = false;
    BuoyConfiguration config;

    /**
     * Rope particle group shared through the level's waypoints; ropeP1 and ropeP2 are the two ends
     * this buoy emitted into it.
     */
    transient ParticleGroup rope;
    transient Particle ropeP1, ropeP2;

    /**
     * Seconds since the last berry was dropped by a rising balloon.
     */
    float bubbleTimer = 0.0f;

    transient Particle guideArrow1 = null;
    transient Particle guideArrow2 = null;
    /**
     * Reused objects for the jetpack push, so collisions don't allocate new vectors or bounds.
     */
    Vector3f scratch = new Vector3f();
    SphereBounds jetpackDriverBounds = new SphereBounds();
    SphereBounds bouyTestBounds = new SphereBounds();

    public static Buoy buildBuoy()
    {
        return buildBuoy( new BuoyConfiguration().initializeConfig() );
    }

    /**
     * The cast works because initializeConfig registers Buoy.class as the game object type.
     */
    public static Buoy buildBuoy( CosmicComponentConfiguration.GameComponentConfiguration config )
    {
        Entity builtEntity = config.buildPrototype( "Buoy_" + factorySeed++ );
        return (Buoy) builtEntity.gameComponent.getGameObject();
    }

    /**
     * Copies the base so it is not changed, then applies per-landmark height, heading, water flag
     * and textures.
     */
    public static Buoy buildBuoyVariant( BuoyConfiguration baseConfig, float balloonHeight, Vector3f balloonHeading, boolean floatsOnWater, LevelPlan.Landmark lmark )
    {
        BuoyConfiguration config = new BuoyConfiguration( baseConfig );
        config.balloonHeight = balloonHeight;
        config.balloonHeading.set( balloonHeading );
        // Any heading that is not exactly straight up is flattened to horizontal and renormalized;
        // e.g. (0, 0.5, 0.5) becomes (0, 0, 1).
        if ( config.balloonHeading.y != 1.0f )
        {
            config.balloonHeading.y = 0.0f;
            config.balloonHeading.normalize();
        }
        config.floatsOnWater = floatsOnWater;
        config.lmark = lmark;
        config.stopper = lmark.type == LevelPlan.Landmark.LandmarkType.BuoyStopper || lmark.type == LevelPlan.Landmark.LandmarkType.BuoyFuelStopper;
        // Stoppers get the stopper torus; a fuel stopper gets the extra glow, so isExtra() is also
        // true for it, while a plain stopper gets the stopper glow. Other landmark types keep the
        // base textures.
        if ( config.stopper )
        {
            config.lifeSaverTorusTexutre = config.lifeSaverTorusStopperTexture;
            if ( lmark.type == LevelPlan.Landmark.LandmarkType.BuoyFuelStopper )
                config.lifeSaverGlowTexutre = config.lifeSaverGlowExtraTexture;
            else
                config.lifeSaverGlowTexutre = config.lifeSaverGlowStopperTexture;
        }
        else if ( lmark.type == LevelPlan.Landmark.LandmarkType.BuoyExtra )
        {
            config.lifeSaverTorusTexutre = config.lifeSaverTorusExtraTexture;
            config.lifeSaverGlowTexutre = config.lifeSaverGlowExtraTexture;
        }


        Buoy buoy = buildBuoy( config.initializeConfig() );

        return buoy;
    }

    @Override
    public void update( float deltaTime )
    {
        // Overwritten before use by the bubble check below.
        boolean notBuoyFlag = true;
        if ( Environment.get() == null )
        {
            System.out.println( "   *** ERROR - Buoy is trying to update but there is no environment available." );
            return;
        }

        //water level updates.
        ParticleBody body = getBody();
        float waterLevel = Environment.get().getWaterLevel();

        //update balloon particle position.
        VerletParticle balloonParticle = body.particles.get( BuoyFactory.p_balloon );
        // Lowering previousPosition.y below currentPosition gives the particle an upward step
        // under Verlet integration: 1/30 (about 0.033) per frame while tethered, and 0.02 once
        // released.
        if ( balloonReleased )
            balloonParticle.previousPosition.y -= 0.020000001f;
        else
            balloonParticle.previousPosition.y -= 1.0f / 30.0f;

        //balloon position - keep above the picked ground height.
        Cosmic.setScratch1( balloonParticle.currentPosition );
        // The scratch copy of the balloon position is picked against the environment, and its
        // resulting y is used as a floor for the balloon.
        Environment.pick( Cosmic.scratch1 );
        if ( balloonParticle.currentPosition.y < Cosmic.scratch1.y )
            balloonParticle.currentPosition.y = Cosmic.scratch1.y;

        //balloon max height.
        if ( balloonParticle.currentPosition.y > config.balloonMaxHeight )
        {
            balloonParticle.currentPosition.y = config.balloonMaxHeight;

            //For launch waypoints, we fade them out when they reach the top max height.
            if ( balloonReleased && ( config.isExtra() || config.stopper ) && !balloonReachedTop )
            {
                if ( balloon.getEntity().isEnabled() )
                {
                    balloon.getEntity().setEnabled( false );
                    PvL.getLevel().waypointRedFX( balloonParticle.currentPosition, false );
                }
            }
            balloonReachedTop = true;
        }

        //update waypoint rope FX positions.
        if ( guideArrow1 != null )
        {
            guideArrow1.position.set( balloonParticle.currentPosition );
            if ( config.lmark.surface )
                guideArrow1.position.y = waterLevel - config.lmark.surfaceDepth;
            guideArrow1.position.y += 11.0f;
            guideArrow2.position.set( guideArrow1.position );
            guideArrow2.position.y += 10.0f;
        }
        // These alias the particles' own positions, so writing into them moves the rope effect
        // directly.
        Vector3f ropeStart = ropeP1.position;
        Vector3f ropeEnd = ropeP2.position;

        entity.renderComponent.getPosition( ropeStart );
        // scratch3 is reused for the ring position below; up must be added to ropeStart before
        // setScratch3 overwrites it.
        Vector3f up = Cosmic.scratch3;
        entity.renderComponent.getUpVector( up );
        up.scale( Buoy.buoyRopeYOffset );
        ropeStart.add( up );
        ropeEnd.set( balloonParticle.currentPosition );

        //attach balloon
        if ( config.floatsOnWater )
        {
            Vector3f balloonModelPos = Cosmic.setScratch3( ropeEnd );
            balloonModelPos.sub( ropeStart );
            balloonModelPos.normalize();
            balloonModelPos.scale( 5.5f );
            balloonModelPos.add( balloonParticle.currentPosition );
            if ( config.lmark.surface )
                balloonModelPos.y = waterLevel - config.lmark.surfaceDepth;
            balloon.setPosition( balloonModelPos );
        }
        else
        {
            Vector3f balloonModelPos = Cosmic.setScratch3( balloonParticle.currentPosition );
            if ( config.lmark.surface )
                balloonModelPos.y = waterLevel - config.lmark.surfaceDepth;
            balloon.setPosition( balloonModelPos );
        }

        //emmit bubbles.
        notBuoyFlag = !config.isExtra() && !config.stopper && !config.lmark.noBuoy && balloon.isEnabled() ? false : true;
        if ( balloonReleased && !balloonReachedTop && !notBuoyFlag )
        {
            bubbleTimer += deltaTime;
            // Resetting to zero rather than subtracting the interval drops the leftover time, so
            // berries come slightly more than one interval apart.
            if ( bubbleTimer > config.bubbleTimeInterval )
            {
                bubbleTimer = 0.0f;
                PvL.getLevel().getBerries().addBerry( balloonParticle.currentPosition );
            }
        }

        //balloon release timer.
        if ( balloonReleaseTime != -1.0f && !balloonReleased )
        {
            balloonReleaseTime += deltaTime;
            if ( balloonReleaseTime > config.balloonReleaseTimer )
            {
                balloonReleaseTime = -1.0f;
                if ( !config.lmark.noBuoy && ( config.lmark.type != LevelPlan.Landmark.LandmarkType.BuoyExtra ) )
                {
                    releaseBalloon();
                    // Stoppers and fuel stoppers snap silently; the balloon end never plays a
                    // sound.
                    boolean playSound = true;
                    if ( ( config.lmark.type == LevelPlan.Landmark.LandmarkType.BuoyFuelStopper ) ||
                         ( config.lmark.type == LevelPlan.Landmark.LandmarkType.BuoyStopper ) )
                        playSound = false;
                    PvL.getLevel().getWaypoints().playRopeSnapFX( ropeStart, playSound );
                    PvL.getLevel().getWaypoints().playRopeSnapFX( ropeEnd, false );
                }
            }
        }
    }

    public void guideArrow( Particle guideArrow1, Particle guideArrow2 )
    {
        this.guideArrow1 = guideArrow1;
        this.guideArrow2 = guideArrow2;
    }

    /**
     * Hands this buoy's arrows to the next regular buoy in the chain, or to the vortex when there
     * is none and this buoy holds arrows. This buoy's references are cleared in every case.
     */
    public void nextGuideArrow()
    {
        Buoy nextBlueBuoy = findNextBlueBuoy( next );
        if ( nextBlueBuoy != null )
            nextBlueBuoy.guideArrow( guideArrow1, guideArrow2 );
        else if ( guideArrow1 != null )
            PvL.getLevel().getVortex().guideArrow( guideArrow1, guideArrow2 );
        guideArrow2 = guideArrow1 = null;
    }

    /**
     * Walks `next` recursively. It skips non-buoys, extras, stoppers and buoys whose ring entity
     * is disabled, and returns null at the end of the chain.
     */
    private Buoy findNextBlueBuoy( GameObjectBase nextBlueBuoy )
    {
        if ( nextBlueBuoy == null )
            return null;
        if ( !( nextBlueBuoy instanceof Buoy ) )
        {
            return findNextBlueBuoy( nextBlueBuoy.next );
        }
        else
        {
            nextBlueBuoy = (Buoy) nextBlueBuoy;
            if ( ( ( (Buoy) nextBlueBuoy ).config.isExtra() ) ||
                 ( ( (Buoy) nextBlueBuoy ).config.stopper ) )
            {
                return findNextBlueBuoy( nextBlueBuoy.next );
            }
            else if ( !( (Buoy) nextBlueBuoy ).getBalloon().getEntity().isEnabled() )
            {
                return findNextBlueBuoy( nextBlueBuoy.next );
            }
        }

        return (Buoy) nextBlueBuoy;
    }

    /**
     * Starts counting from zero only if the timer is idle and the balloon is not released, so
     * repeated triggers do not restart it.
     */
    public void triggerBalloonReleaseTimer()
    {
        if ( balloonReleaseTime == -1.0f && !balloonReleased )
            balloonReleaseTime = 0.0f;
    }

    public void triggerBalloonReleaseTimerNow()
    {
        // Sets the count past the threshold, so the next update releases; e.g. 3 + 1 = 4 > 3.
        if ( balloonReleaseTime == -1.0f && !balloonReleased )
            balloonReleaseTime = config.balloonReleaseTimer + 1.0f;
    }

    public boolean isTriggeredReleaseTimer()
    {
        // Stays true after a release, because the timer is not restarted once balloonReleased is
        // set.
        return ( balloonReleaseTime != -1.0f && !config.lmark.noBuoy );
    }

    public void releaseBalloon()
    {
        // Runs only once: it hides both rope particles and removes the balloon constraint, so the
        // particle rises freely under update's lift.
        if ( !balloonReleased )
        {
            balloonReleased = true;
            Particle ropeP1 = this.ropeP1;
            ropeP2.live = false;
            ropeP1.live = false;
            ParticleBody body = getBody();
            body.removeConstraint( body.constraints.get( BuoyFactory.con_balloon ) );
        }
    }



    /**
     * Emits the two rope ends and writes their texture u values into the shared uvArray, four
     * floats per particle, entries 0 and 2. The first end gets 0 and the second gets balloonHeight
     * * 0.3 (0.9 at the default height of 3), so longer ropes tile more. It assumes the two new
     * particles are the last two in liveList.
     */
    private void emmitRopeFXParticles()
    {
        ropeP1 = rope.emitParticle();
        ropeP2 = rope.emitParticle();
        {
            rope.uvArray.data[ ( rope.liveList.getCount() - 2 ) * 4 + 0 ] = 0.0f;
            rope.uvArray.data[ ( rope.liveList.getCount() - 2 ) * 4 + 2 ] = 0.0f;

            float ropeLength = config.balloonHeight * 0.3f;
            rope.uvArray.data[ ( rope.liveList.getCount() - 1 ) * 4 + 0 ] = ropeLength;
            rope.uvArray.data[ ( rope.liveList.getCount() - 1 ) * 4 + 2 ] = ropeLength;
            Buffer texcoordBuffer = rope.getShape().geometry.textureCoordArray[ 0 ].buffer;
            // clear, put and flip copy the whole uvArray into the geometry buffer and leave its
            // limit at the data length for rendering.
            texcoordBuffer.clear();
            ( (FloatBuffer) texcoordBuffer ).put( rope.uvArray.data );
            texcoordBuffer.flip();
        }
        //set rope fx off if no buoy
        if ( config.lmark.noBuoy )
        {
            Particle ropeP1 = this.ropeP1;
            ropeP2.live = false;
            ropeP1.live = false;
        }
    }

    //game component
    @Override
    public void postLoad()
    {
        //physics component - set floats on water
        entity.physicsComponent.getBody().setFloatsOnWater( config.floatsOnWater );

        //Max height constraint
        ParticleBody body = getBody();
        // The balloon constraint's rest distance is the configured balloon height, which sets the
        // tethered rope length.
        body.constraints.get( BuoyFactory.con_balloon ).setRestDistance( config.balloonHeight );

        //rope FX.
        rope = PvL.getLevel().getWaypoints().getRope();
        emmitRopeFXParticles();

        //initialize balloon custom bounds
        entity.collisionComponent.getBoundingSphere().setRadius( 5.0f );

        //balloon
        balloon = new GameComponent( "Balloon" );
        Node ring = ModelFactory.buildLifePreserver( config.lifeSaverTorusTexutre, config.lifeSaverGlowTexutre );
        // The ring's local X is up × heading, so the ring faces the heading. When the heading
        // equals up the cross product is zero, so a 90° rotation about x is set instead.
        Vector3f localX = Cosmic.scratch1;
        localX.cross( Cosmic.up, config.balloonHeading );
        localX.normalize();
        ring.getTransform().getLocalMatrix().setLocalX( localX );
        ring.getTransform().getLocalMatrix().setLocalY( Cosmic.up );
        ring.getTransform().getLocalMatrix().setLocalZ( config.balloonHeading );
        if ( config.balloonHeading.isEquivalent( Cosmic.up ) )
        {
            localX.set( (float) Math.toRadians( 90 ), 0.0f, 0.0f );
            ring.getTransform().getLocalMatrix().setRotation( localX );
        }
        balloon.initializeRenderComponent( ring );
        entity.addEntity( balloon.getEntity() );

        //balloon initial push.
        Vector3f push = Cosmic.setScratch1( MathUtils.randomFloatInRange( -1.0f, 1.0f ), 0.0f, MathUtils.randomFloatInRange( -1.0f, 1.0f ) );
        push.normalize();
        push.scale( config.balloonInitialPush );
        body.particles.get( BuoyFactory.p_balloon ).currentPosition.add( push );

        //effects
        float[] color = new float[] { 0.0f, 0.0f, 0.0f };
        // Adds a black cel-shade effect to the buoy's scene instance.
        SceneEffects.celShadeGeoemetryEffect( entity.renderComponent.getSceneInst(), 0.04f, color, true );

        // A buoy with no buoy is hidden and not collidable but still updates its balloon and rope.
        if ( config.lmark.noBuoy )
        {
            entity.renderComponent.setVisible( false );
            entity.collisionComponent.setCollidable( false );
        }
    }

    //collision component
    @Override
    public boolean cancelCollisionResponse( Entity entity )
    {
        return false;
    }

    @Override
    public void colliding( CollisionComponent collisionComponent )
    {
        // Only jetpacks react; other entities, or entities without a game component, are ignored.
        if ( collisionComponent.getEntity().gameComponent != null )
        {
            GameObject obj = collisionComponent.getEntity().gameComponent.getGameObject();
            if ( obj instanceof JetPack )
            {
                triggerBalloonReleaseTimerNow();
                pushCustomBounds( (JetPack) obj );
            }
        }
    }

    /**
     * Tests a 4-unit sphere at the buoy's collision center against the driver handle sphere. When
     * they overlap, isColliding fills proj, and the handle is moved by it out of the ring.
     */
    private void pushCustomBounds( JetPack jetpack )
    {
        //push jetpack driver custom bounds position out of balloon/life preserver ring.
        Vector3f proj = scratch;
        jetpackDriverBounds.center.set( jetpack.getJetPackDriver().driveHandle.currentPosition );
        jetpackDriverBounds.setRadius( jetpack.getJetPackDriver().driveHandle.radius );
        bouyTestBounds.center.set( entity.collisionComponent.getBoundingSphere().center );
        bouyTestBounds.setRadius( 4.0f );
        boolean result = bouyTestBounds.isColliding( jetpackDriverBounds, proj );
        if ( result == true )
        {
            jetpack.getJetPackDriver().driveHandle.dislocate( proj );
        }
    }

    @Override
    public boolean onExplosionPush( Vector3f explosionCenter, float explosionRadius, float force )
    {
        return true;
    }

    //physical body component
    @Override
    public void onBodyEnabled( boolean enabled )
    {
    }

    @Override
    public void onEnvironmentCollision( boolean collided, float maxImpactForce )
    {
    }

    @Override
    public void onBodyToBodyCollision( PhysicalBody body, PhysicalBody collidingBody )
    {
    }

    //utility and serialization for factory stuff.
    public GameComponent getBalloon()
    {
        return balloon;
    }

    public ParticleBody getBody()
    {
        // Assumes the physics component body is a ParticleBody; update and postLoad index its
        // particles and constraints.
        return (ParticleBody) entity.physicsComponent.getBody();
    }

    public VerletParticle getBalloonParticle()
    {
        return getBody().particles.get( BuoyFactory.p_balloon );
    }

    @Override
    public BuoyConfiguration getConfiguration()
    {
        return config;
    }

    @Override
    public void setConfiguration( Object config )
    {
        // Throws ClassCastException for any other configuration type.
        this.config = (BuoyConfiguration) config;
    }

    /**
     * Editable parameters for building a buoy, annotated for a generated property panel.
     */
    @Annotations.GUI_CLASS( BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y, type = Annotations.GUI_CLASS.Type.BoxLayout )
    public static class BuoyConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
    {
        private static final long serialVersionUID = 1L;

        //Models
        public String buoyModelPath = "models/csg/Relay.csg";
        public String lifeSaverTorusTexutre = "textures/buoy3.png";
        public String lifeSaverTorusStopperTexture = "textures/lifeSaverBlack.png";
        public String lifeSaverTorusExtraTexture = "textures/buoy3.png";
        public String lifeSaverGlowTexutre = "textures/berryOrig.png";
        public String lifeSaverGlowStopperTexture = "textures/berryRed.png";
        public String lifeSaverGlowExtraTexture = "textures/berryGreen.png";
        public float buoyModelScale = 6.0f;
        /**
         * Static fields are shared by every configuration, so a change here affects all buoys and
         * is not copied per variant.
         */
        public static float buoyModelYOffset = -3.85f;

        public float bodyScale = 3.5f;
        public float balloonHeight = 3f;
        public static float balloonReleaseRadiusScalar = 1.5f;
        public static float balloonRadius = 7.0f;
        public static float bubbleTimeInterval = 1.0f;

        @Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
        public float balloonReleaseTimer = 3.f;
        @Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
        public float balloonMaxHeight = 150.0f;
        @Annotations.GUI_FIELD_TYPE(type = Annotations.GUI_FIELD_TYPE.Type.TEXTFIELD)
        public float balloonInitialPush = 40.0f;

        public Vector3f balloonHeading = new Vector3f( 0f, 0f, 1f );

        public BuoyConfiguration()
        {
        }

        /**
         * Copies every instance field except stopper, which stays false until buildBuoyVariant
         * sets it. balloonHeading is copied by value, while lmark is a shared reference.
         */
        private BuoyConfiguration( BuoyConfiguration baseConfig )
        {
            this.balloonHeading.set( baseConfig.balloonHeading );
            this.balloonHeight = baseConfig.balloonHeight;
            this.balloonRadius = Buoy.BuoyConfiguration.balloonRadius;
            this.balloonReleaseRadiusScalar = Buoy.BuoyConfiguration.balloonReleaseRadiusScalar;
            this.balloonReleaseTimer = baseConfig.balloonReleaseTimer;
            this.balloonMaxHeight = baseConfig.balloonMaxHeight;
            this.balloonInitialPush = baseConfig.balloonInitialPush;
            this.bodyScale = baseConfig.bodyScale;
            this.bubbleTimeInterval = Buoy.BuoyConfiguration.bubbleTimeInterval;
            this.buoyModelPath = baseConfig.buoyModelPath;
            this.buoyModelScale = baseConfig.buoyModelScale;
            this.floatsOnWater = baseConfig.floatsOnWater;
            this.lifeSaverGlowExtraTexture = baseConfig.lifeSaverGlowExtraTexture;
            this.lifeSaverGlowStopperTexture = baseConfig.lifeSaverGlowStopperTexture;
            this.lifeSaverGlowTexutre = baseConfig.lifeSaverGlowTexutre;
            this.lifeSaverTorusExtraTexture = baseConfig.lifeSaverTorusExtraTexture;
            this.lifeSaverTorusStopperTexture = baseConfig.lifeSaverTorusStopperTexture;
            this.lifeSaverTorusTexutre = baseConfig.lifeSaverTorusTexutre;
            this.lmark = baseConfig.lmark;
            this.physicsMaterial_bounce = baseConfig.physicsMaterial_bounce;
            this.physicsMaterial_slide = baseConfig.physicsMaterial_slide;
        }

        public boolean floatsOnWater = true;

        public boolean stopper = false;
        public void setStopper( boolean stopper )
        {
            this.stopper = stopper;
        }

        public float physicsMaterial_bounce = 0.01f;
        public float physicsMaterial_slide = 0.01f;

        public LevelPlan.Landmark lmark = null;

        //Configurations
        @Override
        public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
        {
            //Game Component configuration.
            CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration( this, Buoy.class );
            // Builds component configurations for Buoy.class: sphere collision with
            // NoCollisionResponse, the buoy model through a conditioner that holds this
            // configuration, and a buoy physics body.
            config.updateComponentConfig = true;

            //collision component configuration
            CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
            cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
            config.collisionComponentConfig = cc;

            //render component configuration.
            CosmicComponentConfiguration.RenderComponentModelConfiguration rc = new CosmicComponentConfiguration.RenderComponentModelConfiguration();
            rc.modelPath = buoyModelPath;
            rc.modelConditioner = new BuoyFactory.BuoyModelConditioner( this );
            config.renderComponentConfig = rc;

            //physics body configuration.
            BuoyFactory.PhysicsComponentBuoyConfiguration pc = new BuoyFactory.PhysicsComponentBuoyConfiguration();
            pc.balloonHeight = balloonHeight;
            pc.balloonRaidus = balloonRadius;
            // Raises the collision bounds by bodyScale (3.5 by default) on top of the physics
            // configuration's default offset.
            pc.collisionBoundsOffset.y += bodyScale;
            pc.mass = 2.0f;
            pc.buoyancy = 2.0f;
            pc.scale = bodyScale;
            pc.bounce = physicsMaterial_bounce;
            pc.slide = physicsMaterial_slide;
            pc.floatsOnWater = floatsOnWater;
            pc.gravityOn = true;
            pc.disableable = false;
            config.physicsComponentConfig = pc;


            return config;
        }

        public void configure( Entity entity )
        {

        }

        public boolean isExtra()
        {
            // String comparison, so any configuration whose glow texture equals the extra glow
            // counts, including BuoyExtra and BuoyFuelStopper variants.
            return lifeSaverGlowTexutre.equals( lifeSaverGlowExtraTexture );
        }

        public float getBalloonReleaseTimer()
        {
            return balloonReleaseTimer;
        }

        public void setBalloonReleaseTimer( float balloonReleaseTimer )
        {
            this.balloonReleaseTimer = balloonReleaseTimer;
        }

        public float getBalloonInitialPush()
        {
            return balloonInitialPush;
        }

        public void setBalloonInitialPush( float balloonInitialPush )
        {
            this.balloonInitialPush = balloonInitialPush;
        }

        public float getBalloonMaxHeight()
        {
            return balloonMaxHeight;
        }

        public void setBalloonMaxHeight( float balloonMaxHeight )
        {
            this.balloonMaxHeight = balloonMaxHeight;
        }
    }
}
