package com.zensalio.distinta;

import android.app.Activity;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records an uncaught exception's stack trace in the app's file "stack.trace", then hands the
 * exception on to the handler that was the default before this one.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultUEH;
	private final Activity app;

	public TopExceptionHandler(Activity app) {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}

	public void uncaughtException(Thread t, Throwable e) {
		String report = Log.getStackTraceString(e);
		try {
			FileOutputStream trace = app.openFileOutput("stack.trace", Activity.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch (IOException ioe) {
			Log.e("TopExceptionHandler", "stack trace not recorded", ioe);
		}
		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
