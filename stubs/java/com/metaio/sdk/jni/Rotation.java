// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a rotation by Euler angles.
package com.metaio.sdk.jni;

public class Rotation {
	private final float x, y, z;

	public Rotation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
