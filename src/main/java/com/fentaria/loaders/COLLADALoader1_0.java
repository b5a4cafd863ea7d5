/*
 * Parses a COLLADA XML file with the JDK DOM parser into a tree of plain data objects, and
 * flattens each mesh into indexed arrays of positions, normals and texture coordinates. load
 * visits the library sections in a fixed order (images, materials, effects, geometries, visual
 * scenes), and each loader stores its result in the static nodeTable keyed by id. Later loaders
 * resolve "#id" references by dropping the first character and looking the rest up in that table.
 * The order matters because polygons resolve materials, effects and images, and nodes resolve
 * geometries, so each must already be in the table. Mesh loading removes duplicate vertex index
 * triples through VertexMap, gives each new triple the next compact index, and fills the output
 * arrays in that same order.
 */
package com.fentaria.loaders;

import com.fentaria.vecmath.Matrix4f;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class COLLADALoader1_0
{
	/**
	 * Used by stripPackageName to find the last dot of a qualified class name.
	 */
	public static final String PACKAGE_SEPARATOR = ".";

	/**
	 * Shared id-to-object registry holding images, materials, effects, geometries, sources,
	 * vertices and scenes together. A later put with the same id replaces the earlier object, and
	 * readers cast to the type they expect. Nothing in this class clears it, so ids from an
	 * earlier load stay visible to a later one.
	 */
	final static HashMap nodeTable = new HashMap();
	
	/**
	 * Callback that the two traversal helpers call once for each matching element.
	 */
	static interface ElementProcessor
	{
		void process(Element childtElement);
	}

	static String xmlFile = "/Users/example/Models/Carrot.dae";
	
	/**
	 * Gates the trace output printed throughout loading; it is on by default.
	 */
	public static boolean debug = true;

	public static void main(String arg[])
	{
		load(xmlFile);
	}
	
	/**
	 * Returns the scene chosen by the last instance_visual_scene element. Returns null when the
	 * file does not exist, when no scene matches, or when any exception is thrown, which is
	 * printed and swallowed.
	 */
	public static CVisualScene load(String xmlFileIn)
	{
		try
		{
			long timer = System.currentTimeMillis();

			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

			File file = new File(xmlFileIn);
			if (file.exists())
			{

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// If the parser implementation does not support one of these features, setFeature
				// throws, the catch below handles it, and load returns null instead of parsing
				// with entity resolution left on.
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(xmlFileIn);

				NodeList list = null;
				int i = 0;

				// Images come first so that effects can later find them by id, while polygons are
				// being loaded.
				list = doc.getElementsByTagName("library_images");

				for (i = 0; i < list.getLength(); i++)
				{
					Node element = list.item(i);
					// processChildrenElements only looks at direct children, so only image
					// elements sitting directly under library_images are loaded.
					processChildrenElements(element, "image",
								new ElementProcessor()
								{
									public void process(Element element)
									{
										loadImage(element);
									}
								});
				}

				list = doc.getElementsByTagName("library_materials");

				for (i = 0; i < list.getLength(); i++)
				{
					Node element = list.item(i);
					processChildrenElements(element, "material",
								new ElementProcessor()
								{
									public void process(Element element)
									{
										loadMaterial(element);
									}
								});
				}

				list = doc.getElementsByTagName("library_effects");

				for (i = 0; i < list.getLength(); i++)
				{
					Node element = list.item(i);
					processChildrenElements(element, "effect",
								new ElementProcessor()
								{
									public void process(Element element)
									{
										loadEffect(element);
									}
								});
				}

				list = doc.getElementsByTagName("library_geometries");

				for (i = 0; i < list.getLength(); i++)
				{
					Node element = list.item(i);
					processChildrenElements(element, "geometry",
								new ElementProcessor()
								{
									public void process(Element element)
									{
										loadGeometry(element);
									}
								});
				}

				list = doc.getElementsByTagName("library_visual_scenes");

				for (i = 0; i < list.getLength(); i++)
				{
					Node element = list.item(i);
					processChildrenElements(element, "visual_scene",
								new ElementProcessor()
								{
									public void process(Element element)
									{
										CVisualScene scene = loadVisualScene(element);
										// Registered by id so that the url of an
										// instance_visual_scene can find it below.
										nodeTable.put(scene.id,scene);
									}
								});
				}

				// Get all the instance_visual_scene tags in this dae file
				list = doc.getElementsByTagName("instance_visual_scene");
				// Stays null when there is no instance_visual_scene. When there are several, the
				// last lookup wins.
				CVisualScene scene = null;
				for (i = 0; i < list.getLength(); i++)
				{
					// Get reference to the element
					Element element = (Element) list.item(i);
					// Get url reference
					String sceneName = element.getAttribute("url");
					// Drops the leading '#': "#Scene" becomes "Scene". An empty url makes
					// substring throw, and load then returns null.
					sceneName = sceneName.substring(1);
					
					if(debug)System.out.println(sceneName);

					// Get reference to scene id
					// Fetch actual reference
					scene = (CVisualScene)nodeTable.get(sceneName);
				}
				
				long endTime = System.currentTimeMillis();
				long deltaTime = endTime - timer;
				// The message names the scene's first child node when there is one, and otherwise
				// the file path.
				System.out.println("It took " + ((float) deltaTime / 1000) + " seconds to load "+(scene != null && !scene.children.isEmpty() ? scene.children.get(0).name : xmlFileIn));

				return scene;
			} else
			{
				System.out.println("File not found!");
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	static void loadImage(Element element)
	{
		final CImage image = new CImage();

		if(debug)System.out.println("loadImage:Element Name: " + element.getNodeName());

		image.id = element.getAttribute("id");
		image.name = element.getAttribute("name");

		// If there are several init_from children, the last one's text wins.
		processChildrenElements(element, "init_from",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							image.initFrom = element.getTextContent();

						}
					});
		
		if(debug)System.out.println("loadImage:file name: "+image.initFrom);

		nodeTable.put(image.id,image);

	}
	
	/**
	 * Keeps the instance_effect url with its '#'. It is resolved to a CEffect only later, in
	 * loadPolygons.
	 */
	static void loadMaterial(Element element)
	{
		final CMaterial material = new CMaterial();

		if(debug)System.out.println("loadMaterial:Element Name: " + element.getNodeName());

		material.id = element.getAttribute("id");
		material.name = element.getAttribute("name");

		processChildrenElements(element, "instance_effect",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							material.instance_effect_url = element.getAttribute("url");
							
						}
					});

		nodeTable.put(material.id,material);

	}
	
	static void loadEffect(Element element)
	{
		final CEffect effect = new CEffect();

		if(debug)System.out.println("loadEffect:Element Name: " + element.getNodeName());

		effect.id = element.getAttribute("id");
		effect.name = element.getAttribute("name");

		// Searches all descendants, so a texture element nested anywhere in the effect counts, and
		// the last one wins. Its texture attribute is later used directly as an image id.
		processAllChildrenElements(element, "texture",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							effect.texture = element.getAttribute("texture");
						}
					});
		
		if(debug)System.out.println("effect:texture: "+effect.texture);

		nodeTable.put(effect.id,effect);

	}

	static void loadGeometry(Element element)
	{
		final CGeometry geoemtry = new CGeometry();

		if(debug)System.out.println("loadGeometry:Element Name: " + element.getNodeName());

		geoemtry.id = element.getAttribute("id");
		geoemtry.name = element.getAttribute("name");
		
		if(debug)System.out.println("    id: " + geoemtry.id + " name: " + geoemtry.name);

		// Every descendant mesh is loaded, but only the last one stays in geoemtry.mesh.
		processAllChildrenElements(element, "mesh",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							geoemtry.mesh = loadMesh(element);
						}
					});

		nodeTable.put(geoemtry.id,geoemtry);

	}
	
	/**
	 * Order matters here: sources are registered first, then vertices, and only then are polygons
	 * and triangles read, because both of those look up the earlier two in nodeTable.
	 */
	static CMesh loadMesh(Element meshElem)
	{
		CMesh mesh = new CMesh();
		
		if(debug)System.out.println("loadMesh");
		if(meshElem == null)
		{
			if(debug)System.out.println("Error: loadMesh NULL mesh node");
			mesh = null;
			return mesh;
		}
		
		// Sources are registered in the global table, not scoped to this mesh, so an id repeated
		// in another geometry replaces this one.
		processAllChildrenElements(meshElem, "source",
				new ElementProcessor()
				{
					public void process(Element element)
					{
						loadSource(element);
					}
				});
		
		// Keeps each input of the vertices element as a raw Element, so getSourceBySemantic can
		// find the POSITION and NORMAL sources later.
		processChildrenElements(meshElem,"vertices",new ElementProcessor()
		{
			public void process(Element element)
			{
				final CVertices vertices = new CVertices();
				vertices.id = element.getAttribute("id");
				
				processChildrenElements(element,"input", new ElementProcessor()
				{
					public void process(Element element)
					{
						vertices.inputs.add(element);
						
						if(debug)System.out.println("loadMesh:vertices:input: "+element.getAttribute("semantic"));
					}
				});
				
				nodeTable.put(vertices.id, vertices);
			}
		});
		
		// Copy that the anonymous processors below can capture.
		final CMesh mesh1 = mesh;
		// Each polygons or triangles element adds its vertices and indices to the same mesh
		// arrays; see the join logic in loadPolygons.
		processAllChildrenElements(meshElem,"polygons",new ElementProcessor()
		{
			public void process(Element element)
			{
				loadPolygons(mesh1,element);
			}
		});
		
		processAllChildrenElements(meshElem,"triangles",new ElementProcessor()
		{
			public void process(Element element)
			{
				loadPolygons(mesh1,element);
			}
		});
		
		return mesh;
	}
	
	static void loadSource(Element element)
	{
		final CSource source = new CSource();
		
		source.id = element.getAttribute("id");
		source.name = element.getAttribute("name");
		
		processAllChildrenElements(element, "float_array",
				new ElementProcessor()
				{
					public void process(Element element)
					{
						// Integer.valueOf throws NumberFormatException when count is missing or
						// not numeric, and load then returns null.
						source.count = Integer.valueOf(element.getAttribute("count"));
						
						if(debug)System.out.println("Float Array count = "+source.count);
						
						String value = element.getTextContent();
						source.data = XMLParserUtils.stringToFloatArray(value);
					}
				});
		
		nodeTable.put(source.id, source);
	}
	
	/**
	 * Resolves the material chain and the input sources, then turns the p index lists into
	 * triangles with compact indices. It then appends the vertex data those indices need to the
	 * mesh's coords, normals and texcoords arrays.
	 */
	static void loadPolygons(CMesh meshIn, Element element)
	{
		if(debug)System.out.println("loadPolygons:Element Name: " + element.getNodeName());
		
		final CPolygons polygons = new CPolygons();
		final CMesh mesh = meshIn;
		
		polygons.materialName = element.getAttribute("material");
		
		// The material attribute is used as an id as it stands, without stripping a leading
		// character.
		polygons.material = (CMaterial)nodeTable.get(polygons.materialName);
		
		if(debug)System.out.println("loadPolygons:material: "+polygons.material);
		
		// The effect is resolved only once per material, so later polygons elements that use the
		// same material reuse it.
		if(polygons.material != null && polygons.material.effect == null)
		{
			String effectID = polygons.material.instance_effect_url;
			effectID = effectID.substring(1);
			polygons.material.effect = (CEffect)nodeTable.get(effectID);
			
			if(debug)System.out.println("polygons.material.effect: "+polygons.material.effect);
			
			if(polygons.material.effect.texture != null)
			{
				polygons.material.effect.image = (CImage)nodeTable.get(polygons.material.effect.texture);
				
				if(debug && polygons.material.effect.image != null)System.out.println("effect:image file: "+polygons.material.effect.image.initFrom);
			}
			
		}
		
		// Number of polygons or triangles; the triangles path sizes its index output as count*3.
		polygons.count = Integer.valueOf(element.getAttribute("count"));
		
		processAllChildrenElements(element,"input",new ElementProcessor()
		{
			public void process(Element element)
			{
				String semanticTypeName = element.getAttribute("semantic");
				
				if(debug)System.out.println("input:semanticTypeName "+semanticTypeName);
				
				// Semantic names are matched without regard to case. VERTEX goes through the
				// CVertices indirection, while NORMAL, TEXCOORD and COLOR name a source directly.
				if(semanticTypeName.equalsIgnoreCase("VERTEX"))
				{
					String sourceAliasName = element.getAttribute("source");
					
					if(debug)System.out.println("sourceAliasName: "+sourceAliasName);
					
					sourceAliasName = sourceAliasName.substring(1);
					
					Object object = nodeTable.get(sourceAliasName);
					
					if(debug)System.out.println("Vertex Source "+object);
					
					// If the id resolves to something other than CVertices, mesh.vertices and
					// mesh.vertex keep whatever they held before.
					if(object instanceof CVertices)
					{
						if(debug)System.out.println("Vertex Source is CSourceAlias"+object);
						
						mesh.vertices = (CVertices)object;
						
						String sourceName = ((CVertices)object).getSourceBySemantic("POSITION");
						
						if(debug)System.out.println("Vertex Source is CSourceAlias name"+sourceName);
						
						sourceName = sourceName.substring(1);
						
						mesh.vertex = (CSource)nodeTable.get(sourceName);
						
						String sourceNameNormal = ((CVertices)object).getSourceBySemantic("NORMAL");
						
						if(debug)System.out.println("Normal Source is CSourceAlias name"+sourceNameNormal);
						
						// The normal input is optional
						if(sourceNameNormal != null)
						{
							sourceNameNormal = sourceNameNormal.substring(1);
							
							mesh.normal = (CSource)nodeTable.get(sourceNameNormal);
							
						}
						
					}
				}
				else if(semanticTypeName.equalsIgnoreCase("NORMAL"))
				{
					String sourceName = element.getAttribute("source");
					
					if(debug)System.out.println("sourceName: "+sourceName);
					
					sourceName = sourceName.substring(1);
					
					mesh.normal = (CSource)nodeTable.get(sourceName);
					
				}
				else if(semanticTypeName.equalsIgnoreCase("TEXCOORD"))
				{
					String sourceName = element.getAttribute("source");
					
					if(debug)System.out.println("sourceName: "+sourceName);
					
					sourceName = sourceName.substring(1);
					
					mesh.texcord = (CSource)nodeTable.get(sourceName);
					
				}
				else if(semanticTypeName.equalsIgnoreCase("COLOR"))
				{
					String sourceName = element.getAttribute("source");
					
					if(debug)System.out.println("sourceName: "+sourceName);
					
					sourceName = sourceName.substring(1);
					
					mesh.color = (CSource)nodeTable.get(sourceName);
					
				}
				
				
			}
		});
		
		// Collect the index lists of all p nodes
		processAllChildrenElements(element,"p",new ElementProcessor()
		{
			public void process(Element element)
			{
				CPIndices pIndices = new CPIndices();
				
				String value = element.getTextContent();
				// Each p element becomes one list of raw ints, in document order.
				pIndices.indices = XMLParserUtils.stringToIntArray(value);
				
				polygons.pIndices.add(pIndices);
			}
		});
		
		if(debug)System.out.println("Precompacted indices count: "+polygons.pIndices.size()*3);
		
		VertexMap vMap = new VertexMap();
		
		// index is the next compact vertex number, so it ends up as the count of distinct
		// vertices; indexOut is the write position in indices.
		int index = 0, indexOut = 0;
		// Sized for triangles; the polygons path replaces this array with one sized by its fan
		// count.
		short[] indices = new short[polygons.count*3];
		// Number of ints per vertex in a p list. Offsets 0, 1 and 2 are read as position, normal
		// and texcoord, and a fourth color int is skipped over.
		int stride = 3;
		
		if(mesh.color != null)
		{
			// Every vertex also has a color
			stride = 4;
		}
		
		// Polygons or triangles element
		boolean polygonOrTriangles = true;
		if (element.getTagName().equalsIgnoreCase("triangles"))
		{
			polygonOrTriangles = false;
		}
		
		if(polygonOrTriangles)
		{
			// Each polygon is split into a fan of triangles
			int triangleIndexCount = 0;
			for (int i = 0; i < polygons.pIndices.size(); i++)
			{
				// A polygon with v vertices gives v-2 fan triangles. For example, a quad with
				// stride 3 has 12 ints, 4 vertices, 2 triangles and 6 indices. max(0, …) makes
				// lists with fewer than three vertices contribute nothing.
				triangleIndexCount += Math.max(0, polygons.pIndices.get(i).indices.length / stride - 2) * 3;
			}
			indices = new short[triangleIndexCount];
			
			// Get each index and make sure it's unique and if not, add it to
			// the indices
			for (int i = 0; i < polygons.pIndices.size(); i++)
			{
				CPIndices pIndices = polygons.pIndices.get(i);
				int vertexCount = pIndices.indices.length / stride;
				
				// For a quad this gives the triangles (0,1,2) and (0,2,3).
				for (int t = 1; t + 1 < vertexCount; t++)
				{
					// The fan's corners: the first vertex, then t and t + 1
					for (int corner : new int[] { 0, t, t + 1 })
					{
						// Offset of a corner's first int: corner 2 with stride 3 reads ints 6, 7
						// and 8.
						int pIndicesIndex = corner * stride;
						VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[pIndicesIndex],
									pIndices.indices[pIndicesIndex + 1],
									pIndices.indices[pIndicesIndex + 2]);
						
						// Returns the earlier compact index for a triple seen before, or the
						// proposed index for a new one, so equality with index means a new vertex
						// was added.
						int vertexIndex = vMap.checkForDuplicateIndices(vis);
						// Compact indices are narrowed to short, so they fit only up to 32767.
						indices[indexOut] = (short)vertexIndex;
						
						if(vertexIndex == index)
						{
							index++;
						}
						indexOut++;
					}
				}

			}
		}
		else
		{
			if(debug)System.out.println("Using Triangles element");
			
			if(debug)System.out.println("mesh.vertices "+mesh.vertices);
			if(debug)System.out.println("mesh.vertices.inputs.size "+mesh.vertices.inputs.size());
			
			// With more than one vertices input, each vertex takes two ints: the first serves as
			// both coord and normal index, the second as texcoord. For example, "4 7" gives coord
			// 4, normal 4 and texcoord 7.
			if(mesh.vertices.inputs.size() > 1)
			{
				if(debug)System.out.println("Using same position and normal indices");
				if(debug)System.out.println("mesh.normal "+mesh.normal);
				
				// Only the first p element is read on the triangles path.
				CPIndices pIndices = polygons.pIndices.get(0);
				
				for(int i = 0;i<pIndices.indices.length;i+=2)
				{
					VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[i],
								pIndices.indices[i],
								pIndices.indices[i + 1]);
					
					int vertexIndex = vMap.checkForDuplicateIndices(vis);
					indices[indexOut] = (short)vertexIndex;
					
					if(vertexIndex == index)
					{
						index++;
					}
					indexOut++;
				}
				
			} else {
				if(debug)System.out.println("Using position only indices");

				CPIndices pIndices = polygons.pIndices.get(0);
				
				// Three ints per vertex, read as coord, normal and texcoord.
				for(int i = 0;i<pIndices.indices.length;i+=3)
				{
					VertexIndexSet vis = new VertexIndexSet(index, pIndices.indices[i],
								pIndices.indices[i + 1],
								pIndices.indices[i + 2]);
					
					int vertexIndex = vMap.checkForDuplicateIndices(vis);
					indices[indexOut] = (short)vertexIndex;
					
					if(vertexIndex == index)
					{
						index++;
					}
					indexOut++;
				}
			}
			
		}
		
		if(debug)System.out.println("Compacted data array count: "+index);
		
		// A mesh with several polygons or triangles elements keeps them all: this element's
		// vertices follow the earlier ones, and its indices are moved past them.
		int base = 0;
		if(mesh.compactedIndices != null)
		{
			// base is the number of vertices already in the mesh. With 10 earlier vertices, new
			// compact index 0 is stored as 10 in the joined index array.
			base = mesh.coords.length/3;
			short[] joined = Arrays.copyOf(mesh.compactedIndices, mesh.compactedIndices.length + indices.length);
			for(int i = 0;i<indices.length;i++)
			{
				joined[mesh.compactedIndices.length + i] = (short)(indices[i] + base);
			}
			indices = joined;
			// copyOf keeps the earlier data and zero-fills the new slots, which the loop below
			// overwrites.
			mesh.coords = Arrays.copyOf(mesh.coords, (base+index)*3);
			mesh.normals = Arrays.copyOf(mesh.normals, (base+index)*3);
			mesh.texcoords = Arrays.copyOf(mesh.texcoords, (base+index)*2);
		}
		else
		{
			// New float arrays are zero-filled, so normals and texcoords stay zero when there is
			// no matching source.
			mesh.coords = new float[index*3];
			mesh.normals = new float[index*3];
			mesh.texcoords = new float[index*2];
		}
		
		mesh.polygons = polygons;
		mesh.compactedIndices = indices;
		
		int coordIndex = base*3, texcoordIndex = base*2;
		// LinkedHashMap iterates in insertion order, and new triples were inserted exactly when
		// index advanced (0, 1, 2, …). So the k-th entry fills output slot base+k, matching the
		// compacted indices.
		Iterator<VertexIndexSet> it = vMap.map.values().iterator();
		
		while(it.hasNext())
		{
			VertexIndexSet vis = it.next();
			
			// Positions are xyz triples, so source vertex n begins at float n*3.
			mesh.coords[coordIndex] = mesh.vertex.data[vis.coordIndex*3];
			mesh.coords[coordIndex+1] = mesh.vertex.data[vis.coordIndex*3+1];
			mesh.coords[coordIndex+2] = mesh.vertex.data[vis.coordIndex*3+2];
			
			if(mesh.normal != null)
			{
				mesh.normals[coordIndex] = mesh.normal.data[vis.normalIndex*3];
				mesh.normals[coordIndex+1] = mesh.normal.data[vis.normalIndex*3+1];
				mesh.normals[coordIndex+2] = mesh.normal.data[vis.normalIndex*3+2];
			}
			
			if(mesh.texcord != null)
			{
				// Texture coordinates are read as pairs, with source entry n beginning at float
				// n*2.
				mesh.texcoords[texcoordIndex] = mesh.texcord.data[vis.texcoordIndex*2];
				mesh.texcoords[texcoordIndex+1] = mesh.texcord.data[vis.texcoordIndex*2+1];
			}
			
			coordIndex += 3;
			texcoordIndex += 2;//TODO: Need to support UVCoordinates in all decimal places (3 texcoords here)
		}
		
	}
	
	/**
	 * Maps a "coord/normal/texcoord" key to the first VertexIndexSet seen with those indices, in
	 * insertion order.
	 */
	static class VertexMap
	{
		LinkedHashMap map;
		{
			map = new LinkedHashMap();
		}
		
		/**
		 * The key joins the three indices with '/': the triple (4,4,7) becomes "4/4/7".
		 */
		public int checkForDuplicateIndices(VertexIndexSet vis)
		{
			int index = 0;
			String key = vis.coordIndex + "/" + vis.normalIndex + "/" + vis.texcoordIndex;
			
			if(map.containsKey(key))
			{
				VertexIndexSet vis1 = (VertexIndexSet)map.get(key);
				index = vis1.index;
				
			} else {
				
				map.put(key, vis);
				index = vis.index;
				
			}
			return index;
		}
	}
	
	/**
	 * One vertex of the output: its proposed compact index plus the three source indices read from
	 * a p list.
	 */
	static class VertexIndexSet
	{
		int index, coordIndex, normalIndex, texcoordIndex;
		
		public VertexIndexSet(int i, int c, int n, int t)
		{
			index = i; coordIndex = c; normalIndex = n; texcoordIndex = t;
		}
		
		public int hash()
		{
			return ((coordIndex + 469) * 67 + normalIndex) * 67 + texcoordIndex;
		}
	}

	/**
	 * Only direct node children become top-level scene children; deeper nodes are loaded by
	 * loadNode.
	 */
	static CVisualScene loadVisualScene(Element element)
	{
		final CVisualScene vScene = new CVisualScene();

		if(debug)System.out.println("Element Name: " + element.getNodeName());

		vScene.id = element.getAttribute("id");
		vScene.name = element.getAttribute("name");

		if(debug)System.out.println("    id: " + vScene.id + " name: " + vScene.name);

		processChildrenElements(element, "node",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							vScene.children.add(loadNode(element));

						}
					});

		return vScene;
	}

	/**
	 * Loads child nodes recursively, then the matrix, then the geometry reference. The geometry is
	 * looked up by its url without the '#', so library_geometries must already be loaded. When
	 * there are several, the last matrix or instance_geometry wins.
	 */
	static CNode loadNode(Element element)
	{
		final CNode node = new CNode();

		if(debug)System.out.println("loadNode Name: " + element.getNodeName());

		node.id = element.getAttribute("id");
		node.name = element.getAttribute("name");

		if(debug)System.out.println("    id: " + node.id + " name: " + node.name + " " + element.hashCode());

		processChildrenElements(element, "node",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							node.children.add(loadNode(element));

						}
					});

		processChildrenElements(element, "matrix",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							node.matrix = loadMatrix(element);

						}
					});

		processChildrenElements(element, "instance_geometry",
					new ElementProcessor()
					{
						public void process(Element element)
						{
							String aliasName = element.getAttribute("url");
							aliasName = aliasName.substring(1);

							if(debug)System.out.println("getting " + aliasName);
							
							node.instance_geometry = (CGeometry)nodeTable.get(aliasName);

						}
					});

		return node;
	}

	/**
	 * The text is parsed into floats by XMLParserUtils and passed to Matrix4f's array constructor.
	 */
	static Matrix4f loadMatrix(Element element)
	{
		String value = element.getTextContent();

		return new Matrix4f(XMLParserUtils.stringToFloatArray(value));
	}

	/**
	 * Visits every descendant with that tag, in document order and at any depth.
	 */
	static void processAllChildrenElements(Element element,
			String nameOfType, ElementProcessor visitor)
	{
		NodeList elementList = element.getElementsByTagName(nameOfType);

		for (int i = 0; i < elementList.getLength(); i++)
		{
			Element childtElement = (Element) elementList.item(i);

			visitor.process(childtElement);
		}
	}

	/**
	 * Visits only direct children whose tag matches without regard to case, skipping text and
	 * comment nodes.
	 */
	static void processChildrenElements(Node node,
			String nameOfType, ElementProcessor visitor)
	{
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node childNode = nodeList.item(i);

			if (childNode instanceof Element)
			{
				Element element = (Element) childNode;

				if (element.getTagName().equalsIgnoreCase(nameOfType))
				{
					visitor.process(element);
				}
			}
		}
	}

	/**
	 * Strip package name from supplied classname.
	 * 
	 * @param classname
	 *            full classname
	 * @return classname without package
	 */
	public static String stripPackageName(String classname)
	{

		// "a.b.C" gives "C"; a name with no dot is returned unchanged.
		int idx = classname.lastIndexOf(PACKAGE_SEPARATOR);

		return (idx != -1)
				? classname.substring(idx + 1, classname.length())
				: classname;
	}

	/**
	 * Prints each scene, numbered from 1, then its node tree, each level indented three more
	 * spaces.
	 */
	static void dumpVisualScenes(ArrayList<CVisualScene> list, String indent)
	{
		System.out.println("dumping VisualScenes");

		for (int i = 0; i < list.size(); i++)
		{
			System.out.println(indent + "Scene #" + (i + 1));
			dumpVisualScene(list.get(i), indent + "   ");
		}
	}

	static void dumpVisualScene(CVisualScene node, String indent)
	{
		System.out.println(indent
				+ stripPackageName(node.getClass().getCanonicalName())
				+ " " + node);

		for (int i = 0; i < node.children.size(); i++)
		{
			dumpCNode(node.children.get(i), indent + "   ");
		}
	}

	/**
	 * Recursive dump of a node, its matrix, its geometry and mesh when present, then its children.
	 */
	static void dumpCNode(CNode node, String indent)
	{
		System.out.println(indent
				+ stripPackageName(node.getClass().getCanonicalName())
				+ " " + node);

		System.out.println(indent + "matrix: \n" + node.matrix);

		if (node.instance_geometry != null)
		{
			System.out.println(indent + "instance_geometry: "
					+ node.instance_geometry);

			System.out.println(indent + "instance_geometry:mesh: "
					+ node.instance_geometry.mesh);

		}

		for (int i = 0; i < node.children.size(); i++)
		{
			dumpCNode(node.children.get(i), indent + "   ");
		}
	}

	// #################################################################################################################
	// Data Types
	// #################################################################################################################
	public final static class CVertices
	{
		public String id;
		ArrayList<Element> inputs = new ArrayList<Element>();
		
		/**
		 * Returns the source attribute of the first input whose semantic matches without regard to
		 * case, still with its '#'; returns null when none matches.
		 */
		String getSourceBySemantic(String semantic)
		{
			for(int i = 0;i<inputs.size();i++)
			{
				Element e = inputs.get(i);
				
				if(e.getAttribute("semantic").equalsIgnoreCase(semantic))
				{
					return e.getAttribute("source");
				}
			}
			
			return null;
		}
		
	}
	
	/**
	 * Raw ints of one p element.
	 */
	public final static class CPIndices
	{
		public int[] indices;
	}
	
	/**
	 * Material and p lists of one polygons or triangles element; count comes from its count
	 * attribute.
	 */
	public final static class CPolygons
	{
		public CMaterial material;
		public String materialName;
		public int count;
		public ArrayList<CPIndices> pIndices = new ArrayList<CPIndices>();
	}

	/**
	 * vertex, normal, texcord and color are the resolved sources; compactedIndices holds three
	 * entries per triangle into coords, normals and texcoords.
	 */
	public final static class CMesh
	{
		public CSource vertex, normal, texcord, color;
		public CVertices vertices;
		public CPolygons polygons;
		
		public short[] compactedIndices; //Used
		public float[] coords, normals, texcoords; //Used
		
		@Override
		public String toString()
		{
			return "vertex: " + vertex + "\n" + "normal: " + normal + "\n"
					+ "texcord: " + texcord + "\n"
					+ "color: " + color + "\n"
					+ "vertices: " + vertices + "\n"
					+ "polygons: " + polygons + "\n"
					+ super.toString();
		}
	}
	
	public final static class CEffect extends CNodeBase
	{
		public String texture;
		public String texcoord;
		public CImage image;
	}
	
	public final static class CMaterial extends CNodeBase
	{
		public String instance_effect_url;
		public CEffect effect;
	}

	public final static class CGeometry extends CNodeBase
	{
		public CMesh mesh;
	}

	/**
	 * Base type with the id and name attributes that the loaders copy.
	 */
	public static class CNodeBase
	{
		public String id, name;

		@Override
		public String toString()
		{
			return "id: " + id + " name: " + name + super.toString();
		}
	}

	public final static class CSource extends CNodeBase
	{
		/**
		 * Copied from the float_array count attribute; data holds the parsed values.
		 */
		public int count;
		public float[] data;
		public String floatArrayId;

		@Override
		public String toString()
		{
			return "count: " + count + " floatArrayId: " + floatArrayId
					+ " data: " + data + " " + super.toString();

		}
	}

	public final static class CImage extends CNodeBase
	{
		public String initFrom;
	}
	
	public final static class CVisualScene extends CNodeBase
	{
		public ArrayList<CNode> children = new ArrayList<CNode>();
	}

	/**
	 * Scene graph node: its transform, optional geometry, and ordered children.
	 */
	public final static class CNode extends CNodeBase
	{
		public Matrix4f matrix;
		public CGeometry instance_geometry;
		public ArrayList<CNode> children = new ArrayList<CNode>();
	}
}
