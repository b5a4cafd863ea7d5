package com.ci.pvl.actors;

import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentSphere;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.GameComponent;
import com.fentaria.cosmic.GameObject;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceProcedural;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector3f;

/**
 * Black box actor
 *
 */
public class BlackBox extends GameObjectBase implements GameComponent.CosmicCollision,GameObject.HasConfiguration
{
	
	private static final long serialVersionUID = 1L;

	/** OpenGL 2D texture target */
	private static final int GL_TEXTURE_2D = 3553;

	/** for naming */
	public static int factorySeed = 0;

	/** scratch space */
	final static Vector3f scratch = new Vector3f();
	
	/**
	 * A helper to build a PvL Black Box
	 * 
	 * @return the PvL Black Box
	 */
	public static BlackBox buildBlackBox()
	{
		return buildBlackBox(new BlackBoxConfiguration().initializeConfig());
	}

	/**
	 * A helper to build a PvL Black Box
	 * @param config the black box configuration object
	 * @return the PvL Black Box
	 */
	public static BlackBox buildBlackBox(CosmicComponentConfiguration.GameComponentConfiguration config)
	{
		Entity builtEntity = config.buildPrototype("BlackBox_" + factorySeed++);
		return (BlackBox) builtEntity.gameComponent.getGameObject();

	}
	
	/**
	 * Building from a resource skips initializeConfig, so the entity has to be resolved and
	 * post-loaded by hand.
	 */
	public static BlackBox buildBlackBoxVariant(CosmicResource prototypeResource,boolean startOpen)
	{
		Entity builtEntity = Entity.deserialize(prototypeResource);

		BlackBox blackBox = (BlackBox) builtEntity.gameComponent.getGameObject();

		// This must be set before postLoad, which reads it to choose the visible cube.
		blackBox.config.startOpen = startOpen;

		// this will adjust the scene graph from what was the default prototyped values
		// we need to load the texture again
		// update the scene graph
		builtEntity.resolveResources();
		builtEntity.postLoad();

		return blackBox;
	}
	
	public static BlackBox buildBlackBoxVariant(boolean startOpen)
	{
		BlackBoxConfiguration config = new BlackBoxConfiguration();
		config.startOpen = startOpen;
		return buildBlackBox(config.initializeConfig());
	}

	@Override
	public void postLoad()
	{
		// World bounds are computed first so the collision sphere's radius matches the rendered,
		// scaled cube.
		entity.renderComponent.getSceneInst().calculateWorldBounds();
		entity.collisionComponent.getBoundingSphere().setRadius(entity.renderComponent.getSceneInst().getBounds().radius);
		
		entity.collisionComponent.setDebugVisualizationBV(true);
		
		// Exactly one of the two cubes renders at a time. isClosed relies on this, since it only
		// checks the open cube.
		if (config.startOpen)
		{
			config.closedBlackBox.setRenderStop(true);
			config.openBlackBox.setRenderStop(false);
		}
		else
		{
			config.openBlackBox.setRenderStop(true);
			config.closedBlackBox.setRenderStop(false);
		}
	}
	
	/**
	 * If the entity that the blackbox is colliding with cancels the blackbox response
	 * then the response will be cancelled
	 * 
	 * @param en
	 *            entity
	 * @return returns true if response is cancelled.
	 */
	public boolean cancelCollisionResponse(Entity en)
	{
		// Never cancels, so every collision reaches colliding.
		return false;
	}

	/**
	 * Special colliding response for the blackbox.
	 * Colliding with displaces the enity from the blackbox.  
	 * 
	 * @param other the collision component for the colliding entity.
	 */
	public void colliding(CollisionComponent other)
	{
		if (other.getEntity().gameComponent != null && other.getEntity().gameComponent.getGameObject() instanceof JetPack)
		{
			// proj is a static scratch vector shared by every BlackBox. Its value only holds until
			// the next collision call.
			Vector3f proj = scratch;
			entity.collisionComponent.getBoundingSphere().isColliding(other.getBoundingSphere(),proj);

			JetPack jetpack = (JetPack) other.getEntity().gameComponent.getGameObject();

			// The same displacement moves the drive handle and the body, so the two stay together
			// outside the sphere.
			jetpack.getJetPackDriver().driveHandle.dislocate(proj);
			jetpack.getBody().moveParticles(proj);
			
			// A stunned jetpack is still pushed out but cannot open or close the box.
			if (!jetpack.getJetPackDriver().isStunned())
			{
				if (toggleOpenState())
				{
					if (isClosed())
					{
						System.out.println("BlackBoxClose");
					}
					else
						System.out.println("BlackBoxOpen");
				}
			}
		}
	}
	/**
	 * Starting at 0 makes the first delta very large, so the first toggle always passes.
	 */
	long prevToggleTime = 0;
	/**
	 * Toggle the open state of the black box.
	 * 
	 * If the open seceen graph is being rendered the closed scene graph is 
	 * made visible. Other wise the oposite.
	 * 
	 * @return returns true is the open stat is toggled
	 */
	private boolean toggleOpenState()
	{
		boolean toggled = true;
		long currentTime = System.currentTimeMillis();
		
		long delta = currentTime - prevToggleTime;

		// toggleTimer is in seconds. The default of 1.0 gives 1000 ms, and the delta must be
		// strictly greater before another toggle is allowed.
		long timer = (long) (config.toggleTimer * 1000.0f);
		
		if (delta > timer)
		{
			if (config.openBlackBox.isRenderStop())
			{
				System.out.println("BlackBox opening");
				config.openBlackBox.setRenderStop(false);
				config.closedBlackBox.setRenderStop(true);
			}
			else
			{
				System.out.println("BlackBox closing");
				config.openBlackBox.setRenderStop(true);
				config.closedBlackBox.setRenderStop(false);
			}
			// Both cubes share the root as parent, so the root is marked dirty after the
			// visibility swap.
			config.openBlackBox.getParent().setTransformDirty();
			
			prevToggleTime = currentTime;
		}
		else
			toggled = false;
			
		return toggled;
	}

