/*
 * Reads and writes a binary scene format made of a header holding a magic number and a version,
 * followed by a flat run of records, each either a MESH record (type 0) or a NODE record. Loading
 * turns each MESH record into a ShapeNode whose Shape gets direct GL buffers, textures and an
 * appearance, and each NODE record into a Node. A NODE record lists its children by their position
 * among the records already read, and the last record read becomes the root. Saving first walks
 * the graph children-first into the static nodeMap and numbers each node in nodeIdMap, then writes
 * the records in that order, so every child id refers to an earlier record. The static maps, index
 * and textureSavePath are reset at the start of every save call.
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
import java.nio.Buffer;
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
 * CSG Loader.
 * Loads .CSG Files.
 */
public final class CSGLoader2_2 extends LoaderBase {

	/** Object type identifiers. */
	final static short MESH = 0;
	final static short NODE = 1;
	/**
	 * Format identifier.
	 */
	final static int magicNumber = 1668507490;
	/**
	 * Major version 2 sits in the top byte and minor version 2 in the next byte (2<<24 | 2<<16 =
	 * 33685504), leaving the low 16 bits, which readHeader ignores.
	 */
	final static int versionNumber = 2 << 24 | 2 << 16;
	final static int versionCompatibleMask = 33685504;
	/**
	 * Keyed by the node itself, so a node reached twice is stored once; insertion order is the
	 * children-first order of loadHashMap, and both numbering and writing follow it.
	 */
	final static LinkedHashMap nodeMap = new LinkedHashMap();
	/**
	 * Maps each node to its position in nodeMap's order, which is also its record index when the
	 * file is loaded.
	 */
	final static HashMap nodeIdMap = new HashMap();
	/**
	 * Counts distinct nodes added during a save; it is reset by save and read only in debug
	 * output.
	 */
	static int index = 0;
	/**
	 * Set by save to the directory part of the target path.
	 */
	static String textureSavePath = "";
	/**
	 * The file path to the directory holding the textures for the model. This should
	 * include the file separator at the end.
	 */
	public String textureLoadPath = "";
	/**
	 * Controls if the textures will be flipped around their horizontal axis or not.
	 */
	public boolean flipYTextures = true;
	static {
		// These are static fields inherited from LoaderBase, set once when the class is first
		// used.
		VERSION = "2.2.0";
		VERSION_DATE = "August 2011";
		msgHeader = "[CSG] ";
		name = "CSG Loader";
	}

	/**
	 * Creates a new instance of CSGLoader.
	 */
	public CSGLoader2_2() {
	}

