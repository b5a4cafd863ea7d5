/*
 * Serializable game object that holds components keyed by class and a tree of sub-entities.
 * Components are stored in componentMap and mirrored in typed public fields for quick access. A
 * component added while the entity is live, meaning it has an EntityManager, is activated at once.
 * Parent and manager links are carried down the tree. Saving and loading use Java serialization of
 * the whole tree: the manager is transient, the parent is dropped while writing, and load runs
 * resolveResources and then postLoad across all components and sub-entities.
 */
package com.fentaria.cosmic;

import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Entity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name = "MysteryEntity";
    private boolean enableState = true;
    /**
     * Holds at most one component per key; the key is usually the component's runtime class but
     * may be a supertype passed explicitly.
     */
    private final Map<Class, EntityComponent> componentMap = new HashMap<Class, EntityComponent>();
    /**
     * These typed fields are filled by setComponentDirect and hold the most recently added
     * component of each category.
     */
    public RenderComponent renderComponent = null;
    public CollisionComponent collisionComponent = null;
    public PhysicsComponent physicsComponent = null;
    public GameComponent gameComponent = null;
    public ProcessorComponent procComponent = null;
    public ParticleGroupComponent particleComponent = null;
    private final List<Entity> subEntities = new ArrayList<Entity>(0);
    private Entity parent = null;
    /**
     * Transient, so every deserialized entity starts detached; a non-null value is what isLive
     * tests.
     */
    private transient EntityManager entityManager = null;

    public Entity() {
    }

    public Entity(String name) {
        this.name = name;
    }

    /**
     * A component already stored under the same key is detached first, and setEntity(null)
     * deactivates it if it was live.
     */
    public void addComponent(Class key, EntityComponent component) {

        synchronized (componentMap) {

            if (componentMap.containsKey(key)) {
                componentMap.get(key).setEntity(null);
            }

            componentMap.put(key, component);
            component.setEntity(this);

            setComponentDirect(component);

            // Activation happens only when the entity is already managed.
            if (entityManager != null) {
                component.activate();
            }
        }
    }

    /**
     * Keys by runtime class, so a RenderComponentSceneGraph added here is found by
     * getComponent(RenderComponentSceneGraph.class) but not by
     * getComponent(RenderComponent.class).
     */
    public void addComponent(EntityComponent component) {
        addComponent(component.getClass(), component);
    }

    /**
     * The first matching type wins, so a component of two of these types fills only the earlier
     * field.
     */
    private void setComponentDirect(EntityComponent component) {
        if (component instanceof RenderComponent) {
            renderComponent = (RenderComponent) component;
        } else if (component instanceof CollisionComponent) {
            collisionComponent = (CollisionComponent) component;
        } else if (component instanceof PhysicsComponent) {
            physicsComponent = (PhysicsComponent) component;
        } else if (component instanceof GameComponent) {
            gameComponent = (GameComponent) component;
        } else if (component instanceof ProcessorComponent) {
            procComponent = (ProcessorComponent) component;
        } else if (component instanceof ParticleGroupComponent) {
            particleComponent = (ParticleGroupComponent) component;
        }
    }

    private void clearComponentDirect(EntityComponent component) {
        if (component instanceof RenderComponent) {
            renderComponent = null;
        } else if (component instanceof CollisionComponent) {
            collisionComponent = null;
        } else if (component instanceof PhysicsComponent) {
            physicsComponent = null;
        } else if (component instanceof GameComponent) {
            gameComponent = null;
        } else if (component instanceof ProcessorComponent) {
            procComponent = null;
        } else if (component instanceof ParticleGroupComponent) {
            particleComponent = null;
        }
    }

    /**
     * Exact key lookup with an unchecked cast; a missing key returns null.
     */
    public <T extends EntityComponent> T getComponent(Class<T> key) {
        return (T) componentMap.get(key);
    }

    public boolean hasComponent(Class key) {
        return getComponent(key) != null;
    }

    /**
     * Returns the map's live values view, so later adds and removes show through it.
     */
    public Iterable<EntityComponent> getComponents() {

        synchronized (componentMap) {
            return componentMap.values();
        }
    }

    public int getComponentCount() {
        return componentMap.size();
    }

    public void removeComponent(Class key) {

        synchronized (componentMap) {
            EntityComponent comp = componentMap.remove(key);

            if (comp != null) {
                comp.setEntity(null);
                clearComponentDirect(comp);
            }
        }
    }

    /**
     * Matches by identity; the loop stops right after the removal so iteration does not continue
     * over the modified key set.
     */
    public void removeComponent(EntityComponent remove) {

        synchronized (componentMap) {
            for (Class key : componentMap.keySet()) {
                EntityComponent comp = componentMap.get(key);
                if (comp == remove) {
                    componentMap.remove(key);
                    comp.setEntity(null);
                    clearComponentDirect(comp);
                    break;
                }
            }
        }
    }

    void setParent(Entity entity) {
        this.parent = entity;
    }

    public Entity getParent() {
        return parent;
    }

    /**
     * A child is detached by its parent and a top-level entity by its manager; the result is null
     * for a top-level entity.
     */
    public Entity removeFromParent() {

        Entity formerParent = parent;
        if (parent != null) {
            parent.removeEntity(this);
        } else if (entityManager != null) {
            entityManager.removeEntity(this);
        }

        return formerParent;
    }

    /**
     * A live or parented entity is detached from its current place first, so it never sits under two parents
     * or managers.
     */
    public void addEntity(Entity entity) {

        if (entity.isLive() || entity.getParent() != null) {
            entity.removeFromParent();
        }

        synchronized (subEntities) {
            entity.setParent(this);
            subEntities.add(entity);
        }

        // If this entity is live, the new child is registered with the same manager.
        if (entityManager != null) {
            entityManager.addEntity(entity);
        }
    }

    /**
     * The manager drops the child before the links are cleared; setEntityManager(null) then clears
     * the manager for the child's whole subtree.
     */
    public void removeEntity(Entity entity) {

        if (entityManager != null) {
            entityManager.removeEntity(entity);
        }

        synchronized (subEntities) {
            subEntities.remove(entity);
            entity.setParent(null);
            entity.setEntityManager(null);
        }
    }

    public void removeAllSubEntities() {
        // Iterates over a copy because removeEntity removes from subEntities.
        List<Entity> ent = new ArrayList<Entity>();
        ent.addAll(subEntities);
        for (Entity en : ent) {
            removeEntity(en);
        }
    }

    /**
     * Recursive, so one call sets the manager for the entire subtree.
     */
    void setEntityManager(EntityManager em) {

        this.entityManager = em;

        for (int i = 0; i < subEntities.size(); i++) {
            Entity subEntity = subEntities.get(i);
            subEntity.setEntityManager(em);
        }
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public boolean isLive() {
        return entityManager != null;
    }

    public int subEntityCount() {
        return subEntities.size();
    }

    public Entity getEntity(int index) {
        return subEntities.get(index);
    }

    /**
     * Returns the first direct child with that name, or null; name must not be null because equals
     * is called on it.
     */
    public Entity getEntity(String name) {

        for (int i = 0; i < subEntities.size(); i++) {

            if (name.equals(subEntities.get(i).getName())) {
                return subEntities.get(i);
            }
        }

        return null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return (name + ": " + super.toString());
    }

    /**
     * deserialize throws on read errors, so the null check only covers a stored null object.
     */
    public static Entity load(CosmicResource resource) {
        System.out.println("Load Entity from " + resource.getFilePath());
        Entity entity = Entity.deserialize(resource);
        if (entity != null) {
            entity.assemble();
        }

        return entity;
    }

    /**
     * prepareToSave runs on the whole tree before writing; an IOException is rethrown unchecked.
     */
    public static void save(CosmicResource resource, Entity entity) {
        System.out.println("Save " + entity + " to " + resource.getFilePath());
        entity.prepareToSave();

        try {
            ObjectOutputStream out = new ObjectOutputStream(resource.getOutputStream());
            try {
                out.writeObject(entity);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void prepareToSave() {

        for (EntityComponent comp : componentMap.values()) {
            comp.prepareToSave();
        }

        for (Entity sub : subEntities) {
            sub.prepareToSave();
        }
    }

    public static Entity deserialize(CosmicResource resource) {

        try {
            ObjectInputStream in = new ObjectInputStream(resource.getStream());
            try {
                return (Entity) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resources are resolved before postLoad, so post-load steps can use resolved assets.
     */
    public void assemble() {
        resolveResources();
        postLoad();
    }

    public void resolveResources() {

        for (EntityComponent comp : componentMap.values()) {
            if (comp instanceof AssetInstance.HasAssetInstance) {
                ((AssetInstance.HasAssetInstance) comp).resolveResources();
            }
        }

        for (Entity sub : subEntities) {
            sub.resolveResources();
        }
    }

    public void postLoad() {

        for (EntityComponent comp : componentMap.values()) {
            comp.postLoad();
        }

        for (Entity sub : subEntities) {
            sub.postLoad();
        }
    }

    public Iterable<Entity> getSubEntities() {
        return subEntities;
    }

    /**
     * Writes this entity without its parent; the parent is restored afterwards.
     *
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Each sub-entity does the same during its own write, so no level stores its parent and
        // deserialized sub-entities come back with a null parent.
        Entity savedParent = parent;
        parent = null;
        out.defaultWriteObject();
        parent = savedParent;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // entityManager is transient and so comes back null, which means a freshly read entity is
        // not live.
        in.defaultReadObject();
        System.out.println("");
        System.out.println("Reading " + name );
        System.out.println("");
    }

    public boolean isEnabled() {
        return enableState;
    }

    /**
     * Cascades the same flag to every component and every sub-entity, overriding any per-component
     * setting.
     */
    public void setEnabled(boolean _enableState) {
        this.enableState = _enableState;

        for (Class key : componentMap.keySet()) {
            EntityComponent comp = componentMap.get(key);
            comp.setEnabled(enableState);
        }

        for (Entity kid : subEntities) {
            kid.setEnabled(_enableState);
        }
    }

    public interface HasEntity {

        Entity getEntity();

        void setEntity(Entity entity);
    }
}
