// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the device sensors.
package com.metaio.sdk;

import android.content.Context;

public class SensorsComponentAndroid {
	public SensorsComponentAndroid(Context context) {
	}

	public void registerCallback(Object callback) {
	}

	public void release() {
	}

	public void delete() {
	}
}
