/*
 * Builds a procedural branching tower out of textured revolved cylinders (segments) and bevelled
 * joints. makeColony loads the two textures, puts a base joint, a base segment and a middle joint
 * under the root, and then hangs a trunk from makeBranch and a fixed group of two segments.
 * makeBranch chains nodes from makeColonySegmentAndJoint; each one is a child of the one before
 * it, so the lift of segmentlength and the bend of bendAngle add up along the chain. Width is
 * shared mutable state in segmentWidthTappered, multiplied by segmentTapper for every segment and
 * kept at no less than 0.1. makeColony sets the textures that the other two methods use, so it
 * must run first.
 */
package com.fentaria.game.levels;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

import javax.microedition.khronos.opengles.GL10;

/***
 * Create a Node graph that makes a branching colony tower object.
 */
public class ColonyFactory
{
	Texture	textureMetalJoint;
	Texture	textureMetalPanel;
	public int   revolutions = 6;
	public float segmentWidth = 0.5f;
	/**
	 * Copied from segmentWidth at construction and again at the start of makeColony, then carried
	 * from call to call as each segment tapers it.
	 */
	float segmentWidthTappered = segmentWidth; 
	public float segmentlength = 2f;
	public float segmentTapper = 0.8f;
	public float jointThickness = 0.2f;
	public float jointHeight = 0.5f;
	public float jointBevel = 0.15f;
	public float bendAngle = 20.0f;
	public float bendRotAngle = 0.0f;

	
	/***
	 * Create a Colony
	 * @return the root node of the colony
	 */
	public Node makeColony()
	{
		// Both textures are loaded again on every makeColony call and kept in fields for the
		// segment builders.
		this.textureMetalPanel = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/MetalPanel.png", false)));
		this.textureMetalJoint = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/MetalJoint.png", false)));
		
		Vector3f[] polyline = null;
		ShapeNode sNode = null;
		float f;
		
		// A bounding sphere with infinite radius encloses every point, so the root's bounds never
		// exclude its geometry.
		final Node group = new Node("ColonyRoot", new Transform(), new SphereBounds(new Vector3f(0,0,0), Float.POSITIVE_INFINITY));

		this.segmentWidthTappered = this.segmentWidth;
		// With the defaults the base segment tapers from 0.5 to 0.4.
		float segmentWidthTapperedTop = this.segmentWidthTappered*this.segmentTapper;

		float jointHeightHalf = this.jointHeight/2.0f;
		float heightTarget = 20.0f;
		// With the defaults this is 20 / 2 = 10 segments; it is truncated to an int when passed to
		// makeBranch.
		float segmentCount = heightTarget/this.segmentlength;		
		
		
		/* Joint */
		polyline = ShapeFactory.makePolylineCylinder4pt(0.1f, jointHeightHalf, this.segmentWidth*4.0f, jointHeightHalf, 
				4.0f*this.segmentWidth, -jointHeightHalf,
				0.1f, -(this.jointBevel+jointHeightHalf)); 
		sNode = ShapeFactory.makeRevolveShapeTextured("Joint0", polyline, this.revolutions, this.textureMetalJoint);
		group.addChild(sNode);
		sNode.setBounds(new SphereBounds(new Vector3f(0,0,0), Float.POSITIVE_INFINITY));
		
		/* segment Base */
		polyline = ShapeFactory.makePolylineCylinder2pt(segmentWidthTapperedTop, this.segmentlength, this.segmentWidthTappered, 0.0f); 
		sNode = ShapeFactory.makeRevolveShapeTextured("Segment0", polyline, this.revolutions, this.textureMetalPanel);	
		// After the base segment the running width is 0.4, which is the start width for the trunk.
		this.segmentWidthTappered *= this.segmentTapper;			
		f = this.segmentWidthTappered*this.segmentTapper;			
		sNode.setBounds(new SphereBounds(new Vector3f(0,0,0), Float.POSITIVE_INFINITY));

		group.addChild(sNode);

		
		
		/* Middle Joint */
		sNode = ShapeFactory.makeCylinderShape4ptTextured("Joint1", this.revolutions, this.segmentWidthTappered+this.jointThickness, this.jointHeight, this.jointBevel, this.textureMetalJoint);
		
		
		group.addChild(sNode);
		// The middle joint is tilted by half the bend (10 degrees with the defaults) about Z and
		// raised to the top of the base segment, at y = 2.
		sNode.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(this.bendAngle*0.5f)));
		
		sNode.getTransform().getLocalMatrix().setTranslation(0.0f, this.segmentlength, 0.0f);
		
		
		Node currentNode = group;
		// The trunk is added straight under the root, with rotY starting at 0 and offshoots
		// allowed.
		group.addChild(makeBranch((int)segmentCount, 0.0f, false));
		

		Node groupSegment2 = new Node("groupSegment2");
		groupSegment2.setTransformMatrix(new Transform());
		// groupSegment2 gets the full bend and the same lift; because currentNode is still the
		// root, it sits beside the trunk rather than on it.
		groupSegment2.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(this.bendAngle)));
		groupSegment2.getTransform().getLocalMatrix().setTranslation(0.0f, this.segmentlength, 0.0f);

		currentNode.addChild(groupSegment2);

		
		/* Branch 1 */
		segmentWidthTapperedTop = this.segmentWidthTappered*this.segmentTapper;			
		// Width carries on from wherever the trunk left segmentWidthTappered, so this segment is
		// at least as thin as the trunk's last one.
		polyline = ShapeFactory.makePolylineCylinder2pt(segmentWidthTapperedTop, this.segmentlength, this.segmentWidthTappered, 0.0f); 
		sNode = ShapeFactory.makeRevolveShapeTextured("Segment2", polyline, this.revolutions, this.textureMetalPanel);
		this.segmentWidthTappered *= this.segmentTapper;			
		segmentWidthTapperedTop = this.segmentWidthTappered*this.segmentTapper;

		groupSegment2.addChild(sNode);
		sNode.setTransformMatrix(new Transform());




		/* Branch 2 */
		polyline = ShapeFactory.makePolylineCylinder2pt(segmentWidthTapperedTop, this.segmentlength, this.segmentWidthTappered, 0.0f); 
		sNode = ShapeFactory.makeRevolveShapeTextured("Segment3", polyline, this.revolutions, this.textureMetalPanel);

		groupSegment2.addChild(sNode);
		sNode.setTransformMatrix(new Transform());
		// Segment3 shares groupSegment2's frame but is tilted -70 degrees about Z, so it splits
		// off from Segment2.
		sNode.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(-70.0)));


		
		
		
		
		
		
		// Bounds are computed only after every child is attached, so they cover the whole tree.
		group.calculateWorldBounds();

		return group;
	}
	
	
	
	
	/***
	 * Make a branch of chained segments, optionally spawning offshoot branches
	 * @param segmentCount - number of segments in this branch
	 * @param rotY - starting rotation about the Y axis for offshoot branches
	 * @param branch - <b>true</b> if this is already an offshoot, which spawns no further branches; <b>false</b> lets each segment spawn an offshoot branch.
	 * @return the first segment node of the branch, or null if segmentCount is not positive
	 */
	public Node makeBranch(int segmentCount, float rotY, boolean branch)
	{
		// outNode keeps the first segment to return, while currentNode follows the tip so that
		// each new segment becomes the child of the previous one.
		Node groupSegment = null;
		Node outNode = null;

		Node currentNode = null;
		for(int i = 0; i < segmentCount; i++)
		{
			groupSegment = makeColonySegmentAndJoint();

			if ( outNode == null)
			{
				outNode = groupSegment;
				currentNode = groupSegment;
			}
			else
			{
				currentNode.addChild(groupSegment);
				currentNode = groupSegment;
			}

			// Each segment advances rotY by 45 to 55 degrees, so offshoots spiral around the
			// trunk.
			rotY += 45.0f + 10.0f*(float)Math.random();
			

			// Math.random() returns a value in [0,1), so this is true unless it returns exactly 0.
			// In practice every non-offshoot segment spawns an offshoot.
			if(!branch && (Math.random() > 0.0))
			{
				// The offshoot's segments taper the shared width, so it is saved here and restored
				// afterwards so the trunk keeps its own width.
				float segmentWidthTapperedTmp = this.segmentWidthTappered;
				// The offshoot length is the number of segments left: with 10 segments, i=0 gives
				// 10 and i=9 gives 1, adding 55 offshoot segments. Passing true stops any deeper
				// branching.
				Node node = makeBranch(segmentCount-i, rotY, true);
				this.segmentWidthTappered = segmentWidthTapperedTmp;
				if(node != null)
				{
					float bendRotAngle = 45.0f;
					// The offshoot's first segment is rotated 45 degrees about Z to angle it away
					// from the trunk.
					node.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(bendRotAngle)));

					currentNode.addChild(node);
					// The segment that carries the offshoot is turned rotY degrees about Y and its
					// lift of segmentlength is set again.
					currentNode.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, (float) Math.toRadians(rotY), 0.0f));
					currentNode.getTransform().getLocalMatrix().setTranslation(0.0f, this.segmentlength, 0.0f);
				}
			}
			
		}
		
		return outNode;
	}
	
	
	public Node makeColonySegmentAndJoint()
	{
		Vector3f[] polyline = null;
		ShapeNode sNode = null;
		
		// The segment runs from the current width at its base to width times segmentTapper at its
		// top.
		float segmentWidthTapperedTop = this.segmentWidthTappered*this.segmentTapper;
		
		/* segment */
		Node groupSegment1 = new Node("groupSegment1");
		// Each segment group is lifted by segmentlength and bent by bendAngle about Z relative to
		// its parent.
		groupSegment1.setTransformMatrix(new Transform());
		groupSegment1.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(this.bendAngle)));
		groupSegment1.getTransform().getLocalMatrix().setTranslation(0.0f, this.segmentlength, 0.0f);
		
		
		polyline = ShapeFactory.makePolylineCylinder2pt(segmentWidthTapperedTop, this.segmentlength, this.segmentWidthTappered, 0.0f); 
		sNode = ShapeFactory.makeRevolveShapeTextured("Segment1", polyline, this.revolutions, this.textureMetalPanel);
		
		

		// Example from 0.4: 0.32, 0.256, 0.205, 0.164, 0.131, 0.105, then 0.084, which is raised
		// to 0.1; from then on each segment uses 0.1.
		this.segmentWidthTappered *= this.segmentTapper;			
		segmentWidthTapperedTop = this.segmentWidthTappered*this.segmentTapper;
		if(this.segmentWidthTappered < 0.1f)
			this.segmentWidthTappered = 0.1f; // keep segments at least 0.1 wide
		
		groupSegment1.addChild(sNode);
		
		/* Joint */
		sNode = ShapeFactory.makeCylinderShape4ptTextured("Joint2", this.revolutions, this.segmentWidthTappered+this.jointThickness, this.jointHeight, this.jointBevel, this.textureMetalJoint);
		groupSegment1.addChild(sNode);
		sNode.getTransform().getLocalMatrix().setRotation(new Vector3f(0.0f, 0.0f, (float) Math.toRadians(this.bendAngle*0.5f)));
		// The joint sits at the top of the segment with half the bend, like the middle joint in
		// makeColony.
		sNode.getTransform().getLocalMatrix().setTranslation(0.0f, this.segmentlength, 0.0f);
		
		return groupSegment1;
	}

}
