/*
 * A serializable set of named animations with the channel names they share, plus a static cache
 * that deserializes each resource only once.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.tools.CosmicResource;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnimationSet implements Serializable
{
	static final long serialVersionUID = 1L;
	public final Map<String, Animation> animationTable = new HashMap<String, Animation>();
	public Animation defaultAnimation;
	public String[] channelNames;

	private void refeshAnimationList()
	{
		final Collection<Animation> c = animationTable.values();
		animationList = c.toArray(new Animation[0]);
	}

	public void assemble()
	{
		refeshAnimationList();
	}

	/**
	 * Cache keyed by resource; clear() empties it, so the next load deserializes again.
	 */
	private static final Map<CosmicResource, AnimationSet> sceneMap = new HashMap<CosmicResource, AnimationSet>();

	public static AnimationSet loadAnimationSet(CosmicResource cr)
	{
		AnimationSet animSet = sceneMap.get(cr);
		if(animSet == null)
		{
			animSet = (AnimationSet) cr.deserialize();
			animSet.refeshAnimationList();
			sceneMap.put(cr, animSet);
		}
		return animSet;
	}

	/**
	 * Transient, so it is rebuilt from the table values by assemble or on load; its order follows
	 * the HashMap's iteration order.
	 */
	public transient Animation[] animationList;

	public static void clear()
	{
		sceneMap.clear();
	}
}
