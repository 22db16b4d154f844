// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a point in space.
package com.metaio.sdk.jni;

public class Vector3d {
	private final float x, y, z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}
}
