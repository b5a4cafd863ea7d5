package com.fentaria.scene;

import com.fentaria.jist3d.render.Shape;
import com.fentaria.scene.traverser.CollectShapeNodeProcessor;
import com.fentaria.scene.traverser.NodeProcessor;
import com.fentaria.scene.traverser.TreeTraverser;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;

/**
 * Represents a reference to a model that is loaded in to an external reference, this can be a cosmic asset reference, a path,
 * etc..
 */
public final class SceneInstanceModel extends SceneInstance implements Shape.HasShape {
	private static final long serialVersionUID = 1L;

	/**
	 * If specified, this node post processes the node after model assembly, i.e. for changing appearance settings
	 */
	NodeProcessor postAssemblyProcessor = null;

	/**
	 * this is the node that is the resolution of the model instance
	 */
	transient Node scene = null;

	public SceneInstanceModel(String name) {
		super(name);
		// Every constructor creates assetInstance before setExternalReference, which writes into
		// it.
		this.assetInstance = new AssetInstance();
	}

	public SceneInstanceModel(String name, CosmicResource externalReference) {
		super(name);
		this.assetInstance = new AssetInstance();
		setExternalReference(externalReference);
	}

	public SceneInstanceModel(String name, CosmicResource externalReference, NodeProcessor postAssemblyProcessor) {
		super(name);
		this.assetInstance = new AssetInstance();
		setExternalReference(externalReference);
		this.postAssemblyProcessor = postAssemblyProcessor;
	}

	@Override
	public void resolve() {
		// The asset is loaded only once. Later calls just log, so changing the external reference
		// or processor afterwards does not affect the loaded scene.
		if (scene == null) {

			//resolve asset
			super.resolve();
			// The resolved asset must be a Node, or this cast throws ClassCastException.
			scene = (Node) assetInstance.asset;

			//put on scene
			addChild(scene);

			//process node if specified
			if (postAssemblyProcessor != null) {
				// Runs once per load, after the scene is attached.
				postAssemblyProcessor.processNode(scene);
			}
		} else {
			System.out.println("Skipping model resolve(), already have it: " + scene.getName());
		}
	}

	/**
	 * Find first shape in this model.
	 * 
	 * @return first shape in model
	 */
	@Override
	public Shape getShape() {
		// Breadth-first, so the shape node nearest the root wins. Returns null when the model has
		// no shape nodes.
		CollectShapeNodeProcessor collectShapes = new CollectShapeNodeProcessor();
		TreeTraverser.breadthFirst(scene, collectShapes);
		Shape found = null;
		if (!collectShapes.shapeNodes.isEmpty()) {
			found = collectShapes.shapeNodes.get(0).shape;
		}

		//return it
		return found;
	}

	//getters/setters
	public CosmicResource getExternalReference() {
		return assetInstance.getExternalReference();
	}

	public void setExternalReference(CosmicResource externalReference) {
		assetInstance.setExternalReference(externalReference);
	}

	public Node getScene() {
		return scene;
	}

	public NodeProcessor getPostAssemblyProcessor() {
		return postAssemblyProcessor;
	}

	public void setPostAssemblyProcessor(NodeProcessor postAssemblyProcessor) {
		this.postAssemblyProcessor = postAssemblyProcessor;
	}
}
