/*
 * Writes the game's placeholder images and bitmap font under src/main/resources. main lists every
 * asset and routes it through pair, button, opaque or shape. Each of these draws on an antialiased
 * Graphics2D from graphics(), may add a centred label through word(), and saves through write().
 * font() renders printable ASCII onto one page and writes a matching .fnt text file. Both word()
 * and font() load the TrueType file at FONT, so the run fails at the first label if that file is
 * absent.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder art: one plain solid shape per image, in colours that tell things and a
 * control's states apart, with a word on each button; and the bitmap font textures/trebuchet.fnt +
 * textures/trebuchet_00.png, a copy of this machine's DejaVu Sans in the .fnt layout FontData reads.
 * Run from the project root: java tools/MakeArt.java
 */
public class MakeArt
{
   /**
    * A relative prefix, so output lands in the right place only when the working directory is the
    * project root.
    */
   static final String ROOT = "src/main/resources/";
   /**
    * Loaded again by every word() call and once by font(); Font.createFont throws if the file is
    * missing.
    */
   static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

   // shape names
   static final int RECT = 0, CIRCLE = 1, RING = 2, TRIANGLE = 3, ARROW = 4, STAR = 5;

   /**
    * Each call overwrites any existing file at its path; images written before a failure stay on
    * disk.
    */
   public static void main(String[] args) throws Exception
   {
      // --- textures the game's props and particles use (transparent around the shape)
      shape("textures/GuideArrow.png", 64, 64, ARROW, 0xFFFFD800, null);
      shape("textures/buoyBoom.png", 64, 64, CIRCLE, 0xFF40A0FF, null);
      shape("textures/flower2alphaRed.png", 64, 64, CIRCLE, 0xFFE02020, null);
      shape("textures/Rope.png", 16, 64, RECT, 0xFFB08040, null);
      shape("textures/RopePop.png", 32, 32, STAR, 0xFFD0A060, null);
      // Colours are ARGB ints; shape keeps the alpha byte, so 0xC0 gives smoke and splashes a
      // partly see-through fill.
      shape("textures/smoke.png", 64, 64, CIRCLE, 0xC0808080, null);
      shape("textures/MineEXP1.png", 64, 64, STAR, 0xFFFF7000, null);
      shape("textures/WaterSplash.png", 64, 64, CIRCLE, 0xC0C0F0FF, null);
      shape("textures/berry.png", 32, 32, RING, 0xFFA0E0FF, null);
      shape("textures/star.png", 32, 32, STAR, 0xFFFFFF40, null);
      shape("textures/dots.png", 32, 32, CIRCLE, 0xFFFFFFFF, null);
      shape("textures/jet2.png", 32, 64, TRIANGLE, 0xFFE0F8FF, null);
      shape("textures/Sam-Juan-back.png", 32, 64, TRIANGLE, 0xFFFFA0F0, null);
      shape("textures/buoy3.png", 64, 64, RECT, 0xFF2060FF, null);
      shape("textures/lifeSaverBlack.png", 64, 64, RECT, 0xFF303030, null);
      shape("textures/berryOrig.png", 64, 64, CIRCLE, 0xFF40C0FF, null);
      shape("textures/berryRed.png", 64, 64, CIRCLE, 0xFFFF3030, null);
      shape("textures/berryGreen.png", 64, 64, CIRCLE, 0xFF30E040, null);
      shape("textures/umbrella.png", 64, 64, RECT, 0xFFF0E040, null);
      shape("textures/umbrellaBlue.png", 64, 64, RECT, 0xFF3050F0, null);
      shape("textures/umbrellaMulti.png", 64, 64, RECT, 0xFFE040C0, null);
      shape("textures/greenpyramid3.png", 64, 64, RECT, 0xFF20C060, null);
      shape("textures/WoodALPHA.png", 64, 64, RECT, 0xFF8B5A2B, null);
      // opaque fills an RGB image whose Color drops the alpha byte, so the whole texture is solid.
      opaque("textures/Rock.jpg", 64, 64, 0xFF707070);
      shape("textures/splashscreen.png", 256, 128, RECT, 0xFF0A3A6A, "Bermuda Dash");

      // --- the island look
      opaque("environment/BlueSky1.png", 64, 64, 0xFF80C0FF);
      opaque("environment/DawnSky.png", 64, 64, 0xFFF0A070);
      opaque("environment/FogSky.png", 64, 64, 0xFFB0B8C0);
      opaque("environment/NightSky.png", 64, 64, 0xFF101840);
      opaque("environment/sky1024-2.jpg", 64, 64, 0xFF70B0F0);
      opaque("environment/water.jpg", 64, 64, 0xFF1060A0);
      opaque("environment/Detail.jpg", 64, 64, 0xFFC0C0C0);
      opaque("environment/water2.jpg", 64, 64, 0xFF2080C0);
      opaque("environment/lava.jpg", 64, 64, 0xFFE04010);
      shape("environment/PathAssist2.png", 64, 64, RECT, 0xFFFFF080, null);
      shape("environment/seaoats.png", 64, 64, TRIANGLE, 0xFFD8C878, null);
      shape("environment/LowPalms.png", 64, 64, TRIANGLE, 0xFF308030, null);
      shape("environment/palmtree.png", 64, 64, TRIANGLE, 0xFF206020, null);
      shape("environment/agave.png", 64, 64, TRIANGLE, 0xFF70A080, null);
      shape("environment/coral.png", 64, 64, RECT, 0xFFFF8070, null);

      // --- model textures (named by the .csg, the .dae and the tentacle configuration)
      opaque("models/csg/Relay.png", 64, 64, 0xFFE06010);
      opaque("models/csg/Tentacle.png", 64, 64, 0xFF9040A0);
      opaque("models/dae/waterguy.png", 64, 64, 0xFFF0C090);

      // --- HUD (textures/ui); a button's pressed or toggled look differs in colour
      for (int n = 1; n <= 9; n++)
         button("textures/ui/IslandSelect_" + n + ".png", CIRCLE, 0xFF20A040, "Level " + n);
      button("textures/ui/IslandSelect_Locked.png", CIRCLE, 0xFF606060, "Locked");
      shape("textures/ui/Gauge.png", 128, 32, RING, 0xFFFFFFFF, null);
      shape("textures/ui/Gauge_Water.png", 128, 32, RECT, 0xFF2090FF, null);
      opaque("textures/ui/helpScreenMogaPocket.jpg", 256, 128, 0xFF304050, "MOGA: A flies, stick steers");
      pair("Play", CIRCLE, 0xFF20A040, 0xFF107020, "Play", "Play");
      pair("Buy", CIRCLE, 0xFFE0A000, 0xFFA07000, "Buy", "Buy");
      pair("Random", CIRCLE, 0xFF8040C0, 0xFFC080FF, "Random", "Random On");
      pair("Pause", CIRCLE, 0xFF3060C0, 0xFF1030A0, "Pause", "Resume");
      // The Pad looks have no word and half-alpha fills.
      pair("Pad", CIRCLE, 0x80404040, 0x80606060, null, null);
      shape("textures/ui/PadCrown.png", 64, 64, CIRCLE, 0xC0FFFFFF, null);
      pair("Fly", CIRCLE, 0xFFE03030, 0xFFFF8080, "Fly", "Fly");
      pair("Menu", RECT, 0xFF3080C0, 0xFF105080, "Menu", "Menu");
      pair("Restart", RECT, 0xFFC06020, 0xFF804010, "Restart", "Restart");
      pair("Next", RECT, 0xFF20A040, 0xFF107020, "Next", "Next");
      pair("Info", CIRCLE, 0xFF2090A0, 0xFF106070, "Info", "Info");
      pair("Levels", RECT, 0xFF3080C0, 0xFF105080, "Levels", "Levels");
      pair("Sound", CIRCLE, 0xFF30A0E0, 0xFF606060, "Sound", "Sound Off");
      pair("Music", CIRCLE, 0xFF30A0E0, 0xFF606060, "Music", "Music Off");
      shape("textures/ui/PointIcon.png", 64, 64, RING, 0xFF2060FF, null);
      shape("textures/ui/BubbleIcon.png", 64, 64, CIRCLE, 0xFFA0E0FF, null);
      opaque("textures/ui/LevelSelectBackground.png", 128, 64, 0xFF0A4A7A);
      opaque("textures/ui/WaterCurtain.png", 64, 64, 0xFF1070B0);
      // With a fully transparent colour only the label shows; word() treats alpha 0 as dark, so
      // the text is white with a black outline.
      shape("textures/ui/Loading.png", 256, 64, RECT, 0x00000000, "Loading");
      shape("textures/ui/MenuTitle.png", 256, 64, RECT, 0xFF0A3A6A, "Bermuda Dash");
      opaque("textures/ui/StatsBackground.png", 128, 128, 0xFF203040);
      for (int n = 1; n <= 4; n++)
         opaque("textures/ui/Intro" + n + ".png", 256, 128, 0xFF104060 + n * 0x101000, "Intro " + n);
      button("textures/ui/HelpScreen1.png", RECT, 0xFF305070, "Pad moves, Fly lifts");
      button("textures/ui/HelpScreen2.png", RECT, 0xFF305070, "Rings, then the vortex");

      font("textures/trebuchet");
   }

