/*
 * Builds one render entity that holds two text signs. Each sign from ShapeFactory.makeSign is
 * wrapped in its own positioning node. When a main terrain exists, that node is dropped to the
 * collision height at its x and z. The second sign is also doubled in size, and the whole graph is
 * added as a RenderComponentSceneGraph.
 */
package com.fentaria.game.levels;

import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.terrain.TerrainFactory;
import com.fentaria.scene.Node;
import com.fentaria.scene.procedural.ShapeFactory;

/***
 *	Prepare a set of objects that are not an essential part of game mechanics.
 */
public class IslandFactory
{
	
	/***
	 * Make two test text signs, placed on the terrain when there is one, wrapped in a render entity
	 */
	public static Entity makeSigns()
	{
		Node signsNode = new Node("signNode");

		String testLetters = "This is a test of the text particle\nsystem. This is only a test.";
		Node nodeSign1 = ShapeFactory.makeSign(500, testLetters, 6, 1.3f);
		Node positionNode = new Node("SignPositioning");
		positionNode.addChild(nodeSign1);
		
		float x,y,z;
		
		// x and z come from a node that has just been created and has not been translated, so the
		// first sign keeps that spot and only y follows the terrain.
		x = positionNode.getTransform().getWorldMatrix().getTranslationX();
		z = positionNode.getTransform().getWorldMatrix().getTranslationZ();

		if (TerrainFactory.mainTerrain != null)
		{
			// The height comes from the collision terrain. Without a main terrain the translation
			// is never set and the sign keeps its default transform.
			y = Environment.get().getCollisionTerrain().getHeight(x, z);
			positionNode.getTransform().getLocalMatrix().setTranslation(x, y, z);
		}	
		
		// repeat for second sign
		testLetters = "This is another large sign\nPlease do NOT read this.";
		Node nodeSign2 = ShapeFactory.makeSign(450, testLetters, 5, 1.3f);
		
		Node positionNode2 = new Node("signNode");
		positionNode2.addChild(nodeSign2);

		// The second sign is placed at fixed ground coordinates (10, -20).
		x = 10.0f;
		z = -20.0f;

		if (TerrainFactory.mainTerrain != null)
		{
			y = Environment.get().getCollisionTerrain().getHeight(x, z);
			positionNode2.getTransform().getLocalMatrix().setTranslation(x, y, z);
		}	
		
		// The scale of 2 applies whether or not terrain exists; the first sign is not scaled.
		positionNode2.getTransform().getLocalMatrix().setScale(2);
		
		signsNode.addChild(positionNode);
		signsNode.addChild(positionNode2);
		
		signsNode.calculateWorldBounds();
		Entity signEntity = new Entity("ParticleEntity");

		Class<RenderComponent> c = RenderComponent.class;
		RenderComponent rcsgSign = new RenderComponentSceneGraph(signsNode);
		// The component is registered under RenderComponent.class, not the concrete
		// RenderComponentSceneGraph class, as its key.
		signEntity.addComponent(c, rcsgSign);

		return signEntity;
	}
}
