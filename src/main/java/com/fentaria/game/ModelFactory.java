/*
 * Builds procedural props for the game scene (a spinning life preserver, open and closed
 * umbrellas, scrolling whirlpools, a spiked mine, ship hulls, rocks and ramps, pyramids and a
 * swaying fence) from meshes made by ShapeFactory and GeoUtils. Each builder then sets appearance
 * flags and may attach per-draw or per-cull delegates that scroll texture matrices, spin or sway
 * nodes. Rock, ramp, hull and old-pyramid builders fill a GlobConfig and hand it to makeGlob,
 * which runs a fixed order of sphere generation, conditioner hooks, texture coordinates, normals
 * and gradient colours. Keyed builders share the static sceneMap; the other node builders make a
 * fresh node on every call.
 */
package com.fentaria.game;

import com.ci.pvl.actors.SceneEffects;
import com.fentaria.cosmic.TextureManager;
import com.fentaria.geometry.Vector3fMesh;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.render.Texture;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.loaders.SceneManager;
import com.fentaria.scene.Matrix;
import com.fentaria.scene.Node;
import com.fentaria.scene.ShapeNode;
import com.fentaria.scene.Transform;
import com.fentaria.scene.procedural.ShapeFactory;
import com.fentaria.tools.TextureLoader;
import com.fentaria.utils.FastRandom;
import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Vector3f;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Static builders for the game's props. Builders that take a cache key build the node once, store
 * it in sceneMap and hand out copies afterwards. The first call returns the stored node itself,
 * except for the life preserver, which returns a copy; later calls get a copy from getClone.
 */
public class ModelFactory
{

    /**
     * Texture path that setUpRock puts into every rock config, so both makeRock overloads and
     * makeRockRamp draw with it.
     */
    public static final String rock1Texture = "textures/Rock.jpg";

    /**
     * Texture path shared by buildShipHullSide and makeShipHull.
     */
    public static final String wood1Texture = "textures/WoodALPHA.png";

    /**
     * Keys are either strings such as "UmbrellaOpen2" or LifePreserverParams objects; the latter
     * compare by their two texture paths, so two separate params objects with equal strings hit
     * the same entry. Values are the master nodes that later calls copy.
     */
    private static final Map<Object, Node> sceneMap = new HashMap<Object, Node>();

    /**
     * A null result doubles as "not built yet" for every keyed builder, which tests for it before
     * building and storing a new master.
     */
    public static Node getClone( final Object key)
    {
        Node scene = sceneMap.get(key);
        return scene != null ? SceneManager.copyScene(scene, false) : null;
    }

    /**
     * Wraps the two paths in a new params object; because LifePreserverParams compares by value,
     * repeated calls with the same paths still find the cached master.
     */
    public static Node buildLifePreserver( final String torusTexture, final String glowTexture)
    {
        final LifePreserverParams params = new LifePreserverParams();
        params.torusTexture = torusTexture;
        params.glowTexture = glowTexture;
        return buildLifePreserver(params);
    }

