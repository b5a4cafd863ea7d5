/*
 * Stands in for an OpenGL ES 1.x context through a dynamic proxy. invoke() records the viewport,
 * matrix mode, matrix stacks and enabled capabilities, hands out names from one counter, and
 * answers queries from that state; other calls do nothing.
 */
package com.fentaria.stub.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the GPU driver and its OpenGL ES 1.x renderer, which this machine lacks (no GPU,
 * no EGL surface). create() gives a GL10/GL10Ext/GL11/GL11Ext/GL11ExtensionPack object that
 * accepts every call and draws nothing. It answers what the engine reads back: glGen* fill fresh
 * names, glGetString a plausible driver (its extensions include vertex buffer objects and the
 * matrix palette), glGetIntegerv/glGetFloatv the viewport last set, the matrices of its
 * matrix stacks (mode, load, multiply, push, pop) and sane limits, glIsEnabled the capabilities enabled, glGetError no error.
 */
public final class StandInGL implements InvocationHandler
{
   public static final String VENDOR = "Stand-in";
   public static final String RENDERER = "Stand-in GL (no GPU)";
   public static final String VERSION = "OpenGL ES-CM 1.1";
   public static final String EXTENSIONS = "GL_OES_byte_coordinates GL_OES_fixed_point "
      + "GL_OES_single_precision GL_OES_matrix_get GL_OES_read_format GL_OES_draw_texture "
      + "GL_OES_point_sprite GL_OES_point_size_array GL_OES_matrix_palette "
      + "GL_OES_framebuffer_object GL_OES_texture_npot GL_ARB_vertex_buffer_object";

   private int nextName = 1;
   //! The matrix stacks by matrix mode, each holding at least the current matrix (column-major).
   private final Map<Integer, Deque<float[]>> stacks = new HashMap<Integer, Deque<float[]>>();
   private int matrixMode = GL10.GL_MODELVIEW;
   private final int[] viewport = { 0, 0, 1, 1 };
   private final Set<Integer> enabled = new HashSet<Integer>();

