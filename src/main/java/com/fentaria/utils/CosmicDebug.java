package com.fentaria.utils;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.CollisionComponent;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.ProcessorComponent;
import com.fentaria.cosmic.ProcessorComponentUpdate;
import com.fentaria.cosmic.RenderComponent;
import com.fentaria.cosmic.RenderComponentSceneGraph;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.ParticleGroup;
import com.fentaria.scene.particles.ParticleGroupAxis;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Various debugging constructs: visualizing lines, spheres, arrows, etc.
 *
 */
public final class CosmicDebug
{
  /**
   * Checked only by visualizeCollisionComponentBV. The other create methods ignore it.
   */
  public static boolean enabled = true;
  /**
   * Every node passed to putShapeNode becomes a child of this root. The root is rendered through
   * the debug entity once initEntity() has run.
   */
  public static final Node debugRoot = new Node("Debug Root");

  /** debugging vectors. feel free to add more debugging vectors here */
  public static final Vector3f white = new Vector3f(1, 1, 1);
  public static final Vector3f pink = new Vector3f(1, 0, 1);
  public static final Vector3f blue = new Vector3f(0, 0, 1);

  /** a single entity used for all debugging */
  static Entity debugEntity = null;

  /** color of the bounding volumes */
  static final Vector3f bvColor = new Vector3f(0, 0, 1);

  /** uniquely stored entries for debugging shapes */
  static final Map<Object, ShapeNode> shapeNodes = new HashMap<Object, ShapeNode>();

  /** a map of collision debugging shapes: bounding volumes, etc */
  static final Map<CollisionComponent, CollisionComponent.CollisionListenerAdapter> bvCollisionComponentListeners = new HashMap<CollisionComponent, CollisionComponent.CollisionListenerAdapter>();

  /** reusable line shape list */
  static final List<Vector3f> colors = new ArrayList<Vector3f>();

  /** reusable point shape list */
  static final List<Vector3f> points = new ArrayList<Vector3f>();

  /**
   * Gets the entity reference for all debugging.
   */
  public static Entity getEntity()
  {
    return debugEntity;
  }

  /** Initializes the single entity used for all debugging. */
  public static void initEntity()
  {
    // Only the first call creates and registers the entity. Later calls do nothing.
    if (debugEntity == null)
    {
      debugEntity = new Entity("Debug");

      // Root render component
      final RenderComponent rc = new RenderComponentSceneGraph(debugRoot);
      debugEntity.addComponent(RenderComponent.class, rc);

      // Add the entity to render it
      EntityManager.inst.addEntity(debugEntity);
    }
  }

  /** associates a shape node to a name */
  public static ShapeNode putShapeNode(final Object key, final ShapeNode shapeNode)
  {
    // The child is added even when the key already exists. The node formerly stored under the key
    // is returned but is not detached from debugRoot here.
    debugRoot.addChild(shapeNode);
    return shapeNodes.put(key, shapeNode);
  }

  public static ShapeNode getShapeNode(final Object key)
  {
    return shapeNodes.get(key);
  }

  /** removes a shaped nod by its name. */
  public static void removeShapeNode(final Object key)
  {
    final ShapeNode snode = shapeNodes.remove(key);
    // Detaches the node only when it still has a parent. Unknown keys do nothing.
    if (snode != null && snode.getParent() != null) snode.getParent().removeChild(snode);
  }

  /**
   * removes a shaped node by its value
   *
   */
  @Deprecated
  public static void removeShapeNodeByValue(final ShapeNode snode)
  {
    // This is a linear scan. The break is required because removeShapeNode changes the map, and
    // continuing to iterate over its key set would then fail.
    for (final Object key : shapeNodes.keySet())
    {
      if (shapeNodes.get(key).equals(snode))
      {
        removeShapeNode(key);
        break;
      }
    }
  }

  /** clears all shaped nodes */
  public static void clearShapeNodes()
  {
    // Detaches every registered node first, then empties the map.
    for (final ShapeNode snode : shapeNodes.values())
    {
      debugRoot.removeChild(snode);
    }
    shapeNodes.clear();
  }

  /** clears the single initity of all its sub entities */
  public static void removeAllSubEntities()
  {
    if (debugEntity != null) debugEntity.removeAllSubEntities();
  }

