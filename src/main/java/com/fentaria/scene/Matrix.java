package com.fentaria.scene;

import com.fentaria.vecmath.Matrix3f;
import com.fentaria.vecmath.Matrix4f;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

import java.io.Serializable;

/**
 * The engine's affine 4x4 transform, used as the local and world matrix of a Transform.
 * <p>
 * Layout as in Matrix4f: element mRC is row R, column C, points are columns (p' = M p), the
 * columns of the upper 3x3 are the local X, Y and Z axes (rotation times scale) and m03, m13, m23
 * hold the translation. The bottom row is always 0, 0, 0, 1 and is not stored.
 * <p>
 * The per-axis scale is cached so that setRotation and setScale can change one without losing the
 * other. Operations that write the 3x3 directly (local axes, mul, invert, set from arrays) mark
 * the cache stale and it is measured again from the axis lengths when next needed;
 * setAllDirtyBits does the same for callers that changed the matrix behind its back.
 */
public class Matrix implements Serializable {

  /**
   * Only the twelve elements are serialized; the scale cache is rebuilt after reading.
   */
  private static final long serialVersionUID = 1L;

  private float m00, m01, m02, m03;
  private float m10, m11, m12, m13;
  private float m20, m21, m22, m23;

  /** cached length (with sign, when set through setScale) of each local axis */
  private transient float scaleX, scaleY, scaleZ;
  /** false when the cached scale must be measured again from the axes */
  private transient boolean scaleValid;

  /**
   * Construct an identity matrix.
   */
  public Matrix() {
    setIdentity();
  }

  /**
   * Construct an identity matrix with the given translation.
   *
   * @param translation
   */
  public Matrix( Vector3f translation ) {
    setIdentity();
    setTranslation( translation );
  }

  /**
   * Construct from 16 floats in row-major order, the order getFloatArray writes (and COLLADA
   * uses). The bottom row is ignored.
   *
   * @param v
   */
  public Matrix( float[] v ) {
    m00 = v[0]; m01 = v[1]; m02 = v[2];  m03 = v[3];
    m10 = v[4]; m11 = v[5]; m12 = v[6];  m13 = v[7];
    m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
    scaleValid = false;
  }

  public void setIdentity() {
    m00 = 1; m01 = 0; m02 = 0; m03 = 0;
    m10 = 0; m11 = 1; m12 = 0; m13 = 0;
    m20 = 0; m21 = 0; m22 = 1; m23 = 0;
    setScaleCache( 1, 1, 1 );
  }

  public void set( Matrix m ) {
    m00 = m.m00; m01 = m.m01; m02 = m.m02; m03 = m.m03;
    m10 = m.m10; m11 = m.m11; m12 = m.m12; m13 = m.m13;
    m20 = m.m20; m21 = m.m21; m22 = m.m22; m23 = m.m23;
    scaleX = m.scaleX;
    scaleY = m.scaleY;
    scaleZ = m.scaleZ;
    scaleValid = m.scaleValid;
  }

  /**
   * Set the upper 3x3 from a Matrix3f; the translation becomes zero, as in an identity matrix.
   *
   * @param m
   */
  public void set( Matrix3f m ) {
    m00 = m.m00; m01 = m.m01; m02 = m.m02; m03 = 0;
    m10 = m.m10; m11 = m.m11; m12 = m.m12; m13 = 0;
    m20 = m.m20; m21 = m.m21; m22 = m.m22; m23 = 0;
    scaleValid = false;
  }

  public void set( Matrix4f m ) {
    m00 = m.m00; m01 = m.m01; m02 = m.m02; m03 = m.m03;
    m10 = m.m10; m11 = m.m11; m12 = m.m12; m13 = m.m13;
    m20 = m.m20; m21 = m.m21; m22 = m.m22; m23 = m.m23;
    scaleValid = false;
  }

  /**
   * Copy this matrix into a Matrix4f.
   *
   * @param m receives all twelve elements
   */
  public void get( Matrix4f m ) {
    m.m00 = m00; m.m01 = m01; m.m02 = m02; m.m03 = m03;
    m.m10 = m10; m.m11 = m11; m.m12 = m12; m.m13 = m13;
    m.m20 = m20; m.m21 = m21; m.m22 = m22; m.m23 = m23;
  }

