/*
 * Robolectric tests for the content update that MainActivity runs when it starts. They cover a
 * first run with and without network, a failed download, later runs with the same or newer data,
 * returning offline, and the uncaught exception handler. The Content rule's folder holds the
 * served files under public/App, which the tests edit before starting the activity. Results are
 * read from the shared preferences and the app's files folder.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public Content content = new Content();

	@Test
	public void firstRunDownloadsContentThenOpensSettings() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Content.top(activity) instanceof UpdateFragment);
		// After downloading, the app moves to the settings screen without further input, and
		// waitUntil must report that it did.
		assertTrue(Content.waitUntil(() -> Content.top(activity) instanceof SettingFragment));

		SharedPreferences prefs = activity.getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		// update_data holds the stamp from update.json once everything has downloaded. Later runs
		// compare it to decide whether to fetch again.
		assertEquals("2026-12-01", prefs.getString("update_data", ""));
		File modelli = new File(activity.getFilesDir(), "modelli");
		assertTrue(new File(modelli, "1/1.mfbx").isFile());
		assertTrue(new File(modelli, "2/icona/icona_active.png").isFile());
		assertTrue(new File(modelli, "2/textures/nero.png").isFile());
		assertTrue(new File(activity.getFilesDir(), "data/data.json").isFile());
		// Thumbnails appear later than the other files, so this check waits for them.
		assertTrue(Content.waitUntil(() -> new File(modelli, "2/images/thumb/nero.png").isFile()));
	}

	@Test
	public void failedDownloadLeavesTheUpdateToFetchAgain() throws Exception {
		// Deleting one served file makes its download fail. Settings still opens, but update_data
		// stays empty.
		new File(content.folder, "public/App/files/sagoma.png").delete();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Content.waitUntil(() -> Content.top(activity) instanceof SettingFragment));
		assertEquals("", Content.prefs().getString("update_data", ""));
	}

	@Test
	public void laterRunWithSameDataDownloadsNothing() throws Exception {
		content.firstRun("en");
		File model = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modelli/1/1.mfbx");
		// A known modification time shows whether the start rewrote the model file. An unchanged
		// time means nothing was downloaded.
		model.setLastModified(1000000L);
		Content.arScreen();
		assertEquals(1000000L, model.lastModified());
	}

	@Test
	public void laterRunWithNewDataDownloadsAgainBeforeTheArScreen() throws Exception {
		content.firstRun("en");
		File update = new File(content.folder, "public/App/update.json");
		// Moving the stamp forward in update.json is what marks the served data as new.
		Files.write(update.toPath(), new String(Files.readAllBytes(update.toPath()), "UTF-8")
				.replace("2026-12-01", "2026-12-15").getBytes("UTF-8"));
		// The last file to download is made large, so that it is still coming when a slip in the
		// end check would open the AR screen.
		File data = new File(content.folder, "public/App/data.json");
		String json = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		// The last nero.png path in data.json is swapped for big.bin. The 26 is the length of
		// "/public/App/files/nero.png", so the rest of the JSON follows unchanged.
		int last = json.lastIndexOf("/public/App/files/nero.png");
		Files.write(data.toPath(), (json.substring(0, last) + "/public/App/files/big.bin" + json.substring(last + 26)).getBytes("UTF-8"));
		// 64 << 20 is 67108864 bytes, large enough to still be downloading if the AR screen opened
		// too early.
		Files.write(new File(content.folder, "public/App/files/big.bin").toPath(), new byte[64 << 20]);
		File model = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modelli/1/1.mfbx");
		model.setLastModified(1000000L);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The AR screen must open only after all downloads finish, so the stamp is new, the model
		// was rewritten and the large file is complete.
		assertTrue(Content.waitUntil(() -> Content.top(activity) instanceof MetaioFragment));
		assertEquals("2026-12-15", Content.prefs().getString("update_data", ""));
		assertTrue(model.lastModified() > 1000000L);
		// The large download is stored under textures as nero.bin at its full length.
		assertEquals(64 << 20, new File(activity.getFilesDir(), "modelli/2/textures/nero.bin").length());
		File modelli = new File(activity.getFilesDir(), "modelli");
		// Each model must end with its model file plus 4 icona entries, 4 textures entries and 5
		// images entries.
		for (String id : new String[] {"1", "2"}) {
			assertTrue(new File(modelli, id + "/" + id + ".mfbx").isFile());
			assertEquals(4, new File(modelli, id + "/icona").list().length);
			assertEquals(4, new File(modelli, id + "/textures").list().length);
			assertEquals(5, new File(modelli, id + "/images").list().length);
		}
	}

	@Test
	public void noNetworkOnFirstRunAsksToConnect() throws Exception {
		Content.noNetwork();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome in Distinta Collection", shadowOf(dialog).getTitle().toString());
		// The language and menu labels change while the first dialog is showing. The dialog shown
		// after the positive button must use the Italian texts.
		Content.prefs().edit().putString("lingua", "it")
				.putString("label_menu", "{\"it\":{\"alert_title\":\"Benvenuto\",\"alert_message\":\"Connettiti\"}}").commit();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Content.waitUntil(() -> true);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Benvenuto", shadowOf(again).getTitle().toString());
		assertEquals("Connettiti", shadowOf(again).getMessage().toString());
	}

	@Test
	public void noNetworkAfterFirstRunOpensTheArScreen() throws Exception {
		content.firstRun("en");
		Content.noNetwork();
		// Offline after a first run, the AR screen opens with both stored models.
		assertEquals(2, Content.arScreen().modelli.size());
	}

	@Test
	public void returningOfflineShowsOneArScreen() throws Exception {
		content.firstRun("en");
		Content.noNetwork();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A full stop and restart must not add a second fragment to the container.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
		assertTrue(Content.top(controller.get()) instanceof MetaioFragment);
	}

	@Test
	public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		// The default handler is JVM-wide, so it is saved here and restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			// Only create runs. The handler set above must already be wrapped by then, since the
			// call below expects the exception to reach handedOn.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
			RuntimeException boom = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, handedOn[0]);
			// The recorded trace is read back from stack.trace in the files folder.
			String trace = new String(Files.readAllBytes(new File(activity.getFilesDir(), "stack.trace").toPath()), "UTF-8");
			assertTrue(trace.contains("java.lang.RuntimeException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
