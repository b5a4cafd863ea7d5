/*
 * Singleton that gathers active render components and camera behaviors and feeds them into one
 * RenderSet. initialize wires the RenderSet into the renderer manager once. After that, each
 * render-thread tick runs the processor components, starts the frame on enabled render components,
 * updates the camera behaviors and the HUD, and ends with the post-update delegate. Meanwhile the
 * RenderSet's pre-draw hook collects shapes from enabled components and sorts them into draw
 * lists. Components register through RenderComponent activation, and listeners hear of every add
 * and remove.
 */
package com.fentaria.cosmic;

import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputManager;
import com.fentaria.input.impl.HUDInputImpl;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RenderSetRendererBase;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.jist3d.render.RendererUtils;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RenderComponentManager 
{
    /** Singleton instance */
    public static final RenderComponentManager inst = new RenderComponentManager();
    
    /**
     * Guarded by synchronizing on itself. Adding or removing only marks it dirty, so the per-frame
     * loops walk compsArray instead of this list.
     */
    private final List<RenderComponent> comps = new ArrayList<>();
    /**
     * Snapshot of comps, rebuilt only when dirty. toArray reuses this array when it is large
     * enough, so its length can exceed compsArrayCount and only the first compsArrayCount entries
     * count.
     */
    private RenderComponent[] compsArray = new RenderComponent[0];
    private int compsArrayCount = 0;
    private boolean dirty = false;
    private RendererManagerBase renderManager = null;
    private final RenderSet renderSet = new RenderSet();
    
    private final List<CameraBehavior> cameraBehaviors = new ArrayList<>();
    private CosmicCamera cosmicCamera = null;
    
    private HUD hud = null;
    
    /**
     * Defaults to a no-op, so renderThreadUpdate can call it without a null check.
     */
    private PostUpdateDelegate postUpdateDelegate = new PostUpdateDelegate() {
        @Override
        public void postUpdate() { }
    };
    
    /**
     * Reused every frame by collectSceneShapes and cleared at the start of each pass.
     */
    private List<Shape> shapes = new ArrayList<>();
    
    private List<RenderComponentManagerListener> listeners = new ArrayList<>();
    
    public void initialize(RenderSetRendererBase renderer, RendererManagerBase renderManager) {
        // This guard makes initialize run once; a later call, even with another renderer, changes
        // nothing.
        if (this.renderManager == null) {
            this.renderManager = renderManager;
            cosmicCamera = new CosmicCamera(renderSet.getCamera());
            renderSet.setRenderer(renderer);
            renderSet.addPreDrawUpdatable(new Updatable() {
                @Override
                public void update() {
                    preDrawUpdate(renderSet);
                }
            });
            renderManager.getRenderSets().add(renderSet);
            renderManager.addRenderThreadUpdater(new RendererManagerBase.RenderUpdatable() {
                @Override
                public void renderUpdate(Object glHandle) {
                    renderThreadUpdate(glHandle);
                }
            });
        }
    }
    
    /**
     * Runs as the RenderSet's pre-draw updatable. It sorts the collected shapes into the opaque,
     * opaque-transparent and transparent bins, computes depth for the transparent list from the
     * camera, and then sorts the lists. The depth is computed before the sort that orders by
     * depth.
     */
    private void preDrawUpdate(RenderSet renderSet) {
        RendererUtils.generateRenderBins(renderSet.getDrawListOpaque(), 
                renderSet.getDrawListOpaqueTransparent(), 
                renderSet.getDrawListTransparent(), 
                collectSceneShapes(renderSet));
        
        RendererUtils.computeDrawListTransparentZDepth(renderSet.getCamera(), renderSet.getDrawListTransparent());
        
        renderSet.sortDrawListsByDepthAndAppearance();
    }
    
    /**
     * Both this method and collectSceneShapes rebuild the snapshot under the same lock, so
     * whichever runs first after a change rebuilds it. For example, after one add to a list of 3,
     * the array is rebuilt and the count becomes 4.
     */
    private void renderThreadUpdate(Object glHandle) {
        ProcessorComponentManager.inst.renderThreadUpdate(glHandle);
        synchronized (comps) {
            if (dirty) {
                compsArray = comps.toArray(compsArray);
                compsArrayCount = comps.size();
                dirty = false;
            }
            for (int i = 0; i < compsArrayCount; i++) {
                if (compsArray[i].isEnabled()) {
                    compsArray[i].startFrame();
                }
            }
        }
        // Camera behaviors run only after every enabled component's startFrame has finished for
        // this tick.
        synchronized (cameraBehaviors) {
            for (int i = 0; i < cameraBehaviors.size(); i++) {
                cameraBehaviors.get(i).update();
            }
        }
        if (hud != null) {
            hud.update();
        }
        postUpdateDelegate.postUpdate();
    }
    
    private List collectSceneShapes(RenderSet renderSet) {
        shapes.clear();
        synchronized (comps) {
            if (dirty) {
                compsArray = comps.toArray(compsArray);
                compsArrayCount = comps.size();
                dirty = false;
            }
            for (int i = 0; i < compsArrayCount; i++) {
                if (compsArray[i].isEnabled()) {
                    compsArray[i].addShapes(shapes, renderSet);
                }
            }
        }
        return shapes;
    }
    
    /**
     * Listener callbacks run after the comps lock is released, so they do not hold up the render
     * thread's iteration.
     */
    void addComponent(RenderComponent comp) {
        synchronized (comps) {
            comps.add(comp);
            dirty = true;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).renderComponentAdded(comp);
        }
    }
    
    /**
     * Removing a component that is not in the list leaves the list as it was, but it still sets
     * dirty and still notifies listeners.
     */
    void removeComponent(RenderComponent comp, Entity previousOwner) {
        synchronized (comps) {
            comps.remove(comp);
            dirty = true;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).renderComponentRemoved(comp, previousOwner);
        }
    }
    
    void addCameraBehavior(CameraBehavior cameraBehavior) {
        System.out.println("RenderComponentManager: CameraBeahvior added " + cameraBehavior);
        synchronized (cameraBehaviors) {
            cameraBehaviors.add(cameraBehavior);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).cameraBehaviorAdded(cameraBehavior);
        }
    }
    
    void removeCameraBehavior(CameraBehavior cameraBehavior) {
        synchronized (cameraBehaviors) {
            cameraBehaviors.remove(cameraBehavior);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).cameraBehaviorRemoved(cameraBehavior);
        }
    }
    
    public RendererManagerBase getRenderManager() {
        return renderManager;
    }
    
    public CosmicCamera getCamera() {
        return cosmicCamera;
    }
    
    public Collection<CameraBehavior> getCameraBehaviors() {
        return cameraBehaviors;
    }
    
    public HUD getHUD() {
        return hud;
    }
    
    public void setHUD(HUD hud) {
        // The old HUD's entity is removed before the new HUD replaces it; passing null clears the
        // HUD after that removal.
        if (this.hud != null) {
            this.hud.removeHUDEntity();
        }
        this.hud = hud;
    }
    
    /**
     * Creates the HUD and its input client only on the first call and then returns true. Later
     * calls switch the existing HUD to the given camera behavior and return false.
     */
    public boolean initHUD(CameraBehavior camereBehavior) {
        if (hud == null) {
            hud = new HUD();
            hud.initHUDEntity(camereBehavior);
            addHUDInputClient();
            return true;
        }
        else {
            hud.setCameraBehavior(camereBehavior);
        }
        return false;
    }
    
    /**
     * Needs hud to be set already. Each call makes a new input handler and registers it with
     * InputManager.
     */
    public void addHUDInputClient() {
        hud.setInputHandler(new HUDInputImpl(hud));
        InputManager.inst.addInputClient(hud.getInputHandler());
    }
    
    public PostUpdateDelegate getPostUpdateDelegate() {
        return postUpdateDelegate;
    }
    
    public void setPostUpdateDelegate(PostUpdateDelegate postUpdateDelegate) {
        this.postUpdateDelegate = postUpdateDelegate;
    }
    
    /**
     * Passes the new viewport to the renderer manager, which exists only after initialize. Then it
     * gives every camera behavior the new width and height.
     */
    public void reshape(Object glHandel, int x, int y, int width, int height) {
        renderManager.reshape(glHandel, x, y, width, height);
        synchronized (cameraBehaviors) {
            for (int i = 0; i < cameraBehaviors.size(); i++) {
                cameraBehaviors.get(i).setScreenSize(width, height);
            }
        }
    }
    
    public static interface PostUpdateDelegate {
        
        /**
         * Called at the very end of the render thread frame update, after
         * the render components, camera behaviors and HUD have been updated.
         */
        public void postUpdate();
    }
    
    public void addListener(RenderComponentManagerListener lis) {
        listeners.add(lis);
    }
    
    public void removeListener(RenderComponentManagerListener lis) {
        listeners.remove(lis);
    }
    
    public void removeAllListeners() {
        listeners.clear();
    }
    
    public static interface RenderComponentManagerListener {
        
        public void renderComponentAdded(RenderComponent comp);
        
        public void renderComponentRemoved(RenderComponent comp, Entity previousOwner);
        
        public void cameraBehaviorAdded(CameraBehavior cameraBehavior);
        
        public void cameraBehaviorRemoved(CameraBehavior cameraBehavior);
    }
}
