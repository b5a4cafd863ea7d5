/*
 * Defines a sphere-collision trigger that fires once. Its configuration supplies the sphere radius
 * and a no-response collision class. On the first contact from an entity with a game component,
 * colliding disables the entity and then calls the configured listener, if one is set.
 */
package com.ci.pvl.actors;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;

import java.io.Serializable;

/**
 * A simple trigger with associated config data that allows for
 * generic trigger events to be triggered when some object collides
 * with this trigger object.
 *
 */
public class Trigger extends GameObjectBase implements GameComponent.CosmicCollision, GameObject.HasConfiguration
{

  private static final long serialVersionUID = 1L;

  /**
   * Counter appended to each prototype name, giving Trigger_0, then Trigger_1 and so on.
   */
  public static int factorySeed = 0;
  TriggerConfiguration config;

  public static Trigger buildTrigger()
  {
    return buildTrigger(new TriggerConfiguration().initializeConfig());
  }

  public static Trigger buildTrigger(CosmicComponentConfiguration.GameComponentConfiguration config)
  {
    Entity builtEntity = config.buildPrototype("Trigger_" + factorySeed++);
    return (Trigger) builtEntity.gameComponent.getGameObject();
  }

  @Override
  public boolean cancelCollisionResponse(Entity en)
  {
    return false;
  }

  @Override
  public void colliding(CollisionComponent other)
  {
    // Requires the entity to still be enabled, so contacts after firing are ignored; contacts from
    // entities without a game component never fire it.
    if (other.getEntity().gameComponent != null && entity.isEnabled())
    {
      // Disabled before the listener runs, so a listener that re-enables the entity arms the
      // trigger again.
      entity.setEnabled(false);
      if (config.listener != null)
      {
        //..notify the listener
        config.listener.onTrigger();
      }
    }
  }

  //===================
  // HasConfig methods
  //===================
  @Override
  public TriggerConfiguration getConfiguration()
  {
    return config;
  }

  @Override
  public void setConfiguration(Object config)
  {
    this.config = (TriggerConfiguration) config;
  }

  //===================
  // Configuration classes
  //===================
  public static class TriggerConfiguration
          implements CosmicComponentConfiguration.GameObjectConfiguration
  {

    private static final long serialVersionUID = 1L;

    /**
     * Copied into the collision config only when initializeConfig runs, so changing it afterward
     * doesn't alter a config already built.
     */
    public float collisionBoundsRadius = 2.0f;
    public TriggerAction listener = null;

    @Override
    public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
    {
      //..make the configurator data object
      CosmicComponentConfiguration.GameComponentConfiguration config
              = new CosmicComponentConfiguration.GameComponentConfiguration(this, Trigger.class);

      //..build the collision configuration parameter object for render override and response
      CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc
              = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
      cc.radius = collisionBoundsRadius;
      // Uses the no-response class, unlike Tentacle's physics response.
      cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();
      config.collisionComponentConfig = cc;

      return config;
    }

    public void configure(Entity entity)
    {
    }
  }

  /**
   * Callback run when the trigger fires; being Serializable, it can be stored among the
   * configuration's fields.
   */
  public interface TriggerAction extends Serializable
  {

    public void onTrigger();
  }
}