  public static void clearAll()
  {
    clearShapeNodes();
    removeAllSubEntities();
    // Also drops children of debugRoot that were never registered in the map.
    debugRoot.removeAllChildren();
  }

  /** Sets the visibility of the bounding volume. */
  public static void visualizeCollisionComponentBV(final CollisionComponent comp, final boolean on)
  {
    if (enabled)
    {
      // The component itself is the key, so each component has at most one bounding volume node.
      ShapeNode node = getShapeNode(comp);
      if (on)
      {
        // Turning it on again while a node exists does nothing.
        if (node == null) // add
        {
          Shape colorSphere = GeoUtils.getColorSphere(bvColor, 1);
          // GL_LINES
          colorSphere.getGeometry().glType = GL10.GL_LINES;
          node = new ShapeNode("BV debug", colorSphere);
          // The sphere is placed at the bounding sphere center and scaled by its radius.
          node.getTransform().getLocalMatrix().setTranslation(comp.getBoundingSphere().center);
          node.getTransform().getLocalMatrix().setScale(comp.getBoundingSphere().radius);

          final CollisionComponent.CollisionListenerAdapter lis = new CollisionComponent.CollisionListenerAdapter()
          {

            @Override
            public void translationUpdate(final Vector3f translation)
            {
              final ShapeNode sp = CosmicDebug.getShapeNode(comp);
              if (sp == null) return;
              final Transform tranform = sp.getTransform();
              
              // With a position offset handler the bounding sphere center is used instead of the
              // reported translation.
              if (comp.getPositionOffsetHandler()!=null)
              {
                tranform.getLocalMatrix().setTranslation(comp.getBoundingSphere().center);
              }
              else
              {
                tranform.getLocalMatrix().setTranslation(translation);
              }
              
              tranform.getLocalMatrix().setScale(comp.getBoundingSphere().radius);
              tranform.dirty = true;
            }

            @Override
            public void transformUpdate(final Matrix transform)
            {
              final ShapeNode sp = CosmicDebug.getShapeNode(comp);
              if (sp == null) return;
              final Transform tranform = sp.getTransform();
              // The whole matrix is copied first, then translation (with an offset handler) and
              // scale are overwritten from the bounding sphere.
              tranform.getLocalMatrix().set(transform);
              
              if (comp.getPositionOffsetHandler()!=null)
              {
                tranform.getLocalMatrix().setTranslation(comp.getBoundingSphere().center);
              }
              
              tranform.getLocalMatrix().setScale(comp.getBoundingSphere().radius);

              tranform.dirty = true;
            }
          };
          comp.addCollisionListener(lis);

          // The listener is kept so the off branch can unregister the same instance.
          bvCollisionComponentListeners.put(comp, lis);
          putShapeNode(comp, node);

          // Ensures the debug entity exists so debugRoot is rendered.
          initEntity();
        }
      }
      else
      {
        // remove
        if (node != null)
        {
          // The listener is removed before its map entry is dropped, because the lookup needs the
          // entry.
          comp.removeCollisionListener(bvCollisionComponentListeners.get(comp));
          bvCollisionComponentListeners.remove(comp);
          removeShapeNode(comp);
        }
      }
    }
  }

  /**
   * Creates a debug node of an origin triad shape following a node's world transform.
   *
   * @param node the node to follow
   * @return the triad shape node, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createDebugTrackingOrigin(final Node node)
  {
    // Requires initEntity() to have run, since debugEntity is used directly below.
    final Shape shape = GeoUtils.makeOriginTriad();
    final ShapeNode snode = new ShapeNode("DebugOrigin", shape);
    final Entity entity = new Entity(snode.getName());
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      @Override
      public void update(final float deltaTime)
      {
        // The world matrix is copied into the local matrix every frame, so the triad follows the
        // node.
        snode.transform.getLocalMatrix().set(node.getTransform().getWorldMatrix());
        snode.transform.dirty = true;
      }
    }, true));
    debugEntity.addEntity(entity);
    putShapeNode(snode, snode);
    return snode;
  }

  /**
   * creates a debugging line path
   *
   * @param name the name of the path
   * @param width the line width
   * @param path points
   * @return the line path shape node, or null if the path has fewer than two points
   */
  public static ShapeNode createDebugLinePath(final String name, final float width, final List<Vector3f> path)
  {
    ShapeNode snode = null;
    // Returns null for fewer than two points.
    if (path.size() > 1)
    {
      // each interior point is repeated so that consecutive point pairs form line segments
      final ArrayList<Vector3f> linePath = new ArrayList<Vector3f>();
      // For example, A, B, C, D becomes A, B, B, C, C, D, which is three segments.
      linePath.add(path.get(0));
      for (int i = 1; i < path.size(); i++)
      {
        linePath.add(path.get(i));
        if (i + 1 < path.size())
        {
          // overlap
          linePath.add(path.get(i));
        }
      }
      snode = new ShapeNode("Line Path", GeoUtils.makeLineShape(width, linePath));
      putShapeNode(snode, snode);
    }
    return snode;
  }

