/*
 * Plays an AnimationSet on an entity's scene node. initialize wraps the set in a
 * TransformPoseBlender and maps each channel name to a child node, using a joint's animationNode
 * where one exists. It then joins blender and target in a Player. update advances the player by a
 * fixed step, and the target writes the pose into node transforms. Player, blender, node and
 * manager are transient: prepareToSave copies the blender time into currentTime, and postLoad
 * rebuilds everything from it.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.scene.Node;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.DeltaUpdatable;

public class AnimationComponent extends EntityComponent
implements AssetInstance.HasAssetInstance, DeltaUpdatable
{
	/**
	 * Kept so the transient manager can be looked up again through Engine.getManager after
	 * deserialization.
	 */
	String managerName = "IDONTKNOW";

	/**
	 * Running total of nanoseconds spent in player.play.
	 */
	long accumTime = 0;
	int count = 0;

	public boolean playState = true;

	public float speedMult = 1;
	public float currentTime = 0;

	public AnimationComponent(ComponentManager _manager, AssetInstance _animationInstance, Node _node)
	{
		super();

		managerName = _manager.name;
		manager = _manager;
		assetInstance = _animationInstance;
		node = _node;
		initialize();
	}

	public void setCurrentTime(float _currentTime)
	{
		currentTime = _currentTime;
		blender.mainInterp.setCurrentTime(_currentTime);
	}

	public void getBlenderCurrentTime()
	{
		currentTime = blender.mainInterp.getCurrentTime();
	}

	private void initialize()
	{
		if(manager == null)
			manager = Engine.getManager(managerName);
		final AnimationSet animSet = (AnimationSet) assetInstance.asset;

		blender = new TransformPoseBlender(animSet);

		blender.mainInterp.setLoop(true);

		final NodeTransformAnimationTarget target = new NodeTransformAnimationTarget((TransformPose) blender.currentPose);

		// The loop runs over the pose's channel count, so channelNames needs at least that many
		// entries, and every name must resolve to a child because the target update dereferences
		// each node.
		for(int i = 0; i < target.nodes.length; i++)
		{
			final String name = animSet.channelNames[i];
			final Node animNode = node.findChild(name);
			if(animNode instanceof JointNode)
			{
				target.nodes[i] = ((JointNode) animNode).animationNode;
			}
			else
			{
				target.nodes[i] = animNode;
			}
		}

		player = new Player(blender, target);
		// Applies currentTime so that a time restored by postLoad takes effect.
		blender.mainInterp.setCurrentTime(currentTime);
	}

	transient ComponentManager manager;

	@Override
	protected void activated()
	{
		if(manager == null)
			manager = Engine.getManager(managerName);
		manager.addComponent(this);
	}

	@Override
	protected void deactivated(Entity ent)
	{
		manager.removeComponent(this, ent);
	}

	public void update(float deltaTime)
	{
		if(playState)
		{
			final long timer = System.nanoTime();
			// Ignores deltaTime and always steps 1/30 * speedMult; with speedMult 2, each call
			// advances about 0.0667.
			player.play(1.0f / 30.0f * speedMult);
			final long endTime = System.nanoTime();
			final long elapsed = endTime - timer;
			accumTime += elapsed;
		}
	}

	AssetInstance assetInstance;
	transient Node node;
	public transient Player player;
	public transient TransformPoseBlender blender;

	public void prepareToSave()
	{
		getBlenderCurrentTime();
	}

	@Override
	public void postLoad()
	{
		super.postLoad();
		node = entity.renderComponent.getSceneInst();
		initialize();
	}

	@Override
	public void resolveResources()
	{
		if(assetInstance != null)
			assetInstance.resolve();
	}
}