	/**
	 * Open the CSG file composed of Shapes, Nodes as children,
	 * and also Groups. The sturcture is inverted sort-of, but its
	 * good enough to save data.
	 * 
	 * @param dis data input stream
	 * @return Node root node
	 * @throws IOException file error
	 */
	public Node load(DataInputStream dis) throws IOException {
		dumpLoaderInfo("");
		int shapeCount = 0;
		String nodeName;
		long timer = System.currentTimeMillis();
		// A wrong magic number or major.minor version throws before any record is read.
		readHeader(dis);
		boolean done = false;
		// The position of a node in this list is the id that later NODE records use to name it, so
		// a child must appear in the file before its parent.
		List<Node> nodeList = new ArrayList<Node>();
		// The format stores no record count. Only an EOFException ends the loop, and that includes
		// one raised part-way through a record.
		while (done == false) {
			try {
				int objectType = dis.readInt();
				if (objectType == MESH) {
					if (debug) {
						System.out.println("Loading MESH...");
					}
					nodeName = readString(dis);
					if (debug) {
						System.out.println("MESH name " + nodeName);
					}
					// The node is added before its data is read, so its list position equals its
					// record position.
					ShapeNode meshNode = new ShapeNode(nodeName);
					nodeList.add(meshNode);
					float[] matFloats = readMatrix(dis);
					if (debug) {
						for (int i = 0; i < 16; i++) {
							System.out.print(matFloats[i] + " ");
						}
						System.out.println("");
					}
					meshNode.setTransformMatrix(new Transform(new Matrix(matFloats)));
					int faceCount = dis.readInt();
					if (debug) {
						System.out.println("    MESH faceCount: " + faceCount);
					}
					// Each index is stored as a 4-byte int but kept as a 16-bit short, so only
					// values from 0 to 32767 keep their value; 40000, for example, becomes -25536.
					short[] indicesM = new short[faceCount * 3];
					if (debug) {
						System.out.print("Indices ");
					}
					for (int i = 0; i < faceCount * 3; i++) {
						indicesM[i] = (short) dis.readInt();
						if (debug) {
							System.out.print(indicesM[i] + " ");
						}
					}
					if (debug) {
						System.out.println();
					}
					int coordCount = dis.readInt();
					if (debug) {
						System.out.println("    MESH coordCount: " + coordCount);
					}
					// Three floats are read per vertex, so coordCount 8 reads 24 floats.
					float[] coordsM = new float[coordCount * 3];
					for (int i = 0; i < coordCount * 3; i++) {
						coordsM[i] = dis.readFloat();
					}
					int normalsCount = dis.readInt();
					if (debug) {
						System.out.println("    MESH normalsCount: " + normalsCount);
					}
					float[] normalsM = new float[normalsCount * 3];
					for (int i = 0; i < normalsCount * 3; i++) {
						normalsM[i] = dis.readFloat();
					}
					int colorCount = dis.readInt();
					if (debug) {
						System.out.println("    MESH colorCount: " + colorCount);
					}
					// The file stores RGB only, and alpha is filled with 1.0; colorCount 2 reads 6
					// floats into 8 slots.
					float[] colors = new float[colorCount * 4];
					for (int i = 0; i < colorCount * 4; i += 4) {
						colors[i] = dis.readFloat();
						colors[i + 1] = dis.readFloat();
						colors[i + 2] = dis.readFloat();
						colors[i + 3] = 1.0f;
					}
					int uvSetCount = dis.readInt();
					if (debug) {
						System.out.println("    MESH uvSetCount: " + uvSetCount);
					}
					float[][] uvsM = new float[uvSetCount][];
					// Each UV set carries its own coordinate count, followed by two floats per
					// coordinate.
					for (int j = 0; j < uvSetCount; j++) {
						int uvsCount = dis.readInt();
						uvsM[j] = new float[uvsCount * 2];
						for (int i = 0; i < uvsCount * 2; i++) {
							uvsM[j][i] = dis.readFloat();
						}
					}
					String materialName = readString(dis);
					int layerCount = dis.readInt();
					// Each texture layer pairs the index of a UV set with a texture file path.
					int[] uvSetID = new int[layerCount];
					String[] textureFile = new String[layerCount];
					for (int j = 0; j < layerCount; j++) {
						uvSetID[j] = dis.readInt();
						textureFile[j] = readString(dis);
					}
					// Direct buffers in native byte order need 2 bytes per short and 4 bytes per
					// float, hence the multipliers.
					ShortBuffer iBuffer = ByteBuffer.allocateDirect(2 * indicesM.length).
							order(ByteOrder.nativeOrder()).
							asShortBuffer();
					iBuffer.put(indicesM);
					FloatBuffer vBuffer = ByteBuffer.allocateDirect(4 * coordsM.length).
							order(ByteOrder.nativeOrder()).
							asFloatBuffer();
					vBuffer.put(coordsM);
					FloatBuffer nBuffer = ByteBuffer.allocateDirect(4 * normalsM.length).
							order(ByteOrder.nativeOrder()).
							asFloatBuffer();
					nBuffer.put(normalsM);
					FloatBuffer fBuffer = ByteBuffer.allocateDirect(4 * colors.length).
							order(ByteOrder.nativeOrder()).
							asFloatBuffer();
					fBuffer.put(colors);
					shapeCount++;
					//create shape
					Shape MeshO = new Shape(nodeName);
					//geom data only x,y and z data.
					Util.setIdentity(MeshO.matrix);
					MeshO.getGeometry().staticHint = false;
					MeshO.getGeometry().vertexBuffer.setBuffer(vBuffer);
					MeshO.getGeometry().normalBuffer.setBuffer(nBuffer);
					// One DataBuffer is created per UV set, in file order, so the uvSetID values
					// index into this array.
					MeshO.getGeometry().textureCoordArray = new DataBuffer[uvSetCount];
					for (int i = 0; i < uvSetCount; i++) {
						MeshO.getGeometry().textureCoordArray[i] = new DataBuffer();

						MeshO.getGeometry().textureCoordArray[i].allocateBuffer(uvsM[i]);
					}
					MeshO.getGeometry().indicesBuffer.setBuffer(iBuffer);
					MeshO.getGeometry().staticHint = true;
					//Texture stage stuff 
					TextureStageState[] textureStageStates = new TextureStageState[layerCount];
					for (int i = 0; i < layerCount; i++) {
						String relativePath = textureFile[i];
						// textureLoadPath is prepended unchanged, so it has to end with a file
						// separator for the path to be valid.
						relativePath = textureLoadPath + relativePath;
						if (debug) {
							methodMsg(getM(), " Texture layer " + i + " image file: " + relativePath);
						}
						// Create the texture in raw form (GL_TEXTURE_2D), then write it to disk.
						Texture texA = new Texture(GL10.GL_TEXTURE_2D, relativePath, flipYTextures);
						String texturePath = TextureLoader.writeTexture(texA);
						if (debug) {
							methodMsg(getM(), " texture path: " + texturePath);
						}
						// reload the texture from the written path
						Texture texture = TextureManager.getTexture(texturePath);
						if (debug) {
							System.out.println("texture: " + texture);
						}
						textureStageStates[i] = new TextureStageState();
						textureStageStates[i].texture = texture;
						textureStageStates[i].texCoordGeneration = new TexCoordGeneration();
						// A single layer with alpha marks the whole appearance as transparent and
						// turns off depth writes; later opaque layers do not undo this.
						if (texture.hasAlpha) {
							MeshO.appearance.hasAlpha = true;
							MeshO.appearance.depthBufferWriteEnable = false;
						}
					}
					MeshO.getAppearance().textureStageState = textureStageStates;
					// multi-texture
					MeshO.getAppearance().uvToTextureMap = uvSetID;
					MeshO.getAppearance().material = new Material();
					MeshO.getAppearance().material.lightingEnable = true;
					// The appearance is swapped for the instance AppearanceManager returns for it,
					// so it must be fully set up before this call.
					MeshO.setAppearance(AppearanceManager.getManagerAppearanceInstance(MeshO.getAppearance()));

					meshNode.generateShapeBounds(coordsM);
					meshNode.setShape(MeshO);

				} else if (objectType < 10 && objectType > 0) {
					nodeName = readString(dis);
					if (debug) {
						System.out.println("Loading NODE: " + nodeName);
					}
					Node g = new Node(nodeName);
					nodeList.add(g);
					float[] matFloats = readMatrix(dis);
					g.setTransformMatrix(new Transform(new Matrix(matFloats)));
					if (debug) {
						System.out.println("about to load children ids");
					}
					// Child ids are resolved at once against nodeList, so an id not below the
					// current list size throws IndexOutOfBoundsException.
					readChildrenIds(dis, g, nodeList);
				} else {
					if (debug) {
						System.out.println("Unknown objecy type in CSGLoader: " + objectType);
					}
				}
			} catch (EOFException ex) {
				System.out.println(ex);
				done = true;
			} catch (IOException ex) {
				System.out.println(ex);
				throw ex;
			}
		}
		// A stream that ends straight after the header yields no nodes and is rejected.
		if (nodeList.isEmpty()) {
			throw new UnrecognizedFormatException("No nodes found");
		}
		// Save writes each parent after its children, so the last record is the root. Its stored
		// matrix is replaced by a fresh Transform before the world bounds are computed.
		Node root = nodeList.get(nodeList.size() - 1);
		root.setTransformMatrix(new Transform());
		root.calculateWorldBounds();
		long deltaTime = System.currentTimeMillis() - timer;
		if (debug) {
			System.out.println("It took " + deltaTime / 1000.0f + " seconds to load " + root.getName());
		}
		return root;
	}

