/*
 * Wraps another scene instance that can supply a Shape and turns that shape into a soft-body node
 * driven by a ParticleBody. resolve first resolves the wrapped instance, takes its shape, builds
 * the soft node through MeshBodyUtils, and makes that node the only child.
 */
package com.fentaria.scene;

import com.fentaria.jist3d.render.DynamicShape;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.physics.MeshBodyUtils;
import com.fentaria.physics.ParticleBody;

/**
 * Represents an instance of a {@link ParticleBody} which represents a soft body (particle based, mesh based soft body)
 */
public class SceneInstanceSoftBody extends SceneInstance {
    private static final long serialVersionUID = 1L;

    /**
     * Soft shape node, this is created when we resolve the instances
     */
    transient DynamicShape softShape = null;

    ParticleBody softBody;

    SceneInstance shapeScene;

    public SceneInstanceSoftBody(ParticleBody softBody, SceneInstance shapeScene) {
        // The name comes from shapeScene, so a null shapeScene fails here before the type check.
        super(shapeScene.getName());
        this.softBody = softBody;
        this.shapeScene = shapeScene;

        // The cast to HasShape in resolve depends on this check.
        if (!(shapeScene instanceof Shape.HasShape)) {
            throw new RuntimeException("SceneInstanceSoftBody shapeScene doesn't implement HasShape for: " + softBody.getEntity().getName());
        }
    }

    @Override
    public void resolve() {
        shapeScene.resolve();
        Shape shape = ((Shape.HasShape) shapeScene).getShape();
        ShapeNode scene = MeshBodyUtils.createSoftShapeNode(softBody, shape);
        softShape = (DynamicShape) scene.getShape();

        // Each resolve builds a new node, and clearing the children first keeps only the newest
        // one attached.
        removeAllChildren();
        addChild(scene);
    }

    /**
     * Needs a prior resolve: the coordinates are reloaded from the shape, then the body is
     * stopped.
     */
    public void resetMesh() {
        softShape.loadCoordArrayFromShape();
        softBody.stop();
    }

    //getters/setters
    public SceneInstance getShapeScene() {
        return shapeScene;
    }

    public void setShapeScene(SceneInstance shapeScene) {
        this.shapeScene = shapeScene;
    }

    public ParticleBody getSoftBody() {
        return softBody;
    }

    public void setSoftBody(ParticleBody softBody) {
        this.softBody = softBody;
    }

    public DynamicShape getSoftShape() {
        return softShape;
    }
}
