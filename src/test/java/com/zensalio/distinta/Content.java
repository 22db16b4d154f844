/*
 * A JUnit rule that copies the sample content from stubs/content into a temporary folder and
 * serves it on a local port. It sets the JVM HTTP proxy to that port, so the app's http requests
 * reach the local server. Its static helpers read the app's preferences and its top fragment, and
 * can turn off the network. waitUntil drives the main looper until a condition holds. firstRun and
 * arScreen build on waitUntil to bring the app to a known screen.
 */
package com.zensalio.distinta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The content server stand-in on a copy of the sample content, and waits on the app. */
class Content extends ExternalResource {
	File folder;
	HttpServer server;

	@Override
	protected void before() throws IOException {
		folder = Files.createTempDirectory("content").toFile();
		// The path is relative to the working directory the tests run from.
		Path from = new File("stubs/content").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists each directory before what it contains, so directories are created
			// before their files are copied in.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = folder.toPath().resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The app's network use needs these permissions granted in the test application.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		// Port 0 lets the system choose a free port. The real port is read back from the server's
		// address.
		server = ContentServer.start(folder, 0);
		// Routes every plain-http URL the JVM opens through the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
	}

	static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * With no active network info, the app finds itself offline. Tests use this so that a start
	 * doesn't fetch new content.
	 */
	static void noNetwork() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the app's first start up to the settings screen, then marks it done in lang. */
	void firstRun(String lang) throws Exception {
		// setup drives the activity through create, start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		if (!waitUntil(() -> top(controller.get()) instanceof SettingFragment)) {
			throw new AssertionError("first run did not reach the settings screen");
		}
		// Tears the first activity down, then marks first run done with the given language, so the
		// next start skips the settings screen.
		controller.pause().stop().destroy();
		prefs().edit().putBoolean("firstrun", false).putString("lingua", lang).commit();
	}

	/** Starts the app and waits for the AR screen with its SDK ready and a model placed. */
	static MetaioFragment arScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for two things: the container holds the AR fragment, and its SDK reports at least
		// one loaded geometry.
		if (!waitUntil(() -> top(activity) instanceof MetaioFragment
				&& ((MetaioFragment) top(activity)).metaioSDK.getLoadedGeometries().size() > 0)) {
			throw new AssertionError("the AR screen did not place a model");
		}
		return (MetaioFragment) top(activity);
	}

	@Override
	protected void after() {
		// Stops at once, with no grace period for open exchanges.
		server.stop(0);
	}

	/** Runs the main looper, its clock moving on, until condition holds; false after 60 s. */
	static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		return waitUntil(condition, 60000);
	}

	/**
	 * The deadline is wall-clock time. Each round moves the looper's clock 100 ms and runs what
	 * became due, then checks condition. The 10 ms sleep gives background threads real time.
	 */
	static boolean waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
