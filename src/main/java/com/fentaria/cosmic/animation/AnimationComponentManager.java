/*
 * A manager whose synchronized update advances each enabled component while the manager itself is
 * enabled; each entry is cast to AnimationComponent.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.EntityComponent;

public final class AnimationComponentManager extends ComponentManager
{
	public AnimationComponentManager(String _name)
	{
		super(_name);
	}

	public synchronized void update(float deltaTime)
	{
		if(enabled)
		{
			for(int i = 0; i < components.size(); i++)
			{
				final EntityComponent comp = components.get(i);
				if(comp.isEnabled())
				{
					((AnimationComponent) (comp)).update(deltaTime);
				}
			}
		}
	}
}
