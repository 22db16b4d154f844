// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the SDK's events; each does nothing unless overridden.
package com.metaio.sdk.jni;

public abstract class IMetaioSDKCallback {
	public void onSDKReady() {
	}

	public void onScreenshotImage(ImageStruct image) {
	}

	public void onRenderEvent(RenderEvent renderEvent) {
	}
}
