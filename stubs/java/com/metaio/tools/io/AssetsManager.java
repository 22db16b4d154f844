// Stand-in for the AR SDK (camera, tracking, 3D renderer, gestures), which no registry here serves: copies the app's
// assets to its files folder, where the SDK reads them by path.
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {
	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		AssetManager assets = context.getAssets();
		for (String name : assets.list("")) {
			File file = new File(context.getFilesDir(), name);
			if (file.exists() && !overwrite) {
				continue;
			}
			InputStream in;
			try {
				in = assets.open(name);
			} catch (IOException folder) {
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		}
	}

	public static String getAssetPath(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		return file.isFile() ? file.getAbsolutePath() : null;
	}
}
