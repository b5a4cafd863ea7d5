/*
 * Base for components attached to an Entity. Entity.addComponent sets the owner and calls activate
 * when the entity is live; clearing the owner of a live component deactivates it with the previous
 * owner. Subclasses hook activated, deactivated, prepareToSave and postLoad, and postLoad also
 * runs an optional serializable delegate. live is transient, so a deserialized component starts
 * inactive.
 */
package com.fentaria.cosmic;

import java.io.Serializable;

public abstract class EntityComponent implements Serializable {
    
    private static final long serialVersionUID = 1L;
    public PostLoadDelegate postLoadDelegate;
    public Entity entity = null;
    private transient boolean live = false;
    private boolean enable = true;

    public Entity getEntity() {
        return entity;
    }

    public boolean isLive() {
        return live;
    }

    void setEntity(Entity ent) {
        Entity previouseOwner = entity;
        entity = ent;
        if (entity == null && live) {
            deactivate(previouseOwner);
        }
    }

    void activate() {
        live = true;
        activated();
    }

    void deactivate(Entity ent) {
        live = false;
        deactivated(ent);
    }

    protected void activated() {
    }

    protected void deactivated(Entity ent) {
    }

    public String toString() {
        return (entity != null ? entity.getName() : "null") + "->" + super.toString();
    }

    public void prepareToSave() {
    }

    public void postLoad() {
        if( postLoadDelegate != null ) {
            postLoadDelegate.postLoad();
        }
    }

    public boolean isEnabled() {
        return enable;
    }

    public void setEnabled(boolean _enable) {
        this.enable = _enable;
    }

    public interface PostLoadDelegate extends Serializable {

        void postLoad();
    }
}
