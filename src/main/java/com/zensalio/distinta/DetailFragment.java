/*
 * Shows one model's details: the localized title, subtitle and body, and a swipeable gallery of
 * the image files stored in that model's folder. setModello must be called before the fragment
 * starts, because onStart reads the model's text, images and id. onStart fills loadedImagesList
 * through the adapter and then attaches the adapter to the pager. The adapter reads that list for
 * its count and paths. Tapping an image opens ImageDetail on top with the image's position and the
 * folder path. Selecting a page highlights the matching one of four colour rows.
 */
package com.zensalio.distinta;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DetailFragment extends Fragment implements ViewPager.OnPageChangeListener{
	/**
	 * Must be set before onStart runs; its id is read outside the try in onStart, so a missing
	 * model is not caught there.
	 */
	Modello modello;
	/**
	 * One label per pager position 0 to 3, toggled in onPageSelected; looked up at the end of
	 * onStart.
	 */
	TextView bianco, bronzo, marrone, nero;
	LinearLayout l_bianco, l_bronzo, l_marrone, l_nero;
	ViewPager viewpager;
    ImagePagerAdapter pageradapter;
    /**
     * Path of the page most recently instantiated; ViewPager also builds off-screen neighbours, so
     * this can differ from the visible page.
     */
    String currentPath;
    ArrayList<HashMap<String,String>> pathList = new ArrayList<HashMap<String,String>>();
    /**
     * Absolute image paths in sorted file-name order; the index in this list is the pager position
     * the adapter uses.
     */
    ArrayList<String> loadedImagesList = new ArrayList<String>();
    Bitmap bitmap;
    /**
     * Bitmaps by pager position; when an entry exists, instantiateItem reuses it instead of
     * decoding the file again.
     */
    SparseArray<Bitmap> bitmapList = new SparseArray<Bitmap>();
    /**
     * Root view kept from onCreateView so that onStart can look up every child view after the view
     * exists.
     */
    View view;
	
    /**
     * Empty constructor as per the Fragment documentation
     */
    public DetailFragment() {}
	
    public Modello getModello() {
		return modello;
	}
    
	/**
	 * Call before the fragment starts; onStart builds the image folder path from this model's id.
	 */
	public void setModello(Modello _modello) {
		this.modello = _modello;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_fragment, container, false);
        return view;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // setHasOptionsMenu makes the fragment receive onCreateOptionsMenu, where its own close
	    // menu replaces the current items.
	    getActivity().invalidateOptionsMenu();
	    setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// [START screen_view_hit]
        Tracker t = ((MainActivity) getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
        // One screen view named "Detail" is reported each time onStart runs.
        t.setScreenName("Detail");
        t.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
	    
        try { 
	        //leggiamo il testo e le immagini dal modello    
			SharedPreferences prefs = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
			String lingua = prefs.getString("lingua", "");
			
			// All text is keyed by the language code stored under "lingua". If any lookup throws,
			// the catch logs it and skips everything after it in this block, so the views may stay
			// unstyled and pathList keeps its earlier value.
			String title = modello.getTitle().getString(lingua);
			String subtitle = modello.getSubTitle().getString(lingua);
			String text = modello.getText().getString(lingua);
				
			TextView text_title = (TextView) view.findViewById(R.id.text_title);
			// Each view gets a typeface loaded from assets; a missing asset throws into the catch
			// below, leaving later views unset.
			text_title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"));
			text_title.setTextColor(getResources().getColor(R.color.tutorial_background));
			// Phone sizes are title 22, subtitle 20 and body 16 sp; the tablet branch below
			// overrides them.
			text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			text_title.setText(title);
						
			TextView text_subtitle = (TextView) view.findViewById(R.id.text_subtitle);
			text_subtitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"));
			text_subtitle.setTextColor(getResources().getColor(R.color.light_gray));
			text_subtitle.setText(subtitle);
			text_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			
			TextView text_product = (TextView) view.findViewById(R.id.text_product);
			text_product.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf"));
			text_product.setTextColor(getResources().getColor(R.color.dark_gray));
			// Only two HTML fragments are converted; "A<br>B&nbsp;C" becomes "A", a newline, then
			// "B C", and any other tags stay as literal text.
			text_product.setText(text.replace("<br>", "\n").replace("&nbsp;", " "));
			text_product.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Lets the TextView scroll its own content when the body is taller than the view.
			text_product.setMovementMethod(new ScrollingMovementMethod());
				
			// On large screens the title becomes 24 and the body 18 sp; the subtitle stays at 20.
			if(isTablet(getActivity())) {
				text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				text_subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				text_product.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
      
            pathList = modello.getImages();
      
        } catch(Exception e) {
        	e.printStackTrace();
        }
                   
        //Settiamo il percorso
        File root = new File(getActivity().getFilesDir().getAbsolutePath());
        
        // Images live under filesDir/modelli/<model id>/images; the click listener rebuilds the
        // same path for ImageDetail.
        File documents = new File(root, "modelli");
        File folder_modelli = new File(documents, modello.getId_modello());
        
        //cartella immagini
		File folder_images = new File(folder_modelli, "images");
        
        //Controlla se esiste la cartella, altrimenti la crea.
        
		if (!folder_images.exists()) {
			// mkdirs creates any missing parent folders too, so a model seen for the first time
			// gets an empty folder and an empty pager.
			folder_images.mkdirs();		
		}
		
		// A new adapter is built on each start; its count comes from loadedImagesList, which is
		// refilled below.
		pageradapter = new ImagePagerAdapter();
		File[] files = folder_images.listFiles();
		// A restart lists the folder again, so the earlier paths are dropped first.
		loadedImagesList.clear();
		// File ordering compares path names as text, so "img10.jpg" comes before "img2.jpg" and
		// the pages follow that order.
		Arrays.sort(files);
		for (File file : files) {
			// Subfolders are skipped; only plain files become pages.
			if (file.isFile()) {
				pageradapter.addPhoto(file.getAbsolutePath());
			}
		}
        
		viewpager = (ViewPager) view.findViewById(R.id.pager);
		// All photos are added before setAdapter because addPhoto does not notify the adapter of
		// changes.
		viewpager.setOnPageChangeListener(this);
		viewpager.setAdapter(pageradapter);
		// Opens on the first image; the highlight for position 0 is set separately at the end of
		// this method.
		viewpager.setCurrentItem(0);
		
		bianco = (TextView) view.findViewById(R.id.TextView_white);
		bronzo = (TextView) view.findViewById(R.id.TextView_bronzo);
		marrone = (TextView) view.findViewById(R.id.TextView_marrone);
		nero = (TextView) view.findViewById(R.id.textView_nero);
		
		l_bianco = (LinearLayout) view.findViewById(R.id.l_bianco);
		l_bronzo = (LinearLayout) view.findViewById(R.id.l_bronzo);
		l_marrone = (LinearLayout) view.findViewById(R.id.l_marrone);
		l_nero = (LinearLayout) view.findViewById(R.id.l_nero);
		
		// Marks the first colour row as selected to match page 0; the other rows keep their layout
		// backgrounds until a page is selected.
		l_bianco.setBackground(getResources().getDrawable(R.drawable.layout_border));
	}
	
	/**
	 * Masks the size bits out of screenLayout; the size constants rise with screen size, so this
	 * is true for large and xlarge screens.
	 */
	public static boolean isTablet(Context context) 
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * As an inner class it reads the fragment's image list, bitmap cache, model and pager
	 * directly.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		
		/**
		 * Appends to the fragment's list without notifying the pager, so calls must come before
		 * the adapter is attached.
		 */
		public void addPhoto (String photo)
        {
             loadedImagesList.add(photo);
        }
		 
        /**
         * The pager's page count is the number of image files found in onStart.
         */
        @Override
        public int getCount() { return loadedImagesList.size(); }
     
        @Override
		 public Object instantiateItem(ViewGroup container, final int position) {
              ImageView imageView = new ImageView(getActivity());
              
              //Viene settata la dimensione del bitmap
              BitmapFactory.Options options = new BitmapFactory.Options();
              
              // A sample size of 2 decodes at half width and half height: a 2000x1500 file becomes
              // a 1000x750 bitmap, a quarter of the pixels.
              options.inSampleSize=2;
              String path = loadedImagesList.get(position);
              
              if (bitmapList.get(position)==null) {
                  // decodeFile returns null when the file cannot be decoded, which leaves this
                  // page's ImageView empty.
                  bitmap = BitmapFactory.decodeFile(path, options);
                }
                else {
                 bitmap = bitmapList.get(position);
                }
             
              imageView.setImageBitmap(bitmap);
              // The listener captures the final position, so each page opens the detail view at
              // its own index.
              imageView.setOnClickListener(new View.OnClickListener() 
         {
           @Override
           public void onClick(View v) {
               
         	  // Rebuilds the image folder path exactly as onStart does, so ImageDetail receives
         	  // the folder this pager listed.
         	  File root = new File(getActivity().getFilesDir().getAbsolutePath());
        	  
        	  File documents = new File(root, "modelli");
        	  File folder_modelli = new File(documents, modello.getId_modello());
        	  File folder_images = new File(folder_modelli, "images");
               
        	  Bundle b = new Bundle();
              // position is this page's index in the sorted listing held in loadedImagesList.
              b.putInt("position", position);
              b.putString("path", folder_images.getAbsoluteFile().toString());
              
              FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
              Fragment fragment = new ImageDetail();
              
              //Set Fragments Arguments
              fragment.setArguments(b);
              
              // The detail is added on top of the current content rather than replacing it, and
              // its back-stack entry lets Back return to this gallery; commitAllowingStateLoss
              // lets the commit go ahead even after the activity has saved its state.
              fragmentManager.beginTransaction()
                      .add(R.id.container,fragment, "gallery_detail")
                      .addToBackStack("gallery")
                      .commitAllowingStateLoss();

		      // Runs the pending add now instead of on a later pass of the main thread.
		      fragmentManager.executePendingTransactions();
		             
           }
          });
              currentPath = loadedImagesList.get(position);
              // The pager is the container, so the view added here is the one destroyItem removes.
              container.addView(imageView);
              return imageView;
		 }
  
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
             // The container given here is the pager itself, so removing the view from viewpager
             // removes this page.
             viewpager.removeView((View)object);
        }
  
        @Override
        public boolean isViewFromObject(View view, Object object) {
             // Each page's key object is its ImageView, so a view matches only the object returned
             // for it.
             return view == object;
        }
  }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops any items already in the menu, so only the close action is shown.
		menu.clear();
		inflater.inflate(R.menu.close_fragment, menu);
	}

	@Override
