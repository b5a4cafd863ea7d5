package com.fentaria.scene;

import com.fentaria.scene.geometry.MeshInstance;
import com.fentaria.scene.geometry.MeshMaterial;
import com.fentaria.scene.geometry.PolygonMesh;
import com.fentaria.vecmath.Vector3f;

@Deprecated
public final class BackgroundPyramid extends Node
  {

    float bright1 = 0.5f;
    float bright2 = 0.45f;
    /**
     * Five RGB triples, one per createFloor vertex. The constructor overwrites them with the first
     * 15 entries of colors.
     */
    final float[] colorsFloor =
      {
        0.8f, 0.8f, 0.75f,
        bright1, bright2, bright2, //side
        bright1, bright1, bright2, //side
        bright2, bright1, bright2, //side
        bright2, bright2, bright1}; //side;

    public BackgroundPyramid(float size, float[] colors)
      {
        super("BackgroundPyramid", new Transform());

        //Skybox pyramid
        // make the quad itself
        PolygonMesh quadMesh = createShape("skybox quad", size, colors);

        // make the instance in the world at the origin
        Matrix matrix = new Matrix(new Vector3f(0.0f, 0.0f, 0.0f));
        MeshInstance skybox = new MeshInstance("north", quadMesh, matrix);

        MeshMaterial material = new MeshMaterial("myTest");
        // The transparency type turns off depth writes for the skybox.
        material.setTransparencyType(MeshMaterial.TransparencyType.NO_TRANSPARENCY_ZWRITE_DISABLED_QUEUE_SKIP);
        skybox.setMaterial(material);
        skybox.applyMaterial();
        addChild(skybox);

        // colors must hold at least 15 floats or arraycopy throws. The floor then takes the colors
        // of the shape's first five vertices.
        System.arraycopy(colors, 0, colorsFloor, 0, colorsFloor.length);
      }

    /**
     * Creates a floor in the xz plane made of four triangles around the origin.
     */
    public PolygonMesh createFloor(String name, float width, float depth)
      {

        // Centre plus four points on the axes; the four triangles fan around vertex 0.
        float[] coords =
          {
            0.0f, 0.0f, 0.0f,// 0 v up 
            width, 0.0f, 0.0f,// 1 x  
            0.0f, 0.0f, depth, // 2 z
            -width, 0.0f, 0.0f,// 3 -x 
            0.0f, 0.0f, -depth// 4 -z
          };

        int[] coordIndices =
          {
            0, 2, 1, // up
            0, 3, 2, // up 
            0, 4, 3, // up
            0, 1, 4, // up
          };

        PolygonMesh pyramid = new PolygonMesh(name, coordIndices, coords, null, colorsFloor, null);
        pyramid.submit();
        return pyramid;
      }

    public PolygonMesh createShape(String name, float size, float[] colors)
      {

        // Normalizing before scaling puts each raised ring vertex at distance size from the
        // origin. Example: (4, 0.8, 0) normalizes to about (0.981, 0.196, 0).
        Vector3f xPos = new Vector3f(4.0f, .8f, 0.0f);
        xPos.normalize();
        xPos.scale(size);
        Vector3f xNeg = new Vector3f(-4.0f, .8f, 0.0f);
        xNeg.normalize();
        xNeg.scale(size);
        Vector3f zPos = new Vector3f(0.0f, .8f, 4.0f);
        zPos.normalize();
        zPos.scale(size);
        Vector3f zNeg = new Vector3f(0.0f, .8f, -4.0f);
        zNeg.normalize();
        zNeg.scale(size);

        // Ten vertices, all at distance size from the origin: bottom apex, four on the horizon,
        // four raised, top apex.
        float[] coords =
          {
            0.0f, -size, 0.0f,// 0 v up
            size, 0.0f, 0.0f, //  x  
            0.0f, 0.0f, size, //  z
            -size, 0.0f, 0.0f, // -x 
            0.0f, 0.0f, -size, // -z
            xPos.x, xPos.y, xPos.z, // x up
            zPos.x, zPos.y, zPos.z, // z up 
            xNeg.x, xNeg.y, xNeg.z,// -x up 
            zNeg.x, zNeg.y, zNeg.z,// -z up 
            0.0f, size, 0.0f // v up
          };

        // Sixteen triangles: a bottom fan of four, a side band of eight and a top fan of four,
        // with indices 0 to 9.
        int[] coordIndices =
          {
            0, 2, 1, // up
            0, 3, 2, // up 
            0, 4, 3, // up
            0, 1, 4, // up
            1, 6, 5, // out
            1, 2, 6, // out
            2, 7, 6, // out
            2, 3, 7, // out
            3, 8, 7, // out
            3, 4, 8, // out
            4, 5, 8, // out
            4, 1, 5, // out
            9, 5, 6, // top
            9, 6, 7, // top
            9, 7, 8, // top
            9, 8, 5, // top
          };

        PolygonMesh pyramid = new PolygonMesh(name, coordIndices, coords, null, colors, null);
        pyramid.submit();
        return pyramid;
      }

  }
