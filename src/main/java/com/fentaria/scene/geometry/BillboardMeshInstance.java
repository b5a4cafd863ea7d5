/*
 * Deprecated mesh instance that adds billboard settings to MeshInstance: a point-billboard flag, a
 * radius offset, a quaternion and an offset vector. The constructors and updateSharedMesh hand
 * everything to the superclass.
 */
package com.fentaria.scene.geometry;

import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Quat4f;
import com.fentaria.vecmath.Vector3f;

@Deprecated
public final class
BillboardMeshInstance
    extends
        MeshInstance {

    private boolean billboardPoint = false;

    private float radiusOffset = 0f;

    private Quat4f billboardQuat = new Quat4f();

    private Vector3f radiusOffsetVec = new Vector3f();




    public BillboardMeshInstance(MeshInstance aRhs) {

        super(aRhs);
    }




    public BillboardMeshInstance(
        String aName,
        PolygonMesh aMesh,
        Matrix aGlobalTransform) {

        super(aName, aMesh, aGlobalTransform);
    }




    /**
     * Returns the stored quaternion itself, so a caller's changes to it alter this instance.
     */
    public Quat4f getBillboardQuat() {

        return billboardQuat;
    }




    public Vector3f getRadiusOffsetVec() {

        // A radius offset of exactly 0 yields a new zero vector that callers can change without
        // touching the stored one; any other value returns the stored vector itself.
        return (radiusOffset == 0f) ? new Vector3f(0f,0f,0f) : radiusOffsetVec;
    }




    @Override
    public Object updateSharedMesh() {

        Object lError = super.updateSharedMesh();

        return lError;
    }




    public boolean isBillboardPoint() {

        return billboardPoint;
    }




    public void setBillboardPoint(boolean bBillboardPoint) {

        this.billboardPoint = bBillboardPoint;
    }




    public float getRadiusOffset() {

        return radiusOffset;
    }




    public void setRadiusOffset(float aRadiusOffset) {

        this.radiusOffset = aRadiusOffset;
    }

}
