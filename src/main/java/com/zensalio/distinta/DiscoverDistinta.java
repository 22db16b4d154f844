/*
 * Shows an info page whose title, description and link come from JSON stored in shared
 * preferences, chosen by the stored language with a fallback to "en". A button, labelled from a
 * second stored JSON entry, hides the page and loads the link in an embedded WebView. The menu
 * saved by onCreateOptionsMenu is used by that button to reveal a menu item, and choosing the item
 * brings the page back and hides the item again.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverDistinta extends Fragment {
	
	/**
	 * Set in onCreateOptionsMenu; the button's click handler uses it to show the item that leads
	 * back to the page.
	 */
	Menu my_menu;
	ImageView imageView;
	TextView titleView;
	TextView textView;
	WebView webview ;
	Button btn_goAction;
	Boolean webViewVisibile;
	View view;
		
    /**
     * Empty constructor as per the Fragment documentation
     */
    public DiscoverDistinta() {}
	
    /**
     * The root view is kept so that onStart can look up the page views; a white background is set
     * here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discover_distinta, container, false);
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getActivity().invalidateOptionsMenu();
	    setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// [START screen_view_hit]
        Tracker t = ((MainActivity) getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
        t.setScreenName("Discover");
        t.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
		
		webViewVisibile = false;
		
		//Fetch informazioni
		SharedPreferences prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		
		// Expected to hold a JSON object keyed by language code, each entry holding "link",
		// "title" and "description"; unparsable text leaves an empty object, so the lookups below
		// fall into their catch blocks.
		String pagine_str = prefs.getString("pagina", "");
        JSONObject pagine = new JSONObject();
        try {
            pagine = new JSONObject(pagine_str);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        
        JSONObject pagina = new JSONObject();
		String lang = prefs.getString("lingua", "");
		
		// If the stored language is absent, for example "fr", the "en" entry is used; if neither
		// exists, pagina stays empty.
		try {
            pagina = pagine.getJSONObject(lang);
        } catch (JSONException e) {
            try {
            	pagina = pagine.getJSONObject("en");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        }
		
		String url = "http://www.vendor.example";
		// The preset address is kept when the chosen page has no "link".
		try {
			url = pagina.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A final copy is needed so the anonymous click listener can capture the URL.
		final String u = url;
		
		webview = (WebView) view.findViewById(R.id.webView1);
		
		imageView = (ImageView) view.findViewById(R.id.imageView1);
        
		titleView = (TextView) view.findViewById(R.id.title_view);
        // The title, body and button all use the same asset typeface in black, at 26, 22 and 24
        // sp.
        titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "VertigoPlusFLF.ttf"));
        titleView.setTextColor(getResources().getColor(R.color.black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "VertigoPlusFLF.ttf"));
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setMovementMethod(new ScrollingMovementMethod());
        
        btn_goAction = (Button) view.findViewById(R.id.button_goWeb);
        btn_goAction.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "VertigoPlusFLF.ttf"));
        btn_goAction.setTextColor(getResources().getColor(R.color.black));
        btn_goAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        
        //Fetch informazioni
        pagine_str = prefs.getString("label_varie", "");
        lang = prefs.getString("lingua", "");
        
        JSONObject label_varie = new JSONObject();
        String pg = "";
        JSONObject label_send=new JSONObject();
        
        try {
            label_varie = new JSONObject(pagine_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        try {
        	// A missing key leaves pg empty, which fails to parse below and is logged there.
        	pg = label_varie.getString("go_to_web");
        } catch (JSONException e) {
		}
        
        try {
            label_send = new JSONObject(pg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same language lookup with "en" fallback as for the page entry above.
        try {
           	label_send=label_send.getJSONObject(lang);
        } catch (JSONException e) {
            try {
            	label_send=label_send.getJSONObject("en");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        }
        
        String text = "";
        try {
        	text = label_send.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("text: " + text);
        
        btn_goAction.setText(text);
        
		btn_goAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Swaps the page for the web view by hiding the title, text, button and image.
				webview.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				textView.setVisibility(View.INVISIBLE);
				btn_goAction.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				
				// Reveals the item that returns to the page; it is hidden when the menu is
				// created.
				MenuItem item = my_menu.findItem(R.id.to_web);
				item.setVisible(true);
				
				webview.getSettings().setJavaScriptEnabled(true);
		        // With this client, links followed in the page load inside the same WebView.
		        webview.setWebViewClient(new myWebViewClient());
		        webview.loadUrl(u);
		        
			}
        	
        });
		
		// One try covers both fields, so a missing "title" also leaves the description unset;
		// "<br>" is turned into line breaks.
		try {
			titleView.setText(pagina.getString("title").replace("<br>", "\n"));
			textView.setText(pagina.getString("description").replace("<br>", "\n"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same size test as the other fragments: true for large and xlarge screens.
	 */
	public static boolean isTablet(Context context) 
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.web_menu, menu);
		
		MenuItem item = menu.findItem(R.id.to_web);
		// The return item starts hidden and is kept in my_menu so the web button can show it
		// later.
		item.setVisible(false);
		my_menu = menu;
	}

	@Override
public boolean onOptionsItemSelected(final MenuItem item) {

    // You only need to handle the messages you have created
    // menu items for.
    switch (item.getItemId()) {
        case R.id.to_web:
        	// Menu callbacks already run on the UI thread, so runOnUiThread runs this block at
        	// once.
        	getActivity().runOnUiThread(new Runnable() {
                public void run() {
    				webview.setVisibility(View.INVISIBLE);
    				titleView.setVisibility(View.VISIBLE);
    				textView.setVisibility(View.VISIBLE);
    				btn_goAction.setVisibility(View.VISIBLE);
    				imageView.setVisibility(View.VISIBLE);
    				// Hides the return item again, restoring the menu state set in
    				// onCreateOptionsMenu.
    				item.setVisible(false);
                }
              });
        	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	}
	}
	
	public class myWebViewClient extends WebViewClient
    {
        @Override
            public boolean shouldOverrideUrlLoading(WebView  view, String  url) {
                    // Loads every navigation in this same WebView; returning true tells the
                    // WebView that the app has handled the URL.
                    view.loadUrl(url);
                    return true;
            }
    }
}
