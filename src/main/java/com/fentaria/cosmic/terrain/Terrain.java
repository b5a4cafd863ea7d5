package com.fentaria.cosmic.terrain;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.scene.BoxBounds;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Vector2f;
import com.fentaria.vecmath.Vector2i;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Terrain contains the root node and shape for the terrain.  Also it contains 
 * the byteImage used as the terrain texture. Lastly it contains the heightField and collisionTerrain data.
 */
public final class Terrain
{
    public static String treeTexture1 = "environment/palmtree.png";
    public static String treeTexture2 = "environment/plant1.png";
    public static String detailTexture= "environment/Detail.jpg";
    public static String generatedTexture= "environment/gen_terrain";

    private ByteImage blobMap;
    private CollisionTerrain collisionTerrain;
    private HeightField heightField;
    public ArrayList<BlobFinder.Blob> meadowsBlobList;
    public ArrayList<BlobFinder.Blob> shoreBlobList;
    public ArrayList<BlobFinder.Blob> waterBlobList;
    private Object texture;
    private final Node root = new Node("Terrain");
    public ShapeNode water;
    public ArrayList<Vector2f> mazePOIList = null;
    public final BoxBounds bounds = new BoxBounds();
    public float xSize = 0; 
    public float ySize = 0;     
    public Shape shape = null;
    private ByteImage byteImage;
    final float inverseTextureScale = 1.0f / 512.0f;
    public int rowLength;
    public int colLength;
    public float rowScale;
    public float colScale;
    public float yScale;
    
    /**
     * Construct a terrain with the given size and scale
     * @param rowLength
     * @param colLength
     * @param rowScale
     * @param colScale
     * @param yScale
     */
    public Terrain(int rowLength, int colLength, float rowScale, float colScale, float yScale)
    {
        this.rowLength = rowLength;
        this.colLength = colLength;
        this.rowScale = rowScale;
        this.colScale = colScale;
        this.yScale = yScale;
        float xMax = ((float) rowLength) * rowScale * 0.5f;
        float xMin = -xMax;
        float zMax = ((float) colLength) * colScale * 0.5f;
        float zMin = -zMax;
        bounds.set(xMin, -10000.0f, zMin, xMax, 10000.0f, zMax);
        xSize = ((float) rowLength) * rowScale;
        ySize = ((float) colLength) * colScale;
    }

    /**
     * @return the root
     */
    public Node getRoot()
    {
        return root;
    }

    /**
     * @return the collisionTerrain
     */
    public CollisionTerrain getCollisionTerrain()
    {
        return collisionTerrain;
    }

    /**
     * @param collisionTerrain the collisionTerrain to set
     */
    public void setCollisionTerrain(CollisionTerrain collisionTerrain)
    {
        this.collisionTerrain = collisionTerrain;
    }

    /**
     * @return the blobMap
     */
    public ByteImage getBlobMap()
    {
        return blobMap;
    }

    /**
     * @param blobMap the blobMap to set
     */
    public void setBlobMap(ByteImage blobMap)
    {
        this.blobMap = blobMap;
    }

    /**
     * 
     * @param terrain
     * @param x
     * @param z
     * @param blob
     * @param uv
     */
    public static void convertToBlob(Terrain terrain, float x, float z, Vector2i blob, Vector2f uv)
    {
        int rowLength = terrain.rowLength;
        int colLength = terrain.colLength;
        float xSize = terrain.xSize;
        float ySize = terrain.ySize;
        float u = (x / xSize + 0.5f) * rowLength;
        float v = (z / ySize + 0.5f) * colLength;
        uv.x = u - ((int) u);
        uv.y = v - ((int) v);
        int iBlob = (int) u;
        int jBlob = (int) v;
        if (iBlob < 0)
        {
            iBlob = 0;
        }
        if (jBlob < 0)
        {
            jBlob = 0;
        }
        if (iBlob > rowLength - 1)
        {
            iBlob = rowLength - 1;
        }
        if (jBlob > colLength - 1)
        {
            jBlob = colLength - 1;
        }
        blob.x = iBlob;
        blob.y = jBlob;
    }

    /**
     * 
     * @param terrain
     * @param i
     * @param j
     * @param out
     */
    public static void convertFromBlob(Terrain terrain, int i, int j, Vector2f out)
    {
        float ii = (float) i / (terrain.rowLength - 1) - 0.5f;
        float jj = (float) j / (terrain.colLength - 1) - 0.5f;
        out.x = terrain.xSize * ii;
        out.y = terrain.ySize * jj;
    }

