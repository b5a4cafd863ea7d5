package com.fentaria.utils;

/**
 * Something that is advanced once per frame by the time step of that frame.
 */
public interface DeltaUpdatable
{
    /**
     * @param deltaTime the time step in seconds
     */
    public void update(float deltaTime);
}
