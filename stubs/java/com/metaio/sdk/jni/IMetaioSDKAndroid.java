// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves:
// it keeps the loaded geometries and answers as the screen's code expects, with no camera or
// renderer behind it.
package com.metaio.sdk.jni;

import android.app.Activity;
import android.graphics.Bitmap;

import com.metaio.sdk.SensorsComponentAndroid;

import java.io.File;

public class IMetaioSDKAndroid {
	private final IGeometryVector loaded = new IGeometryVector();
	private IMetaioSDKCallback callback;
	private boolean rendererReady, readySent;
	private int width, height;

	IMetaioSDKAndroid(Activity activity) {
	}

	public static void loadNativeLibs() {
	}

	public void registerSensorsComponent(SensorsComponentAndroid sensors) {
	}

	public void startCamera(int facing) {
	}

	public void stopCamera() {
	}

	public void initializeRenderer(int width, int height, int rotation, ERENDER_SYSTEM system) {
		this.width = width;
		this.height = height;
		rendererReady = true;
		sendReady();
	}

	public void registerCallback(IMetaioSDKCallback callback) {
		this.callback = callback;
		sendReady();
	}

	private void sendReady() {
		if (rendererReady && callback != null && !readySent) {
			readySent = true;
			callback.onSDKReady();
		}
	}

	public boolean setTrackingConfiguration(String file) {
		return file != null && new File(file).isFile();
	}

	public IGeometry createGeometry(String path) {
		return load(path);
	}

	public IGeometry createGeometryFromImage(String path, boolean displayAsBillboard) {
		return load(path);
	}

	private IGeometry load(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		IGeometry geometry = new IGeometry(path);
		loaded.add(geometry);
		return geometry;
	}

	public IGeometryVector getLoadedGeometries() {
		IGeometryVector copy = new IGeometryVector();
		copy.addAll(loaded);
		return copy;
	}

	public void unloadGeometry(IGeometry geometry) {
		loaded.remove(geometry);
	}

	/** With no renderer to project through, a touch picks the last loaded pickable geometry. */
	public IGeometry getGeometryFromViewportCoordinates(int x, int y, boolean useTriangleTest) {
		for (int i = loaded.size() - 1; i >= 0; i--) {
			if (loaded.get(i).isPickingEnabled()) {
				return loaded.get(i);
			}
		}
		return null;
	}

	public void requestScreenshot() {
		if (callback != null) {
			callback.onScreenshotImage(new ImageStruct(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		}
	}

	public void delete() {
		loaded.clear();
		callback = null;
	}
}