    /**
     * @return the heightField
     */
    public HeightField getHeightField()
    {
        return heightField;
    }

    /**
     * @param heightField the heightField to set
     */
    public void setHeightField(HeightField heightField)
    {
        this.heightField = heightField;
    }

    /**
     * @return the meadowsBlobList
     */
    public ArrayList<BlobFinder.Blob> getMeadowsBlobList()
    {
        return meadowsBlobList;
    }

    /**
     * @param meadowsBlobList the meadowsBlobList to set
     */
    public void setMeadowsBlobList(ArrayList<BlobFinder.Blob> meadowsBlobList)
    {
        this.meadowsBlobList = meadowsBlobList;
    }

    /**
     * @return the texture
     */
    public Object getTexture()
    {
        return texture;
    }

    /**
     * @param texture the texture to set
     */
    public void setTexture(Object texture)
    {
        this.texture = texture;
    }

    /**
     * @return the byte image
     */
    public ByteImage getByteImage()
    {
        return byteImage;
    }

    /**
     * @param textureBytes the texture bytes to set
     */
    public void setByteImage(ByteImage textureBytes)
    {
        xSize = ((float) rowLength) * rowScale;
        ySize = ((float) colLength) * colScale;
        byteImage = textureBytes;
    }

    /**
     * 
     * @param x
     * @param z
     * @return 
     */
    public float computeShadeFromTexture(float x, float z)
    {
        return computeShadeFromTexture(x, z, TerrainFactory.ambient);
    }

    /**
     * get the lighting shade for an Xz sampled point off a "light displace map"
     * @param x
     * @param z
     * @param ambientThreshold - pixels at or above this shade are scaled by it
     * @return 
     */
    public float computeShadeFromTexture(float x, float z, float ambientThreshold)
    {
        float uOffset = (float) getByteImage().width + getByteImage().width * 2.0f * inverseTextureScale;
        float vOffset = (float) getByteImage().height + getByteImage().height * 2.0f * inverseTextureScale;
        int iImage = (int) ((x / xSize  + 0.5f) * uOffset);
        int jImage = (int) ((z / ySize + 0.5f) * vOffset);
        return computeShadeFromTexture(iImage, jImage, ambientThreshold);
    }

    /**
     * 
     * @param x
     * @param z
     * @param color
     */
    public void getColorFromTexture(float x, float z, float [] color)
    {
        float uOffset = (float) getByteImage().width + getByteImage().width * 2.0f / 1024.0f;
        float vOffset = (float) getByteImage().height + getByteImage().height * 2.0f / 1024.0f;
        int iImage = (int) ((x / xSize + 0.5f) * uOffset);
        int jImage = (int) ((z / ySize + 0.5f) * vOffset);
        getByteImage().getPixelColor(iImage, jImage, color);
    }
    
    float computeShadeFromTexture(int iImage, int jImage, float ambientThreshold)
    {
        float shade = getByteImage().computeShadeFromPixel(iImage, jImage);
        // improve range
        shade *= 1.5f;
        if (!(shade < ambientThreshold))
        {
            float intensity = ambientThreshold;
            float red = (float) (getByteImage().getRed(iImage, jImage) & 0xFF);
            float green = (float) (getByteImage().getGreen(iImage, jImage) & 0xFF);
            float blue = (float) (getByteImage().getBlue(iImage, jImage) & 0xFF);
            int r = (int) (intensity * red);
            int g = (int) (intensity * green);
            int b = (int) (intensity * blue);
            // jam this new color value back into the terrain texture image
            getByteImage().setPixel(iImage, jImage, (byte) (r & 0xFF), (byte) (g & 0xFF), (byte) (b & 0xFF));
        }
        return shade;
    }
    
    /**
     * rebuild the terrain and detail textures from the byte image and attach them to the shape
     */
    public void refreshTexture()
    {
        // convert the terrain back to a texture map and hook it back up to the shader
        getByteImage().toIntArray();
        String texturePath = TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, generatedTexture, false));
        // remove old map so new one can be installed
        TextureManager.removeTexture(texturePath);
        // create new terrain map
        Texture texture = TerrainFactoryDebug.getTexture(this, getByteImage(), texturePath);
        // create new detail map
        Texture detailTex = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, detailTexture, false)));
        // drop both into the shader
        TextureStageState[] textureStageStates = { new TextureStageState(), new TextureStageState()};
        if (texture != null)
        {
            textureStageStates[0].texture = texture;
            textureStageStates[1].texture = detailTex;
        }
        shape.getAppearance().textureStageState = textureStageStates;
    }
    
    
}
