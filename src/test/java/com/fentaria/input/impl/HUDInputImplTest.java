/*
 * Sends synthetic MotionEvents through HUDInputImpl under Robolectric to a single toggle UIButton
 * at HUD (0.5, -0.25) with radius 0.1. The button's listener records each event id it receives.
 * pixelX and pixelY turn HUD coordinates into screen pixels, so each touch lands at a known
 * distance from the button centre. The tests check press and release events, when the toggle
 * flips, the static UIComponent.focus, and that lifting a second finger does not release the
 * button.
 */
package com.fentaria.input.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.UI.HUD;
import com.fentaria.cosmic.UI.UIButton;
import com.fentaria.cosmic.UI.UIComponent;
import com.fentaria.scene.Node;
import com.fentaria.scene.Transform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches go through HUDInputImpl and the HUD to a round toggle button placed off-centre.
 */
@RunWith(RobolectricTestRunner.class)
public class HUDInputImplTest
{
	private static final float	BUTTON_X	= 0.5f;
	private static final float	BUTTON_Y	= -0.25f;
	private static final float	RADIUS		= 0.1f;

	private HUD					hud;
	private HUDInputImpl		input;
	private UIButton			button;
	private final List<Integer>	events		= new ArrayList<Integer>();

	@Before
	public void setUp()
	{
		// focus is static and outlives a test, so a button left holding it by an earlier test is
		// cleared first.
		UIComponent.focus = null;
		hud = new HUD();
		input = new HUDInputImpl(hud);

		Node node = new Node("toggle", new Transform());
		// The translation in the node's local matrix is the button's centre in HUD coordinates,
		// which the touch positions below aim at.
		node.getTransform().getLocalMatrix().setTranslation(BUTTON_X, BUTTON_Y, 0);
		button = new UIButton(node, UIButton.NOTEXTURE);
		button.setRadius(RADIUS);
		button.setToggleButton(true);
		button.addListener(new UIButton.UIButtonListener()
		{
			@Override
			public void processEvent(UIButton.UIButtonEvent ae)
			{
				events.add(ae.id);
			}
		});
		hud.addComponent(button);
	}

	/** Inverse of HUD.getHUDPosition: HUD x to screen pixels. */
	private static float pixelX(float hudX)
	{
		// HUD x of 0 gives SCREEN_WIDTH / 2, and hudExtentsX / getWidthModifier() gives 0.5 + 0.5
		// = 1, the right edge.
		return (hudX / (HUD.hudExtentsX * 2 * (1 / HUD.getWidthModifier())) + 0.5f) * CosmicEngine.SCREEN_WIDTH;
	}

	/** Inverse of HUD.getHUDPosition: HUD y to screen pixels (y grows downwards). */
	private static float pixelY(float hudY)
	{
		// HUD y of 0 gives the middle row and hudExtentsY gives pixel 0, the top. BUTTON_Y of
		// -0.25 therefore lands below the middle.
		return (0.5f - hudY / (2 * HUD.hudExtentsY)) * CosmicEngine.SCREEN_HEIGHT;
	}

	private void touch(int action, float x, float y)
	{
		// A single-pointer event with zero down and event times and no meta state. It is recycled
		// after dispatch because obtain takes it from a shared pool.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		input.onTouchEvent(ev);
		ev.recycle();
	}

	private void twoFingers(int action, float x0, float y0, float x1, float y1)
	{
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The pointer index in the action's upper bits (1 here) says that the second finger, at
		// (x1, y1), is the one going down or up.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		input.onTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void tapInsideCirclePressesReleasesAndFlipsToggle()
	{
		// Just inside the rim, so the pixel-to-HUD mapping and the radius both matter.
		float x = pixelX(BUTTON_X + RADIUS * 0.9f);
		float y = pixelY(BUTTON_Y);

		touch(MotionEvent.ACTION_DOWN, x, y);
		assertEquals(1, events.size());
		assertEquals(UIButton.UIButtonEvent.PRESSED, (int) events.get(0));
		// The toggle flips on the press, before any release arrives.
		assertTrue(button.isToggleOn());

		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(2, events.size());
		assertEquals(UIButton.UIButtonEvent.RELEASED, (int) events.get(1));
		assertTrue("a release keeps the toggle", button.isToggleOn());
		// A release inside the button gives up focus.
		assertNull(UIComponent.focus);

		// A second tap turns the toggle off again.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(4, events.size());
		assertFalse(button.isToggleOn());
	}

	@Test
	public void tapOutsideCircleOrOnHiddenButtonDoesNothing()
	{
		// At 1.2 times the radius on the same line, the touch is just outside the circle.
		float x = pixelX(BUTTON_X + RADIUS * 1.2f);
		float y = pixelY(BUTTON_Y);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertTrue(events.isEmpty());

		// Hidden, the button ignores even a touch at its exact centre and keeps its toggle off.
		button.setVisible(false);
		touch(MotionEvent.ACTION_DOWN, pixelX(BUTTON_X), pixelY(BUTTON_Y));
		touch(MotionEvent.ACTION_UP, pixelX(BUTTON_X), pixelY(BUTTON_Y));
		assertTrue(events.isEmpty());
		assertFalse(button.isToggleOn());
	}

	@Test
	public void liftingAnotherFingerKeepsTheButtonHeld()
	{
		float bx = pixelX(BUTTON_X);
		float by = pixelY(BUTTON_Y);
		// HUD (-0.5, 0.5) is away from the button, in the upper left.
		float ox = pixelX(-0.5f);
		float oy = pixelY(0.5f);

		touch(MotionEvent.ACTION_DOWN, bx, by);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), bx, by, ox, oy);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), bx, by, ox, oy);
		// Only the first finger's press reached the button; the other finger going down and up
		// produced no event.
		assertEquals(1, events.size());
		// The button keeps focus while the first finger is still down.
		assertEquals(button, UIComponent.focus);

		touch(MotionEvent.ACTION_UP, bx, by);
		assertEquals(2, events.size());
		assertEquals(UIButton.UIButtonEvent.RELEASED, (int) events.get(1));
	}
}
