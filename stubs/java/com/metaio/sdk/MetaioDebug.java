// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: its log, sent to
// android.util.Log.
package com.metaio.sdk;

import android.content.Context;
import android.util.Log;

public class MetaioDebug {
	private static final String TAG = "MetaioSDK";

	public static void log(String message) {
		log(Log.DEBUG, message);
	}

	public static void log(int level, String message) {
		Log.println(level, TAG, String.valueOf(message));
	}

	public static void printStackTrace(int level, Exception e) {
		log(level, Log.getStackTraceString(e));
	}

	public static void logMemory(Context context) {
		log("free memory: " + Runtime.getRuntime().freeMemory());
	}
}
