// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: camera facings.
package com.metaio.sdk.jni;

public class Camera {
	public static final int FACE_BACK = 0;
}
