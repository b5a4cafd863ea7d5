package com.ci.bermudadash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bda.controller.Controller;
import com.ci.pvl.PvL;
import com.ci.pvl.R;
import com.ci.pvl.input.GTServiceImpl;
import com.ci.pvl.input.GameInput;
import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.GLDisplay;
import com.fentaria.audio.impl.MusicService;

/**
 * The game's launcher activity. It builds the game (PvL) with the arguments of the launching
 * intent's "args" extra (for example "-t", "com.ci.pvl.tests.TreeTest" or "-c", "true"), hosts
 * it in a GLDisplay, and holds the game's links to the controllers and the stores.
 */
public class BermudaDash extends CosmicEngine
{
  /**
   * True while the game view is showing; all game input is ignored while it is false.
   */
  public static boolean gameView = false;

  public static Controller mogaController = null;
  public static OuyaBilling ouyaBilling = null;
  public static GoogleBilling googleBilling = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MusicService.song = R.raw.song;

    // A purchase attempt put the menu navigation aside (GameUI.buy); it comes back once the
    // attempt ends, on the main thread after the press that started it, as a store answers.
    final Handler mainThread = new Handler(getMainLooper());
    GoogleBilling.PurchaseListener afterPurchase = new GoogleBilling.PurchaseListener()
    {
      public void onPurchaseFinished(boolean purchased)
      {
        mainThread.post(new Runnable()
        {
          public void run()
          {
            if(PvL.getGameUI() != null) PvL.getGameUI().setPreBuyNav();
          }
        });
      }
    };
    ouyaBilling = new OuyaBilling(afterPurchase);
    googleBilling = new GoogleBilling(afterPurchase);

    mogaController = Controller.getInstance(this);
    mogaController.init();
    mogaController.setListener(new GameInput.MogaControllerListener(mogaController), new Handler());
    startService(new Intent(this, GTServiceImpl.class));

    // The render manager must exist before GLDisplay, whose onSurfaceCreated uses it.
    Cosmic.initializeRenderManager();

    AppBase app = new PvL(getIntent().getStringArrayExtra("args"));
    app.initializeManagers();
    glDisplay = new GLDisplay(this, app);
    // The saved locks decide the HUD's level-selection navigation, so they are loaded before the
    // surface's creation builds it (PvL.init); GLDisplay has just handed the context to Cosmic.
    PvL.loadLevelLocks();
    setContentView(glDisplay);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    gameView = true;
  }

  @Override
  protected void onPause()
  {
    gameView = false;
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    stopService(new Intent(this, GTServiceImpl.class));
    mogaController.exit();
    super.onDestroy();
  }
}
