package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	Content content;

	@Before
	public void setUp() throws Exception {
		content = new Content();
	}

	@After
	public void tearDown() {
		content.stop();
	}

	static Fragment top(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void firstRunDownloadsContentThenOpensSettings() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(top(activity) instanceof UpdateFragment);
		assertTrue(Content.waitUntil(() -> top(activity) instanceof SettingFragment));

		SharedPreferences prefs = activity.getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		assertEquals("2026-12-01", prefs.getString("update_data", ""));
		File modelli = new File(activity.getFilesDir(), "modelli");
		assertTrue(new File(modelli, "1/1.mfbx").isFile());
		assertTrue(new File(modelli, "2/icona/icona_active.png").isFile());
		assertTrue(new File(modelli, "2/textures/nero.png").isFile());
		assertTrue(new File(activity.getFilesDir(), "data/data.json").isFile());
		assertTrue(Content.waitUntil(() -> new File(modelli, "2/images/thumb/nero.png").isFile()));
	}
}