  /**
   * Copy the upper 3x3 (rotation times scale) into a Matrix3f.
   *
   * @param m
   */
  public void getRotation( Matrix3f m ) {
    m.m00 = m00; m.m01 = m01; m.m02 = m02;
    m.m10 = m10; m.m11 = m11; m.m12 = m12;
    m.m20 = m20; m.m21 = m21; m.m22 = m22;
  }

  /**
   * Set the rotation from Euler angles in radians (x, y, z): X is applied first, then Y, then Z,
   * so the 3x3 becomes Rz * Ry * Rx times the current scale. The translation is kept.
   *
   * @param euler
   */
  public void setRotation( Vector3f euler ) {
    float sx = (float)Math.sin( euler.x ), cx = (float)Math.cos( euler.x );
    float sy = (float)Math.sin( euler.y ), cy = (float)Math.cos( euler.y );
    float sz = (float)Math.sin( euler.z ), cz = (float)Math.cos( euler.z );
    setRotationScaled( cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                       sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                       -sy,     cy * sx,                cy * cx );
  }

  /**
   * Set the rotation from a quaternion, keeping the current scale and translation.
   *
   * @param q need not be unit length
   */
  public void setRotation( Quat4f q ) {
    float n = q.x * q.x + q.y * q.y + q.z * q.z + q.w * q.w;
    float s = (n > 0) ? 2 / n : 0;
    float xs = q.x * s, ys = q.y * s, zs = q.z * s;
    float wx = q.w * xs, wy = q.w * ys, wz = q.w * zs;
    float xx = q.x * xs, xy = q.x * ys, xz = q.x * zs;
    float yy = q.y * ys, yz = q.y * zs, zz = q.z * zs;
    setRotationScaled( 1 - (yy + zz), xy - wz, xz + wy,
                       xy + wz, 1 - (xx + zz), yz - wx,
                       xz - wy, yz + wx, 1 - (xx + yy) );
  }

  /**
   * Make the upper 3x3 a pure rotation of angle radians about X (+Y turns toward +Z). Scale goes
   * back to 1; the translation is kept.
   *
   * @param angle
   */
  public void buildRotationX( float angle ) {
    float s = (float)Math.sin( angle );
    float c = (float)Math.cos( angle );
    m00 = 1; m01 = 0; m02 = 0;
    m10 = 0; m11 = c; m12 = -s;
    m20 = 0; m21 = s; m22 = c;
    setScaleCache( 1, 1, 1 );
  }

  /**
   * Give every local axis the length scale, keeping the rotation and translation.
   *
   * @param scale
   */
  public void setScale( float scale ) {
    setScale( scale, scale, scale );
  }

  public void setScale( Vector3f scale ) {
    setScale( scale.x, scale.y, scale.z );
  }

  /**
   * Give the local X, Y and Z axes the lengths x, y and z, keeping their directions and the
   * translation. An axis whose length was zero can't keep a direction and restarts along its
   * identity direction.
   *
   * @param x
   * @param y
   * @param z
   */
  public void setScale( float x, float y, float z ) {
    validateScale();
    if( scaleX != 0 ) {
      float r = x / scaleX;
      m00 *= r; m10 *= r; m20 *= r;
    } else {
      m00 = x; m10 = 0; m20 = 0;
    }
    if( scaleY != 0 ) {
      float r = y / scaleY;
      m01 *= r; m11 *= r; m21 *= r;
    } else {
      m01 = 0; m11 = y; m21 = 0;
    }
    if( scaleZ != 0 ) {
      float r = z / scaleZ;
      m02 *= r; m12 *= r; m22 *= r;
    } else {
      m02 = 0; m12 = 0; m22 = z;
    }
    setScaleCache( x, y, z );
  }

  /**
   * The largest scale of the three local axes, the factor a bounding sphere radius grows by. Exact
   * while the axes are perpendicular (rotation times scale); for a skewed matrix, such as the
   * inverse of a non-uniformly scaled rotation, it is the longest axis length.
   *
   * @return
   */
  public float getScale() {
    validateScale();
    float ax = Math.abs( scaleX );
    float ay = Math.abs( scaleY );
    float az = Math.abs( scaleZ );
    float max = ax > ay ? ax : ay;
    return max > az ? max : az;
  }

  /**
   * Mark every cached value stale, for when the matrix may have changed without this object
   * seeing it.
   */
  public void setAllDirtyBits() {
    scaleValid = false;
  }

