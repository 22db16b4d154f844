/*
 * Shows four localized text blocks and a button that shares a bundled marker image through the
 * system share chooser. The texts come from the "marker_mode" preference, a JSON object keyed by
 * the language stored in "lingua". Button and mail labels come from "label_varie", whose entries
 * are parsed again as JSON with one object per language and a "text" field. Both lookups fall back
 * to "en" when the stored language has no entry. The view is inflated in onCreateView and filled
 * in onStart, which also sends a screen hit through the host's tracker, so the host must be a
 * MainActivity.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerMode extends Fragment{
	
	/**
	 * Kept from onCreateView so onStart can find the text views and the button.
	 */
	View view;
	
	@Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	view =  inflater.inflate(R.layout.fragment_marker, container, false );
    	
    	view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
    	
    	return view;
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Needed so onCreateOptionsMenu below is called, where the menu is cleared.
	    setHasOptionsMenu(true);
	    
	    
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
		//traccio
    	Tracker t = ((MainActivity) getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
		t.setScreenName("Marker Mode");
		t.send(new HitBuilders.AppViewBuilder().build());
        
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        //lettura pagine contenuto da settings
        SharedPreferences prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		String pagine_str = prefs.getString("marker_mode", "");
		
		
		// Start as empty objects, so a failed parse turns later lookups into caught JSONExceptions
		// and the texts stay "" instead of causing a NullPointerException.
		JSONObject pagine = new JSONObject();
		JSONObject pagina = new JSONObject();
		try {
			pagine = new JSONObject(pagine_str);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
        
        //lettura lingua settata da settings
        //se lingua esatta non la trova, attivo inglese
        String lang = prefs.getString("lingua", "");
        Log.d("lingua", lang);
		// A language with no entry falls back to "en"; if "en" is missing too, pagina stays empty.
		try {
			pagina = pagine.getJSONObject(lang);
		} 
		catch (JSONException e) {
			try {
				pagina = pagine.getJSONObject("en");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        
        
		//pesco la stringa data la lingua
        String text = "";
		try {
			text = pagina.getString("testo_1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//e la applico al textview
        TextView t_1 = (TextView)view.findViewById(R.id.textView1);
        t_1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"RobotoCondensed-Light.ttf"));
        t_1.setTextColor(getResources().getColor(R.color.gray));
        t_1.setText(text);
        
        //pesco la stringa data la lingua
		try {
			// text is not reset between blocks, so a missing "testo_2" leaves textView2 showing
			// the "testo_1" string.
			text = pagina.getString("testo_2");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//e la applico al textview
        TextView t_2 = (TextView)view.findViewById(R.id.textView2);
        t_2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"RobotoCondensed-Light.ttf"));
        t_2.setTextColor(getResources().getColor(R.color.gray));
        t_2.setText(text);
        
        //pesco la stringa data la lingua
		try {
			text = pagina.getString("testo_3");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//e la applico al textview
        TextView t_3 = (TextView)view.findViewById(R.id.textView3);
        t_3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"RobotoCondensed-Light.ttf"));
        t_3.setTextColor(getResources().getColor(R.color.gray));
        t_3.setText(text);
        
        //pesco la stringa data la lingua
		try {
			text = pagina.getString("testo_4");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//e la applico al textview
        TextView t_4 = (TextView)view.findViewById(R.id.textView4);
        t_4.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"RobotoCondensed-Light.ttf"));
        t_4.setTextColor(getResources().getColor(R.color.gray));
        t_4.setText(text);
        
        
        
        //pesco robe del send button da settings
        pagine_str = prefs.getString("label_varie", "");
        
        // Empty defaults for the same reason as pagine above: failed parses end in caught
        // exceptions, not null dereferences.
        JSONObject label_varie = new JSONObject();
        JSONObject label_send = new JSONObject();
        
		try {
			label_varie = new JSONObject(pagine_str);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		Log.d("Object", label_varie.toString());
		
		String s = "";
		try {
			// A missing key is ignored and s stays empty, so the parse below fails and label_send
			// stays empty.
			s = label_varie.getString("send_btn");
		} catch (JSONException e1) {
		}
		
			try {
				// The "send_btn" value is itself parsed as JSON; getString returns an object value
				// as its JSON text, so this works whether it was stored nested or as a string.
				label_send = new JSONObject(s);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
		
		try {
			// Same fallback as the page texts: the stored language first, then "en".
			label_send = label_send.getJSONObject(lang);
		} 
		catch (JSONException e) {
			try {
				label_send = label_send.getJSONObject("en");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        
       
		// Reset so a missing button label gives an empty button rather than the "testo_4" string
		// still held in text.
		text = "";
		try {
			// Appends two spaces and ">", so a label "Send" shows as "Send  >".
			text = label_send.getString("text") + "  >";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
        Button btn = (Button)view.findViewById(R.id.button1);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v){
			    
				// An android.resource URI made from the package name and the drawable's resource
				// id, which the receiving app opens as a stream.
				Uri path = Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/" + R.drawable.marker);
			    
			    Intent emailIntent = new Intent();
			    emailIntent.setAction(Intent.ACTION_SEND);
			    emailIntent.setType("image/*"); 
			    // the mail subject
			    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getLabelFor("label_varie","mail_marker_title"));
			    emailIntent.putExtra(Intent.EXTRA_TEXT, getLabelFor("label_varie","mail_marker_text"));
			    // the attachment
			    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
			    // The chooser lets the user pick the target app on each click.
			    startActivity(Intent.createChooser(emailIntent , "Share Image"));
			    
			    
				
			}
        });
        
        
        
	}
	
	/**
	 * Follows the same chain as the send button for any category and key: the preference is
	 * parsed, its entry parsed again, then the "lingua" object or "en", then "text". Any failure
	 * returns "". With label_varie {"mail_marker_title":{"en":{"text":"Hi"}}} and lingua "it",
	 * "it" is missing, so "en" gives "Hi".
	 */
	private String getLabelFor(String label_cat, String label){
		
		SharedPreferences pref = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		String pagine_str = pref.getString(label_cat, "");
		String lang = pref.getString("lingua", "");
		
		JSONObject label_varie = new JSONObject();
		JSONObject label_send = new JSONObject();
		try {
			label_varie = new JSONObject(pagine_str);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String s = "";
		try {
			s = label_varie.getString(label);
		} catch (JSONException e1) {
		}
		
		
			try {
				label_send = new JSONObject(s);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			
			try {
				label_send = label_send.getJSONObject(lang);
			} 
			catch (JSONException e) {
				try {
					label_send = label_send.getJSONObject("en");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		
			String text = "";
			try {
				text = label_send.getString("text");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			return text;
		
	}
	
	public static boolean isTablet(Context context) {
		   // Masks the screen size bits and compares them with SCREENLAYOUT_SIZE_LARGE, so both
		   // large and xlarge screens count.
		   return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	super.onCreateOptionsMenu(menu, inflater);
    	// Clearing after the superclass removes every item already in the menu, so this screen
    	// shows no options items.
    	menu.clear();
        
    }

}
