// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: a screenshot.
package com.metaio.sdk.jni;

import android.graphics.Bitmap;

public class ImageStruct {
	private final Bitmap bitmap;

	ImageStruct(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
