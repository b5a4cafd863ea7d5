/*
 * Builds a hose-shaped skinned mesh as a scene instance. The constructor points its asset at a
 * per-name JSON file that fills a HoseParameters. resolve takes those parameters, creates one
 * joint per sphere, extrudes the cross-section slice along the spheres and replaces all children
 * with one textured shape node. makeSkinnedExtrusionShape lays out vertices slice by slice, and
 * generateWeights is given the same slice count so that each vertex gets exactly one weight.
 * resolve must run after the asset has loaded, since params, joints and the node all come from it.
 */
package com.ci.pvl.actors;

import com.ci.pvl.JSONAssetInstanceAssembler;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.SceneInstance;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.animation.Joint;
import com.fentaria.scene.animation.SkinnedShape;
import com.fentaria.scene.animation.VertexWeight;
import com.fentaria.tools.CosmicResource;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.curve.CatmullRomCurve;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import java.io.File;
import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class SceneInstanceHose extends SceneInstance
{
  private static final long serialVersionUID = 1L;
    /**
     * Transient, so it is absent after deserialization; initJoints builds it only while null, so
     * later resolve calls keep the first array even if the sphere count has changed.
     */
    private transient Joint[] joints = null;
    public HoseParameters params = new HoseParameters();
    /**
     * Transient and replaced by every resolve call, which first removes all earlier children.
     */
    transient ShapeNode hoseShapeNode = null;
    
    /**
     * Both flags go straight into the extrusion in resolve; with both false every slice keeps the
     * raw cross-section size, apart from the shrunken cap and tail slices.
     */
    boolean bumpy = false;
    boolean curved = false;

    public SceneInstanceHose(String name)
    {
      super(name);
      assetInstance = new AssetInstance();
      // For this class an instance named "a" reads
      // levels/com.ci.pvl.actors.SceneInstanceHose-a.json, with the platform separator, so each
      // hose name has its own parameter file.
      String file = "levels" + File.separator + this.getClass().getCanonicalName() + "-" + this.getName() + ".json";
      assetInstance.setExternalReference(new CosmicResource(file));
      // The default params serve as the asset until loading replaces them; the assembler is told
      // to build HoseParameters, which is what the cast in resolve expects.
      assetInstance.asset = params;
      JSONAssetInstanceAssembler jia = new JSONAssetInstanceAssembler();
      jia.loadClassType = HoseParameters.class;
      assetInstance.setAssembler(jia);
    }

    @Override
    public void resolve()
    {
      super.resolve();
      if (assetInstance.asset != null)
      {
        params = (HoseParameters) assetInstance.asset;
      }
      // Joints are sized from the params just taken, the ones loaded from the file when it exists.
      initJoints();
      SkinnedShape hoseShape = makeSkinnedExtrusionShape(params.slice,
          params.jointPosititons,
          joints,
          params.segmentationCount,
          curved,
          bumpy,
          true);
      hoseShapeNode = new ShapeNode("SkinnedHose", hoseShape);
      // The shape itself is registered as the node's pre-draw delegate.
      hoseShapeNode.setPreDrawDelegate(hoseShape);
      // The texture is written through TextureLoader and then looked up by the returned path; when
      // the lookup yields null, the single stage is left without a texture.
      String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, params.skinTextureFileName, false));
      Texture texture = TextureManager.getTexture(texturePath);
      TextureStageState[] textureStageStates = { new TextureStageState() };
      if (texture != null)
      {
        textureStageStates[0].texture = texture;
      }
      hoseShape.getAppearance().textureStageState = textureStageStates;
      // Clearing the children first keeps repeated resolve calls from stacking hose nodes.
      removeAllChildren();
      addChild(hoseShapeNode);
    }

    private void initJoints()
    {
        Matrix4f temp = new Matrix4f();
        if ( joints == null )
        {
            // One joint per sphere, each posed and bound at a pure translation to that sphere's z,
            // so all joints lie on the hose axis with x and y at zero.
            joints = new Joint[params.jointPosititons.length];
            
            for ( int i = 0; i < joints.length; i++ )
            {
                joints[i] = new Joint();
                temp.setTranslation(0,0,params.jointPosititons[i].z);
                joints[i].setPoseAndBind(temp);
            }
        }
    }
    
    
    public Joint[] getJoints()
    {
        return joints;
    }

    /**
     * Returns a SkinnedShape whose vertices are copies of the cross-section stacked along z: a
     * tiny cap slice, then segmentationCount slices per sphere gap. When trapezoidUVs is set, the
     * cross-section needs at least four points, because offsets 4 and 6 address its third and
     * fourth vertices.
     */
    private static SkinnedShape makeSkinnedExtrusionShape(
            Vector3f[] crossSection,
            HoseSphere[] spheres,
            Joint[] skinJoints,
            int segmentationCount,
            boolean curved,
            boolean bumpy,
            boolean trapezoidUVs)
    {
        int crossSectionVertCount = crossSection.length;
        //Number of slices along the spheres; the last sphere only gets half of its segments.
        int extrudeCount = spheres.length * segmentationCount;
        // Example: 3 spheres with segmentationCount 4 give 12 - 2 = 10 slices, or 11 with the cap,
        // matching the (3-1)*4 + 4/2 slices that the loop below produces.
        extrudeCount -= segmentationCount/2;
        //One additional slice for the cap at the start.
        int extrudeCountComplete = extrudeCount + 1;
        
        int vertexCount = crossSectionVertCount * extrudeCountComplete;
        Vector3f[] skinCoords = new Vector3f[vertexCount];
        int skinIndex = 0;
        int crossCount = 0;
        float segmentLength = 0f;
        float boneLength = 0f; //length from one sphere to the next
        float zPosition = 0f;
        
        // Create a catmull rom curve through the extrude points
        Vector3f[] curveControls = new Vector3f[spheres.length];
        for (int k = 0; k < spheres.length; ++k)
        {
          // Control x holds the sphere radius, so a curve point carries an interpolated radius in
          // x, which the curved branch uses as a scale.
          curveControls[k] = new Vector3f(0, 0, spheres[k].z);
          curveControls[k].x += spheres[k].r;
        }
        CatmullRomCurve curve = new CatmullRomCurve(curveControls);
        Vector3f tmpPt = new Vector3f();

        //Define cross section (oriented about z, so the extrude vector is assumed to be -z).
        for (int i = 0; i < crossSectionVertCount; i++)
        {
            skinCoords[skinIndex] = new Vector3f();
            skinCoords[skinIndex].set(crossSection[i]);
            // The cap sits at z -0.75, behind the first slice at z 0, and is shrunk to 1% width,
            // closing the start of the tube.
            skinCoords[skinIndex].z = -.75f;
            skinCoords[skinIndex].x *= .01f;
            skinCoords[skinIndex].y *= .01f;
            skinIndex++;
        }
        
        for (int k = 0; k < spheres.length; k++)
        {
            if (k < spheres.length-1)
            {
              // For the last sphere, boneLength keeps the previous gap, so its half set of slices
              // uses the preceding spacing; with a single sphere it stays 0.
              boneLength = Math.abs(spheres[k+1].z - spheres[k].z);
            }
            
            segmentLength = boneLength / segmentationCount;
            
            //Extrude cross section along all spheres.
            //Only segmentationCount/2 slices on the last sphere.
            for (int j = 0; j < segmentationCount; j++)
            {
               if (k == spheres.length-1 && j >= segmentationCount/2)
               {
                 break;
               }
               if (curved)
               {
                // pos runs from 0 at the first slice to 1 at the last; with 10 slices, slice 3
                // samples 3/9.
                float pos = (float)crossCount / (float)(extrudeCount-1);
                curve.getPoint(pos, tmpPt);
               }
               for (int i = 0; i < crossSectionVertCount; i++)
                {
                    skinCoords[skinIndex] = new Vector3f();
                    skinCoords[skinIndex].set(crossSection[i]);
                    skinCoords[skinIndex].z = zPosition;
                    if (curved)
                    {
                     float scale = tmpPt.x;
                     skinCoords[skinIndex].x *= scale;
                     skinCoords[skinIndex].y *= scale;
                    }
                    // The last slice is shrunk to 0.1%, closing the tube almost to a point at the
                    // tail.
                    if (crossCount == extrudeCount - 1)
                    {
                      skinCoords[skinIndex].x *= 0.001f;
                      skinCoords[skinIndex].y *= 0.001f;
                    }
                    if (bumpy)
                    {
                      // The factor repeats every four slices: 1.0 at slice 0, about 1.354 at slice
                      // 1, 1.5 at slice 2, and 1.0 again at slice 4.
                      float scale = (1.0f +  .5f * Math.abs((float)Math.sin(Math.toRadians(crossCount*45.0f))));
                      skinCoords[skinIndex].x *= scale;
                      skinCoords[skinIndex].y *= scale;
                    }
                    skinIndex++;
                }
                zPosition += segmentLength;
                crossCount++;
            }
            
        }
  
        // Given the same slice count as the coordinates, so weights and vertices line up one to
        // one in slice order.
        VertexWeight[] weights = generateWeights(crossSectionVertCount, 
            spheres.length, 
            segmentationCount, 
            extrudeCountComplete);      
        
        // Capture the mesh faces and normals for later.
        Vector3fMesh vMesh = new Vector3fMesh();
        vMesh.generateMeshIndicesAndNormals(skinCoords,
            crossSectionVertCount,
            extrudeCountComplete);
        // UVs span the slices, with a second extent of half the sphere count; for example, 3
        // spheres give 1.5.
        float[] uvArray = vMesh.generateUVs(crossSectionVertCount,
            extrudeCountComplete, 1f, spheres.length/2.0f);
        
        
        
        //Adjust two texture coordinates of every slice.
        if (trapezoidUVs)
        {
          for (int i = 0; i < extrudeCountComplete; i++)
          {
            // With two floats per vertex, offsets 4 and 6 are the first components of the third
            // and fourth vertex of slice i; scaling them by 0.8 and 1.1 skews the texture across
            // each slice.
            uvArray[i * crossSectionVertCount * 2 + 4] *= 0.8f;
            uvArray[i * crossSectionVertCount * 2 + 6] *= 1.1f;
          }
        }
        
        // The mesh coordinates and normals reach the shape through this constructor; the coords
        // and normal arrays below are zero-filled, three floats per vertex.
        SkinnedShape shape = new SkinnedShape("HoseSkin", vMesh.coords, vMesh.normals, weights, skinJoints);

        float[] coords = new float[skinCoords.length * 3];
        float[] normalArray = new float[vertexCount * 3];

        // Hook up our data arrays
        shape.getGeometry().indicesBuffer.allocateBuffer(vMesh.indices);
        shape.getGeometry().vertexBuffer.allocateBuffer(coords);
        shape.getGeometry().normalBuffer.allocateBuffer(normalArray);
        shape.getGeometry().textureCoordArray = new DataBuffer[1];
        shape.getGeometry().textureCoordArray[0] = new DataBuffer();
        shape.getGeometry().textureCoordArray[0].allocateBuffer(uvArray);

        shape.getGeometry().staticHint = false;
        shape.getAppearance().CULL = true;
        shape.getAppearance().cullFace = 1029; // GL_BACK
        shape.getAppearance().material = new Material();
        shape.getAppearance().material.lightingEnable = true;

        return shape;      
    }
    
    /**
     * Blends every vertex between joints weightOffset and weightOffset+1. Weights start at 1/0 and
     * drop by 0.5/segmentationCount per slice, then at slice segmentationCount reset to 0.5/0.5
     * and drop by 1/segmentationCount. A negative first weight moves on to the next joint pair,
     * except on the last pair, which clamps at 0/1. Example, 3 joints and segmentationCount 4:
     * slices 0-3 give 1, .875, .75, .625; slice 4 gives .5/.5; slice 6 gives 0/1; slice 7 moves to
     * joints 1-2 at .75/.25; slice 9 ends at .25/.75.
     */
    public static VertexWeight[] generateWeights( int crossSectionVertCount, 
        int jointCount, 
        int segmentationCount,
        int extrudeCountComplete )
    {
      int skinIndex = 0;
      int weightOffset = 0;
      float weight0 = 1.0f;
      float weight1 = 0;
      int vertexCount = crossSectionVertCount * extrudeCountComplete;
      
      VertexWeight[] weights = new VertexWeight[vertexCount];
      float weightRate = 0.5f / segmentationCount;
      
      //Set the initial weights.
      for (int i = 0; i < crossSectionVertCount; i++)
      {
          // The cap slice is fully bound to joint 0.
          weights[skinIndex] = new VertexWeight((short)weightOffset, weight0, (short)(1), weight1);
          skinIndex++;
      }
      
      for (int j = 0; j < extrudeCountComplete-1; j++) // iterate over slices
      {
        //After the first segmentationCount slices, switch to the full weight rate and reset to an even split.
        if (j == segmentationCount)
        {
          weightRate = 1.0f / segmentationCount;
          weight0 = 0.5f;
          weight1 = 0.5f;
        }
        //Update the weights associated with the visual slices along the length of the bone.
        if (weightOffset < jointCount-2)
        {
          //Move on to the next joint when joint weight goes negative.
          if (weight0 < 0.0f)
          {
            // Resetting to 1 and subtracting the rate at once starts the new pair at 1 - rate,
            // matching the weight that joint had at the end of the previous pair.
            weightOffset++;
            weight0 = 1.0f;
            weight1 = 0;
            weight0 -= weightRate;
            weight1 += weightRate;
          }
        }
        else
        {
          // On the last joint pair the weights stop at 0/1 rather than moving past the final
          // joint.
          if (weight0 < 0.0f)
          {
            weight0 = 0f;
            weight1 = 1.0f;
          }
        }
        for (int i = 0; i < crossSectionVertCount; i++)
        {
          weights[skinIndex] = new VertexWeight((short)weightOffset, weight0, (short)(weightOffset+1), weight1);
          skinIndex++;
        }

        weight0 -= weightRate;
        weight1 += weightRate;
      }
      return weights;
    }
    
    public static class HoseSphere implements Serializable
    {
        /**
         * z sets the joint position and the slice spacing along the hose axis; r becomes the curve
         * control that scales slices when curved is set.
         */
        float z;
        float r;
        public HoseSphere(float _z, float _r)
        {
            z = _z;
            r = _r;
        }
    }

    public class HoseParameters implements Serializable
    {
      /**
       * Filled from the JSON file: one sphere per joint, the number of slices per sphere gap, the
       * skin texture file, and the cross-section points.
       */
      HoseSphere [] jointPosititons;
      int segmentationCount;
      public String skinTextureFileName;
      Vector3f [] slice;
    }
    
    public void resetBind()
    {
    }
    
}
