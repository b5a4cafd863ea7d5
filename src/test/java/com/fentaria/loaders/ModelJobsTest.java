/*
 * Runs model jobs end to end, each under Robolectric on a fresh GLDisplayDriver that steps frames
 * and counts GL calls. Models are loaded through entity recipes and SceneManager, and a CSG tree
 * is saved in two formats and read back and compared node by node. A COLLADA rig written to a
 * temporary folder is read by the path-based reader and converted to an animation set that then
 * plays on a character. Other tests build the procedural props, and an entity registered with the
 * projectile manager is exploded. Managers are put into Engine and entities into
 * EntityManager.inst, then frames are run, so that updates and drawing happen through the driver.
 */
package com.fentaria.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ci.pvl.actors.NavalMine;
import com.ci.pvl.actors.Walker;
import com.fentaria.GLDisplayDriver;
import com.fentaria.app.CosmicApplication;
import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.CosmicComponentConfiguration;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.cosmic.animation.AnimationComponentManager;
import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.ProjectileComponent;
import com.fentaria.cosmic.animation.ProjectileComponentManager;
import com.fentaria.game.ModelFactory;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Model jobs as their callers run them: models loaded through the entity recipes and SceneManager,
 * the CSG writers an editor would use, COLLADA animations converted and played, the procedural
 * props, and a shape exploding into fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest
{
   /**
    * Holds rig.dae and the converted animation files; JUnit deletes the folder after each test.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Built anew before each test; frames(n) runs n frames and calls(name) reports how many times a
    * GL call was made.
    */
   GLDisplayDriver run;

   @Before
   public void engine()
   {
      // Resources resolve through this loader class unless a test changes it, as the animation
      // test does.
      CosmicResource.loaderClass = assets.JarLoader.class;
      run = new GLDisplayDriver(new CosmicApplication(new String[0]));
   }

   //! A recipe with the model as its render component, as the buoy's.
   private static Entity modelEntity(String path)
   {
      // The Walker recipe supplies the other components; only its render component is replaced
      // with one that loads the model.
      CosmicComponentConfiguration.GameComponentConfiguration config = new Walker.WalkerConfiguration().initializeConfig();
      CosmicComponentConfiguration.RenderComponentModelConfiguration model = new CosmicComponentConfiguration.RenderComponentModelConfiguration();
      model.modelPath = path;
      config.renderComponentConfig = model;
      // The path doubles as the prototype's name.
      return config.buildPrototype(path);
   }

   @Test
   public void recipesGetTheirOwnCopyOfTheCachedModel()
   {
      // Two entities from the same model path.
      Entity a = modelEntity("models/csg/Relay.csg"), b = modelEntity("models/csg/Relay.csg");
      // Child 0 of each entity's scene instance is the loaded model's root.
      Node relayA = a.renderComponent.getSceneInst().getChild(0), relayB = b.renderComponent.getSceneInst().getChild(0);
      assertEquals("Relay", relayA.getName());
      // Each entity gets its own node tree.
      assertNotSame(relayA, relayB);
      // shallow copies share the shapes' geometry
      ShapeNode bodyA = (ShapeNode) relayA.getChild("RelayBody"), bodyB = (ShapeNode) relayB.getChild("RelayBody");
      // The two entities share their body geometry.
      assertSame(bodyA.getShape().getGeometry(), bodyB.getShape().getGeometry());
      // The tree returned by the two-argument call with true does not share geometry with the
      // recipe copies.
      assertNotSame(bodyA.getShape().getGeometry(), ((ShapeNode) SceneManager.getScene(new CosmicResource("models/csg/Relay.csg"), true).getChild("RelayBody")).getShape().getGeometry());
      // COLLADA by its suffix
      assertNotNull(SceneManager.getScene(new CosmicResource("models/dae/waterguy2009.dae")));
      // With a .obj suffix no loader is chosen, and getScene throws a RuntimeException.
      try
      {
         SceneManager.getScene(new CosmicResource("models/csg/Relay.obj"));
         fail("an unknown suffix has no loader");
      }
      catch (RuntimeException expected)
      {
      }
      // Adding the entity and running one frame must issue at least one indexed draw.
      EntityManager.inst.addEntity(a);
      run.frames(1);
      assertTrue(run.calls("glDrawElements") > 0);
   }

   /**
    * Reads every float up to the limit; the cast expects the DataBuffer to wrap a FloatBuffer.
    */
   private static float[] floats(DataBuffer data)
   {
      Buffer b = data.getBuffer();
      float[] out = new float[b.limit()];
      // Rewound first, because an earlier read may have left the position anywhere, and get fills
      // from the current position.
      b.rewind();
      ((FloatBuffer) b).get(out);
      return out;
   }

   /**
    * Compares two trees recursively, with children matched by index. Names and classes are checked
    * on every node, local matrices on all but the root, and indices, positions, normals and the
    * first uv set on shape nodes.
    */
   private static void assertSameTree(Node expected, Node actual)
   {
      assertEquals(expected.getName(), actual.getName());
      assertEquals(expected.getClass(), actual.getClass());
      float[] m = new float[16], n = new float[16];
      expected.getTransform().getLocalMatrix().getFloatArray(m);
      actual.getTransform().getLocalMatrix().getFloatArray(n);
      // The root's matrix is skipped; only nodes with a parent are compared.
      if (expected.getParent() != null) assertArrayEquals(m, n, 0f);
      if (expected instanceof ShapeNode)
      {
         ShapeNode e = (ShapeNode) expected, a = (ShapeNode) actual;
         ShortBuffer ei = (ShortBuffer) e.getShape().getGeometry().indicesBuffer.getBuffer();
         ShortBuffer ai = (ShortBuffer) a.getShape().getGeometry().indicesBuffer.getBuffer();
         // ShortBuffer.equals compares only the remaining elements, so both buffers are rewound to
         // compare them whole.
         ei.rewind();
         ai.rewind();
         assertEquals(ei, ai);
         assertArrayEquals(floats(e.getShape().getGeometry().vertexBuffer), floats(a.getShape().getGeometry().vertexBuffer), 0f);
         assertArrayEquals(floats(e.getShape().getGeometry().normalBuffer), floats(a.getShape().getGeometry().normalBuffer), 0f);
         assertArrayEquals(floats(e.getShape().getGeometry().textureCoordArray[0]), floats(a.getShape().getGeometry().textureCoordArray[0]), 0f);
      }
      // Equal child counts first, so the loop can index both lists safely.
      assertEquals(expected.children.size(), actual.children.size());
      for (int i = 0; i < expected.children.size(); i++)
         assertSameTree(expected.getChild(i), actual.getChild(i));
   }

   @Test
   public void aCsgWrittenBySaveLoadsBackToTheSameNodeTree() throws Exception
   {
      Node relay = SceneManager.getScene(new CosmicResource("models/csg/Relay.csg"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The resource path is passed along with the tree.
      CSGLoader2_2.save(new DataOutputStream(out), "models/csg/Relay.csg", relay);
      // the saved texture names carry their folder already
      Node back = new CSGLoader2_2().load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
      // Reading the bytes back must rebuild the same tree.
      assertSameTree(relay, back);

      // the older little-endian format, read and written the same way
      out.reset();
      // The older format's save and load are static; the same buffer is reused after reset.
      CSGLoader21.save(new DataOutputStream(out), relay);
      assertSameTree(relay, CSGLoader21.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));

      // not a CSG stream
      try
      {
         // Eight arbitrary bytes must be rejected with the loader's own exception rather than read
         // as a model.
         new CSGLoader2_2().load(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 })));
         fail("bad header");
      }
      catch (CSGLoader2_2.UnrecognizedFormatException expected)
      {
      }
   }

   /**
    * A two-frame animation of joint Arm (translation 0 then 4,5,6), whose child carries a quad:
    * as an exporter writes a skinned character, joints without geometry above the meshes.
    */
   private File rigDae() throws Exception
   {
      // The same quad as in the loader test, but with no material binding.
      String quad = "<library_geometries><geometry id=\"quad\"><mesh>"
         + "<source id=\"p\"><float_array id=\"pa\" count=\"12\">0 0 0 1 0 0 1 1 0 0 1 0</float_array>"
         + "<technique_common><accessor source=\"#pa\" count=\"4\" stride=\"3\"/></technique_common></source>"
         + "<source id=\"n\"><float_array id=\"na\" count=\"3\">0 0 1</float_array>"
         + "<technique_common><accessor source=\"#na\" count=\"1\" stride=\"3\"/></technique_common></source>"
         + "<source id=\"t\"><float_array id=\"ta\" count=\"8\">0 0 1 0 1 1 0 1</float_array>"
         + "<technique_common><accessor source=\"#ta\" count=\"4\" stride=\"2\"/></technique_common></source>"
         + "<vertices id=\"v\"><input semantic=\"POSITION\" source=\"#p\"/></vertices>"
         + "<triangles count=\"2\"><input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/>"
         + "<input semantic=\"NORMAL\" source=\"#n\" offset=\"1\"/><input semantic=\"TEXCOORD\" source=\"#t\" offset=\"2\"/>"
         + "<p>0 0 0 1 0 1 2 0 2 0 0 0 2 0 2 3 0 3</p></triangles>"
         + "</mesh></geometry></library_geometries>";
      // One channel, Arm/transform, with keys at 0 and 0.5 s: identity, then a translation of
      // (4,5,6).
      String anim = "<library_animations><animation id=\"a\">"
         + "<source id=\"in\"><float_array id=\"ina\" count=\"2\">0 0.5</float_array></source>"
         + "<source id=\"out\"><float_array id=\"outa\" count=\"32\">1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 "
         + "1 0 0 4 0 1 0 5 0 0 1 6 0 0 0 1</float_array></source>"
         + "<sampler id=\"s\"><input semantic=\"INPUT\" source=\"#in\"/><input semantic=\"OUTPUT\" source=\"#out\"/></sampler>"
         + "<channel source=\"#s\" target=\"Arm/transform\"/></animation></library_animations>";
      // Root contains Arm, which contains Body; only Body has geometry.
      String scene = "<library_visual_scenes><visual_scene id=\"Scene\" name=\"Scene\"><node id=\"Root\" name=\"Root\">"
         + "<node id=\"Arm\" name=\"Arm\"><node id=\"Body\" name=\"Body\"><instance_geometry url=\"#quad\"/></node></node>"
         + "</node></visual_scene></library_visual_scenes><scene><instance_visual_scene url=\"#Scene\"/></scene>";
      // Created inside the temporary folder, so it is removed after the test.
      File dae = tmp.newFile("rig.dae");
      FileOutputStream f = new FileOutputStream(dae);
      // Written as UTF-8 bytes and closed before anyone reads the path.
      f.write(("<?xml version=\"1.0\"?><COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">"
         + quad + anim + scene + "</COLLADA>").getBytes("UTF-8"));
      f.close();
      return dae;
   }

   /**
    * The legacy reader (a tool with a main) reads a file by path: the scene's node tree as the file
    * nests it, and null for a file it cannot read.
    */
   @Test
   public void theFilePathColladaReaderReadsTheSceneTree() throws Exception
   {
      // The reader is called statically with a file path and returns the visual scene.
      COLLADALoader1_0.CVisualScene scene = COLLADALoader1_0.load(rigDae().getPath());
      assertEquals("Scene", scene.name);
      assertEquals("Root", scene.children.get(0).name);
      assertEquals("Arm", scene.children.get(0).children.get(0).name);
      // Body, nested in Arm, is not also a child of Root
      assertEquals(1, scene.children.get(0).children.size());
      // A missing file gives null instead of an exception.
      assertNull(COLLADALoader1_0.load(new File(tmp.getRoot(), "none.dae").getPath()));
   }

   /**
    * The same reader keeps every triangles element of a mesh (an exporter writes one per material),
    * each one's vertices after those before it.
    */
   @Test
   public void theFilePathColladaReaderKeepsEachTrianglesElementOfAMesh() throws Exception
   {
      File dae = rigDae();
      String inputs = "<input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/><input semantic=\"NORMAL\" "
         + "source=\"#n\" offset=\"1\"/><input semantic=\"TEXCOORD\" source=\"#t\" offset=\"2\"/>";
      String text = new String(Files.readAllBytes(dae.toPath()), "UTF-8");
      // Splits the one triangles element into two with one triangle each. The replacement closes
      // the first element itself, and the original closing tag now ends the second.
      String split = text.replace("<triangles count=\"2\">" + inputs + "<p>0 0 0 1 0 1 2 0 2 0 0 0 2 0 2 3 0 3</p>",
         "<triangles count=\"1\">" + inputs + "<p>0 0 0 1 0 1 2 0 2</p></triangles>"
         + "<triangles count=\"1\">" + inputs + "<p>0 0 0 2 0 2 3 0 3</p>");
      // Fails if the replace matched nothing, which would make the rest of the test prove nothing.
      assertFalse(split.equals(text));
      Files.write(dae.toPath(), split.getBytes("UTF-8"));
      // Follows Root, then Arm, then Body down to Body's mesh.
      COLLADALoader1_0.CMesh mesh = COLLADALoader1_0.load(dae.getPath())
         .children.get(0).children.get(0).children.get(0).instance_geometry.mesh;
      // Three indices from each element, so both elements were kept.
      assertEquals(6, mesh.compactedIndices.length);
      // the first triangle's second corner is (1, 0, 0), the second's last (0, 1, 0)
      int second = mesh.compactedIndices[1] * 3, last = mesh.compactedIndices[5] * 3;
      // Indices are scaled by 3 because positions are xyz triples. The first triangle's corner 2
      // is source vertex 1 (1,0,0); the second triangle's corner 3 is vertex 3 (0,1,0).
      assertArrayEquals(new float[] { 1, 0, 0 }, Arrays.copyOfRange(mesh.coords, second, second + 3), 0f);
      assertArrayEquals(new float[] { 0, 1, 0 }, Arrays.copyOfRange(mesh.coords, last, last + 3), 0f);
   }

   @Test
   public void animationsConvertedFromColladaPlayOnTheCharactersJoints() throws Exception
   {
      // the editor's way: files by path
      CosmicResource.loaderClass = null;
      // The directory ends with a slash because file names are appended to it directly.
      String dae = rigDae().getPath(), dir = tmp.getRoot().getPath() + "/";
      // Converts the animations of the listed files and writes rig.anims into dir.
      AnimationUtils.convertAndSaveAnimationFiles(dae, new String[] { dae }, dir);
      AnimationSet set = AnimationSet.loadAnimationSet(new CosmicResource(dir + "rig.anims"));
      // The duration is the last key time, 0.5.
      assertEquals(0.5f, set.defaultAnimation.duration, 0f);
      // The set lists the channels by their short target names.
      assertArrayEquals(new String[] { "Arm" }, set.channelNames);

      // The manager is initialised and registered under the name that assembleAnimationComponents
      // is given.
      ComponentManager animations = new AnimationComponentManager("DefaultAnimationManager");
      animations.initialize();
      Engine.putManager(animations);
      Entity character = new Walker.WalkerConfiguration().initializeConfig().buildPrototype("character");
      AnimationUtils.assembleAnimationComponents(character, dae, dir + "rig.anims", "DefaultAnimationManager");
      EntityManager.inst.addEntity(character);
      // The animated transform is on the Arm joint's animationNode, not on the joint itself.
      Node arm = ((JointNode) character.renderComponent.getSceneInst().findChild("Arm")).animationNode;
      run.frames(8);
      // about a quarter second in, the arm is on its way to (4, 5, 6)
      float x = arm.getTransform().getLocalMatrix().getTranslationX();
      // The bounds exclude both the first key's x of 0 and the last key's x of 4, so the pose is
      // between the keys.
      assertTrue("x " + x, x > 0.5f && x < 4f);
      assertNotNull(character.getComponent(AnimationComponent.class).player);
   }

   @Test
   public void propsAreBuiltOnceOutlinedAndHandedOutAsCopies()
   {
      // Two calls must return separate trees.
      Node mine = ModelFactory.buildMine(), copy = ModelFactory.buildMine();
      assertNotSame(mine, copy);
      assertEquals(4, copy.children.size());
      ShapeNode body = (ShapeNode) copy.getChild("Mine_Body");
      // Both calls share the same body geometry.
      assertSame(((ShapeNode) mine.getChild("Mine_Body")).getShape().getGeometry(), body.getShape().getGeometry());
      // The body shape carries an outline child.
      assertNotNull(body.getChild("Mine_Body-Outline"));
      // every other prop builds, the same parameters giving the same shapes
      Node[] props = { ModelFactory.buildLifePreserver("textures/lifeSaverBlack.png", "textures/star.png"),
         ModelFactory.buildUmbrellaOpen(0), ModelFactory.buildUmbrellaClosed(1), ModelFactory.buildWhirlpool(),
         ModelFactory.buildSpeedRailWhirlpool(), ModelFactory.buildShipHullSide(), ModelFactory.makeBox(),
         ModelFactory.makeRock(true, 2, new FastRandom(1), new float[] { 1, 1, 1, 1 }), ModelFactory.makeRockRamp(new FastRandom(2)),
         ModelFactory.makePyramid(true, true, false), ModelFactory.circleFence() };
      for (Node prop : props)
         assertTrue(prop.getName(), prop instanceof ShapeNode || prop.children.size() > 0);
      // The same seed and parameters as props[7], so the vertices must match exactly.
      ShapeNode rock = ModelFactory.makeRock(true, 2, new FastRandom(1), new float[] { 1, 1, 1, 1 });
      // props[7] is the makeRock entry in the array above.
      assertArrayEquals(floats(((ShapeNode) props[7]).getShape().getGeometry().vertexBuffer), floats(rock.getShape().getGeometry().vertexBuffer), 0f);
   }

   @Test
   public void aShapeExplodesIntoFragmentsThatFlyAndSpin()
   {
      // Registered under the name that the mine's config refers to.
      ComponentManager projectiles = new ProjectileComponentManager("DefaultProjectileManager");
      projectiles.initialize();
      Engine.putManager(projectiles);
      CosmicComponentConfiguration.GameComponentConfiguration config = new NavalMine.NavalMineConfiguration().initializeConfig();
      config.projectileComponentConfig = "DefaultProjectileManager";
      Entity mine = config.buildPrototype("exploding");
      EntityManager.inst.addEntity(mine);
      ProjectileComponent explosion = mine.getComponent(ProjectileComponent.class);
      // one fragment a shape of the mine, under the manager's shared scene
      Node fragments = projectiles.getUpdateEntity().renderComponent.getSceneInst();
      int before = fragments.children.size();
      // At least one fragment for each of the mine's four shapes.
      assertTrue(before >= 4);
      float[] start = new float[16], later = new float[16];
      // The last fragment is the one followed over the frames.
      Node fragment = fragments.getChild(before - 1);
      explosion.explodeReset(new Vector3f());
      // One frame after the reset sets the starting transform; five more must move or turn it.
      run.frames(1);
      fragment.getTransform().getLocalMatrix().getFloatArray(start);
      run.frames(5);
      fragment.getTransform().getLocalMatrix().getFloatArray(later);
      assertFalse(java.util.Arrays.equals(start, later));
   }
}
