/*
 * Drives a DeltaUpdatable from the processor loop: each updateComponent call passes a fixed step
 * of 1/30 second, however much time really passed. The nested DelayedTrigger uses this to tick a
 * CosmicTimer. start() starts the timer and adds a private entity that carries such a processor.
 * When the timer reports that it stopped, the listener fires and that entity is removed, so the
 * trigger stops ticking.
 */
package com.fentaria.cosmic;

import com.fentaria.utils.CosmicTimer;
import com.fentaria.utils.DeltaUpdatable;

/**
 * Processor component that calls a DeltaUpdatable every frame with a fixed
 * time step.
 */
public final class ProcessorComponentUpdate extends ProcessorComponent 
{
    private static final long serialVersionUID = 1L;
    private DeltaUpdatable target = null;
    
    public ProcessorComponentUpdate(DeltaUpdatable target) {
        this.target = target;
    }
    
    public ProcessorComponentUpdate(DeltaUpdatable target, boolean runInRenderThread) {
        super(runInRenderThread);
        this.target = target;
    }
    
    public ProcessorComponentUpdate(DeltaUpdatable target, boolean runInRenderThread, int _priority) {
        super(runInRenderThread);
        this.target = target;
        // Sets the priority field inherited from ProcessorComponent after the superclass
        // constructor has run.
        this.priority = _priority;
    } 
    
    @Override
    public void updateComponent() {
        // The step is the same every call, so a timer driven here counts processor calls: a
        // 2-second delay ends after 60 calls.
        target.update(1 / 30f);
    }
    
    /**
     * A simple callback for triggering some action after a preset delay.
     */
    public static class DelayedTrigger implements DeltaUpdatable, CosmicTimer.CosmicTimerListener {
        public DelayedTriggerListener listener;
        public CosmicTimer delay;
        public Entity updateEntity;   //TODO: make Entity optional if possible?

        public DelayedTrigger(String name, float time, DelayedTriggerListener listener) {
            this.listener = listener;
            // The timer reports back to this object, so onTimerStopped below is where the delay
            // ends.
            this.delay = new CosmicTimer("DelayedTrigger-" + name, time, this);
            updateEntity = new Entity(delay.getName());
            // The entity is only built here; it enters the EntityManager in start(), so nothing
            // updates before start() is called.
            updateEntity.addComponent(new ProcessorComponentUpdate(this));
        }
        
        public void start() {
            delay.startTimer();
            EntityManager.inst.addEntity(updateEntity);
        }

        @Override
        public void update(float deltaTime) {    
            delay.update(deltaTime);
        }

        @Override
        public void onTimerStarted(CosmicTimer timer) { }

        @Override
        public void onTimerRestarted(CosmicTimer timer) { }

        @Override
        public void onTimerStopped(CosmicTimer timer) {
            listener.onDelayedTrigger();
            EntityManager.inst.removeEntity(updateEntity);
        }
        
        public static interface DelayedTriggerListener {
            
            public void onDelayedTrigger();
        }
    }
}
