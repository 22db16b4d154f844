/*
 * Shows a five-page swipeable tutorial whose page texts and button label are read per language
 * from JSON strings kept in shared preferences. onCreate opens the preference file, and
 * onCreateView inflates the root view. onStart needs that view: it logs a screen view, builds the
 * page texts, attaches the adapter and registers this fragment as the page listener. The adapter
 * builds each page, and each page's button clears the "firstrun" flag and swaps in another
 * fragment. onPageSelected recolours five indicator views and reveals the fourth page's images.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class Tutorial extends Fragment implements ViewPager.OnPageChangeListener{

	/**
	 * The images of the fourth page (position 3), which onPageSelected shows. Set when that page is
	 * built.
	 */
	ImageView img_1, img_2, img_3;
	/**
	 * Also used by the adapter's destroyItem to remove page views.
	 */
	ViewPager viewPager;
    PagerAdapter adapter;
    /**
     * Holds only the button of the most recently built page, since every instantiateItem call
     * overwrites it.
     */
    Button btn;
    SharedPreferences prefs;
    int icon[];
    String population[];
    /**
     * Root view set in onCreateView; onStart and onPageSelected look up child views in it, so they
     * must run after it is set.
     */
    View view;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.tutorial, container, false);
    	view.setBackgroundColor(getResources().getColor(R.color.tutorial_background));
    	
    	
        return view;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		// onStart and the page buttons reopen this same file by name, so all three read and write
		// one "firstrun" value.
		prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		// Without this, onCreateOptionsMenu is not called and the host's menu items would stay
		// visible.
		setHasOptionsMenu(true);
    }
    
    
        
    /**
     * Reads page text from the "tutorial" preference, a JSON object keyed by language code
     * ("lingua") and then by page key. Returns "" when the setting, the language or the page key
     * is absent.
     */
    public String getField(String page){
    	String tutorial_str = prefs.getString("tutorial", "");
    	String lang = prefs.getString("lingua", "");
    	// Starting from an empty object means each failed step leaves it empty: unparsable or
    	// absent "tutorial" makes getJSONObject throw, the lookup is caught, and getString then
    	// throws too, so text stays "".
    	JSONObject tutorial = new JSONObject();
		try {
			tutorial = new JSONObject(tutorial_str);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		try {
			tutorial = tutorial.getJSONObject(lang);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String text = "";
	
		try {
			text = tutorial.getString(page);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
		return text;
    }
    
    /**
     * Decodes two levels: preference label_cat holds a JSON object whose value under label is
     * itself a JSON string, keyed by language and then "text". Example:
     * {"start_experience":"{\"en\":{\"text\":\"Start\"}}"} with "lingua" set to "it" finds no "it"
     * entry, falls back to "en", and returns "Start". Any other failure returns "".
     */
    private String getLabelFor(String label_cat, String label){
    	String pagine_str = prefs.getString(label_cat, "");
    	String lang = prefs.getString("lingua", "");
    	JSONObject label_varie = new JSONObject();
    	JSONObject label_send = new JSONObject();
    	try{
    	label_varie  = new JSONObject(pagine_str);
    	} catch(JSONException e){
    		e.printStackTrace();
    	}
		String etic = "";
		try {
			// A missing key is swallowed silently; etic stays "", which then fails to parse,
			// leaving label_send empty.
			etic = label_varie.getString(label);
		}catch (JSONException ex){}
		try {
			label_send = new JSONObject(etic);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
    	try {
			label_send = label_send.getJSONObject(lang);
		} catch (JSONException e) {
			// Fall back to English when the current language is missing
			try {
				label_send = label_send.getJSONObject("en");
			} catch (JSONException e2) {
				e2.printStackTrace();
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
    
    @Override
    public void onStart() {
		super.onStart();
		
		// Get tracker.
        Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Tutorial");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
	  
    	// Icon order is page order: instantiateItem shows icon[position] beside
    	// population[position].
    	icon = new int[] {R.drawable.prima_icona, R.drawable.seconda_icona, R.drawable.terza_icona, R.drawable.quarta_icona, R.drawable.quinta_icona};
    	// Five texts for five pages, matching the five icons and the indicator views view_0 to
    	// view_4; getCount follows this array, so icon must be at least as long. Line breaks are
    	// turned into newlines and non-breaking spaces into spaces.
    	population = new String[] {getField("page_1").replace("<br>", "\n").replace("&nbsp;", " "), getField("page_2").replace("<br>", "\n").replace("&nbsp;", " "), getField("page_3").replace("<br>", "\n").replace("&nbsp;", " "), getField("page_4").replace("<br>", "\n").replace("&nbsp;", " "), getField("page_5").replace("<br>", "\n").replace("&nbsp;", " ")};
    	
        // onStart runs on every start of the fragment, so the texts are re-read and a new adapter
        // is attached each time, picking up a changed "lingua".
        viewPager = (ViewPager) view.findViewById(R.id.pager);
		// The array is passed twice, but the constructor keeps only the third argument.
		adapter = new ViewPagerAdapter(getActivity(),population,population);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        
		SharedPreferences p = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
		// "firstrun" defaults to true when unset, so until a page button has been pressed once the
		// up arrow is hidden and gestures are disabled; afterwards both are enabled.
		if (!p.getBoolean("firstrun", true)){
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity)getActivity()).enableGesture();
		} else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((MainActivity)getActivity()).disableGesture();
		}       

    }

	

	/**
	 * An inner (non-static) class, so it can read the fragment's icon, img fields, viewPager and
	 * getActivity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		Context context;
		String[] population;
		LayoutInflater inflater;

		/**
		 * The country argument is ignored, and inflater is fetched later in instantiateItem.
		 */
		public ViewPagerAdapter(Context context,String[] country, String[] population) {
			this.context = context;
			this.population = population;
		}

		@Override
		public int getCount() {
			return population.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough; the cast assumes that view is a LinearLayout.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.viewpager_item,
					container, false);


			// onPageSelected reads these fields for position 3, so they always refer to the most
			// recently built instance of that page.
			if (position == 3) {
				img_1 = (ImageView) itemView.findViewById(R.id.imageView1);
				img_2 = (ImageView) itemView.findViewById(R.id.imageView2);
				img_3 = (ImageView) itemView.findViewById(R.id.sagoma);
			}
			
		    // Capture position and set to the TextViews
			TextView txtpopulation = (TextView) itemView.findViewById(R.id.population);
			// The font is loaded from assets again for every page built.
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
			txtpopulation.setTypeface(tf);
			txtpopulation.setTextColor(getResources().getColor(R.color.tutorial_text));
			
			txtpopulation.setText(population[position]);
			// Runs after setText so that web addresses, e-mail addresses and phone numbers in the
			// text become clickable.
			Linkify.addLinks(txtpopulation, Linkify.ALL);
			// Capture position and set to the ImageView
			ImageView image = (ImageView) itemView.findViewById(R.id.img);
			
			image.setImageResource(icon[position]);
			btn = (Button) itemView.findViewById(R.id.btn_go_metaio);
			// Every page gets the same label, even pages where the button is hidden.
			btn.setText(getLabelFor("label_varie", "start_experience"));
			// The button is only visible on the first and last pages
			if (position == 1 || position == 2 || position == 3){
				// INVISIBLE rather than GONE keeps the button's space, so the layout is the same
				// on all pages.
				btn.setVisibility(View.INVISIBLE);
			} else { 
				btn.setVisibility(View.VISIBLE);
			}

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					SharedPreferences p = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
					// An unset flag counts as a first run, so it is written as false only once.
					if (p.getBoolean("firstrun", true))
						// Mark first run done.
						p.edit().putBoolean("firstrun",  false).commit();
					
					// Show the AR fragment
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					Fragment fragment = new MetaioFragment();
					// replace removes the tutorial from the container; with no back stack entry,
					// Back does not return to it.
					fragmentManager.beginTransaction().replace(R.id.container, fragment, "fragment_metaio").commit();
				
				}
			});
			((ViewPager) container).addView(itemView);

			// The returned view is the key later passed to isViewFromObject and destroyItem.
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Remove viewpager_item.xml from ViewPager
			viewPager.removeView((View) object);

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The indicators are looked up in the root view on every page change rather than cached.
		View v_0 = view.findViewById(R.id.view_0);
		View v_1 = view.findViewById(R.id.view_1);
		View v_2 = view.findViewById(R.id.view_2);
		View v_3 = view.findViewById(R.id.view_3);
		View v_4 = view.findViewById(R.id.view_4);
		// Highlight the page indicator of the selected page
		if(position == 0){
			v_0.setBackgroundColor(getResources().getColor(R.color.white));
			v_1.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_2.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_3.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_4.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
		}
		else if(position == 1){
			v_0.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_1.setBackgroundColor(getResources().getColor(R.color.white));
			v_2.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_3.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_4.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
		}
		else if(position == 2){
			v_0.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_1.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_2.setBackgroundColor(getResources().getColor(R.color.white));
			v_3.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_4.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
		}
		else if(position == 3){
			// The images are only ever made visible here; no branch hides them again.
			img_1.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.VISIBLE);
			img_3.setVisibility(View.VISIBLE);
			v_0.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_1.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_2.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_3.setBackgroundColor(getResources().getColor(R.color.white));
			v_4.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
		}
		else if(position == 4){
			v_0.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_1.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_2.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_3.setBackgroundColor(getResources().getColor(R.color.tutorial_text));
			v_4.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	  // Removing every item leaves the action bar without menu actions while the tutorial is
	  // shown.
	  menu.clear();
	}
	
	/**
	 * Masks the size bits of screenLayout and compares them with LARGE, so LARGE and XLARGE
	 * screens count as tablets, while SMALL and NORMAL screens do not.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
