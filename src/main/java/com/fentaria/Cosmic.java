/*
 * Static engine facade holding global flags, the Android context, reusable scratch vectors and a
 * scratch matrix, plus shortcuts that set up the render, collision and physics managers, cameras,
 * HUD, textures and entities. Most helpers delegate to singleton managers
 * (RenderComponentManager.inst, CollisionComponentManager.inst, EntityManager.inst,
 * InputManager.inst) and return what they build. The scratch objects are shared by all callers, so
 * a value placed in one stays valid only until the next call that writes it, and pick itself
 * writes scratch1 and scratch2. exit relies on the CosmicEngine activity having stored itself as
 * user data under its own class.
 */
package com.fentaria;

import android.content.Context;
import android.opengl.GLES20;

import com.fentaria.collision.PickResult;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.CameraBehaviorRail;
import com.fentaria.cosmic.CameraBehaviorThirdPerson;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.CollisionComponentManager;
import com.fentaria.cosmic.CollisionComponentSceneGraph;
import com.fentaria.cosmic.CosmicCamera;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.HUDComponent;
import com.fentaria.cosmic.PhysicsComponentManager;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentRenderUpdate;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.input.InputManager;
import com.fentaria.input.impl.CameraBehaviorFirstPersonInputImpl;
import com.fentaria.input.impl.CameraBehaviorRailInputImpl;
import com.fentaria.input.impl.CameraBehaviorThirdPersonInputImpl;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.impl.RenderManagerImpl;
import com.fentaria.jist3d.render.impl.RenderSetRendererImpl;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.CosmicDebug;
import com.fentaria.utils.DeltaUpdatable;
import com.fentaria.vecmath.Vector3f;

import javax.microedition.khronos.opengles.GL11;

public class Cosmic
{

  // command line args and flags
  public static String[] args = null;
  public static boolean writeTextureSideCars = false;
  public static boolean masterDebug = false;
  public static boolean printFPS = true;
  public static Context context = null;
  
  // Scratch things, reuse these to avoid objects and garbage collection
  public static final Matrix scratchMatrix1 = new Matrix();
  /**
   * Each setScratchN helper writes one of these and returns that same instance, so two values
   * needed at once must go into different scratch vectors.
   */
  public static final Vector3f scratch1 = new Vector3f();
  public static final Vector3f scratch2 = new Vector3f();
  public static final Vector3f scratch3 = new Vector3f();
  public static final Vector3f scratch4 = new Vector3f();
  
  // Useful constants
  public static final Vector3f zero = new Vector3f(0, 0, 0);
  /**
   * zero, up, fwd and right are mutable Vector3f objects shared by all callers; final fixes only
   * the reference, so writing to one of their fields changes it everywhere.
   */
  public static final Vector3f up = new Vector3f(0, 1, 0);
  public static final Vector3f fwd = new Vector3f(0, 0, 1);
  public static final Vector3f right = new Vector3f(1, 0, 0);
  
  /**
   * Returns scratch1 itself, not a copy: after setScratch1(0, 0, -10) and then setScratch1(v), the
   * vector the first caller got now holds v.
   */
  public static Vector3f setScratch1(float x, float y, float z)
  {
    scratch1.set(x, y, z);
    return scratch1;
  }
  
  public static Vector3f setScratch1(Vector3f v)
  {
    scratch1.set(v);
    return scratch1;
  }
  
  /**
   * Resetting to identity first means no rotation or scale left by an earlier caller survives, so
   * the result is a pure translation by t.
   */
  public static Matrix setScratchMatrix1(Vector3f t)
  {
    scratchMatrix1.setIdentity();
    scratchMatrix1.setTranslation(t);
    return scratchMatrix1;
  }
  
  public static Vector3f setScratch2(Vector3f v)
  {
    scratch2.set(v);
    return scratch2;
  }
  
  public static Vector3f setScratch2(float x, float y, float z)
  {
    scratch2.set(x, y, z);
    return scratch2;
  }
  
  public static Vector3f setScratch3(Vector3f v)
  {
    scratch3.set(v);
    return scratch3;
  }
  
  public static Vector3f setScratch3(float x, float y, float z)
  {
    scratch3.set(x, y, z);
    return scratch3;
  }
  
  public static Vector3f setScratch4(float x, float y, float z)
  {
    scratch4.set(x, y, z);
    return scratch4;
  }
  
  /**
   * Sets up only the render manager; initializeManagers performs this same render setup and then
   * adds the collision, physics and CosmicDebug initialization.
   */
  public static void initializeRenderManager()
  {
    System.out.println("Initialize Render Manager");
    RenderComponentManager.inst.initialize(new RenderSetRendererImpl(), new RenderManagerImpl());
  }
  
  public static void initializeManagers()
  {
    System.out.println("Initialize Render Manager");
    RenderComponentManager.inst.initialize(new RenderSetRendererImpl(), new RenderManagerImpl());
    System.out.println("Initialize Collision Manager");
    CollisionComponentManager.inst.initialize();
    System.out.println("Initialize Physics Manager");
    PhysicsComponentManager.inst.initialize();
    System.out.println("Initialize CosmicDebug");
    CosmicDebug.initEntity();
  }
  
  /**
   * Clearing the flag alone does not affect physics, so the physics debug visualization is
   * switched off explicitly as well.
   */
  public static void disableMasterDebug()
  {
    masterDebug = false;
    PhysicsComponentManager.setDebugVisualization(false);
  }
  
  /**
   * Finds the activity that CosmicEngine.onCreate registered under CosmicEngine.class and finishes
   * it.
   */
  public static void exit()
  {
    System.out.println("Cosmic exit hatch!");
    EntityManager.inst.getUserData(CosmicEngine.class).exit();
  }

