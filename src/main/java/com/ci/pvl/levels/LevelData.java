/*
 * Holds a level's landmark sequence and level configuration, and stores or restores them in a
 * CosmicResource through Java object serialization. The component configuration is derived from
 * the level configuration by initializeConfig, both in the two-argument constructor and after each
 * load, because it is not written to the stream. Load and save rethrow stream failures as
 * RuntimeException.
 */
package com.ci.pvl.levels;

import com.ci.pvl.actors.Level.LevelConfiguration;
import com.ci.pvl.levels.LevelPlan.LandmarkSequence;
import com.fentaria.cosmic.CosmicComponentConfiguration.GameComponentConfiguration;
import com.fentaria.tools.CosmicResource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LevelData implements Serializable
{
	private static final long serialVersionUID = 1L;
	LandmarkSequence sequence			= null;
	LevelConfiguration levelConfiguration = null;
	/**
	 * Left out of the serialized form, so it reads back as null until load rebuilds it.
	 */
	transient GameComponentConfiguration config = null;

    public LevelData() {}

	public LevelData( LandmarkSequence seq, LevelConfiguration levelConfig )
	{
		sequence = seq;
		levelConfiguration = levelConfig;
		// levelConfig must be non-null, since the component configuration is derived from it
		// immediately.
		config = levelConfig.initializeConfig();
	}

	public LandmarkSequence getSequence() {	return sequence; }

	public void setSequence(LandmarkSequence sequence) { this.sequence = sequence; }

	public LevelConfiguration getLevelConfig() { return levelConfiguration; }

	public void setLevelConfig( LevelConfiguration levelConfiguration ) {  this.levelConfiguration = levelConfiguration; }

	public GameComponentConfiguration getConfig() { return config; }

	public void setConfig( GameComponentConfiguration config	) {	this.config	= config; }

	public static LevelData load( CosmicResource resource )
	{
		LevelData data = null;

		try( ObjectInputStream in = new ObjectInputStream( resource.getStream() ) )
		{
			// The cast expects the stream to hold one LevelData object, as written by save.
			data = (LevelData) in.readObject();
			in.close();
		}
		catch( Exception ex ) { throw new RuntimeException( ex ); }

		// the component configuration is transient and must be rebuilt after deserialization
		data.config = data.levelConfiguration.initializeConfig();

		return data;
	}

	public static void save( CosmicResource resource, LevelData data )
	{
		System.out.println( "Save " + data + " to " + resource.getFilePath() );

		try( ObjectOutputStream out = new ObjectOutputStream( resource.getOutputStream() ) )
		{
			// Also writes sequence and levelConfiguration, so both must be serializable or
			// writeObject throws an IOException.
			out.writeObject( data );
			out.close();
		}
		catch( IOException ex ) { throw new RuntimeException( ex ); }
	}


}