   //! A button look and its pressed look, under textures/ui/<name>.png and <name>_Pressed.png.
   static void pair(String name, int kind, int color, int pressedColor, String word, String pressedWord) throws Exception
   {
      // The pressed look shares the shape and size and differs only in colour and, optionally, in
      // word.
      shape("textures/ui/" + name + ".png", 128, 128, kind, color, word);
      shape("textures/ui/" + name + "_Pressed.png", 128, 128, kind, pressedColor, pressedWord);
   }

   static void button(String path, int kind, int color, String word) throws Exception
   {
      shape(path, 128, 128, kind, color, word);
   }

   static void opaque(String path, int w, int h, int color) throws Exception
   {
      opaque(path, w, h, color, null);
   }

   static void opaque(String path, int w, int h, int color, String word) throws Exception
   {
      // TYPE_INT_RGB has no alpha channel, so the same path can be written as JPEG.
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = graphics(img);
      g.setColor(new Color(color));
      g.fillRect(0, 0, w, h);
      word(g, w, h, word, color);
      write(img, path);
   }

   static void shape(String path, int w, int h, int kind, int color, String word) throws Exception
   {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = graphics(img);
      g.setColor(new Color(color, true));
      // The margin is a sixteenth of the shorter side and at least 1: 64 gives 4, 32 gives 2, and
      // 16 by 64 gives 1.
      int m = Math.max(1, Math.min(w, h) / 16);
      switch (kind)
      {
         case RECT: g.fillRect(m, m, w - 2 * m, h - 2 * m); break;
         case CIRCLE: g.fill(new Ellipse2D.Float(m, m, w - 2 * m, h - 2 * m)); break;
         case RING:
            // The stroke is a sixth of the shorter side and the ellipse is inset by an eighth, so
            // half the stroke (a twelfth) stays inside the image; for 128 by 32 that is a 5.33 px
            // stroke inset 4 px.
            g.setStroke(new BasicStroke(Math.min(w, h) / 6f));
            g.draw(new Ellipse2D.Float(Math.min(w, h) / 8f, Math.min(w, h) / 8f, w - Math.min(w, h) / 4f, h - Math.min(w, h) / 4f));
            break;
         // The apex is at the top centre and the base runs along the bottom margin.
         case TRIANGLE: g.fill(poly(new float[] { w / 2f, m, w - m, h - m, m, h - m })); break;
         // In image coordinates y grows downward, so the tip at h - m points down, the head spans
         // y from h/3 to the tip, and the shaft runs from the top margin to h/3 between 0.35w and
         // 0.65w.
         case ARROW: g.fill(poly(new float[] { w / 2f, h - m, w - m, h / 3f, w * 0.65f, h / 3f, w * 0.65f, m,
               w * 0.35f, m, w * 0.35f, h / 3f, m, h / 3f })); break;
         case STAR:
         {
            float[] p = new float[20];
            for (int i = 0; i < 10; i++)
            {
               // Ten vertices 36 degrees apart start at -90 degrees, which is straight up when y
               // grows downward.
               double a = Math.PI * i / 5 - Math.PI / 2;
               // Even vertices are outer points and odd ones inner notches: on a 64 px image the
               // radii are 30.72 and 12.8.
               float r = (i % 2 == 0 ? 0.48f : 0.2f) * Math.min(w, h);
               p[2 * i] = (float) (w / 2f + r * Math.cos(a));
               p[2 * i + 1] = (float) (h / 2f + r * Math.sin(a));
            }
            g.fill(poly(p));
            break;
         }
      }
      // The label is drawn over the shape, with the shape's colour deciding its contrast.
      word(g, w, h, word, color);
      write(img, path);
   }

