/*
 * Turns every shape under an entity's scene graph into a Projectile and drives them. postLoad
 * calls initializeProxyNodes, which copies each shape and attaches a black outline shell to the
 * copy. It then moves the copy into the scene instance of the manager's update entity. After that,
 * explodeReset and update pass the call on to every projectile in order. The manager is looked up
 * by name when it was not passed in, so the name must resolve through Engine by the time
 * initialization runs.
 */
package com.fentaria.cosmic.animation;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.utils.BufferUtils;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ProjectileComponent extends EntityComponent implements DeltaUpdatable
{

	/**
	 * This name is kept so the transient manager can be found again through Engine.getManager.
	 */
	String managerName = "IDONTKNOW";
	/**
	 * The list stays null until initializeProxyNodes runs, and explodeReset and update read it
	 * without a check.
	 */
	public transient ArrayList<Projectile> projList = null;
	public boolean playState = true;
	Matrix tmpMat = new Matrix();

	public ProjectileComponent( ComponentManager _manager )
	{
		if (_manager != null)
			this.managerName = _manager.name;
		this.manager = _manager;
	}
	transient ComponentManager manager;

	@Override
	protected void activated()
	{
		// The manager is resolved here when missing, for example after deserialization leaves the
		// transient field null.
		if (manager == null)
			this.manager = Engine.getManager(this.managerName);
		if (manager != null)
			manager.addComponent(this);
	}

	@Override
	protected void deactivated( Entity ent )
	{
		if (this.manager != null)
			this.manager.removeComponent(this, ent);
	}

	public void initializeProxyNodes( Node root )
	{
		// The manager must be resolved before the loop, because each copy is added to its update
		// entity's scene.
		if (manager == null)
			this.manager = Engine.getManager(this.managerName);

		ArrayList<ShapeNode> shapeList = new ArrayList<ShapeNode>();
		collectShapes(root, shapeList);

		// create the projectiles from the shapes.
		projList = new ArrayList<Projectile>();

		new RenderComponentSceneGraph(new SceneInstance("ProjectileRoot"));

		for (int i = 0; i < shapeList.size(); i++)
		{
			Projectile p = new Projectile();
			Node node = shapeList.get(i);
			p.node = node;
			// collectShapes made the original shape the copy's parent, so nodeSource is the
			// original. The copy is then detached so that only explodeReset sets its transform.
			p.nodeSource = node.getParent();
			node.setParent(null);
			// The outline is added before the copy joins the scene. Projectile later reaches it
			// through getChild(0).
			ProjectileComponent.cellShadeGeoemetryEffect((ShapeNode)node);

			manager.getUpdateEntity().renderComponent.getSceneInst().addChild(shapeList.get(i));
			projList.add(p);
		}
	}

	/**
	 * Builds an outline shell from a copy of the shape. The copy's vertices are pushed 0.05 units
	 * out along their normals, colored black, drawn unlit and attached as a child of shapeNode.
	 */
	public static void cellShadeGeoemetryEffect( ShapeNode shapeNode )
	{
		ShapeNode sNode = new ShapeNode(shapeNode, true);
		// An identity local matrix keeps the shell placed exactly on its parent.
		sNode.getTransform().getLocalMatrix().setIdentity();

		DataBuffer vBuffer = sNode.shape.geometry.vertexBuffer;
		FloatBuffer coords = (FloatBuffer)vBuffer.buffer;
		DataBuffer nBuffer = sNode.shape.geometry.normalBuffer;
		FloatBuffer normals = (FloatBuffer)nBuffer.buffer;

		final Vector3f normal = new Vector3f();
		final Vector3f coord = new Vector3f();

		// There is one pass per xyz triple. For example, a limit of 9 floats gives j = 0, 1, 2.
		for (int j = 0; j < vBuffer.buffer.limit() / 3.0f; j++)
		{
			BufferUtils.populateFromBuffer(normal, normals, j);
			BufferUtils.populateFromBuffer(coord, coords, j);

			// scale a normal.
			normal.normalize();
			// The normal is normalized first, so every vertex moves the same 0.05 no matter the
			// stored normal length.
			normal.scale(0.05f);

			// add the offset to the vertex.
			coord.add(normal);
			BufferUtils.setInBuffer(coord.x, coord.y, coord.z, coords, j);
		}

		sNode.shape.appearance.color[0] = 0;
		sNode.shape.appearance.color[1] = 0;
		sNode.shape.appearance.color[2] = 0;
		// cull the front faces so only the enlarged back shell shows as an outline.
		sNode.shape.appearance.cullFace = 1028;

		// With lighting off, the shell stays flat black.
		sNode.shape.appearance.material.lightingEnable = false;

		shapeNode.addChild(sNode);
	}

	/**
	 * @param node
	 * @param shapes
	 * @return true if the shape was added as a child.
	 */
	private boolean collectShapes( Node node, ArrayList<ShapeNode> shapes )
	{

		// Recursion stops at the first ShapeNode on each branch, so shapes nested under another
		// shape are not collected.
		if (node instanceof ShapeNode)
		{
			ShapeNode sNode = (ShapeNode)node;
			ShapeNode sNodeCopy = new ShapeNode((ShapeNode)node, false);
			// The copy gets its own Appearance, so the projectile's color fades do not change the
			// original shape.
			sNodeCopy.shape.appearance = new Appearance(((ShapeNode)node).shape.appearance);

			sNode.getTransform().getWorldMatrix();
			sNodeCopy.getTransform().getWorldMatrix().set(sNode.getTransform().getWorldMatrix());
			shapes.add(sNodeCopy);

			// This parent link is only a back reference, which initializeProxyNodes reads as
			// nodeSource and then clears.
			sNodeCopy.setParent(sNode);
			return true;
		}
		else
		{
			Iterator<Node> iter = node.children.iterator();
			while (iter.hasNext())
			{
				Node child = iter.next();
				collectShapes(child, shapes);
			}
			return false;
		}
	}

	/**
	 * Call to reset every particle back to its starting point.
	 */
	public void explodeReset( Vector3f rootPos )
	{
		for (int i = 0; i < projList.size(); i++)
		{
			Projectile p = projList.get(i);
			p.explodeReset(rootPos);
		}
	}

	@Override
	public void update( float deltaTime )
	{
		// When playState is false, every projectile freezes in place without being reset.
		if (!playState)
			return;
		for (int i = 0; i < projList.size(); i++)
		{
			Projectile p = projList.get(i);
			p.update();
		}
	}

	@Override
	public void postLoad()
	{
		super.postLoad();

		// The entity's own scene instance is searched for shapes after loading.
		initializeProxyNodes(this.entity.renderComponent.getSceneInst());
	}
}