   public static GL11 create()
   {
      return (GL11) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] { GL10.class,
         GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class }, new StandInGL());
   }

   public synchronized Object invoke(Object proxy, Method method, Object[] a)
   {
      String name = method.getName();
      if (method.getDeclaringClass() == Object.class)
      {
         if (name.equals("equals")) return proxy == a[0];
         if (name.equals("hashCode")) return System.identityHashCode(proxy);
         return RENDERER;
      }
      // One counter serves textures, buffers and framebuffers alike, whereas a real driver keeps a
      // separate name space for each kind.
      if (name.startsWith("glGen") && a.length >= 2)
      {
         // glGenTextures(n, int[], offset) or glGenBuffers(n, IntBuffer) and the like
         int n = (Integer) a[0];
         for (int i = 0; i < n; i++)
         {
            if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2] + i] = nextName++;
            else ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, nextName++);
         }
         return null;
      }
      if (name.equals("glViewport"))
      {
         for (int i = 0; i < 4; i++) viewport[i] = (Integer) a[i];
         return null;
      }
      if (name.equals("glMatrixMode"))
      {
         matrixMode = (Integer) a[0];
         return null;
      }
      if (name.equals("glLoadIdentity") || name.equals("glLoadMatrixf") || name.equals("glMultMatrixf"))
      {
         float[] m = IDENTITY.clone();
         if (a != null && a[0] instanceof float[]) System.arraycopy((float[]) a[0], (Integer) a[1], m, 0, 16);
         else if (a != null) ((FloatBuffer) a[0]).duplicate().get(m);
         float[] current = stack(matrixMode).peek();
         if (name.equals("glMultMatrixf")) m = multiply(current, m);
         System.arraycopy(m, 0, current, 0, 16);
         return null;
      }
      if (name.equals("glPushMatrix"))
      {
         stack(matrixMode).push(stack(matrixMode).peek().clone());
         return null;
      }
      if (name.equals("glPopMatrix"))
      {
         // Popping the last matrix is silently ignored here, and glGetError still reports no
         // error, whereas real GL ES sets GL_STACK_UNDERFLOW; pushing has no depth limit here
         // either.
         if (stack(matrixMode).size() > 1) stack(matrixMode).pop();
         return null;
      }
      if (name.equals("glEnable")) enabled.add((Integer) a[0]);
      if (name.equals("glDisable")) enabled.remove(a[0]);
      if (name.equals("glIsEnabled")) return enabled.contains(a[0]);
      if (name.equals("glGetString")) return string((Integer) a[0]);
      if (name.equals("glGetIntegerv") || name.equals("glGetFloatv"))
      {
         float[] v = values((Integer) a[0]);
         for (int i = 0; i < v.length; i++)
         {
            if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2] + i] = (int) v[i];
            else if (a[1] instanceof float[]) ((float[]) a[1])[(Integer) a[2] + i] = v[i];
            else if (a[1] instanceof IntBuffer) ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, (int) v[i]);
            else ((FloatBuffer) a[1]).put(((FloatBuffer) a[1]).position() + i, v[i]);
         }
         return null;
      }
      if (name.equals("glCheckFramebufferStatusOES")) return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
      // Any name the counter has handed out passes every glIs* query, even one never bound or
      // deleted, whereas real GL answers per object kind.
      if (name.startsWith("glIs")) return a[0] instanceof Integer && (Integer) a[0] > 0 && (Integer) a[0] < nextName;
      // glGetError (GL_NO_ERROR), glQueryMatrixxOES and every drawing or state call
      Class<?> r = method.getReturnType();
      if (r == int.class) return 0;
      if (r == boolean.class) return false;
      return null;
   }

   private static final float[] IDENTITY = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

   private Deque<float[]> stack(int mode)
   {
      Deque<float[]> stack = stacks.get(mode);
      if (stack == null)
      {
         stack = new ArrayDeque<float[]>();
         stack.push(IDENTITY.clone());
         stacks.put(mode, stack);
      }
      return stack;
   }

   //! a * b, both column-major as GL keeps them.
   private static float[] multiply(float[] a, float[] b)
   {
      float[] r = new float[16];
      for (int c = 0; c < 4; c++)
         for (int row = 0; row < 4; row++)
            for (int k = 0; k < 4; k++)
               r[c * 4 + row] += a[k * 4 + row] * b[c * 4 + k];
      return r;
   }

   private static String string(int which)
   {
      switch (which)
      {
         case GL10.GL_VENDOR: return VENDOR;
         case GL10.GL_RENDERER: return RENDERER;
         case GL10.GL_VERSION: return VERSION;
         case GL10.GL_EXTENSIONS: return EXTENSIONS;
         default: return null;
      }
   }

   private float[] values(int which)
   {
      switch (which)
      {
         case GL11.GL_VIEWPORT: return new float[] { viewport[0], viewport[1], viewport[2], viewport[3] };
         case GL11.GL_MODELVIEW_MATRIX: return stack(GL10.GL_MODELVIEW).peek().clone();
         case GL11.GL_PROJECTION_MATRIX: return stack(GL10.GL_PROJECTION).peek().clone();
         case GL11.GL_TEXTURE_MATRIX: return stack(GL10.GL_TEXTURE).peek().clone();
         case GL10.GL_MAX_TEXTURE_SIZE: return new float[] { 2048 };
         case GL10.GL_MAX_TEXTURE_UNITS: return new float[] { 2 };
         case GL10.GL_MAX_LIGHTS: return new float[] { 8 };
         case GL10.GL_MAX_MODELVIEW_STACK_DEPTH: return new float[] { 16 };
         case GL10.GL_MAX_PROJECTION_STACK_DEPTH:
         case GL10.GL_MAX_TEXTURE_STACK_DEPTH: return new float[] { 2 };
         case GL11Ext.GL_MAX_PALETTE_MATRICES_OES: return new float[] { 32 };
         case GL11Ext.GL_MAX_VERTEX_UNITS_OES: return new float[] { 4 };
         case GL10.GL_MAX_VIEWPORT_DIMS: return new float[] { 2048, 2048 };
         case GL10.GL_RED_BITS:
         case GL10.GL_GREEN_BITS:
         case GL10.GL_BLUE_BITS:
         case GL10.GL_ALPHA_BITS: return new float[] { 8 };
         case GL10.GL_DEPTH_BITS: return new float[] { 16 };
         default: return new float[] { 0 };
      }
   }
}