	/**
	 * The CSG file has a header containing the magic number and the version of the file.
	 */
	private static void readHeader(DataInputStream dis) throws IOException {
		if (dis.readInt() != magicNumber) {
			throw new UnrecognizedFormatException("Header identification invalid or unrecognizable");
		}
		int versionIn = dis.readInt();
		// Shifting right and then left by 16 clears the low 16 bits, so any value there is
		// accepted; 0x02020005 becomes 0x02020000 and matches.
		versionIn = versionIn >> 16;
		versionIn = versionIn << 16;
		if (versionIn != versionNumber) {
			// The reported version is the top byte and the next byte; 0x01030000, for example, is
			// reported as "1.3".
			int majorVersion = versionIn >> 24;
			int minorVersion = versionIn & 0x00ff0000;
			minorVersion = minorVersion >> 16;
			String s = "Incompatible version number: " + majorVersion + "." + minorVersion;
			throw new UnrecognizedFormatException(s);
		}
	}

	private static void writeHeader(DataOutputStream dos) throws IOException {
		dos.writeInt(magicNumber);
		dos.writeInt(versionNumber);
	}

	private static String readString(DataInputStream dis) throws IOException {

// Reads a String from the underlying input stream: a 4-byte integer length followed by the string bytes.
		int stringLength = dis.readInt();
		// The 1000-byte limit stops a corrupt length from allocating a huge array. A negative
		// length fails in the array allocation below.
		if (stringLength > 1000) {
			throw new RuntimeException("Failed loading... corrupted stream?");
		}
		byte[] bytes = new byte[stringLength];
		dis.readFully(bytes);
		// Decoding uses the platform default charset, the same one writeString's getBytes uses.
		return new String(bytes);
	}

