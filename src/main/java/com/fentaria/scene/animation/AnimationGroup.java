package com.fentaria.scene.animation;

import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.NodeTransformAnimationTarget;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.cosmic.animation.TransformChannelInterpolator;
import com.fentaria.scene.Node;
import com.fentaria.scene.SkeletonNode;

/**
 * Poses a skeleton from the default animation of an AnimationSet. Like AnimationComponent, each
 * channel drives the node named after it under the skeleton (the animationNode of a JointNode).
 * The channels are bound to the skeleton on its first frame and again whenever another skeleton
 * is passed in. The animation loops: the skeleton's play time is wrapped into the clip.
 */
public class AnimationGroup
{
    private final AnimationSet animationSet;

    private final TransformChannelInterpolator interpolator;

    private final NodeTransformAnimationTarget target;

    private SkeletonNode boundSkeleton = null;

    public AnimationGroup(AnimationSet animationSet)
    {
        this.animationSet = animationSet;
        interpolator = new TransformChannelInterpolator(animationSet);
        target = new NodeTransformAnimationTarget(interpolator.currentTransformPose);
    }

    /**
     * Interpolates the pose at the skeleton's current play time and writes it into the joints'
     * local matrices (marking them dirty).
     */
    public void calculateFrame(SkeletonNode skeleton)
    {
        if (skeleton != boundSkeleton)
        {
            bind(skeleton);
        }

        // The clip runs from its first key to its duration.
        final TransformChannel[] channels = (TransformChannel[]) interpolator.animation.channels;
        final float start = channels[0].translation[0][0];
        final float length = interpolator.getDuration() - start;
        float time = skeleton.getAnimationState().animationTime;
        if (length > 0f)
        {
            time = start + (time % length);
        }
        else
        {
            time = start;
        }

        interpolator.interpolate(time);
        target.update();
    }

    private void bind(SkeletonNode skeleton)
    {
        final String[] names = animationSet.channelNames;
        for (int i = 0; i < target.nodes.length; i++)
        {
            final Node node = skeleton.findChild(names[i]);
            if (node instanceof JointNode)
            {
                target.nodes[i] = ((JointNode) node).animationNode;
            }
            else
            {
                target.nodes[i] = node;
            }
        }
        boundSkeleton = skeleton;
    }
}
