package com.ci.pvl.level;

import com.ci.pvl.PvL;
import com.ci.pvl.actors.Buoy;
import com.ci.pvl.actors.JetPack;
import com.ci.pvl.actors.Level;
import com.ci.pvl.play.Device;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.cosmic.GameObject;
import com.fentaria.physics.ParticleBody;
import com.fentaria.physics.VerletParticle;
import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * The game on a Device (H9's harness), with what the level tests need to reach a state: start a
 * level as the level selection does, find the level's actors, put the jetpack somewhere.
 */
class Game
{
   final Device device;

   //! Boots BermudaDash and waits for the main menu.
   Game() throws Exception
   {
      device = new Device("game", new String[0]);
      for (int i = 0; i < 200 && (PvL.getGameUI() == null || !PvL.getGameUI().getMenu().getContainer().isPannedIn()); i++)
         device.frames(5);
      if (PvL.getGameUI() == null) throw new AssertionError("the game did not load:\n" + device.screen());
   }

   void frames(int n) throws InterruptedException
   {
      device.frames(n);
   }

   //! Starts level index as the level selection does (water curtain, then PvL.startLevel).
   Level startLevel(int index) throws Exception
   {
      Level old = PvL.getLevel();
      PvL.getGameUI().transitionToLevel(index);
      for (int i = 0; i < 120 && (PvL.getLevel() == old || !PvL.getLevel().isLevelRunning()); i++)
         device.frames(1);
      Level level = PvL.getLevel();
      if (level == old || !level.isLevelRunning() || PvL.getCurrentLevelIndex() != index)
         throw new AssertionError("level " + index + " did not start:\n" + device.screen());
      device.frames(3);
      return level;
   }

   //! The centre in pixels of a HUD element the screen shows (as Device.screen prints it).
   int[] at(String name)
   {
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^  " + name + " @(\\d+),(\\d+)").matcher(device.screen());
      if (!m.find()) throw new AssertionError(name + " is not on screen:\n" + device.screen());
      return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
   }

   //! Puts the jetpack at rest h above p and lets it settle for a second.
   void settleAbove(Vector3f p, float h) throws InterruptedException
   {
      for (int i = 0; i < 30; i++)
      {
         if (i < 5) moveTo(new Vector3f(p.x, p.y + h, p.z));
         device.frames(1);
      }
   }

   //! Gives every particle of the jetpack (and its drive handle) a velocity per frame.
   static void push(Vector3f v)
   {
      ParticleBody body = jetpack().getBody();
      for (int i = 0; i < body.particles.size(); i++)
         body.particles.get(i).previousPosition.sub(v);
      jetpack().getJetPackDriver().driveHandle.previousPosition.sub(v);
   }

   //! The fog the renderer uses now.
   static Object fog()
   {
      return ((com.fentaria.jist3d.render.RenderSet) com.fentaria.cosmic.RenderComponentManager.inst.getRenderManager()
         .getRenderSets().get(0)).getFog();
   }

   static Object fogOf(Object effect) throws ReflectiveOperationException
   {
      java.lang.reflect.Field f = com.ci.pvl.EnvironmentEffect.class.getDeclaredField("fog");
      f.setAccessible(true);
      return f.get(effect);
   }

   static String fogText(Object fog)
   {
      return fog + java.util.Arrays.toString(((com.fentaria.jist3d.render.Fog) fog).fogColor);
   }

   //! A path point with at least 15 of water under the surface (ground height in y), or null.
   static Vector3f deepWater()
   {
      float water = Environment.get().getWaterLevel();
      for (Vector3f p : level().getWaypoints().getPath())
      {
         Vector3f g = Environment.pick(new Vector3f(p.x, p.y + 100, p.z));
         if (g != null && g.y < water - 15) return new Vector3f(g);
      }
      return null;
   }

   //! A ground point at least 4 above the water near the path, or null.
   static Vector3f dryGround()
   {
      float water = Environment.get().getWaterLevel();
      for (Vector3f p : level().getWaypoints().getPath())
         for (int dx = -60; dx <= 60; dx += 20)
            for (int dz = -60; dz <= 60; dz += 20)
            {
               Vector3f g = Environment.pick(new Vector3f(p.x + dx, p.y + 200, p.z + dz));
               if (g.y > water + 4) return new Vector3f(g);
            }
      return null;
   }

   //! Whether the jetpack has entered the water (its splash flag).
   static boolean splashed() throws ReflectiveOperationException
   {
      java.lang.reflect.Field f = JetPack.class.getDeclaredField("waterSplashed");
      f.setAccessible(true);
      return f.getBoolean(jetpack());
   }

   //! The pyramids LevelPlan put into the island's collision scene (shapes that hand hits on).
   static int pyramidCount()
   {
      int n = 0;
      for (com.fentaria.scene.Node c : Environment.get().getCollisionComponent().getRoot().children)
         if (c instanceof com.fentaria.scene.ShapeNode && ((com.fentaria.scene.ShapeNode) c).hitProcessor != null) n++;
      return n;
   }

   //! Everything in the island's collision scene (the terrain and the ramps).
   static int collisionShapes()
   {
      return Environment.get().getCollisionComponent().getRoot().children.size();
   }

   static com.ci.pvl.levels.LevelPlan.Landmark landmark(com.ci.pvl.levels.LevelPlan.Landmark.LandmarkType type, int runway)
   {
      com.ci.pvl.levels.LevelPlan.Landmark l = new com.ci.pvl.levels.LevelPlan.Landmark();
      l.type = type;
      l.runway = runway;
      return l;
   }

   static Level level()
   {
      return PvL.getLevel();
   }

   static JetPack jetpack()
   {
      return PvL.getLevel().getJetPack();
   }

   //! The top of the jetpack (where it catches rings).
   static Vector3f position()
   {
      return new Vector3f(jetpack().getJetPackDriver().topHandle.currentPosition);
   }

   //! Moves the whole jetpack (body particles and drive handle, at rest) so its top is at p.
   static void moveTo(Vector3f p)
   {
      Vector3f d = new Vector3f(p);
      d.sub(jetpack().getJetPackDriver().topHandle.currentPosition);
      ParticleBody body = jetpack().getBody();
      for (int i = 0; i < body.particles.size(); i++)
         move(body.particles.get(i), d);
      move(jetpack().getJetPackDriver().driveHandle, d);
   }

   private static void move(VerletParticle v, Vector3f d)
   {
      v.currentPosition.add(d);
      v.previousPosition.set(v.currentPosition);
   }

   //! The level's game objects of a type, under the given entity (recursively).
   static <T> List<T> find(Entity root, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
      collect(root, type, found);
      return found;
   }

   private static <T> void collect(Entity e, Class<T> type, List<T> found)
   {
      if (e.gameComponent != null)
      {
         GameObject o = e.gameComponent.getGameObject();
         if (type.isInstance(o)) found.add(type.cast(o));
      }
      for (int i = 0; i < e.subEntityCount(); i++)
         collect(e.getEntity(i), type, found);
   }

   //! The blue rings (plain buoys) still holding their balloon, in path order.
   static List<Buoy> blueRings()
   {
      List<Buoy> rings = new ArrayList<Buoy>();
      for (Buoy b : find(level().getWaypoints().getEntity(), Buoy.class))
         if (!b.getConfiguration().stopper && !b.getConfiguration().isExtra() && b.getBalloon().getEntity().isEnabled())
            rings.add(b);
      return rings;
   }

   //! Where the jetpack catches the ring of a buoy (as JetPack.checkLifeSaverBounds sees it).
   static Vector3f ringPoint(Buoy b)
   {
      Vector3f p = new Vector3f(b.getBalloonParticle().currentPosition);
      if (b.getConfiguration().lmark.surface)
         p.y = Environment.get().getWaterLevel() - b.getConfiguration().lmark.surfaceDepth;
      return p;
   }

   static String describe(Buoy b)
   {
      return "ring at path " + b.getPathIndex() + " point " + ringPoint(b) + " jetpack " + position() + " radius "
         + b.getBalloonParticle().radius + " floats " + b.getConfiguration().floatsOnWater + " surface "
         + b.getConfiguration().lmark.surface + " released " + b.isTriggeredReleaseTimer() + " water "
         + Environment.get().getWaterLevel() + " buoy " + b.getEntity().collisionComponent.getBoundingSphere().center;
   }

   /**
    * Holds the jetpack at the ring of b for up to n frames (the game's own collision code
    * catches it); true when the ring popped.
    */
   boolean catchRing(Buoy b, int n) throws InterruptedException
   {
      for (int i = 0; i < n && b.getBalloon().getEntity().isEnabled(); i++)
      {
         moveTo(ringPoint(b));
         device.frames(1);
      }
      return !b.getBalloon().getEntity().isEnabled();
   }
}