  public void setTranslation( Vector3f t ) {
    m03 = t.x;
    m13 = t.y;
    m23 = t.z;
  }

  public void setTranslation( float x, float y, float z ) {
    m03 = x;
    m13 = y;
    m23 = z;
  }

  public void setTranslationY( float y ) {
    m13 = y;
  }

  /**
   * Move the translation by delta, in the parent's space.
   *
   * @param delta
   */
  public void addTranslation( Vector3f delta ) {
    m03 += delta.x;
    m13 += delta.y;
    m23 += delta.z;
  }

  /**
   * @param out receives the translation
   * @return out
   */
  public Vector3f getTranslation( Vector3f out ) {
    out.x = m03;
    out.y = m13;
    out.z = m23;
    return out;
  }

  public float getTranslationX() {
    return m03;
  }

  public float getTranslationY() {
    return m13;
  }

  public float getTranslationZ() {
    return m23;
  }

  /**
   * @param out receives the local X axis (first column, scale included)
   */
  public void getLocalX( Vector3f out ) {
    out.x = m00;
    out.y = m10;
    out.z = m20;
  }

  public void getLocalY( Vector3f out ) {
    out.x = m01;
    out.y = m11;
    out.z = m21;
  }

  public void getLocalZ( Vector3f out ) {
    out.x = m02;
    out.y = m12;
    out.z = m22;
  }

  /**
   * The world-Y component of the local Y axis; for a unit axis, the cosine of its tilt from up.
   *
   * @return
   */
  public float getLocalYYComponent() {
    return m11;
  }

  /**
   * Write the local X axis (first column) as given; its length becomes that axis' scale.
   *
   * @param axis
   */
  public void setLocalX( Vector3f axis ) {
    m00 = axis.x;
    m10 = axis.y;
    m20 = axis.z;
    scaleValid = false;
  }

  public void setLocalY( Vector3f axis ) {
    m01 = axis.x;
    m11 = axis.y;
    m21 = axis.z;
    scaleValid = false;
  }

  public void setLocalZ( Vector3f axis ) {
    m02 = axis.x;
    m12 = axis.y;
    m22 = axis.z;
    scaleValid = false;
  }

  /**
   * Replace p with M p, translation included.
   *
   * @param p
   */
  public void transformPoint( Vector3f p ) {
    transformPoint( p, p );
  }

  /**
   * Store M in in out, translation included. in and out may be the same vector.
   *
   * @param in
   * @param out
   */
  public void transformPoint( Vector3f in, Vector3f out ) {
    float x = m00 * in.x + m01 * in.y + m02 * in.z + m03;
    float y = m10 * in.x + m11 * in.y + m12 * in.z + m13;
    float z = m20 * in.x + m21 * in.y + m22 * in.z + m23;
    out.x = x;
    out.y = y;
    out.z = z;
  }

  /**
   * Replace v with the upper 3x3 times v: rotation and scale, no translation and no
   * renormalization, so a direction or velocity can go through the inverse and back unchanged.
   *
   * @param v
   */
  public void transformNormal( Vector3f v ) {
    float x = m00 * v.x + m01 * v.y + m02 * v.z;
    float y = m10 * v.x + m11 * v.y + m12 * v.z;
    float z = m20 * v.x + m21 * v.y + m22 * v.z;
    v.x = x;
    v.y = y;
    v.z = z;
  }

  /**
   * this = this * m, so m acts first: m is applied in this matrix's local space.
   *
   * @param m may be this
   */
  public void mul( Matrix m ) {
    float t00 = m00 * m.m00 + m01 * m.m10 + m02 * m.m20;
    float t01 = m00 * m.m01 + m01 * m.m11 + m02 * m.m21;
    float t02 = m00 * m.m02 + m01 * m.m12 + m02 * m.m22;
    float t03 = m00 * m.m03 + m01 * m.m13 + m02 * m.m23 + m03;
    float t10 = m10 * m.m00 + m11 * m.m10 + m12 * m.m20;
    float t11 = m10 * m.m01 + m11 * m.m11 + m12 * m.m21;
    float t12 = m10 * m.m02 + m11 * m.m12 + m12 * m.m22;
    float t13 = m10 * m.m03 + m11 * m.m13 + m12 * m.m23 + m13;
    float t20 = m20 * m.m00 + m21 * m.m10 + m22 * m.m20;
    float t21 = m20 * m.m01 + m21 * m.m11 + m22 * m.m21;
    float t22 = m20 * m.m02 + m21 * m.m12 + m22 * m.m22;
    float t23 = m20 * m.m03 + m21 * m.m13 + m22 * m.m23 + m23;
    m00 = t00; m01 = t01; m02 = t02; m03 = t03;
    m10 = t10; m11 = t11; m12 = t12; m13 = t13;
    m20 = t20; m21 = t21; m22 = t22; m23 = t23;
    scaleValid = false;
  }