  /** a debug shape node form an origin to a vector */
  public static ShapeNode createDebugVector(final Vector3f origin, final Vector3f vector)
  {
    return createDebugVector(origin, vector, 1f, null);
  }

  /**
   * creates a vector line with a color at its origin and white at its end point.
   *
   * @param origin the vector's origin
   * @param vector the vector from the origin to the end point
   * @param lineWidth the width of the vector
   * @param color the color of the vector origin (may be null)
   * @return the shape node of the vector
   */
  public static ShapeNode createDebugVector(final Vector3f origin, final Vector3f vector, final float lineWidth, final Vector3f color)
  {
    // points and colors are static lists shared by every call and cleared each time.
    points.clear();
    points.add(origin);
    // The end point is origin + vector: origin (1, 0, 0) with vector (0, 2, 0) gives (1, 2, 0).
    Cosmic.scratch1.set(origin);
    Cosmic.scratch1.add(vector);
    points.add(Cosmic.scratch1);

    List<Vector3f> lineColors = null;
    // Without a color, no color list is passed to makeLineShape.
    if (color != null)
    {
      lineColors = colors;
      lineColors.clear();
      lineColors.add(color);
      lineColors.add(white);
    }

    final Shape shape = GeoUtils.makeLineShape(lineWidth, points, lineColors);
    // GL_LINES
    shape.geometry.glType = GL10.GL_LINES;
    final ShapeNode snode = new ShapeNode("DebugVector", shape);
    putShapeNode(snode, snode);
    return snode;
  }

