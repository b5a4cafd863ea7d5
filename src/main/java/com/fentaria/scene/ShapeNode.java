package com.fentaria.scene;

import com.fentaria.collision.CollisionTriangleCache;
import com.fentaria.jist3d.render.Appearance;
import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.vecmath.Util;
import com.fentaria.vecmath.Vector3f;

/**
 * ShapeNode contains a Shape which has both geometry and appearance encapsulated within.
 *
 */
public class ShapeNode extends Node implements Shape.HasShape {
    /**
     * The shape or null
     */
    public Shape shape = null;

    /** The shape's bounding sphere. */
    public final SphereBounds shapeBounds = new SphereBounds();

    private final Vector3f shapeMin = new Vector3f();
    private final Vector3f shapeMax = new Vector3f();

    /**
     * delegate for setting animation effects on draw
     */
    public ShapeNodePreDrawDelegate preDrawDelegate = null;

    /**
     * If the node should be considered by the collision system.
     */
    protected boolean collidable = true;

    private transient Object collisionCache = null;

    public CollisionTriangleCache.CacheHitProcessor hitProcessor = null;

    /**
     * Create a copy of a ShapeNode
     * @param other - node to be copied
     * @param deepGeometryCopy - determines if the geometry of the shape is deep copied
     * as well.
     */
    public ShapeNode( ShapeNode other, boolean deepGeometryCopy ) {
        // The copy starts collidable, with no collision cache or hit processor; those are not
        // taken from other. other must hold a shape or this throws.
        super( other );

        if( deepGeometryCopy ) {
            shape = new Shape( other.getShape().getName() );

            // Deep copy: the new shape gets its own geometry data and its own Appearance, so
            // editing one node leaves the other alone.
            shape.getGeometry().setDeepCopy( other.getShape().getGeometry() );
            shape.appearance = new Appearance( other.getShape().getAppearance() );
        } else {
            // Shallow copy: the new Shape shares the same appearance and geometry objects, so
            // changes to either show in both nodes.
            shape = new Shape( other.getShape().getName(), other.getShape().appearance, other.getShape().geometry );
        }

        shapeBounds.set( other.getShapeBounds() );

        shapeMin.set( other.getShapeMin() );
        shapeMax.set( other.getShapeMax() );

        // Done after building the shape so the copy's shape matrix is identity, matching what
        // setShape enforces.
        Util.setIdentity( shape.matrix );

        // Shared by reference. A ScaleAnimation delegate stays bound to the node that created it,
        // so it keeps scaling that node's transform, not the copy's.
        preDrawDelegate = other.preDrawDelegate;
    }

    /**
     * Construct a node with the given name.
     * @param name name of the node
     */
    public ShapeNode( final String name ) {
        super( name, new Transform() );
    }

    /**
     * Construct a node with the given name and shape.
     * @param name name of the node
     * @param shape
     */
    public ShapeNode( String name, Shape shape ) {
        super( name, new Transform() );

        setShape( shape );
    }

    /**
     * Set the Shape to be contained by this node.
     * The Shape's matrix is reset to identity.
     * @param shape
     */
    public void setShape( Shape shape ) {
        this.shape = shape;

        // Mutates the passed shape's matrix; a null shape throws here.
        Util.setIdentity( this.shape.matrix );
    }

    /**
     * Get the Shape
     * @return shape / null
     */
    @Override
    public Shape getShape() {
        return this.shape;
    }

    /**
     * Get the bounding sphere
     * @return bounds
     */
    public SphereBounds getShapeBounds() {
        return this.shapeBounds;
    }

    /**
     * Return the flag indicating if this node is collidable.
     * @return true if collidable
     */
    public boolean isCollidable() {
        return this.collidable;
    }

    /**
     * Set the flag to indicate if this node should be considered by the collision system.
     * @param flag - true for collidable
     */
    public void setCollidable( boolean flag ) {
        this.collidable = flag;
    }

    /**
     * Do not use, for collision system use only
     * @return collision cache
     */
    public Object getCollisionCache() {
        return this.collisionCache;
    }

    /**
     * Do not use, for collision system use only
     * @param collisionCache
     */
    public void setCollisionCache( Object collisionCache ) {
        this.collisionCache = collisionCache;
    }

