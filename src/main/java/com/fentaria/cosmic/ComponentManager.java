package com.fentaria.cosmic;

import com.fentaria.utils.DeltaUpdatable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the named component managers kept in {@link Engine}. Components register
 * themselves when they become active and are updated by the subclass in
 * {@link #update(float)}. {@link #initialize()} creates the manager's update entity,
 * whose processor calls {@link #update(float)} every frame in the render thread.
 */
public abstract class ComponentManager implements DeltaUpdatable {

	/**
	 * Key of this manager in {@link Engine}; components keep it to find the manager
	 * again after loading.
	 */
	public final String name;

	/**
	 * The registered components, in the order they were added.
	 */
	protected final List<EntityComponent> components = new ArrayList<EntityComponent>();

	/**
	 * Subclasses update their components only while this is true.
	 */
	protected boolean enabled = true;

	/**
	 * Entity that carries the update processor and anything the manager shares
	 * between its components, such as a common scene. Null until {@link #initialize()}.
	 */
	protected Entity updateEntity = null;

	private ProcessorComponentUpdate updateProc = null;

	public ComponentManager(String name) {
		this.name = name;
	}

	/**
	 * Creates the update entity, named after the manager, and adds it to the
	 * {@link EntityManager}. Calling it again does nothing, so there is never more
	 * than one update per frame.
	 */
	public void initialize() {
		if (updateEntity == null) {
			updateEntity = new Entity(name);
			updateProc = new ProcessorComponentUpdate(this);
			updateProc.setRunInRenderThread(true);
			updateEntity.addComponent(ProcessorComponent.class, updateProc);
			EntityManager.inst.addEntity(updateEntity);
		}
	}

	/**
	 * Updates the registered components.
	 * @param deltaTime Time since the last update.
	 */
	@Override
	public abstract void update(float deltaTime);

	/**
	 * Register a component so it is updated. Adding the same component twice has no
	 * effect.
	 * @param component The component to update.
	 */
	public synchronized void addComponent(EntityComponent component) {
		if (components.contains(component) == false) {
			components.add(component);
		}
	}

	/**
	 * Stop updating a component.
	 * @param component The component to remove.
	 * @param previousOwner The entity the component belonged to.
	 */
	public synchronized void removeComponent(EntityComponent component, Entity previousOwner) {
		components.remove(component);
	}

	public String getName() {
		return name;
	}

	/**
	 * @return The entity that runs this manager's update, or null before {@link #initialize()}.
	 */
	public Entity getUpdateEntity() {
		return updateEntity;
	}
}
