// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a geometry's bounds.
package com.metaio.sdk.jni;

public class BoundingBox {
	private final Vector3d max;

	BoundingBox(Vector3d max) {
		this.max = max;
	}

	public Vector3d getMax() {
		return max;
	}
}
