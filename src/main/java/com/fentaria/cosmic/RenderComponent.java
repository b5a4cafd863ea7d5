/*
 * Base for components that add shapes to rendering and expose a transform. Activation registers
 * the component with RenderComponentManager. Deactivation unregisters it and passes the entity it
 * left. While registered and enabled, the manager calls startFrame on the render thread and
 * addShapes while it builds the draw lists. Subclasses supply position, axes, transform, scale and
 * visibility.
 */
package com.fentaria.cosmic;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstance;
import com.fentaria.vecmath.Vector3f;

import java.util.List;

public abstract class RenderComponent extends EntityComponent
{
    private static final long serialVersionUID = 1L;

    public abstract void startFrame();
    
    public abstract void addShapes(List<Shape> shapes, RenderSet renderSet);
    
    public abstract void getPosition(Vector3f pos);
    public abstract void getForwardVector(Vector3f fwd);
    public abstract void getRightVector(Vector3f right);
    public abstract void getUpVector(Vector3f up);
    public abstract void getTransform(Matrix mat);
    
    public abstract void setPosition(Vector3f pos);
    public abstract void setPosition(float x, float y, float z);
    public abstract void setScale(float scale);
    public abstract void setScale(Vector3f scale);
    public abstract void setTransform(Matrix mat);
   
    public abstract boolean isVisible();
    public abstract void setVisible(boolean visible);
    
    /**
     * Not transient, so it is serialized with the component; both subclasses rebuild their render
     * data from it when read back.
     */
    protected SceneInstance sceneInst = null;
    public SceneInstance getSceneInst() {
        return sceneInst;
    }

    public void setSceneInst(SceneInstance sceneInst) {
        this.sceneInst = sceneInst;
    }

    @Override
    protected void activated() {
        RenderComponentManager.inst.addComponent(this);
    }

    @Override
    protected void deactivated(Entity ent) {
        RenderComponentManager.inst.removeComponent(this, ent);
    }
}
