package com.fentaria.scene;

import com.fentaria.scene.geometry.MeshInstance;
import com.fentaria.scene.geometry.PolygonMesh;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

/**
 * The Class SkyBox.
 */
@Deprecated
public final class SkyBox extends Node {
	/** The Constant NORTH. */
	public static final int NORTH = 0;
	/** The Constant SOUTH. */
	public static final int SOUTH = 1;
	/** The Constant EAST. */
	public static final int EAST = 2;
	/** The Constant WEST. */
	public static final int WEST = 3;
	/** The Constant UP. */
	public static final int UP = 4;
	/** The Constant DOWN. */
	public static final int DOWN = 5;

	/** The skybox quads. */
	private MeshInstance[] skyboxQuads;

	/**
	 * Instantiates a new sky box.
	 */
	public SkyBox() {
		super( "skybox", new Transform() );

		initialize();
	}

	/**
	 * Initialize the skybox.
	 * 
	 */
	private void initialize() {
		// Indexed by the NORTH to DOWN constants, which must stay 0 to 5 for the loop below.
		skyboxQuads = new MeshInstance[6];

		float scale = 10;

		// One mesh is shared by all six quads; each MeshInstance only adds its own matrix.
		PolygonMesh q = createQuad( "skybox quad", scale, scale );
		// Each face sits scale units from the origin along its own axis, so the box spans 20 units
		// per side.
		Matrix wt = new Matrix( new Vector3f( 0, 0, scale ) );

		skyboxQuads[NORTH] = new MeshInstance( "north", q, wt );

		wt = new Matrix( new Vector3f( 0, 0, -scale ) );
		wt.setRotation( new Quat4f( new float[] { 0, (float) Math.toRadians( 180 ), 0 } ) );
		skyboxQuads[SOUTH] = new MeshInstance( "south", q, wt );

		wt = new Matrix( new Vector3f( -scale, 0, 0 ) );
		wt.setRotation( new Quat4f( new float[] { 0, (float) Math.toRadians( -90 ), 0 } ) );
		skyboxQuads[EAST] = new MeshInstance( "east", q, wt );

		wt = new Matrix( new Vector3f( scale, 0, 0 ) );
		wt.setRotation( new Quat4f( new float[] { 0, (float) Math.toRadians( -270 ), 0 } ) );
		skyboxQuads[WEST] = new MeshInstance( "west", q, wt );

		wt = new Matrix( new Vector3f( 0, scale, 0 ) );
		wt.setRotation( new Quat4f( new float[] { (float) Math.toRadians( -90 ),
				(float) Math.toRadians( -270 ), 0 } ) );
		skyboxQuads[UP] = new MeshInstance( "up", q, wt );

		wt = new Matrix( new Vector3f( 0, -scale, 0 ) );
		wt.setRotation( new Quat4f( new float[] { (float) Math.toRadians( -270 ),
				(float) Math.toRadians( -270 ), 0 } ) );
		skyboxQuads[DOWN] = new MeshInstance( "down", q, wt );

		// Children are added in index order, NORTH first.
		for( int i = 0; i < 6; i++ ) {
			addChild( skyboxQuads[i] );
		}
	}

	/**
	 * Creates a new quad.
	 * 
	 * @param name
	 *            the name
	 * @param xRes
	 *            the x res
	 * @param yRes
	 *            the y res
	 * 
	 * @return the polygon mesh
	 */
	public PolygonMesh createQuad( String name, float xRes, float yRes ) {
		return null;
	}
}
