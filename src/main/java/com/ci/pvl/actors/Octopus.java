/*
 * Runs the octopus boss. Each frame, update sinks the body, keeps it a set height above both
 * terrain and water, and steers it toward the player or the level vortex. It then tests the
 * tentacles against nearby naval mines. postLoad must run before update, since it builds the eight
 * tentacle entities and attachment nodes that tentacleCollision walks. A mine touching a tentacle
 * joint blows up both. Once no tentacle is enabled, the boss heads for the vortex, and a fast
 * enough JetPack hit defeats it, readies the vortex and starts a shrink that ends by removing the
 * entity.
 */
package com.ci.pvl.actors;

import OBJ2GUI.Annotations;

import com.ci.pvl.PvL;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.Transform;
import com.fentaria.utils.CircleUtil;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/////////////////////////////
// Octopus boss
////////////////////////////

public class Octopus extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration {

    private static final long serialVersionUID = 1L;

    public static int factorySeed = 0;

    /**
     * Static scratch for the X rotation in setRotYXOrderInDegrees, shared by all octopus
     * instances.
     */
    static Matrix4f matA = new Matrix4f();

    OctopusConfiguration config;
    transient Node rootNode, tentacleGroup;
    transient Tentacle tentacles[];

    /**
     * allTentaclesAreGone switches steering to the vortex and allows the final hit; defeated
     * starts the shrink. Neither flag is reset in this class.
     */
    boolean allTentaclesAreGone = false, defeated = false;
    /**
     * Render scale during the defeat shrink, falling from 1 at defeatedAnimationSpeed per second.
     */
    float defeatedScaleAnimation = 1;

    /**
     * Reused first for the environment pick and then as the move vector in the seek methods, so
     * the pick result is gone once a seek runs.
     */
    Vector3f scratch1 = new Vector3f();
    /**
     * Overlap vector filled by isColliding, reused for the body push and then for each mine test.
     */
    Vector3f proj = new Vector3f();
    SphereBounds sphereCheck = new SphereBounds();
    /**
     * Cleared and rebuilt at the start of every tentacleCollision call.
     */
    List<Entity> nearbyMines = new ArrayList<Entity>();

    public static Octopus buildOctopus() {
        return buildOctopus(new OctopusConfiguration().initializeConfig());
    }

    public static Octopus buildOctopus(CosmicComponentConfiguration.GameComponentConfiguration config) {
        Entity builtEntity = config.buildPrototype("Octopus_" + factorySeed++);
        return (Octopus) builtEntity.gameComponent.getGameObject();
    }


    ///////////////////////////
    //  Update
    ///////////////////////////

    @Override
    public void update(float deltaTime) {
        // Edits the bounding sphere center in place; the final value is then pushed through
        // setPosition.
        Vector3f pos = entity.collisionComponent.getBoundingSphere().center;

        // Make octopus descend slowly to floor
        pos.y -= deltaTime;

        // Bound the pos above the floor and water surface
        scratch1.set(pos);
        // The clamp below reads scratch1.y after this pick as the floor height under the boss.
        Environment.get().pickEnvironment(scratch1);
        // Example: with the floor at 0 and heightAboveSurface 20, a pos.y of 19.9 snaps back to
        // 20, so the per-frame sink only settles the boss at that height.
        if (pos.y < scratch1.y + config.heightAboveSurface)
            pos.y = scratch1.y + config.heightAboveSurface;

        // The water clamp runs second, so the higher of floor plus offset and water level plus
        // offset wins.
        float waterLevel = Environment.get().getWaterLevel();
        if (pos.y < waterLevel + config.heightAboveSurface)
            pos.y = waterLevel + config.heightAboveSurface;

        // Heading towards victorious turbulent flow
        if (allTentaclesAreGone) {
            seekVortex(deltaTime, pos);
        } else {
            if (PvL.getLevel().getJetPack() != null) {

                // Follow the player
                Vector3f jetPos = PvL.getLevel().getJetPack().driver.driveHandle.currentPosition;
                float distSqr = jetPos.distanceSquared(pos);
                // Squared distances avoid a square root: 20000 is about 141 units and 1500 about
                // 38.7. Inside 38.7 the boss holds still horizontally, between the two it chases
                // the player, and beyond 141 it returns to the vortex.
                if (distSqr < 20000f) {
                    if (distSqr > 1500f)
                        seekTarget(deltaTime, pos, jetPos);
                }
                else seekVortex(deltaTime, pos);
            }
        }

        // Change position
        entity.gameComponent.setPosition(pos);

        // Collide mines with tentacles
        tentacleCollision();

        // Example: at defeatedAnimationSpeed 1 the scale drops below .01 after about 0.99 s of
        // frames, and the entity is then removed instead of scaled.
        if (defeated) {
            defeatedScaleAnimation -= config.defeatedAnimationSpeed * deltaTime;
            if (defeatedScaleAnimation < .01f)
                entity.removeFromParent();
            else
                entity.renderComponent.setScale(defeatedScaleAnimation);
        }
    }

