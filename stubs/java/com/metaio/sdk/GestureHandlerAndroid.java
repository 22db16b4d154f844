// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the gesture
// handler, which keeps the geometries added to each group.
package com.metaio.sdk;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IGestureHandlerCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

public class GestureHandlerAndroid {
	private final SparseArray<IGeometryVector> groups = new SparseArray<IGeometryVector>();
	private IGestureHandlerCallback callback;

	public GestureHandlerAndroid(IMetaioSDKAndroid sdk, int gestures, WebView webView, MetaioSurfaceView surfaceView) {
	}

	public void registerCallback(IGestureHandlerCallback callback) {
		this.callback = callback;
	}

	public void addObject(IGeometry geometry, int group) {
		if (groups.get(group) == null) {
			groups.put(group, new IGeometryVector());
		}
		groups.get(group).add(geometry);
	}

	public void removeObject(IGeometry geometry) {
		for (int i = 0; i < groups.size(); i++) {
			groups.valueAt(i).remove(geometry);
		}
	}

	public void enableGestures(int gestures) {
	}

	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}

	public void delete() {
		groups.clear();
		callback = null;
	}
}
