package com.fentaria.loaders;

import com.fentaria.cosmic.TextureManager;
import com.fentaria.cosmic.animation.Animation;
import com.fentaria.cosmic.animation.AnimationSet;
import com.fentaria.cosmic.animation.FloatArrayKeyframe;
import com.fentaria.cosmic.animation.TransformChannel;
import com.fentaria.jist3d.render.AppearanceManager;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.animation.JointNode;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.vecmath.Matrix4f;

import java.util.Collection;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * SceneBuilder generates a Cosmic scene graph from scene information in the
 * COLLADA file.<br>
 * 1. It must be INSTANTIATED<br>
 * 2. Then it can be used to build multiple instances of the scene graph that
 * is inside the COLLADA file.<br>
 */
public class SceneBuilder {

    /**
     * When true, creates a Bone-Shape scene graph instead of a classic
     * Cosmic Engine scene graph.
     */
    boolean makeJoints = false;
    /**
     * When false, appearances are exchanged through this builder's own manager, which is created
     * on first use.
     */
    boolean useSystemAppearanceManager = false;
    /**
     * Materials are keyed by material name and shared by every polygon set and every build call of
     * this builder. A lighting change made for one shape therefore applies to all shapes that use
     * that name.
     */
    HashMap<String, Material> materialMap = new HashMap<String, Material>();
    AppearanceManager appearanceMnaager = null;
    String textureLoadPath;

    /**
     * The path is prepended as a plain string, so it needs its trailing separator, e.g.
     * "models/dae/" + "wood.png".
     */
    public SceneBuilder(String _textureLoadPath) {
        textureLoadPath = _textureLoadPath;
    }

