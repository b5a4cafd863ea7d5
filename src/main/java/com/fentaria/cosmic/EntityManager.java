/*
 * Holds the one list of live entities, a data store keyed by class, and listeners told of each add
 * and remove. Adding an entity activates its components, puts it in the list, adds its
 * sub-entities the same way and links it to this manager; removing deactivates components first
 * and then undoes the rest. Listener calls come after the lock on the entity is released, and
 * because the work recurses, each sub-entity's listener call comes before its parent's.
 */
package com.fentaria.cosmic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EntityManager {
    public static final EntityManager inst = new EntityManager();

    private final List<Entity> entities = new ArrayList<>();
    private final Map userData = new HashMap();
    private List<EntityManagerListener> listeners = new ArrayList<>();

    private EntityManager() {
    }

    public void addEntity(Entity entity) {
        addEntity(entity, -1);
    }

    /**
     * An index of -1 appends and any other value inserts there, but sub-entities are always
     * appended: adding a parent with two children at index 0 puts the parent at 0 and the children
     * at the end.
     */
    public void addEntity(Entity entity, int index) {
        // An entity that is already live is refused with a stack dump and an exception, before any
        // component is activated.
        if (entity.isLive()) {
            Thread.dumpStack();
            throw new RuntimeException("attempt to add a live entity to the entity manager: " + entity);
        }
        synchronized (entity) {
            for (EntityComponent comp : entity.getComponents())
                comp.activate();

            if (index == -1)
                entities.add(entity);
            else
                entities.add(index, entity);
            for (int i = 0; i < entity.subEntityCount(); i++)
                addEntity(entity.getEntity(i));
            entity.setEntityManager(this);
        }

        for (int i = 0; i < listeners.size(); i++) listeners.get(i).entityAdded(entity);
    }

    public void removeEntity(Entity entity) {
        synchronized (entity) {
            for (EntityComponent comp : entity.getComponents())
                comp.deactivate(entity);

            for (int i = 0; i < entity.subEntityCount(); i++)
                removeEntity(entity.getEntity(i));
            entities.remove(entity);
            entity.setEntityManager(null);
        }

        for (int i = 0; i < listeners.size(); i++) listeners.get(i).entityRemoved(entity);
    }

    public int entityCount() {
        return entities.size();
    }

    public Entity getEntity(int index) {
        return entities.get(index);
    }

    /**
     * A linear scan returns the first entity whose name matches, or null if none does.
     */
    public Entity getEntity(String name) {
        for (int i = 0; i < entities.size(); i++)
            if (entities.get(i).getName().equals(name))
                return entities.get(i);
        return null;
    }

    public void addUserData(Class key, Object data) {
        userData.put(key, data);
    }

    public void removeUserData(Class key) {
        userData.remove(key);
    }

    /**
     * The cast is unchecked, so data stored under a key of another type fails only where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Class<T> key) {
        return (T) userData.get(key);
    }

    public void addListener(EntityManagerListener lis) {
        listeners.add(lis);
    }

    public void removeListener(EntityManagerListener lis) {
        listeners.remove(lis);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public interface EntityManagerListener {
        void entityAdded(Entity entity);
        void entityRemoved(Entity entity);
    }
}
