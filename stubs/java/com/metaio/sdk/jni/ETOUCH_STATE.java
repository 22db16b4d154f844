// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: ETOUCH_STATE.
package com.metaio.sdk.jni;

public enum ETOUCH_STATE {
	ETOUCH_STATE_BEGIN
}
