/*
 * Runs the content update screen. It fetches a small JSON descriptor and compares its "data" value
 * with the one saved in SharedPreferences. If they match, it moves on to the next fragment;
 * otherwise it downloads the full catalogue. CheckForUpdateTask does the check. ProgressTask
 * parses the catalogue into the shared modelli list and rebuilds the on-disk "modelli" tree.
 * DownloadProgressTask instances then fetch each model's files into per-model subfolders, and each
 * one that finishes moves the queue on. The fields progress and total, SpinnerView and the label
 * show progress. When progress reaches the stored file count, the descriptor's sections are saved
 * to preferences and the settings or main fragment is added. fromMenu must be set before onStart
 * runs.
 */
package com.zensalio.distinta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFragment extends Fragment {
	/**
	 * Descriptor fetched by CheckForUpdateTask; its "data" value decides whether a full download
	 * is needed.
	 */
	private static String update_url = "http://app-server.example/public/App/update.json";
	/**
	 * Catalogue fetched and parsed by ProgressTask into one Modello per entry.
	 */
	private static String url = "http://app-server.example/public/App/data.json";
	/**
	 * File count summed per model in ProgressTask.onPostExecute, then copied into
	 * ProgressTask.tot. DownloadProgressTask later adds byte counts to it as well, and SpinnerView
	 * only tests whether it is above zero.
	 */
	int total = 0;
	/**
	 * Raised by one for every finished DownloadProgressTask, failed or not. It is compared with
	 * ProgressTask.getTot() to detect the end, and scaled to a percentage and to degrees for the
	 * spinner.
	 */
	int progress = 0;
	// Set by a download that fails, so the update is not stored as done.
	boolean failed = false;
	
	/**
	 * Set to the hosting activity by each DownloadProgressTask constructor and read in
	 * doInBackground to reach the files directory.
	 */
	Context context;

	SpinnerView spinner;
	View view;
	
	/**
	 * Used as a queue. Downloads are always started for index 0, and each finished download
	 * removes the head.
	 */
	ArrayList<Modello> modelli;
	/**
	 * Boxed Boolean that onStart unboxes, so it must be set before the fragment starts. True
	 * starts the check at once; false plays the splash fade first.
	 */
	Boolean fromMenu;

	TextView txt;
	CheckForUpdateTask check;
	/**
	 * Value read from the descriptor's entries, where the last one wins. It is compared with the
	 * "update_data" preference and saved as its new value after a download with no failure.
	 */
	String data = "";
	
	/**
	 * Kept so every DownloadProgressTask can read the file count through getTot().
	 */
	ProgressTask progressTask;
	
	/**
	 * Sections read by CheckForUpdateTask and written to preferences, each as its JSON text, once
	 * all downloads have finished.
	 */
	JSONObject mail;
	JSONObject help;
	JSONObject pagina;
	JSONObject tutorial;
	JSONObject label_menu;
	JSONObject label_varie;
	JSONObject track_id;
	JSONObject marker_mode;
	
	public void setFromMenu(Boolean value) {
		this.fromMenu = value;
	}
	
	public Boolean getFromMenu() {
		return this.fromMenu ;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// The root view is kept because onStart looks up children in it and SpinnerView centres
		// its ring on its size.
		view = inflater.inflate(R.layout.fragment_update, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.tutorial_background));
		return view;
    }
	
	/**
	 * Asks for an options menu; onCreateOptionsMenu then clears it, so no items show on this
	 * screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu () ;
        setHasOptionsMenu(true);
	}
	
	/**
	 * Keeps the screen on while downloads run. The spinner field stays null on the splash path
	 * until the fade ends.
	 */
	public void onStart() {
		super.onStart();
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		modelli = new ArrayList<Modello>();
		
		txt = (TextView) view.findViewById(R.id.textView1);
		txt.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"RobotoCondensed-Bold.ttf"));
		txt.setTextColor(getResources().getColor(R.color.white));

		final ImageView img = (ImageView) view.findViewById(R.id.img);
		

		// From the menu: check at once, add the spinner, hide the splash image and enable the Up
		// button and gestures. Otherwise the splash shows first and the check waits for the fade.
		if(fromMenu) {	
			check = new CheckForUpdateTask();
			check.execute();
			
			spinner = new SpinnerView(getActivity());
			spinner.setRotation(-90);
			FrameLayout l = (FrameLayout) view.findViewById(R.id.l);	 
			l.addView(spinner);
			
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((MainActivity)getActivity()).enableGesture();
			img.setVisibility(View.INVISIBLE);
		} else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((MainActivity)getActivity()).disableGesture();
			img.setVisibility(View.VISIBLE);
			
			
			Animation fadeOut = new AlphaAnimation(1, 0);
	        
		     fadeOut.setInterpolator(new AccelerateInterpolator());
		     
		    // Fade starts after 4000 ms and lasts 3000 ms, so the update check begins about 7
		    // seconds after the image is first drawn.
		    fadeOut.setStartOffset(4000);
	        fadeOut.setDuration(3000);

	         // once the splash image has faded out, start the update check
	         fadeOut.setAnimationListener(new Animation.AnimationListener(){
	             // Only here, on the splash path, are the check task and the spinner created, so
	             // nothing is fetched before the fade completes.
	             public void onAnimationEnd(Animation animation) {
	                 img.setVisibility(View.INVISIBLE);
	        		 check = new CheckForUpdateTask();
	     			 check.execute();
	     			 
	     			 		
	     			txt.setVisibility(View.VISIBLE);
	     			spinner = new SpinnerView(getActivity());
		     		spinner.setRotation(-90);
		     		FrameLayout l = (FrameLayout) view.findViewById(R.id.l);	 
		     		l.addView(spinner);	
	     			 
	             }

	             public void onAnimationRepeat(Animation animation) {
	                
	             }

	             public void onAnimationStart(Animation animation) {
	            	
	             }

	         });
	         
	         AnimationSet animation = new AnimationSet(false);
	         animation.addAnimation(fadeOut);
	        	         	
	         // setAnimation does not start the animation immediately; it runs when the image is
	         // next drawn.
	         img.setAnimation(animation);
		}
	}

	/**
	 * Masking screenLayout leaves only the size class; LARGE and XLARGE both pass the >= test.
	 */
	public static boolean isTablet(Context context){
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Takes the text after the last '/' and, when a '?' comes after that slash, stops before it.
	 * Example: "/m/a/front.png?v=2" gives "front.png". With no slash, lastIndex is -1 and the text
	 * starts at index 0.
	 */
	public String getFileName(String in) {
		String filename;
		int lastIndex = in.lastIndexOf("/");
        int lastQueryIndex = in.lastIndexOf("?");
        if (lastQueryIndex > lastIndex) {
            filename = in.substring(lastIndex + 1, lastQueryIndex);
        } else {
            filename = in.substring(lastIndex + 1);
        }
        
        return filename;
	}
	
	/**
	 * Same split as getFileName, then keeps what follows the last '.'. Example:
	 * "/m/tex/wood.jpg?v=3" gives "jpg". With no dot, the whole file name is returned, so
	 * "/m/readme" gives "readme".
	 */
	public String getFileExtension(String url) {
		String filename;
		int lastIndex = url.lastIndexOf("/");
        int lastQueryIndex = url.lastIndexOf("?");
        if (lastQueryIndex > lastIndex) {
            filename = url.substring(lastIndex + 1, lastQueryIndex);
        } else {
            filename = url.substring(lastIndex + 1);
        }

        if (filename.contains(".")){
            filename = filename.substring(filename.lastIndexOf(".") +1);
        }
        return filename;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and links, and appends a separator to the base.
	 * So "/f/modelli2/x" does not match base "/f/modelli", and the base itself does not count as
	 * inside. An IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds files/modelli/<id>/{images,textures,icona} for every model in modelli, so it must run
	 * after the catalogue is parsed and before downloads start. mkdir creates one level only,
	 * which works because each parent is created first.
	 */
	public void createFileSystem() {
		File f = new File(this.getActivity().getFilesDir().getAbsolutePath());

		File modelliFolder = new File(f,"modelli");
		if (!modelliFolder.exists()) {
			modelliFolder.mkdir();
		}
		
		for(int i=0;i<modelli.size();i++) {
			Modello mod = modelli.get(i);
			
			File model = new File(modelliFolder, mod.getId_modello());
			// An id that would resolve outside the modelli folder gets no folders; its downloads
			// then fail the same path check.
			if(!isInsideFolder(modelliFolder, model)) {
				continue;
			}
			if(!model.exists()) {
				model.mkdir();
			}
			
			File immagini = new File(model,"images");
			if(!immagini.exists()) {
				immagini.mkdir();
			}

			File textures = new File(model,"textures");
			if(!textures.exists()) {
				textures.mkdir();
			}
			
			File icona = new File(model,"icona");
			if(!icona.exists()) {
				icona.mkdir();
			}
		}
	}
		  
	/**
	 * Deletes children depth-first, then the folder itself, and returns only the result of that
	 * last delete. A path that does not exist returns false, because File.delete fails on it. A
	 * path whose listFiles() is null returns true without deleting anything.
	 */
	public static boolean deleteDirectory(File path) {
	    if(path.exists()) {
	      File[] files = path.listFiles();
	      if (files == null) {
	          return true;
	      }
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    }
	    return( path.delete() );
	  }

	/**
	 * menu.clear() empties the shared options menu, so items added elsewhere are hidden too while
	 * this fragment builds the menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	  
    /**
     * Checks whether the saved content version matches the server's. doInBackground fetches the
     * descriptor, caches it in files/data/update.json and fills the outer section fields.
     * onPostExecute picks the next step.
     */
    private class CheckForUpdateTask extends AsyncTask<String, Void, String> {
        public CheckForUpdateTask() {
            super();
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String data) {
        	SharedPreferences sharedPref = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
        	// Falls back to "" when no update has been saved yet.
        	String verify = sharedPref.getString("update_data","");
        	
        	// Here data is the value returned by doInBackground, not the field. The test ignores
        	// case, so "A1" and "a1" count as the same version. A null value makes
        	// equalsIgnoreCase return false, so the download path is taken.
        	if(verify.equalsIgnoreCase(data)) {
        		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment retained = new MetaioFragment();
                // commitAllowingStateLoss lets the transaction go through even if the activity has
                // already saved its state. executePendingTransactions applies it at once.
                fragmentManager.beginTransaction().add(R.id.container, retained).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
        	} else {       		
            	progressTask = new ProgressTask();
            	progressTask.execute();
        	}
        }    
        
        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();		
    		JSONArray json = jParser.getJSONFromUrl(update_url);
    		
    		String jsonString = json.toString();
    		// getBytes uses the platform default charset to encode the cached copy.
    		byte[] jsonBytes = jsonString.getBytes();
    		
    		File f = new File(UpdateFragment.this.getActivity().getFilesDir().getAbsolutePath());

    		File dataFolder = new File(f,"data");
    		if (!dataFolder.exists()) {
    			dataFolder.mkdir();
    		}
    		
    		File resFile = new File(dataFolder,"update.json");
	          
            try {
            	// A failed write is only printed; parsing goes on from the in-memory array.
            	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resFile));
                bos.write(jsonBytes);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            }catch (IOException ioException) {
                ioException.printStackTrace();
            }finally{
                System.gc();
            }
    		
    		JSONObject c;
    		// Every entry overwrites the same fields, so the last entry's values win. A missing
    		// key throws and skips the rest of that entry, leaving the fields read before it in
    		// place.
    		for(int i=0; i < json.length(); i++) {
    			try {
    	            c = json.getJSONObject(i);
    	            data = c.getString("data");
    	            mail = c.getJSONObject("mail");
    	            help = c.getJSONObject("help");
    	            pagina = c.getJSONObject("pagina");
    	            tutorial = c.getJSONObject("tutorial");
    	            label_menu = c.getJSONObject("label_menu");
    	            label_varie = c.getJSONObject("label_varie");
    	            marker_mode = c.getJSONObject("marker_mode");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    	    }
    		
    		return data;	
        }
    }
	  



    /**
     * Downloads and caches the catalogue (files/data/data.json), then turns each entry into a
     * Modello. onPostExecute rebuilds the folder tree, counts the files and starts the downloads
     * of the first model.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {
    	/**
    	 * Copy of the outer total taken once in onPostExecute. Later byte counts added to total do
    	 * not change it, so it stays the target for progress.
    	 */
    	int tot = 0;
    	
    	public int getTot() {
			return tot;
		}

		public void setTot(int tot) {
			this.tot = tot;
		}

		public ProgressTask() {
            super();
        }

        protected void onPreExecute() {
        	// Runs on the main thread before doInBackground, so the list is empty when parsing
        	// starts. AsyncTask runs onPostExecute only after doInBackground returns.
        	modelli = new ArrayList<Modello>();
        }
        
        
        protected Boolean doInBackground(String... args) {
            JSONParser jParser = new JSONParser();		
    		JSONArray json = jParser.getJSONFromUrl(url);
    		
    		String jsonString = json.toString();
    		byte[] jsonBytes = jsonString.getBytes();
    		
    		File f = new File(getActivity().getFilesDir().getAbsolutePath());

    		File dataFolder = new File(f,"data");
    		if (!dataFolder.exists()) {
    			dataFolder.mkdir();
    		}
    		
    		File resFile = new File(dataFolder,"data.json");
	          
            try {
            	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resFile));
                bos.write(jsonBytes);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            }catch (IOException ioException) {
                ioException.printStackTrace();
            }finally{
                System.gc();
            }
            
            JSONObject c;
    		for(int i=0; i < json.length(); i++) {
    			try {
    	            c = json.getJSONObject(i);
    	            
    	            Modello mod = new Modello();
    	            mod.setId_modello(c.getString("id"),getActivity());
    	          
    	            mod.setName(c.getJSONObject("name"));
		            mod.setTitle(c.getJSONObject("title"));
		            mod.setSubTitle(c.getJSONObject("subtitle"));
		            mod.setText(c.getJSONObject("text"));
		            
    	            
    	            mod.setModello(c.getString("modello"));
    	            mod.setIconaActive(c.getString("icona_active"), getActivity()); 
    	            mod.setIconaUnActive(c.getString("icona_unactive"), getActivity()); 
    	            mod.setIconaSagoma(c.getString("icona_sagoma"), getActivity());
    	            mod.setScale(c.getString("scala")); 
    	            mod.setScaleOmbra(c.getString("scala_ombra")); 
    	            mod.setOmbra(c.getString("ombra"), getActivity());
    	            
    	            ArrayList<HashMap<String, String>> arrayImages = new ArrayList<HashMap<String, String>>();
    	            // Every image and texture item needs "name" and "file"; one missing key throws
    	            // and drops the whole model, because modelli.add comes last.
    	            JSONArray array = c.getJSONArray("images");
    	    			
    	            for ( int j = 0; j < array.length(); j++) {                  
    	            	JSONObject obj = array.getJSONObject(j);
    	            	HashMap<String, String> hash = new HashMap<String, String>();
    	            	hash.put("name", obj.getString("name"));
    	            	hash.put("file", obj.getString("file"));
    	                arrayImages.add(hash);
    	                } 
    	            mod.setImages(arrayImages,getActivity());

    	            
    	            ArrayList<HashMap<String, String>> arrayTextures = new ArrayList<HashMap<String, String>>();
    	            array = c.getJSONArray("textures");
    	    			
    	            for ( int j = 0; j < array.length(); j++) {                  
    	            	JSONObject obj = array.getJSONObject(j);
    	            	HashMap<String, String> hash = new HashMap<String, String>();
    	            	hash.put("name", obj.getString("name"));
    	            	hash.put("file", obj.getString("file"));
    	                arrayTextures.add(hash);
    	            } 
    	             mod.setTextures(arrayTextures,getActivity()); 
    	            
                 // Only entries that parsed without a JSONException reach the queue.
                 modelli.add(mod);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    	    }

    		// The result is always null; onPostExecute does not use it.
    		return null;
		}
        
         protected void onPostExecute(Boolean exists) {
        	 File f = getActivity().getFilesDir().getAbsoluteFile();
        	 File file = new File(f, "modelli");
        	 // createFileSystem runs only when deleteDirectory reports true for the old tree.
        	 if(deleteDirectory(file)) {
        		 createFileSystem();
        	 }
        	 
        	 int i;
        	 // Each model counts five fixed files plus its images and textures. Example: two
        	 // models with 3 images and 1 texture each give 2 × (5 + 3 + 1) = 18.
        	 for(i=0; i< modelli.size(); i++) {
        		 Modello m = modelli.get(i);
        		 total++;//modello fbx
        		 total++;//icona active
        		 total++;//icona unactive
        		 total++;//icona sagoma
        		 total++;//ombra
        		 total+=m.getImages().size();//images;
        		 total+=m.getTextures().size();//textures;
        	 }
        	 
        	 setTot(total);

        	 // Only the first model's files are started here; later models are started from
        	 // DownloadProgressTask.onPostExecute.
        	 if(modelli.size() > 0) {
        		 
        		 Modello obj = modelli.get(0);
 			
        		 try {
 					// The model file is named after the id, and type "modello" places it directly
 					// in the model's folder. The icons and the ombra file go into "icona" under
 					// fixed names. Each try covers one start, so one failure does not stop the
 					// others.
 					DownloadProgressTask download = new DownloadProgressTask(obj.getModello(),obj.getId_modello(),obj.getId_modello(),"modello");
 					download.execute();
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}
 				
 				try {
 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaActive(),"icona_active",obj.getId_modello(),"icona");
 					download.execute();
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

 				try {
 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaUnActive(),"icona_unactive",obj.getId_modello(),"icona");
 					download.execute();
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

 				try {
 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaSagoma(),"icona_sagoma",obj.getId_modello(),"icona");
 					download.execute();
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

 				try {
 					DownloadProgressTask download = new DownloadProgressTask(obj.getOmbra(),"ombra",obj.getId_modello(),"icona");
 					download.execute();
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

 				try {
 					ArrayList<HashMap<String, String>> array = obj.getImages();
 					for ( i = 0; i < array.size(); i++ ) {
 						HashMap<String, String> c = array.get(i);

 						DownloadProgressTask download = new DownloadProgressTask(c.get("file"),c.get("name"),obj.getId_modello(),"images");
 						download.execute();
 					}

 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

 				try {
 					ArrayList<HashMap<String, String>> array = obj.getTextures();
 					for ( i = 0; i < array.size(); i++ ) {
 						HashMap<String, String> c = array.get(i);

 						DownloadProgressTask download = new DownloadProgressTask(c.get("file"),c.get("name"),obj.getId_modello(),"textures");
 						download.execute();
 					}
 				} catch (Exception e) {
 					Log.d("Exception",": "+e.getMessage());
 				}

             } else {
            	 // With an empty catalogue nothing is downloaded, and the screen stays on the
            	 // spinner.
            	 Log.d("Errore", "Error");
             }
		}
    }
    
    /**
     * Downloads one file from the server base plus a relative path into files/modelli/<id>, or
     * into its <type> subfolder, naming it <name>.<extension of the URL>. For "images", it also
     * queues a JPEG copy.
     */
    private class DownloadProgressTask extends AsyncTask<String, Void, Boolean> {
		
		private String obj_id = "";
		private String obj_type = "";
		private String obj_imageName = "";
		private String urlString =  "";
		private URL urlFile = null;
		
		public DownloadProgressTask(String my_url,String my_name,String my_id,String my_type) {
			context = UpdateFragment.this.getActivity();
			obj_id = my_id;
			obj_type = my_type;
			obj_imageName = my_name;
			// my_url is appended right after the host, so it must begin with "/" to form a valid
			// URL.
			urlString = "http://app-server.example" + my_url;
			Log.d("url",urlString);
		}

		protected void onPreExecute() {

		}


		
		/**
		 * Runs after every download, since doInBackground catches all exceptions. It removes the
		 * head of modelli, counts one finished file and, while models remain, starts the new
		 * head's whole batch. Example with models A and B: the first of A's files to finish
		 * removes A and starts B; the next one removes B. Later completions find the queue empty
		 * and update the progress.
		 */
		protected void onPostExecute(Boolean exists) {
			
			if(modelli.size() > 0){
				modelli.remove(0);
			}
	         
			     progress++;
	             if(modelli.size() > 0) {
	     			 
	     			// Same start-up sequence as ProgressTask.onPostExecute, applied to the new
	     			// head of the queue.
	     			Modello obj = modelli.get(0);
	     			
	     			try {
	 					DownloadProgressTask download = new DownloadProgressTask(obj.getModello(),obj.getId_modello(),obj.getId_modello(),"modello");
	 					download.execute();
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}
	 				
	 				try {
	 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaActive(),"icona_active",obj.getId_modello(),"icona");
	 					download.execute();
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}

	 				try {
	 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaUnActive(),"icona_unactive",obj.getId_modello(),"icona");
	 					download.execute();
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}

	 				try {
	 					DownloadProgressTask download = new DownloadProgressTask(obj.getIconaSagoma(),"icona_sagoma",obj.getId_modello(),"icona");
	 					download.execute();
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}

	 				try {
	 					DownloadProgressTask download = new DownloadProgressTask(obj.getOmbra(),"ombra",obj.getId_modello(),"icona");
	 					download.execute();
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}

	 				try {
	 					ArrayList<HashMap<String, String>> array = obj.getImages();
	 					for ( int i = 0; i < array.size(); i++ ) {
	 						HashMap<String, String> c = array.get(i);

	 						DownloadProgressTask download = new DownloadProgressTask(c.get("file"),c.get("name"),obj.getId_modello(),"images");
	 						download.execute();
	 					}

	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}

	 				try {
	 					ArrayList<HashMap<String, String>> array = obj.getTextures();
	 					for ( int i = 0; i < array.size(); i++ ) {
	 						HashMap<String, String> c = array.get(i);

	 						DownloadProgressTask download = new DownloadProgressTask(c.get("file"),c.get("name"),obj.getId_modello(),"textures");
	 						download.execute();
	 					}
	 				} catch (Exception e) {
	 					Log.d("Exception",": "+e.getMessage());
	 				}
	             } else {
					// Example: tot 18 and progress 9 give "LOADING 50%" and 9 × 360 / 18 = 180
					// degrees. tot is at least 5 here, because a download only starts when a model
					// exists and each model adds five files.
					txt.setText("LOADING "+(progress*100)/progressTask.getTot()+"%");
					spinner.setProgress(progress*360/progressTask.getTot());
					// postInvalidate schedules a redraw, and onDraw then reads the new progress.
					spinner.postInvalidate();
			
					// Needs exact equality, so the final step runs only when the finished count
					// equals tot.
					if(progressTask.getTot()==progress) {
						SharedPreferences sharedPref = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
				        // update_data is saved only when no download failed. After a failure the
				        // next check sees a different value and runs the full update again. The
				        // sections below are saved either way.
				        if(!failed) {
				        	sharedPref.edit().putString("update_data", data).commit();
				        }
				        sharedPref.edit().putString("pagina", pagina.toString()).commit();
				        sharedPref.edit().putString("help", help.toString()).commit();
				        sharedPref.edit().putString("tutorial", tutorial.toString()).commit();
				        sharedPref.edit().putString("label_menu", label_menu.toString()).commit();
				        sharedPref.edit().putString("label_varie", label_varie.toString()).commit();
				        sharedPref.edit().putString("mail", mail.toString()).commit();
				        sharedPref.edit().putString("marker_mode", marker_mode.toString()).commit();
				        
						// firstrun defaults to true when absent, which leads to SettingFragment;
						// otherwise the main fragment is added with the Up button enabled.
						if(sharedPref.getBoolean("firstrun", true)) {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			                Fragment retained = new SettingFragment();
			                fragmentManager.beginTransaction().add(R.id.container, retained).commitAllowingStateLoss();
			                fragmentManager.executePendingTransactions();
						} else {
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			                Fragment retained = new MetaioFragment();
			                fragmentManager.beginTransaction().add(R.id.container, retained).commitAllowingStateLoss();
			                fragmentManager.executePendingTransactions();
			                ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
						}
					}
	             }
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				
				urlFile = new URL(urlString);
				URLConnection connection = urlFile.openConnection();
				connection.connect();			
		        InputStream input = new BufferedInputStream(urlFile.openStream(), 10240);
		        // Reads in 1 KB chunks through a 10 KB buffered stream.
		        byte data[] = new byte[1024];

		        File f = new File(context.getFilesDir().getAbsolutePath());
				File modelliFolder = new File(f, "modelli");
				
				File targetFolder = new File(modelliFolder,obj_id);
				// Every caller passes string literals for the type. "modello" files land directly
				// in the model folder; other types go into the subfolder of the same name made by
				// createFileSystem.
				if(obj_type != "modello") {
					targetFolder = new File(targetFolder,obj_type);
				}
				
				File target = null;
				String filename = "";
		        if(obj_imageName != null) {
		        	// Example: name "front" and URL "/m/img/front_01.jpg?v=3" give "front.jpg".
		        	filename = obj_imageName + "." + getFileExtension(urlString);
		        	target = new File(targetFolder, filename);
		        } else {
		        	filename = getFileName(url) + "."+ getFileExtension(urlString);
		        	target = new File(targetFolder, filename);
		        }
		        
		        // The name comes from catalogue data, so the resolved target must stay under
		        // modelli. Otherwise an IOException is thrown before anything is written, and the
		        // catch below marks the update as failed.
		        if(!isInsideFolder(modelliFolder, target)) {
		        	input.close();
		        	throw new IOException("Invalid file path: " + filename);
		        }
		        
		        // Throws if the target folder does not exist. FileOutputStream then truncates any
		        // existing file with the same name.
		        target.createNewFile();
		        
				FileOutputStream fos = new FileOutputStream(target);
		        
				int count = 0;
				
				while ((count = input.read(data)) != -1) {
					// Adds byte counts to the outer total. The completion test uses tot, which was
					// copied earlier, so this only keeps total above zero for SpinnerView.
					total += count;					
					fos.write(data, 0, count);
				}
				
		        fos.flush();
		        fos.close();
		        input.close();
				
				// Images also get a JPEG copy in a "thumb" folder beside them, under the same file
				// name.
				if(obj_type == "images") {
					 
			         File folder = new File(targetFolder,"thumb");
			         
			         PhotoBitmapTask resizing = new PhotoBitmapTask();
					 resizing.execute(target.getAbsolutePath(),folder.getAbsolutePath(),filename);
				 }

			} catch (Exception e) {
				// Any failure (connection, path check or write) sets failed; onPostExecute still
				// counts the file as finished.
				failed = true;
				Log.e("Error: ", e.getMessage());
			}
			
			return null;
		}
    }
    
    public class PhotoBitmapTask extends AsyncTask<String, Void, String> {

		public PhotoBitmapTask() {

		}


		
		/*
		 * Params: 1) source image path, 2) output folder path, 3) output file name.
		 * Writes a JPEG copy of the source image into the output folder.
		 */
		protected String doInBackground(String... params) {
			
			// Expects three parameters: source path, output folder and output file name. mkdir
			// creates only the last level, so the images folder must already exist.
			String outputString = params[1];
			String name = params[2];
			
			File folder = new File(outputString);
			if (!folder.exists()) {
				folder.mkdir();
			}
			
			File file = new File(folder, name);
			
			// decode the image
			Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
			// Any older copy is deleted before writing. If the source cannot be decoded,
			// decodeFile returns null and the exception thrown by compress is caught and printed;
			// the task still returns "ok".
			if(file.exists())
				file.delete();
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				// JPEG quality is 40 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "ok";
		}

		protected void onPostExecute(String string) {

			super.onPostExecute(string);
		}
		
		/* Custom method to get bitmap from file */
		public Bitmap getBitmapFromFile(String filePath, int reqHeight, int reqWidth) {
			// BitmapFactory Options
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			// First pass fills only outHeight and outWidth, without allocating pixels. The second
			// pass at the end decodes using the sample size chosen from them.
			bfOptions.inJustDecodeBounds = true;

			// File object of the bitmap path string
			File file = new File(filePath);

			BitmapFactory.decodeFile(file.getPath(),bfOptions);
			bfOptions.inSampleSize = getSampleSize(bfOptions, reqHeight, reqWidth);
			bfOptions.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(file.getPath(), bfOptions);
		}
		
		/*
		 * This method calculates the sample size and returns a mutiplier that is
		 * multiplies the height and width of the image thus thus reducing the size
		 * of the bitmap image to load to the image view
		 */
		public int getSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {

			// Starts at 2, so an image already within the requested size is still decoded at half
			// size. Otherwise the larger rounded ratio is taken. Example: 1000 × 3000 against 500
			// × 500 gives ratios 2 and 6, so 6. BitmapFactory treats the value as a power-of-two
			// factor.
			int inSampleSize = 2; // default
			final int outHeight = options.outHeight;
			final int outWidth = options.outWidth;

			if (outHeight > reqHeight || outWidth > reqWidth) {
				
				// calculate the height and width ratio
				final int heightRatio = Math.round((float)outHeight / (float)reqHeight);
				final int widthRatio = Math.round((float)outWidth / (float)reqWidth);
				
				if (heightRatio > widthRatio) {
					
					inSampleSize = heightRatio;
				} else {
					
					inSampleSize = widthRatio;
				}
			}

			return inSampleSize;
		}	
	}
    
    /**
     * Draws 30 pairs of rounded squares, 12 degrees apart, on rings of 90 and 105 dp. Squares at
     * angles below progress, which is in degrees from 0 to 360, are white. The -90 rotation set in
     * onStart puts angle 0 at the top, so the ring fills clockwise from there.
     */
    public class SpinnerView extends View {
    		
    	int progress;
    	
    	Canvas viewCanvas;
    	Paint mPaint;
    	
    	public SpinnerView(Context context) {
    		super(context);
    	}
    	
    	public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

    	@SuppressLint("DrawAllocation")
		@Override
    	protected void onDraw(Canvas canvas)
    	{
    		super.onDraw(canvas);
    		
    		final float density = UpdateFragment.this.getActivity().getResources().getDisplayMetrics().density;	 
   	     	// Converts dp to pixels with a +0.5 rounding offset. At density 2 that gives radii of
   	     	// 180.5 and 210.5 px, a half-size of 12.5 px and corners of 6.5 px.
   	     	float raggio_in = 90*density + 0.5f;
   	     	float raggio_out = 105*density + 0.5f;
   	     	float deltaX = 6*density + 0.5f;
   	     	float deltaY = 6*density + 0.5f;
   	     	float raggio_elemento = 3*density + 0.5f;
    		
    		float x,y;
    		// Before any file is counted, all squares use the base colour; only this branch
    		// anti-aliases the inner ring.
    		if(total > 0) {

    			for(int i=0 ;i < 360; i = i+12) {
    				// The centre comes from the fragment's root view, not from this view.
    				int width = UpdateFragment.this.view.getWidth();
    				int height = UpdateFragment.this.view.getHeight();

    				x = (float) ((width / 2 ) + raggio_in*Math.cos(Math.toRadians(i)));
    				y = (float) ((height / 2 ) + raggio_in*Math.sin(Math.toRadians(i)));

    				Paint paint = new Paint();
    				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    				paint.setColor(getResources().getColor(R.color.tutorial_text));
    				// Example: progress 180 turns the 15 squares at 0 to 168 degrees white.
    				if(i < progress) {
    					paint.setColor(Color.WHITE);
    				}

    				// Rotating about the square's own centre aligns it with its radius. restore
    				// undoes the rotation so it does not add up across squares.
    				canvas.save(Canvas.MATRIX_SAVE_FLAG);
    				canvas.rotate(i, x, y);
    				float left = x - deltaX;
    				float top = y - deltaY;
    				float right = x + deltaX;
    				float bottom = y + deltaY;
    				canvas.drawRoundRect(new RectF(left, top, right, bottom), raggio_elemento, raggio_elemento, paint);
    				canvas.restore();

    				x = (float) ((width / 2 ) + raggio_out*Math.cos(Math.toRadians(i)));
    				y = (float) ((height / 2 ) + raggio_out*Math.sin(Math.toRadians(i)));
    				Paint paint1 = new Paint();
    				paint1.setColor(getResources().getColor(R.color.tutorial_text));
    				if(i < progress) {
    					paint1.setColor(Color.WHITE);
    				}
    				left = x - deltaX;
    				top = y - deltaY;
    				right = x + deltaX;
    				bottom = y + deltaY;

    				canvas.save(Canvas.MATRIX_SAVE_FLAG);
    				canvas.rotate(i, x, y);

    				canvas.drawRoundRect(new RectF(left, top, right, bottom), raggio_elemento, raggio_elemento, paint1);
    				canvas.restore();

    			}

    		} else {

    			for(int i=0 ;i < 360; i = i+12) {
    				int width = UpdateFragment.this.view.getWidth();
    				int height = UpdateFragment.this.view.getHeight();

    				x = (float) ((width / 2 ) + raggio_in*Math.cos(Math.toRadians(i)));
    				y = (float) ((height / 2 ) + raggio_in*Math.sin(Math.toRadians(i)));

    				Paint paint = new Paint();
    				paint.setColor(getResources().getColor(R.color.tutorial_text));
    				
    				float left = x - deltaX;
    				float top = y - deltaY;
    				float right = x + deltaX;
    				float bottom = y + deltaY;

    				canvas.save(Canvas.MATRIX_SAVE_FLAG);
    				canvas.rotate(i, x, y);
    				
    				
    				canvas.drawRoundRect(new RectF(left, top, right, bottom), raggio_elemento, raggio_elemento, paint);
    				canvas.restore();
    
    				x = (float) ((width / 2 ) + raggio_out*Math.cos(Math.toRadians(i)));
    				y = (float) ((height / 2 ) + raggio_out*Math.sin(Math.toRadians(i)));

    				Paint paint1 = new Paint();
    				paint1.setColor(getResources().getColor(R.color.tutorial_text));

    				left = x - deltaX;
    				top = y - deltaY;
    				right = x + deltaX;
    				bottom = y + deltaY;

    				canvas.save(Canvas.MATRIX_SAVE_FLAG);
    				canvas.rotate(i, x, y);

    				canvas.drawRoundRect(new RectF(left, top, right, bottom), raggio_elemento, raggio_elemento, paint1);
    				canvas.restore();

    			}
    		}
    	}
	}
}