	private static void writeString(DataOutputStream dos, String string) throws IOException {
		byte[] bytes = string.getBytes();
		int stringLength = bytes.length;
		dos.writeInt(stringLength);
		if (debug) {
			System.out.println("    String length: " + stringLength);
		}
		// Strings longer than 1000 bytes are rejected, matching the limit readString enforces.
		if (stringLength > 1000) {
			throw new RuntimeException("Failed saving... String to large");
		}
		dos.write(bytes);
		if (debug) {
			System.out.println("    String: " + string);
		}
	}

	private static float[] readMatrix(DataInputStream dis) throws IOException {
		float[] matFloats = new float[16];
		// Sixteen floats in stream order, the same order writeMatrix uses.
		for (int i = 0; i < 16; i++) {
			matFloats[i] = dis.readFloat();
		}
		return matFloats;
	}

	private static void writeMatrix(DataOutputStream dos, float[] matFloats) throws IOException {
		for (int i = 0; i < 16; i++) {
			dos.writeFloat(matFloats[i]);
		}
	}

	private static void readChildrenIds(DataInputStream dis, Node group, List<Node> nodeList) throws IOException {
		int id;
		int numOKids = dis.readInt();
		if (debug) {
			System.out.println("Node children count: " + numOKids);
		}
		for (int j = 0; j < numOKids; j++) {
			id = dis.readInt();
			if (debug) {
				System.out.print(" " + id);
			}
			// Each id is an index into the records read so far; see load.
			group.addChild(nodeList.get(id));
		}
		if (debug) {
			System.out.println();
		}
	}

	private static void writeChildrenIds(DataOutputStream dos, List<Node> children) throws IOException {

		dos.writeInt(children.size());
		if (debug) {
			System.out.println("writeChildrenIds:children count: " + children.size());
		}
		for (int j = 0; j < children.size(); j++) {
			if (debug) {
				System.out.println("nodeIdMap.get(children.get(j): " +
						nodeIdMap.get(children.get(j)));
			}
			// Every child was numbered by loadHashMaps before writing starts, so the lookup finds
			// an Integer to unbox.
			Object id = nodeIdMap.get(children.get(j));
			dos.writeInt((Integer) id);
		}
	}

