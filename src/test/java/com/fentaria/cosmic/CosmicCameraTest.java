package com.fentaria.cosmic;

import static org.junit.Assert.assertEquals;

import com.fentaria.jist3d.render.RenderSet;
import com.fentaria.scene.Matrix;
import com.fentaria.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Test;

public class CosmicCameraTest {

	private static final float EPS = 1e-4f;

	private CosmicCamera camera;

	@Before
	public void createCamera() {
		camera = new CosmicCamera(new RenderSet().getCamera());
	}

	private static void assertVector(float x, float y, float z, Vector3f v) {
		assertEquals("x of " + v, x, v.x, EPS);
		assertEquals("y of " + v, y, v.y, EPS);
		assertEquals("z of " + v, z, v.z, EPS);
	}

	/** Column-major GL matrix times the point (x, y, z, 1). */
	private static Vector3f viewTransform(float[] m, float x, float y, float z) {
		return new Vector3f(m[0] * x + m[4] * y + m[8] * z + m[12],
				m[1] * x + m[5] * y + m[9] * z + m[13],
				m[2] * x + m[6] * y + m[10] * z + m[14]);
	}

	@Test
	public void lookAtSetsAxesViewMatrixAndCameraToWorldTransforms() {
		// at (0,0,10) looking toward +x
		camera.setCameraTransform(new Vector3f(0, 0, 10), new Vector3f(10, 0, 10));

		Vector3f v = new Vector3f();
		assertVector(0, 0, 10, camera.getCameraPosition(v));
		// "forward" is the camera z axis, which points back at the viewer
		camera.getCameraForward(v);
		assertVector(-1, 0, 0, v);
		camera.getCameraRight(v);
		assertVector(0, 0, 1, v);

		// camera space to world space: -z is the view direction, +x right, +y up
		v.set(0, 0, -2);
		camera.transformVector(v);
		assertVector(2, 0, 0, v);
		v.set(1, 0, 0);
		camera.transformVector(v);
		assertVector(0, 0, 1, v);
		v.set(0, 3, 0);
		camera.transformVector(v);
		assertVector(0, 3, 0, v);

		// the GL view matrix brings the eye to the origin and the target in front of it
		float[] view = camera.getCamera().eyeViewMatrix;
		assertVector(0, 0, 0, viewTransform(view, 0, 0, 10));
		assertVector(0, 0, -10, viewTransform(view, 10, 0, 10));
		assertVector(0, 1, 0, viewTransform(view, 0, 1, 10));

		// the camera matrix is the inverse: camera space points land in the world
		Matrix world = new Matrix();
		camera.getCameraMatrix(world);
		v.set(0, 0, -10);
		world.transformPoint(v);
		assertVector(10, 0, 10, v);
	}

	@Test
	public void yawPitchAndRelativeTurnsFollowTheLookAtView() {
		Vector3f pos = new Vector3f(1, 2, 3);
		Vector3f v = new Vector3f();

		// the callers' order: X rotation (pitch) first, Y rotation (yaw) second
		// yaw 90 turns the default view (-z) to the right, toward +x
		camera.setCameraTransform(pos, 0f, 90f);
		v.set(0, 0, -1);
		camera.transformVector(v);
		assertVector(1, 0, 0, v);

		// pitch 45 raises the view
		camera.setCameraTransform(pos, 45f, 0f);
		v.set(0, 0, -1);
		camera.transformVector(v);
		float s = (float) Math.sqrt(0.5);
		assertVector(0, s, -s, v);

		// a relative turn goes on from a look-at view: looking toward +x, then 90 to the left
		camera.setCameraTransform(pos, new Vector3f(11, 2, 3));
		camera.setCameraTransformRelative(pos, 0f, -90f);
		camera.getCameraForward(v);
		assertVector(0, 0, 1, v);
		assertVector(1, 2, 3, camera.getCameraPosition(v));

		// the third person form orients from the first point but places the camera at the third
		camera.setCameraTransform(new Vector3f(0, 0, 0), new Vector3f(0, 0, -10), new Vector3f(0, 0, -4));
		assertVector(0, 0, -4, camera.getCameraPosition(v));
		camera.getCameraForward(v);
		assertVector(0, 0, 1, v);
		assertVector(0, 0, -6, viewTransform(camera.getCamera().eyeViewMatrix, 0, 0, -10));
	}
}
