/*
 * Runs once loading finishes: loads game sounds, silences FPS and render stats output, then opens
 * the main menu.
 */
package com.ci.pvl;

import com.fentaria.Cosmic;
import com.fentaria.app.CosmicApplication;
import com.fentaria.cosmic.Entity;
import com.fentaria.jist3d.render.impl.RenderSetRendererImpl;

/**
 * Run the program in the Cosmic Game loop
 */
public class PvLMain implements CosmicApplication.CosmicProgram
{

	@Override
	public void initialize(Entity parent)
	{
		GameAudio.initSounds();

		Cosmic.printFPS = false;
		RenderSetRendererImpl.stats = false;

		// Stops any running level and removes the environment before the menu shows.
		PvL.mainMenu();
	}
}
