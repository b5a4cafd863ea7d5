package com.ci.pvl.actors;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class contains various methods and inner classes to assemble a procedural flower scene.
 *
 */
public class FlowerFactory
{
	
	
	/**
	 * Creates the petals of a flower as a textured sphere shape
	 * @param radius - The radius of the flower petals.
	 * @return the petals shape node.
	 */
	public static ShapeNode makeFlowerPetals(float radius)
	{		
		float shade = 1;
		// Size comes only from the scale matrix below; radius is not passed to the shape.
		Shape shape = GeoUtils.makeProjectedTexturedSphereShape("textures/flower2.png", shade, 5.0f, 5.0f, 2, true, -.5f, false, 1, 1.1f, false);

		ShapeNode sNode = new ShapeNode("BerryFlower", shape);
		sNode.getShape().getAppearance().hasAlpha = false;
		sNode.getShape().getAppearance().depthBufferWriteEnable = true;
		sNode.getShape().getAppearance().CULL = false;
		sNode.getShape().getAppearance().fogEnable = true;
		
		//Position
		Transform xform1 = new Transform();
		Matrix mat = new Matrix();
		mat.setScale(new Vector3f( radius,  radius,  radius));

		xform1.setLocalMatrix(mat);
		sNode.setTransformMatrix(xform1);
		
		return sNode;
	}
	
	/**
	 * Creates the flattened petals of a watermelon flower as a textured sphere shape
	 * @param radius - The radius of the flower petals.
	 * @return the petals shape node.
	 */
	public static ShapeNode makeFlowerPetalsWatermelon(float radius)
	{		
		float shade = 1;
		Shape shape = GeoUtils.makeProjectedTexturedSphereShape("textures/watermelonflower.png", shade, 5.0f, 5.0f, 2, true, -.5f, false, 1, 1.1f, false);

		ShapeNode sNode = new ShapeNode("BerryFlower", shape);
		sNode.getShape().getAppearance().hasAlpha = false;
		sNode.getShape().getAppearance().depthBufferWriteEnable = true;
		sNode.getShape().getAppearance().CULL = false;
		sNode.getShape().getAppearance().fogEnable = true;
		
		//Position
		Transform xform1 = new Transform();
		Matrix mat = new Matrix();
		// Flattened to a fifth of its height: radius 2 gives scale (2, 0.4, 2).
		mat.setScale(new Vector3f( radius,  0.2f * radius,  radius));

		xform1.setLocalMatrix(mat);
		sNode.setTransformMatrix(xform1);
		
		return sNode;
	}
	
	/**
	 * Creates a flower stem by revolving a polyline
	 * @return the stem shape node.
	 */
	public static ShapeNode makeFlowerStem(float radius, float height)
	{		
		Vector3f[] polyline = {new Vector3f(0.4f, -1f, 0f),new Vector3f(0.4f, 0f, 0f),new Vector3f(2.8f, .8f, 0),new Vector3f(3.4f, 1.35f, 0),new Vector3f(4.5f, 1.9f, 0),new Vector3f(.1f, 1f, 0)};
		// The texture is written out first and then fetched by the path that call returns.
		String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/bush1.png", false)); // GL_TEXTURE_2D
		Texture texture = TextureManager.getTexture(texturePath);
		ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured("FlowerStem", polyline, 3, texture);

		
		return sNode;
	}
	
	public static ShapeNode makeFlowerStemWatermelon(float radius, float height)
	{		
		Vector3f[] polyline = {new Vector3f(0.4f, -1f, 0f),new Vector3f(0.4f, 0f, 0f),new Vector3f(0.4f, .8f, 0),new Vector3f(1.5f, 1.5f, 0),new Vector3f(3.6f, 2f, 0),new Vector3f(.1f, 1.6f, 0)};
		String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/bush1.png", false)); // GL_TEXTURE_2D
		Texture texture = TextureManager.getTexture(texturePath);
		ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured("FlowerStem", polyline, 3, texture);

		
		return sNode;
	}
	
	public static ShapeNode makeBerryBush(Vector3f home, float radius)
	{		
		float shade = 1;
		
		if (Environment.get() != null)
		{
			// Shade is sampled from the terrain at the bush's x and z. With no Environment it
			// stays 1.
			shade = Environment.get().getTerrain().computeShadeFromTexture(home.x, home.z);
		}
		
		Shape shape = GeoUtils.makeProjectedTexturedSphereShape("textures/bush1.png", shade, 5.0f, 5.0f, 1, false, -.35f, true, 0, GeoUtils.uvWrapDome, false);

		ShapeNode sNode = new ShapeNode("BerryBush", shape);
		sNode.getShape().getAppearance().hasAlpha = true;
		sNode.getShape().getAppearance().depthBufferWriteEnable = true;
		sNode.getShape().getAppearance().CULL = false;
		sNode.getShape().getAppearance().fogEnable = true;
		
				
		//Position
		Transform xform1 = new Transform();
		Matrix mat = new Matrix();
		// The height scale is fixed at 2.5 whatever the radius.
		mat.setScale(new Vector3f( radius,  2.5f,  radius));
		// home is changed in place, so the caller's vector is also lowered by 0.7.
		home.y = (float) (home.y - (double) 0.7f);
		mat.setTranslation(home);
		
		xform1.setLocalMatrix(mat);
		sNode.setTransformMatrix(xform1);
		
		return sNode;
	}

