/*
 * Checks that DashState saves the level locks and reads them back: a new player has only the first
 * level open, and a win stays unlocked.
 */
package com.ci.pvl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentaria.Cosmic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The level locks are kept across runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DashStateTest
{
	@Test
	public void newPlayerHasOnlyTheFirstLevelAndAWinIsKept()
	{
		Cosmic.context = RuntimeEnvironment.getApplication();
		// Clearing every lock first means the locked values seen after loadData come from loadData
		// itself.
		Arrays.fill(PvL.levelLocks, false);
		DashState.loadData();
		assertFalse(PvL.levelLocks[0]);
		for (int i = 1; i < PvL.levelLocks.length; i++)
			assertTrue(PvL.levelLocks[i]);

		// winning level 1 opens level 2 and saves it
		PvL.levelUnlocked();
		boolean[] saved = PvL.levelLocks.clone();
		// Locking everything before the reload shows the saved pattern comes back from storage.
		Arrays.fill(PvL.levelLocks, true);
		DashState.loadData();
		assertArrayEquals(saved, PvL.levelLocks);
		assertFalse(PvL.levelLocks[1]);
		assertTrue(PvL.levelLocks[2]);
	}
}
