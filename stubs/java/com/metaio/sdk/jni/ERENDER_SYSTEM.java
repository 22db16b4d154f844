// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: ERENDER_SYSTEM.
package com.metaio.sdk.jni;

public enum ERENDER_SYSTEM {
	ERENDER_SYSTEM_OPENGL_ES_2_0
}