	public static ShapeNode makeWatermelonPatch(Vector3f home, float radius)
	{		
		float shade = 1;
		
		if (Environment.get() != null)
		{
			shade = Environment.get().getTerrain().computeShadeFromTexture(home.x, home.z);
		}
		
		Shape shape = GeoUtils.makeProjectedTexturedSphereShape("textures/bush1.png", shade, 2.0f, 2.0f, 1, false, 1.0f, false, 0, GeoUtils.uvWrapDome, false);

		ShapeNode sNode = new ShapeNode("WatermelonBush", shape);
		sNode.getShape().getAppearance().hasAlpha = true;
		sNode.getShape().getAppearance().depthBufferWriteEnable = true;
		sNode.getShape().getAppearance().CULL = false;
		sNode.getShape().getAppearance().fogEnable = true;
		
				
		//Position
		Transform xform1 = new Transform();
		Matrix mat = new Matrix();
		mat.setScale(new Vector3f( radius,  1.5f,  radius));
		home.y = (float) (home.y - (double) 0.7f);
		mat.setTranslation(home);
		
		xform1.setLocalMatrix(mat);
		sNode.setTransformMatrix(xform1);
		
		return sNode;
	}

	
	/**
	 * An implementation of the {@link SceneInstanceProcedural.ProceduralSceneGenerator} interface, this is used to generate the 
	 * procedural scene for a Flower object.
	 *
	 */
	public static class FlowerProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator
	{
		private static final long serialVersionUID = 1L;

		Flower.FlowerConfiguration config;
		
		public FlowerProceduralScene(Flower.FlowerConfiguration config)
		{
			this.config = config;
		}
		
		/**
		 * Generates the procedural scene for a Flower object.
		 */
		public Node generateProceduralScene()
		{
			//It fits in a transform hierarchy like so:
			//
			//  -- Root Node: Flower Root
			//    -- Bush (for the Bush type), otherwise
			//    -- Flower Node: StemAndFlower
			//     -- Flower Node: Petals
			//     -- Flower Node: Stem
			// A procedural scene should always have a node at the top as its root.
			Node root = new Node("Flower Root", new Transform(new Matrix(Cosmic.setScratch1(0,2.5f,0))));
			if (config.type == Flower.FlowerConfiguration.FlowerType.Bush)
			{
				ShapeNode bushShapeNode = makeBerryBush(new Vector3f(), 6.0f);
				// Overrides the -0.7 set by makeBerryBush. With the root's 2.5 lift, the bush
				// centre sits 0.5 below the entity origin.
				bushShapeNode.getTransform().getLocalMatrix().setTranslationY(-3); //TODO Better orientation
				bushShapeNode.getTransform().getLocalMatrix().setTranslationY(-3); //TODO Better orientation

				root.addChild(bushShapeNode);
			}
			else
			{
				Node stemAndFlower = new Node("StemAndFlower");
				
				ShapeNode petalsShapeNode;
				if (this.config.type == Flower.FlowerConfiguration.FlowerType.YellowFlower)
				{
					// YellowFlower uses the watermelon petals and stem. The other non-bush types
					// use the round petals.
					petalsShapeNode= makeFlowerPetalsWatermelon(config.collisionBoundsRadius);
				}
				else
				{
					petalsShapeNode= makeFlowerPetals(config.collisionBoundsRadius);
				}
				// Turns culling back on, overriding the petal builders, and drops lighting for the
				// petals.
				petalsShapeNode.shape.appearance.material.lightingEnable = false;
				petalsShapeNode.shape.appearance.CULL = true;
				stemAndFlower.addChild(petalsShapeNode);
				root.addChild(stemAndFlower);
				
					
				ShapeNode stemShapeNode;
				// pos2 is the shared Cosmic scratch vector; it is cleared and then only its y is set here.
				Vector3f pos2 = Cosmic.scratch2;
				pos2.set(0,0,0);
				if (this.config.type == Flower.FlowerConfiguration.FlowerType.YellowFlower)
				{
					stemShapeNode = makeFlowerStemWatermelon(1f, 2.0f);
					pos2.y = -2.0f;
				}
				else
				{
					stemShapeNode = makeFlowerStem(1f, 2.0f);
					pos2.y = -2.3f; 
				}
				stemShapeNode.getTransform().getLocalMatrix().setTranslation(pos2);
				stemAndFlower.addChild(stemShapeNode);
				
				// BlueFlower keeps its group at the origin. YellowFlower drops a further 2.0,
				// putting its stem at -4 in the root. BlueFlower_High rises by a random amount
				// from 3 up to just under 8.
				if (this.config.type != Flower.FlowerConfiguration.FlowerType.BlueFlower)
				{
					// Cleared so that x and z of the group offset are zero.
					pos2.set(0,0,0);	
					if (this.config.type == Flower.FlowerConfiguration.FlowerType.YellowFlower)  pos2.y = -2.0f;
					else if (this.config.type == Flower.FlowerConfiguration.FlowerType.BlueFlower_High) pos2.y = (float)Math.random() * 5.0f + 3;
					stemAndFlower.getTransform().getLocalMatrix().setTranslation(pos2);
				}
			}
			
			return root;
		}
	}
}
