package com.fentaria.cosmic;

import com.fentaria.jist3d.render.Camera;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

/**
 * Places the render {@link Camera} in the world for the camera behaviors. It keeps the camera
 * position and its axes in world space and writes the matching view matrix into
 * {@link Camera#eyeViewMatrix} (column-major, as loaded into GL) on every change.
 * <p>The axes follow GL: the camera looks along its -z axis with +x to the right and +y up.
 * {@link #getCameraForward(Vector3f)} gives the z axis, which points back at the viewer, so
 * moving "forward" means moving along its negation, as {@link #transformVector(Vector3f)} does
 * for (0,0,-1). Yaw and pitch are in degrees: yaw turns the view to the right about the world
 * y axis, pitch raises it; both 0 look down -z.</p>
 */
public final class CosmicCamera {

	/** Pitch is kept just short of straight up or down, where the yaw would be lost. */
	private static final float maxPitch = 89.9f;

	private static final Vector3f worldUp = new Vector3f(0, 1, 0);

	private final Camera camera;

	private final Vector3f position = new Vector3f();
	private final Vector3f right = new Vector3f(1, 0, 0);
	private final Vector3f up = new Vector3f(0, 1, 0);
	/** The camera z axis, opposite to the view direction. */
	private final Vector3f back = new Vector3f(0, 0, 1);

	private float yaw = 0;
	private float pitch = 0;

	private final Vector3f direction = new Vector3f();
	private final Vector3f scratch = new Vector3f();

	/**
	 * @param camera The render camera whose view matrix is driven; it starts at the origin
	 * looking down -z.
	 */
	public CosmicCamera(Camera camera) {
		this.camera = camera;
		updateViewMatrix();
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Place the camera at position, looking at lookAt, with the world y axis as up.
	 * When the two points coincide the orientation is kept.
	 */
	public void setCameraTransform(Vector3f position, Vector3f lookAt) {
		setCameraTransform(position, lookAt, position);
	}

	/**
	 * Orient the camera as if it looked from position at lookAt, but place it at eye. The third
	 * person camera uses this to zoom along the line of sight: eye may lie anywhere on it, even
	 * on lookAt itself, without changing the view direction.
	 */
	public void setCameraTransform(Vector3f position, Vector3f lookAt, Vector3f eye) {
		direction.sub(lookAt, position);
		float length = direction.length();
		if (length > 0) {
			direction.scale(1f / length);
			setOrientation(direction);
			// Keeps the angles in step, so a relative turn goes on from this view.
			pitch = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, direction.y))));
			yaw = (float) Math.toDegrees(Math.atan2(direction.x, -direction.z));
		}
		this.position.set(eye);
		updateViewMatrix();
	}

	/**
	 * Place the camera at position, turned by pitch (the X rotation) and yaw (the Y rotation),
	 * in degrees (see the class comment). Pitch is clamped to just under +-90.
	 */
	public void setCameraTransform(Vector3f position, float pitch, float yaw) {
		this.yaw = yaw;
		this.pitch = Math.max(-maxPitch, Math.min(maxPitch, pitch));
		double yawRad = Math.toRadians(this.yaw);
		double pitchRad = Math.toRadians(this.pitch);
		float cosPitch = (float) Math.cos(pitchRad);
		direction.set((float) Math.sin(yawRad) * cosPitch, (float) Math.sin(pitchRad), -(float) Math.cos(yawRad) * cosPitch);
		setOrientation(direction);
		this.position.set(position);
		updateViewMatrix();
	}

	/**
	 * Place the camera at position and turn it further by the given pitch and yaw deltas
	 * (degrees).
	 */
	public void setCameraTransformRelative(Vector3f position, float deltaPitch, float deltaYaw) {
		setCameraTransform(position, pitch + deltaPitch, yaw + deltaYaw);
	}

	public Vector3f getCameraPosition(Vector3f out) {
		out.set(position);
		return out;
	}

	/**
	 * @param out Receives the camera z axis in world space, a unit vector pointing from the
	 * view toward the viewer.
	 */
	public void getCameraForward(Vector3f out) {
		out.set(back);
	}

	/**
	 * @param out Receives the camera x axis in world space, a unit vector to the right of the view.
	 */
	public void getCameraRight(Vector3f out) {
		out.set(right);
	}

	/**
	 * @param out Receives the camera-to-world matrix: the camera axes as local x, y, z and the
	 * camera position as translation.
	 */
	public void getCameraMatrix(Matrix out) {
		out.setIdentity();
		out.setLocalX(right);
		out.setLocalY(up);
		out.setLocalZ(back);
		out.setTranslation(position);
	}

	/**
	 * Rotate a direction from camera space into world space (no translation). Example: (0,0,-1)
	 * becomes the view direction and (1,0,0) the camera right.
	 */
	public void transformVector(Vector3f vec) {
		float x = vec.x, y = vec.y, z = vec.z;
		vec.x = right.x * x + up.x * y + back.x * z;
		vec.y = right.y * x + up.y * y + back.y * z;
		vec.z = right.z * x + up.z * y + back.z * z;
	}

	/**
	 * Builds the axes from a unit view direction and the world up. Looking straight up or down
	 * keeps the previous right axis.
	 */
	private void setOrientation(Vector3f viewDirection) {
		scratch.cross(viewDirection, worldUp);
		float length = scratch.length();
		if (length > 1e-5f) {
			scratch.scale(1f / length);
			right.set(scratch);
		}
		up.cross(right, viewDirection);
		up.normalize();
		// Re-orthogonalize right in case it was kept from the previous orientation.
		right.cross(viewDirection, up);
		right.normalize();
		back.set(viewDirection);
		back.negate();
	}

	/**
	 * The view matrix is the inverse of the camera-to-world matrix: the transposed axes and the
	 * position moved into camera space, column-major.
	 */
	private void updateViewMatrix() {
		float[] m = camera.eyeViewMatrix;
		m[0] = right.x;
		m[4] = right.y;
		m[8] = right.z;
		m[12] = -right.dot(position);
		m[1] = up.x;
		m[5] = up.y;
		m[9] = up.z;
		m[13] = -up.dot(position);
		m[2] = back.x;
		m[6] = back.y;
		m[10] = back.z;
		m[14] = -back.dot(position);
		m[3] = 0;
		m[7] = 0;
		m[11] = 0;
		m[15] = 1;
	}
}