	/**
	 * Save to file
	 *
	 * @param dos DataOutputStream
	 */
	public static void save(DataOutputStream dos, String filepath, Node node) {
		// The shared static state is cleared so that a previous save cannot leak ids or nodes into
		// this one.
		nodeMap.clear();
		nodeIdMap.clear();
		index = 0;

		// The directory part is taken up to the last '/' or '\'; "out/models/a.csg" gives
		// "out/models", and a bare file name gives "".
		int sep = Math.max(filepath.lastIndexOf('/'), filepath.lastIndexOf('\\'));
		textureSavePath = sep >= 0 ? filepath.substring(0, sep) : "";
		if (debug) {
			msg("texturePath: " + textureSavePath);
		}
		// Ids must exist before writing, because NODE records refer to their children by id.
		loadHashMaps(node);
		try {
			long timer = System.currentTimeMillis();

			writeHeader(dos);
			writeHashMap(dos);
			// The caller's stream is closed here.
			dos.close();

			long endTime = System.currentTimeMillis();
			long deltaTime = endTime - timer;
			if (debug) {
				System.out.println("It took " + deltaTime / 1000.0f + " seconds to save " + node.getName());
			}
		} catch (IOException ex) {
			Logger.getLogger(CSGLoader2_2.class.getName()).log(Level.SEVERE, null, ex);
			// I/O failures are wrapped in an unchecked exception, since save declares none.
			throw new RuntimeException(ex);
		}
	}

	private static void loadHashMaps(Node node) {
		//assign an index id to every node in the graph
		loadHashMap(node);
		Collection set = nodeMap.values();
		Object list[] = set.toArray();
		// Ids are positions in nodeMap's insertion order, the same order writeHashMap writes in,
		// so each id equals the record index the loader assigns.
		for (int i = 0; i < list.length; i++) {
			nodeIdMap.put(list[i], new Integer(i));
		}
	}

	/**
	 * Post-order walk: children are hashed before their parent. For a root R with children A and
	 * B, A gets 0, B gets 1 and R gets 2, so R is written last. A node met again returns itself
	 * from put and keeps its first position.
	 */
	private static void loadHashMap(Node node) {
		if (node != null) {
			if (node.children != null) {
				for (int i = 0; i < node.children.size(); i++) {
					loadHashMap(node.children.get(i));
				}
			}
			//do i have children, if so go down first then me.
			Object out = nodeMap.put(node, node);
			if (out == null) {
				if (debug) {
					System.out.println("Hashing  " + index + " " + node);
				}
				index++;
			} else if (out != null && out != node) {
				if (debug) {
					System.out.println("ERROR in HashMap " + out + " " + node);
				}
			} else {
				if (debug) {
					System.out.println("Shared ref " + out + " " + node);
				}
			}
		}
	}

	private static void writeHashMap(DataOutputStream dos) {
		Collection set = nodeMap.values();
		Object list[] = set.toArray();
		for (int i = 0; i < list.length; i++) {
			if (debug) {
				System.out.println("Node = " + i + " " + list[i]);
			}
			// Records are written in id order; the loader depends on this to resolve child ids.
			writeNode(dos, (Node) list[i]);
		}
	}

