package com.fentaria;

import com.fentaria.stub.gl.StandInGL;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Hosts an app in a GLDisplay the way CosmicIsland.onCreate does (render manager first, then the
 * app's managers), with no Activity: for a plain CosmicApplication, which no Activity builds. The
 * render thread does not run under Robolectric, so the driver plays it on the GL stand-in (surface
 * created, changed to 1280x720, then frames) and counts the GL calls made.
 */
public class GLDisplayDriver
{
   public final GLDisplay display;
   public final GL11 gl;
   private final Map<String, Integer> calls = new HashMap<String, Integer>();

   public GLDisplayDriver(final CosmicEngine.AppBase app)
   {
      final GL11 standIn = StandInGL.create();
      gl = (GL11) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class, GL10Ext.class,
         GL11.class, GL11Ext.class, GL11ExtensionPack.class }, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
               synchronized (calls)
               {
                  Integer n = calls.get(method.getName());
                  calls.put(method.getName(), n == null ? 1 : n + 1);
               }
               return method.invoke(standIn, args);
            }
         });
      Cosmic.initializeRenderManager();
      app.initializeManagers();
      display = new GLDisplay(RuntimeEnvironment.getApplication(), app);
      display.onSurfaceCreated(gl, null);
      display.onSurfaceChanged(gl, CosmicEngine.SCREEN_WIDTH, CosmicEngine.SCREEN_HEIGHT);
   }

   public void frames(int n)
   {
      for (int i = 0; i < n; i++)
         display.onDrawFrame(gl);
   }

   //! How often the GL call of that name was made so far.
   public int calls(String name)
   {
      synchronized (calls)
      {
         Integer n = calls.get(name);
         return n == null ? 0 : n;
      }
   }
}