    /**
     * Usually you call this method with the Root COLLADA CNode.
     *
     * @param cNode
     * @return the generated instance of the scene graph
     */
    public Node build(COLLADALoader1_1.CNode cNode) {
        Node rNode;

        // no instance geometry found on this node, copy the node and its transform
        if (cNode.instance_geometry == null) {
            // With makeJoints, the child loop below casts rNode to JointNode. In that mode only
            // geometry-free nodes may have children.
            if (makeJoints) {
                rNode = new JointNode(cNode.name);
                rNode.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
            } else {
                rNode = new Node(cNode.name);
                rNode.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
            }
        } else {
            rNode = new Node(cNode.name);

            COLLADALoader1_1.CMesh mesh = cNode.instance_geometry.mesh;

            // When polygons is null, the node keeps no matrix and has only the children added
            // below.
            if (mesh.polygons != null) {
                for (int i = 0; i < mesh.polygons.size(); i++) {
                    // When the mesh has a single polygon set, its ShapeNode becomes the returned node
                    COLLADALoader1_1.CPolygons polygons = cNode.instance_geometry.mesh.polygons.get(i);
                    ShapeNode sNode = new ShapeNode(cNode.name);
                    Shape shape = new Shape(cNode.name);


                    shape.geometry.indicesBuffer.allocateBuffer(polygons.compactedIndices);
                    shape.geometry.vertexBuffer.allocateBuffer(polygons.coords);
                    shape.geometry.staticHint = true;
                    if (polygons.normals != null) {
                        shape.geometry.normalBuffer.allocateBuffer(polygons.normals);
                    }


                    // Generate and assign Material:
                    Material ma = materialMap.get(polygons.materialName);
                    // The first polygon set with a given name creates the Material, and later sets
                    // reuse it.
                    if (ma == null) {
                        ma = new Material();
                        materialMap.put(polygons.materialName, ma);
                    }
                    ma.lightingEnable = true;
                    shape.appearance.fogEnable = false;
                    shape.appearance.material = ma;
                    sNode.shape = shape;

                    // ------------------------------
                    // Now handle Textures:
                    // ------------------------------
                    if (polygons.material != null
                            && polygons.material.effect != null
                            && polygons.material.effect.image != null) {
                        String tex = polygons.material.effect.image.initFrom;

                        // Strip any directories from the image file name
                        int index = tex.lastIndexOf("/");
                        if (index > -1) {
                            tex = tex.substring(index + 1);
                        }

                        tex = textureLoadPath + tex;

                        Texture texture = new Texture(GL10.GL_TEXTURE_2D, tex, true);
                        // Transparent shapes stop writing depth, so surfaces drawn after them and
                        // behind them are not hidden.
                        if (polygons.material.effect.hasAlpha) {
                            texture.hasAlpha = true;
                            shape.appearance.hasAlpha = true;
                            shape.appearance.depthBufferWriteEnable = false;
                        }
                        texture.mipmapped = true;

                        // The local Texture is replaced by the instance TextureManager returns.
                        texture = TextureManager.getTexture(TextureLoader.writeTexture(texture));
                        // ------------------------------
                        // Now texturize if there is only one texture:
                        // ------------------------------
                        if (polygons.material.effect.image1 == null) {
                            ShapeFactory.texturizeShape(shape, polygons.texcoords, texture);
                        } else {
                            // ------------------------------
                            // Now load texture 2 if there is one:
                            // ------------------------------
                            String tex2 = polygons.material.effect.image1.initFrom;
                            // Strip any directories from the second image file name
                            int index2 = tex2.lastIndexOf("/");
                            // With no slash, index2 is -1 and substring(0) keeps the whole name.
                            tex2 = textureLoadPath + tex2.substring(index2 + 1);
                            Texture texture2 = new Texture(GL10.GL_TEXTURE_2D, tex2, true);
                            texture2 = TextureManager.getTexture(TextureLoader.writeTexture(texture2));
                            // ------------------------------
                            // Now texturize if there are two overlapping textures:
                            // ------------------------------
                            ShapeFactory.texturizeShape(shape, polygons.texcoords, polygons.texcoords1, texture, texture2);
                        }
                        // This switches lighting off on the shared material, which affects every
                        // shape using that material name.
                        shape.appearance.material.lightingEnable = false;
                    }

                    // The appearance is replaced by the instance the manager returns for it.
                    if (useSystemAppearanceManager) {
                        // Use the global appearance manager:
                        shape.appearance = AppearanceManager.getManagerAppearanceInstance(shape.appearance);
                    } else {
                        // Use this builder's own appearance manager:
                        if (appearanceMnaager == null) {
                            appearanceMnaager = new AppearanceManager();
                        }
                        shape.appearance = appearanceMnaager.getAppearanceInstance(shape.appearance);
                    }


                    if (mesh.polygons.size() == 1) {
                        rNode = sNode;
                    } else {
                        rNode.addChild(sNode);
                    }
                    // This runs for every set. In the single-set case it follows the swap, so the
                    // matrix lands on the ShapeNode itself.
                    rNode.getTransform().setLocalMatrix(new Matrix(cNode.matrix));
                }
            }
        }
        // recursively call up the hierarchy:
        if (makeJoints) {
            // Joint children go under animationNode, not the node's own child list, and copyScene
            // walks the same list.
            for (int i = 0; i < cNode.children.size(); i++) {
                ((JointNode) rNode).animationNode.addChild(build(cNode.children.get(i)));
            }
        } else {
            for (int i = 0; i < cNode.children.size(); i++) {
                rNode.addChild(build(cNode.children.get(i)));
            }
        }


        if (cNode.instance_geometry != null) {
        }
        return rNode;
    }

    /**
     * Converts the loader's animation channels into an animation of the given set.
     *
     * @param cLoader the loader holding the channels
     * @param name the animation name
     * @param animSet the set receiving the animation
     */
    public void convertAnimation(COLLADALoader1_1 cLoader, String name, AnimationSet animSet) {
        convertAnimation(null, cLoader, name, animSet);
    }

