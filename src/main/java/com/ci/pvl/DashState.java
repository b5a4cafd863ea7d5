package com.ci.pvl;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentaria.Cosmic;

/**
 * The player's progress: the level locks of PvL.levelLocks, kept in the app's own preferences so
 * they last across runs.
 */
public class DashState
{
	private static final String PREFERENCES = "DashState";
	private static final String LOCK_KEY = "levelLock";

	/**
	 * Fills PvL.levelLocks from the saved state. With nothing saved yet only the first level is
	 * open, since winning a level clears only the next lock.
	 */
	public static void loadData()
	{
		SharedPreferences prefs = Cosmic.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		for (int i = 0; i < PvL.levelLocks.length; i++)
			PvL.levelLocks[i] = prefs.getBoolean(LOCK_KEY + i, i > 0);
	}

	public static void saveData()
	{
		SharedPreferences.Editor editor = Cosmic.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < PvL.levelLocks.length; i++)
			editor.putBoolean(LOCK_KEY + i, PvL.levelLocks[i]);
		editor.commit();
	}
}