    /**
     * Moves pos straight toward the target by speed times deltaTime; at speed 5 and a 1/30 s frame
     * that is about 0.167 units. The caller only calls it beyond 38.7 units, so the direction is
     * never zero length.
     */
    private void seekTarget(float deltaTime, Vector3f pos, Vector3f targetPos) {
        Vector3f move = scratch1;
        move.set(targetPos);
        move.sub(pos);
        move.normalize();
        move.scale(config.speed * deltaTime);
        pos.add(move);
    }

    /**
     * Same step as seekTarget, but toward the vortex entity position fetched into the scratch
     * vector.
     */
    private void seekVortex(float deltaTime, Vector3f pos) {
        Vector3f move = scratch1;
        PvL.getLevel().getVortex().getEntity().gameComponent.getPosition(move);
        move.sub(pos);
        move.normalize();
        move.scale(config.speed * deltaTime);
        pos.add(move);
    }

    /**
     * Find and collide any tentacles that encounter naval mines.
     */
    private void tentacleCollision() {
        nearbyMines.clear();

        Entity mines = PvL.getLevel().getMinesEntity();
        // Coarse pass: keeps only mines whose bounding spheres touch a 50-unit sphere around the
        // boss, so the per-joint test below checks few mines.
        for (int i=0; i<mines.subEntityCount(); ++i) {
            Entity mineEntity = mines.getEntity(i);
            sphereCheck.set(entity.collisionComponent.getBoundingSphere().center, 50f);
            if (mineEntity.collisionComponent.getBoundingSphere().isColliding(sphereCheck))
                nearbyMines.add(mineEntity);
        }

        for (int i=0; i<tentacles.length; ++i) {
            Tentacle tentacle = tentacles[i];
            // Disabled tentacles are skipped; checkIfAllTentaclesAreGone counts what is left by
            // the same enabled flag.
            if (!tentacle.entity.isEnabled())
                continue;
            ParticleBody tbody = tentacle.getBody();

            // Starts at joint 1, so the root joint never triggers a mine.
            for (int j=1; j<tentacle.config.jointCount; ++j) {
                VerletParticle particle = tbody.particles.get(j);
                sphereCheck.set(particle.currentPosition,  particle.radius);

                // Push particles from index 4 on out of the octopus body
                if (j >= 4 && entity.collisionComponent.getBoundingSphere().isColliding(sphereCheck, proj)) {
                    // Adding proj moves the particle out of the body sphere; proj is then
                    // overwritten by each mine test below.
                    particle.currentPosition.add(proj);

                }

                for (int m=0; m<nearbyMines.size(); ++m) {
                    Entity mineEntity = nearbyMines.get(m);
                    // sphereCheck still holds this joint's sphere; proj here is the mine overlap
                    // and is handed to the tentacle as its blast vector.
                    if (mineEntity.collisionComponent.getBoundingSphere().isColliding(sphereCheck, proj)) {
                        NavalMine mine = (NavalMine) mineEntity.gameComponent.getGameObject();
                        mine.blowUp();
                        tentacle.blowUp(j, proj);
                        // Checked after each hit, so the boss turns toward the vortex in the same
                        // frame the last tentacle goes.
                        checkIfAllTentaclesAreGone();
                    }
                }
            }
        }

    }