  /**
   * Creates a debug node of a colored sphere following a position, updated each frame.
   *
   * @param pos the position
   * @param color the color to use for the sphere
   * @param scale the scale of the sphere
   * @return the shape node sphere, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createDebugTrackingSphere(final Vector3f pos, final Vector3f color, final float scale)
  {
    final Shape shape = GeoUtils.getColorSphere(color, 2);
    // GL_LINES
    shape.geometry.glType = GL10.GL_LINES;
    final ShapeNode snode = new ShapeNode("DebugSphere", shape);
    snode.transform.getLocalMatrix().setScale(scale);
    final Entity entity = new Entity(snode.getName());
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      @Override
      public void update(final float deltaTime)
      {
        // pos is read by reference each frame, so changing the caller's vector moves the sphere.
        snode.transform.getLocalMatrix().setTranslation(pos);
        snode.transform.dirty = true;
      }
    }, true));
    debugEntity.addEntity(entity);
    putShapeNode(snode, snode);
    return snode;
  }

  /**
   * Creates a debug node of a colored sphere following a position, updated each frame.
   * Includes alpha in the color
   *
   * @param pos the position
   * @param color the color to use for the sphere
   * @param scale the scale of the sphere
   * @param alpha the alpha to be used by the sphere
   * @return the shape node sphere, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createAlphaTrackingSphere(final Vector3f pos, final Vector3f color, final float scale, final float alpha)
  {
    final Shape shape = GeoUtils.getColorSphere(color, alpha, 2);
    final ShapeNode snode = new ShapeNode("AlphaSphere", shape);
    snode.transform.getLocalMatrix().setScale(scale);
    final Entity entity = new Entity(snode.getName());
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      @Override
      public void update(final float deltaTime)
      {
        snode.transform.getLocalMatrix().setTranslation(pos);
        snode.transform.dirty = true;
      }
    }, true));
    debugEntity.addEntity(entity);
    putShapeNode(snode, snode);
    return snode;
  }

  /**
   * Creates a debug node of a rectangle following a position, updated each frame.
   *
   * @param pos the position
   * @param lineWidth the line width of the rectangle
   * @param color the color to use for the rectangle
   * @param minOffset the minimum corner offset
   * @param maxOffset the maximum corner offset
   * @param zOffset the z offset
   * @return the rectangle shape node, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createDebugTrackingRectangle(final Vector3f pos, final float lineWidth,
    final Vector3f color, final Vector2f minOffset, final Vector2f maxOffset, final float zOffset)
  {
    final Shape shape = GeoUtils.makeColorRect(lineWidth, color, minOffset, maxOffset, zOffset);
    final ShapeNode snode = new ShapeNode("DebugRect", shape);
    final Entity entity = new Entity(snode.getName());
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      @Override
      public void update(final float deltaTime)
      {
        snode.transform.getLocalMatrix().setTranslation(pos);
        snode.transform.dirty = true;
      }
    }, true));
    debugEntity.addEntity(entity);
    putShapeNode(snode, snode);
    return snode;
  }

  /**
   * Creates a debug node of a rectangle that syncs to a node's world translation each frame.
   *
   * @param node the node to follow
   * @param lineWidth the line width of the rectangle
   * @param color the color to use for the rectangle
   * @param minOffset the minimum corner offset
   * @param maxOffset the maximum corner offset
   * @param zOffset the z offset
   * @return the rectangle shape node, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createDebugTrackingRectangle(final Node node, final float lineWidth,
    final Vector3f color, final Vector2f minOffset, final Vector2f maxOffset, final float zOffset)
  {
    final Shape shape = GeoUtils.makeColorRect(lineWidth, color, minOffset, maxOffset, zOffset);
    final ShapeNode snode = new ShapeNode("DebugRect", shape);
    final Entity entity = new Entity(snode.getName());
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      Vector3f pos = new Vector3f();

      @Override
      public void update(final float deltaTime)
      {
        // The pos field is reused every frame instead of allocating a new vector.
        node.getTransform().getWorldMatrix().getTranslation(pos);
        snode.transform.getLocalMatrix().setTranslation(pos);
        snode.transform.dirty = true;
      }
    }, true));
    debugEntity.addEntity(entity);
    putShapeNode(snode, snode);
    return snode;
  }

  /** creates a debug sphere with a scale of one */
  public static ShapeNode createDebugSphere(final Vector3f pos, final Vector3f color)
  {
    return createDebugSphere(pos, color, 1);
  }

  /**
   * creates a debug sphere with a specified color and scale
   *
   * @return the shape node sphere, which is also registered as a shape node keyed by itself
   */
  public static ShapeNode createDebugSphere(final Vector3f pos, final Vector3f color, final float scale)
  {
    // No update entity is attached, so the sphere is placed once and never re-synced.
    final Shape shape = GeoUtils.getColorSphere(color, 1);
    final ShapeNode snode = new ShapeNode("DebugSphere", shape);
    snode.transform.getLocalMatrix().setTranslation(pos);
    snode.transform.getLocalMatrix().setScale(scale);
    snode.transform.dirty = true;
    putShapeNode(snode, snode);
    return snode;
  }

