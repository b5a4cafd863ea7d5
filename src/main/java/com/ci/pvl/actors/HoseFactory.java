/*
 * Builds a hose-shaped actor, either a tentacle or a tree, as one game component. The type and
 * typeMod choose the segment count, segment length and base radius, which become a tapered array
 * of joint spheres. That same array goes to both the hose scene instance and the particle body
 * from PhysicsFactory.buildTree. Collision, physics, render and processor components are then
 * attached, and post-load delegates link the physics transform delegate to the rendered joints and
 * cel-shade the hose mesh.
 */
package com.ci.pvl.actors;

import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.EntityComponent;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.PhysicsComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.PhysicsMaterial;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.SphereBounds;
import com.fentaria.vecmath.Vector3f;

public final class HoseFactory
{
	/**
	 * Shared across all calls and only ever incremented, so each built component gets a distinct
	 * name suffix.
	 */
	private static int treeCount = 0;

	
	public static final int STANDARD = 0;
	public static final int LARGE = 1;
	public static final int MINIBOSS = 2;
	
	public static final int TENTACLE = 0;
	public static final int TREE = 1;
	
	public static final String snakeHeadModel = "models/csg/SnakeHead.csg";
	public static final String snakeSkinTexture = "models/csg/SnakeSkinOcto.png";
	public static final String snakeSkinTextureBlue = "models/csg/SnakeSkinBlue.png";
	public static final String snakeSkinTextureGreen = "models/csg/SnakeSkinGreen.png";

	public static GameComponent build(String name, Vector3f position, int type, int typeMod, final Node attachNode)
	{
		// Post-increment, so the first component is named "Hose0", the next "Hose1", and so on.
		GameComponent gameComponent = new GameComponent("Hose"+treeCount++);
		SceneInstanceHose sceneInstance = new SceneInstanceHose(name);

float s = 1f;
float treeRadius = s;
int bodySegmentationCount = 0;
int bodySegmentsCount = 9;
float bodySegmentLength = 2;
		// An unrecognised type keeps the defaults: 9 segments of length 2, radius s, and a
		// segmentationCount of 0.
		switch (type)
		{
		case TENTACLE:
			treeRadius = 0.1f*s;
			bodySegmentationCount = 4;
			// Any typeMod other than LARGE, MINIBOSS included, falls through to the standard
			// values.
			switch (typeMod)
			{
			case LARGE:
				bodySegmentsCount = 8;
				bodySegmentLength = 0.5f;
				break;
			case STANDARD:
			default:
				bodySegmentsCount = 6;
				bodySegmentLength = 0.25f;
				break;
			}
			break;
		case TREE:
			bodySegmentsCount = 8;
			bodySegmentationCount = 4;
			switch (typeMod)
			{
			case LARGE:
				bodySegmentLength = 5;
				treeRadius = 2*s;
				break;
			case STANDARD:
			default:
				bodySegmentLength = 3;
				treeRadius = 1.2f*s;
				break;
			}
			break;
		}
		
		sceneInstance.params.slice = SliceFactory.makeSlice("SQUARE", 1);
		sceneInstance.params.skinTextureFileName = snakeSkinTexture;
		sceneInstance.params.segmentationCount = bodySegmentationCount;
		sceneInstance.bumpy = false;
		sceneInstance.curved = true;
		
		// joint radius tapers towards the tip, the last joint is almost zero
		SceneInstanceHose.HoseSphere[] jointPosititons = new SceneInstanceHose.HoseSphere[bodySegmentsCount];
		for (int i=0; i<bodySegmentsCount; i++)
		{
			if (i == bodySegmentsCount-1)
			{
				jointPosititons[i] = new SceneInstanceHose.HoseSphere(i * bodySegmentLength, 0.0001f);
			}
			else
			{
				// Radius tapers linearly by index; for a standard tentacle (6 joints, radius 0.1),
				// joint 3 sits at 0.75 with radius 0.1*(1-3/6)=0.05.
				jointPosititons[i] = new SceneInstanceHose.HoseSphere(i * bodySegmentLength, treeRadius*(1-(float)i/jointPosititons.length));
			}
		}
		sceneInstance.params.jointPosititons = jointPosititons;
		
		sceneInstance.resolve();
		
		float sphereRadius = 5;
		gameComponent.initializeCollisionComponent(
			new SphereBounds(position, sphereRadius),
			new CollisionComponentSphere.PhysicsCollisionResponse());
		
		float verticalOffset = 0;
		final PhysicsFactory.TreeParticleBodyTransformDelegate treeDelegate = new PhysicsFactory.TreeParticleBodyTransformDelegate();
		treeDelegate.bodySegmentsCount = bodySegmentsCount;
		treeDelegate.verticalOffset = verticalOffset;
		treeDelegate.attachNode = attachNode;
		treeDelegate.posScale = bodySegmentLength;
		
		ParticleBody.DefaultParticleBodyUpdateDelegate updateDelegate = new ParticleBody.DefaultParticleBodyUpdateDelegate();

		// Radii are enlarged by 30% after resolve() and before buildTree; because the scene params
		// hold this same array, later reads through them also see the larger values.
		for (int i=0; i<jointPosititons.length; i++)
		{
			jointPosititons[i].r *= 1.3f;
		}
		
		ParticleBody particleBody =
			PhysicsFactory.buildTree(gameComponent.getEntity(), jointPosititons, position, treeDelegate, updateDelegate);

		particleBody.setNumberOfIterations(1);
		particleBody.setVelocityDamp(1f);
		particleBody.setDisableable(false);
		particleBody.setMaterial(new PhysicsMaterial(0.5f, 0.5f));
		particleBody.setConstantForce(PhysicsComponentManager.gravity);
		particleBody.getConstantForce().scale(0.02f);
		
		PhysicsComponent physicsComp = new PhysicsComponent(particleBody);
		gameComponent.getEntity().addComponent(PhysicsComponent.class, physicsComp);
		
		
		gameComponent.initializeRenderComponent(sceneInstance);
		gameComponent.initializeProcessorComponent();

		// treeDelegate.joints stays null until this delegate runs, since the joints exist only on
		// the resolved scene instance; postLoad is called straight away below.
		physicsComp.postLoadDelegate =
			new EntityComponent.PostLoadDelegate()
			{
				@Override
				public void postLoad()
				{
					treeDelegate.joints = sceneInstance.getJoints();
				}
			};
		physicsComp.postLoad();
		
		
		gameComponent.getRenderComponent().postLoadDelegate =
			new EntityComponent.PostLoadDelegate()
			{
				// Remembers which shape node was last shaded so the effect is applied once per
				// node; being transient, it is not serialized and comes back null after
				// deserialization, so shading is reapplied.
				transient ShapeNode hoseShapeNode = null;
				
				@Override
				public void postLoad()
				{
					if (hoseShapeNode != sceneInstance.hoseShapeNode)
					{
						hoseShapeNode = sceneInstance.hoseShapeNode;
						SceneEffects.celShadeEffectForSkinnedShapes(sceneInstance.hoseShapeNode);
					}
				}
			};
		gameComponent.getRenderComponent().postLoad();
		
		return gameComponent;
	}
}
