// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: EGESTURE_STATE.
package com.metaio.sdk.jni;

public enum EGESTURE_STATE {
	EGESTURE_STATE_START
}
