package com.fentaria.scene.animation;

import java.io.Serializable;

/**
 * Play state of a skeleton animation: the time played so far and the pause flag.
 * AnimationGroup reads the time when it calculates a frame.
 */
public class AnimationState implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Seconds played since the animation started; AnimationGroup wraps it into the clip.
     */
    float animationTime = 0f;

    boolean pauseAnimation = false;

    /**
     * Adds deltaTime seconds to the play time. SkinnedAnimationProcessor skips the call while the
     * animation is paused.
     */
    public void advanceAnimationTime(float deltaTime)
    {
        animationTime += deltaTime;
    }

    public boolean isPauseAnimation()
    {
        return pauseAnimation;
    }
}
