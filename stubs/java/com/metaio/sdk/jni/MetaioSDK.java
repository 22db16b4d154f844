// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: factory.
package com.metaio.sdk.jni;

import android.app.Activity;

public class MetaioSDK {
	/** The stand-in checks no signature. */
	public static IMetaioSDKAndroid CreateMetaioSDKAndroid(Activity activity, String signature) {
		return new IMetaioSDKAndroid(activity);
	}
}
