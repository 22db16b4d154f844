package com.zensalio.distinta;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the models from files/data/data.json, as UpdateFragment stored it, pointing each at the
 * files downloaded under files/modelli/<id>/.
 */
public class LoadModelli {

	/**
	 * Returns the models whose "lingue" mark lang "1", in the order of data.json. A missing or
	 * malformed file gives an empty list; an entry that can't be read is skipped.
	 */
	public static ArrayList<Modello> parseJsonFileWithLang(String lang, Context cx) {
		ArrayList<Modello> modelli = new ArrayList<Modello>();
		JSONArray json;
		try {
			File file = new File(new File(cx.getFilesDir(), "data"), "data.json");
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			for (int read = 0; read < bytes.length;) {
				read += in.read(bytes, read, bytes.length - read);
			}
			in.close();
			json = new JSONArray(new String(bytes, "UTF-8"));
		} catch (IOException e) {
			Log.e("LoadModelli", "data.json not read", e);
			return modelli;
		} catch (JSONException e) {
			Log.e("LoadModelli", "data.json not parsed", e);
			return modelli;
		}
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject c = json.getJSONObject(i);
				JSONObject lingue = c.getJSONObject("lingue");
				if (!"1".equals(lingue.optString(lang))) {
					continue;
				}
				Modello mod = new Modello();
				mod.setId_modello(c.getString("id"), cx);
				mod.setName(c.getJSONObject("name"));
				mod.setTitle(c.getJSONObject("title"));
				mod.setSubTitle(c.getJSONObject("subtitle"));
				mod.setText(c.getJSONObject("text"));
				mod.setScale(c.getString("scala"));
				mod.setScaleOmbra(c.getString("scala_ombra"));
				mod.setReferenze(c.getJSONObject("referenze"));
				mod.setLingue(lingue);
				mod.setIconaActive(null, cx);
				mod.setIconaUnActive(null, cx);
				mod.setIconaSagoma(null, cx);
				mod.setOmbra(null, cx);
				mod.setImages(null, cx);
				mod.setTextures(null, cx);
				modelli.add(mod);
			} catch (JSONException e) {
				Log.e("LoadModelli", "model " + i + " skipped", e);
			}
		}
		return modelli;
	}
}
