// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the screen's rotation.
package com.metaio.tools;

import android.app.Activity;

public class Screen {
	public static int getRotation(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}
}
