/*
 * Gathers the stamp configurations for one kind of vegetation and turns them into a single
 * textured ShapeNode. Callers add configs, then generateShapeNode loads the named texture, sets
 * its wrap flag, has Stamper.generateShape build one shape from all configs, and applies the
 * bundle's alpha-test value.
 */
package com.ci.pvl;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.procedural.Stamper;
import com.fentaria.tools.TextureLoader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A list of all vegetation of a particular type, which can
 * be converted to a single ShapeNode.
 * <p>
 */
public class VegetationBundle {
	/**
	 * Raw list holding Stamper.StampConfiguration objects only; the array cast below depends on
	 * that.
	 */
	ArrayList list = new ArrayList();
	public float textureAlphaTestValue = 0.5f;
	public String name;
	public String textureFilename;
	public boolean textureWrap;

	public VegetationBundle(String _name, String _textureFilename, boolean _textureWrap, float _textureAlphaTestValue) {
		name = _name;
		textureFilename = _textureFilename;
		textureWrap = _textureWrap;
		textureAlphaTestValue = _textureAlphaTestValue;
	}

	public void add(Stamper.StampConfiguration config) {
		list.add(config);
	}
	
	ShapeNode generateShapeNode() {
		// An empty bundle yields null rather than a shape.
		return (list.size() > 0) ? generateAndTextureShape(name, list, textureFilename, textureWrap) : null;
	}

	public ShapeNode generateAndTextureShape( String name, ArrayList configList, String textureFilename, boolean wrap ) {
		Texture texture = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, textureFilename, false)));
		texture.wrap = wrap;
		ShapeNode sNode =  Stamper.generateShape(name,
				(Stamper.StampConfiguration[]) configList.toArray(new Stamper.StampConfiguration[0]), texture);
		// Set after the shape is built, on its appearance.
		sNode.shape.appearance.alphaTestValue = textureAlphaTestValue;
		
		return sNode;
	}	
	
}
