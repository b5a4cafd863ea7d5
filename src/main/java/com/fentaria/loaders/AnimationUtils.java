package com.fentaria.loaders;

import com.fentaria.cosmic.ComponentManager;
import com.fentaria.cosmic.Engine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.animation.Animation;
import com.fentaria.cosmic.animation.AnimationComponent;
import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.scene.Node;
import com.fentaria.scene.SceneInstanceModel;
import com.fentaria.tools.CosmicResource;
import com.fentaria.utils.AssetInstance;
import com.fentaria.utils.FileUtils;

/**
 * AnimationUtils processes collada files and created a serialized AnimationSet
 * for later loading.
 * 
 */
public class AnimationUtils {
    /**
     * Converts Collada animations into a serialized AnimationSet.
     * The first animation is used as the default.
     * 
     * @param _bindFile, the mesh filename to bind the animation to, null if none.
     * @param _loadFile, the animation filenames to convert and save. 
     * @param _savePath, the path prefix the ".anims" file is written to.
     */
    public static void convertAndSaveAnimationFiles(String _bindFile, String[] _loadFile, String _savePath) {
        
        COLLADALoader1_1 cLoader = new COLLADALoader1_1();
        System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): loading..." + _loadFile[0]);

        SceneBuilder sceneBuilder = new SceneBuilder(_savePath);
        Node node = null;
        
        if(_bindFile != null) {
            COLLADALoader1_1.CVisualScene scene = cLoader.load(_bindFile); //load collada file
            sceneBuilder.makeJoints = true; // Load the Joints and return joint node.
            System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): making joints...");
            node = sceneBuilder.build(scene);
        }

        cLoader.load(_loadFile[0]);
        String loadFileShort = FileUtils.getFileNameWithoutExtension(_loadFile[0]);
        String saveFileShort = loadFileShort;
        AnimationSet animSet = new AnimationSet();
        sceneBuilder.convertAnimation(node, cLoader, loadFileShort, animSet);
        Animation animation = animSet.animationTable.get(loadFileShort);
        animSet.defaultAnimation = animation;

        TransformChannel.compact((TransformChannel[]) animation.channels, 0.0f);

        if(_loadFile.length > 1) {
            for(int i = 1; i < _loadFile.length; i++) {
                
                System.out.println("AnimationUtils:convertAndSaveAnimationFiles(): loading..." + _loadFile[i]);
                cLoader.load(_loadFile[i]);
                loadFileShort = FileUtils.getFileNameWithoutExtension(_loadFile[i]);
                sceneBuilder.convertAnimation(node, cLoader, loadFileShort, animSet);
                animation = animSet.animationTable.get(loadFileShort);
                TransformChannel.compact((TransformChannel[]) animation.channels, 0.0f); 
            }
        }
        
        CosmicResource res = new CosmicResource(_savePath + saveFileShort +".anims");
        res.serialize(animSet);
    }

    
    /**
     * Assemble a new animation component on the target entity.
     * 
     * @param _entity, the target Entity.
     * @param _meshFile, scene graph to bind to.
     * @param _animList, animation set file to add.
     * @param _engine, name of the component manager to use.
     */
    public static void assembleAnimationComponents(Entity _entity, String _meshFile,
                String _animList, String _engine) {
        
        CosmicResource sceneRes = new CosmicResource(_meshFile);

        // Set this to true if we want to deal with joints.
        COLLADALoader1_1.COLLADAParamters params = new COLLADALoader1_1.COLLADAParamters();
        params.makeJoints = true;
        sceneRes.parameters = params;
                        
        SceneInstanceModel model = new SceneInstanceModel("Character", sceneRes);
        // Process
        model.resolve();

        // Setup for rendering.
        _entity.gameComponent.initializeRenderComponent(model);
        
        AssetInstance animInst = new AssetInstance();
        animInst.setExternalReference(new CosmicResource(_animList));
        animInst.resolve();

        ComponentManager compMan = Engine.getManager(_engine);
        _entity.gameComponent.initializeAnimationComponent(compMan, animInst);

        AnimationComponent animComp = _entity.getComponent(AnimationComponent.class);
        animComp.blender.interpB.setLoop(true);
        animComp.blender.BLEND_DURATION = 5;
    }
}
