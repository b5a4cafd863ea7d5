package com.ci.pvl.actors;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameObject;
import com.fentaria.vecmath.Vector3f;

public class GameObjectBase implements GameObject
{
	public GameObjectBase() {};
	Entity entity = null;
	// the "next" game object, for keeping a linked-list of game objects
	GameObjectBase next = null;
	// used for remembering the current heading of an object
	Vector3f heading = new Vector3f(0,0,1);
	// used to allow objects to be on a path
	int pathIndex = -1;

	
	@Override
	public void update(float deltaT)
	{
	}

	@Override
	public Entity getEntity()
	{
		return entity;
	}

	@Override
	public void setEntity(Entity newEntity)
	{
		// Once a non-null entity is set, any further call throws, even one passing the same entity
		// or null.
		if (entity != null)
		{
			throw new RuntimeException("Setting an entity on a game object with an existing entity");
		}
		entity = newEntity;
	}

	@Override
	public void postLoad()
	{
	}

	public void setNext(GameObjectBase next)
	{
		this.next = next;
	}

	public GameObjectBase getNext()
	{
		return next;
	}

	public void setHeading(Vector3f heading)
	{
		// Copies into the existing vector; getHeading returns that same vector, so a caller
		// changing it changes the heading.
		this.heading.set(heading);
	}

	public Vector3f getHeading()
	{
		return heading;
	}

	public int getPathIndex()
	{
		return pathIndex;
	}

	public void setPathIndex(int pathIndex)
	{
		this.pathIndex = pathIndex;
	}
}