    /**
     * Blows every enabled tentacle at joint 5 with no blast vector and sets the flag directly,
     * without the enabled count.
     */
    public void blowUpAllTentacles() {
        for (int i=0; i<tentacles.length; ++i) {
            if (tentacles[i].entity.isEnabled())
                tentacles[i].blowUp(5, null);
        }
        allTentaclesAreGone = true;
    }

    private void checkIfAllTentaclesAreGone() {
        // The flag only turns true here; if any tentacle is still enabled, it is left as it was.
        boolean allGone = true;
        for (int i=0; i<tentacles.length; ++i) {
            if (tentacles[i].entity.isEnabled())
                allGone = false;
        }
        if (allGone) {
            allTentaclesAreGone = true;
            System.out.println("Octopus - all tentacles are gone!");
        }
    }

    /**
     * Marks the root transform dirty and flattens the scene hierarchy. It then steps the boss and
     * each tentacle through one 1/30 s frame, so positions reflect the current transforms before
     * every tentacle body is halted.
     */
    public void stop() {
        rootNode.getTransform().dirty = true;
        rootNode.flattenHierarchy();
        update(.033333333f);

        for (int i=0; i<tentacles.length; ++i) {
            Tentacle tentacle = tentacles[i];
            tentacle.update(.033333333f);
            tentacle.getBody().update(.033333333f);
            tentacle.getBody().stop();
        }
    }

    /////////////////////
    ///  PostLoad
    /////////////////////

    @Override
    public void postLoad() {
        // Needs the render component's scene instance and config.tentacleConfig; one tentacle
        // prototype configuration is built here and reused for all eight tentacles.
        rootNode = entity.renderComponent.getSceneInst();

        // Set tentacles
        CosmicComponentConfiguration.GameComponentConfiguration tConfig = config.tentacleConfig.initializeConfig();
        int numTentacles = 8;

        tentacles = new Tentacle[numTentacles];

        // Lays out eight points on a circle of config.radius, 15 by default, one per tentacle
        // root.
        CircleUtil circle = new CircleUtil(numTentacles, config.radius);
        circle.calculatePoints();

        boolean serializeChildren = Node.serializeChildren;

        Matrix matrix = Cosmic.setScratchMatrix1(Cosmic.setScratch1(0.0f, 0.0f, 0.0f));
        Transform transform = new Transform(matrix);
        // A group node at the origin under the boss scene root holds the eight offset nodes, so
        // they move with the body.
        tentacleGroup = new Node("Octopus", transform);
        rootNode.addChild(tentacleGroup);
        Vector3f tmpPos = new Vector3f();
        Matrix4f mat = new Matrix4f();

        for (int i=0; i<numTentacles; ++i) {
            // Create a tmp transform node
            String name = "Tentacle" + i;
            Matrix tentacleMatrix = Cosmic.setScratchMatrix1(Cosmic.setScratch1(circle.getPoint(i).x, 0, circle.getPoint(i).y));
            Transform tentacleTransform = new Transform(tentacleMatrix);
            Node offsetNode = new Node(name, tentacleTransform);

            // Rotate to in - match the mesh
            offsetNode.getTransform().getLocalMatrix().getTranslation(tmpPos);
            // The heading steps by 360/8 = 45 degrees, offset by -90, and each tentacle tilts -45
            // degrees about X. Example: tentacle 2 gets heading 2*45-90 = 0.
            setRotYXOrderInDegrees(i * 360f / numTentacles - 90, -45f, mat);
            tmpPos.scale(.7f);              // Tentacles should be closer to the real model center
            tmpPos.y -= 10f;                // offset the tentacle root into the body
            // Example: a circle point 15 units out ends 10.5 units out and 10 units below the
            // group origin.
            mat.setTranslation(tmpPos);
            offsetNode.getTransform().getLocalMatrix().set(mat);
            tentacleGroup.addChild(offsetNode);

            // Each tentacle has its tip bumped, is attached to its offset node and is added as a
            // sub-entity of the boss before being stored for tentacleCollision.
            Tentacle tentacle = Tentacle.buildTentacle(tConfig);
            tentacle.bumpTip();
            tentacle.mytpbtd.attachNode = offsetNode;
            entity.addEntity(tentacle.getEntity());
            tentacles[i] = tentacle;
        }
    }

