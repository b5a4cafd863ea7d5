/*
 * Game object that catches a jetpack and sends it along a path. Its configuration builds a
 * prototype entity with a collision sphere and a procedurally generated whirlpool model. colliding
 * hands a jetpack to speedRail along with this rail's path index, its length and its next buoy.
 * setNext stores the first usable buoy a few links ahead, postLoad sizes the collision sphere and
 * scales the model, and setHeading turns the model to face along the heading.
 */
package com.ci.pvl.actors;

import com.ci.pvl.levels.LevelPlan;
import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.game.GameEvents;
import com.fentaria.game.ModelFactory;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.vecmath.Vector3f;

public class SpeedRail extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration
{
  private static final long serialVersionUID = 1L;

  /**
   * Incremented on every build, giving each prototype a distinct name such as SpeedRail_0,
   * SpeedRail_1.
   */
  public static int factorySeed = 0;
  public final static float minHeightAboveGround = 9;
  SpeedRailConfiguration config;
  final static Vector3f scratch = new Vector3f();
  /**
   * Collision sounds are posted through this blocker rather than straight to GameEvents.
   */
  GameEvents.PostFireRateBlocker soundEventBlocker = new GameEvents.PostFireRateBlocker(500000000L);
  /**
   * Scratch vectors reused by setHeading, so no vectors are allocated on each call.
   */
  Vector3f scratchVec1 = new Vector3f();
  Vector3f scratchVec2 = new Vector3f();
  
  public static SpeedRail buildSpeedRail()
  {
    return buildSpeedRail(new SpeedRailConfiguration().initializeConfig());
  }

  public static SpeedRail buildSpeedRail(CosmicComponentConfiguration.GameComponentConfiguration config)
  {
    Entity builtEntity = config.buildPrototype("SpeedRail_" + factorySeed++);
    return (SpeedRail) builtEntity.gameComponent.getGameObject();
  }
  
  public static SpeedRail buildSpeedRailVariant(SpeedRailConfiguration baseConfig, LevelPlan.Landmark.LandmarkType type, int pathLength)
  {
    // Copies only type and length from the base and then overrides both, leaving the base
    // configuration unchanged.
    SpeedRailConfiguration config = new SpeedRailConfiguration(baseConfig);
    config.type = type;
    config.speedRailLength = pathLength;
    if (type == LevelPlan.Landmark.LandmarkType.SpeedRailFuel)
    {
    }
    else if (type == LevelPlan.Landmark.LandmarkType.SpeedRailStopper)
    {
      
    }
    return buildSpeedRail(config.initializeConfig());
  }
  
  @Override
  public void postLoad()
  {
    entity.renderComponent.getSceneInst().calculateWorldBounds();
    // Bounds are read before the child is scaled by 3, so the radius is twice the unscaled
    // bounding radius.
    float collisionRadius = entity.renderComponent.getSceneInst().getBounds().radius*2.0f;
    entity.collisionComponent.getBoundingSphere().setRadius(collisionRadius);
    float scale = 3.0f;
    entity.renderComponent.getSceneInst().getChild(0).getTransform().getLocalMatrix().setScale(scale);
    entity.renderComponent.getSceneInst().getChild(0).getTransform().dirty = true;
  }
  
  @Override
  public void setHeading(Vector3f _heading)
  {
    super.setHeading(_heading);
    // Only an exactly vertical heading is caught here, since crossing it with up would give a zero
    // vector for normalize.
    if (heading.y == 1.0f || heading.y == -1.0f)
    {
      System.out.println("TODO what should a SpeedRail do with an up heading?");
    }
    else
    {
      // The stored heading is negated in place and becomes local Y; X = Y × up and Z = X × Y then
      // complete a right-handed orthonormal basis.
      heading.negate();
      entity.renderComponent.getSceneInst().getTransform().dirty = true;
      Matrix matrix = entity.renderComponent.getSceneInst().getTransform().getLocalMatrix();
      matrix.setLocalY(heading);
      scratchVec1.cross(heading, Cosmic.up);
      scratchVec1.normalize();
      scratchVec2.cross(scratchVec1, heading);
      scratchVec2.normalize();
      matrix.setLocalX(scratchVec1);
      matrix.setLocalZ(scratchVec2);
      
      entity.renderComponent.getSceneInst().flattenHierarchy();
    }
  }
  public static class SpeedRailConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
  {
    private static final long serialVersionUID = 1L;

