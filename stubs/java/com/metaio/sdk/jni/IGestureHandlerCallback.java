// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the gesture handler's events.
package com.metaio.sdk.jni;

public abstract class IGestureHandlerCallback {
	public void onGestureEvent(EGESTURE_STATE state, IGeometryVector geometries, int groupID) {
	}

	public void onGeometryPicked(ETOUCH_STATE state, IGeometry geometry) {
	}
}
