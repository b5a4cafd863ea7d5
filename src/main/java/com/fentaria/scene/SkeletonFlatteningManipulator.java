/*
 * Callback contract whose single method receives a scene Node to process.
 */
package com.fentaria.scene;

public interface SkeletonFlatteningManipulator {
    public void processSkeletonNode( com.fentaria.scene.Node node );
}