    public int speedRailLength = 10;
    public LevelPlan.Landmark.LandmarkType type = null;
    
    public SpeedRailConfiguration()
    {
      super();
    }
    /**
     * Used by buildSpeedRailVariant to derive a configuration without touching its base.
     */
    private  SpeedRailConfiguration(SpeedRailConfiguration baseConfig)
    {
      type = baseConfig.type;
      speedRailLength = baseConfig.speedRailLength;
    }

    @Override
    public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
    {
      CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this, SpeedRail.class);

      CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
      cc.positionOffsetHandler = new CollisionComponent.PositionOffset(0, -5, -1);
      cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
      config.collisionComponentConfig = cc;

      CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
      rc.generator = new SpeedRailProceduralScene(this);
      config.renderComponentConfig = rc;
      return config;
    }
    public static class SpeedRailProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator
    {
      private static final long serialVersionUID = 1L;

      SpeedRailConfiguration config = null;
      public SpeedRailProceduralScene(SpeedRailConfiguration config)
      {
        super();
        this.config = config;
      }

      @Override
      public Node generateProceduralScene()
      {
        return ModelFactory.buildSpeedRailWhirlpool();
      }
      
    }
  }
  
  
  
  
  @Override
  public boolean cancelCollisionResponse(Entity en)
  {
    // Returning false lets the collision response go ahead for every entity.
    return false;
  }

  @Override
  public void colliding(CollisionComponent other)
  {
    // Only JetPack objects react; a stunned driver gets neither the sound nor the ride.
    if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack)
    {
      JetPack jetpack = (JetPack)other.getEntity().gameComponent.getGameObject();
      if (!jetpack.getJetPackDriver().isStunned())
      {
        soundEventBlocker.postEvent(GameEvents.speedRail, entity.collisionComponent.getBoundingSphere().center);
        // next is whatever setNextBuoy chose, and may be null.
        jetpack.speedRail(pathIndex, config.speedRailLength, next);
      }
    }
  }
  
  @Override
  public void setNext(GameObjectBase next)
  {
    //SpeedRails always lead to a buoy.
    setNextBuoy(next);
  }
  
  /**
   * Example: for a chain of a non-buoy, then a stopper buoy, then an enabled regular buoy, the
   * third is taken with counter at 3; if none of the first five links qualify, or the chain ends
   * first, next stays null.
   */
  private void setNextBuoy(GameObjectBase next)
  {
    // Look at most maxIterations objects ahead for an enabled, regular buoy.
    this.next = null;
    int counter = 0;
    int maxIterations = 5;
    while(this.next == null && next != null)
    {
      if (next instanceof Buoy)
      {
        Buoy buoy = (Buoy)next;
        // Stopper buoys, extra buoys and buoys with a disabled balloon are skipped.
        if (buoy.config.stopper || buoy.config.isExtra() || !buoy.getBalloon().isEnabled())
        {
          next = next.next;
        }
        else
        {
          this.next = buoy;
        }
      }
      else
      {
        next = next.next;
      }
      if (++counter == maxIterations)
      {
        if (!(this.next instanceof Buoy))
        {
          this.next = null;
        }
        break;
      }
    }
  }

  @Override
  public SpeedRailConfiguration getConfiguration()
  {
    return config;
  }
  @Override
  public void setConfiguration(Object config)
  {
    // Any other object type fails the cast with a ClassCastException.
    this.config = (SpeedRailConfiguration)config;
  }
  

}
