package com.fentaria.scene.procedural;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.render.VertexGeometry;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.particles.FontData;
import com.fentaria.scene.particles.Particle;
import com.fentaria.scene.particles.TextParticleGroup;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;

/**
 * Static procedural-geometry factory: primitive Vector3fMeshes (cube, pyramid), surfaces of
 * revolution (revolve, torus, bevelled cylinder), extrusions, textured quads, the sky sphere,
 * text signs and text particle groups, plus the helpers that turn a Vector3fMesh into a Shape and
 * put textures on it.
 *
 * Winding: every builder emits counter-clockwise front faces (GL's default). A revolve faces the
 * side its profile keeps on the left while running: a profile listed bottom to top faces
 * outward, one listed top to bottom faces the axis (the inside of a funnel).
 */
public final class ShapeFactory
{
    /** Bitmap font description (BMFont text format) read by getDefaultFont. */
    public static String defaultFontDataPath = "textures/trebuchet.fnt";

    /** The 256x256 page image of the default font. */
    public static String defaultFontImagePath = "textures/trebuchet_00.png";

    /** 3553 = GL_TEXTURE_2D */
    private static final int GL_TEXTURE_2D = 3553;

    /** 1028 = GL_FRONT */
    private static final int GL_FRONT = 1028;

    /** 771 = GL_ONE_MINUS_SRC_ALPHA */
    private static final int GL_ONE_MINUS_SRC_ALPHA = 771;

    /**
     * Radius of the sky sphere. It encloses the largest island (about 1360 units across) and stays
     * well inside the camera's far clip plane from anywhere on it.
     */
    static final float SKY_SPHERE_RADIUS = 1500.0f;

    /** Subdivision rounds of the sky sphere: 8 * 4^3 = 512 triangles. */
    static final int SKY_SPHERE_ITERATIONS = 3;

    /**
     * Fixed line height of TextParticleGroup layouts, in font pixels; glyph pixels map to scene
     * units at 1/256.
     */
    static final int TEXT_LINE_HEIGHT = 32;

    static final float TEXT_PIXEL_SCALE = 1.0f / 256.0f;

    /** Loaded on first use by getDefaultFont. */
    private static FontData defaultFont = null;

    private ShapeFactory()
    {
    }

    /**
     * Callback that warps a mesh built by the revolve and torus builders, then adjusts its UVs
     * and colours. The builders call condition, then conditionUVs (the UVs already exist), then
     * build the normals (so they follow the warped surface) and finally conditionColors (colours
     * exist only if the builder was given some). Override what you need.
     */
    public abstract static class Vector3fMeshConditioner
    {
        public Vector3fMeshConditioner()
        {
        }

        /**
         * Moves vMesh.coords in place.
         */
        public abstract void condition(Vector3fMesh vMesh);

        /**
         * Edits vMesh.colors in place. Does nothing unless overridden.
         */
        public void conditionColors(Vector3fMesh vMesh)
        {
        }

        /**
         * Edits vMesh.texcoords in place. Does nothing unless overridden.
         */
        public void conditionUVs(Vector3fMesh vMesh)
        {
        }
    }

    // ---------------------------------------------------------------------------------------
    // Primitive meshes
    // ---------------------------------------------------------------------------------------

    /**
     * Unit cube centred on the origin (-0.5..0.5 on every axis). Each face has its own four
     * vertices, so normals are flat and every face shows the whole texture (u right, v up when
     * seen from outside).
     *
     * @return coords, normals, texcoords (two per coord) and indices of 12 triangles
     */
    public static Vector3fMesh makeCube()
    {
        // For each face: normal, then u and v axes with u x v = normal (counter-clockwise from
        // outside).
        final float[][] faces = {
            { 1, 0, 0,    0, 0, -1,   0, 1, 0 },
            { -1, 0, 0,   0, 0, 1,    0, 1, 0 },
            { 0, 1, 0,    1, 0, 0,    0, 0, -1 },
            { 0, -1, 0,   1, 0, 0,    0, 0, 1 },
            { 0, 0, 1,    1, 0, 0,    0, 1, 0 },
            { 0, 0, -1,   -1, 0, 0,   0, 1, 0 } };
        final float[][] corners = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };

