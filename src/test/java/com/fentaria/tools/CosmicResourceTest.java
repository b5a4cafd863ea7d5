/*
 * Tests CosmicResource: equality and hashing by path, stream lookup through an optional loader
 * class or the class path, and a serialize/deserialize round trip through a file. loaderClass is
 * static and shared, so the After method clears it after every test.
 */
package com.fentaria.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import assets.JarLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class CosmicResourceTest {

    @After
    public void resetLoaderClass() {
        CosmicResource.loaderClass = null;
    }

    @Test
    public void equalPathsShareOneMapEntry() {
        HashMap<CosmicResource, String> map = new HashMap<CosmicResource, String>();
        // Equality and hash depend on the path alone, so equal paths find each other's map
        // entries.
        CosmicResource first = new CosmicResource("models/dae/waterguy2009.dae");
        map.put(first, "scene");

        CosmicResource same = new CosmicResource("models/dae/waterguy2009.dae");
        // parameters do not take part in equality
        same.parameters = new Object();
        assertEquals(first, same);
        assertEquals("scene", map.get(same));

        // Putting an equal key replaces the value and keeps one entry.
        map.put(same, "replaced");
        assertEquals(1, map.size());
        assertNull(map.get(new CosmicResource("models/csg/Relay.csg")));
        assertNotEquals(first, new CosmicResource("models/dae/other.dae"));
    }

    @Test
    public void resourcesAreFoundOnTheClassPath() throws IOException {
        // test/hello.txt in the test resources
        CosmicResource.loaderClass = JarLoader.class;
        assertEquals("hello jar", readLine(new CosmicResource("test/hello.txt").getStream()));
        // A resource that cannot be found yields a null stream.
        assertNull(new CosmicResource("test/missing.txt").getStream());

        // without a loader class, after the file system
        CosmicResource.loaderClass = null;
        assertEquals("hello jar", readLine(new CosmicResource("test/hello.txt").getStream()));
        assertNull(new CosmicResource("test/missing.txt").getStream());
    }

    @Test
    public void serializedObjectReadsBackFromTheFile() throws IOException {
        // Creating and then deleting a temp file gives a unique path that does not exist yet; the
        // deletes at the end pass only if serialize created the directories.
        File dir = File.createTempFile("cosmic", "dir");
        dir.delete();
        CosmicResource resource = new CosmicResource(dir.getPath() + "/sub/list.bin");
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));

        resource.serialize(list);
        assertEquals(list, resource.deserialize());
        // Deleted innermost first, because File.delete only removes empty directories.
        assertTrue(new File(resource.getFilePath()).delete());
        assertTrue(new File(dir, "sub").delete());
        assertTrue(dir.delete());
    }

    private static String readLine(InputStream stream) throws IOException {
        assertNotNull(stream);
        // Reads the first line as UTF-8 and closes the reader even when reading fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