	/**
	 * Return the closed sate of the block box
	 * 
	 * @return returns true se the box is closed
	 */
	public boolean isClosed()
	{
		return config.openBlackBox.isRenderStop();
	}

	BlackBoxConfiguration config;
	
	/**
	 * Generator of the procedural scene graph for the black box
	 * 
	 */
	private static class BlackBoxsProceduralScene implements SceneInstanceProcedural.ProceduralSceneGenerator
	{
		private static final long serialVersionUID = 1L;

		BlackBoxConfiguration config;
		
		/** 
		 * Constructor 
		 * @param config configuration
		 */
		public BlackBoxsProceduralScene(BlackBoxConfiguration config)
		{
			this.config = config;
		}
		
		/** 
		 * Build the scene graph for the blackbox.
		 * 
		 * There a two scene graphs one for the closed box and the other for the open one.
		 * 
		 */
		public Node generateProceduralScene()
		{
			
			Node root = new Node("BlackBox root",new Transform());
			
			// The tilt on x and z stays within 0 to 0.2, while the y heading can be anywhere from
			// 0 to PI. Both cubes get the same rotation, so swapping between them does not turn
			// the box.
			float rotScale = 0.2f;

			float rotX = (float)Math.random() * rotScale;
			float rotY = (float)Math.random() * (float)Math.PI;
			float rotZ = (float)Math.random() * rotScale;
			
			Vector3fMesh mesh = ShapeFactory.makeCube();
			Shape cubeShape = ShapeFactory.makeShape("SpecialCube",mesh);
			ShapeFactory.texturizeStageShape(cubeShape,TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL_TEXTURE_2D,config.closedTexture,false))));
			ShapeNode closedCubeNode = new ShapeNode("Cube",cubeShape);
			
			// The generated nodes are stored in the config, and BlackBox reaches them only through
			// that same config instance.
			config.closedBlackBox = closedCubeNode;

			config.closedBlackBox.getTransform().getLocalMatrix().setScale(config.scale);
			config.closedBlackBox.getTransform().getLocalMatrix().setRotation(new Vector3f(rotX,rotY,rotZ));
			root.addChild(config.closedBlackBox);
			
			mesh = ShapeFactory.makeCube();
			cubeShape = ShapeFactory.makeShape("SpecialCube",mesh);
			ShapeFactory.texturizeStageShape(cubeShape,TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL_TEXTURE_2D,config.openTexture,false))));
			ShapeNode openCubeNode = new ShapeNode("Cube",cubeShape);
			
			config.openBlackBox = openCubeNode;

			config.openBlackBox.getTransform().getLocalMatrix().setScale(config.scale);
			config.openBlackBox.getTransform().getLocalMatrix().setRotation(new Vector3f(rotX,rotY,rotZ));
			root.addChild(config.openBlackBox);
			
			return root;
		}
	}
	
	/**
	 * 
	 * COnfiguration object for the blackbox game object.
	 */
	public static class BlackBoxConfiguration implements CosmicComponentConfiguration.GameObjectConfiguration
	{
		private static final long serialVersionUID = 1L;

		public boolean startOpen = false;

		public float toggleTimer = 1.0f;
		public float scale = 10.0f;

		public String openTexture = "textures/crate.png";
		/**
		 * Copied from openTexture when the object is built, so both states look the same unless
		 * closedTexture is set. Changing openTexture later does not change it.
		 */
		public String closedTexture = openTexture;
		
		/**
		 * These are transient, so they are not serialized and are filled in again each time the
		 * procedural scene is generated.
		 */
		transient Node closedBlackBox;
		transient Node openBlackBox;

		public void configure(Entity entity)
		{
		}

		public CosmicComponentConfiguration.GameComponentConfiguration initializeConfig()
		{
			CosmicComponentConfiguration.GameComponentConfiguration config = new CosmicComponentConfiguration.GameComponentConfiguration(this,BlackBox.class);

			CosmicComponentConfiguration.CollisionComponentSphereConfiguration cc = new CosmicComponentConfiguration.CollisionComponentSphereConfiguration();
			// The built-in response is disabled because colliding displaces the jetpack itself.
			cc.response = CollisionComponentSphere.NoCollisionResponse.class.getCanonicalName();

			config.collisionComponentConfig = cc;

			CosmicComponentConfiguration.RenderComponentProceduralConfiguration rc = new CosmicComponentConfiguration.RenderComponentProceduralConfiguration();
			// The generator holds this configuration, so the cubes it builds are written back onto
			// this object.
			rc.generator = new BlackBoxsProceduralScene(this);

			config.renderComponentConfig = rc;

			return config;
		}
	}

	@Override
	public BlackBoxConfiguration getConfiguration()
	{
		return config;
	}

	@Override
	public void setConfiguration(Object config)
	{
		this.config = (BlackBoxConfiguration) config;
	}

}
