// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: the renderer's
// surface. It shows one plain dark fill in place of the camera picture. Once attached it reports itself created and
// sized; queued events run on the UI thread.
package com.metaio.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

public class MetaioSurfaceView extends SurfaceView {
	public interface Callback {
		void onSurfaceCreated();

		void onSurfaceChanged(int width, int height);

		void onSurfaceDestroyed();

		void onDrawFrame();
	}

	private Callback callback;

	public MetaioSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void registerCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSurfaceCreated();
					callback.onSurfaceChanged(getWidth(), getHeight());
				}
			}
		});
	}

	public void queueEvent(Runnable event) {
		post(event);
	}
}
