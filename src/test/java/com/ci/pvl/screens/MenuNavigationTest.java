/*
 * Tests MenuNavigation against a three-button menu that is built fresh before each test: buy, play
 * and the toggle sound, with play (index 1) as the start button. Each button's listener records
 * its name and event id in events, so a test can check which button is current, which ones fired
 * and in what order. The tests cover a first press that only selects and a second that fires,
 * stopping at the ends, skipping a hidden button, and a start index that follows the last pressed
 * button until it is reset.
 */
package com.ci.pvl.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ci.pvl.input.MenuNavigation;
import com.fentaria.cosmic.UI.CosmicUIButton;
import com.fentaria.cosmic.UI.UIButton;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the menus' key and controller navigation (G17) rests on: a first press only selects,
 * a second one fires the button; no wrap; a hidden button is not selected; the last pressed button
 * is where the next navigation starts until it is reset.
 */
public class MenuNavigationTest
{
   MenuNavigation nav = new MenuNavigation();
   CosmicUIButton buy, play, sound;
   /**
    * Every listener appends here; one fired button adds two entries, as in "play1, play2", so an
    * empty list means nothing fired.
    */
   List<String> events = new ArrayList<String>();

   @Before
   public void menu()
   {
      buy = button("buy", false);
      play = button("play", false);
      sound = button("sound", true);
      nav.getButtons().add(buy);
      nav.getButtons().add(play);
      nav.getButtons().add(sound);
      // Index 1 is play, so the first press or step lands on play rather than on buy at index 0.
      nav.setFirstButton(1);
   }

   private CosmicUIButton button(final String name, boolean toggle)
   {
      CosmicUIButton b = new CosmicUIButton(name);
      b.buttonToggle = toggle;
      b.initialize();
      b.getButton().addListener(new UIButton.UIButtonListener()
      {
         public void processEvent(UIButton.UIButtonEvent ae)
         {
            events.add(name + ae.id);
         }
      });
      return b;
   }

   @Test
   public void aFirstPressSelectsTheStartButtonAndASecondFiresIt()
   {
      nav.pressCurrentButton();
      assertSame(play, nav.getCurrentButton());
      assertTrue(events.isEmpty());
      nav.pressCurrentButton();
      assertEquals("[play1, play2]", events.toString());
      assertNull("a fired button is let go", nav.getCurrentButton());
   }

   @Test
   public void stepsStartAtTheStartButtonAndStopAtTheEnds()
   {
      nav.navigateToPrevButton();
      assertSame(play, nav.getCurrentButton());
      nav.navigateToPrevButton();
      nav.navigateToPrevButton();
      assertSame("no wrap at the start", buy, nav.getCurrentButton());
      nav.navigateToNextButton();
      nav.navigateToNextButton();
      nav.navigateToNextButton();
      assertSame("no wrap at the end", sound, nav.getCurrentButton());
      assertTrue(events.isEmpty());
   }

   @Test
   public void aHiddenButtonIsNotSelectedNorFired()
   {
      buy.getButton().setVisible(false);
      nav.navigateToNextButton();
      nav.navigateToPrevButton();
      assertSame("the selection stays before a hidden button", play, nav.getCurrentButton());
      // Index 7 lies past the three buttons (0 to 2), so the selection does not move.
      nav.selectButton(7);
      assertSame("an index out of range keeps it too", play, nav.getCurrentButton());
      nav.unselectCurrentButton();
      // Buy is still hidden, so starting at index 0 lets neither press select or fire anything.
      nav.setFirstButton(0);
      nav.pressCurrentButton();
      nav.pressCurrentButton();
      assertTrue(events.isEmpty());
   }

   @Test
   public void aFiredToggleFlipsAndTheNextStepStartsThereUntilReset()
   {
      nav.navigateToNextButton();
      nav.navigateToNextButton();
      nav.pressCurrentButton();
      assertTrue("the toggle flipped", sound.getButton().isToggleOn());
      // Firing sound moved the start index from 1 to its own index, 2.
      assertEquals(2, nav.getFirstButton());
      nav.navigateToPrevButton();
      assertSame("navigation starts from the last pressed button", sound, nav.getCurrentButton());
      nav.unselectCurrentButton();
      // This restores the index given to setFirstButton(1), so the next two presses select and
      // fire play, not sound.
      nav.resetFirstButton();
      assertEquals(1, nav.getFirstButton());
      assertEquals(1, nav.getFirstButtonOriginal());
      nav.pressCurrentButton();
      nav.pressCurrentButton();
      assertTrue("sound was not pressed again", sound.getButton().isToggleOn());
      assertEquals("[sound1, sound2, play1, play2]", events.toString());
   }
}
