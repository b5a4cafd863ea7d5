package com.fentaria.jist3d.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat render table of the older test programs: the shapes to draw, in order.
 */
public class Scene
{
    private final List<Shape> sceneList = new ArrayList<Shape>();

    /**
     * @return the live list of shapes; callers add to it directly
     */
    public List<Shape> getSceneList()
    {
        return sceneList;
    }
}
