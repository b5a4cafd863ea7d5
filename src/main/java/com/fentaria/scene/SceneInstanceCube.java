package com.fentaria.scene;

import com.fentaria.Cosmic;
import com.fentaria.jist3d.render.Shape;
import com.fentaria.jist3d.util.GeoUtils;
import com.fentaria.vecmath.Vector3f;

/**
 * A procedurally generated cube which represents a working collection of transform components and a shape. This object references its variables from it finalized and assembled ShapeNode.
 *
 * com.fentaria.scene
 *
 */
public class SceneInstanceCube extends SceneInstance implements Shape.HasShape {

  /** tag to serializable interface */
  private static final long serialVersionUID = 1L;
  /** serializable position value */
  Vector3f position = new Vector3f();
  /** serializable rotation value */
  Vector3f rotation = new Vector3f();
  /** serializable scale value */
  Vector3f scale = new Vector3f( 1, 1, 1 );
  /** Optional color to apply to all cube vertices. This color would only be used to override a transparency. */
  Vector3f color = null;
  /** a constant alpha to apply to this color if desired */
  float colorAlpha = 1;
  /** texture path */
  String texturePath = null;
  /** true if the texture has transparency info */
  boolean textureHasAlpha = false;
  /** main ShapeNode */
  transient ShapeNode cubeNode = null;

  /**
   * Construct instance with the given name, ultimately to build into asset instance
   *
   * @param name
   */
  public SceneInstanceCube( String name ) {
    super( name );
  }

  @Override
  public void resolve() {
    // The cube is built only once. cubeNode is transient, so a deserialized instance builds it
    // again here from the serialized fields.
    if( cubeNode == null ) {
      // For example, the name "crate" with no texture gives "crate: null".
      String name = getName() + ": " + texturePath;
      cubeNode = new ShapeNode( name, GeoUtils.makeCube( color, colorAlpha ) );
      cubeNode.getShapeBounds().setRadius( 0.707106781f );
      cubeNode.getTransform().getLocalMatrix().setRotation( rotation );
      cubeNode.getTransform().getLocalMatrix().setTranslation( position );
      cubeNode.getTransform().getLocalMatrix().setScale( scale );
      // finish apply texture info
      Shape shape = cubeNode.getShape();

      // hasAlpha is applied whether or not a texture path is set.
      shape.appearance.hasAlpha = textureHasAlpha;
      if( texturePath != null ) {
        shape.appearance.initSimpleSingleTexture( Cosmic.getTexture( texturePath ) );
      } else {
        // With no path, the shape is drawn untextured.
        shape.appearance.textureEnable = false;
      }

      // do I really instance this node? This really acts like more of a prefab... but I like to avoid keeping them around after resolving as it's a run time identity :(
      addChild( cubeNode );
    } else {
      System.out.println( "Skipping sphere assemble(), cube node already assembled before: " + cubeNode.getName() );
    }
  }

  /**
   * temp accessor
   * @return
   */
  public ShapeNode getCube() {
    return cubeNode;
  }

  @Override
  public Shape getShape() {
    // Null until resolve() has built the cube.
    return cubeNode != null ? cubeNode.shape : null;
  }

  /**
   * @return
   */
  public float getColorAlpha() {
    return colorAlpha;
  }

  /**
   * Alpha value sent to the Geometry to use for color info
   */
  public void setColorAlpha( float alpha ) {
    colorAlpha = alpha;
  }

  /**
   * Optional color to apply to all cube vertices. This color would only be used to override a transparency.
   * @return
   */
  public Vector3f getColor() {
    return color;
  }

  /**
   * Optional color to apply to all cube vertices. This color would only be used to override a transparency.
   */
  public void setColor( Vector3f color ) {
    // Null clears the color. Otherwise the value is copied into the existing vector, so a
    // reference from getColor stays live.
    if( color == null ) {
      this.color = null;
    } else if( this.color != null ) {
      this.color.set( color );
    } else {
      this.color = new Vector3f( color );
    }
  }

  /**
   * Optional color to apply to all cube vertices. This color would only be used to override a transparency.
   */
  public void setColor( float r, float g, float b ) {
    // Unlike setColor(Vector3f), this form never clears the color.
    if( color != null ) {
      this.color.set( r, g, b );
    } else {
      this.color = new Vector3f( r, g, b );
    }
  }

  /**
   * Scale of this cube
   * @return
   */
  public Vector3f getScale() {
    // Returns the live vector, so changing it alters what the next build reads.
    return scale;
  }

  /**
   * Scale of this cube
   */
  public void setScale( Vector3f radius ) {
    // Copies into the existing vector. The field is never replaced, so a reference from getScale
    // stays live.
    this.scale.set( radius );
  }

  /**
   * Scale of this cube
   */
  public void setScale( float radius ) {
    this.scale.set( radius, radius, radius );
  }

  /**
   * Scale of this cube
   */
  public void setScale( float x, float y, float z ) {
    this.scale.set( x, y, z );
  }

  /**
   * @return the textureHasAlpha
   */
  public boolean isTextureHasAlpha() {
    return textureHasAlpha;
  }

  /**
   * @param hasAlpha the textureHasAlpha to set
   */
  public void setTextureHasAlpha( boolean hasAlpha ) {
    this.textureHasAlpha = hasAlpha;
  }

  /**
   * return position
   */
  public Vector3f getPosition() {
    return position;
  }

  /**
   * return rotation
   */
  public Vector3f getRotation() {
    return rotation;
  }

  /**
   * @return the texturePath
   */
  public String getTexturePath() {
    return texturePath;
  }

  /**
   * @param texturePath the texturePath to set
   */
  public void setTexturePath( String texturePath ) {
    this.texturePath = texturePath;
  }
}
