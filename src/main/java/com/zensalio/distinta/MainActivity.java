/*
 * Hosts one content container and a navigation drawer, and swaps fragments into the container at
 * start and on each drawer pick. onStart calls checkForStart, which shows the update fragment when
 * a network is up. Offline on a first run it shows a blocking dialog whose button reruns the same
 * check; otherwise it shows the scan fragment. onNavigationDrawerItemSelected maps drawer
 * positions to fragments and retitles the drawer, with the run flag deciding whether position 0
 * retitles. Fragments call back into the activity for an analytics tracker, built lazily from
 * stored settings and cached per TrackerName, and to turn drawer gestures on or off.
 */
package com.zensalio.distinta;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zensalio.distinta.UpdateFragment.SpinnerView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks{

	/**
	 * Looked up in onCreate; the gesture methods and each drawer selection call setUp or other
	 * methods on it.
	 */
	protected NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * False until the first drawer selection has been handled; case 0 reads it to decide whether
	 * to retitle the drawer as "Scan".
	 */
	Boolean run;
	
	public View container;
	SpinnerView spinner;
	/**
	 * One tracker per TrackerName, so getTracker builds each tracker at most once per activity
	 * instance.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Synchronized so two callers cannot both miss the cache and create two trackers for one name.
	 * The id is read as label_varie.track_id.en.text, so {"track_id":{"en":{"text":"X"}}} gives
	 * "X". On any parse failure or missing key track_id stays empty, yet a tracker is still
	 * created and cached, so later calls do not retry the lookup.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			
			// lettura tracker in base ai settings
			SharedPreferences prefs = getSharedPreferences("com.zensalio.distinta", MODE_PRIVATE);
			String label_str = prefs.getString("label_varie", "");
			JSONObject label;
			String track_id = "";
			try {
				label = new JSONObject(label_str);
				label = label.getJSONObject("track_id");
				label = label.getJSONObject("en");
				track_id = label.getString("text");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d("Tracker", ": " + track_id);
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(track_id);
			mTrackers.put(trackerId, t);
			
		}
		return mTrackers.get(trackerId);
	}
	
	/**
	 * Keys for mTrackers; with one constant the cache holds at most one tracker.
	 */
	public enum TrackerName {
		APP_TRACKER;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reset on every create, so a recreated activity again skips the "Scan" retitle on its
		// first selection.
		run = false;
		setContentView(R.layout.activity_main);

		getSupportActionBar().setIcon(R.color.transparent);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		Log.d("porcazza perchè non vai?", "3");
		
			// Wires the drawer to the layout with the title "Home" before onStart routes the
			// container.
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Home");
		

		// Seeds the title that restoreActionBar shows until onSectionAttached replaces it.
		mTitle = getTitle();

		// Installs TopExceptionHandler as the default handler for uncaught exceptions on every
		// thread in the process, built with this activity.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(MainActivity.this));
	

	}
	
	@Override
	public void onStart(){
		super.onStart();
		
        // Runs on every onStart, so coming back to the activity routes the container again, not
        // only at launch.
        checkForStart();
		
	}
	
	 /**
	  * Routing: with a network the update fragment replaces the container. Without one, a
	  * "firstrun" of true (also the default when the key is absent) shows a blocking dialog.
	  * Otherwise the scan fragment replaces the container.
	  */
	 public void checkForStart(){
		
		 SharedPreferences prefs = getSharedPreferences("com.zensalio.distinta", MODE_PRIVATE);
		 
		 // The network is checked first, so "firstrun" is read only when offline.
		 if (isNetworkAvailable() == true){
			 //non mandare al menu ma al fragment di gestione download in background di tutti i files
			 FragmentManager fragmentManager = getSupportFragmentManager();
			 UpdateFragment fragment = new UpdateFragment();
		    	
				fragment.setFromMenu(false);
				
				
					fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
		    
		 }else if(prefs.getBoolean("firstrun", true) == true){
		    	
		        // non c'è la rete e non è mai partita l'applicazione prima d'ora
		    	// alert per comunicare che deve connettersi; "ok" riprova il controllo
		    	
		    	String lang = prefs.getString("lingua", "");
		    	String label_menu_str = prefs.getString("label_menu", "");
		    	String title = "";
		    	String text = "";
		    	
				JSONObject label_menu = null;
				try {
					label_menu = new JSONObject(label_menu_str);
					// If parsing fails label_menu stays null; if only the language lookup fails it
					// keeps the whole parsed object, and the key lookups below then run against
					// that object.
					label_menu = label_menu.getJSONObject(lang);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					if (label_menu == null) {
						// Throwing here sends a null label_menu into the same catch as a missing
						// key, so both fall back to the built-in English title and message.
						throw new JSONException("label_menu missing");
					}
					title = label_menu.getString("alert_title");
					text = label_menu.getString("alert_message");
				} catch (JSONException e) {
					title = "Welcome in Distinta Collection";
					text = "To begin this experience connected the device to a WiFi or a 3G network, download the full media content and good fun.";
					e.printStackTrace();
				}
		    	
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            // Not cancelable, so back cannot dismiss it; "ok" dismisses and reruns
	            // checkForStart, which shows the dialog again while there is still no network and
	            // "firstrun" stays true.
	            AlertDialog dialog = builder
	                    .setTitle(title)
	                    .setMessage(text)
	                    .setCancelable(false)
	                    .setPositiveButton("ok",
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int id) {
	                                	dialog.dismiss();
	                                	checkForStart();
	                                }
	                            }).create();
	            dialog.show();
		    	
		    }else{
		    	// niente rete ma l'applicazione è già partita: si apre la scansione
		    	FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = new MetaioFragment();
	
					// replace drops what the container already holds, so each start shows one scan
					// screen. commitAllowingStateLoss avoids the exception a plain commit throws
					// after state is saved, and executePendingTransactions applies it at once.
					fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
				    // Forces the queued replace to run now instead of on a later pass of the main
				    // thread.
				    fragmentManager.executePendingTransactions();
		    	
		    }
		
	}
	
	/**
	 * True only when an active network exists and reports connected; a null active network gives
	 * false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	

	/**
	 * Positions 0 to 5 map to the scan, Marker, Discover, Gallery, Setting and Tutorial fragments;
	 * any other position replaces nothing but still sets run. Positions 1 to 5 always call setUp
	 * with the section name before replacing the container.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments

		invalidateOptionsMenu();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;

		switch (position) {
		case 0:
			
			
			// On the very first selection run is still false, so the drawer keeps its current
			// title; later picks of position 0 retitle it "Scan".
			if(run){
				
					mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Scan");
					
			}
			
			fragment = new MetaioFragment();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
			
			
			break;
			
		case 1:
			
			
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Marker");
			
			fragment = new MarkerMode();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

			break;
			
		case 2:
			
			
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Discover");
			
			fragment = new DiscoverDistinta();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

			break;
			
		case 3:
			
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Gallery");
			
			fragment = new GalleryFragment();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

			break;
			
		case 4:
			
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Setting");
			
			fragment = new SettingFragment();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

			break;
			
		case 5:
			
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Tutorial");
			
			fragment = new Tutorial();
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

			break;
		
		}
		
		// Set after the switch so case 0 sees false during the first call.
		run = true;
		
	}

	/**
	 * Maps 1 to 5 to the section title strings; any other number leaves mTitle unchanged. The new
	 * title only appears once restoreActionBar runs.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		case 4:
			mTitle = getString(R.string.title_section4);
			break;
		case 5:
			mTitle = getString(R.string.title_section5);
			break;
		}
	}

	/**
	 * Puts the action bar in standard navigation mode and shows mTitle.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
		
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}

	
	/**
	 * Both gesture methods forward to the drawer fragment, so they need mNavigationDrawerFragment
	 * set by onCreate.
	 */
	public void disableGesture() {
		mNavigationDrawerFragment.disableGesture();
	}

	public void enableGesture() {
		mNavigationDrawerFragment.enableGesture();
	}
	

}
