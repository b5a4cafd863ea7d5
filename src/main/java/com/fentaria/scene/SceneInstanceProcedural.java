package com.fentaria.scene;

import java.io.Serializable;

/**
 * Represents an instance of a procedural model that can be generated in real time from a node processor or some algorithm
 */
public class SceneInstanceProcedural extends SceneInstance {
    private static final long serialVersionUID = 1L;

    /**
     * Generator of the scene
     */
    ProceduralSceneGenerator generator = null;

    /**
     * Transient, so it is regenerated on resolve after deserialization.
     */
    transient Node root = null;

    public SceneInstanceProcedural(String name, ProceduralSceneGenerator generator) {
        super(name);
        this.generator = generator;
    }

    @Override
    public void resolve() {
        // Generates only once. A second resolve or a null generator just logs. clearRoot resets
        // root so the next resolve generates again.
        if (root == null && generator != null) {
            root = generator.generateProceduralScene();
            addChild(root);
        } else {
            System.out.println(getName() + " skipping procedural resolve()," + " root: " + root + " generator: " + generator);
        }
    }

    public ProceduralSceneGenerator getGenerator() {
        return generator;
    }

    public void setGenerator(ProceduralSceneGenerator generator) {
        this.generator = generator;
    }

    public Node getRoot() {
        return root;
    }

    public void clearRoot() {
        // The generated root is detached too, so the next resolve doesn't add a second scene.
        if (root != null) {
            removeChild(root);
        }
        root = null;
    }

    /**
     * Generates a root node for the procedural scene instance
     */
    public static interface ProceduralSceneGenerator extends Serializable {
        public Node generateProceduralScene();
    }
}