   static Path2D poly(float[] xy)
   {
      Path2D p = new Path2D.Float();
      p.moveTo(xy[0], xy[1]);
      for (int i = 2; i < xy.length; i += 2)
         p.lineTo(xy[i], xy[i + 1]);
      p.closePath();
      return p;
   }

   //! Centred word, black on light colours and white on dark ones, with a contrasting outline.
   static void word(Graphics2D g, int w, int h, String word, int background) throws Exception
   {
      if (word == null)
         return;
      int r = (background >> 16) & 255, gr = (background >> 8) & 255, b = background & 255;
      // Weighted brightness 299:587:114 must exceed 140 and alpha must exceed 0x80. For Buy,
      // 0xFFE0A000 gives 160, so it is light and gets black text; for Play, 0xFF20A040 gives 110,
      // so it is dark and gets white text.
      boolean light = (r * 299 + gr * 587 + b * 114) / 1000 > 140 && ((background >>> 24) > 0x80);
      // The height caps size at a quarter of h, and width shares 1.6w among at least four
      // characters. On 128 px, "Level 1" gives 29.26, "Fly" is capped at 32, and "Rings, then the
      // vortex" gives 9.3.
      float size = Math.min(h / 4f, 1.6f * w / Math.max(4, word.length()));
      Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont(size);
      FontMetrics fm = g.getFontMetrics(font);
      GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), word);
      // x centres the advance width; y centres the line box and then moves down by the ascent to
      // reach the baseline the outline is placed on.
      float x = (w - fm.stringWidth(word)) / 2f, y = (h - fm.getHeight()) / 2f + fm.getAscent();
      java.awt.Shape outline = gv.getOutline(x, y);
      // The stroke is drawn first and the fill over it, so only the outer half of the contrasting
      // outline shows.
      g.setStroke(new BasicStroke(Math.max(2f, size / 8f)));
      g.setColor(light ? Color.WHITE : Color.BLACK);
      g.draw(outline);
      g.setColor(light ? Color.BLACK : Color.WHITE);
      g.fill(outline);
   }

   static Graphics2D graphics(BufferedImage img)
   {
      Graphics2D g = img.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      return g;
   }

   static void write(BufferedImage img, String path) throws Exception
   {
      File f = new File(ROOT + path);
      // Creates any missing resource folders.
      f.getParentFile().mkdirs();
      // The format follows the extension; every .jpg path in main goes through opaque, whose
      // images carry no alpha.
      String fmt = path.endsWith(".jpg") ? "jpg" : "png";
      if (!ImageIO.write(img, fmt, f))
         throw new IllegalStateException("no writer for " + path);
   }

   /**
    * The font page: printable ASCII in a 256x256 image, 32 px rows (the line height
    * TextParticleGroup uses), white glyphs on transparent; and the .fnt that places each glyph.
    */
   static void font(String base) throws Exception
   {
      BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = graphics(img);
      Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont(22f);
      g.setFont(font);
      g.setColor(Color.WHITE);
      FontMetrics fm = g.getFontMetrics();
      StringBuilder fnt = new StringBuilder();
      // lineHeight 32 matches the row step below, base is the font's ascent, and the 95 chars are
      // codes 32 to 126.
      fnt.append("info face=\"Trebuchet\" size=22\ncommon lineHeight=32 base=").append(fm.getAscent())
            .append(" scaleW=256 scaleH=256 pages=1\npage id=0 file=\"trebuchet_00.png\"\nchars count=95\n");
      int x = 0, y = 0;
      for (char c = 32; c < 127; c++)
      {
         int cw = fm.charWidth(c);
         // A glyph that, with its 1 px gap, would pass x = 256 starts a new row 32 px lower.
         if (x + cw + 1 > 256)
         {
            x = 0;
            y += 32;
         }
         // The baseline is at row top plus ascent, so each glyph sits inside its 32 px cell.
         g.drawString(String.valueOf(c), x, y + fm.getAscent());
         // Each entry covers the glyph's full 32 px cell with zero offsets, and advances the
         // cursor by exactly its pixel width.
         fnt.append("char id=").append((int) c).append(" x=").append(x).append(" y=").append(y)
               .append(" width=").append(cw).append(" height=32 xoffset=0 yoffset=0 xadvance=").append(cw)
               .append(" page=0 chnl=15\n");
         x += cw + 1;
      }
      write(img, base + "_00.png");
      // try-with-resources closes the writer, flushing the UTF-8 text, even if printing fails.
      try (PrintWriter out = new PrintWriter(ROOT + base + ".fnt", "UTF-8"))
      {
         out.print(fnt);
      }
   }
}
