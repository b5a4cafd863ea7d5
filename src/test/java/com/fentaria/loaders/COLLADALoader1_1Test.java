/*
 * Parses one small COLLADA 1.4.1 document with COLLADALoader1_1 and checks three results of the
 * parse. First, the node tree with its local matrices built from translate and rotate. Second, the
 * triangle set after its repeated index tuples are merged, bound through the material symbol to
 * its effect's image. Third, the animation channel table with its key times and matrices. The
 * document is parsed once, before all the tests, into static fields that the tests only read. A
 * separate test reloads into its own loader, to show that a second load replaces the channels left
 * by the first.
 */
package com.fentaria.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tests share one parse of DAE, so each of them reads the same loader and scene.
 */
public class COLLADALoader1_1Test {

    /**
     * A textured two-triangle quad on node Body, a child node Arm, and one animation of Arm.
     */
    static final String DAE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
            + " <library_images><image id=\"wood-img\"><init_from>C:/tex/wood.png</init_from></image></library_images>\n"
            + " <library_effects><effect id=\"wood-fx\"><profile_COMMON>\n"
            + "  <newparam sid=\"wood-surface\"><surface type=\"2D\"><init_from>wood-img</init_from></surface></newparam>\n"
            + "  <newparam sid=\"wood-sampler\"><sampler2D><source>wood-surface</source></sampler2D></newparam>\n"
            + "  <technique sid=\"common\"><phong>\n"
            + "   <diffuse><texture texture=\"wood-sampler\" texcoord=\"UV0\"/></diffuse>\n"
            + "   <transparent opaque=\"A_ONE\"><color>1 1 1 1</color></transparent>\n"
            + "   <transparency><float>0.5</float></transparency>\n"
            + "  </phong></technique></profile_COMMON></effect></library_effects>\n"
            + " <library_materials><material id=\"wood\"><instance_effect url=\"#wood-fx\"/></material></library_materials>\n"
            + " <library_geometries><geometry id=\"quad\"><mesh>\n"
            + "  <source id=\"quad-pos\"><float_array id=\"quad-pos-a\" count=\"12\">0 0 0 1 0 0 1 1 0 0 1 0</float_array>\n"
            + "   <technique_common><accessor source=\"#quad-pos-a\" count=\"4\" stride=\"3\"/></technique_common></source>\n"
            + "  <source id=\"quad-nrm\"><float_array id=\"quad-nrm-a\" count=\"3\">0 0 1</float_array>\n"
            + "   <technique_common><accessor source=\"#quad-nrm-a\" count=\"1\" stride=\"3\"/></technique_common></source>\n"
            + "  <source id=\"quad-uv\"><float_array id=\"quad-uv-a\" count=\"8\">0 0 1 0 1 1 0 1</float_array>\n"
            + "   <technique_common><accessor source=\"#quad-uv-a\" count=\"4\" stride=\"2\"/></technique_common></source>\n"
            + "  <vertices id=\"quad-vtx\"><input semantic=\"POSITION\" source=\"#quad-pos\"/></vertices>\n"
            + "  <triangles material=\"woodSymbol\" count=\"2\">\n"
            + "   <input semantic=\"VERTEX\" source=\"#quad-vtx\" offset=\"0\"/>\n"
            + "   <input semantic=\"NORMAL\" source=\"#quad-nrm\" offset=\"1\"/>\n"
            + "   <input semantic=\"TEXCOORD\" source=\"#quad-uv\" offset=\"2\" set=\"0\"/>\n"
            + "   <p>0 0 0 1 0 1 2 0 2 0 0 0 2 0 2 3 0 3</p>\n"
            + "  </triangles></mesh></geometry></library_geometries>\n"
            + " <library_animations><animation id=\"arm-anim\">\n"
            + "  <source id=\"arm-in\"><float_array id=\"arm-in-a\" count=\"2\">0 0.5</float_array></source>\n"
            + "  <source id=\"arm-out\"><float_array id=\"arm-out-a\" count=\"32\">"
            + "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 1 0 0 4 0 1 0 5 0 0 1 6 0 0 0 1</float_array></source>\n"
            + "  <sampler id=\"arm-sampler\"><input semantic=\"INPUT\" source=\"#arm-in\"/>"
            + "<input semantic=\"OUTPUT\" source=\"#arm-out\"/></sampler>\n"
            + "  <channel source=\"#arm-sampler\" target=\"Arm/transform\"/>\n"
            + " </animation></library_animations>\n"
            + " <library_visual_scenes><visual_scene id=\"Scene\" name=\"Scene\">\n"
            + "  <node id=\"Body\" name=\"Body\">\n"
            + "   <instance_geometry url=\"#quad\"><bind_material><technique_common>\n"
            + "    <instance_material symbol=\"woodSymbol\" target=\"#wood\"/>\n"
            + "   </technique_common></bind_material></instance_geometry>\n"
            + "   <node id=\"Arm\" name=\"Arm\"><translate>1 2 3</translate><rotate>0 0 1 90</rotate></node>\n"
            + "  </node>\n"
            + " </visual_scene></library_visual_scenes>\n"
            + " <scene><instance_visual_scene url=\"#Scene\"/></scene>\n"
            + "</COLLADA>\n";