  /**
   * Replace this with its inverse (general affine inverse, so scale and shear are handled). A
   * singular matrix gives infinite or NaN elements.
   */
  public void invert() {
    Matrix4f m = new Matrix4f();
    get(m);
    m.invert();
    set(m);
  }

  /**
   * Replace the upper 3x3 with the nearest pure rotation (polar decomposition), which removes
   * scale and skew while treating the three axes alike. The translation is kept. A singular 3x3
   * falls back to normalizeCP.
   */
  public void normalize() {
    // Newton iteration R = (R + inverse(R)^T) / 2 converges to the orthogonal polar factor.
    for( int i = 0; i < 30; i++ ) {
      float c00 = m11 * m22 - m12 * m21;
      float c01 = m12 * m20 - m10 * m22;
      float c02 = m10 * m21 - m11 * m20;
      float c10 = m02 * m21 - m01 * m22;
      float c11 = m00 * m22 - m02 * m20;
      float c12 = m01 * m20 - m00 * m21;
      float c20 = m01 * m12 - m02 * m11;
      float c21 = m02 * m10 - m00 * m12;
      float c22 = m00 * m11 - m01 * m10;
      float det = m00 * c00 + m01 * c01 + m02 * c02;
      if( det == 0 || Float.isNaN( det ) || Float.isInfinite( det ) ) {
        normalizeCP();
        return;
      }
      // inverse(R)^T is the cofactor matrix divided by the determinant.
      float h = 0.5f / det;
      float n00 = 0.5f * m00 + h * c00, n01 = 0.5f * m01 + h * c01, n02 = 0.5f * m02 + h * c02;
      float n10 = 0.5f * m10 + h * c10, n11 = 0.5f * m11 + h * c11, n12 = 0.5f * m12 + h * c12;
      float n20 = 0.5f * m20 + h * c20, n21 = 0.5f * m21 + h * c21, n22 = 0.5f * m22 + h * c22;
      float change = Math.abs( n00 - m00 ) + Math.abs( n01 - m01 ) + Math.abs( n02 - m02 )
          + Math.abs( n10 - m10 ) + Math.abs( n11 - m11 ) + Math.abs( n12 - m12 )
          + Math.abs( n20 - m20 ) + Math.abs( n21 - m21 ) + Math.abs( n22 - m22 );
      m00 = n00; m01 = n01; m02 = n02;
      m10 = n10; m11 = n11; m12 = n12;
      m20 = n20; m21 = n21; m22 = n22;
      if( change < 1e-6f ) {
        break;
      }
    }
    setScaleCache( 1, 1, 1 );
  }

  /**
   * Make the upper 3x3 a pure rotation by cross products: X keeps its direction, Z = X x Y and
   * Y = Z x X. The translation is kept.
   */
  public void normalizeCP() {
    float xx = m00, xy = m10, xz = m20;
    float r = 1 / (float)Math.sqrt( xx * xx + xy * xy + xz * xz );
    xx *= r; xy *= r; xz *= r;
    float zx = xy * m21 - xz * m11;
    float zy = xz * m01 - xx * m21;
    float zz = xx * m11 - xy * m01;
    r = 1 / (float)Math.sqrt( zx * zx + zy * zy + zz * zz );
    zx *= r; zy *= r; zz *= r;
    m00 = xx; m10 = xy; m20 = xz;
    m01 = zy * xz - zz * xy;
    m11 = zz * xx - zx * xz;
    m21 = zx * xy - zy * xx;
    m02 = zx; m12 = zy; m22 = zz;
    setScaleCache( 1, 1, 1 );
  }

