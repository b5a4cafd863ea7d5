/*
 * Keeps an ordered list of menu buttons for step-by-step navigation with a highlight (additive
 * look) on the current one. The current index is -1 when nothing is selected. firstButton is where
 * navigation starts and moves to the last pressed button, and firstButtonOriginal lets
 * resetFirstButton restore it.
 */
package com.ci.pvl.input;

import com.fentaria.cosmic.UI.CosmicUIButton;

import java.util.ArrayList;
import java.util.List;

public class MenuNavigation
{
   List<CosmicUIButton>     buttons = new ArrayList<>();
   int                      currentButton = -1;
   int                      firstButton   = 0;
   int                      firstButtonOriginal = 0;

   public CosmicUIButton getCurrentButton()
   {
      // Out-of-range indexes, including -1 and indexes past either end, give null, which
      // selectButton uses to stop at the list ends.
      return currentButton>=0 && currentButton<buttons.size() ?  buttons.get( currentButton ) : null;
   }

   public void unselectCurrentButton()
   {
      CosmicUIButton button = getCurrentButton();

      if( button!=null )
         button.getButton().setLookAdditive( false );

      currentButton = -1;
   }

   /**
    * Moves the highlight; if the index is out of range or its button is hidden, the previous
    * selection and highlight are restored. With three buttons and current 2, selecting 3 returns
    * null and keeps 2, so navigation does not wrap, and a hidden neighbor blocks the step.
    */
   public CosmicUIButton selectButton( int index )
   {
      final int prevSel = this.currentButton;

      unselectCurrentButton();

      this.currentButton=index;

      CosmicUIButton newSelectedButton = getCurrentButton();
      if( newSelectedButton!=null && newSelectedButton.getButton().isVisible() )
      {
         System.out.println("Selected button: "+index+" - "+newSelectedButton.name);
         newSelectedButton.getButton().setLookAdditive( true );
      }
      else
      {
         currentButton = prevSel;
         if( currentButton!=-1 )
            getCurrentButton().getButton().setLookAdditive( true );
      }

      return newSelectedButton;
   }

   public void pressCurrentButton()
   {
      System.out.println("Press current button: "+currentButton);
      CosmicUIButton current = getCurrentButton();
      // With no selection the first press only selects firstButton; a second press activates it.
      if( currentButton!=-1 && current.getButton().isVisible() )
      {
         current.getButton().processPressed();
         current.getButton().processReleased();

         // Re-apply the toggle state of a toggle button
         if( current.getButton().isToggleButton() )
            current.getButton().setToggleOn( current.getButton().isToggleOn() );

         // The pressed button becomes the next starting point, and the highlight is cleared.
         firstButton = currentButton;

         unselectCurrentButton();
      }
      else
      {
         selectButton( firstButton );
      }
   }

   public void navigateToNextButton()
   {
      if( currentButton==-1 )
         selectButton( firstButton );
      else
         selectButton( currentButton+1 );
   }

   public void navigateToPrevButton()
   {
      if( currentButton==-1 )
         selectButton( firstButton );
      else
         selectButton( currentButton-1 );
   }

   public List<CosmicUIButton> getButtons()
   {
      return buttons;
   }

   public int getFirstButton()
   {
      return firstButton;
   }

   public int getFirstButtonOriginal()
   {
      return firstButtonOriginal;
   }

   /**
    * Sets both the starting point and the value that resetFirstButton restores.
    */
   public void setFirstButton( int firstButton )
   {
      this.firstButton = firstButton;
      this.firstButtonOriginal = firstButton;
   }

   public void resetFirstButton()
   {
      this.firstButton = this.firstButtonOriginal;
   }

   public int getCurrentButtonIndex()
   {
      return currentButton;
   }
}
