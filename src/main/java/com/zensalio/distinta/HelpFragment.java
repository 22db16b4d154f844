/*
 * Fills ten help labels, item_1 to item_10, with text from the "help" JSON stored in shared
 * preferences, in the stored language. Each entry is itself a JSON string keyed by language code
 * with a "text" field. The content is reloaded on each start, after a screen view is reported.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {
	
	Button closeBtn;
	View view;
	
    /**
     * Empty constructor as per the Fragment documentation
     */
    public HelpFragment() {}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help, container, false); 
        // A transparent background lets the content underneath the help overlay show through.
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// [START screen_view_hit]
        Tracker t = ((MainActivity) getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
        t.setScreenName("Help");
        t.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
		
		//Fetch informazioni
		loadContent();
	}
	
	public void loadContent()
	{
		SharedPreferences prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		
		// Expected to be a JSON object whose "item_N" values are JSON strings such as
		// {"en":{"text":...}}; an unparsable value leaves an empty object and each lookup below is
		// logged.
		String help_str = prefs.getString("help", "");
        Log.d("Help", help_str);
        JSONObject help_object = new JSONObject();
        
		try {
            help_object = new JSONObject(help_str);
        } catch (JSONException e1) {
            e1.printStackTrace();
		}
		
		JSONObject item_object;
		// Runs for i from 1 to 10; the key "item_i" is also the name of the view id that receives
		// the text.
		for(int i=1; i<11; i++) {
			String item = "item_"+i;
			String item_string = "";
			try {
				item_string = help_object.getString(item);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			item_object = new JSONObject();
			try {
				item_object = new JSONObject(item_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike the other screens, this defaults to "en" when no language is stored, and it
			// has no fallback when the language key is missing.
			String lang = prefs.getString("lingua", "en");
			Log.d("Lng", lang);
			
			// Stays null when the item or its language entry is missing.
			String text = null;
			
			try {
				text = item_object.getJSONObject(lang).getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Resolves the name at runtime, for example "item_3" to the id of R.id.item_3; an
			// unknown name gives 0.
			int resID = getResources().getIdentifier(item , "id", "com.zensalio.distinta");
			TextView textView = (TextView) view.findViewById(resID);
			textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"));
			textView.setTextColor(getResources().getColor(R.color.white));
			// 11 sp on phones, raised to 16 sp on large screens.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			textView.setText(text);
			if(isTablet(getActivity())) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			Log.d("Text", String.valueOf(text));
		}
	}
	
	public static boolean isTablet(Context context) 
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