  /**
   * Typed lookup into the EntityManager user-data store, keyed by class; addUserData writes under
   * the same kind of key.
   */
  public static <T> T getUserData(Class<T> key)
  {
    return EntityManager.inst.getUserData(key);
  }
  
  public static void addUserData(Class key, Object data)
  {
    EntityManager.inst.addUserData(key, data);
  }

  public static boolean initHUD(CameraBehavior camereBehavior)
  {
    return RenderComponentManager.inst.initHUD(camereBehavior);
  }

  /**
   * Returns null when the render manager has no HUD, otherwise the HUDComponent attached to the
   * HUD's entity.
   */
  public static HUDComponent getHUDComponent()
  {
    HUD hud = RenderComponentManager.inst.getHUD();
    return hud != null ? hud.getEntity().getComponent(HUDComponent.class) : null;
  }

  /**
   * Writes the image out as a 2D texture through TextureLoader, then looks the texture up by the
   * path that call returns rather than by imagePath directly.
   */
  public static Texture getTexture(String imagePath)
  {
    String texturePath = TextureLoader.writeTexture(new Texture(GLES20.GL_TEXTURE_2D, imagePath, false));
    return TextureManager.getTexture(texturePath);
  }

  public static void selectEntityDevTools(Entity entity)
  {}

  public static void updatePauseStateDevTools()
  {}

  public InputManager getInputManager()
  {
    return InputManager.inst;
  }

  /**
   * Builds a behavior on the render manager's camera with its own first-person input handler; it
   * drives the view only after CameraBehavior.setMainCamera is called, as the test programs do.
   */
  public static CameraBehaviorFirstPerson createFirstPersonCameraBehavior()
  {
    CameraBehaviorFirstPerson camereBehavior = new CameraBehaviorFirstPerson(
        RenderComponentManager.inst.getCamera(), new CameraBehaviorFirstPersonInputImpl());

    return camereBehavior;
  }

  /**
   * points and loopsPerSecond are passed to the rail behavior unchanged, with no checks here.
   */
  public static CameraBehaviorRail createRailCameraBehavior(Vector3f[] points,
                                                                     float loopsPerSecond)
  {
    CameraBehaviorRail camereBehavior = new CameraBehaviorRail(
        RenderComponentManager.inst.getCamera(), new CameraBehaviorRailInputImpl(), points,
        loopsPerSecond);

    return camereBehavior;
  }

  /**
   * The constructor takes only the two offsets, so the target position is applied afterwards
   * through setTargetTranslation.
   */
  public static CameraBehaviorThirdPerson createThirdPersonCameraBehavior(
    Vector3f targetPosition,
    Vector3f positionOffset,
    Vector3f lookAtOffset
  )
  {
    CameraBehaviorThirdPerson cameraBehavior = new CameraBehaviorThirdPerson(
      RenderComponentManager.inst.getCamera(),
      new CameraBehaviorThirdPersonInputImpl(),
      positionOffset,
      lookAtOffset
    );
    cameraBehavior.setTargetTranslation(targetPosition);

    return cameraBehavior;
  }

  public static CosmicCamera getMainCamera()
  {
    return RenderComponentManager.inst.getCamera();
  }

  public static CameraBehavior getMainCameraBehavior()
  {
    return CameraBehavior.getMainCamera();
  }

  /**
   * Wraps the updatable in a ProcessorComponentUpdate and registers the entity with EntityManager
   * before returning it.
   */
  public static Entity createUpdateEntity(String name, DeltaUpdatable updatable)
  {
    Entity entity = new Entity(name);
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(updatable, true));
    EntityManager.inst.addEntity(entity);
    return entity;
  }

  /**
   * Render and collision components share one SceneInstanceModel that references res, so drawing
   * and picking use the same geometry; unlike createUpdateEntity, the entity is returned without
   * being added to EntityManager, and it is always named Environment.
   */
  public static Entity createModelEntity(CosmicResource res)
  {
    SceneInstanceModel terrainModel = new SceneInstanceModel("Environment");
    terrainModel.setExternalReference(res);

    Entity envEntity = new Entity("Environment");
    envEntity.addComponent(RenderComponent.class, new RenderComponentSceneGraph(terrainModel));
    envEntity.addComponent(CollisionComponent.class, new CollisionComponentSceneGraph(terrainModel));

    return envEntity;    
  }

  // Casts a ray from the mouse position into the scene on the next render update
  public static void pick(final PickResult.PickResultsListener listener)
  {
    // The ray work runs later in renderUpdate, where the GL handle is available, so listener is
    // called then and not before pick returns.
    new ProcessorComponentRenderUpdate.ProcessorComponentSingleRenderUpdate()
    {
      @Override
      public void renderUpdate(Object glHandle)
      {
        float mouseX = InputManager.inst.getMouse().getCurrentX();
        float mouseY = InputManager.inst.getMouse().getCurrentY();
        // nearPoint and farPoint alias scratch1 and scratch2, so any values callers left in those
        // vectors are overwritten.
        Vector3f nearPoint = scratch1;
        Vector3f farPoint = scratch2;

        // Unprojects the mouse position to two world-space points, near and far, that lie on the
        // view ray.
        RenderManagerImpl.getWorldSpaceFromScreenSpace(
            mouseX, mouseY, nearPoint, farPoint, (GL11) glHandle);
        // Turns farPoint into a unit direction: near (0, 0, 1) and far (0, 0, 11) give (0, 0, 10),
        // normalized to (0, 0, 1); the collision pick then gets nearPoint as origin and this
        // direction.
        farPoint.sub(nearPoint);
        farPoint.normalize();

        PickResult.PickResultCollection results = CollisionComponentManager.inst.pick(nearPoint, farPoint);
        listener.onPick(results);
      }
    };
  }
}
