/*
 * GL surface view that is its own renderer: surface creation initializes the render manager and
 * then the app with the GL handle, size changes reshape the viewport, and each frame hands drawing
 * to the render manager. Key, touch and generic motion events are forwarded to InputManager.
 */
package com.fentaria;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentaria.cosmic.RenderComponentManager;
import com.fentaria.input.InputManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLDisplay extends GLSurfaceView implements GLSurfaceView.Renderer
{
  CosmicEngine.AppBase app;

  public GLDisplay(Context context, CosmicEngine.AppBase app)
  {
    super(context);
    // Stores the context globally in Cosmic.context before the renderer is attached.
    Cosmic.context = context;
    this.app = app;
    
    setRenderer(this);
    setFocusableInTouchMode(true);
    requestFocus();
    
    // Asks the view to keep the GL context across pauses, so GL resources need not be rebuilt on
    // resume.
    setPreserveEGLContextOnPause(true);
  }
  
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    // Runs before app.initialize, so the render manager's GL state exists when the app builds its
    // scene.
    RenderComponentManager.inst.getRenderManager().init(gl);
    app.initialize(gl);
  }

  public void onSurfaceChanged(GL10 gl,  int width, int height)
  {
    System.out.println("    SCREEN SIZE :            width : " + width + "       height: " + height);
    RenderComponentManager.inst.reshape(gl, 0, 0, width, height);
  }

  public void onDrawFrame(GL10 gl)
  {
    RenderComponentManager.inst.getRenderManager().display(gl);
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  { return InputManager.inst.onKeyUp(keyCode, event); }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  { return InputManager.inst.onKeyDown(keyCode, event); }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  { return InputManager.inst.onTouchEvent(event);  }
  
  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event)
  {
    boolean result = InputManager.inst.dispatchGenericMotionEvent(event);
    // Falls back to the default view handling only when InputManager does not consume the event.
    if(!result) result = super.dispatchGenericMotionEvent(event);
    return result;
  }
}
