/*
 * Lists the language keys of the stored "label_menu" JSON as single-choice rows, with the stored
 * "lingua" checked. A tap stores that key as "lingua". While "firstrun" is still true, the tap
 * also asks MainActivity for screen 5, the tutorial. The Update button replaces this screen with
 * an UpdateFragment marked as opened from the menu.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the languages that the stored content offers (the keys of "label_menu") and stores the
 * chosen one as "lingua". On the first run the choice goes on to the tutorial. Its button
 * updates the content.
 */
public class SettingFragment extends Fragment {
	ListView languages;
	Button btn_update;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These are the same preferences file and keys that the tests read through Content.prefs.
		final SharedPreferences prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);

		final ArrayList<String> langs = new ArrayList<String>();
		try {
			// A missing "label_menu" gives "", which fails to parse. The exception is caught and
			// the list stays empty.
			Iterator<String> keys = new JSONObject(prefs.getString("label_menu", "")).keys();
			while (keys.hasNext()) {
				langs.add(keys.next());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		languages = new ListView(getActivity());
		languages.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, langs));
		languages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// indexOf gives -1 when "lingua" is unset or isn't among the offered keys.
		languages.setItemChecked(langs.indexOf(prefs.getString("lingua", "")), true);
		languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// commit writes synchronously, so "lingua" is saved before the first-run check and
				// before the tutorial reads it.
				prefs.edit().putString("lingua", langs.get(position)).commit();
				// "firstrun" defaults to true, so a fresh install goes on to the tutorial. Once
				// the flag is false, the choice only changes the language and this screen stays.
				if (prefs.getBoolean("firstrun", true)) {
					((MainActivity) getActivity()).onNavigationDrawerItemSelected(5);
				}
			}
		});
		// Zero height with weight 1 makes the list fill whatever space the button leaves.
		view.addView(languages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		btn_update = new Button(getActivity());
		btn_update.setText("Update");
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateFragment fragment = new UpdateFragment();
				// DrawerTest shows that an update started from here ends by opening the AR screen.
				fragment.setFromMenu(true);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			}
		});
		view.addView(btn_update);
		return view;
	}
}