	private static void writeNode(DataOutputStream dos, Node node) {
		try {
			// ShapeNode is tested first because a ShapeNode is also a Node (load stores it in a
			// List<Node>) and would otherwise be written as a NODE record.
			if (node instanceof ShapeNode) {
				ShapeNode sNode = (ShapeNode) node;
				dos.writeInt(MESH);
				writeString(dos, node.getName());
				//write matrix
				float[] matrix = new float[16];
				node.getTransform().getLocalMatrix().getFloatArray(matrix);
				writeMatrix(dos, matrix);
				//get shape
				Shape shape = sNode.shape;
				//write indicies
				short[] indices = new short[shape.geometry.indicesBuffer.buffer.limit()];
				shape.geometry.indicesBuffer.buffer.rewind();
				((ShortBuffer) shape.geometry.indicesBuffer.buffer).get(indices);
				// The face count is the number of indices divided by 3, matching the loader
				// reading faceCount*3 ints.
				dos.writeInt(indices.length / 3);
				if (debug) {
					System.out.println("Writing faceCount: " + indices.length / 3);
				}
				for (int i = 0; i < indices.length; i++) {
					dos.writeInt(indices[i]);
				}
				//write vertices
				FloatBuffer verticies = (FloatBuffer) shape.geometry.vertexBuffer.buffer;
				// writeFloatBuffer writes an element count, floats divided by stride, followed by
				// every float.
				writeFloatBuffer(dos, verticies, 3);
				//write normals
				FloatBuffer normals = (FloatBuffer) shape.geometry.normalBuffer.buffer;
				writeFloatBuffer(dos, normals, 3);
				//write colors
				if (shape.geometry.colorBuffer.buffer != null) {
					FloatBuffer colors = (FloatBuffer) shape.geometry.colorBuffer.buffer;
					// Colors are counted in RGB triples because the loader reads three floats per
					// color.
					writeFloatBuffer(dos, colors, 3);
					// TODO check for 4 channel color
				} else {
					// Without a color buffer, each vertex gets white; 24 vertex floats give 8
					// colors and 24 ones.
					int size = shape.geometry.vertexBuffer.buffer.limit() / 3;
					if (debug) {
						System.out.println("CSGSaver:write colors:size " + size);
					}
					dos.writeInt(size);

					for (int i = 0; i < size * 3; i++) {
						dos.writeFloat(1.0f);
					}
				}
				int nLayers;
				int totalCoords;
				//write UVs channel count
				//write UVs per channel
				if (shape.geometry.textureCoordArray != null) {
					nLayers = shape.geometry.textureCoordArray.length;
					dos.writeInt(nLayers);
					for (int i = 0; i < nLayers; i++) {
						FloatBuffer texCoords = (FloatBuffer) shape.geometry.textureCoordArray[i].buffer;
						writeFloatBuffer(dos, texCoords, 2);
						//all uvs are 2 for t xoordinate
					}
				} else {
					// Without texture coordinates, one UV set is written with (1,1) for every
					// vertex, so the loader still finds one set.
					nLayers = 1;
					totalCoords = shape.geometry.vertexBuffer.buffer.limit() / 3;

					dos.writeInt(nLayers);
					for (int i = 0; i < nLayers; i++) {
						//write per layer
						dos.writeInt(totalCoords);
						//write uvs
						for (int j = 0; j < totalCoords * 2; j++) {
							//only 2 uv per
							dos.writeFloat(1.0f);
						}
					}
				}
				// A fixed material name fills the slot the loader expects.
				writeString(dos, "Material");
				//Write texture layers
				if (shape.appearance.textureStageState != null) {
					nLayers = shape.appearance.textureStageState.length;
					dos.writeInt(nLayers);
					for (int i = 0; i < nLayers; i++) {
						// Layer i is written against UV set i.
						dos.writeInt(i);
						//write the id for the uvMap
						String imagePath = shape.appearance.textureStageState[i].texture.getFileName();
						writeString(dos, imagePath);
						if (debug) {
							methodMsg(getM(), "imagePath " + imagePath);
						}
					}
				} else {
					// With no texture stage states, only a layer count of 0 is written and the
					// loop body never runs.
					nLayers = 0;
					dos.writeInt(nLayers);
					for (int i = 0; i < nLayers; i++) {
						dos.writeInt(i);
						//write the id for the uvMap
						writeString(dos, "null.png");
						if (debug) {
							methodMsg(getM(), "imagePath " + shape.appearance.textureStageState[i].texture.getFileName());
						}
					}
				}
			} else if (node instanceof Node) {
				dos.writeInt(NODE);
				writeString(dos, node.getName());
				//write matrix
				float[] matrix = new float[16];
				node.getTransform().getLocalMatrix().getFloatArray(matrix);
				writeMatrix(dos, matrix);
				if (debug) {
					System.out.println("writeNode:children count: " + node.children.size());
				}
				writeChildrenIds(dos, node.children);
			}
		} catch (IOException ex) {
			System.out.println(ex);
			Logger.getLogger(CSGLoader2_2.class.getName()).log(Level.SEVERE, null, ex);
			throw new RuntimeException(ex);
		}
	}

	private static void writeFloatBuffer(DataOutputStream dos, java.nio.FloatBuffer buffer, int stride) throws IOException {
		float[] data = new float[buffer.limit()];
		((Buffer) buffer).rewind();
		buffer.get(data);
		if (debug) {
			System.out.println("CSGSaver:writeFloatBuffer:size " + data.length / stride);
		}
		dos.writeInt(data.length / stride);
		for (int i = 0; i < data.length; i++) {
			dos.writeFloat(data[i]);
		}
	}

	/**
	 * Loader exception.
	 */
	public static class UnrecognizedFormatException extends IOException {

		/**
		 * @param message error message
		 */
		public UnrecognizedFormatException(String message) {
			// Because this is an IOException, load can throw it through its declared IOException.
			super(message);
		}
	}
}
