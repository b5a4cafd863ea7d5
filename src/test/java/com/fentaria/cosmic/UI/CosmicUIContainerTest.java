/*
 * Builds a small layout tree of containers, a button, labels and an image, writes it with
 * ObjectOutputStream to a temporary file and reads it back with CosmicUIContainer.load, then
 * checks the fields kept, the order find searches in and that set takes over the loaded objects.
 * The second test initializes a nested container, then drives the runtime UIContainer through
 * hiding, an animated pan in, an instant pan out and the notifying and silent instant pans in,
 * stepping every component by hand.
 */
package com.fentaria.cosmic.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Layout trees: written with plain Java serialization, loaded back with CosmicUIContainer.load and
 * searched with find; and the runtime UIContainer passing pans on to its members.
 */
public class CosmicUIContainerTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder	tmp	= new TemporaryFolder();

	/** A small HUD in the shape of ui/PvLHUD.cui: root / game, endGameStats, menu / inner. */
	private static CosmicUIContainer buildLayout()
	{
		CosmicUIContainer hud = new CosmicUIContainer("PvLHUD");

		CosmicUIContainer game = new CosmicUIContainer("game");
		CosmicUIButton pause = new CosmicUIButton("pause");
		pause.buttonTexture = "textures/ui/pause.png";
		pause.buttonTexturePressed = "textures/ui/pause_on.png";
		pause.buttonToggle = true;
		pause.buttonRadius = 0.07f;
		pause.matInPos.set(0.9f, 0.85f, -0.5f);
		pause.matOutPos.set(1.2f, 0.85f, -0.5f);
		pause.matInRot.z = -90f;
		game.addSubComponent(pause);
		// Two labels share the name pointCount, this one under game and one under endGameStats,
		// both at depth 2, so the search order of find decides which is returned.
		CosmicUILabel gamePoints = new CosmicUILabel("pointCount");
		gamePoints.text = "0/0";
		game.addSubComponent(gamePoints);
		hud.addSubComponent(game);

		CosmicUIContainer endGame = new CosmicUIContainer("endGameStats");
		CosmicUILabel endPoints = new CosmicUILabel("pointCount");
		endPoints.text = "end";
		endGame.addSubComponent(endPoints);
		hud.addSubComponent(endGame);

		CosmicUIContainer menu = new CosmicUIContainer("menu");
		CosmicUIContainer inner = new CosmicUIContainer("inner");
		// The sixth argument, 2, is what the test later reads back as matInScaleX.
		inner.addSubComponent(new CosmicUIImage("frame1", "textures/ui/frame1.png", 0, 0, -0.5f, 2, 1, true));
		menu.addSubComponent(inner);
		hud.addSubComponent(menu);

		// A direct child of the root, found at depth 1.
		CosmicUILabel version = new CosmicUILabel("version");
		version.text = "v1";
		hud.addSubComponent(version);
		return hud;
	}

	@Test
	public void layoutSurvivesSaveAndLoadAndIsFoundByName() throws Exception
	{
		File file = tmp.newFile("layout.cui");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		// The whole tree reachable from the root is written as one object graph.
		out.writeObject(buildLayout());
		// Closed before loading so the stream is flushed to the file.
		out.close();

		CosmicUIContainer loaded = CosmicUIContainer.load(file.getAbsolutePath());
		assertEquals("PvLHUD", loaded.name);

		// Depth 3 through two nested containers.
		CosmicUIImage frame = (CosmicUIImage) loaded.find("frame1");
		assertEquals("textures/ui/frame1.png", frame.quadTexture);
		assertEquals(2f, frame.matInScaleX, 0f);

		// Button description kept for GameUI and the joystick pad.
		CosmicUIButton pause = (CosmicUIButton) loaded.find("pause");
		assertTrue(pause.buttonToggle);
		assertEquals(0.07f, pause.buttonRadius, 0f);
		assertEquals("textures/ui/pause_on.png", pause.buttonTexturePressed);
		assertEquals(0.9f, pause.matInPos.x, 0f);
		assertEquals(1.2f, pause.matOutPos.x, 0f);
		assertEquals(-90f, pause.matInRot.z, 0f);
		assertNull("runtime parts are not stored", pause.root);

		// The same name in two containers: a search from the root takes the first at the
		// shallowest depth, a search from a container stays inside it.
		assertEquals("0/0", ((CosmicUILabel) loaded.find("pointCount")).text);
		CosmicUIContainer endGame = (CosmicUIContainer) loaded.find("endGameStats");
		assertEquals("end", ((CosmicUILabel) endGame.find("pointCount")).text);
		assertNull(endGame.find("pause"));

		assertEquals("v1", ((CosmicUILabel) loaded.find("version")).text);
		assertNull(loaded.find("nothing"));
		assertNull("the container's own name is not a match", loaded.find("PvLHUD"));

		// set() takes over the loaded tree, as GameUI does with the engine's HUD container.
		CosmicUIContainer engineHUD = new CosmicUIContainer("CosmicHUD");
		engineHUD.set(loaded);
		// assertSame shows the container shares the loaded component objects rather than holding
		// copies.
		assertSame(frame, engineHUD.find("frame1"));
	}

	private static CosmicUIComponent plain(String name, float inX, float outX)
	{
		// A bare component whose in and out positions differ only in x, so pans show up in the x
		// translation of its root.
		CosmicUIComponent comp = new CosmicUIComponent();
		comp.name = name;
		comp.matInPos.set(inX, 0, -0.5f);
		comp.matOutPos.set(outX, 0, -0.5f);
		return comp;
	}

	private static void step(UIComponent... comps)
	{
		// Ten updates of 0.25, 2.5 in total, each applied to every component passed in; the
		// asserts after the call show this is enough to finish the pan.
		for (int i = 0; i < 10; i++)
			for (UIComponent c : comps)
				c.update(0.25f);
	}

	@Test
	public void containerPansAndHidesItsWholeTree()
	{
		CosmicUIContainer outer = new CosmicUIContainer("outer");
		CosmicUIContainer inner = new CosmicUIContainer("inner");
		CosmicUIComponent a = plain("a", 0.1f, 1.5f);
		CosmicUIComponent b = plain("b", -0.3f, -1.5f);
		inner.addSubComponent(a);
		outer.addSubComponent(inner);
		outer.addSubComponent(b);
		// Creates the runtime UIContainer tree that getContainer returns; the members are checked
		// right after, before any pan.
		outer.initialize();

		UIContainer container = outer.getContainer();
		// Only inner's container and b are direct members; a sits one level down inside inner.
		assertEquals(2, container.components.size());
		assertSame(inner.getContainer(), container.components.get(0));
		assertTrue(a.getComponent().isPannedOut());
		assertEquals(1.5f, a.root.getTransform().getLocalMatrix().getTranslationX(), 1e-5f);

		container.setVisible(false);
		assertFalse(a.getComponent().isVisible());

		// The pan reaches a through the nested inner container as well.
		container.panIn();
		assertTrue("a pan in shows every member", a.getComponent().isVisible() && b.getComponent().isVisible());
		assertTrue(a.getComponent().isPanningIn());
		step(container, inner.getContainer(), a.getComponent(), b.getComponent());
		assertTrue(container.isPannedIn());
		assertTrue(a.getComponent().isPannedIn());
		assertEquals(0.1f, a.root.getTransform().getLocalMatrix().getTranslationX(), 1e-5f);
		assertEquals(-0.3f, b.root.getTransform().getLocalMatrix().getTranslationX(), 1e-5f);

		// Instant: a is back at 1.5 without any update step.
		container.setPannedOut();
		assertTrue(b.getComponent().isPannedOut());
		assertFalse("panned out members are hidden", b.getComponent().isVisible());
		assertFalse(a.getComponent().isVisible());
		assertEquals(1.5f, a.root.getTransform().getLocalMatrix().getTranslationX(), 1e-5f);

		// Each member's own listener sees exactly one done callback from setPannedIn, none from
		// the silent variant.
		final int[] done = new int[1];
		a.getComponent().setListener(new UIComponent.UIComponentDefaultListener(a.getComponent())
		{
			@Override
			public void onPanInDone()
			{
				// super keeps the default handling of the finished pan while the counter records
				// the call.
				super.onPanInDone();
				done[0]++;
			}
		});
		container.setPannedIn();
		assertEquals(1, done[0]);
		assertTrue(a.getComponent().isPannedIn());
		container.setPannedOut();
		container.setPannedIn_dontNotifyListener();
		assertEquals(1, done[0]);
		// Even without the callback, a ends panned in.
		assertTrue(a.getComponent().isPannedIn());
	}
}
