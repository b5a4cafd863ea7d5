/*
 * Shows a power tower as one vertical colored line whose color and height follow a three-state
 * mode. resolve builds the three beam shapes once, then attaches the node for the current mode.
 * setMode rebuilds the node only when the mode actually changes. refreshMode detaches the previous
 * ShapeNode before adding a new one, so each refresh replaces the beam rather than stacking
 * another. The shapes are built in resolve, so resolve has to run before any beam is drawn.
 */
package com.fentaria.game;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/***
 * SceneInstance for a Power Tower. The tower shows one of three beam shapes depending on its visual mode.
 */
public final class SceneInstancePowerTower extends com.fentaria.scene.SceneInstance
{

	public enum VisualMode
	{
		Unstable,
		Stable,
		StableLinked
	}

	private VisualMode	Unstable;
	private Shape		unstableTower	= null;
	private Shape		stableTower		= null;
	private Shape		stableLinkedTower = null;
	/**
	 * snode is null until the first refreshMode and is not serialized; it is rebuilt from the
	 * stored shapes on each refresh.
	 */
	transient private ShapeNode	snode			= null;

	/**
	 * Starts Unstable, so resolve shows the red 20-unit beam unless setMode was called earlier.
	 */
	private VisualMode mode = VisualMode.Unstable;


	/***
	 * Create a new Power Tower
	 */
	public SceneInstancePowerTower()
	{
		super("PowerTowerScene");
	}

	
	/***
	 * @see com.fentaria.scene.SceneInstance#resolve()
	 */
	@Override
	public void resolve()
	{
		initTowerShapes();
		refreshMode(this.mode);
	}

	public void setMode(VisualMode mode)
	{
		// Passing the current mode does nothing, which avoids replacing an identical node.
		if( mode != this.mode)
		{
			this.mode = mode;
			refreshMode(this.mode);
		}
	}

	private void refreshMode(VisualMode mode)
	{
		System.out.println("     refresh PowerTower mode: "+mode);

		
		if(snode != null)
			snode.removeFromParent();
		// Unstable is the fallback, so any mode other than Stable or StableLinked draws the red
		// beam.
		Shape beamToDraw = unstableTower;
		if(mode == VisualMode.StableLinked)
			beamToDraw = stableLinkedTower;
		else if(mode == VisualMode.Stable)
			beamToDraw = stableTower;

		// A fresh ShapeNode is made each time, but all of them share the prebuilt Shape for that
		// mode.
		snode = new ShapeNode("PowerTower", beamToDraw);

		addChild(snode);
	}

	/** Get the current visual mode */
	public VisualMode getMode()
	{
		return this.mode;
	}

	
	/***
	 * Create beam shapes
	 */
	private void initTowerShapes()
	{
		// The null check on the first shape makes the build happen once, so later resolve calls
		// reuse the same three shapes.
		if (unstableTower == null)
		{
			Vector3f beamBaseColor = new Vector3f();
			Vector3f beamTopColor = new Vector3f();
			
			// Unstable runs from red at the base to pink at the top and is 20 long; Stable is
			// yellow and Linked is green, both 50 long.
			beamBaseColor.set(1, 0, 0);
			beamTopColor.set(1, 0.5f, 0.5f);
			unstableTower = createPowerTowerBeamShape(beamBaseColor , beamTopColor, 20);
	
			beamBaseColor.set(1, 1, 0);
			beamTopColor.set(1, 1, 0.5f);
			stableTower = createPowerTowerBeamShape(beamBaseColor , beamTopColor, 50);
			
			beamBaseColor.set(0, 1, 0);
			beamTopColor.set(0.5f, 1, 0.5f);
			stableLinkedTower = createPowerTowerBeamShape(beamBaseColor , beamTopColor, 50);
		}
	}

	/***
	 * Build a vertical beam from the origin up the Y axis, colored from base to top.
	 * @return a new Shape object to represent a beam 
	 */
	private Shape createPowerTowerBeamShape(Vector3f beamBaseColor, Vector3f beamTopColor, float beamLength)
	{
		final Shape l = new Shape("PowerTower Shape");
		GeoUtils.initializeLineShape(l, 1);
		final List<Vector3f> points = new ArrayList<Vector3f>();
		final List<Vector3f> colors = new ArrayList<Vector3f>();
		// The base stays at the origin and the top is a copy moved up by beamLength, for example
		// (0,50,0) for a length of 50.
		Vector3f beamBase = new Vector3f();
		Vector3f beamTop = new Vector3f();
		beamTop.set(beamBase);
		beamTop.y += beamLength;
		
		points.add(beamBase);
		points.add(beamTop);

		colors.add(beamBaseColor);
		colors.add(beamTopColor);

		GeoUtils.setLinePoints(l, points, colors);
		// An identity matrix keeps the beam at the owning node's local origin with no extra
		// offset.
		Util.setIdentity(l.matrix);
		return l;
	}

	/**
	 * Appends two line segments from the origin, a red one along +X and a blue one along +Z, each
	 * length long, adding two points and two matching colors per segment.
	 */
	private static void makeOriginTriad(final List<Vector3f> points, final List<Vector3f> colors, float length)
	{

		points.add(new Vector3f(0, 0, 0));
		points.add(new Vector3f(length, 0, 0));

		points.add(new Vector3f(0, 0, 0));
		points.add(new Vector3f(0, 0, length));

		final Vector3f red = new Vector3f(1, 0, 0);
		final Vector3f blue = new Vector3f(0, 0, 1);

		colors.add(red); colors.add(red);
		colors.add(blue); colors.add(blue);
	}

}
