package com.fentaria.scene.procedural;

import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.ShapeNode;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

/**
 * A Stamper is used to stamp together multiple instances of input test geometries based on a single "Stamp". This tool is
 * used for large amounts of instanced geometry.
 * 
 * Its use is simple. Define a stamp by creating a Vector3fMesh of simple geometry, and then construct a generic
 * StampConfiguration to transform and color the provided stamps.
 * 
 * Using the two building
 * blocks, the Stamper's generateGeoemetry method will produce a new Vector3fMesh that concatenates all of the configured
 * StampConfiguration instances into a new unified single geometry.
 * 
 * makeStampedShape will produce a Shape from the StampConfiguration[] structure passed to generateGeoemetry.
 */
public class Stamper
{
    /**
     * A Stamp is a base wrapper for Vector3fMesh with configurable colorTopIndices and colorBaseIndices.
     */
    public static class Stamp
    {
        public Vector3fMesh mesh;
        /**
         * These are vertex indices into mesh.coords, and each must be less than its length. The
         * defaults assume an eight-vertex mesh.
         */
        public int[]        colorTopIndices  = { 1, 2, 5, 6 };  // TODO get a better, more organic stamp than a modded cube
        public int[]        colorBaseIndices = { 0, 3, 4, 7 };
    }

    /**
     * A StampConfiguration is used to represent a logical concept OF a stamp.
     * 
     * StampConfiguration handles details such as a custom color and transform.
     */
    public static class StampConfiguration
    {
        public Stamp     stamp;
        public Matrix4f  xForm      = new Matrix4f();
        /**
         * RGBA values, written to the stamp's base and top vertices.
         */
        public float[] baseColor = { 0.5f, 1f, 0.5f, 1f };
        public float[] topColor  = { 1f, 0f, 0.75f, 1f };

        public StampConfiguration()
        {
        }

        public StampConfiguration(final Stamp _stamp)
        {
            stamp = _stamp;
        }

        public Vector3f[] produceCoords()
        {
            final Vector3fMesh mesh = stamp.mesh;
            final Vector3f[] coords = new Vector3f[mesh.coords.length];

            final int count = coords.length;
            for (int i = 0; i < count; i++)
            {
                // Each coordinate is copied before it is transformed, so a mesh shared by several
                // configurations stays untransformed.
                coords[i] = new Vector3f(mesh.coords[i]);
                xForm.transformPoint(coords[i]);
            }

            return coords;
        }

        public float[] produceTexcoords()
        {
            // Returns the mesh's own array without copying it.
            return stamp.mesh.texcoords;
        }

        public float[] produceColors()
        {
            final int totalVertexCount = stamp.mesh.coords.length;

            final float[] colors = new float[totalVertexCount * 4];

            // Vertices listed in neither set keep 0,0,0,0. A vertex listed in both gets baseColor,
            // because that set is written second.
            for (int i = 0; i < stamp.colorTopIndices.length; i++)
            {
                final int index = stamp.colorTopIndices[i] * 4;
                colors[index + 0] = topColor[0];
                colors[index + 1] = topColor[1];
                colors[index + 2] = topColor[2];
                colors[index + 3] = topColor[3];
            }
            for (int i = 0; i < stamp.colorBaseIndices.length; i++)
            {
                final int index = stamp.colorBaseIndices[i] * 4;
                colors[index + 0] = baseColor[0];
                colors[index + 1] = baseColor[1];
                colors[index + 2] = baseColor[2];
                colors[index + 3] = baseColor[3];
            }

            return colors;
        }
    }

