/*
 * Per-update processor that finds a skeleton, advances its animation state by wall-clock time and
 * recomputes the frame through its animation group.
 */
package com.fentaria.scene.animation;

import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.SkeletonNode;

public final class SkinnedAnimationProcessor extends ProcessorComponent {
	
	
	private SkeletonNode animated = null;
	private SceneInstance modelInst = null;
	
	public SkinnedAnimationProcessor(SceneInstance modelInst){
		this.modelInst = modelInst;
	}
	
	
	public SkinnedAnimationProcessor(SkeletonNode skeleton) {
		animated = skeleton;
	}

	private double oldTime = 0d;
	private double deltaTime = 0.0d;
	
	
	public void UpdateComponent() {
		double newTime = System.nanoTime()/1e9;
		// The first call yields zero; for example, calls at 10.000 s and 10.016 s give 0.016 s.
		deltaTime = oldTime == 0d ? 0d : newTime - oldTime;
		oldTime = newTime;
		
		// When built from a scene instance, the skeleton is looked up lazily and kept once found.
		if( animated == null && modelInst != null){
			if(modelInst.children!=null){
			//use the last SkeletonNode child found
			for(int i = 0; i < modelInst.children.size(); i++){
				Node kid = modelInst.getChild(i);
				if(kid instanceof SkeletonNode)
					animated = (SkeletonNode) kid;
			}
			}
			if(animated==null)return;
		} else if(animated == null)return;
		
		
		AnimationGroup group = animated.getAnimationComponent().getGroup();
		AnimationState state = animated.getAnimationState();
		
		// oldTime was already updated, so time spent paused is not added when play resumes.
		if( state.isPauseAnimation() )
			return;
		
		state.advanceAnimationTime((float) deltaTime);
		if (group != null)
			group.calculateFrame(animated);
		animated.transform.dirty = true;
	}

}