  /**
   * Write the matrix as 16 floats in row-major order (translation at 3, 7 and 11); the
   * Matrix(float[]) constructor reads the same order back.
   *
   * @param out float[16]
   */
  public void getFloatArray( float[] out ) {
    out[0] = m00;  out[1] = m01;  out[2] = m02;   out[3] = m03;
    out[4] = m10;  out[5] = m11;  out[6] = m12;   out[7] = m13;
    out[8] = m20;  out[9] = m21;  out[10] = m22;  out[11] = m23;
    out[12] = 0;   out[13] = 0;   out[14] = 0;    out[15] = 1;
  }

  /**
   * Write the matrix as 16 floats in OpenGL column-major order, ready for glLoadMatrixf and
   * glMultMatrixf (local axes at 0-2, 4-6, 8-10, translation at 12-14).
   *
   * @param out float[16]
   */
  public void getFloatArrayJist( float[] out ) {
    out[0] = m00;  out[1] = m10;  out[2] = m20;   out[3] = 0;
    out[4] = m01;  out[5] = m11;  out[6] = m21;   out[7] = 0;
    out[8] = m02;  out[9] = m12;  out[10] = m22;  out[11] = 0;
    out[12] = m03; out[13] = m13; out[14] = m23;  out[15] = 1;
  }

  /**
   * Set the translation and the 3x3 from animation pose arrays without allocating.
   *
   * @param translation x, y, z
   * @param rotScale the 3x3 column by column (column-major), transposed here into rows
   */
  public void setAndTransposeFAST( float[] translation, float[] rotScale ) {
    m00 = rotScale[0]; m01 = rotScale[3]; m02 = rotScale[6]; m03 = translation[0];
    m10 = rotScale[1]; m11 = rotScale[4]; m12 = rotScale[7]; m13 = translation[1];
    m20 = rotScale[2]; m21 = rotScale[5]; m22 = rotScale[8]; m23 = translation[2];
    scaleValid = false;
  }

  /**
   * Set this to the blend of a and b at alpha (0 gives a, 1 gives b): translation and per-axis
   * scale are interpolated linearly and the rotation along the shortest arc, so a turning matrix
   * doesn't shrink on the way. Neither argument may be this.
   *
   * @param a
   * @param b
   * @param alpha
   */
  public void clerp( Matrix a, Matrix b, float alpha ) {
    float[] ra = new float[9];
    float[] rb = new float[9];
    float[] sa = new float[3];
    float[] sb = new float[3];
    a.decompose( ra, sa );
    b.decompose( rb, sb );
    float[] qa = new float[4];
    float[] qb = new float[4];
    rotationToQuat( ra, qa );
    rotationToQuat( rb, qb );

    // slerp along the shorter arc
    float cos = qa[0] * qb[0] + qa[1] * qb[1] + qa[2] * qb[2] + qa[3] * qb[3];
    float sign = 1;
    if( cos < 0 ) {
      cos = -cos;
      sign = -1;
    }
    float wa, wb;
    if( cos > 0.9995f ) {
      wa = 1 - alpha;
      wb = alpha;
    } else {
      double angle = Math.acos( cos );
      double rsin = 1 / Math.sin( angle );
      wa = (float)(Math.sin( (1 - alpha) * angle ) * rsin);
      wb = (float)(Math.sin( alpha * angle ) * rsin);
    }
    wb *= sign;
    Quat4f q = new Quat4f();
    q.x = wa * qa[0] + wb * qb[0];
    q.y = wa * qa[1] + wb * qb[1];
    q.z = wa * qa[2] + wb * qb[2];
    q.w = wa * qa[3] + wb * qb[3];

    setScaleCache( sa[0] + (sb[0] - sa[0]) * alpha,
                   sa[1] + (sb[1] - sa[1]) * alpha,
                   sa[2] + (sb[2] - sa[2]) * alpha );
    setRotation( q );
    m03 = a.m03 + (b.m03 - a.m03) * alpha;
    m13 = a.m13 + (b.m13 - a.m13) * alpha;
    m23 = a.m23 + (b.m23 - a.m23) * alpha;
  }

  /**
   * Produces a string with one row per line.
   */
  @Override
  public String toString() {
    return m00 + ", " + m01 + ", " + m02 + ", " + m03 + "\n"
        + m10 + ", " + m11 + ", " + m12 + ", " + m13 + "\n"
        + m20 + ", " + m21 + ", " + m22 + ", " + m23 + "\n"
        + "0.0, 0.0, 0.0, 1.0\n";
  }

