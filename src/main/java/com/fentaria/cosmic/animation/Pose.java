/*
 * Empty base type for the pose held in Interpolator.currentPose.
 */
package com.fentaria.cosmic.animation;

public class Pose
{
}
