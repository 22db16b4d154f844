/*
 * Checks that stored data.json entries become models only for the chosen language and point at
 * files under modelli/<id>/. It also checks that JSONParser turns fetch and parse failures into
 * empty arrays, and that UpdateFragment names downloads from the URL path. The Content rule serves
 * the sample content for the parser test.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentDataTest {
	@Rule
	public Content content = new Content();
	Context cx = RuntimeEnvironment.getApplication();

	static String entry(String id, String lingue) {
		// Holds every field parseJsonFileWithLang reads, so an entry is skipped only because of
		// its "lingue" object.
		return "{\"id\":\"" + id + "\",\"name\":{},\"title\":{},\"subtitle\":{},\"text\":{},\"scala\":\"1\",\"scala_ombra\":\"1\","
				+ "\"referenze\":{},\"lingue\":" + lingue + "}";
	}

	@Test
	public void keepsTheModelsOfferedInTheLanguageWithTheirStoredFiles() throws Exception {
		new File(cx.getFilesDir(), "data").mkdirs();
		// Writes three entries. 7 offers it and not en, 8 offers en, and 9 has no "lingue" at all,
		// so it throws and is skipped. For "en" only 8 remains, and for "it" only 7.
		Files.write(new File(cx.getFilesDir(), "data/data.json").toPath(),
				("[" + entry("7", "{\"it\":\"1\",\"en\":\"0\"}") + "," + entry("8", "{\"en\":\"1\"}") + ",{\"id\":\"9\"}]").getBytes("UTF-8"));
		// Only the outline icon and the shadow image exist, so the test can tell existing files
		// from missing ones.
		File icona = new File(cx.getFilesDir(), "modelli/8/icona");
		icona.mkdirs();
		new File(icona, "icona_sagoma.png").createNewFile();
		new File(icona, "Ombra.jpg").createNewFile();

		ArrayList<Modello> modelli = LoadModelli.parseJsonFileWithLang("en", cx);
		assertEquals(1, modelli.size());
		Modello m = modelli.get(0);
		assertEquals("8", m.getId_modello());
		// The model path is formed from the id even though no model file was created.
		assertTrue(m.getModello().endsWith("modelli/8/8.mfbx"));
		assertTrue(m.getIconaSagoma().endsWith("modelli/8/icona/icona_sagoma.png"));
		assertTrue(m.getOmbra().endsWith("modelli/8/icona/Ombra.jpg"));
		// The missing active icon comes back as "", and the empty images folder gives no images.
		assertEquals("", m.getIconaActive());
		assertEquals(0, m.getImages().size());
		assertEquals("7", LoadModelli.parseJsonFileWithLang("it", cx).get(0).getId_modello());
	}

	@Test
	public void noStoredDataGivesNoModels() {
		// No data.json in the fresh files folder fails the read, which gives an empty list.
		assertEquals(0, LoadModelli.parseJsonFileWithLang("en", cx).size());
	}

	@Test
	public void unreachableOrMalformedJsonGivesAnEmptyArray() throws Exception {
		JSONParser parser = new JSONParser();
		assertEquals(0, parser.getJSONFromUrl("http://app-server.example/public/App/missing.json").length());
		// A binary model file is not a JSON array, so parsing fails and an empty array comes back.
		assertEquals(0, parser.getJSONFromUrl("http://app-server.example/public/App/files/chair.mfbx").length());
		// The sample content's data.json holds two entries.
		assertEquals(2, parser.getJSONFromUrl("http://app-server.example/public/App/data.json").length());
	}

	@Test
	public void downloadedFilesAreNamedFromTheUrlPath() {
		UpdateFragment update = new UpdateFragment();
		// The query string is dropped before the extension and the file name are taken.
		assertEquals("png", update.getFileExtension("http://app-server.example/public/App/files/nero.png?v=3"));
		assertEquals("nero.png", update.getFileName("http://app-server.example/public/App/files/nero.png?v=3"));
		assertEquals("mfbx", update.getFileExtension("http://app-server.example/public/App/files/chair.mfbx"));
	}
}