  private void setScaleCache( float x, float y, float z ) {
    scaleX = x;
    scaleY = y;
    scaleZ = z;
    scaleValid = true;
  }

  /**
   * Measure the scale from the axis lengths when the cache is stale.
   */
  private void validateScale() {
    if( !scaleValid ) {
      setScaleCache( (float)Math.sqrt( m00 * m00 + m10 * m10 + m20 * m20 ),
                     (float)Math.sqrt( m01 * m01 + m11 * m11 + m21 * m21 ),
                     (float)Math.sqrt( m02 * m02 + m12 * m12 + m22 * m22 ) );
    }
  }

  /**
   * Write the rotation r (row-major 3x3, Rz * Ry * Rx form or any other) into the 3x3, each column
   * multiplied by the cached scale.
   */
  private void setRotationScaled( float r00, float r01, float r02, float r10, float r11, float r12,
                                  float r20, float r21, float r22 ) {
    validateScale();
    m00 = r00 * scaleX; m01 = r01 * scaleY; m02 = r02 * scaleZ;
    m10 = r10 * scaleX; m11 = r11 * scaleY; m12 = r12 * scaleZ;
    m20 = r20 * scaleX; m21 = r21 * scaleY; m22 = r22 * scaleZ;
  }

  /**
   * Split the 3x3 into a rotation (row-major into rot) and per-axis scale. A mirrored matrix puts
   * the mirror into the X scale; a zero-length axis is replaced by its identity direction.
   */
  private void decompose( float[] rot, float[] scale ) {
    validateScale();
    float sx = Math.abs( scaleX ), sy = Math.abs( scaleY ), sz = Math.abs( scaleZ );
    float det = m00 * (m11 * m22 - m12 * m21) - m01 * (m10 * m22 - m12 * m20)
        + m02 * (m10 * m21 - m11 * m20);
    if( det < 0 ) {
      sx = -sx;
    }
    scale[0] = sx;
    scale[1] = sy;
    scale[2] = sz;
    if( sx != 0 ) {
      rot[0] = m00 / sx; rot[3] = m10 / sx; rot[6] = m20 / sx;
    } else {
      rot[0] = 1; rot[3] = 0; rot[6] = 0;
    }
    if( sy != 0 ) {
      rot[1] = m01 / sy; rot[4] = m11 / sy; rot[7] = m21 / sy;
    } else {
      rot[1] = 0; rot[4] = 1; rot[7] = 0;
    }
    if( sz != 0 ) {
      rot[2] = m02 / sz; rot[5] = m12 / sz; rot[8] = m22 / sz;
    } else {
      rot[2] = 0; rot[5] = 0; rot[8] = 1;
    }
  }

  /**
   * Convert a row-major rotation 3x3 into a unit quaternion {x, y, z, w}.
   */
  private static void rotationToQuat( float[] r, float[] q ) {
    float trace = r[0] + r[4] + r[8];
    float x, y, z, w;
    if( trace > 0 ) {
      float s = 0.5f / (float)Math.sqrt( trace + 1 );
      w = 0.25f / s;
      x = (r[7] - r[5]) * s;
      y = (r[2] - r[6]) * s;
      z = (r[3] - r[1]) * s;
    } else if( r[0] > r[4] && r[0] > r[8] ) {
      float s = 2 * (float)Math.sqrt( 1 + r[0] - r[4] - r[8] );
      w = (r[7] - r[5]) / s;
      x = 0.25f * s;
      y = (r[1] + r[3]) / s;
      z = (r[2] + r[6]) / s;
    } else if( r[4] > r[8] ) {
      float s = 2 * (float)Math.sqrt( 1 + r[4] - r[0] - r[8] );
      w = (r[2] - r[6]) / s;
      x = (r[1] + r[3]) / s;
      y = 0.25f * s;
      z = (r[5] + r[7]) / s;
    } else {
      float s = 2 * (float)Math.sqrt( 1 + r[8] - r[0] - r[4] );
      w = (r[3] - r[1]) / s;
      x = (r[2] + r[6]) / s;
      y = (r[5] + r[7]) / s;
      z = 0.25f * s;
    }
    float rn = 1 / (float)Math.sqrt( x * x + y * y + z * z + w * w );
    q[0] = x * rn;
    q[1] = y * rn;
    q[2] = z * rn;
    q[3] = w * rn;
  }
}