    /**
     * Get the optional pre draw delegate for this ShapeNode
     * @return delegate or null
     */
    public ShapeNodePreDrawDelegate getPreDrawDelegate() {
        return this.preDrawDelegate;
    }

    /**
     * Set the optional pre draw delegate for this ShapeNode
     * @param preDrawDelegate
     */
    public void setPreDrawDelegate( ShapeNodePreDrawDelegate preDrawDelegate ) {
        this.preDrawDelegate = preDrawDelegate;
    }

    /**
     * Returns the shape max vertex
     * @return max
     */
    public Vector3f getShapeMax() {
        return this.shapeMax;
    }

    /**
     * Returns the shape min vertex
     * @return min
     */
    public Vector3f getShapeMin() {
        return this.shapeMin;
    }

    /**
     * Generate shape bounds from the provided set of vertex coordinates
     * @param coords
     */
    public void generateShapeBounds( float[] coords ) {
        // coords is packed x,y,z triples. At least one vertex is required; an empty array throws
        // ArrayIndexOutOfBoundsException. Seeding from the first vertex keeps min <= max from the
        // start.
        shapeMin.x = shapeMax.x = coords[0];
        shapeMin.y = shapeMax.y = coords[1];
        shapeMin.z = shapeMax.z = coords[2];

        // The length must be a multiple of 3, or the last partial vertex reads past the end.
        // Example: {1,5,-2, 3,0,4} gives min (1,0,-2) and max (3,5,4).
        for( int i = 0; i < coords.length; i+=3 ) {
            float x = coords[i];
            float y = coords[i+1];
            float z = coords[i+2];

            // else-if is enough because min <= max always holds, so one value cannot lower min and
            // raise max at once.
            if( x < shapeMin.x ) {
                shapeMin.x = x;
            } else if( x > shapeMax.x ) {
                shapeMax.x = x;
            } //else -- then the value is within range

            if( y < shapeMin.y ) {
                shapeMin.y = y;
            } else if( y > shapeMax.y ) {
                shapeMax.y = y;
            } //else -- then the value is within range

            if( z < shapeMin.z ) {
                shapeMin.z = z;
            } else if( z > shapeMax.z ) {
                shapeMax.z = z;
            } //else -- then the value is within range
        }

        shapeBounds.setMinMax( shapeMin, shapeMax );
    }

    /**
     * Moves scale by tick on each draw and reverses at the limits. Starting from 1 with 0.01
     * steps, 1.1 is reached after about 10 draws.
     */
    public class ScaleAnimation implements ShapeNodePreDrawDelegate {
        public float maxScale = 1.1f;
        public float minScale = 0.9f;

        public float downTick = -0.01f;
        public float upTick = 0.01f;

        float scale = 1;
        /**
         * Must stay declared after upTick so the initializer reads 0.01 rather than 0.
         */
        float tick = upTick;

        @Override
        public void preDraw( RenderSet renderSet ) {
            if( isScaleAnimationOn() ) {
                scale += tick;

                // Clamps, since float steps rarely land exactly on the limit.
                if( scale > maxScale ) {
                    scale = maxScale;

                    tick = downTick;
                } else if( scale < minScale ) {
                    scale = minScale;

                    tick = upTick;
                }

                // Overwrites the owning node's local scale on every draw.
                ShapeNode.this.transform.getLocalMatrix().setScale( scale );
            }
        }

        /**
         * Always true here; a subclass can override it to pause the animation.
         */
        public boolean isScaleAnimationOn() {
            return true;
        }

        public void up() {
            tick = upTick;
        }

        public void down() {
            tick = downTick;
        }

        public boolean isUp() {
            // Exact float equality works because tick is only ever assigned upTick or downTick;
            // changing those fields afterward breaks this.
            return (tick == upTick ? true : false);
        }

        public boolean isDown() {
            return (tick == downTick ? true : false);
        }

        public float getScale() {
            return scale;
        }

        public void setScale( float scale ) {
            this.scale = scale;
        }
    }

    /**
     * interface for setting a delegate to animate/alter this shape node
     */
    public static interface ShapeNodePreDrawDelegate {
        public void preDraw( RenderSet renderSet );
    }
}
