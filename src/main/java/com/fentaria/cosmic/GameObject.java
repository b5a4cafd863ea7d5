package com.fentaria.cosmic;

import com.fentaria.utils.DeltaUpdatable;

import java.io.Serializable;

/**
 *  A game object that can be attached to a game component, which forwards
 *  updates and events to it.
 */
public interface GameObject extends DeltaUpdatable, Serializable {
    /**
     * GameComponent.setGameObject sets this to the component's entity.
     */
    public void setEntity(Entity entity);
    public Entity getEntity();
    
    public interface HasConfiguration {
        public Object getConfiguration();
        public void setConfiguration(Object config);
    }
    
    public interface GameObjectComponent {
        Entity getEntity();
        void setEntity(Entity entity);
    }
    
    /**
     * Called by GameComponent.postLoad after the component's own post-load.
     */
    void postLoad();
}
