/*
 * Runs fixed-function OpenGL ES 1.1 rendering for the base manager's render sets. init runs once
 * to set depth, lighting, shading and texture state and to detect vertex buffer object support.
 * reshape sets the viewport and pushes the window's aspect ratio into every render set's camera.
 * display runs each frame: it calls update, clears the screen, draws the first render set in one
 * or two passes chosen by drawMode, and then calls sync. A static helper turns a screen position
 * into a near point and a far point in world space.
 */
package com.fentaria.jist3d.render.impl;

import android.opengl.GLU;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.RendererManagerBase;
import com.fentaria.vecmath.Vector3f;

import javax.microedition.khronos.opengles.GL11;

public final class RenderManagerImpl extends RendererManagerBase 
{
    private static final GLU glu = new GLU();
    /**
     * A value of 0 draws once with render globals applied. A value of 1 draws filled faces and
     * then a wireframe. Any other value draws once without setting render globals. The constructor
     * sets 0.
     */
    private int drawMode;    
    
    public RenderManagerImpl()
    {
        super();
        drawMode = 0;
    }

    /**
     * RGBA black with alpha 1. It is used as light 0's ambient colour, so that light adds no
     * ambient term.
     */
    private final float [] zero = { 0, 0, 0, 1 };
        
    public void init(Object glHandel) 
    {
        GL11 gl = (GL11)glHandel;
        
        System.err.println("INIT GL11 IS: " + gl.getClass().getName());
        
        gl.glDisable(GL11.GL_DITHER);

        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glShadeModel(GL11.GL_SMOOTH);
      

        gl.glClearColor(
            clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        
        
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDepthFunc(GL11.GL_LEQUAL);
                    
        // Perspective calculations > Speed
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);

        // Depth effect
        gl.glDepthFunc(GL11.GL_LEQUAL);
        
        // The following is used to check extension support
        String extensions = gl.glGetString(GL11.GL_EXTENSIONS);
        System.out.println("extensions: " + extensions);
        // This is a plain substring test on the whole extension string, so any extension name
        // containing vertex_buffer_object sets supportedVBO.
        if (extensions.contains("vertex_buffer_object"))
            supportedVBO = true;
        else
            supportedVBO = false;
        if (supportedVBO)
            System.out.println("Vertex Buffer Objects Supported");
        else
            System.out.println("Vertex Buffer Objects NOT Supported");
        
        gl.glEnable(GL11.GL_LIGHTING);
        gl.glEnable(GL11.GL_LIGHT0);

        // Only light 0 is enabled. Its ambient is set to zero, and its other parameters keep their
        // GL defaults.
        gl.glLightfv(GL11.GL_LIGHT0, GL11.GL_AMBIENT, zero, 0);
        
        gl.glMaterialf(GL11.GL_FRONT_AND_BACK, GL11.GL_SHININESS, 30);

        gl.glEnable(GL11.GL_RESCALE_NORMAL);
        
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_CULL_FACE);
        
    }

    public void reshape(Object glHandel, int x, int y, int width, int height) 
    {
        GL11 gl = (GL11)glHandel;
        
        winWidth = width;
        winHeight = height;
        
        // A zero height is raised to 1 for the viewport only; winHeight keeps the raw value.
        gl.glViewport(0, 0, width, height == 0 ? 1 : height);       
        
        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();         

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();         

        // Print some info...
        System.err.println("GL_VENDOR: " + gl.glGetString(GL11.GL_VENDOR));
        System.err.println("GL_RENDERER: " + gl.glGetString(GL11.GL_RENDERER));
        System.err.println("GL_VERSION: " + gl.glGetString(GL11.GL_VERSION));
        System.err.println();
        
        // Height over width, so 800x480 gives 0.6.
        winAspectRatio = (float) winHeight / (float) winWidth;
        for (int i=0; i<renderSets.size(); i++)
            ((RenderSet)renderSets.get(i)).getCamera().setAspectRatio(winAspectRatio);
    }

    // called by the drawable to initiate OpenGL rendering by the client
    public void display(Object glHandel) 
    {
        GL11 gl = (GL11)glHandel;

        update(glHandel); // update VBOs in the GL thread
                    
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        // Depth writes are turned on before the clear because GL only clears the depth buffer when
        // the depth mask allows writing.
        gl.glDepthMask(true);
        
        gl.glClearColor(
            clearColor[0], clearColor[1], clearColor[2], clearColor[3]);

        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        gl.glFrontFace(GL11.GL_CCW);
        // Pushes filled polygons slightly back in depth, so that lines drawn over them in the same
        // place pass the LEQUAL test.
        gl.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
        gl.glPolygonOffset(1.1f, 0.001f);    

        // Only ever one rendererSet for the platform
        RenderSet rSet = (RenderSet)renderSets.get(0);
        
        RenderSetRendererImpl renderer = (RenderSetRendererImpl)rSet.getRenderer();
        
        renderer.setGlobalTextureState(globalTextureState);
            
        
        switch (drawMode)
        {
            case 0:
                setRenderGlobals(renderer);
                renderer.applyProjectionThenModelView(rSet, gl);
                renderer.render(rSet, gl);
                break;
            case 1:
                // The first pass draws solid faces with polygon offset. The second pass switches
                // the global to wireframe and turns the offset off, so the lines land just in
                // front of the faces. globalWireFrameState stays true after this mode.
                globalWireFrameState = false;
                setRenderGlobals(renderer);
                renderer.applyProjectionThenModelView(rSet, gl);
                gl.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.1f, 0.001f);    
                renderer.render(rSet, gl);

                globalWireFrameState = true;
                setRenderGlobals(renderer);
                renderer.applyProjectionThenModelView(rSet, gl);
                gl.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
                renderer.render(rSet, gl);
                break;
            default:
                renderer.applyProjectionThenModelView(rSet, gl);
                renderer.render(rSet, gl);
                break;
        }
        
        sync();       
    }    
    
    /**
     * Used to find, in world coordinates, the point represented by 
     * the mouse position. This can be a point above windows.
     * @param xPos the x screen space position
     * @param yPos the y screen space position
     * @param nearPoint the near point
     * @param farPoint the far point
     * @param gl the opengl object
     */
    public static void getWorldSpaceFromScreenSpace(
        float xPos, float yPos, Vector3f nearPoint, 
        Vector3f farPoint, GL11 gl)
    {
        // Reads the viewport and the matrices currently on the GL stacks, so the result depends on
        // the projection and model-view last loaded.
        int[] viewport = new int[4]; 
        float[] mvmatrix = new float[16];
        float[] projmatrix = new float[16];
        float[] wcoord = new float[4];

        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0); 
        gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvmatrix, 0); 
        gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projmatrix, 0);

        // GL window y runs up from the bottom, so with a viewport height of 480, screen y 0
        // becomes 479.
        int glWindowY = viewport[3] - (int)yPos - 1;
        // Window depth 0 unprojects onto the near clipping plane, and depth 1 below unprojects
        // onto the far plane.
        GLU.gluUnProject(
            xPos, glWindowY, 0.0f, mvmatrix, 0, projmatrix, 0, viewport, 0, 
            wcoord, 0);

        nearPoint.set(wcoord[0], wcoord[1], wcoord[2]);
        nearPoint.scale(1 / wcoord[3]);

        GLU.gluUnProject(
            xPos, glWindowY, 1.0f, mvmatrix, 0, projmatrix, 0, viewport, 0, 
            wcoord, 0);

        farPoint.set(wcoord[0], wcoord[1], wcoord[2]);
        // gluUnProject returns homogeneous coordinates: each point is divided by its w.
        farPoint.scale(1 / wcoord[3]);
    }

    
}
