package com.fentaria.scene.particles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentaria.Cosmic;
import com.fentaria.cosmic.animation.SpriteAnimation;
import com.fentaria.cosmic.animation.SpriteAnimationCapsule;
import com.fentaria.cosmic.animation.SpriteAnimationFrame;
import com.fentaria.game.ParticleSystemFactory;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.SceneInstanceText;
import com.fentaria.tools.CosmicResource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Particle jobs as their callers drive them: the factory's group types and the game's effect
 * presets, bitmap text laid out from the game's font, and sprite animations loaded from a capsule
 * onto 2D particles.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticleTextSpriteJobsTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void assets()
   {
      CosmicResource.loaderClass = assets.JarLoader.class;
      Cosmic.initializeRenderManager();
   }

   @Test
   public void factoryTypesAndEffectPresetsEmitOverTheirFrames()
   {
      Class<?>[] types = { ParticleGroup.class, ParticleGroupQuad.class, ParticleGroupStrip.class, ParticleGroupShape.class,
         ParticleGroupSprite.class, ParticleGroupTriangle.class, ParticleGroupTriangle.class, TextParticleGroup.class,
         ParticleGroupSprite2D.class };
      for (int type = 0; type < types.length; type++)
         assertSame(types[type], ParticleGroupFactory.makeParticleGroup(type).getClass());
      // an unknown type is a plain group keeping its number
      assertEquals(99, ParticleGroupFactory.makeParticleGroup(false, 99).type);

      // the mine's blast: a burst at the blast point that grows and goes back to the pool
      ParticleGroup blast = ParticleSystemFactory.makeExplosionParticleFX2();
      blast.emitLocation.set(3, 4, 5);
      blast.start();
      for (int i = 0; i < 8; i++)
         blast.emitParticle();
      blast.preDraw(null);
      int live = blast.liveList.getCount();
      assertTrue(live > 0);
      for (int i = 0; i < 300; i++)
         blast.preDraw(null);
      assertEquals(0, blast.liveList.getCount());

      // the jet's water stream emits by itself from its emitter matrix
      Matrix nozzle = new Matrix();
      nozzle.setTranslation(0, 10, 0);
      ParticleGroup jet = ParticleSystemFactory.makeJetFXWater(1, 2, nozzle, 0);
      jet.start();
      for (int i = 0; i < 10; i++)
         jet.preDraw(null);
      assertTrue(jet.liveList.getCount() > 0);
   }

   @Test
   public void textIsLaidOutFromTheFontPageByPageAndWraps() throws Exception
   {
      FontData font = FontData.loadFontFile("textures/trebuchet.fnt");
      TextParticleGroup text = (TextParticleGroup) ParticleGroupFactory.makeParticleGroup(ParticleGroupFactory.TEXT);
      text.initialize(64);
      text.setFont("textures/trebuchet.fnt", font);
      assertEquals(2, text.setText("Hi"));
      // 'H' at the line start, 'i' one advance further, each quad centred on its glyph (in
      // 1/256 units) with the glyph's place on the font page as UVs; quads go last glyph first
      FontDataChar h = font.charTable['H'], i = font.charTable['i'];
      float[] v = text.vertexArray.data;
      assertEquals((h.xoffset + h.width / 2f) / 256f, (v[12] + v[18]) / 2, 1e-5f);
      assertEquals((h.xadvance + i.xoffset + i.width / 2f) / 256f, (v[0] + v[6]) / 2, 1e-5f);
      assertEquals(-(h.yoffset + h.height / 2f) / 256f, (v[13] + v[16]) / 2, 1e-5f);
      assertEquals(h.x / 256f, text.uvArray.data[8], 1e-6f);

      // '<' ends a page; the next page starts after it
      assertEquals(3, text.setText("abc<de"));
      assertTrue(text.pageDown());
      assertEquals(2, text.stopCount);
      assertTrue(!text.pageDown());

      // a glyph below the text area is not laid out; the next page starts with it
      text.textAreaHeight = 40;
      assertEquals(2, text.setText("ab\ncd"));
      assertTrue(text.pageDown());
      assertEquals(2, text.stopCount);
      text.textAreaHeight = 480f / 2.0f;

      // a long line wraps inside the text area
      text.textAreaWidth = 100;
      text.setText("wrap this line please");
      float lastGlyphY = text.vertexArray.data[1], firstGlyphY = text.vertexArray.data[(text.stopCount - 1) * 12 + 1];
      assertTrue(lastGlyphY < firstGlyphY);

      // the text scene instance and the HUD label lay their text out the same way
      SceneInstanceText scene = new SceneInstanceText("Title");
      scene.setText("Score");
      scene.resolve();
      assertEquals(1, scene.children.size());
   }

   @Test
   public void aFontFileWithAnIdOutOfRangeIsNotLoaded() throws Exception
   {
      File bad = tmp.newFile("bad.fnt");
      FileOutputStream out = new FileOutputStream(bad);
      out.write(("char id=65 x=0 y=0 width=8 height=32 xoffset=0 yoffset=0 xadvance=8 page=0 chnl=15\n"
         + "char id=300 x=9 y=0 width=10 height=32 xoffset=0 yoffset=0 xadvance=10 page=0 chnl=15\n").getBytes("UTF-8"));
      out.close();
      CosmicResource.loaderClass = null;
      assertNull(FontData.loadFontFile(bad.getPath()));
      TextParticleGroup text = new TextParticleGroup();
      text.initialize(8);
      text.setFontAndLoad(bad.getPath());
      // with no font there is nothing to lay out
      assertEquals(0, text.liveList.getCount());
   }

   @Test
   public void spriteAnimationsFromACapsulePlayOnTwoDParticles() throws Exception
   {
      SpriteAnimationCapsule capsule = new SpriteAnimationCapsule();
      capsule.setImagePath("textures/star.png");
      SpriteAnimation spin = new SpriteAnimation("spin");
      spin.setPlaybackMode(SpriteAnimation.PlaybackMode.Loop);
      ArrayList<SpriteAnimationFrame> frames = new ArrayList<SpriteAnimationFrame>();
      for (int f = 0; f < 2; f++)
      {
         SpriteAnimationFrame frame = new SpriteAnimationFrame();
         frame.getUVs()[0] = f * 0.5f;
         frame.setDuration(0.1f);
         frames.add(frame);
      }
      spin.setFrames(frames);
      capsule.addAnimation(spin);
      File file = new File(tmp.getRoot(), "star.sac");
      SpriteAnimationCapsule.save(capsule, file.getPath());
      SpriteAnimationCapsule loaded = SpriteAnimationCapsule.load(file);
      assertEquals(file.getPath(), loaded.getCapsulePath());
      assertArrayEquals(new String[] { "spin" }, loaded.getAnimationNames());

      ParticleGroupSprite2D sprites = (ParticleGroupSprite2D) ParticleGroupFactory.makeParticleGroup(ParticleGroupFactory.SPRITE_2D);
      sprites.initialize(1);
      sprites.setAnimation(loaded);
      sprites.start();
      Particle p = sprites.emitParticle();
      ParticleGroupSprite2D.playAnimation("spin", p);
      // 0.1 s a frame at 30 frames a second: three draws on each, then it loops
      float[] u = new float[9];
      for (int i = 0; i < u.length; i++)
      {
         sprites.preDraw(null);
         u[i] = sprites.uvArray.data[0];
      }
      assertArrayEquals(new float[] { 0, 0, 0, 0.5f, 0.5f, 0.5f, 0, 0, 0 }, u, 0f);

      // a capsule file holding anything else is refused
      File foreign = new File(tmp.getRoot(), "foreign.sac");
      ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(foreign));
      o.writeObject(new java.text.SimpleDateFormat());
      o.close();
      try
      {
         SpriteAnimationCapsule.load(foreign);
         fail("foreign class");
      }
      catch (RuntimeException expected)
      {
         assertTrue(expected.getCause() instanceof java.io.InvalidClassException);
      }
   }
}
