/*
 * Wraps a Gson instance with pretty printing, optionally with a runtime type adapter for
 * polymorphic types. load() reads a resource's whole stream as one UTF-8 string and converts it to
 * the requested class. save() writes the JSON text back as UTF-8 bytes. loadAndAssemble() adds a
 * resolve() call on the loaded object.
 */
package com.ci.pvl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.Builder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

// JSon loader using GSON

public class JSONLoader {
    public Gson gson;

    public JSONLoader() {
    	
        gson = new GsonBuilder()
        		.setPrettyPrinting()
        		.create();

    }

    /**
     * Registering the adapter lets JSON carry type information, so fields declared with a base
     * type can be restored as their subclasses.
     */
    public JSONLoader(RuntimeTypeAdapterFactory spawnAdapter) {
    	
        gson = new GsonBuilder()
        		.registerTypeAdapterFactory(spawnAdapter)
        		.setPrettyPrinting()
        		.create();

    }

    // Resolve a resource to an asset
    
    public <T> T loadAndAssemble(CosmicResource resource, Class<T> classType ) {
    	
    	T out = load( resource, classType );
    	
    	// The result must implement Builder, or this cast throws ClassCastException; a null result
    	// skips resolve() and is returned as null.
    	if (out != null) ( (Builder) out ).resolve();
    	else System.out.println("JSONLoader:loadAndAssemble: NULL result from loading, nothing to assemble...");
   		
    	return out;
    }
    
    // Converts the JSON representation from this resource into an equivalent object
    
    public <T> T load( CosmicResource resource, Class<T> classType ) {
    	T out = null;
		// A null stream makes load() return null without touching Gson.
		InputStream stream = resource.getStream();
		
		if ( stream != null ) {
			try ( Scanner scanner = new Scanner( stream, "UTF-8" ) ) {
				// The \A delimiter matches only at input start, so next() returns the whole
				// stream; an empty stream makes next() throw NoSuchElementException.
				String json = scanner.useDelimiter("\\A").next(); // entire stream as a string
				out = gson.fromJson( json, classType);
			}
		}
		
		return out;
    }

		// Write the JSON representation of the object to this resource
    public void save( CosmicResource resource, Object object ) {
    	String json = gson.toJson( object );
    	
			// The stream is closed by try-with-resources, and any IOException is rethrown
			// unchecked with the resource path.
			try ( DataOutputStream os = new DataOutputStream(resource.getOutputStream()) ) {
	      	os.write(json.getBytes("UTF-8"));
			} catch (IOException e) {
				throw new RuntimeException("Cannot write resource " + resource.getRelativePath(), e);
			}
    	
    }

}