  public static void createDebugSkeleton(final Node rootNode)
  {
    final String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/boneDebug.png", false));
    final Texture texture = TextureManager.getTexture(texturePath);

    final ParticleGroup particleGroup = new ParticleGroupAxis(true, 1);
    particleGroup.setTexture(texture);
    particleGroup.setTexturePath(texturePath);
    particleGroup.lifetime = -1;
    particleGroup.numFramesPerEmit = 5;
    particleGroup.initialize(200);
    particleGroup.billboardState = true;

    particleGroup.spreadAngleX = 0;
    particleGroup.spreadAngleZ = 0;
    particleGroup.startColor[0] = 1;
    particleGroup.startColor[1] = 1;
    particleGroup.startColor[2] = 1;
    particleGroup.startColor[3] = 1;

    particleGroup.finalColor[0] = 1;
    particleGroup.finalColor[1] = 1;
    particleGroup.finalColor[2] = 1;
    particleGroup.finalColor[3] = 1;

    particleGroup.startScale.set(0.1f, 0.1f);
    particleGroup.finalScale.set(0.1f, 0.1f);

    particleGroup.emitVec.set(0, 0, 0);

    particleGroup.emitSpeedMax = 0;
    particleGroup.emitSpeedMin = 0;

    particleGroup.startSpeedScale = 1;
    particleGroup.finalSpeedScale = 1;

    particleGroup.gravity = false;
    particleGroup.applyVelocity = false;
    particleGroup.applySpeedScaleToVelocity = false;
    particleGroup.groundCenter = false;

    particleGroup.getAppearance().hasAlpha = true;

    particleGroup.getAppearance().depthBufferEnable = false;
    particleGroup.getAppearance().depthBufferWriteEnable = false;
    particleGroup.getAppearance().fogEnable = false;

    particleGroup.getShape().setName("ParticleSpark");

    particleGroup.start();
    // With auto-emit off, particles come only from syncSkeletonDebug.
    particleGroup.setAutoEmit(false);
    particleGroup.getShapeNode().calculateWorldBounds();
    putShapeNode(particleGroup.getShapeNode(), particleGroup.getShapeNode());

    final Entity entity = new Entity("DebugSkeleton");
    entity.addComponent(ProcessorComponent.class, new ProcessorComponentUpdate(new DeltaUpdatable()
    {
      private final Node skeleton = rootNode;

      @Override
      public void update(final float deltaTime)
      {
        // Cleared every frame before re-emitting, so the live particles always match the current
        // links.
        particleGroup.clearLiveList();
        skeleton.flattenHierarchy();
        syncSkeletonDebug(skeleton, particleGroup);
      }
    }, true, 1));
    debugEntity.addEntity(entity);

  }

  /**
   * These scratch vectors are static and shared by every level of the recursion.
   */
  private static Vector3f tmpVecSync = new Vector3f();
  private static Vector3f root = new Vector3f();

  public static void syncSkeletonDebug(final Node n, final ParticleGroup particleGroup)
  {
    final int count = n.children.size();
    n.getTransform().getWorldMatrix().getTranslation(root);
    // The root coordinates are copied out because the recursive call below overwrites the shared
    // root vector.
    final float rootX = root.x;
    final float rootY = root.y;
    final float rootZ = root.z;

    for (int i = 0; i < count; i++)
    {
      // Children are handled first, so tmpVecSync is read only after the recursion that also
      // writes it.
      syncSkeletonDebug(n.getChild(i), particleGroup);

      //
      // add particles from n.getChild(i) to n
      //

      n.getChild(i).getTransform().getWorldMatrix().getTranslation(tmpVecSync);

      // Each parent-child link takes two particles, the child position then the parent position.
      // If the first emit fails, the second is not tried.
      Particle p = particleGroup.emitParticle();
      if (p != null)
      {
        p.position.x = tmpVecSync.x;
        p.position.y = tmpVecSync.y;
        p.position.z = tmpVecSync.z;
        p = particleGroup.emitParticle();
        if (p != null)
        {
          p.position.x = rootX;
          p.position.y = rootY;
          p.position.z = rootZ;
        }
        else
        {
          System.out.println("ERROR - emit particle returns null in refreshLinksParticleFX: end point");
        }
      }
      else
      {
        System.out.println("ERROR - emit particle returns null in refreshLinksParticleFX: start point");
      }

    }
  }

  /**
   * Helper method to visualize a path.
   *
   * @param name the path name
   * @param path the path
   */
  public static void generatePathVisualization(final String name, final List<Vector3f> path)
  {
    // Every sphere is also stored under name, so the map keeps only the last one under that key.
    // Each sphere is already registered under itself by createDebugSphere.
    for (final Vector3f point : path)
    {
      final ShapeNode sphere = createDebugSphere(point, blue);
      CosmicDebug.putShapeNode(name, sphere);
    }

    // re/draw the path line
    final ShapeNode lines = CosmicDebug.createDebugLinePath(name, 1, path);
    // The line node is registered under itself in createDebugLinePath and again here under name.
    // It is null when the path has fewer than two points.
    if (lines != null) CosmicDebug.putShapeNode(name, lines);
  }

}
