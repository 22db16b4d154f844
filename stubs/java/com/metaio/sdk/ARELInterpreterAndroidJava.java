// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the AREL
// interpreter, which has no scene to run here.
package com.metaio.sdk;

import android.app.Activity;
import android.webkit.WebView;

import com.metaio.sdk.jni.IMetaioSDKAndroid;

public class ARELInterpreterAndroidJava {
	public void initialize(IMetaioSDKAndroid sdk, GestureHandlerAndroid gestureHandler) {
	}

	public void initWebView(WebView webView, Activity activity) {
	}

	public void update() {
	}

	public void release() {
	}

	public void delete() {
	}
}
