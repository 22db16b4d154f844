package com.zensalio.distinta;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the JSON array served at a URL. A failed request or a body that is not an array gives an
 * empty array.
 */
public class JSONParser {

	public JSONArray getJSONFromUrl(String url) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				json.append(line).append('\n');
			}
			reader.close();
			return new JSONArray(json.toString());
		} catch (IOException e) {
			Log.e("JSONParser", "Error reading " + url, e);
		} catch (JSONException e) {
			Log.e("JSONParser", "Error parsing " + url, e);
		}
		return new JSONArray();
	}
}
