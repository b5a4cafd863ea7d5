/*
 * Reads and writes a small binary scene format of mesh nodes and group nodes, holding every
 * integer and float as a little-endian 32-bit word. save walks the node tree children-first, gives
 * each distinct node an id in that order and writes one record per node, so child ids always come
 * before their parent and the root is the last record. load reads the records back in file order
 * into a list, rebuilds each mesh as a Shape with direct native-order buffers, textures and an
 * appearance, and links each group to earlier entries by id. The last node read becomes the root.
 * The save side keeps its state in static fields that are cleared at the start of each save.
 */
package com.fentaria.loaders;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.TexCoordGeneration;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.render.TextureStageState;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loader for a very simple bespoke scene graph file.
 * This is a home grown format designed for fast loading and saving of
 * Groups and ShapeNodes.
 * 
 */

public final class CSGLoader21 {

    /**
     * Record type tag for a mesh. It is the first word of a ShapeNode record on both the read and
     * write side.
     */
    final static short MESH = 0;
    /**
     * Record type tag for a group node. save always writes this value, while load accepts any tag
     * from 1 to 9 as a group node.
     */
    final static short NODE = 1;
    
    /**
     * When true, counts, names, indices and ids are printed while reading and writing.
     */
    static boolean debug = false;
    
    /**
     * Insertion-ordered set of nodes for save, keyed by the node itself and filled children-first
     * by loadHashMap. Its order becomes both the record order in the file and the id order.
     */
    final static LinkedHashMap nodeMap = new LinkedHashMap();
    /**
     * Maps each node in nodeMap to its position there. writeChildrenIds uses it to turn child
     * references into ids.
     */
    final static HashMap nodeIdMap = new HashMap();
    /**
     * Counts the distinct nodes added by loadHashMap. It appears only in debug output.
     */
    static int index = 0;
    