    static COLLADALoader1_1 loader;
    static COLLADALoader1_1.CVisualScene scene;

    /**
     * Runs once before any test; the XML is turned into UTF-8 bytes to match the encoding it
     * declares.
     */
    @BeforeClass
    public static void load() throws UnsupportedEncodingException {
        loader = new COLLADALoader1_1();
        // load reads from a DataInputStream and returns the visual scene that the document's scene
        // element instantiates.
        scene = loader.load(new DataInputStream(new ByteArrayInputStream(DAE.getBytes("UTF-8"))));
    }

    @Test
    public void nodeTreeAndTransforms() {
        assertEquals("Scene", scene.name);
        // The visual scene itself carries no geometry; only Body has any.
        assertNull(scene.instance_geometry);
        assertEquals(1, scene.children.size());

        COLLADALoader1_1.CNode body = scene.children.get(0);
        assertEquals("Body", body.name);
        assertEquals(1, body.children.size());
        float[] identity = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
        // Body has no translate or rotate elements, so its matrix stays identity.
        assertArrayEquals(identity, body.matrix, 0f);

        COLLADALoader1_1.CNode arm = body.children.get(0);
        assertEquals("Arm", arm.name);
        assertNull(arm.instance_geometry);
        assertTrue(arm.children.isEmpty());
        // translate then rotate 90 degrees about z, row-major
        float[] expected = { 0, -1, 0, 1, 1, 0, 0, 2, 0, 0, 1, 3, 0, 0, 0, 1 };
        // With translate (1,2,3) and then a 90 degree turn about z, the rows are (0,-1,0,1),
        // (1,0,0,2), (0,0,1,3). The tolerance absorbs cos 90 degrees not being exactly zero in
        // floats.
        assertArrayEquals(expected, arm.matrix, 1e-6f);
    }

    @Test
    public void triangleSetIsCompactedWithItsMaterial() {
        // The mesh is reached through the instance_geometry of Body, the first node of the scene.
        COLLADALoader1_1.CMesh mesh = scene.children.get(0).instance_geometry.mesh;
        // One triangles element gives one polygons entry.
        assertEquals(1, mesh.polygons.size());
        COLLADALoader1_1.CPolygons polygons = mesh.polygons.get(0);

        // the two shared corners are stored once
        assertArrayEquals(new short[] { 0, 1, 2, 0, 2, 3 }, polygons.compactedIndices);
        // The p list holds (vertex, normal, uv) triples: (0,0,0) (1,0,1) (2,0,2) (0,0,0) (2,0,2)
        // (3,0,3). Four are distinct, so there are four output vertices, and the positions follow
        // in that order.
        assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0 }, polygons.coords, 0f);
        // There is only one source normal, so it is repeated for each of the four merged vertices,
        // giving 12 floats.
        assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }, polygons.normals, 0f);
        assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 }, polygons.texcoords, 0f);
        // Only texcoord set 0 is present, so the second uv array is absent.
        assertNull(polygons.texcoords1);
        assertTrue(polygons.normal != null);

        // the symbol is bound to material "wood", whose effect samples wood.png and is half transparent
        assertEquals("wood", polygons.materialName);
        // The image path is kept exactly as the init_from text gives it; it is not resolved.
        assertEquals("C:/tex/wood.png", polygons.material.effect.image.initFrom);
        assertNull(polygons.material.effect.image1);
        assertTrue(polygons.material.effect.hasAlpha);
    }

    @Test
    public void animationChannelKeepsTimesAndMatrices() {
        assertEquals(1, loader.channelTable.size());
        // The table's values come back as Object, hence the cast; with one entry, the iterator's
        // first value is that channel.
        COLLADALoader1_1.CChannel channel = (COLLADALoader1_1.CChannel) loader.channelTable.values().iterator().next();
        // The target "Arm/transform" is shortened to the node name.
        assertEquals("Arm", channel.getShortTargetName());
        // The input source holds the key times in seconds.
        assertArrayEquals(new float[] { 0f, 0.5f }, channel.source.input.data, 0f);
        float[] output = channel.source.output.data;
        // Two keys of 16 floats each.
        assertEquals(32, output.length);
        // second key: translation (4, 5, 6) in the last column
        assertEquals(4f, output[16 + 3], 0f);
        assertEquals(5f, output[16 + 7], 0f);
        assertEquals(6f, output[16 + 11], 0f);
    }

    @Test
    public void reloadReplacesThePreviousChannels() throws UnsupportedEncodingException {
        // A fresh loader keeps the shared static loader unchanged for the other tests.
        COLLADALoader1_1 other = new COLLADALoader1_1();
        other.load(new DataInputStream(new ByteArrayInputStream(DAE.getBytes("UTF-8"))));
        // (?s) lets the dot cross newlines, so the whole animations library is cut out, leaving a
        // document with no channels.
        String noAnimations = DAE.replaceAll("(?s)<library_animations>.*</library_animations>", "");
        COLLADALoader1_1.CVisualScene again = other.load(new DataInputStream(new ByteArrayInputStream(noAnimations.getBytes("UTF-8"))));
        // The second load clears the channels of the first instead of adding to them.
        assertTrue(other.channelTable.isEmpty());
        // The scene still loads without animations.
        assertEquals("Body", again.children.get(0).name);
    }
}
