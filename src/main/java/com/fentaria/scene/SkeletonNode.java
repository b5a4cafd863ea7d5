package com.fentaria.scene;

import com.fentaria.scene.animation.AnimationGroup;
import com.fentaria.scene.animation.AnimationState;

import java.io.Serializable;

/**
 * Root node of a skinned model's skeleton. It carries the play state of the skeleton's animation
 * and a reference to the animation group that poses its joints; SkinnedAnimationProcessor
 * advances the state and lets the group calculate each frame.
 */
public class SkeletonNode extends Node
{
    private static final long serialVersionUID = 1L;

    private final AnimationComponentRef animationComponent = new AnimationComponentRef();

    private final AnimationState animationState = new AnimationState();

    public SkeletonNode(String name)
    {
        super(name);
    }

    /**
     * @return the reference to the skeleton's animation, never null; its group is null while no
     *         animation is attached
     */
    public AnimationComponentRef getAnimationComponent()
    {
        return animationComponent;
    }

    public AnimationState getAnimationState()
    {
        return animationState;
    }

    /**
     * Holds the animation group driving the skeleton. The group is runtime data (interpolators
     * bound to joint nodes), so it is not serialized with the node and has to be attached again
     * after loading.
     */
    public static class AnimationComponentRef implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public transient AnimationGroup group = null;

        public AnimationGroup getGroup()
        {
            return group;
        }
    }
}