    /** 
     * Read a CSG scene file.
     * 
     * @return the root group node.
     */
    public static Node load(DataInputStream dis) {
        
        int shapeCount = 0;
        
        long timer = System.currentTimeMillis();

        try {
            // The three magic bytes are consumed without being compared. An IOException here is
            // only printed, and reading goes on.
            dis.read();
            dis.read();
            dis.read();
        } catch (IOException ex) {
            System.out.println(ex);
        }
        
        boolean done = false;
        // Child ids in group records are positions in this list, so every child must have been
        // read before the group that names it.
        List<Node> nodeList = new ArrayList<Node>();
        while (!done) {

            try {
                // DataInputStream reads big-endian, so reverseBytes swaps to the file's
                // little-endian order. For example, bytes 01 00 00 00 give 0x01000000 from
                // readInt, which reverses to 1, a NODE.
                int objectType = Integer.reverseBytes(dis.readInt());
                if (objectType == MESH) {

                    if(debug)
                        System.out.println("Loading MESH...");
                    
                    String nodeName = readString(dis);
                    if(debug)
                        System.out.println("MESH name " + nodeName);
                    ShapeNode meshNode = new ShapeNode(nodeName);
                    
                    // The node is added before its geometry is read, so its position in nodeList
                    // matches its id in the file.
                    nodeList.add(meshNode);

                    float[] matFloats = readMatrix(dis);
                    if(debug){
                    for (int i = 0; i < 16; i++) {
                        System.out.print(matFloats[i] + " ");
                    }
                    System.out.println("");
                    }
                    meshNode.setTransformMatrix(
                            new Transform(new Matrix(matFloats)));

                    // checkCount rejects negative counts and counts whose byte size would pass
                    // Integer.MAX_VALUE. With 6 bytes per face the limit is 357913941 faces.
                    int faceCount = checkCount(Integer.reverseBytes(dis.readInt()), 3 * Short.BYTES);
                    if(debug)
                        System.out.println("    MESH faceCount: " + faceCount);
                    short[] indicesM = new short[faceCount * 3];
                    if(debug)
                        System.out.print("Indices ");
                    for (int i = 0; i < faceCount * 3; i++) {
                        // Each index takes a full 32-bit word in the file but is cut to a short,
                        // so only values up to 32767 come back unchanged. For example, 40000
                        // becomes -25536.
                        indicesM[i] = (short) Integer.reverseBytes(dis.readInt());
                        if(debug)
                            System.out.print(indicesM[i] + " ");
                    }
                    if(debug)
                        System.out.println();

                    int coordCount = checkCount(Integer.reverseBytes(dis.readInt()), 3 * Float.BYTES);
                    if(debug)
                        System.out.println("    MESH coordCount: " + coordCount);
                    float[] coordsM = new float[coordCount * 3];
                    for (int i = 0; i < coordCount * 3; i++) {
                        coordsM[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                    }

                    int normalsCount = checkCount(Integer.reverseBytes(dis.readInt()), 3 * Float.BYTES);
                    if(debug)
                        System.out.println("    MESH normalsCount: " + normalsCount);
                    float[] normalsM = new float[normalsCount * 3];
                    for (int i = 0; i < normalsCount * 3; i++) {
                        normalsM[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                    }

                    // Each stored color has only three floats, but four slots per color are
                    // allocated.
                    int colorCount = checkCount(Integer.reverseBytes(dis.readInt()), 4 * Float.BYTES);
                    if(debug)
                        System.out.println("    MESH colorCount: " + colorCount);
                    float[] colors = new float[colorCount * 4];
                    for (int i = 0; i < colorCount * 4; i += 4) {
                        colors[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        colors[i + 1] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        colors[i + 2] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        // Alpha is not stored in the file and is always set to opaque.
                        colors[i + 3] = 1.0f;
                    }

                    int uvSetCount = checkCount(Integer.reverseBytes(dis.readInt()), 1);
                    if(debug)
                        System.out.println("    MESH uvSetCount: " + uvSetCount);
                    // At least two slots are allocated even with fewer UV sets, so slots past
                    // uvSetCount stay null.
                    float[][] uvsM = new float[Math.max(2, uvSetCount)][];
                    for (int j = 0; j < uvSetCount; j++) {
                        int uvsCount = checkCount(Integer.reverseBytes(dis.readInt()), 2 * Float.BYTES);
                        uvsM[j] = new float[uvsCount*2];
                        for (int i = 0; i < uvsCount * 2; i++) {
                            uvsM[j][i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        }
                    }

                    // Not sure what this first one is for.
                    readString(dis);

                    int layerCount = checkCount(Integer.reverseBytes(dis.readInt()), 1);
                    // A layer count larger than the slot array is treated as corruption. Since the
                    // array has at least two slots, up to two layers pass even when the mesh has
                    // no UV sets.
                    if (layerCount > uvsM.length) {
                        throw new RuntimeException("Failed loading... corrupted stream?");
                    }
                    int[] uvSetID = new int[layerCount];
                    String[] textureFile = new String[layerCount];
                    for (int j = 0; j < layerCount; j++) {
                        // Each layer names the UV set it samples from, and this array becomes
                        // uvToTextureMap below.
                        uvSetID[j] = Integer.reverseBytes(dis.readInt());
                        textureFile[j] = readString(dis);
                    }

                    // Direct buffers in native byte order are used for the geometry data,
                    // independent of the file's little-endian layout.
                    ShortBuffer iBuffer = ByteBuffer.allocateDirect(indicesM.length * Short.BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
                    iBuffer.put(indicesM);

                    //allocate the vertices so we can have world bounds
                    FloatBuffer vBuffer = ByteBuffer.allocateDirect(coordsM.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    vBuffer.put(coordsM);

                    FloatBuffer nBuffer = ByteBuffer.allocateDirect(normalsM.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    nBuffer.put(normalsM);

                    FloatBuffer cBuffer = ByteBuffer.allocateDirect(colors.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    cBuffer.put(colors);

                    shapeCount++;
                    Shape shape = new Shape(nodeName);
                    Util.setIdentity(shape.matrix);

                    shape.getGeometry().staticHint = false;
                    shape.getGeometry().vertexBuffer.setBuffer(vBuffer);
                    shape.getGeometry().normalBuffer.setBuffer(nBuffer);

                    // The shape gets exactly uvSetCount texture coordinate buffers, not the padded
                    // length of uvsM.
                    shape.getGeometry().textureCoordArray = new DataBuffer[uvSetCount];

                    for (int i = 0; i < uvSetCount; i++) {
                        shape.getGeometry().textureCoordArray[i] = new DataBuffer();
                        shape.getGeometry().textureCoordArray[i].allocateBuffer(uvsM[i]);
                    }
                    shape.getGeometry().indicesBuffer.setBuffer(iBuffer);

                    //create texture stages - one stage for each texture layer
                    TextureStageState[] textureStageStates = new TextureStageState[layerCount];
                    for (int i = 0; i < layerCount; i++) {


                        String relativePath = textureFile[i];

                        if(debug)
                            System.out.println(" Texture layer " + i + " image file: " + relativePath);
                        // The texture is built from the stored file path, passed through
                        // TextureLoader.writeTexture, and then resolved through TextureManager.
                        // The shape keeps whatever instance TextureManager returns.
                        Texture texture = TextureManager.getTexture(
                                TextureLoader.writeTexture(
                                new Texture(GL10.GL_TEXTURE_2D, relativePath, true)));
                        textureStageStates[i] = new TextureStageState();
                        textureStageStates[i].texture = texture;
                        textureStageStates[i].texCoordGeneration = new TexCoordGeneration();
                        // A single layer with alpha is enough to mark the whole shape as
                        // transparent and turn off depth writes.
                        if (texture.hasAlpha) {
                            shape.appearance.hasAlpha = true;
                            shape.appearance.depthBufferWriteEnable = false; // so background shows through 
                        }
                    }

                    shape.getAppearance().textureStageState = textureStageStates;
                    // Layer i samples from UV set uvSetID[i], as read from the file.
                    shape.getAppearance().uvToTextureMap = uvSetID;
                    shape.getAppearance().material = new Material();
                    shape.getAppearance().material.lightingEnable = true;

                    // The shape's appearance is replaced by the instance that AppearanceManager
                    // returns for it, so later changes must go through shape.getAppearance().
                    shape.setAppearance(AppearanceManager.getManagerAppearanceInstance(shape.getAppearance()));

                    // Bounds come from the raw vertex coordinates read from this record.
                    meshNode.generateShapeBounds(coordsM);
                    meshNode.setShape(shape);


                } else if (objectType < 10 && objectType > 0) {

                    // Tags 1 to 9 all produce a plain Node with a name, a matrix and child ids.
                    String nodeName = readString(dis);
                    if(debug)
                        System.out.println("Loading NODE: " + nodeName);

                    Node node = new Node(nodeName);
                    nodeList.add(node);

                    float[] matFloats = readMatrix(dis);
                    node.setTransformMatrix(new Transform(new Matrix(matFloats)));

                    if(debug)
                        System.out.println("about to load children ids");
                    // Links this group to nodes that are already in nodeList. An id pointing at a
                    // later record is rejected as corruption.
                    readChildrenIds(dis, node, nodeList);
                } else {
                    // Other tags are only reported, and the loop reads the next word as a new type
                    // tag.
                    System.out.println("Unknown objecy type in CSGLoader: " + objectType);
                }
            } catch (EOFException ex) {
                System.out.println(ex);
                // End of file is the normal way the record loop ends, whether it falls between
                // records or inside one.
                done = true;
            } catch (IOException ex) {
                System.out.println(ex);
                // Any other read failure aborts the load.
                throw new RuntimeException("Failed loading... corrupted stream?", ex);
            }
        }

        // Resolve all objects/nodes into a scene graph and bounds.
        if (nodeList.isEmpty()) {
            throw new RuntimeException("Failed loading... corrupted stream?");
        }
        // The root is the last record because save writes children before parents.
        Node root = nodeList.get(nodeList.size() - 1);
        // The matrix stored for the root is thrown away and replaced by a default Transform.
        root.setTransformMatrix(new Transform());
        // World bounds are computed once, from the root down, after every node is linked.
        root.calculateWorldBounds();
        long deltaTime = (System.currentTimeMillis() - timer);
        System.out.println("It took " + ((float) deltaTime / 1000) + " seconds to load " + root.getName());
        return root;
    }

    /* ------------------------------------------------------------------------------------------ */
    private static String readString(DataInputStream dis) throws IOException {

        // A string is a little-endian byte length followed by that many bytes. Lengths outside 0
        // to 1000 are treated as corruption.
        int stringLength = Integer.reverseBytes(dis.readInt());
        if (stringLength < 0 || stringLength > 1000) {
            throw new RuntimeException("Failed loading... corrupted stream?");
        }
        byte[] bytes = new byte[stringLength];
        dis.readFully(bytes);
        // The bytes are decoded with the platform default charset, the same one writeString
        // encodes with.
        return new String(bytes);
    }

    /* ------------------------------------------------------------------------------------------ */
    private static int checkCount(int count, int bytesPerItem) {
        // Dividing, instead of multiplying count by bytesPerItem, avoids int overflow in the check
        // itself. For example, 12 bytes per item allow at most 178956970 items.
        if (count < 0 || count > Integer.MAX_VALUE / bytesPerItem) {
            throw new RuntimeException("Failed loading... corrupted stream?");
        }
        return count;
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void writeString(DataOutputStream dos, String string) throws IOException {

        // length is the encoded byte count, which is what readString expects
        byte[] bytes = string.getBytes();
        // The length written is the encoded byte count, so multi-byte characters count more than
        // once.
        int stringLength = bytes.length;
        dos.writeInt(Integer.reverseBytes(stringLength));
        if (debug)
            System.out.println("    String length: " + stringLength);
        // Strings over 1000 bytes are refused, matching the limit in readString. The length word
        // has already been written by then.
        if (stringLength > 1000) {
            throw new RuntimeException("Failed saving... String to large");
        }
        dos.write(bytes);
        if (debug)
            System.out.println("    String: " + string);
    }

    /* ------------------------------------------------------------------------------------------ */
    private static float[] readMatrix(DataInputStream dis) throws IOException {
        // A matrix is always exactly 16 little-endian floats, in the order that Matrix(float[])
        // and getFloatArray use.
        float[] matFloats = new float[16];
        for (int i = 0; i < 16; i++) {
            matFloats[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
        }
        return matFloats;
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void writeMatrix(DataOutputStream dos, float[] matFloats) throws IOException {
        for (int i = 0; i < 16; i++) {
            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(matFloats[i])));
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void readChildrenIds(DataInputStream dis, Node group, List<Node> nodeList) throws IOException {
        // The child count is read without a range check, but each id is checked against the nodes
        // read so far.
        int numOKids = Integer.reverseBytes(dis.readInt());
        if(debug)
            System.out.println("Node children count: " + numOKids);
        for (int j = 0; j < numOKids; j++) {
            int childId = Integer.reverseBytes(dis.readInt());
            if(debug)
                System.out.print(" " + childId);
            if (childId < 0 || childId >= nodeList.size()) {
                throw new RuntimeException("Failed loading... corrupted stream?");
            }
            group.addChild(nodeList.get(childId));
        }
        if(debug)
            System.out.println();
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void writeChildrenIds(DataOutputStream dos, List<Node> children) throws IOException {

        // The child count comes first, then one id per child looked up in nodeIdMap. This needs
        // loadHashMaps to have run over a tree that contains every child.
        dos.writeInt(Integer.reverseBytes(children.size()));
        
        if (debug)
            System.out.println("writeChildrenIds:children count: " + children.size());
        
        for (int j = 0; j < children.size(); j++) {

            if (debug)
                System.out.println("nodeIdMap.get(children.get(j): " + nodeIdMap.get(children.get(j)));
            Integer id = (Integer) nodeIdMap.get(children.get(j));
            dos.writeInt(Integer.reverseBytes(id.intValue()));
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    public static void save(DataOutputStream dos, Node node) {
        
        // The static maps and counter are reset so that ids from an earlier save do not leak into
        // this one.
        nodeMap.clear();
        nodeIdMap.clear();
        index = 0;
        // Ids must be assigned before any record is written, because group records refer to
        // children by id.
        loadHashMaps(node);
        try {
            long timer = System.currentTimeMillis();

            // Write a magic number.
            dos.writeByte((byte) 'c');
            dos.writeByte((byte) 's');
            dos.writeByte((byte) 'g');

            // All records follow the three magic bytes, with no count and no terminator, so load
            // reads until end of file.
            writeHashMap(dos);
            // The caller's stream is closed here, so nothing more can be written to it after save.
            dos.close();
            long endTime = System.currentTimeMillis();
            long deltaTime = endTime - timer;
            System.out.println("It took " + ((float) deltaTime / 1000) + " seconds to save " + node.getName());
        } catch (IOException ex) {
            Logger.getLogger(CSGLoader21.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Failed saving...", ex);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void loadHashMaps(Node node) {
        //Collect the nodes and give each an id in collection order.
        loadHashMap(node);
        // Ids follow nodeMap's insertion order, which is the children-first traversal order.
        Collection set = nodeMap.values();
        Object[] list = set.toArray();
        for (int i = 0; i < list.length; i++) {
            nodeIdMap.put(list[i], new Integer(i));
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void loadHashMap(Node node) {
        // A null node is skipped, and a null children list is treated as a leaf.
        if (node != null) {
            if (node.children != null) {
                //recurse into children first
                for (int i = 0; i < node.children.size(); i++) {
                    // Children are visited before the node itself is added, so every child gets a
                    // lower id than its parent.
                    loadHashMap(node.children.get(i));
                }
            }
            // put returns the previous value for the key. Null means a new node, and the same node
            // means a shared reference reached again through another parent. A re-put keeps the
            // node's first position in insertion order.
            Object out = nodeMap.put(node, node);
            if (out == null) {

                if (debug) 
                    System.out.println("Hashing  " + index + " " + node);
                index++;
            } else if (out != null && out != node) {
                if (debug) 
                    System.out.println("ERROR in HashMap " + out + " " + node);
            } else {
                if (debug) 
                    System.out.println("Shared ref " + out + " " + node);
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void writeHashMap(DataOutputStream dos) {
        
        // Records are written in id order, so a record's position in the file equals its id.
        Collection set = nodeMap.values();
        Object[] list = set.toArray();

        for (int i = 0; i < list.length; i++) {

            if (debug)
                System.out.println("Node = " + i + " " + list[i]);


            writeNode(dos, (Node) list[i]);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void writeNode(DataOutputStream dos, Node node) {

        try {
            if (node instanceof ShapeNode) {

                ShapeNode sNode = (ShapeNode) node;
                // Fields are written in the same order load reads them: tag, name, local matrix,
                // faces, coordinates, normals, colors, UV sets, a string, and then layers.
                dos.writeInt(Integer.reverseBytes(MESH));
                writeString(dos, node.getName());

                float[] matrix = new float[16];
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);

                Shape shape = sNode.shape;

                // The index count comes from the buffer limit, and rewind ensures the bulk get
                // reads from position zero.
                short[] indices = new short[shape.geometry.indicesBuffer.buffer.limit()];
                shape.geometry.indicesBuffer.buffer.rewind();
                ((ShortBuffer) shape.geometry.indicesBuffer.buffer).get(indices);

                //faceCount
                dos.writeInt(Integer.reverseBytes(indices.length / 3));
                if (debug)
                    System.out.println("Writing faceCount: " + indices.length / 3);
                // Each short index is widened to a 32-bit word, sign-extended, to match the
                // reader's readInt.
                for (int i = 0; i < indices.length; i++) {
                    dos.writeInt(Integer.reverseBytes(indices[i]));
                }

                // Coordinates and normals are written as a count of 3-float items followed by the
                // raw floats.
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.vertexBuffer.buffer, 3);
                writeFloatBuffer(dos, (FloatBuffer) shape.geometry.normalBuffer.buffer, 3);      
                
                if (shape.geometry.colorBuffer.buffer != null) {
                    // The color count is taken with a stride of 3, matching the reader's three
                    // floats per color.
                    writeFloatBuffer(dos, (FloatBuffer) shape.geometry.colorBuffer.buffer, 3);
                } else {
                    
                    // Without colors, one white 3-float color is written per vertex. For example,
                    // 12 coordinate floats give 4 colors, or 12 ones.
                    int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    if (debug)
                        System.out.println("CSGSaver:write colors:size " + coordsCount);

                    dos.writeInt(Integer.reverseBytes(coordsCount));
                    for (int i = 0; i < (coordsCount * 3); i++) {
                        dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(1f))); //fill with ones
                    }
                }
                
                
                
                // Each UV set is written as a count of 2-float pairs followed by the floats.
                if (shape.geometry.textureCoordArray != null) {
                    
                    int uvSetCount = shape.geometry.textureCoordArray.length;
                    dos.writeInt(Integer.reverseBytes(uvSetCount));
                    
                    for (int uvSetIndex = 0; uvSetIndex < uvSetCount; uvSetIndex++) {
                        writeFloatBuffer(dos, (FloatBuffer)shape.geometry.textureCoordArray[uvSetIndex].buffer, 2);
                    }
                } else {
                    // Without texture coordinates, one UV set of (1, 1) pairs is written, one pair
                    // per vertex.
                    int uvSetCount = 1;
                    int coordsCount = shape.geometry.vertexBuffer.buffer.limit() / 3;
                    dos.writeInt(Integer.reverseBytes(uvSetCount));
                    
                    for (int j = 0; j < uvSetCount; j++) {
                        
                        dos.writeInt(Integer.reverseBytes(coordsCount));
                        
                        for (int i = 0; i < (coordsCount * 2); i++) {
                            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(1f))); //fill with ones
                        }
                    }
                }
                
                // Not sure what this first one is for.
                writeString(dos, "Material");

                if (shape.appearance.textureStageState != null) {

                    int layerCount = shape.appearance.textureStageState.length;
                    dos.writeInt(Integer.reverseBytes(layerCount));

                    for (int j = 0; j < layerCount; j++) {

                        //Should currenly match index in TextureCoordArray
                        dos.writeInt(Integer.reverseBytes(j));
                        
                        // The layer's UV set id is written as its own index j, followed by the
                        // texture file name, which load passes back into Texture.
                        writeString(dos, shape.appearance.textureStageState[j].texture.getFileName());

                        if (debug)
                            System.out.println("imagePath "+shape.appearance.textureStageState[j].texture.getFileName());
                    }
                } else {
                    
                    // no material...
                    int layerCount = 0;
                    // With no texture stages, a layer count of zero is written, so the loop below
                    // never runs.
                    dos.writeInt(Integer.reverseBytes(layerCount));

                    for (int j = 0; j < layerCount; j++) {

                        //Should currenly match index in TextureCoordArray
                        dos.writeInt(Integer.reverseBytes(j));
                        
                        writeString(dos, "null.png");

                        if (debug)
                            System.out.println("imagePath "+shape.appearance.textureStageState[j].texture.getFileName());
                        
                    }
                }
            } else if (node instanceof Node) {
                // A group record holds its tag, name, local matrix and child ids.
                dos.writeInt(Integer.reverseBytes(NODE));
                writeString(dos, node.getName());

                float[] matrix = new float[16];
                node.getTransform().getLocalMatrix().getFloatArray(matrix);
                writeMatrix(dos, matrix);
                if (debug)
                    System.out.println("writeNode:children count: " + node.children.size());
                writeChildrenIds(dos, node.children);
            }
        } catch (IOException ex) {
            System.out.println(ex);
            Logger.getLogger(CSGLoader21.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Failed saving...", ex);
        }
    }

    /**
     * Writes the item count, which is the float count divided by stride, followed by every float
     * up to the buffer limit. For example, 12 floats with stride 3 give a count of 4.
     */
    private static void writeFloatBuffer(DataOutputStream dos, FloatBuffer buffer, int stride) throws IOException {

        float[] data = new float[buffer.limit()];
        buffer.rewind();
        buffer.get(data);

        if (debug)
            System.out.println("CSGSaver:writeFloatBuffer:size " + data.length / stride);
        dos.writeInt(Integer.reverseBytes(data.length / stride));
        for (int i = 0; i < data.length; i++) {
            dos.writeInt(Integer.reverseBytes(Float.floatToIntBits(data[i])));
        }
    }
}
