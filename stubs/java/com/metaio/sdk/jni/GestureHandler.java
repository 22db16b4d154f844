// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: gesture flags.
package com.metaio.sdk.jni;

public class GestureHandler {
	public static final int GESTURE_NONE = 0;
}
