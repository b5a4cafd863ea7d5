package com.ci.pvl.actors;

import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.Material;
import com.fentaria.jist3d.util.DataBuffer;
import com.fentaria.loaders.SceneManager;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.animation.SkinnedShape;
import com.fentaria.scene.animation.SkinnedShapeOutline;
import com.fentaria.utils.BufferUtils;
import com.fentaria.vecmath.Vector3f;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to add effects to ImiScene graphs.
 * 
 * Cel shade effects of all ShapeNodes contained in the children of the 
 * given root node.
 * 
 *
 */
public class SceneEffects {
    // Scene map to keep track of geometry that already has the effect applied.
    private static final Map<Object, Node> sceneMap = new HashMap<Object, Node>();
    // Shared appearance for cel shade outlines.
    static final Appearance outlineAppearance = new Appearance();

    /**
     * Cel shade effect for ImiScene geometries. Call this to enable
     * the cel shade effect of all ShapeNodes contained in the children 
     * of the given root node of an entity.
     * 
     * Note : For skinned shapes use "celShadeEffectForSkinnedShapes()".
     * 
     * @param rootNode - Root Node of an entity from which the traversal for ShapeNodes will start.
     * @param size - Size of the border.
     * @param color - Color of the border.
     * @param lightingEnable - Enables lighting or not.
     */
    public static void celShadeGeoemetryEffect(final Node rootNode, final float size, final float[] color, final boolean lightingEnable) {
        // Scene traversal and cel shading nodes.
        final List<Node> children = rootNode.children;
        for (int i = 0; i < children.size(); i++) {
            final Node child = children.get(i);
            if (child instanceof ShapeNode) {
                ((ShapeNode) child).shape.appearance.material.lightingEnable = lightingEnable;
                
                // If already outlined, don't re-process.
                ShapeNode sNode = (ShapeNode)sceneMap.get(((ShapeNode) child).shape.geometry);
                // Outlines are cached by geometry. Shapes sharing one geometry reuse one extruded
                // mesh, each gets its own copy below, and a cached outline keeps the size it was
                // first built with.
                if (sNode == null) {
                    // Extrude the outline mesh along its normals.
                    sNode = new ShapeNode((ShapeNode)child, true);
                    // Identity local matrix because the outline is added under the source shape
                    // and inherits its transform.
                    sNode.getTransform().getLocalMatrix().setIdentity();
                    sNode.setName(child.getName()+"-Outline");

                    sNode.shape.name = sNode.getName();
                    final DataBuffer vBuffer = sNode.shape.geometry.vertexBuffer;
                    final FloatBuffer coords = (FloatBuffer) vBuffer.buffer;
                    final DataBuffer nBuffer = sNode.shape.geometry.normalBuffer;
                    final FloatBuffer normals = (FloatBuffer) nBuffer.buffer;

                    final Vector3f normal = new Vector3f();
                    final Vector3f coord = new Vector3f();
                    // Three floats per vertex, e.g. a limit of 36 gives 12 vertices. Each vertex
                    // is pushed size units along its unit normal.
                    for (int j = 0; j < vBuffer.buffer.limit() / 3.0f; j++) {
                        BufferUtils.populateFromBuffer(normal, normals, j);
                        BufferUtils.populateFromBuffer(coord, coords, j);

                        normal.normalize();
                        normal.scale(size);
                        coord.add(normal);

                        BufferUtils.setInBuffer(coord.x, coord.y, coord.z, coords, j);
                    }

                    // Configure as the outline.
                    sNode.shape.geometry.staticHint = true;

                    // Apply the requested outline color.
                    setCelShadeAppearance(color);
                    // Every outline shares this one appearance, so the color set here replaces the
                    // color of all existing outlines.
                    sNode.shape.appearance = outlineAppearance;
                    // Normals are dropped only after the extrusion has read them. The outline
                    // draws in one unlit color, so color, normal and texture data are not needed.
                    sNode.shape.geometry.colorBuffer.buffer = null;
                    sNode.shape.geometry.normalBuffer.buffer = null;
                    sNode.shape.geometry.textureCoordArray = null;
                    
                    sceneMap.put(((ShapeNode) child).shape.geometry, sNode);
                }
                // The copy goes under the shape node rather than rootNode, so the list being
                // iterated does not grow. ShapeNode children are not searched further.
                child.addChild(SceneManager.copyScene(sNode, false));
            } else {
                celShadeGeoemetryEffect(child, size, color, lightingEnable);
            }
        }
    }

    /**
     * Cel shade effect for a skinned shape. Creates the outline shape for
     * the given shape; the outline is not attached to the scene.
     * 
     * @param shape - shape on which the cel shade effect is to be applied.
     * @param size - size of the border
     * @param color - color of the border
     * @param lightingEnable - Enables lighting or not.
     * @return - Returns the outline shape.
     */
    public static SkinnedShapeOutline celShadeGeometryEffect(final SkinnedShape shape, float size, float[] color, boolean lightingEnable) {
        // lightingEnable applies to the source shape's material; the outline always uses the unlit
        // shared appearance.
        shape.getAppearance().material.lightingEnable = lightingEnable;
        final SkinnedShapeOutline shapeOutline = new SkinnedShapeOutline(shape.getName()+"-OUTLINE", shape, size);
        // Marked non-static, unlike outlines of plain geometry.
        shapeOutline.getGeometry().staticHint = false;
        // Apply the requested outline color.
        setCelShadeAppearance(color);
        shapeOutline.appearance = outlineAppearance;
        return shapeOutline;
    }

    /**
     * Creates the outline geometry of the Skinned shape and attached it to the 
     * hierarchy along with support for animation.
     * @param shapeNode The shape node to be cel shaded
     */
    public static void celShadeEffectForSkinnedShapes(ShapeNode shapeNode){
        boolean lightingEnable = true;
        // Fixed border size of 0.15 in a dark yellow-grey.
        final SkinnedShapeOutline shapeOutline = celShadeGeometryEffect((SkinnedShape) shapeNode.shape, 0.15f, new float[]{0.1f, 0.1f, 0}, lightingEnable);
        final ShapeNode snodeOutline = new ShapeNode(shapeNode.getName()+"Outline", shapeOutline);
        // The outline is its own pre-draw delegate for the node that draws it.
        snodeOutline.setPreDrawDelegate(shapeOutline);
        shapeNode.addChild(snodeOutline);
    }    

    /**
     * Configures the shared outline appearance with the given color.
     */
    public static void setCelShadeAppearance(final float[] color){
        // Cel shade effect.
        outlineAppearance.CULL = true;
        // Culling front faces of the enlarged shell leaves only its back faces, which show as a
        // border around the original shape.
        outlineAppearance.cullFace = 1028; // GL_FRONT
        // A new Material replaces the old one on each call, so all outlines sharing this
        // appearance see it.
        outlineAppearance.material = new Material();
        outlineAppearance.material.lightingEnable = false;
        outlineAppearance.color[0] = color[0];
        outlineAppearance.color[1] = color[1];
        outlineAppearance.color[2] = color[2];
        outlineAppearance.textureEnable = false;
        outlineAppearance.ignoreVertexColors = true;
    }
}