public boolean onOptionsItemSelected(MenuItem item) {

    // You only need to handle the messages you have created
    // menu items for.
    switch (item.getItemId()) {
        case R.id.close:
        		FragmentManager fragmentManager = getFragmentManager();
        		// Pops the top back-stack entry synchronously, which removes this detail fragment
        		// when it was added with addToBackStack.
        		fragmentManager.popBackStackImmediate();
                return true;
	    default:
	        return super.onOptionsItemSelected(item);
	}
	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onPause() {
	    super.onPause();
	}
	
	public void onStop() {
	    super.onStop();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if(bianco==null)
			Log.d("nullo", "");
		else
			Log.d("esiste", "");
		
		// All four labels are hidden first, then one is shown; for position 4 or higher all stay
		// hidden and the row borders keep their previous state.
		bianco.setVisibility(View.INVISIBLE);
		marrone.setVisibility(View.INVISIBLE);
		bronzo.setVisibility(View.INVISIBLE);
		nero.setVisibility(View.INVISIBLE);
		
		// Each branch gives the bordered drawable to one row and the transparent drawable to the
		// other three.
		if(position==0) {
			bianco.setVisibility(View.VISIBLE);
			l_bianco.setBackground(getResources().getDrawable(R.drawable.layout_border));
			l_bronzo.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_marrone.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_nero.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
		}
		if(position==1) {
			bronzo.setVisibility(View.VISIBLE);
			l_bianco.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_bronzo.setBackground(getResources().getDrawable(R.drawable.layout_border));
			l_marrone.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_nero.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
		}
		if(position==2) {
			marrone.setVisibility(View.VISIBLE);
			l_bianco.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_bronzo.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_marrone.setBackground(getResources().getDrawable(R.drawable.layout_border));
			l_nero.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
		}
		if(position==3) {
			nero.setVisibility(View.VISIBLE);
			l_bianco.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_bronzo.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_marrone.setBackground(getResources().getDrawable(R.drawable.layout_border_transparent));
			l_nero.setBackground(getResources().getDrawable(R.drawable.layout_border));
		}
		
	}
}
