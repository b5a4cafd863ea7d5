package com.fentaria.loaders;

import com.fentaria.tools.CosmicResource;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance based COLLADA 1.4 loader, the successor of COLLADALoader1_0, whose element walkers,
 * vertex inputs and number parsing it uses.
 * <p>
 * {@link #load(DataInputStream)} returns the visual scene as a CNode tree whose meshes are split
 * into one CPolygons per &lt;triangles&gt;, &lt;polylist&gt; or &lt;polygons&gt; element, each with
 * its own de-duplicated vertex arrays (coords, normals, two UV sets) and triangle indices, ready
 * for SceneBuilder. Materials are bound through &lt;bind_material&gt;, effects give up to two
 * images and their transparency, and the animation channels of the file are kept in
 * {@link #channelTable}. A loader can load several files one after the other; each load replaces
 * what the previous one found. Errors throw a RuntimeException.
 */
public class COLLADALoader1_1
{
	/**
	 * The animation channels (CChannel) of the last loaded file, keyed by channel target and in
	 * document order.
	 */
	public HashMap channelTable = new LinkedHashMap();

	/**
	 * Everything with an id in the last loaded file: images, effects, materials, geometries (also
	 * under the ids of controllers that skin them), sources, vertices, samplers and nodes.
	 */
	final HashMap<String, Object> idTable = new HashMap<String, Object>();

	/**
	 * Loads a COLLADA file found through CosmicResource.
	 *
	 * @param fileName relative path of the file
	 * @return the visual scene of the file
	 */
	public CVisualScene load(String fileName)
	{
		InputStream stream = new CosmicResource(fileName).getStream();
		if (stream == null)
		{
			throw new RuntimeException("COLLADA file not found: " + fileName);
		}
		return load(new DataInputStream(stream));
	}

	/**
	 * Reads the whole stream and closes it.
	 *
	 * @param dis the COLLADA document
	 * @return the visual scene the document instantiates (or its first one)
	 */
	public CVisualScene load(DataInputStream dis)
	{
		idTable.clear();
		channelTable.clear();
		try
		{
			Document doc = newDocumentBuilder().parse(dis);
			return loadDocument(doc.getDocumentElement());
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Failed loading COLLADA document", ex);
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (Exception ex)
			{
				// the document is read already, or there was no stream to read
			}
		}
	}

	static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs. Parsers that do not know a feature (Android's)
		// keep their defaults.
		setFeature(dbf, "http://xml.org/sax/features/external-general-entities");
		setFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
		setFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder();
	}

	static void setFeature(DocumentBuilderFactory dbf, String feature)
	{
		try
		{
			dbf.setFeature(feature, false);
		}
		catch (ParserConfigurationException ex)
		{
			// not supported by this parser
		}
	}

	CVisualScene loadDocument(Element root)
	{
		// Libraries are read so that every reference points at something read before it.
		for (Element library : descendants(root, "library_images"))
		{
			for (Element element : children(library, "image"))
			{
				loadImage(element);
			}
		}
		for (Element library : descendants(root, "library_effects"))
		{
			for (Element element : children(library, "effect"))
			{
				loadEffect(element);
			}
		}
		for (Element library : descendants(root, "library_materials"))
		{
			for (Element element : children(library, "material"))
			{
				loadMaterial(element);
			}
		}
		for (Element library : descendants(root, "library_geometries"))
		{
			for (Element element : children(library, "geometry"))
			{
				loadGeometry(element);
			}
		}
		for (Element library : descendants(root, "library_controllers"))
		{
			for (Element element : children(library, "controller"))
			{
				loadController(element);
			}
		}
		CVisualScene firstScene = null;
		for (Element library : descendants(root, "library_visual_scenes"))
		{
			for (Element element : children(library, "visual_scene"))
			{
				CVisualScene scene = loadVisualScene(element);
				if (firstScene == null)
				{
					firstScene = scene;
				}
			}
		}
		for (Element library : descendants(root, "library_animations"))
		{
			loadAnimations(library);
		}

		CVisualScene scene = null;
		for (Element element : descendants(root, "instance_visual_scene"))
		{
			Object object = lookup(element.getAttribute("url"));
			if (object instanceof CVisualScene)
			{
				scene = (CVisualScene) object;
			}
		}
		if (scene == null)
		{
			scene = firstScene;
		}
		if (scene == null)
		{
			throw new RuntimeException("The COLLADA document has no visual scene");
		}
		return scene;
	}

	// #################################################################################################################
	// Images, effects, materials
	// #################################################################################################################

	void loadImage(Element element)
	{
		CImage image = new CImage();
		// COLLADA 1.5 nests the file name in init_from/ref; the text content covers both versions.
		Element initFrom = first(descendants(element, "init_from"));
		if (initFrom != null)
		{
			image.initFrom = initFrom.getTextContent().trim();
		}
		register(element, image);
	}

	/**
	 * The image of the diffuse texture comes first, then other colour textures; a texture in
	 * &lt;transparent&gt;, or a transparent colour, gives the effect alpha.
	 */
	void loadEffect(Element element)
	{
		CEffect effect = new CEffect();
		ArrayList<CImage> images = new ArrayList<CImage>();
		int diffuseCount = 0;

		for (Element texture : descendants(element, "texture"))
		{
			String channel = ((Element) texture.getParentNode()).getTagName();
			if (channel.equals("transparent"))
			{
				effect.hasAlpha = true;
				continue;
			}
			CImage image = resolveImage(element, texture.getAttribute("texture"));
			if (image == null || images.contains(image) || !isColorChannel(channel))
			{
				continue;
			}
			if (channel.equals("diffuse"))
			{
				images.add(diffuseCount++, image);
			}
			else
			{
				images.add(image);
			}
		}
		effect.image = images.size() > 0 ? images.get(0) : null;
		effect.image1 = images.size() > 1 ? images.get(1) : null;

		Element transparent = first(descendants(element, "transparent"));
		Element color = transparent != null ? first(children(transparent, "color")) : null;
		if (color != null)
		{
			float transparency = 1f;
			Element transparencyElement = first(descendants(element, "transparency"));
			if (transparencyElement != null)
			{
				float[] value = XMLParserUtils.stringToFloatArray(transparencyElement.getTextContent());
				if (value.length > 0)
				{
					transparency = value[0];
				}
			}
			float[] rgba = XMLParserUtils.stringToFloatArray(color.getTextContent());
			if (opacity(transparent.getAttribute("opaque"), rgba, transparency) < 1f)
			{
				effect.hasAlpha = true;
			}
		}
		register(element, effect);
	}

	static boolean isColorChannel(String channel)
	{
		return channel.equals("diffuse") || channel.equals("ambient") || channel.equals("emission")
				|| channel.equals("specular") || channel.equals("reflective");
	}

	/**
	 * The opacity of a &lt;transparent&gt; colour scaled by &lt;transparency&gt;, after its opaque
	 * mode (A_ONE when empty). For the RGB modes the least opaque channel counts.
	 */
	static float opacity(String mode, float[] rgba, float transparency)
	{
		float r = rgba.length > 0 ? rgba[0] : 0f;
		float g = rgba.length > 1 ? rgba[1] : 0f;
		float b = rgba.length > 2 ? rgba[2] : 0f;
		float a = rgba.length > 3 ? rgba[3] : 1f;
		if (mode.equals("RGB_ZERO"))
		{
			return 1f - Math.max(r, Math.max(g, b)) * transparency;
		}
		if (mode.equals("RGB_ONE"))
		{
			return Math.min(r, Math.min(g, b)) * transparency;
		}
		if (mode.equals("A_ZERO"))
		{
			return 1f - a * transparency;
		}
		return a * transparency;
	}

	/**
	 * A texture names an image directly, or a sampler parameter of the effect that leads to one:
	 * sampler2D/source names a surface parameter whose init_from is the image (COLLADA 1.4), or
	 * sampler2D/instance_image points at it (COLLADA 1.5).
	 */
	CImage resolveImage(Element effectElement, String reference)
	{
		for (int hop = 0; hop < 4; hop++)
		{
			Object object = idTable.get(reference);
			if (object instanceof CImage)
			{
				return (CImage) object;
			}
			Element param = null;
			for (Element newparam : descendants(effectElement, "newparam"))
			{
				if (newparam.getAttribute("sid").equals(reference))
				{
					param = newparam;
					break;
				}
			}
			if (param == null)
			{
				return null;
			}
			Element next;
			if ((next = first(descendants(param, "instance_image"))) != null)
			{
				reference = stripHash(next.getAttribute("url"));
			}
			else if ((next = first(descendants(param, "init_from"))) != null
					|| (next = first(descendants(param, "source"))) != null)
			{
				reference = next.getTextContent().trim();
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	void loadMaterial(Element element)
	{
		CMaterial material = new CMaterial();
		Element instanceEffect = first(children(element, "instance_effect"));
		if (instanceEffect != null)
		{
			Object effect = lookup(instanceEffect.getAttribute("url"));
			if (effect instanceof CEffect)
			{
				material.effect = (CEffect) effect;
			}
		}
		register(element, material);
	}

	// #################################################################################################################
	// Geometry
	// #################################################################################################################

	/**
	 * Only meshes with at least one polygon set are kept; nodes that instance other geometries
	 * stay plain nodes.
	 */
	void loadGeometry(Element element)
	{
		Element meshElement = first(children(element, "mesh"));
		if (meshElement != null)
		{
			CGeometry geometry = new CGeometry();
			geometry.mesh = loadMesh(meshElement);
			if (!geometry.mesh.polygons.isEmpty())
			{
				register(element, geometry);
			}
		}
	}

	/**
	 * A skinned or morphed mesh is instanced in its bind shape: the controller id stands for the
	 * geometry it deforms.
	 */
	void loadController(Element element)
	{
		Element deformer = first(children(element, "skin"));
		if (deformer == null)
		{
			deformer = first(children(element, "morph"));
		}
		if (deformer != null)
		{
			Object geometry = lookup(deformer.getAttribute("source"));
			if (geometry instanceof CGeometry)
			{
				register(element, geometry);
			}
		}
	}

	CMesh loadMesh(Element meshElement)
	{
		CMesh mesh = new CMesh();
		for (Element element : children(meshElement, "source"))
		{
			loadSource(element);
		}
		for (Element element : children(meshElement, "vertices"))
		{
			COLLADALoader1_0.CVertices vertices = new COLLADALoader1_0.CVertices();
			vertices.inputs.addAll(children(element, "input"));
			register(element, vertices);
		}
		for (String tag : new String[] { "triangles", "polylist", "polygons" })
		{
			for (Element element : children(meshElement, tag))
			{
				mesh.polygons.add(loadPolygons(element));
			}
		}
		return mesh;
	}

	CSource loadSource(Element element)
	{
		CSource source = new CSource();
		Element floatArray = first(children(element, "float_array"));
		if (floatArray != null)
		{
			source.data = XMLParserUtils.stringToFloatArray(floatArray.getTextContent());
		}
		Element accessor = first(descendants(element, "accessor"));
		if (accessor != null && accessor.getAttribute("stride").length() > 0)
		{
			source.stride = Integer.parseInt(accessor.getAttribute("stride").trim());
		}
		register(element, source);
		return source;
	}

	/**
	 * Turns one primitive element into GPU-ready arrays. Each distinct combination of position,
	 * normal and UV indices becomes one vertex; polygons are split into triangle fans.
	 */
	CPolygons loadPolygons(Element element)
	{
		CPolygons polygons = new CPolygons();
		polygons.symbol = element.getAttribute("material");
		polygons.materialName = polygons.symbol;
		Object material = idTable.get(polygons.symbol);
		if (material instanceof CMaterial)
		{
			polygons.material = (CMaterial) material;
		}

		// offsets of position, normal, first and second UV set in each index tuple
		int[] offsets = { -1, -1, -1, -1 };
		CSource[] sources = new CSource[4];
		int stride = 1;
		for (Element input : children(element, "input"))
		{
			String semantic = input.getAttribute("semantic");
			int offset = parseOffset(input);
			stride = Math.max(stride, offset + 1);
			Object source = lookup(input.getAttribute("source"));
			if (semantic.equals("VERTEX") && source instanceof COLLADALoader1_0.CVertices)
			{
				COLLADALoader1_0.CVertices vertices = (COLLADALoader1_0.CVertices) source;
				for (Element vertexInput : vertices.inputs)
				{
					addInput(vertexInput.getAttribute("semantic"), lookup(vertexInput.getAttribute("source")), offset,
								offsets, sources);
				}
			}
			else
			{
				addInput(semantic, source, offset, offsets, sources);
			}
		}
		if (sources[0] == null)
		{
			throw new RuntimeException("Primitive without positions, material " + polygons.symbol);
		}

		// Index tuples and the number of corners of each polygon
		// (<polygons> has one <p> per polygon, also inside <ph>, whose holes are dropped)
		ArrayList<int[]> parts = new ArrayList<int[]>();
		for (Element pElement : descendants(element, "p"))
		{
			parts.add(XMLParserUtils.stringToIntArray(pElement.getTextContent()));
		}
		int[] p = concatenate(parts);
		int tupleCount = p.length / stride;
		int[] vertexCounts;
		if (element.getTagName().equals("polylist"))
		{
			Element vcount = first(children(element, "vcount"));
			vertexCounts = vcount != null ? XMLParserUtils.stringToIntArray(vcount.getTextContent()) : new int[0];
		}
		else if (element.getTagName().equals("polygons"))
		{
			vertexCounts = new int[parts.size()];
			for (int i = 0; i < vertexCounts.length; i++)
			{
				vertexCounts[i] = parts.get(i).length / stride;
			}
		}
		else
		{
			vertexCounts = new int[tupleCount / 3];
			Arrays.fill(vertexCounts, 3);
		}

		// Compact the tuples into vertices
		HashMap<VertexKey, Integer> vertexMap = new HashMap<VertexKey, Integer>();
		ArrayList<VertexKey> vertexList = new ArrayList<VertexKey>();
		int[] corners = new int[tupleCount];
		for (int t = 0; t < tupleCount; t++)
		{
			int[] key = new int[4];
			for (int k = 0; k < 4; k++)
			{
				key[k] = offsets[k] < 0 ? -1 : p[t * stride + offsets[k]];
			}
			VertexKey vertexKey = new VertexKey(key);
			Integer index = vertexMap.get(vertexKey);
			if (index == null)
			{
				index = Integer.valueOf(vertexList.size());
				vertexMap.put(vertexKey, index);
				vertexList.add(vertexKey);
			}
			corners[t] = index.intValue();
		}

		// Triangle fans
		int triangleCount = 0;
		for (int i = 0; i < vertexCounts.length; i++)
		{
			triangleCount += Math.max(0, vertexCounts[i] - 2);
		}
		polygons.compactedIndices = new short[triangleCount * 3];
		int start = 0, out = 0;
		for (int i = 0; i < vertexCounts.length; i++)
		{
			for (int k = 1; k < vertexCounts[i] - 1; k++)
			{
				// Indices above 32767 wrap to negative shorts, which GL reads as unsigned.
				polygons.compactedIndices[out++] = (short) corners[start];
				polygons.compactedIndices[out++] = (short) corners[start + k];
				polygons.compactedIndices[out++] = (short) corners[start + k + 1];
			}
			start += vertexCounts[i];
		}

		polygons.coords = gather(sources[0], vertexList, 0, 3);
		polygons.normal = sources[1];
		polygons.normals = gather(sources[1], vertexList, 1, 3);
		polygons.texcoords = gather(sources[2], vertexList, 2, 2);
		polygons.texcoords1 = gather(sources[3], vertexList, 3, 2);
		return polygons;
	}

	/**
	 * Slots: 0 position, 1 normal, 2 first UV set, 3 second UV set. Further UV sets and other
	 * semantics are ignored.
	 */
	static void addInput(String semantic, Object source, int offset, int[] offsets, CSource[] sources)
	{
		if (!(source instanceof CSource))
		{
			return;
		}
		int slot;
		if (semantic.equals("POSITION"))
		{
			slot = 0;
		}
		else if (semantic.equals("NORMAL"))
		{
			slot = 1;
		}
		else if (semantic.equals("TEXCOORD"))
		{
			slot = sources[2] == null ? 2 : 3;
		}
		else
		{
			return;
		}
		if (sources[slot] == null)
		{
			sources[slot] = (CSource) source;
			offsets[slot] = offset;
		}
	}

	/**
	 * COLLADA 1.4 gives the offset, COLLADA 1.3 the idx.
	 */
	static int parseOffset(Element input)
	{
		String offset = input.getAttribute("offset");
		if (offset.length() == 0)
		{
			offset = input.getAttribute("idx");
		}
		return offset.length() == 0 ? 0 : Integer.parseInt(offset.trim());
	}

	static int[] concatenate(List<int[]> parts)
	{
		int length = 0;
		for (int[] part : parts)
		{
			length += part.length;
		}
		int[] all = new int[length];
		int position = 0;
		for (int[] part : parts)
		{
			System.arraycopy(part, 0, all, position, part.length);
			position += part.length;
		}
		return all;
	}

	/**
	 * Copies the first components of each vertex's element of the source, in vertex order.
	 *
	 * @return the array, or null when there is no source
	 */
	static float[] gather(CSource source, List<VertexKey> vertices, int slot, int components)
	{
		if (source == null)
		{
			return null;
		}
		int stride = source.stride > 0 ? source.stride : components;
		float[] out = new float[vertices.size() * components];
		for (int i = 0; i < vertices.size(); i++)
		{
			int base = vertices.get(i).indices[slot] * stride;
			for (int c = 0; c < components; c++)
			{
				out[i * components + c] = source.data[base + c];
			}
		}
		return out;
	}

	static final class VertexKey
	{
		final int[] indices;

		VertexKey(int[] indices)
		{
			this.indices = indices;
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(indices);
		}

		@Override
		public boolean equals(Object other)
		{
			return other instanceof VertexKey && Arrays.equals(indices, ((VertexKey) other).indices);
		}
	}

	// #################################################################################################################
	// Scenes
	// #################################################################################################################

	CVisualScene loadVisualScene(Element element)
	{
		CVisualScene scene = new CVisualScene();
		scene.name = nameOf(element);
		scene.matrix = identity();
		for (Element child : children(element, "node"))
		{
			scene.children.add(loadNode(child));
		}
		register(element, scene);
		return scene;
	}

	/**
	 * The transform elements are multiplied in document order. A node that instances several
	 * geometries keeps the first and gets a child (same name, no transform) for each other one.
	 */
	CNode loadNode(Element element)
	{
		CNode node = new CNode();
		node.name = nameOf(element);
		node.matrix = identity();
		register(element, node);

		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			if (!(list.item(i) instanceof Element))
			{
				continue;
			}
			Element child = (Element) list.item(i);
			String tag = child.getTagName();
			if (tag.equals("node"))
			{
				node.children.add(loadNode(child));
			}
			else if (tag.equals("instance_geometry") || tag.equals("instance_controller"))
			{
				Object geometry = lookup(child.getAttribute("url"));
				if (geometry instanceof CGeometry)
				{
					geometry = copyOf((CGeometry) geometry);
					bindMaterials(child, (CGeometry) geometry);
					if (node.instance_geometry == null)
					{
						node.instance_geometry = (CGeometry) geometry;
					}
					else
					{
						CNode part = new CNode();
						part.name = node.name;
						part.matrix = identity();
						part.instance_geometry = (CGeometry) geometry;
						node.children.add(part);
					}
				}
			}
			else
			{
				float[] transform = transform(tag, child);
				if (transform != null)
				{
					node.matrix = multiply(node.matrix, transform);
				}
			}
		}
		return node;
	}

	/**
	 * Points the polygon sets of the geometry at the materials the instance binds to their
	 * material symbols; materialName becomes the material id.
	 */
	void bindMaterials(Element instance, CGeometry geometry)
	{
		for (Element instanceMaterial : descendants(instance, "instance_material"))
		{
			String symbol = instanceMaterial.getAttribute("symbol");
			String target = instanceMaterial.getAttribute("target");
			Object material = lookup(target);
			if (!(material instanceof CMaterial))
			{
				continue;
			}
			for (CPolygons polygons : geometry.mesh.polygons)
			{
				if (polygons.symbol.equals(symbol))
				{
					polygons.material = (CMaterial) material;
					polygons.materialName = stripHash(target);
				}
			}
		}
	}

	/**
	 * A geometry of its own for one instance: new polygon sets that share the vertex arrays.
	 */
	private static CGeometry copyOf(CGeometry geometry)
	{
		CGeometry copy = new CGeometry();
		copy.mesh = new CMesh();
		for (CPolygons polygons : geometry.mesh.polygons)
		{
			CPolygons part = new CPolygons();
			part.compactedIndices = polygons.compactedIndices;
			part.coords = polygons.coords;
			part.normals = polygons.normals;
			part.texcoords = polygons.texcoords;
			part.texcoords1 = polygons.texcoords1;
			part.normal = polygons.normal;
			part.material = polygons.material;
			part.materialName = polygons.materialName;
			part.symbol = polygons.symbol;
			copy.mesh.polygons.add(part);
		}
		return copy;
	}

	/**
	 * @return the row-major matrix of a matrix, translate, rotate or scale element, or null for
	 *         other elements
	 */
	static float[] transform(String tag, Element element)
	{
		if (!(tag.equals("matrix") || tag.equals("translate") || tag.equals("rotate") || tag.equals("scale")))
		{
			return null;
		}
		float[] v = XMLParserUtils.stringToFloatArray(element.getTextContent());
		if (tag.equals("matrix"))
		{
			return v.length >= 16 ? v : null;
		}
		if (v.length < (tag.equals("rotate") ? 4 : 3))
		{
			return null;
		}
		float[] m = identity();
		if (tag.equals("translate"))
		{
			m[3] = v[0];
			m[7] = v[1];
			m[11] = v[2];
		}
		else if (tag.equals("scale"))
		{
			m[0] = v[0];
			m[5] = v[1];
			m[10] = v[2];
		}
		else
		{
			double length = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
			if (length == 0)
			{
				return m;
			}
			double x = v[0] / length, y = v[1] / length, z = v[2] / length;
			double angle = Math.toRadians(v[3]);
			double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
			m[0] = (float) (x * x * t + c);
			m[1] = (float) (x * y * t - z * s);
			m[2] = (float) (x * z * t + y * s);
			m[4] = (float) (y * x * t + z * s);
			m[5] = (float) (y * y * t + c);
			m[6] = (float) (y * z * t - x * s);
			m[8] = (float) (z * x * t - y * s);
			m[9] = (float) (z * y * t + x * s);
			m[10] = (float) (z * z * t + c);
		}
		return m;
	}

	static float[] identity()
	{
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	static float[] multiply(float[] a, float[] b)
	{
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				float sum = 0;
				for (int k = 0; k < 4; k++)
				{
					sum += a[row * 4 + k] * b[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		return r;
	}

	// #################################################################################################################
	// Animations
	// #################################################################################################################

	/**
	 * Reads the sources, samplers and channels of all animations in the library, nested ones
	 * included.
	 */
	void loadAnimations(Element library)
	{
		for (Element element : descendants(library, "source"))
		{
			loadSource(element);
		}
		for (Element element : descendants(library, "sampler"))
		{
			CSampler sampler = new CSampler();
			for (Element input : children(element, "input"))
			{
				Object source = lookup(input.getAttribute("source"));
				if (!(source instanceof CSource))
				{
					continue;
				}
				if (input.getAttribute("semantic").equals("INPUT"))
				{
					sampler.input = (CSource) source;
				}
				else if (input.getAttribute("semantic").equals("OUTPUT"))
				{
					sampler.output = (CSource) source;
				}
			}
			register(element, sampler);
		}
		for (Element element : descendants(library, "channel"))
		{
			Object sampler = lookup(element.getAttribute("source"));
			if (sampler instanceof CSampler)
			{
				CChannel channel = new CChannel();
				channel.source = (CSampler) sampler;
				channel.target = element.getAttribute("target");
				Object node = idTable.get(channel.getTargetId());
				if (node instanceof CNode)
				{
					channel.targetNode = (CNode) node;
				}
				channelTable.put(channel.target, channel);
			}
		}
	}

	// #################################################################################################################
	// Helpers
	// #################################################################################################################

	void register(Element element, Object object)
	{
		String id = element.getAttribute("id");
		if (id.length() > 0)
		{
			idTable.put(id, object);
		}
	}

	Object lookup(String url)
	{
		return idTable.get(stripHash(url));
	}

	static String stripHash(String url)
	{
		return url.startsWith("#") ? url.substring(1) : url;
	}

	static String nameOf(Element element)
	{
		String name = element.getAttribute("name");
		return name.length() > 0 ? name : element.getAttribute("id");
	}

	static List<Element> children(Node parent, String tag)
	{
		final ArrayList<Element> list = new ArrayList<Element>();
		COLLADALoader1_0.processChildrenElements(parent, tag, new COLLADALoader1_0.ElementProcessor()
		{
			public void process(Element element)
			{
				list.add(element);
			}
		});
		return list;
	}

	static List<Element> descendants(Element parent, String tag)
	{
		final ArrayList<Element> list = new ArrayList<Element>();
		COLLADALoader1_0.processAllChildrenElements(parent, tag, new COLLADALoader1_0.ElementProcessor()
		{
			public void process(Element element)
			{
				list.add(element);
			}
		});
		return list;
	}

	static Element first(List<Element> list)
	{
		return list.isEmpty() ? null : list.get(0);
	}

	// #################################################################################################################
	// Data Types
	// #################################################################################################################

	/**
	 * Load options, set on the CosmicResource of a ".dae" file.
	 */
	public static final class COLLADAParamters implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Build geometry-free nodes as JointNodes.
		 */
		public boolean makeJoints = false;
	}

	public static class CNode
	{
		public String name;
		/**
		 * Local transform, 16 floats row-major.
		 */
		public float[] matrix;
		/**
		 * Null for groups and joints.
		 */
		public CGeometry instance_geometry;
		public ArrayList<CNode> children = new ArrayList<CNode>();
	}

	/**
	 * The root: its children are the scene's top-level nodes, its matrix is the identity.
	 */
	public static final class CVisualScene extends CNode
	{
	}

	public static final class CGeometry
	{
		public CMesh mesh;
	}

	public static final class CMesh
	{
		public ArrayList<CPolygons> polygons = new ArrayList<CPolygons>();
	}

	/**
	 * One polygon set: vertex arrays indexed by compactedIndices (three per triangle). normals and
	 * normal are null without a normal input, texcoords/texcoords1 without a first/second UV set.
	 */
	public static final class CPolygons
	{
		public short[] compactedIndices;
		public float[] coords, normals, texcoords, texcoords1;
		public CSource normal;
		public CMaterial material;
		/**
		 * The bound material's id, or the material symbol when the symbol is not bound.
		 */
		public String materialName;
		/**
		 * The material symbol of the primitive element.
		 */
		String symbol;
	}

	public static final class CMaterial
	{
		public CEffect effect;
	}

	public static final class CEffect
	{
		/**
		 * The diffuse (or first colour) texture's image and a second one, or null.
		 */
		public CImage image, image1;
		public boolean hasAlpha;
	}

	public static final class CImage
	{
		/**
		 * The image file as the document gives it.
		 */
		public String initFrom;
	}

	public static final class CSource
	{
		public float[] data;
		/**
		 * Floats per element, 0 when the accessor does not say.
		 */
		int stride;
	}

	public static final class CSampler
	{
		/**
		 * Key times, and the values at those times (16 floats, a row-major matrix, per key for
		 * transform channels).
		 */
		public CSource input, output;
	}

	public static final class CChannel
	{
		public CSampler source;
		/**
		 * The channel target, e.g. "Bone01/transform".
		 */
		String target;
		CNode targetNode;

		String getTargetId()
		{
			int slash = target.indexOf('/');
			return slash < 0 ? target : target.substring(0, slash);
		}

		/**
		 * @return the name of the target node (its id when the node is not in the scene)
		 */
		public String getShortTargetName()
		{
			return targetNode != null ? targetNode.name : getTargetId();
		}
	}
}
