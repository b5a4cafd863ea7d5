/*
 * Base type whose update hook does nothing unless a subclass overrides it.
 */
package com.fentaria.jist3d.util;

public class Updatable {
  public void update() {
  }
  
}