    /**
     * Fills mat with a Y rotation multiplied by an X rotation, both given in degrees; matA is
     * shared static scratch.
     */
    public static void setRotYXOrderInDegrees(float yRot, float xRot, Matrix4f mat) {
        matA.rotX((float) Math.toRadians(xRot));
        mat.rotY((float) Math.toRadians(yRot));
        mat.mul (matA);
    }

    @Override
    public boolean cancelCollisionResponse(Entity en) {

        return false;
    }

    final Vector3f scratch = new Vector3f();

    @Override
    public void colliding(CollisionComponent other) {
        // Only a JetPack is handled here; the collider has no built-in response, so this method
        // does the pushing itself.
        if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack){
            JetPack jetpack = (JetPack) other.getEntity().gameComponent.getGameObject();

            Vector3f proj = scratch;
            // proj receives the overlap between the two spheres and becomes the push applied to
            // the jetpack.
            entity.collisionComponent.getBoundingSphere().isColliding(other.getBoundingSphere(), proj);
            // Clamping y to 0 lets the boss push the jetpack sideways or up but never down.
            if (proj.y < 0)
                proj.y = 0;

            // The drive handle and the body particles move by the same vector, so the two stay
            // together.
            jetpack.getJetPackDriver().driveHandle.dislocate(proj);
            jetpack.getBody().moveParticles(proj);

            float velocity = jetpack.getJetPackDriver().driveHandle.getVelocity(Cosmic.scratch4).length();

            // A fast enough hit after all tentacles are gone defeats the boss
            if (!defeated && allTentaclesAreGone) {
                // Example: with lastHitVelocity .75, a hit at speed 1 defeats the boss, while 0.5
                // only pushes the jetpack away. Disabling collision keeps the hit from repeating
                // during the shrink.
                if (velocity > config.lastHitVelocity) {
                    System.out.println("Game Event - Octopus boss defated!");
                    PvL.getLevel().getVortex().setReadyToActivate(true);
                    defeated = true;
                    entity.collisionComponent.setEnabled(false);
                    jetpack.stop();
                }
            }
        }
    }

    ////////////////////////////
    //   Configuration
    ///////////////////////////

    @Override
    public OctopusConfiguration getConfiguration() {
        return config;
    }

    @Override
    public void setConfiguration(Object config) {
        this.config = (OctopusConfiguration) config;
    }

    @Annotations.GUI_CLASS(type = Annotations.GUI_CLASS.Type.BoxLayout, BoxLayout_property = Annotations.GUI_CLASS.Type_BoxLayout.Y)
    public static class OctopusConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration {

        private static final long serialVersionUID = 1L;

        /**
         * Static, so these values are shared by every octopus configuration; update, postLoad and
         * colliding read them through config.
         */
        public static float
                radius                      = 15f,
                heightAboveSurface          = 20f,          // The distance the octopus will seek to keep above the environment and water surface
                speed                       = 5f,
                defeatedAnimationSpeed      = 1f,
                lastHitVelocity             = .75f;

        /**
         * Turned into one prototype configuration in postLoad and used for all eight tentacles.
         */
        Tentacle.TentacleConfiguration tentacleConfig = new Tentacle.TentacleConfiguration();

        @Override
        public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig() {
            CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, Octopus.class);
            config.updateComponentConfig = true;

            // Collision Component
            CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
            // The sphere collider reports contacts without a physical response, and the render
            // sphere below uses the same radius.
            cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
            cc.radius = radius;
            config.collisionComponentConfig = cc;

            CosmicComponentConfiguration.RenderComponentSphereConfiguration rc = new CosmicComponentConfiguration.RenderComponentSphereConfiguration();
            rc.radius = radius;
            config.renderComponentConfig = rc;

            return config;
        }

    }
}