    public static Node buildLifePreserver( final LifePreserverParams params)
    {
        // The params object is used as the map key itself, so its fields must not be changed after
        // this call, or its hash changes and later lookups miss the stored entry.
        Node scene = getClone(params);
        if (scene == null)
        {
            // Radii and segment counts handed to makeTorusShapeTextured: a ring of radius 5 with a
            // tube of radius 1, built with 12 and 6 revolutions.
            final float radiusMajor = 5;
            final float radiusMinor = 1;
            final int revolutionsMajor = 12;
            final int revolutionsMinor = 6;

            // The texture is run through TextureLoader.writeTexture and then looked up in
            // TextureManager; every texture in this class is obtained the same way.
            Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                    .writeTexture(new Texture(GL10.GL_TEXTURE_2D, params.torusTexture, false)));
            // The anonymous conditioner has the same body as TorusWarpConditioner; it reshapes the
            // torus vertices before the shape is built.
            ShapeNode sNode = ShapeFactory.makeTorusShapeTextured("Torus",
                                                                               revolutionsMajor,
                                                                               revolutionsMinor,
                                                                               radiusMajor,
                                                                               radiusMinor,
                                                                               textureMetalJoint,
                                                                               4, 1,
                                                                               new ShapeFactory.Vector3fMeshConditioner()
                                                                               {

                                                                                   public void condition(
                                                                                                         final Vector3fMesh vMesh)
                                                                                   {

                                                                                       // The mesh bounds give a per-axis range used to map
                                                                                       // every vertex into a roughly 0 to 1 box, so the
                                                                                       // warp below acts the same whatever the torus size.
                                                                                       Vector3f min = new Vector3f();
                                                                                       Vector3f max = new Vector3f();
                                                                                       vMesh.computeBounds(min, max);
                                                                                       Vector3f range = new Vector3f();
                                                                                       range.set(max);
                                                                                       range.sub(min);
                                                                                       // The origin is placed .01 below the minimum on each
                                                                                       // axis, so the lowest vertex maps to .01 divided by
                                                                                       // the range instead of exactly 0.
                                                                                       Vector3f offsetY = new Vector3f(min.x + .01f, min.y + .01f, min.z + .01f);

                                                                                       for (int i = 0; i < vMesh.coords.length; i++)
                                                                                       {
                                                                                           Vector3f coord = vMesh.coords[i];
                                                                                           // Shift, normalise, warp, then undo the scale and
                                                                                           // shift; for a normalised x of 0.5 the z gets +0.019
                                                                                           // from the ripple, is scaled by 0.9125, and x
                                                                                           // becomes 0.525.
                                                                                           coord.sub(offsetY);

                                                                                           coord.x /= range.x;
                                                                                           coord.y /= range.y;
                                                                                           coord.z /= range.z;

                                                                                           // A sine ripple along normalised x, ten radians
                                                                                           // across the box, pushes z by at most .02 of its
                                                                                           // range.
                                                                                           coord.z += -Math.sin(coord.x * 10) * .02f;
                                                                                           // Scales z from .85 at normalised x 0 up to .975 at
                                                                                           // x 1, tapering one side of the shape.
                                                                                           coord.z *= .85f + coord.x * .125f;
                                                                                           // Stretches x quadratically: a normalised x of 1
                                                                                           // becomes 1.1, pushing the far side out by a tenth
                                                                                           // of the range.
                                                                                           coord.x *= 1.0f + coord.x * .1f;

                                                                                           coord.x *= range.x;
                                                                                           coord.y *= range.y;
                                                                                           coord.z *= range.z;

                                                                                           coord.add(offsetY);
                                                                                       }
                                                                                   }
                                                                               });
            // A new Transform is attached before its local matrix is edited; the quarter turn
            // about X then tilts the torus.
            sNode.setTransformMatrix(new Transform());
            sNode.getTransform().getLocalMatrix().setRotation(new Vector3f((float)Math.PI / 2.0f, 0.0f, 0.0f));
            // 9728 = GL_NEAREST
            sNode.shape.appearance.textureStageState[0].texture.setMagFilter(9728);
            
            sNode.shape.geometry.staticHint = true;

            // Hierarchy is LifePreserver, then Spinner, then the torus and the glow quad; the spin
            // delegate sits on the inner node, so torus and glow rotate together while the outer
            // node keeps whatever placement callers give it.
            Node group = new Node("LifePreserver");

            Node group2 = new Node("Spinner");
            group2.addChild(sNode);
            group.addChild(group2);
            group2.postCullDelegate = new Spinner();

            float[] color = new float[]{0, 0, 0};
            // Applied to the group while it holds only the torus; the glow quad is attached to the
            // spinner node after this call.
            SceneEffects.celShadeGeoemetryEffect(group, .3f, color, true);

            ShapeNode sNode2 = ShapeFactory.makeTexturedQuadShapeNode("glowEffect",
                                                                      params.glowTexture,
                                                                      false,
                                                                      1,
                                                                      false);
            // The glow quad is drawn double-sided with additive blending and without depth writes,
            // so it does not hide geometry drawn after it.
            sNode2.shape.appearance.CULL = false;
            sNode2.shape.appearance.hasAlpha = true;
            // 1 = GL_ONE (additive glow)
            sNode2.shape.appearance.alphaDest = 1;
            sNode2.shape.appearance.alphaTestValue = 0.0f;
            sNode2.shape.appearance.depthBufferWriteEnable = false;
            sNode2.shape.appearance.fogEnable = false;
            sNode2.shape.geometry.staticHint = true;
            // Half turn about Y, scaled 15 and offset sideways and up from the torus centre; the
            // dirty flag marks this local matrix for recomputation.
            sNode2.getTransform().getLocalMatrix().setRotation(new Vector3f(0, (float)Math.PI, 0));
            sNode2.getTransform().getLocalMatrix().setScale(15);
            sNode2.getTransform().getLocalMatrix().setTranslation(.55f, .425f, 0);
            sNode2.getTransform().dirty = true;
            
            group2.addChild(sNode2);
            
            

            // World bounds are computed on the master before it goes into the cache.
            group.getTransform().dirty = true;
            group.calculateWorldBounds();

            sceneMap.put(params, group);
            // Even on the first build the caller gets a copy, leaving the stored master untouched.
            scene = getClone(params);
        }
        return scene;
    }    

    /**
     * Each colour index gets its own cache entry, e.g. "UmbrellaOpen1" for the blue texture.
     */
    public static Node buildUmbrellaOpen( final int colorIn)
    {
        String key = "UmbrellaOpen" + colorIn;
        Node scene = getClone(key);
        if (scene == null)
        {
            final int revolutionsMinor = 5;
            
            float arc = 60.0f;
            float offsetY = .075f;
            float scale = 7.0f;
            
            float angle = (float)Math.PI / 2.0f;
            float deg = (float)Math.PI / 180.0f;
            
            // The 60 degree arc split into 5 steps gives 12 degrees between profile points.
            float degRate = arc / revolutionsMinor;
            
            Vector3f[] polyline = new Vector3f[revolutionsMinor];
            // Filled from the last index down: polyline[4] sits at 90 degrees (0, 1), polyline[3]
            // at 102, down to polyline[0] at 138 degrees on the unit circle.
            for (int i = polyline.length - 1; i >= 0; i--)
            {
                polyline[i] = new Vector3f((float)Math.cos(angle), (float)Math.sin(angle), 0);
                angle += deg * degRate;
            }
            // The 138 degree point is replaced by a point .075 straight below polyline[1]; with
            // polyline[1] at 126 degrees (-0.588, 0.809) it becomes (-0.588, 0.734), a short
            // downturned lip at the canopy edge.
            polyline[0] = new Vector3f(polyline[1].x, polyline[1].y - offsetY, 0);
            
            for (int i = 0; i < polyline.length; i++)
            {
                // Scaling by 7 puts the canopy tip at (0, 7), the same height buildUmbrella uses
                // when placing the pole.
                polyline[i].scale(scale);
            }

            Node group = buildUmbrella(colorIn, polyline, scale);
            
            // The first call hands back the stored master itself; only later calls get copies.
            sceneMap.put(key, group);
            scene = group;
        }
        return scene;
    }
    
    /**
     * Uses the same five-point profile as the open umbrella, then folds it so the canopy hangs
     * down along the pole.
     */
    public static Node buildUmbrellaClosed(final int colorIn)
    {
        String key = "UmbrellaClosed" + colorIn;
        Node scene = getClone(key);
        if (scene == null)
        {
            final int revolutionsMinor = 5;
            
            float arc = 60.0f;
            float offsetY = .075f;
            float scale = 7.0f;
            
            float angle = (float)Math.PI / 2.0f;
            float deg = (float)Math.PI / 180.0f;
            
            float degRate = arc / revolutionsMinor;
            
            Vector3f[] polyline = new Vector3f[revolutionsMinor];
            for (int i = polyline.length - 1; i >= 0; i--)
            {
                polyline[i] = new Vector3f((float)Math.cos(angle), (float)Math.sin(angle), 0);
                angle += deg * degRate;
            }
            polyline[0] = new Vector3f(polyline[1].x, polyline[1].y - offsetY, 0);
            
            // Each point is turned 55 degrees about Z, shifted by (.8, .4) and scaled by 7; with a
            // standard Z rotation the tip (0, 1) becomes (-0.819, 0.574), then (-0.019, 0.974),
            // then about (-0.13, 6.82), staying close to the axis.
            Matrix4f rot = new Matrix4f();
            rot.rotZ(55.0f * deg);
            
            for (int i = 0; i < polyline.length; i++)
            {
                rot.transformVector(polyline[i]);
                polyline[i].x += .8f;
                polyline[i].y += .4f;
                polyline[i].scale(scale);
            }

            Node group = buildUmbrella(colorIn, polyline, scale);
           
            sceneMap.put(key, group);
            scene = group;
        }
        return scene;
    }
    
    /**
     * Not cached here; both umbrella builders store its result under their own keys. Colour 0, any
     * unknown value and the default all pick the plain texture, 1 picks blue and 2 picks the
     * multi-coloured one.
     */
    public static Node buildUmbrella(final int colorIn, final Vector3f[] polyline, final float scale)
    {
        final int revolutionsMajor = 8;
        final float poleScale = 10.0f;
        final float poleRadius = .2f;

        final String texturePath;
        switch(colorIn)
        {
            case 0:
                texturePath = "textures/umbrella.png";
                break;
            case 1:
                texturePath = "textures/umbrellaBlue.png";
                break;
            case 2:
                texturePath = "textures/umbrellaMulti.png";
                break;
            default:
                texturePath = "textures/umbrella.png";
        }

        // The canopy texture is reused for the pole.
        Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                .writeTexture(new Texture(GL10.GL_TEXTURE_2D, texturePath, false)));
        // Revolves the profile 8 times with no per-point colours and warps it with
        // TorusWarpConditioner.
        ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured("Canopy",
                                                                              polyline, null,
                                                                              revolutionsMajor,
                                                                              true,
                                                                              textureMetalJoint, 1,
                                                                              1,
                                                                              new TorusWarpConditioner());

        // The canopy is double-sided and alpha-tested with depth writes left on, unlike the
        // blended glow and water surfaces elsewhere that turn depth writes off.
        sNode.shape.appearance.CULL = false;
        sNode.shape.appearance.hasAlpha = true;
        sNode.shape.appearance.depthBufferWriteEnable = true;
        sNode.shape.appearance.alphaTestValue = 0.90f;
        
        // 9729 = GL_LINEAR, 9728 = GL_NEAREST
        sNode.shape.appearance.textureStageState[0].texture.setMagFilter(9729);
        sNode.shape.appearance.textureStageState[0].texture.setMinFilter(9728);
        
        sNode.shape.geometry.staticHint = true;

        ShapeNode sNode2 = ShapeFactory.makeCylinderShape4ptTextured("Pole", 0.01f, 4, poleRadius,
                                                                     poleScale, .05f,
                                                                     textureMetalJoint);
        sNode2.setTransformMatrix(new Transform());
        // With the umbrella builders' scale of 7 and a pole scale of 10 the pole is raised 7 - 5 =
        // 2 units.
        sNode2.getTransform().getLocalMatrix().setTranslation(0, scale - (.5f * poleScale), 0);
        sNode2.shape.geometry.staticHint = true;

        Node group = new Node("Umbrella");

        group.addChild(sNode);
        group.addChild(sNode2);

       float[] color = new float[]{0, 0, 0};
       // Applied after both canopy and pole are children, so both are covered by the effect.
       SceneEffects.celShadeGeoemetryEffect(group, .3f, color, true);

        group.getTransform().dirty = true;
        group.calculateWorldBounds();

        return group;
    }
    
    
    /**
     * Builds a funnel of water: the master is cached under "Whirlpool" and returned itself on the
     * first call.
     */
    public static Node buildWhirlpool()
    {
        String key = "Whirlpool";
        Node whirl = getClone(key);
        if (whirl == null)
        {
            final int revolutionsMajor = 16;
            final int revolutionsMinor = 7;
            final float scaleX = 6;
            final float scaleY = 7;
            final float scaleZ = 7;

            final String texturePath = "environment/water.jpg";

            Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                    .writeTexture(new Texture(GL10.GL_TEXTURE_2D, texturePath, false)));

            Vector3f[] polyline = new Vector3f[revolutionsMinor];
            // Profile rises from (-1, .75) to a rim at y 1, then falls steeply to (2, -5), giving
            // a widening lip and a deep narrowing throat.
            polyline[0] = new Vector3f(-1      , .75f, 0);
            polyline[1] = new Vector3f(-.5f    , 1  , 0);
            polyline[2] = new Vector3f(0       , 1  , 0);
            polyline[3] = new Vector3f(.75f    , .4f, 0);
            polyline[4] = new Vector3f(1.3f    , -1 , 0);
            polyline[5] = new Vector3f(1.7f    , -3 , 0);
            polyline[6] = new Vector3f(2       , -5 , 0);

            // One RGBA colour per profile point; the first and last have alpha 0, so the outer rim
            // and the bottom tip fade out under blending.
            float[][] colorline = new float[revolutionsMinor][4];
            colorline[0] = new float[]{1, 1, 1, 0};
            colorline[1] = new float[]{1, 1, 1, 1};
            colorline[2] = new float[]{0, .5f, 1, 1};
            colorline[3] = new float[]{0, .5f, 1, 1};
            colorline[4] = new float[]{0, 0, 1, 1};
            colorline[5] = new float[]{1, 0, 1, 1};
            colorline[6] = new float[]{0, 0, 0, 0};
            
            for (int i = 0; i < polyline.length; i++)
            {
                // Shift then scale: polyline[6] (2, -5) becomes (0, -5.75) and then (0, -40.25),
                // landing on the axis, while polyline[0] becomes (-18, 0); z stays 0 because every
                // profile point starts with z 0.
                polyline[i].x += -2f;    
                polyline[i].y += -.75f;
                
                polyline[i].x *= scaleX;
                polyline[i].y *= scaleY;
                polyline[i].z *= scaleZ;
            }
            
            final ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured(key, polyline, colorline,
                                                                          revolutionsMajor,
                                                                          false,
                                                                          textureMetalJoint, 1,
                                                                          1,
                                                                          new TorusWarpConditioner());
            // Before every draw, elements 12 and 13 of the texture matrix drop by .02; in the
            // OpenGL column-major 4x4 layout these are the x and y translation, so the water
            // texture scrolls continuously.
            sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
            {
                public void preDraw( final RenderSet renderSet)
                {
                    sNode.getShape().appearance.textureStageState[0].matrix[12] -= .02f;
                    sNode.getShape().appearance.textureStageState[0].matrix[13] -= .02f;
                }
            });
            // 1029 = GL_BACK
            sNode.shape.appearance.cullFace = 1029;
            // Blended additively without depth writes and without fog, with back faces culled.
            sNode.shape.appearance.hasAlpha = true;
            sNode.shape.appearance.depthBufferWriteEnable = false;
            sNode.shape.appearance.alphaDest = 1;
            sNode.shape.geometry.staticHint = true;
            sNode.shape.appearance.fogEnable = false;

            // The node takes the key as its name.
            whirl = new Node(key);

            whirl.addChild(sNode);

            whirl.getTransform().dirty = true;
            whirl.calculateWorldBounds();
            
            sceneMap.put(key, whirl);
        }
        
        return whirl;
    }
    
    /**
     * A shallower six-point funnel for the speed rail, cached under its own key although the
     * returned node is named "Whirlpool".
     */
    public static Node buildSpeedRailWhirlpool()
    {
        String key = "SpeedRailWhirlpool";
        Node whirl = getClone(key);
        if (whirl == null)
        {
            final int revolutionsMajor = 16;
            final int revolutionsMinor = 6;
            final float canopyScale = 1;

            final String texturePath = "environment/water.jpg";

            Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                    .writeTexture(new Texture(GL10.GL_TEXTURE_2D, texturePath, false)));
            
            // The multiplier halves every y value; the last point (2, -3) becomes (0, -3.75) after
            // the shift below, ending on the axis.
            float mult = .5f;
            
            Vector3f[] polyline = new Vector3f[revolutionsMinor];
            polyline[0] = new Vector3f(-1      , -1.f * mult, 0);
            polyline[1] = new Vector3f(-.5f    , 0.f * mult  , 0);
            polyline[2] = new Vector3f(0       , -1.f * mult  , 0);
            polyline[3] = new Vector3f(1f      , -2.f * mult, 0);
            polyline[4] = new Vector3f(1.5f    , -3.f * mult , 0);
            polyline[5] = new Vector3f(2       , -6.f * mult , 0);

            // Red through yellow to green along the profile, with alpha 0 at both ends so the
            // edges fade.
            float[][] colorline = new float[revolutionsMinor][4];
            colorline[0] = new float[]{1, 0, 0, 0};
            colorline[1] = new float[]{1, 0, 0, 1};
            colorline[2] = new float[]{1, 1, 0, 1};
            colorline[3] = new float[]{0, 1, 0, 1};
            colorline[4] = new float[]{0, 1, 0, 1};
            colorline[5] = new float[]{0, 1, 0, 0};

            for (int i = 0; i < polyline.length; i++)
            {
                polyline[i].x += -2f;    
                polyline[i].y += -.75f;
                
                // A scale of 1 leaves the points where the shift put them.
                polyline[i].scale(canopyScale);
            }
            
            // Unlike the plain whirlpool, 2 and 2 are passed where that one passes 1 and 1.
            final ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured("Canopy",
                                                                        polyline, colorline,
                                                                        revolutionsMajor,
                                                                        false,
                                                                        textureMetalJoint, 2,
                                                                        2,
                                                                        new TorusWarpConditioner());
            // Scrolls the texture half as fast in x as in y, .01 and .02 per draw.
            sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
            {
                public void preDraw( final RenderSet renderSet)
                {
                    sNode.getShape().appearance.textureStageState[0].matrix[12] -= .01f;
                    sNode.getShape().appearance.textureStageState[0].matrix[13] -= .02f;
                }
            });

            // Double-sided instead of back-face culled, otherwise blended the same way as the
            // plain whirlpool.
            sNode.shape.appearance.CULL = false;
            sNode.shape.appearance.hasAlpha = true;
            sNode.shape.appearance.depthBufferWriteEnable = false;
            sNode.shape.appearance.alphaDest = 1;
            sNode.shape.geometry.staticHint = true;
            sNode.shape.appearance.fogEnable = false;

            whirl = new Node("Whirlpool");

            whirl.addChild(sNode);

            whirl.getTransform().dirty = true;
            whirl.calculateWorldBounds();
            
            sceneMap.put(key, whirl);
        }
        
        return whirl;
    }
    
    /**
     * A sphere body with three flattened spikes along the X, Y and Z axes, cached under "Mine";
     * the first call returns the stored node itself.
     */
    public static Node buildMine()
    {
        String key = "Mine";
        Node mine = getClone(key);
        
        if (mine == null)
        {
            String texturePath = "environment/water.jpg";
            
            mine = new Node("Mine");

            // The body and spike spheres differ only in the fifth argument, 1 for the body and 0
            // for the spike.
            Shape shape = GeoUtils.makeProjectedTexturedSphereShape(texturePath, null, 1, 1, 1,
                                                                    false, 1, false,
                                                                    1, 1, true);
        
            
            shape.geometry.staticHint = true;
            
            
            // Each shape takes the name of the node that holds it.
            ShapeNode sNode = new ShapeNode("Mine_Body");
            shape.name = sNode.getName();
            sNode.setShape(shape);
            
            mine.addChild(sNode);
            
            
            Shape spike = GeoUtils.makeProjectedTexturedSphereShape(texturePath, null, 1, 1, 0,
                                                                            false, 1, false,
                                                                            1, 1, true);
                
                    
            spike.geometry.staticHint = true;
            
    
            ShapeNode sNode2 = new ShapeNode("Mine_Spike");
            spike.name = sNode2.getName();
            // The spike is stretched along Y: 0.2 by 2.0 by 0.1.
            sNode2.getTransform().getLocalMatrix().setScale(0.2f, 2.0f, 0.1f);
            sNode2.setShape(spike);

            mine.addChild(sNode2);
            
            float[] color = new float[]{0, 0, 0};
      
            // Copies are taken from the finished spike node; one is turned a quarter turn about Z
            // to point along X, the other about X to point along Z, and each gets the spike scale
            // set again after its rotation.
            Node cloneSpike = SceneManager.copyScene(sNode2, false);
            cloneSpike.getTransform().getLocalMatrix().setRotation(new Vector3f(0, 0, (float)Math.PI / 2));
            cloneSpike.getTransform().getLocalMatrix().setScale(0.2f, 2.0f, 0.1f);
            mine.addChild(cloneSpike);
        
            cloneSpike = SceneManager.copyScene(sNode2, false);
            cloneSpike.getTransform().getLocalMatrix().setRotation(new Vector3f((float)Math.PI / 2, 0, 0));
            cloneSpike.getTransform().getLocalMatrix().setScale(0.2f, 2.0f, 0.1f);
            mine.addChild(cloneSpike);
            // The whole mine, body and spikes, is doubled in size.
            mine.getTransform().getLocalMatrix().setScale(2);

           // Uses .2 where the other props use .3, and runs after all three spikes are attached.
           SceneEffects.celShadeGeoemetryEffect(mine, .2f, color, true);
            
            sceneMap.put(key, mine);            
          }
        
        return mine;
    }
    
    
    /**
     * Extrudes a thick curved plank profile along a bowed path to make one side of a hull; a
     * cached copy is cast back to ShapeNode because the master stored here is a ShapeNode.
     */
    public static ShapeNode buildShipHullSide()
    {
        String key = "ShipHullSide";
        Node node = getClone(key);
        if (node != null)
        {
            return (ShapeNode)node; 
        }
        
        final int revolutionsMinor = 10;
        float scaleX = 8;    
        float scaleY = 4;
        
        Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                .writeTexture(new Texture(GL10.GL_TEXTURE_2D, wood1Texture, false)));
        
        
        Vector3f[] polyline = new Vector3f[revolutionsMinor];
        // The first five points run down the outer face from (0, 2) to (-1, -2), flaring out
        // towards the bottom.
        polyline[0] = new Vector3f(0     , 2    , 0);
        polyline[1] = new Vector3f(-.05f , 1    , 0);
        polyline[2] = new Vector3f(-.15f , 0    , 0);
        polyline[3] = new Vector3f(-.4f  , -1   , 0);
        polyline[4] = new Vector3f(-1	 , -2   , 0);
        
        // mirror the first half back, offset by the hull thickness
        float thickness = -1.2f / scaleX;
        // Indices 5 to 9 copy indices 4 down to 0 and move them by -0.15 in x, so the outline runs
        // down the outer face and back up the inner face; after scaling by 4 the wall is 0.6
        // thick.
        for (int i = revolutionsMinor / 2; i < revolutionsMinor; i++)
        {
            polyline[i] = new Vector3f(polyline[revolutionsMinor - (i + 1)]);
            polyline[i].x += thickness;
        }
        float[][] colorline = new float[revolutionsMinor][4];
        colorline[0] = new float[]{1, 1, 1, 0};
        colorline[1] = new float[]{1, 1, 1, 1};
        colorline[2] = new float[]{0, .5f, 1, 1};
        colorline[3] = new float[]{0, .5f, 1, 1};
        colorline[4] = new float[]{0, 0, 1, 1};
        
        
        // Scales the profile by 4, making it 16 units tall.
        for (int i = 0; i < polyline.length; i++)
        {
            polyline[i].scale(scaleY);
        }

        // Path along Z bowing in x; scaled by 8 it runs from z -16 to 16, with x at -4 at both
        // ends and 0 in the middle.
        Vector3f[] pathline = new Vector3f[5];
        pathline[0] = new Vector3f(-.5f, 0, -2f);
        pathline[1] = new Vector3f(-.15f, 0, -1f);
        pathline[2] = new Vector3f(0, 0, 0);
        pathline[3] = new Vector3f(-.15f, 0, 1f);
        pathline[4] = new Vector3f(-.5f, 0, 2f); 
        
        for (int i = 0; i < pathline.length; i++)
        {
            pathline[i].scale(scaleX);
        }
        
        // Sweeps the profile along the path, giving 10 by 5 coordinates that the index, normal and
        // UV calls below read with the same two counts.
        Vector3f[] coords  = ShapeFactory.generateExtrusionCoords(pathline, polyline);

        Vector3fMesh vMesh = new Vector3fMesh();
        vMesh.coords = coords;
        vMesh.generateMeshIndicesAndNormals2(polyline.length, pathline.length);
        // UVs use the profile scale 4 for both directions.
        vMesh.texcoords = vMesh.generateUVs(polyline.length, pathline.length, scaleY, scaleY, false, true);
        
        
        ShapeNode sNode = new ShapeNode(key);
        Shape shape = ShapeFactory.makeShape(key, vMesh);
        ShapeFactory.texturizeStageShape(shape, textureMetalJoint);
        // Bounds come from the raw coordinates before the shape is attached to the node.
        sNode.generateShapeBounds(vMesh.toFloatArrayCoords());
        sNode.setShape(shape);

        sNode.shape.appearance.CULL = false;
        sNode.shape.appearance.hasAlpha = true;

        sNode.shape.geometry.staticHint = true;

        sNode.getTransform().dirty = true;
        sNode.calculateWorldBounds();
        // The first call returns the stored node itself, not a copy.
        sceneMap.put(key, sNode);  
        return sNode;
    }
    
    
    /**
     * Builds a sphere of triangles from GeoUtils and turns it into an indexed mesh.
     */
    public static Vector3fMesh makeSpherical( final int iterations,
                                             final boolean clip,
                                             final float clipPlane,
                                             final boolean flipClips)
    {
        Vector3fMesh vMesh = new Vector3fMesh();
        GeoUtils.Triangle[] triangle = GeoUtils.makeSphereTriangles(iterations, clip, clipPlane, flipClips); 
                
        // Three shorts per triangle are allocated here and handed to GeoUtils with the triangles;
        // short indices cap the addressable vertex count at 32767.
        vMesh.indices = new short[triangle.length * 3];
        vMesh.coords = GeoUtils.compactAndIndexifyShortsOutVector3f(triangle, vMesh.indices);
        return vMesh;    
    }
    
    
    /**
     * Not cached; every call makes a new crate cube, with bounds taken from the cube mesh.
     */
    public static ShapeNode makeBox()
    {
        Vector3fMesh mesh = ShapeFactory.makeCube();
            
        Shape cubeShape = ShapeFactory.makeShape("SpecialCube", mesh);
        ShapeFactory.texturizeStageShape(cubeShape, TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/crate.png", false))));
        ShapeNode cubeNode = new ShapeNode("Cube", cubeShape);
        cubeNode.generateShapeBounds(mesh.toFloatArrayCoords());
        return cubeNode;
    }
    
    
    /**
     * Order matters: with uvStageOrder true the conditioner reshapes the sphere first and the UVs
     * are computed from the new shape; with it false the UVs come from the plain sphere and then
     * travel with the moved vertices. UV, colour and normal hooks follow in fixed order.
     */
    public static ShapeNode makeGlob(final GlobConfig config)
    {        
        Vector3fMesh vMesh = makeSpherical(config.interationDetail, config.clip, config.clipPlaneY, false);
        
        if (config.uvStageOrder)
        {
            if (config.cond != null)
            {
                config.cond.condition(vMesh);
            } 
            generateTextureCoords(vMesh, config.texturingOp, config.uScale, config.vScale, config.uvMirror);
        }
        else
        {
            generateTextureCoords(vMesh, config.texturingOp, config.uScale, config.vScale, config.uvMirror);
            if (config.cond != null)
            {
                config.cond.condition(vMesh);
            }
        }
        
        // Runs after UVs exist under either order, so a conditioner can adjust them.
        if (config.cond != null)
        {
            config.cond.conditionUVs(vMesh);
        }
        
        // Normals are made after every coordinate change, so they match the final shape.
        if (config.makeNormals)
        {
            vMesh.generateNormals();
        }
        // Gradient colours use the final y range; colorBottom must be set whenever colorTop is.
        if (config.colorTop != null)
        {
            addGradientColor(vMesh, config.colorTop, config.colorBottom);
        }
        
        // Runs after the gradient, so it can overwrite colours; the colours array exists here only
        // when colorTop was given.
        if (config.cond != null)
        {
            config.cond.conditionColors(vMesh);
        } 
        
            
        // The texture filename doubles as shape and node name.
        Shape sphere = ShapeFactory.makeShape(config.textureFilename, vMesh);
        if (config.makeNormals)
        {
            sphere.getAppearance().material.lightingEnable = true;
        }
        sphere.appearance.hasAlpha = config.hasAlpha;
        final Texture texture = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, config.textureFilename, false)));
        ShapeFactory.texturizeStageShape(sphere, texture);
        
        ShapeNode sNode = new ShapeNode(config.textureFilename, sphere);
        sNode.generateShapeBounds(vMesh.toFloatArrayCoords());
        
        sphere.geometry.staticHint = true;
        sNode.flattenHierarchy();
        sNode.getTransform().getWorldMatrix().setAllDirtyBits();
        
        return sNode;
    }
    
    
    /**
     * Defaults: detail 1, no clipping, normals on, no gradient, spherical mapping with uScale
     * uvWrapDome, UVs made after conditioning, opaque. textureFilename has no default and is used
     * as both texture path and node name.
     */
    public static class GlobConfig
    {
        public int interationDetail = 1;
        public boolean clip = false;
        public float clipPlaneY = 0.0f;
        public boolean makeNormals = true;
        public float[] colorTop = null; 
        public float[] colorBottom = null;
        // 0 = planar, otherwise spherical
        public int texturingOp = 1;
        public float uScale = GeoUtils.uvWrapDome;
        /**
         * Read only by the planar mapping.
         */
        public float vScale = 0;
        /**
         * Read only by the spherical mapping.
         */
        public boolean uvMirror = false;
        /**
         * True runs the shape conditioner before UV generation; false runs it after.
         */
        public boolean uvStageOrder = true;
        public String textureFilename;
        public boolean hasAlpha = false;
        public ShapeFactory.Vector3fMeshConditioner cond;
    }
    
    /**
     * Replaces the texture coordinates outright, so any earlier UVs are lost: texturingOp 0 uses
     * planar mapping with both scales, any other value spherical mapping with uScale and the
     * mirror flag.
     */
    public static void generateTextureCoords( final Vector3fMesh vMesh,
                                               final int texturingOp,
                                               final float uScale,
                                               final float vScale,
                                               final boolean mirror)
    {
        {
            if (texturingOp == 0)
            {
                vMesh.texcoords = GeoUtils.generateTextureCoordsPlanar(vMesh.coords, uScale, vScale);
            }
            else
            {
                vMesh.texcoords = GeoUtils.generateTextureCoordsSphere(vMesh.coords, uScale, mirror);
            }
        }
    }
    
    
    /**
     * A dome clips the sphere at plane 0; otherwise clipping is off and plane 1 is passed along
     * with it.
     */
    public static GlobConfig setUpRock(final boolean dome,
                                        final int detail)
    {
        float clipPlane;
        if (dome)
        {
            clipPlane = 0;
        }
        else
        {
            clipPlane = 1;
        }
        
        GlobConfig config = new GlobConfig();
        config.interationDetail = detail;
        config.clip = dome;
        config.clipPlaneY = clipPlane;
        config.texturingOp = 1;
        config.uScale = GeoUtils.uvWrapDome * 1.0f;
        config.uvStageOrder = true;
        config.textureFilename = rock1Texture;
        config.hasAlpha = false;
        
        return config;
    }
    
       
    /**
     * Keeps the full bottom shade of 1.
     */
    public static ShapeNode makeRock( final boolean dome,
                                      final int detail,
                                      final FastRandom fRandom,
                                      final boolean crack)
    {
        return makeRock(dome, detail, fRandom, 1.0f, crack);
    }
    
    
    /**
     * shade only darkens the bottom gradient colour, e.g. .5 gives (.2, .25, .2, 1), while the top
     * stays pale blue.
     */
    public static ShapeNode makeRock( final boolean dome,
                                      final int detail,
                                      final FastRandom fRandom,
    									final float shade,
                                      final boolean crack)
    {
        
    	GlobConfig config = setUpRock(dome, detail);
        config.colorTop = new float[]{.8f, .8f, 1.0f, 1};
        config.colorBottom = new float[]{.4f * shade, 0.5f * shade, .4f * shade, 1};
        config.cond = new ShapeFactory.Vector3fMeshConditioner()
        {
            public void condition( final Vector3fMesh vMesh)
            {
                for (int i = 0; i < vMesh.coords.length; i++)
                {
                    // For nextFloat in 0 to 1, each axis is scaled by a factor from .75 to 1.25;
                    // three draws per vertex, so the same generator state and detail give the same
                    // rock.
                    vMesh.coords[i].x *= fRandom.nextFloat() * .5f + .75;
                    vMesh.coords[i].y *= fRandom.nextFloat() * .5f + .75;
                    vMesh.coords[i].z *= fRandom.nextFloat() * .5f + .75;

                    if (crack)
                    {
                        // The local z holds the x coordinate; vertices whose x lies strictly
                        // between -.1 and .1 are flattened to y 0, cutting a crack across the
                        // rock.
                        float z = vMesh.coords[i].x;
                        if (z > -.1f && z < .1f)
                        {
                            vMesh.coords[i].y = 0;
                        }
                    }
                }
            }
            
            public void conditionColors( final Vector3fMesh vMesh)
            {
                // Repeats the same x band test on the already scaled coordinates and paints those
                // vertices opaque black over the gradient.
                if (crack)
                {
                    for (int i = 0; i < vMesh.coords.length; i++)
                    { 
                        float z = vMesh.coords[i].x;
                        if (z > -.1f && z < .1f)
                        {
                            vMesh.colors[i][0] = 0.0f;
                            vMesh.colors[i][1] = 0.0f;
                            vMesh.colors[i][2] = 0.0f;
                            vMesh.colors[i][3] = 1.0f;
                        }
                    }
                }
            }    
        };
        
        return makeGlob(config);    
    }
    
    
    /**
     * Same random scaling without a crack; the given colour array becomes colorBottom as passed,
     * so it needs four components.
     */
    public static ShapeNode makeRock(final boolean dome,
                                      final int detail,
                                      final FastRandom fRandom,
                                      final float[] color)
    {
        GlobConfig config = setUpRock(dome, detail);
        config.colorTop = new float[]{.8f, .8f, 1.0f, 1};
        config.colorBottom = color;
        config.cond = new ShapeFactory.Vector3fMeshConditioner()
        {
            public void condition(Vector3fMesh vMesh)
            {
                for (int i = 0; i < vMesh.coords.length; i++)
                {
                    vMesh.coords[i].x *= fRandom.nextFloat() * .5f + .75;
                    vMesh.coords[i].y *= fRandom.nextFloat() * .5f + .75;
                    vMesh.coords[i].z *= fRandom.nextFloat() * .5f + .75;
                }
            }
        };
        
        return makeGlob(config);    
    }    
    
    public static ShapeNode makeRockRamp(final FastRandom fRandom)
    {
    	// A domed ramp at detail 2 with no stretching.
    	return makeRockRamp(true, 2, 1.0f, 1.0f, fRandom);
    }
    
    public static ShapeNode makeRockRamp(final boolean dome,
                            final int detail,
                            final float widthScale,
                            final float lengthScale,
                            final FastRandom fRandom)
    {
        GlobConfig config = setUpRock(dome, detail);
        config.colorTop = new float[]{.8f, .8f, 1.0f, 1};
        config.colorBottom = new float[]{.2f, 0.2f, .7f, 1};
        config.cond = new ShapeFactory.Vector3fMeshConditioner()
        {
            // setUpRock leaves uvStageOrder true, so the ramp is shaped first and then gets fresh
            // spherical UVs, which conditionUVs then randomises.
            public void condition(Vector3fMesh vMesh)
            {
                rampify(vMesh, widthScale, lengthScale);
            }
            
            public void conditionUVs(final Vector3fMesh vMesh)
            {
                randomUVsYAxis(vMesh, fRandom);
            }
        };
    
        return makeGlob(config);    
    }

    
    /**
     * Builds the hull as a stretched, randomly flattened sphere with planar wood mapping.
     */
    public static ShapeNode makeShipHull(final boolean dome,
                                          final int detail,
                                          final FastRandom fRandom)
    {
        float clipPlane;
        if (dome)
        {
            clipPlane = 0;
        }
        else
        {
            clipPlane = 1;
        }
        
        GlobConfig config = new GlobConfig();
        config.interationDetail = detail;
        config.clip = dome;
        config.clipPlaneY = clipPlane;
        config.colorTop = new float[]{1, 1, 1, 1};
        config.colorBottom = new float[]{.2f, 0.2f, .7f, 1};
        config.texturingOp = 0;
        config.uScale = 4.0f;
        config.vScale = 4.0f;
        // UVs are taken from the plain sphere before the conditioner stretches it, so the wood
        // grain stretches with the hull.
        config.uvStageOrder = false;
        config.textureFilename = wood1Texture;
        config.hasAlpha = true;
        config.cond = new ShapeFactory.Vector3fMeshConditioner()
        {
            public void condition(Vector3fMesh vMesh)
            {
                for (int i = 0; i < vMesh.coords.length; i++)
                {
                    // Doubles x and scales y by .75 and then by a random factor from .85 to 1.15,
                    // for nextFloat in 0 to 1.
                    vMesh.coords[i].x *= 2;
                    vMesh.coords[i].y *= .75f;
                    vMesh.coords[i].y *= .85 + .3f * fRandom.nextFloat();
                }
            }
        };

        return makeGlob(config);    
    }
    
    
    /**
     * Treats each UV pair as an (x, z) point, turns it about Y by a random angle, adds that same
     * angle to u and scales both by a factor from 1 to 1.5; texcoords must hold two floats per
     * coordinate.
     */
    public static void randomUVsYAxis( final Vector3fMesh vMesh,
                                        final FastRandom fRandom)
    {
        //Random texture coords
        Vector3f uv = new Vector3f();
        Matrix3f mat = new Matrix3f();
        float offset = fRandom.nextFloat() * 2.0f * (float)Math.PI;
        float scaleTweak = 1.0f + .5f * fRandom.nextFloat();
        mat.rotY(offset);
        // With offset 0 and scaleTweak 1.2 the pair (0.5, 0.25) becomes (0.6, 0.3); one random
        // angle and scale apply to every vertex.
        for (int i = 0, count = vMesh.coords.length * 2; i < count; i += 2)
        {
            uv.set(vMesh.texcoords[i], 0, vMesh.texcoords[i + 1]);
            mat.transform(uv);
            uv.x += offset;
            uv.scale(scaleTweak);
            vMesh.texcoords[i] = uv.x;
            vMesh.texcoords[i + 1] = uv.z;
        }           
    }

    
    /**
     * Needs at least one coordinate, since coords[0] seeds the range.
     */
    public static void rampify( final Vector3fMesh vMesh,
                                 final float widthScale,
                                 final float lengthScale)
    {
        float min = vMesh.coords[0].x;
        float max = min;
        for (int i = 0; i < vMesh.coords.length; i++)
        {
            if (min > vMesh.coords[i].x)
            {
                min = vMesh.coords[i].x;
            }
            if (max < vMesh.coords[i].x)
            {
                max = vMesh.coords[i].x;
            }
        }
        
        // Blend is each vertex's position along x from 0 at the minimum to 1 at the maximum, taken
        // before x is scaled.
        float range = max - min;
        
        final float yScale = .2f;
        for (int i = 0; i < vMesh.coords.length; i++)
        {
            float blend = (vMesh.coords[i].x - min) / range;
            
            vMesh.coords[i].x *= lengthScale;
            vMesh.coords[i].z *= widthScale;
            
            // Caps y at blend + .2, so the top is sliced by a slope rising from .2 to 1.2; on a
            // unit sphere a vertex at x 0 and y 1 has blend .5 and drops to .7.
            if (vMesh.coords[i].y > blend + yScale)
            {
                vMesh.coords[i].y = blend + yScale;
            }
        }       
    }
    
    
    /**
     * Allocates a fresh colours array and blends linearly from colorBottom at the lowest y to
     * colorTop at the highest; both colours need four components.
     */
    public static void addGradientColor( final Vector3fMesh vMesh,
                                          final float[] colorTop,
                                          final float[] colorBottom)
    {
        float min = vMesh.coords[0].y;
        float max = min;
        for (int i = 0; i < vMesh.coords.length; i++)
        {
            if (min > vMesh.coords[i].y)
            {
                min = vMesh.coords[i].y;
            }
            if (max < vMesh.coords[i].y)
            {
                max = vMesh.coords[i].y;
            }
        }
        
        float range = max - min;
        vMesh.colors = new float[vMesh.coords.length][4];
        
        for (int i = 0; i < vMesh.coords.length; i++)
        {
            // Halfway up a rock with top (.8, .8, 1, 1) and bottom (.4, .5, .4, 1) this gives (.6,
            // .65, .7, 1).
            float blend = (vMesh.coords[i].y - min) / range;
            vMesh.colors[i][0] = colorBottom[0] + (colorTop[0] - colorBottom[0]) * blend;
            vMesh.colors[i][1] = colorBottom[1] + (colorTop[1] - colorBottom[1]) * blend;
            vMesh.colors[i][2] = colorBottom[2] + (colorTop[2] - colorBottom[2]) * blend;
            vMesh.colors[i][3] = colorBottom[3] + (colorTop[3] - colorBottom[3]) * blend;
        }       
    }   
    
    
    /**
     * A point at the bottom selects plane 1, otherwise 0; the config built below keeps clipping
     * off.
     */
    public static ShapeNode makePyramidOld( final boolean pointBottom,
                                         final boolean alpha,
                                         final boolean glowEffect)
    {
        float clipPlaneY;
        if (pointBottom)
        {
            clipPlaneY = 1;
        }
        else
        {
            clipPlaneY = 0;
        }
        
        return makePyramidOld(clipPlaneY, alpha, glowEffect);
    
    }

    
    public static ShapeNode makePyramidOld( final float clipPlaneYIn,
                                             final boolean alpha,
                                             final boolean glowEffect)
    {
        GlobConfig gconfig = new GlobConfig();
        // Detail 0 gives the coarsest sphere, mapped planar and textured before the conditioner
        // runs.
        gconfig.interationDetail = 0;
        gconfig.clip = false;
        gconfig.clipPlaneY = clipPlaneYIn;
        gconfig.makeNormals = true;
        gconfig.texturingOp = 0;
        gconfig.uScale = GeoUtils.uvWrapDome * 2.0f;
        gconfig.vScale = GeoUtils.uvWrapDome * 2.0f;
        gconfig.uvStageOrder = false;
        gconfig.textureFilename = "textures/greenpyramid2.png";
        gconfig.hasAlpha = alpha;
        gconfig.cond = new ShapeFactory.Vector3fMeshConditioner()
        {
            // Depends on uvStageOrder false: the texture coordinate scaling only sticks because
            // the UVs already exist; with the other order generateTextureCoords would replace them
            // afterwards.
            public void condition( final Vector3fMesh vMesh)
            {
                for (int i = 0; i < vMesh.coords.length; i++)
                {
                    // Squashes the height to .75 and shrinks u to .04 and v to .1 of their planar
                    // values.
                    vMesh.coords[i].y *= .75;
                    vMesh.texcoords[i * 2] *= .04f;
                    vMesh.texcoords[i * 2 + 1] *= .1; 
                }
            }
        };

        final ShapeNode sNode = makeGlob(gconfig);
        // Scrolls the texture by .01 in x and y before every draw.
        sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
        {
            public void preDraw( final RenderSet renderSet)
            {
                sNode.getShape().appearance.textureStageState[0].matrix[12] -= 0.01f;
                sNode.getShape().appearance.textureStageState[0].matrix[13] -= 0.01f;
            }
        });

        if (glowEffect)
        {
            sNode.shape.appearance.alphaDest = 1;
        }
        
        return sNode;
    }  
   
    
    /**
     * Both forms pass .5 as the first value; a point at the bottom passes .5 as the second,
     * otherwise 0.
     */
    public static ShapeNode makePyramid( final boolean pointBottom,
                                          boolean alpha,
                                          boolean glowEffect)
    {
        if (pointBottom)
        {
            return makePyramid(.5f, .5f, alpha, glowEffect);
        }
        else
        {
            return makePyramid(.5f, 0.0f, alpha, glowEffect);
        }
        
    }
   
    
    public static ShapeNode makePyramid( float topscale,
                                          float bottomscale,
                                          boolean alpha,
                                          boolean glowEffect)
    {
        // Built directly from ShapeFactory.makePyramid instead of a sphere glob, and not cached.
        Vector3fMesh vMesh = ShapeFactory.makePyramid(topscale, bottomscale);
        for (int i = 0; i < vMesh.coords.length; i++)
        {
            vMesh.texcoords[i * 2] *= 1.f;
            // Only the v coordinate changes, so the pyramid shows a third of the texture height.
            vMesh.texcoords[i * 2 + 1] *= (1 / 3.0); 
        }

        Texture texture = TextureManager.getTexture(TextureLoader.writeTexture(new Texture(GL10.GL_TEXTURE_2D, "textures/greenpyramid3.png", false)));
        Shape cubeShape = ShapeFactory.makeShape("SpecialCube", vMesh);
        ShapeFactory.texturizeStageShape(cubeShape, texture);
        final ShapeNode sNode = new ShapeNode("Cube", cubeShape);
        
        sNode.generateShapeBounds(vMesh.toFloatArrayCoords());

        // Scrolls the texture vertically by .02 per draw.
        sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
        {
            public void preDraw(RenderSet renderSet)
            {
                sNode.getShape().appearance.textureStageState[0].matrix[13] -= 0.02f;
            }
        });
       
        // Only the alpha path sets the rest of the appearance, culling back faces for glow and
        // front faces otherwise; the opaque path just turns lighting off.
        if (alpha)
        {
            setPyramidAppearance(sNode, alpha, glowEffect);
            // 1029 = GL_BACK, 1028 = GL_FRONT
            if (glowEffect)
            {
                sNode.shape.appearance.cullFace = 1029;
            }
            else
            {
                sNode.shape.appearance.cullFace = 1028;
            }
        }
        else
        {
            sNode.shape.appearance.material.lightingEnable = false;
        }
        sNode.flattenHierarchy();
        sNode.getTransform().getWorldMatrix().setAllDirtyBits();
        
        return sNode;
    
    }
    
    /**
     * Called from makePyramid only with alpha true, so there the else branch is not reached.
     */
    public static void setPyramidAppearance( final ShapeNode sNode,
                                              boolean alpha,
                                              final boolean glowEffect)
    {
        // Lighting is turned off and double-sided alpha set in both branches.
        sNode.shape.geometry.staticHint = true;
        
        
        sNode.shape.appearance.material.lightingEnable = false;
        
        sNode.shape.appearance.hasAlphaDoubleSided = true;
        
        if (alpha)
        {
            // Culling is on and depth writes stay on even though the shape is blended.
            sNode.shape.appearance.CULL = true;
            sNode.shape.appearance.hasAlpha = true;
        
            sNode.shape.appearance.depthBufferWriteEnable = true;
        }
        else
        {
            sNode.shape.appearance.hasAlpha = false;
            sNode.shape.appearance.depthBufferWriteEnable = true;
        }
        
        // 1 = GL_ONE, 771 = GL_ONE_MINUS_SRC_ALPHA
        if (glowEffect)
        {
            sNode.shape.appearance.alphaDest = 1;
            
        }
        else
        {
            sNode.shape.appearance.alphaDest = 771;
        }
    }
    
    /**
     * A ring of coral revolved from a three-point profile that sways each frame; not cached, so
     * every call builds a new node.
     */
    public static Node circleFence()
    {
    	final int revolutionsMinor = 7;

    	final int revolutionsMajor = 3;
        final float canopyScale = 1;
        final float stretch = 2.5f;
        final float width = 3f;

        final String texturePath = "environment/coral.png";

        Texture textureMetalJoint = TextureManager.getTexture(TextureLoader
                .writeTexture(new Texture(GL10.GL_TEXTURE_2D, texturePath, false)));

        // Points (7.5, 10), (4.5, 3.75) and (7.5, 0) give a ring that pinches inward halfway up.
        Vector3f[] polyline = new Vector3f[revolutionsMajor];
        polyline[0] = new Vector3f(2.5f * width, 4 * stretch, 0);
        polyline[1] = new Vector3f(1.5f * width, 1.5f  * stretch, 0);
        polyline[2] = new Vector3f(2.5f * width, 0  * stretch, 0);
        
        // Colours darken from white at the top to a dim blue at the base.
        float[][] colorline = new float[revolutionsMajor][4];
        colorline[0] = new float[]{1, 1, 1, 1};
        colorline[1] = new float[]{.6f, .6f, .6f, 1};
        colorline[2] = new float[]{.3f, .3f, .5f, 1};
        
        
        for (int i = 0; i < polyline.length; i++)
        {
            polyline[i].scale(canopyScale);
        }
        
        // Revolved with 7 steps and warped by TorusWarpConditioner.
        final ShapeNode sNode = ShapeFactory.makeRevolveShapeTextured("Canopy",
                                                                          polyline, colorline,
                                                                          revolutionsMinor,
                                                                          false,
                                                                          textureMetalJoint, 2,
                                                                          1,
                                                                          new TorusWarpConditioner());
        sNode.setPreDrawDelegate(new ShapeNode.ShapeNodePreDrawDelegate()
        {
        	// Per-delegate state, so each fence sways with its own angle starting from 0.
        	Matrix tmpMat;
        	Vector3f localY = new Vector3f(0, 1, 0);
        	float angle = 0;
        	
            public void preDraw( final RenderSet renderSet)
            {
            	// sway the local Y axis back and forth
            	tmpMat = sNode.getTransform().getLocalMatrix();
        		// The local Y axis gets x equal to .25 times the cosine of angle in degrees, so it
        		// leans between -.25 and .25 and completes one sway every 360 draws.
        		localY.x = (float)Math.cos(Math.toRadians(angle)) * .25f;
        		angle += 1; 
           		// Once angle passes 360 it restarts at 0.
           		if (angle > 360)
           		{
           			angle = 0;
           		}
        		tmpMat.setLocalY(localY);
                
                // The changed local matrix is marked dirty and flattenHierarchy runs straight away
                // for it.
                sNode.getTransform().dirty = true;
                sNode.flattenHierarchy();
            }
        });
        // Double-sided and blended, with depth testing and depth writes on.
        sNode.shape.appearance.CULL = false;
        sNode.shape.appearance.hasAlpha = true;
        sNode.shape.appearance.depthBufferWriteEnable = true;
        sNode.shape.appearance.depthBufferEnable = true;
        sNode.shape.geometry.staticHint = true;

        Node whirl = new Node("Whirlpool");

        whirl.addChild(sNode);

        whirl.getTransform().dirty = true;
        whirl.calculateWorldBounds();

        return whirl;    
    }
    
    
    /**
     * Maps each vertex into its bounding box, ripples and tapers z and stretches x along that box,
     * then maps back; used by the umbrellas, both whirlpools and the fence.
     */
    public static class TorusWarpConditioner extends ShapeFactory.Vector3fMeshConditioner
    {
        public void condition( final Vector3fMesh vMesh)
        {

            Vector3f min = new Vector3f();
            Vector3f max = new Vector3f();
            vMesh.computeBounds(min, max);
            Vector3f range = new Vector3f();
            range.set(max);
            range.sub(min);
            // The origin is .01 below the minimum on each axis, so the lowest vertex lands just
            // above 0 in the normalised box.
            Vector3f offsetY = new Vector3f(min.x + .01f, min.y + .01f, min.z + .01f);

            for (int i = 0; i < vMesh.coords.length; i++)
            {
                Vector3f coord = vMesh.coords[i];
                coord.sub(offsetY);

                coord.x /= range.x;
                coord.y /= range.y;
                coord.z /= range.z;

                // A 0.5 normalised x gets z raised by about .019, z scaled by .9125 and x scaled
                // by 1.05.
                coord.z += -Math.sin(coord.x * 10) * .02f;
                coord.z *= .85f + coord.x * .125f;
                coord.x *= 1.0f + coord.x * .1f;

                coord.x *= range.x;
                coord.y *= range.y;
                coord.z *= range.z;

                coord.add(offsetY);
            }
        }
    }
    
    /**
     * Turns its node about Z by a small random step on each callback, starting from a random
     * angle.
     */
    public static class Spinner implements Node.NodeCullDelegate
    {
        /**
         * Current angle in radians; min and max are the wrap values, 0 and two pi.
         */
        float rot = 0;
        float rate = 1;
        float min = 0;
        float max = (float)Math.toRadians(360);
        private Vector3f rotVec = new Vector3f();

        public Spinner()
        {
            // These locals only bound the random rate: between 1 and 2 degrees per callback, about
            // 0.0175 to 0.0349 radians.
            float min = (float)Math.toRadians(1);
            float max = (float)Math.toRadians(2);
            float range = max - min;
            
            // Random starting angle anywhere in a full turn.
            rot = (float)Math.toRadians(360 * (float)Math.random());
            rate = (float)Math.random() * range + min;
        }
        
        /**
         * Returns a new spinner with its own random phase and rate instead of copying this one's
         * state.
         */
        public Spinner copy()
        {
            return new Spinner();
        }

        public void callback( final Node node)
        {
            rot += rate;

            // Wraps to 0 once the angle reaches two pi, dropping any overshoot: 6.27 plus .03
            // gives 6.30, which resets to 0.
            if (rot >= max)
            {
                rot = min;
            }

            // Sets the whole rotation to a Z angle and marks the transform dirty so it is
            // recomputed.
            rotVec.set(0, 0, rot);
            node.getTransform().getLocalMatrix().setRotation(rotVec);
            node.getTransform().dirty = true;
        }
    }
    
    /**
     * Cache key for buildLifePreserver: equal when both texture paths match, with null equal only
     * to null, and hashCode agrees with that rule.
     */
    public static class LifePreserverParams
    {
        public String torusTexture;
        public String glowTexture;

        
        @Override
        public boolean equals( final Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            // Exact class match, so a subclass instance never equals a plain one.
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final LifePreserverParams other = (LifePreserverParams)obj;
            if ((torusTexture == null) ? (other.torusTexture != null) : !torusTexture.equals(other.torusTexture))
            {
                return false;
            }
            if ((glowTexture == null) ? (other.glowTexture != null) : !glowTexture.equals(other.glowTexture))
            {
                return false;
            }
            return true;
        }
        

        @Override
        public int hashCode()
        {
            // Combines both paths with multiplier 97 from seed 7; two null paths give 97 * (97 *
            // 7) = 65863.
            int hash = 7;
            hash = 97 * hash + (torusTexture != null ? torusTexture.hashCode() : 0);
            hash = 97 * hash + (glowTexture != null ? glowTexture.hashCode() : 0);
            return hash;
        }
    }
    
}