    public static Vector3fMesh generateGeoemetry(final StampConfiguration[] configs)
    {
        // Calculate sizes of geometries
        final int stampCount = configs.length;
        int totalIndiceCount = 0;
        int totalVertexCount = 0;
        for (int i = 0; i < stampCount; i++)
        {
            // Here the sums run over every stamp, while the texcoord and color checks below look
            // only at the first configuration.
            totalIndiceCount += configs[i].stamp.mesh.indices.length;
            totalVertexCount += configs[i].stamp.mesh.coords.length;
        }

        // Alloc geometries
        final short[] concatIndices = new short[totalIndiceCount];
        int index = 0;
        int vertexOffset = 0;
        int shapeIndiceCount;
        int shapeVertexCount;
        for (int i = 0; i < stampCount; i++)
        {
            shapeIndiceCount = (short) configs[i].stamp.mesh.indices.length;
            shapeVertexCount = configs[i].stamp.mesh.coords.length;
            for (int j = 0; j < shapeIndiceCount; j++)
            {
                // The offset is the running vertex total of the stamps before stamp i. Example: with
                // eight-vertex stamps, index 3 of stamp 2 becomes 19. Totals above 32767 vertices do
                // not fit the short
                // cast.
                concatIndices[index++] = (short) (vertexOffset + configs[i].stamp.mesh.indices[j]);
            }
            vertexOffset += shapeVertexCount;
        }

        new Vector3f();
        final Vector3f[] concatCoords = new Vector3f[totalVertexCount];
        index = 0;

        for (int i = 0; i < stampCount; i++)
        {
            final Vector3f[] coords = configs[i].produceCoords();
            shapeVertexCount = configs[i].stamp.mesh.coords.length;

            for (int j = 0; j < shapeVertexCount; j++)
            {
                concatCoords[index++] = coords[j];
            }
        }

        final Vector3fMesh stampedGeometry = new Vector3fMesh();
        stampedGeometry.indices = concatIndices;
        stampedGeometry.coords = concatCoords;
        // Handle texcoords

        // Skip if we are not passed this value
        if (configs[0].stamp.mesh.texcoords != null)
        {
            final float[] concatTexcoords = new float[totalVertexCount * 2];
            index = 0;

            for (int i = 0; i < stampCount; i++)
            {
                final float[] texcoords = configs[i].produceTexcoords();
                shapeVertexCount = configs[i].stamp.mesh.coords.length * 2; // times two entries

                for (int j = 0; j < shapeVertexCount; j++)
                {
                    concatTexcoords[index++] = texcoords != null ? texcoords[j] : 0f;
                }
            }
            stampedGeometry.texcoords = concatTexcoords;
        }

        // mesh.colorsF only decides whether colors are produced. The values come from
        // produceColors and the configured top and base colors.
        if (configs[0].stamp.mesh.colorsF != null)
        {
            final float[] concatColorsF = new float[totalVertexCount * 4];
            index = 0;

            for (int i = 0; i < stampCount; i++)
            {
                final float[] colors = configs[i].produceColors();
                shapeVertexCount = configs[i].stamp.mesh.coords.length * 4; // times four entries

                for (int j = 0; j < shapeVertexCount; j++)
                {
                    concatColorsF[index++] = colors[j];
                }
            }
            stampedGeometry.colorsF = concatColorsF;
        }

        return stampedGeometry;
    }

    /**
     * Builds a static Shape from the stamped geometry with an unlit material. No texture is set in here.
     * 
     * @param name
     * @param stampConfig
     * @return the stamped shape
     */
    public static Shape makeStampedShape(final String name, final StampConfiguration[] stampConfig)
    {
        final Vector3fMesh stampedGeometry = generateGeoemetry(stampConfig);
        final Shape shape = ShapeFactory.makeShape(name, stampedGeometry);

        final Material ma = new Material();
        ma.lightingEnable = false;

        shape.appearance.material = ma;
        // The geometry is built once, so it is marked static.
        shape.geometry.staticHint = true;

        return shape;
    }

    public static ShapeNode generateShape(final String name, final StampConfiguration[] stampConfig, final Texture texture)
    {

        final Shape shapes = makeStampedShape(name, stampConfig);
        ShapeFactory.texturizeStageShape(shapes, texture);
        // Culling is off and alpha is on for the textured stamped shape.
        shapes.appearance.CULL = false;
        shapes.appearance.hasAlpha = true;

        final ShapeNode sNode = new ShapeNode(name);
        sNode.setShape(shapes);

        return sNode;
    }
}
