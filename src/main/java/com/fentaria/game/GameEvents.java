/*
 * Turns integer event codes into in-game effects: sound-only events play one clip, and the jetpack
 * and naval mine explosions play an explosion effect, push physics bodies with a blast and darken
 * the terrain. postEvent is the single dispatch point and also increments static counters for mine
 * explosions, tentacle hits, speed-rail runs and bad-ring hits. These counters are shared by all
 * callers, read through the getters and zeroed only by resetCounters. PostFireRateBlocker sits in
 * front of postEvent and drops calls that arrive too soon after the last event it let through.
 */
package com.fentaria.game;

import com.ci.pvl.GameAudio;
import com.ci.pvl.PvL;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/***
 * Game Events for the game to dispatch, these allow the game to trigger environment effects as the player interacts with the terrain state
 */
public final class GameEvents
{
	/**
	 * These codes are the values passed as event to postEvent; win and jetpackPickup are accepted
	 * but cause no effect and no count.
	 */
	public static final int win = 1;
	public static final int jetpackPickup = 2;
	public static final int jetpackExplosion = 3;
	public static final int navalMineExplosion = 4;
	public static final int jetpackHitsBouy = 5;
	public static final int jetpackDirt = 6;
	public static final int waterSplash = 7;
	public static final int hitTentacle = 8;
	public static final int speedRail = 9;
	public static final int badRing = 10;

	/**
	 * Each counter only grows, once per matching postEvent call, until resetCounters sets it back
	 * to zero.
	 */
	static int mineExplosions = 0;
	static int tentacleHits = 0;
	static int speedRailRuns = 0;
	static int badRingHits = 0;

	/***
	 * Reset all counters.
	 */
	public static void resetCounters()
	{
		mineExplosions = 0;
		tentacleHits = 0;
		speedRailRuns = 0;
		badRingHits = 0;
	}

	public static void postEvent(int event, Vector3f location)
	{
		// Unknown codes reach default and are ignored; the sound-only handlers receive location
		// but do not use it.
		switch(event)
		{
			case jetpackExplosion:
				jetpackExplosion(location);
				break;
			case navalMineExplosion:
				mineExplosions++;
				navalMineExplosion(location);
				break;
			case jetpackHitsBouy:
				jetpackHitsBouy(location);
				break;
			case jetpackDirt:
				jetpackDirt(location);
				break;
			case waterSplash:
				waterSplash(location);
				break;
			case hitTentacle:
				tentacleHits++;
				hitTentacle(location);
				break;
			case speedRail:
				speedRailRuns++;
				speedRail(location);
				break;
			// A bad ring only increments its counter, with no sound or effect.
			case badRing:
				badRingHits++;
				break;
			case win:
				break;
			case jetpackPickup:
				break;
			default:
				break;
		}

	}

	private static void speedRail(Vector3f location)
	{
		GameAudio.playSound(GameAudio.Sounds.SpeedRail);
	}

	private static void navalMineExplosion(Vector3f location)
	{
		// A mine uses 60 for both blast and terrain-mark radius, four times the jetpack's blast
		// radius of 15.
		float explosionMarkTerrainRadius = 60;
		float explosionRadius = 60;
		float explosionForce = 1.0f;

		PvL.getLevel().getWaypoints().playNavalMineExplosionFX(location);
		// The blast goes through the shared PhysicsComponentManager.inst instance, while
		// markTerrain is called statically on the class.
		PhysicsComponentManager.inst.fireExplosion(location, explosionRadius, explosionForce);
		PhysicsComponentManager.markTerrain(location, explosionMarkTerrainRadius, PhysicsComponentManager.terrainDarkColor);		
	}

	private static void jetpackExplosion(Vector3f location)
	{
		// The jetpack's dark mark (radius 10) is smaller than its blast (radius 15), so the push
		// reaches past the scorch.
		float explosionMarkTerrainRadius = 10;
		float explosionRadius = 15;
		float explosionForce = 1.0f;

		PvL.getLevel().getWaypoints().playJetHitGroundExplosionFX(location);
		PhysicsComponentManager.inst.fireExplosion(location, explosionRadius, explosionForce);
		PhysicsComponentManager.markTerrain(location, explosionMarkTerrainRadius, PhysicsComponentManager.terrainDarkColor);
	}

	private static void jetpackHitsBouy(Vector3f location)
	{
		GameAudio.playSound(GameAudio.Sounds.HitBuoy);	
	}

	private static void jetpackDirt(Vector3f location)
	{
		GameAudio.playSound(GameAudio.Sounds.ScratchGround);
	}

	private static void waterSplash(Vector3f location)
	{
		GameAudio.playSound(GameAudio.Sounds.WaterSplash);
	}

	private static void hitTentacle(Vector3f location)
	{
		GameAudio.playSound(GameAudio.Sounds.HitTentacle);
	}

	public static int getMineExplosions() {
		return mineExplosions;
	}

	public static int getSpeedRailRuns() {
		return speedRailRuns;
	}

	public static int getTentacleHits() {
		return tentacleHits;
	}

	public static int getBadRingHits() {
		return badRingHits;
	}

	/***
	 * A debouncer for postEvent calls.
	 * Sends a single event every tick length within the same PostFireRateBlocker instance
	 */
	public static class PostFireRateBlocker implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		/**
		 * prevTime is the nanoTime of the last event that was let through, and tickLength is the
		 * required gap in nanoseconds.
		 */
		long prevTime = 0;
		long tickLength = 0;

		/***
		 * Create a debouncer for events which is local to the current live instance of this Object.
		 * @param tickLength minimum time in nanoseconds between two posted events
		 */
		public PostFireRateBlocker(long tickLength)
		{
			this.tickLength = tickLength;
		}

		/**
		 * Example with tickLength 100000000 (0.1 s): an event at t passes, a call at t+50 ms is
		 * dropped, and a call at t+120 ms passes. Dropped calls leave prevTime alone, so the gap
		 * is measured from the last posted event, not the last attempt.
		 */
		public void postEvent(int event, Vector3f location)
		{
			long currentTime = System.nanoTime();
			long difference = currentTime - prevTime;
			// The test is strictly greater, so a gap exactly equal to tickLength is still dropped.
			if (difference > tickLength)
			{
				prevTime = currentTime;
				GameEvents.postEvent(event, location);
			}
		}
	

	}
}
