/*
 * Groups Updatables under one processor component that runs in the render thread, since it passes
 * true to the superclass. It calls update() on each item in list order every frame; callers fill
 * the list through getUpdatables.
 */
package com.fentaria.cosmic;

import com.fentaria.jist3d.util.Updatable;

import java.util.ArrayList;
import java.util.List;

public class ProcessorGroupComponent extends ProcessorComponent
{ 
    private static final long serialVersionUID = 1L;
    private final List<Updatable> updatables = new ArrayList<>();
    
    public ProcessorGroupComponent() {
        super(true);
    }
    
    @Override
    public void updateComponent() {
        for (int i = 0,size = updatables.size(); i < size; i++) {
            updatables.get(i).update();
        }
    }
    
    public List<Updatable> getUpdatables() {
        return updatables;
    }
}