        Vector3fMesh mesh = new Vector3fMesh();
        mesh.coords = new Vector3f[24];
        mesh.normals = new Vector3f[24];
        mesh.texcoords = new float[48];
        mesh.indices = new short[36];

        for (int f = 0; f < 6; f++)
        {
            float[] a = faces[f];
            for (int c = 0; c < 4; c++)
            {
                int v = f * 4 + c;
                float su = corners[c][0] * 0.5f;
                float sv = corners[c][1] * 0.5f;
                mesh.coords[v] = new Vector3f(a[0] * 0.5f + a[3] * su + a[6] * sv,
                                              a[1] * 0.5f + a[4] * su + a[7] * sv,
                                              a[2] * 0.5f + a[5] * su + a[8] * sv);
                mesh.normals[v] = new Vector3f(a[0], a[1], a[2]);
                mesh.texcoords[v * 2] = su + 0.5f;
                mesh.texcoords[v * 2 + 1] = sv + 0.5f;
            }
            int i = f * 6;
            short base = (short) (f * 4);
            mesh.indices[i] = base;
            mesh.indices[i + 1] = (short) (base + 1);
            mesh.indices[i + 2] = (short) (base + 2);
            mesh.indices[i + 3] = base;
            mesh.indices[i + 4] = (short) (base + 2);
            mesh.indices[i + 5] = (short) (base + 3);
        }
        return mesh;
    }

    /**
     * Double pyramid around the y axis: four base corners at distance 1 on the x and z axes, a
     * top apex at (0, topscale, 0) and a bottom apex at (0, -bottomscale, 0). A bottomscale of 0
     * gives a plain pyramid with a flat base; equal scales give a diamond. Each of the 8
     * triangles has its own vertices (flat normals) and shows the texture with the base edge
     * along v = 0 and the apex at (0.5, 1).
     *
     * @return coords, normals, texcoords (two per coord) and indices
     */
    public static Vector3fMesh makePyramid(float topscale, float bottomscale)
    {
        // Counter-clockwise seen from above.
        final Vector3f[] ring = {
            new Vector3f(1, 0, 0), new Vector3f(0, 0, -1), new Vector3f(-1, 0, 0), new Vector3f(0, 0, 1) };
        final Vector3f top = new Vector3f(0, topscale, 0);
        final Vector3f bottom = new Vector3f(0, -bottomscale, 0);

        Vector3fMesh mesh = new Vector3fMesh();
        mesh.coords = new Vector3f[24];
        mesh.normals = new Vector3f[24];
        mesh.texcoords = new float[48];
        mesh.indices = new short[24];

        int v = 0;
        for (int i = 0; i < 4; i++)
        {
            Vector3f e0 = ring[i];
            Vector3f e1 = ring[(i + 1) % 4];
            v = addFlatTriangle(mesh, v, e0, e1, top);
            v = addFlatTriangle(mesh, v, e1, e0, bottom);
        }
        for (short i = 0; i < 24; i++)
        {
            mesh.indices[i] = i;
        }
        return mesh;
    }

    /**
     * Writes triangle (a, b, apex) at vertex v with its face normal and UVs (0,0), (1,0),
     * (0.5,1); returns the next free vertex.
     */
    private static int addFlatTriangle(Vector3fMesh mesh, int v, Vector3f a, Vector3f b, Vector3f apex)
    {
        Vector3f edge1 = new Vector3f();
        Vector3f edge2 = new Vector3f();
        edge1.sub(b, a);
        edge2.sub(apex, a);
        Vector3f normal = new Vector3f();
        normal.cross(edge1, edge2);
        normal.normalize();

        final Vector3f[] points = { a, b, apex };
        final float[] uvs = { 0, 0, 1, 0, 0.5f, 1 };
        for (int k = 0; k < 3; k++)
        {
            mesh.coords[v + k] = new Vector3f(points[k]);
            mesh.normals[v + k] = new Vector3f(normal);
            mesh.texcoords[(v + k) * 2] = uvs[k * 2];
            mesh.texcoords[(v + k) * 2 + 1] = uvs[k * 2 + 1];
        }
        return v + 3;
    }

    // ---------------------------------------------------------------------------------------
    // Profiles and extrusion
    // ---------------------------------------------------------------------------------------

    /**
     * Two-point profile in the xy plane for a revolve: (x0, y0) then (x1, y1), e.g. (top radius,
     * height, base radius, 0) for a tapered tube.
     */
    public static Vector3f[] makePolylineCylinder2pt(float x0, float y0, float x1, float y1)
    {
        return new Vector3f[] { new Vector3f(x0, y0, 0), new Vector3f(x1, y1, 0) };
    }

    /**
     * Four-point profile in the xy plane for a revolve, in the order given.
     */
    public static Vector3f[] makePolylineCylinder4pt(float x0, float y0, float x1, float y1,
                                                     float x2, float y2, float x3, float y3)
    {
        return new Vector3f[] {
            new Vector3f(x0, y0, 0), new Vector3f(x1, y1, 0), new Vector3f(x2, y2, 0), new Vector3f(x3, y3, 0) };
    }

    /**
     * Sweeps a cross-section along a path. At each path point the section's x axis is laid along
     * the horizontal side direction (up x tangent, so a path heading +z puts section +x on world
     * +x), its y axis stays world up and its z axis follows the horizontal heading. Sections stay
     * upright on slopes.
     *
     * @param path     points to sweep along; the tangent at a point runs from its predecessor to
     *                 its successor (one-sided at the ends)
     * @param polyline the cross-section
     * @return path.length rows of polyline.length coords, row by row: coords[p *
     *         polyline.length + k] is section point k at path point p, the layout
     *         Vector3fMesh.generateMeshIndicesAndNormals2(polyline.length, path.length) expects
     */
    public static Vector3f[] generateExtrusionCoords(Vector3f[] path, Vector3f[] polyline)
    {
        Vector3f[] coords = new Vector3f[path.length * polyline.length];
        Vector3f tangent = new Vector3f();
        Vector3f side = new Vector3f(1, 0, 0);
        Vector3f forward = new Vector3f(0, 0, 1);

        for (int p = 0; p < path.length; p++)
        {
            Vector3f prev = path[Math.max(p - 1, 0)];
            Vector3f next = path[Math.min(p + 1, path.length - 1)];
            tangent.sub(next, prev);
            float horizontal = (float) Math.sqrt(tangent.x * tangent.x + tangent.z * tangent.z);
            // A vertical or zero-length step keeps the previous point's frame.
            if (horizontal > 0f)
            {
                forward.set(tangent.x / horizontal, 0, tangent.z / horizontal);
                side.set(forward.z, 0, -forward.x);
            }
            for (int k = 0; k < polyline.length; k++)
            {
                Vector3f s = polyline[k];
                coords[p * polyline.length + k] = new Vector3f(
                    path[p].x + side.x * s.x + forward.x * s.z,
                    path[p].y + s.y,
                    path[p].z + side.z * s.x + forward.z * s.z);
            }
        }
        return coords;
    }

    // ---------------------------------------------------------------------------------------
    // Surfaces of revolution
    // ---------------------------------------------------------------------------------------

    /**
     * Revolves polyline about the y axis in revolutions steps, with normals and lighting, the
     * texture once around (u) and once along the profile (v).
     */
    public static ShapeNode makeRevolveShapeTextured(String name, Vector3f[] polyline, int revolutions, Texture texture)
    {
        return makeRevolveShapeTextured(name, polyline, null, revolutions, true, texture, 1, 1, null);
    }

    /**
     * Revolves polyline (points in the xy plane, x the distance from the axis) about the y axis.
     * Each profile point becomes a ring of revolutions + 1 vertices, the last repeating the first
     * so the texture seam has its own vertices.
     *
     * @param colorline   one colour (RGB or RGBA) per profile point, or null for none
     * @param makeNormals true to build smooth normals and light the shape; false leaves it unlit
     *                    and without normals (vertex colours and texture only)
     * @param uScale      texture repeats around the axis
     * @param vScale      texture repeats along the profile
     * @param cond        optional mesh conditioner, or null
     * @return the shape node, with shape bounds set
     */
    public static ShapeNode makeRevolveShapeTextured(String name, Vector3f[] polyline, float[][] colorline,
                                                     int revolutions, boolean makeNormals, Texture texture,
                                                     int uScale, int vScale, Vector3fMeshConditioner cond)
    {
        Vector3fMesh vMesh = new Vector3fMesh();
        int rowLength = revolutions + 1;
        int colLength = polyline.length;
        vMesh.generateMeshCoordsRevolve(polyline, colorline, revolutions, colLength);
        vMesh.generateMeshIndices(rowLength, colLength);
        vMesh.texcoords = vMesh.generateUVs(rowLength, colLength, uScale, vScale);
        return finishGridShape(name, vMesh, rowLength, colLength, makeNormals, texture, cond);
    }

    /**
     * Torus around the y axis (lying in the xz plane): a tube of radius radiusMinor whose centre
     * circle has radius radiusMajor. The tube circle has revolutionsMinor steps, the ring
     * revolutionsMajor; both seams repeat their first vertices. Normals point out of the tube.
     *
     * @param uScale texture repeats around the ring
     * @param vScale texture repeats around the tube
     * @param cond   optional mesh conditioner, or null
     * @return the lit shape node, with shape bounds set
     */
    public static ShapeNode makeTorusShapeTextured(String name, int revolutionsMajor, int revolutionsMinor,
                                                   float radiusMajor, float radiusMinor, Texture texture,
                                                   int uScale, int vScale, Vector3fMeshConditioner cond)
    {
        // Counter-clockwise tube circle (seen from +z), so the revolved faces point out of the
        // tube.
        Vector3f[] circle = new Vector3f[revolutionsMinor + 1];
        for (int i = 0; i <= revolutionsMinor; i++)
        {
            double t = (i == revolutionsMinor) ? 0.0 : 2.0 * Math.PI * i / revolutionsMinor;
            circle[i] = new Vector3f(radiusMajor + radiusMinor * (float) Math.cos(t),
                                     radiusMinor * (float) Math.sin(t), 0);
        }
        Vector3fMesh vMesh = new Vector3fMesh();
        int rowLength = revolutionsMajor + 1;
        int colLength = circle.length;
        vMesh.generateMeshCoordsRevolve(circle, null, revolutionsMajor, colLength);
        vMesh.generateMeshIndices(rowLength, colLength);
        vMesh.texcoords = vMesh.generateUVs(rowLength, colLength, uScale, vScale);
        return finishGridShape(name, vMesh, rowLength, colLength, true, texture, cond);
    }

    /**
     * Bevelled cylinder whose end caps narrow at 45 degrees: the cap radius is radius - bevel.
     */
    public static ShapeNode makeCylinderShape4ptTextured(String name, int revolutions, float radius, float height,
                                                         float bevel, Texture texture)
    {
        return makeCylinderShape4ptTextured(name, radius - bevel, revolutions, radius, height, bevel, texture);
    }

    /**
     * Bevelled cylinder centred on the origin along y, from -height/2 to height/2: the side has
     * the full radius from bevel above the bottom to bevel below the top, and each end narrows to
     * capRadius (a small capRadius gives a point). The ends stay open inside capRadius. Lit, with
     * the texture once around and once along.
     */
    public static ShapeNode makeCylinderShape4ptTextured(String name, float capRadius, int revolutions, float radius,
                                                         float height, float bevel, Texture texture)
    {
        float half = height * 0.5f;
        // Listed bottom to top so the faces point outward.
        Vector3f[] polyline = makePolylineCylinder4pt(capRadius, -half, radius, -half + bevel,
                                                      radius, half - bevel, capRadius, half);
        return makeRevolveShapeTextured(name, polyline, null, revolutions, true, texture, 1, 1, null);
    }

    /**
     * Shared tail of the grid builders: conditioner, normals, colours, shape, texture, bounds.
     */
    private static ShapeNode finishGridShape(String name, Vector3fMesh vMesh, int rowLength, int colLength,
                                             boolean makeNormals, Texture texture, Vector3fMeshConditioner cond)
    {
        if (cond != null)
        {
            cond.condition(vMesh);
            cond.conditionUVs(vMesh);
        }
        if (makeNormals)
        {
            vMesh.generateMeshIndicesAndNormals2(rowLength, colLength);
        }
        if (cond != null)
        {
            cond.conditionColors(vMesh);
        }
        Shape shape = makeShape(name, vMesh);
        texturizeStageShape(shape, texture);
        ShapeNode sNode = new ShapeNode(name, shape);
        sNode.generateShapeBounds(vMesh.toFloatArrayCoords());
        return sNode;
    }

    // ---------------------------------------------------------------------------------------
    // Shapes from meshes, texturing
    // ---------------------------------------------------------------------------------------

    /**
     * Builds a Shape from a Vector3fMesh: indices, coords, and when present normals, colours
     * (colorsF as RGBA, else colors with 3 or 4 channels, alpha 1 when 3) and texture coordinates
     * (the first two floats per coord; Vector3fMesh.generateUVs allocates more). The shape gets
     * its own material, lit exactly when the mesh has normals, an identity matrix and no texture.
     */
    public static Shape makeShape(String name, Vector3fMesh mesh)
    {
        Shape shape = new Shape(name);
        Util.setIdentity(shape.matrix);
        VertexGeometry geometry = shape.getGeometry();
        int vertexCount = mesh.coords.length;

        geometry.indicesBuffer.allocateBuffer(mesh.indices);
        geometry.vertexBuffer.allocateBuffer(mesh.toFloatArrayCoords());
        if (mesh.normals != null)
        {
            geometry.normalBuffer.allocateBuffer(mesh.toFloatArrayNormals());
        }

        float[] rgba = null;
        if (mesh.colorsF != null)
        {
            rgba = new float[vertexCount * 4];
            System.arraycopy(mesh.colorsF, 0, rgba, 0, Math.min(rgba.length, mesh.colorsF.length));
        }
        else if (mesh.colors != null)
        {
            rgba = new float[vertexCount * 4];
            for (int i = 0; i < vertexCount; i++)
            {
                float[] c = mesh.colors[i];
                rgba[i * 4] = c[0];
                rgba[i * 4 + 1] = c[1];
                rgba[i * 4 + 2] = c[2];
                rgba[i * 4 + 3] = (c.length > 3) ? c[3] : 1.0f;
            }
        }
        if (rgba != null)
        {
            geometry.colorBuffer.allocateBuffer(rgba);
        }

        if (mesh.texcoords != null)
        {
            float[] uvs = new float[vertexCount * 2];
            System.arraycopy(mesh.texcoords, 0, uvs, 0, Math.min(uvs.length, mesh.texcoords.length));
            geometry.textureCoordArray = new DataBuffer[1];
            geometry.textureCoordArray[0] = new DataBuffer();
            geometry.textureCoordArray[0].allocateBuffer(uvs);
        }

        Material material = new Material();
        material.lightingEnable = (mesh.normals != null);
        shape.appearance.material = material;
        return shape;
    }

    /**
     * Puts texture on the shape's only texture stage (reading UV set 0, which the geometry must
     * already have) and turns texturing on.
     */
    public static void texturizeStageShape(Shape shape, Texture texture)
    {
        TextureStageState stage = new TextureStageState();
        stage.texture = texture;
        shape.appearance.textureStageState = new TextureStageState[] { stage };
        shape.appearance.textureEnable = true;
    }

    /**
     * Sets the shape's UV set 0 to texcoords (two per vertex) and textures it with texture.
     */
    public static void texturizeShape(Shape shape, float[] texcoords, Texture texture)
    {
        shape.getGeometry().textureCoordArray = new DataBuffer[1];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(texcoords);
        texturizeStageShape(shape, texture);
    }

    /**
     * Two texture stages: texture on stage 0 reading texcoords, texture2 on stage 1 reading
     * texcoords1 (or texcoords again when texcoords1 is null).
     */
    public static void texturizeShape(Shape shape, float[] texcoords, float[] texcoords1, Texture texture,
                                      Texture texture2)
    {
        float[] second = (texcoords1 != null) ? texcoords1 : texcoords;
        shape.getGeometry().textureCoordArray = new DataBuffer[2];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(texcoords);
        shape.getGeometry().textureCoordArray[1] = new DataBuffer();
        shape.getGeometry().textureCoordArray[1].allocateBuffer(second);

        TextureStageState stage0 = new TextureStageState();
        stage0.texture = texture;
        TextureStageState stage1 = new TextureStageState();
        stage1.texture = texture2;
        shape.appearance.textureStageState = new TextureStageState[] { stage0, stage1 };
        shape.appearance.textureEnable = true;
    }

    // ---------------------------------------------------------------------------------------
    // Quads and sky
    // ---------------------------------------------------------------------------------------

    /**
     * Textured unit quad (see below) for an image stored flipped on Y, UVs 0..1.
     */
    public static ShapeNode makeTexturedQuadShapeNode(String name, String imagePath)
    {
        return makeTexturedQuadShapeNode(name, imagePath, true, 1.0f, false);
    }

    /**
     * Unit quad in the xy plane centred on the origin (-0.5..0.5), facing +z, vertices in the
     * order top left, top right, bottom left, bottom right (GeoUtils.makeQuad), with the image on
     * texture stage 0.
     *
     * @param imageFlippedY    whether the image is stored flipped on Y
     * @param uvScale          UVs run from 0 to uvScale, so the image repeats that often
     * @param indicesReversed  true for the opposite winding (the quad then faces -z)
     */
    public static ShapeNode makeTexturedQuadShapeNode(String name, String imagePath, boolean imageFlippedY,
                                                      float uvScale, boolean indicesReversed)
    {
        Shape quad = GeoUtils.makeQuad(name, null, 1.0f, 1.0f, null, uvScale, indicesReversed);
        Texture texture = TextureManager.getTexture(
            TextureLoader.writeTexture(new Texture(GL_TEXTURE_2D, imagePath, imageFlippedY)));
        if (texture != null)
        {
            // The manager's instance is not the one written, so the flag is set on it again.
            texture.flippedOnY = imageFlippedY;
        }
        texturizeStageShape(quad, texture);
        ShapeNode node = new ShapeNode(name, quad);
        node.generateShapeBounds(readFloats(quad.getGeometry().vertexBuffer));
        return node;
    }

    /**
     * Sky sphere around the origin with radius SKY_SPHERE_RADIUS (applied as the node's scale),
     * textured with a dome image by spherical projection (the lower half mirrors the upper).
     * Unlit, and only its inside is drawn.
     */
    public static ShapeNode makeSkySphereShapeNode(String skyTexturePath)
    {
        Shape sky = GeoUtils.makeProjectedTexturedSphereShape(skyTexturePath, 1.0f, 1.0f, 1.0f,
                                                              SKY_SPHERE_ITERATIONS, false, 1.0f, false,
                                                              GeoUtils.PROJECTION_SPHERICAL, GeoUtils.uvWrapDome,
                                                              true);
        sky.getAppearance().material.lightingEnable = false;
        sky.getAppearance().CULL = true;
        // The camera is inside: the outward-wound triangles are seen from the back.
        sky.getAppearance().cullFace = GL_FRONT;
        sky.setName("SkySphere");

        ShapeNode node = new ShapeNode("SkySphere", sky);
        node.generateShapeBounds(readFloats(sky.getGeometry().vertexBuffer));
        node.getTransform().getLocalMatrix().setScale(SKY_SPHERE_RADIUS);
        node.getTransform().dirty = true;
        return node;
    }

    // ---------------------------------------------------------------------------------------
    // Text
    // ---------------------------------------------------------------------------------------

    /**
     * The font at defaultFontDataPath, loaded on first call and shared afterwards; null if it
     * cannot be read (a later call tries again).
     */
    public static synchronized FontData getDefaultFont()
    {
        if (defaultFont == null)
        {
            try
            {
                defaultFont = FontData.loadFontFile(defaultFontDataPath);
            }
            catch (Exception e)
            {
                System.out.println("ShapeFactory: cannot load default font " + defaultFontDataPath);
                e.printStackTrace();
            }
        }
        return defaultFont;
    }

    /**
     * A text particle group ready for setText: one quad particle per character, laid out in its
     * node's xy plane from the origin towards +x and -y (font pixels / 256), in one colour, not
     * billboarded and not emitting on its own. Characters live until the text is replaced.
     *
     * @param fontImagePath page image of the font
     * @param fontDataPath  font description, loaded by setText when fontData is null
     * @param fontData      the loaded font, or null
     * @param red           text colour
     * @param maxCount      the most characters the group can show
     * @param scaleX        scale of the layout and horizontal scale of the glyph quads
     * @param scaleY        vertical scale of the glyph quads
     */
    public static TextParticleGroup makeTextParticleGroup(String fontImagePath, String fontDataPath, FontData fontData,
                                                          float red, float green, float blue, int maxCount,
                                                          float scaleX, float scaleY)
    {
        TextParticleGroup group = new TextParticleGroup();

        String texturePath = TextureLoader.writeTexture(new Texture(GL_TEXTURE_2D, fontImagePath, false));
        group.setTexture(TextureManager.getTexture(texturePath));
        group.setTexturePath(texturePath);
        group.setFont(fontDataPath, fontData);

        group.lifetime = Particle.INFINITE_LIFE;
        group.initialize(maxCount);

        group.billboardState = false;
        group.gravity = false;
        group.applyVelocity = false;
        group.useColorArray = true;
        group.startScale.set(scaleX, scaleY);
        group.finalScale.set(scaleX, scaleY);
        group.startColor = new float[] { red, green, blue, 1.0f };
        group.finalColor = new float[] { red, green, blue, 1.0f };
        group.setAutoEmit(false);

        group.getAppearance().hasAlpha = true;
        group.getAppearance().alphaDest = GL_ONE_MINUS_SRC_ALPHA;
        group.getAppearance().CULL = false;
        group.getAppearance().material.lightingEnable = false;
        group.getShape().setName("Text");
        return group;
    }

    /**
     * A sign: dark text in the default font on a light board behind it, standing on the node's
     * origin (board bottom at y = 0, centred on x, facing +z).
     *
     * @param textAreaWidth width of the board and of the text layout, in font pixels
     * @param text          the text; '\n' starts a new line
     * @param lineCount     height of the board and of the text layout, in text lines
     * @param scale         size of the whole sign (1 = font pixels / 256)
     */
    public static Node makeSign(int textAreaWidth, String text, int lineCount, float scale)
    {
        float width = textAreaWidth * TEXT_PIXEL_SCALE;
        float height = lineCount * TEXT_LINE_HEIGHT * TEXT_PIXEL_SCALE;

        TextParticleGroup textGroup = makeTextParticleGroup(defaultFontImagePath, defaultFontDataPath,
                                                            getDefaultFont(), 0.1f, 0.1f, 0.1f,
                                                            Math.max(1, text.length()), 1.0f, 1.0f);
        textGroup.textAreaWidth = textAreaWidth;
        textGroup.textAreaHeight = lineCount * TEXT_LINE_HEIGHT;
        textGroup.setText(text);

        // The layout runs from (0,0) to (width,-height); the board covers it just behind.
        Shape board = GeoUtils.makeQuad("SignBoard", new Vector3f(0.9f, 0.85f, 0.7f), 1.0f, 1.0f);
        board.getAppearance().CULL = false;
        board.getAppearance().material.lightingEnable = false;
        ShapeNode boardNode = new ShapeNode("SignBoard", board);
        boardNode.generateShapeBounds(readFloats(board.getGeometry().vertexBuffer));
        boardNode.getTransform().getLocalMatrix().setScale(width, height, 1.0f);
        boardNode.getTransform().getLocalMatrix().setTranslation(width * 0.5f, -height * 0.5f, -0.01f);
        boardNode.getTransform().dirty = true;

        Node face = new Node("SignFace");
        face.addChild(boardNode);
        face.addChild(textGroup.getShapeNode());
        face.getTransform().getLocalMatrix().setScale(scale);
        face.getTransform().getLocalMatrix().setTranslation(-width * 0.5f * scale, height * scale, 0);
        face.getTransform().dirty = true;

        Node sign = new Node("Sign");
        sign.addChild(face);
        return sign;
    }

    /**
     * All floats of a DataBuffer holding a FloatBuffer.
     */
    private static float[] readFloats(DataBuffer buffer)
    {
        FloatBuffer floats = (FloatBuffer) buffer.getBuffer();
        float[] out = new float[floats.capacity()];
        buffer.getBuffer().rewind();
        floats.get(out);
        buffer.getBuffer().rewind();
        return out;
    }
}