    /**
     * The array of channels must be in the same order as the bones.
     * There is one animation channel per each bone.
     *
     * @param rNode scene whose joint orientations offset the keyframes, or null
     * @param cLoader the loader holding the channels
     * @param name the animation name
     * @param animSet the set receiving the animation
     */
    public void convertAnimation(Node rNode, COLLADALoader1_1 cLoader, String name, AnimationSet animSet) {

        // Channel order follows the iteration order of channelTable's values.
        Collection set = cLoader.channelTable.values();
        Object[] channelList = set.toArray();
        TransformChannel[] channels = new TransformChannel[channelList.length];

        // A preset channelNames array decides which slot each channel fills. It must hold at least
        // one entry per channel and include every channel's short target name, or the unboxing
        // below throws NullPointerException.
        if (animSet.channelNames == null) {
            animSet.channelNames = new String[channelList.length];
            for (int i = 0; i < channelList.length; i++) {
                animSet.channelNames[i] = ((COLLADALoader1_1.CChannel) channelList[i]).getShortTargetName();
            }
        }

        // If a name appears twice, the later index wins.
        HashMap nameMap = new HashMap();
        for (int i = 0; i < channelList.length; i++) {
            nameMap.put(animSet.channelNames[i], new Integer(i));
        }

        for (int i = 0; i < channelList.length; i++) {
            channels[i] = new TransformChannel();
        }

        Matrix4f jointOrientMat = new Matrix4f();
        Matrix4f keyframeMat = new Matrix4f();
        Matrix4f tmpJointOrientInvMat = new Matrix4f();

        for (int i = 0; i < channelList.length; i++) {
            COLLADALoader1_1.CChannel channel = ((COLLADALoader1_1.CChannel) channelList[i]);
            // The input holds one time per frame, and the output holds 16 floats per frame.
            int frameCount = channel.source.input.data.length;
            int matrixIndex = 0;
            String channelName = channel.getShortTargetName();

            int channelIndex = (Integer) nameMap.get(channelName);
            channels[channelIndex].frames = new FloatArrayKeyframe[frameCount];

            // The joint must be found under rNode by its short target name. Its inverse is taken
            // once and reused for every frame of this channel.
            if (rNode != null) {
                // Inverse of the joint's local matrix, computed once per channel.
                rNode.findChild(channelName).getTransform().getLocalMatrix().get(jointOrientMat);
                jointOrientMat.invert();
            }

            for (int j = 0; j < frameCount; j++) {
                // Each keyframe is built from 12 values starting at matrixIndex in the shared
                // output array, so frame 2 starts at 32 and the bottom row of each 4x4 is skipped.
                channels[channelIndex].frames[j] = new FloatArrayKeyframe(
                        12,
                        channel.source.input.data[j],
                        matrixIndex,
                        channel.source.output.data);
                matrixIndex += 16;


                // Modify the animation for the Orientation offsets.
                if (rNode != null) {
                    // Copy first because mul overwrites tmpJointOrientInvMat, and jointOrientMat
                    // must stay intact for the remaining frames.
                    tmpJointOrientInvMat.set(jointOrientMat);
                    // Only the top three rows are written; the bottom row keeps what keyframeMat
                    // held before.
                    setMatrix4fTRS(keyframeMat, channels[channelIndex].frames[j].data);
                    tmpJointOrientInvMat.mul(keyframeMat);
                    getMatrix4fTRS(tmpJointOrientInvMat, channels[channelIndex].frames[j].data);
                }
            }
        }

        // Duration is the time of channel 0's last frame. An empty channel table, or a channel 0
        // with no frames, throws here.
        float duration = channels[0].frames[channels[0].frames.length - 1].time;

        Animation a = new Animation(name, channels, duration);
        animSet.animationTable.put(a.name, a);
    }

    /**
     * The 12 values fill the top three rows in row-major order, so mat[3], mat[7] and mat[11] go
     * to m03, m13 and m23.
     */
    public void setMatrix4fTRS(Matrix4f matIn, float[] mat) {
        matIn.m00 = mat[0];
        matIn.m01 = mat[1];
        matIn.m02 = mat[2];
        matIn.m03 = mat[3];
        matIn.m10 = mat[4];
        matIn.m11 = mat[5];
        matIn.m12 = mat[6];
        matIn.m13 = mat[7];
        matIn.m20 = mat[8];
        matIn.m21 = mat[9];
        matIn.m22 = mat[10];
        matIn.m23 = mat[11];
    }

    /**
     * This is the reverse of setMatrix4fTRS, and the bottom row is not written back.
     */
    public void getMatrix4fTRS(Matrix4f matIn, float[] mat) {
        mat[0] = matIn.m00;
        mat[1] = matIn.m01;
        mat[2] = matIn.m02;
        mat[3] = matIn.m03;
        mat[4] = matIn.m10;
        mat[5] = matIn.m11;
        mat[6] = matIn.m12;
        mat[7] = matIn.m13;
        mat[8] = matIn.m20;
        mat[9] = matIn.m21;
        mat[10] = matIn.m22;
        mat[11] = matIn.m23;

    }
}
