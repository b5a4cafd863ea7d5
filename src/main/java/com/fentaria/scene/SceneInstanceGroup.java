package com.fentaria.scene;

import com.fentaria.vecmath.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime scene instance grouping
 *
 * com.fentaria.scene
 *
 */
public final class SceneInstanceGroup extends SceneInstance {

  /** tag to serializable interface */
  private static final long serialVersionUID = 1L;
  /** collection of scene instances belonging to this group */
  List<SceneInstance> group = new ArrayList<SceneInstance>( 0 );
  /** serializable position value */
  Vector3f position = new Vector3f();
  /** serializable rotation value */
  Vector3f rotation = new Vector3f();
  /** serializable scale value */
  Vector3f scale = new Vector3f( 1, 1, 1 );
  /** main root node */
  transient Node root = null;

  /**
   * Construct instance with the given name, ultimately to build into asset instance
   *
   * @param name
   */
  public SceneInstanceGroup( String name ) {
    super( name );
  }

  @Override
  public void resolve() {
    // The root is built once. It is transient, so it is null again after deserialization.
    if( root == null ) {
      // root carries this group's rotation, translation and scale, so members are placed relative
      // to it.
      root = new Node( getName(), new Transform() );
      root.getTransform().getLocalMatrix().setRotation( rotation );
      root.getTransform().getLocalMatrix().setTranslation( position );
      root.getTransform().getLocalMatrix().setScale( scale );
      for( SceneInstance scene : group ) {
        // Each member is resolved before it is added under root, and addChild moves it off any
        // previous parent.
        scene.resolve();
        root.addChild( scene );
      }

      // do I really instance this node? This really acts like more of a prefab... but I like to avoid keeping them around after resolving as it's a run time identity :(
      addChild( root );

    } else {
      System.out.println( "Skipping scene group assemble(), root node already assembled before: " + root.getName() );
    }
  }

  /**
   * collection of scene instances belonging to this group
   * @return
   */
  public List<SceneInstance> getGroup() {
    // Returns the live list. Members added after resolve() are not attached, because root is
    // already built.
    return group;
  }

  public Node getRoot(){
    return root;
  }

  /**
   * Position of this group
   * @return
   */
  public Vector3f getPosition() {
    return position;
  }

  /**
   * Scale of this group
   * @return
   */
  public Vector3f getScale() {
    return scale;
  }

  /**
   * Scale of this group
   */
  public void setScale( Vector3f scale ) {
    this.scale.set( scale );
  }

  /**
   * Scale of this group
   */
  public void setScale( float scale ) {
    this.scale.set( scale, scale, scale );
  }

  /**
   * Scale of this group
   */
  public void setScale( float x, float y, float z ) {
    this.scale.set( x, y, z );
  }

  /**
   * Rotation of this group
   * @return
   */
  public Vector3f getRotation() {
    return rotation;
  }
}
