/*
 * Activity that initializes the render manager, prepares an EnvironmentDemo's managers, and shows
 * it in a GLDisplay as the content view.
 */
package com.fentaria;

import android.os.Bundle;

import com.fentaria.app.EnvironmentDemo;

public class CosmicIsland extends CosmicEngine
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Cosmic.initializeRenderManager();
    
    AppBase app = new EnvironmentDemo();
    app.initializeManagers();
    glDisplay = new GLDisplay(this, app);
    setContentView(glDisplay);
  }
}
