package com.ci.pvl;

import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.AssetInstanceAssembler;

//
// Json Asset Instance assembler assembling with Json instead of java object streams.
//
public class JSONAssetInstanceAssembler implements AssetInstanceAssembler {
	private static final long		serialVersionUID	= 1L;
	boolean                useJsonOverride		= true;
	public AssetInstanceAssembler assembler			= null;	// note, this can be null-- a null assembler returns the loaded asset with override = true.
	public Class<?>         loadClassType;

	public JSONAssetInstanceAssembler() {

	}

	/**
	 * loadClassType is set only here. The no-argument constructor leaves it null.
	 */
	public JSONAssetInstanceAssembler(Class<?> classType) {
		loadClassType = classType;
	}
	
	public void postResolve() {
    System.out.println("JSONAssetInstance:postResolve()-assembler.assemble(): "+assembler);
	}
		
	/**
	 * With useJsonOverride true, which is the default, asset.asset is overwritten by the JSON at
	 * the external reference decoded as loadClassType. A chained assembler then receives the asset
	 * with that value, and its result is returned instead.
	 */
	public Object assemble(AssetInstance asset) {
		AssetInstance workingAsset = asset;
		Object outputAsset = null;

		if (useJsonOverride) {
			JSONLoader loader = new JSONLoader();
					asset.asset = loader.load(workingAsset.getExternalReference(), loadClassType);
		}

    outputAsset = asset.asset != null ? asset.asset : null;
    
    // if an assembler is supplied, keep chain moving by calling assemble()
    outputAsset = assembler != null ? assembler.assemble(asset) : outputAsset;
		
		return outputAsset;
	}

	// Save this instance as JSON
	public void export(AssetInstance asset) {
		JSONLoader loader = new JSONLoader();
		loader.save(asset.getExternalReference(), asset.asset);
	}
}
