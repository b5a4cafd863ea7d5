/*
 * Gives its update entity a scene-graph render component with the root named "ProjectileRoot".
 * ProjectileComponent adds its projectile copies to that scene. update steps each enabled
 * registered component, casting it to ProjectileComponent, so a component of any other type would
 * fail the cast.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.scene.SceneInstance;

public final class ProjectileComponentManager extends ComponentManager
{
	
	public ProjectileComponentManager(String _name)
	{
		super(_name);
	}

	@Override
	public void initialize()
	{
		super.initialize();
		RenderComponent rc = new RenderComponentSceneGraph(new SceneInstance("ProjectileRoot"));
		updateEntity.addComponent(RenderComponent.class, rc);
	}

	@Override
	public synchronized void update( float deltaTime )
	{
		if (enabled)
		{
			for (int i = 0; i < components.size(); i++)
			{
				final EntityComponent comp = components.get(i);
				// Disabled components are skipped, and their projectiles keep their last state.
				if (comp.isEnabled())
				{
					((ProjectileComponent)comp).update(deltaTime);
				}
			}
		}
	}
}
