/*
 * Hosts a Metaio augmented-reality camera view in which the user places 3D models from modelli,
 * recolours them by switching textures, removes them, opens their details and saves branded
 * screenshots. onCreate builds the SDK, sensors, gesture handler, AREL interpreter and a
 * transparent WebView whose touch listener picks geometries. onStart loads the model list from
 * preferences, starts the camera, stacks the GL surface and the WebView in frameLayout, builds the
 * model and colour buttons and registers the SDK callback; onStop undoes the view part so onStart
 * can repeat it. When the SDK reports ready, loadContent sets the tracking configuration and
 * places the first model. Each model geometry is paired with a shadow image plane named "ombra_"
 * plus the model id, and the picked pair is kept in currentGeometry and currentGeometry_ombra,
 * which the colour, info and remove buttons act on through work queued on the GL thread with
 * mSurfaceView.queueEvent.
 */
package com.zensalio.distinta;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.metaio.sdk.ARELInterpreterAndroidJava;
import com.metaio.sdk.GestureHandlerAndroid;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.MetaioSurfaceView;
import com.metaio.sdk.SensorsComponentAndroid;
import com.metaio.sdk.jni.Camera;
import com.metaio.sdk.jni.EGESTURE_STATE;
import com.metaio.sdk.jni.ERENDER_SYSTEM;
import com.metaio.sdk.jni.ETOUCH_STATE;
import com.metaio.sdk.jni.GestureHandler;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IGestureHandlerCallback;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.MetaioSDK;
import com.metaio.sdk.jni.RenderEvent;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.Vector2di;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.Screen;
import com.metaio.tools.io.AssetsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressing NewApi silences the API-level lint check for every call in the class, such as
 * View.setBackground on the image buttons.
 */
@SuppressLint("NewApi")
public class MetaioFragment extends Fragment implements MetaioSurfaceView.Callback, View.OnTouchListener 
{
	/**
	 * Root container (R.id.layout) that receives the GL surface and the WebView in onStart; the
	 * detail and help fragments are also added into it.
	 */
	private FrameLayout frameLayout;
	/**
	 * Menus looked up in onStart: color_menu holds the info button and outline image,
	 * color_menu_inner the four colour buttons, and object_view the remove button. The WebView
	 * touch listener switches their visibility.
	 */
	LinearLayout color_menu,color_menu_inner,color_menu_out,objects_menu_out,object_view;
	LinearLayout scroll_layout;
	ScrollView scroll;
	ImageView sagomaImage,mirinoImage,helpImage;
	public Button btn_remove,btn_info,btn_screen;
	public Button btn_nero,btn_marrone,btn_argento,btn_bronzo;
	TextView textViewActive;
	/**
	 * Set in onRenderEvent when any model geometry is rendered in the current frame, then reset to
	 * false before the callback returns.
	 */
	Boolean visible=false;
	HelpFragment helpFragment=new HelpFragment();
	/**
	 * True while the help fragment is showing; onOptionsItemSelected uses it to choose between
	 * opening and closing help.
	 */
	Boolean helpVisible;
	
	private View view;
	private Activity activity;
	Modello curr_mod;
	/**
	 * Filled by loadModelli, which onStart calls only when the "firstrun" preference is false;
	 * otherwise the list stays empty. loadContent places element 0.
	 */
	ArrayList<Modello> modelli = new ArrayList<Modello>();
	Boolean showDialog=false;
	/**
	 * Language code set by loadModelli from the "lingua" preference; it selects localised names,
	 * colour references and the help title.
	 */
	String lang;
	SharedPreferences pref;

	/**
	 * Loads the native libraries once, when the class is loaded, so they exist before any SDK
	 * object is created in onCreate.
	 */
	static 
	{
		IMetaioSDKAndroid.loadNativeLibs();
	}
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public MetaioFragment() 
	{
		super();
	}
	/** GLSurfaceView */
	protected MetaioSurfaceView mSurfaceView;

	/** Metaio SDK instance */
	protected IMetaioSDKAndroid metaioSDK;
	
	/** ARELInterpreter instance */
	protected ARELInterpreterAndroidJava mARELInterpreter;

	protected Vector2di mCameraResolution;

  	protected WebView mWebView;
  	private GestureHandlerAndroid mGestureHandler;
  	protected SensorsComponentAndroid mSensors;
  	protected View mGUIView;
  	/**
  	 * Becomes true after initializeRenderer runs in onSurfaceCreated. It gates AREL updates in
  	 * onDrawFrame and is cleared again only in onDestroy, so later surfaces do not reinitialise
  	 * the renderer.
  	 */
  	protected boolean mRendererInitialized;

  	
	/**
	 * Model geometry last picked in the WebView and its shadow plane. The colour, info and remove
	 * buttons act on these; removal sets both to null on the GL thread.
	 */
	IGeometry currentGeometry,currentGeometry_ombra;
	/**
	 * alertOnScreenShot is shown when a screenshot is requested and dismissed by
	 * ResizeImage.onPostExecute once the files are written.
	 */
	AlertDialog.Builder miaAlert,builderOnScreenShot;
	AlertDialog alert,alertOnScreenShot;
  	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
  		// Only frameLayout and textViewActive are looked up here; the other views are found in
  		// onStart, after the preferences are available.
  		view=inflater.inflate(R.layout.metaio_layout, container, false);
  		frameLayout = (FrameLayout) view.findViewById(R.id.layout);
  		textViewActive=(TextView)view.findViewById(R.id.textView1);
        return view;
    }
  	@Override
    public void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // Abilita il gestore del menu ( senza richiamare questo metodo i metodi di gestione del menu non sono richiamati)
		helpVisible=false;
  		//Init of the SDK
  		metaioSDK = null;
		mSurfaceView = null;
		// Cleared so that onSurfaceCreated initialises the renderer for this instance.
		mRendererInitialized = false;
  		
  		try
  		{
  			// Create GUI view instance
  			activity=getActivity();
  			// Created now but registered with the gesture handler only in onSurfaceCreated.
  			mGestureCallback = new GestureHandlerCallback();
  			// The WebView is the transparent GUI layer: onStart lays it over the GL surface, and
  			// its touch listener below drives picking and the menus.
  			mWebView = new WebView(activity);
  			
  			// Create sensors instance
  			mSensors = new SensorsComponentAndroid(activity.getApplicationContext());
  			
  			// Create metaio SDK instance
  			metaioSDK = MetaioSDK.CreateMetaioSDKAndroid(activity, getResources().getString(R.string.metaioSDKSignature));
  			// The sensors component is registered before the gesture handler and AREL interpreter
  			// are built on top of the SDK.
  			metaioSDK.registerSensorsComponent(mSensors);
  
  			// Create gesture handler instance
  			mGestureHandler = new GestureHandlerAndroid(metaioSDK, GestureHandler.GESTURE_NONE, mWebView, mSurfaceView);
  	        
  			// Create and initialize ARELInterpreter instance
  			mARELInterpreter = new ARELInterpreterAndroidJava();
  			// The interpreter is bound to the SDK and gesture handler here; its web view is
  			// attached later in onStart through initWebView.
  			mARELInterpreter.initialize(metaioSDK, mGestureHandler);
  			
  			// Handle touches on the GUI view: pick a geometry and show its menus
  			mWebView.setOnTouchListener(new View.OnTouchListener() 
  			{
  				@Override
  				public boolean onTouch(View v, MotionEvent event) 
  				{
  					
  					// Picking happens only on ACTION_DOWN; move and up events reuse the geometry
  					// picked at the last down.
  					if (event.getActionMasked()==MotionEvent.ACTION_DOWN) 
  					{
  						Log.d("Touch","Touch");
  						try
  						{
  							// Yields the geometry under the touch point, or null when the touch
  							// lands on empty space.
  							currentGeometry=metaioSDK.getGeometryFromViewportCoordinates((int)event.getX(), (int)event.getY(), false);
  							
  							
  							if (currentGeometry!=null) 
  							{
  								// Touching a shadow plane selects its model: a name such as
  								// "ombra_12" becomes "12", and the loaded geometry with exactly
  								// that name is looked up.
  								if (currentGeometry.getName().contains("ombra")) 
  								{
  									String name=currentGeometry.getName().replace("ombra_","");
  									currentGeometry=getGeometryWithName(name);
  								}
  								// The shadow is found from the model's name. The colour buttons
  								// are refreshed and the gesture started only when this pair
  								// exists, so the menus describe the picked model.
  								currentGeometry_ombra=getGeometryWithName("ombra_"+currentGeometry.getName());
  								if (currentGeometry_ombra!=null) 
  								{
  									
	  	  							hideTextureButton(currentGeometry.getName());	
	  	  							mGestureHandler.onTouch(v, event);
		  	            			mGestureHandler.enableGestures(3);
  								}
  								
							}
  							
		           			
  						}
  						catch (Exception e) 
  						{
							// Errors are only logged; currentGeometry keeps whatever was assigned
							// before the failure.
							MetaioDebug.log(Log.ERROR, "onTouch: " + e.getMessage());
						}
		           		               			
		           				
  					}
  					// This part runs for every action. With nothing picked, the colour menu hides,
  					// and the remove row hides while any geometry is loaded and shows when none
  					// is.
  					if (currentGeometry==null) 
  					{
  						color_menu.setVisibility(View.INVISIBLE);
  						if (metaioSDK.getLoadedGeometries().size()>0) 
  						{
  							object_view.setVisibility(View.INVISIBLE);
  							btn_remove.setVisibility(View.INVISIBLE);
						}
  						else
  						{
  							object_view.setVisibility(View.VISIBLE);
  							btn_remove.setVisibility(View.VISIBLE);
  						}
  	           			
  	           			
					}
  					else
  					{
  						
  						object_view.setVisibility(View.VISIBLE);
  						color_menu.setVisibility(View.VISIBLE);
  						btn_remove.setVisibility(View.VISIBLE);
  	           			
  					}
  					btn_screen.setVisibility(View.VISIBLE);
  					// Every event on a picked geometry, including moves and ups, is passed to the
  					// gesture handler, which moves all objects in the geometry's group together.
  					if (currentGeometry!=null) 
  					{
						
  						mGestureHandler.onTouch(v, event);
		        	      mGestureHandler.enableGestures(3);
	   						  
					}
  					
  					
  					
  					// Returning true consumes the event, so the WebView's own touch handling never
  					// runs.
  					return true;
  				}
  			});
  			
   		}
  		catch (Exception e) 
  		{
  			// Creation errors are only logged; the fragment goes on with whichever objects were
  			// built before the failure.
  			MetaioDebug.log(Log.ERROR, "ARViewActivity.onCreate: failed to create or intialize metaio SDK: " + e.getMessage());
		}
  		
  		
  		
  	}
	/**
	 * Reads a localised label in two JSON layers. The preference label_cat holds an object whose
	 * entry label is itself a JSON string keyed by language, and each language holds "text". For
	 * {"remove_btn":"{\"en\":{\"text\":\"Remove\"}}"}, lang "de" falls back to "en" and returns
	 * "Remove". Any missing layer makes the result "".
	 */
	private String getLabelFor(String label_cat,String label)
	{
		// pref must already be set, which onStart does before it calls setObjectMenuButtons.
		String pagine_str=pref.getString(label_cat, "");
		String lang=pref.getString("lingua", "");
		JSONObject label_varie = new JSONObject();
		JSONObject label_send = new JSONObject();
		try {
			label_varie = new JSONObject(pagine_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String labelStr="";
		// A missing key leaves labelStr empty; parsing "" then fails, so the method ends up
		// returning "".
		try {
			labelStr=label_varie.getString(label);
		} catch (JSONException ex) {
			 
		}
		try {
			label_send=new JSONObject(labelStr);
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		try {
			// If the stored language has no entry, "en" is tried. If that also fails, label_send
			// keeps the whole object, and "text" is read from that.
			label_send=label_send.getJSONObject(lang);
		} catch (JSONException e2) {
			try {
				label_send=label_send.getJSONObject("en");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
		}
		String text="";
		try {
			text=label_send.getString("text");
		} catch (JSONException e4) {
			
			e4.printStackTrace();
		}
		return text;		
	}
  	
	/**
	 * Runs on every start, after onStop removed the previous surface, WebView and model buttons,
	 * so each start rebuilds them from scratch.
	 */
	public void onStart()
    {
       	
  		super.onStart();
  		pref = getActivity().getSharedPreferences("com.zensalio.distinta", Context.MODE_PRIVATE);
  		// The model list is loaded only once the "firstrun" flag has been set to false; before
  		// that, modelli stays empty and no model buttons are built.
  		boolean isFirstRun = pref.getBoolean("firstrun", true);
  		if (!isFirstRun) 
  		{
  			loadModelli();
  		}
  		
  		try
		{
  			// Start the camera
  			
  			// Create the surface view
  			
     		mSurfaceView=null;
     		// The camera starts before the surface is created. A new MetaioSurfaceView is built
     		// each time, because onStop removed the old one and onSurfaceDestroyed dropped the
     		// reference.
     		metaioSDK.startCamera(Camera.FACE_BACK);
     		mSurfaceView = new MetaioSurfaceView(activity);
			mSurfaceView.registerCallback(this);
         	mSurfaceView.setKeepScreenOn(true);
         	// Add the GLSurfaceView to the layout        			
         	frameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         		
         	// Move the GLSurfaceView to the top so that it's not covered by our transparent GUI view
         	mSurfaceView.setZOrderMediaOverlay(true);
         	// Added after the surface and brought to the front, so the WebView receives touches
         	// before the GL view.
         	frameLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         	mWebView.bringToFront();
      		
      		
      		mWebView.setHorizontalScrollBarEnabled(false);
    		mWebView.setVerticalScrollBarEnabled(false);
      		// Binds the AREL interpreter to this WebView and activity.
      		mARELInterpreter.initWebView(mWebView, activity);
      		
      		
      		
        	color_menu_out=(LinearLayout)view.findViewById(R.id.color_menu_out);
        	color_menu=(LinearLayout)color_menu_out.findViewById(R.id.color_menu);
        	color_menu_inner=(LinearLayout)color_menu_out.findViewById(R.id.color_menu_inner);
        	objects_menu_out=(LinearLayout)view.findViewById(R.id.objects_menu_out);
        	object_view=(LinearLayout)objects_menu_out.findViewById(R.id.object_view);
        	// In a FrameLayout, bringToFront moves a child to the end of the draw order. The menus
        	// and the crosshair are therefore drawn above the WebView added just before, and they
        	// get touches first.
        	color_menu_out.bringToFront();
        	objects_menu_out.bringToFront();
        	sagomaImage=(ImageView)color_menu.findViewById(R.id.sagoma);
        	mirinoImage =(ImageView)view.findViewById(R.id.mirino);
        	mirinoImage.bringToFront();
        	
        	scroll=(ScrollView)view.findViewById(R.id.scrollView1);
        	scroll_layout=(LinearLayout)scroll.findViewById(R.id.scroll_layout);
        	// Order matters: setObjectMenuButtons reads labels from pref, setObjectsMenuItem needs
        	// modelli and scroll_layout, and setTextureButton binds the colour buttons that
        	// hideTextureButton later shows or hides.
        	setObjectMenuButtons();
        	setObjectsMenuItem();
        	setTextureButton();
        	
        
         			        			
      		// Register callback to be informed when the SDK is ready 
		         metaioSDK.registerCallback(new IMetaioSDKCallback() 
		         {
			
		 			@Override
		 			public void onSDKReady() 
		 			{
		 				// The SDK is ready once the camera and renderer are up; only then is the
		 				// tracking configuration and first model loaded.
		 				super.onSDKReady();
		 				loadContent();
		
		 			}
		
		 			@Override
		 			public void onScreenshotImage(ImageStruct image) 
		 			{
		 				super.onScreenshotImage(image);
		 				// The bitmap goes to an AsyncTask so that drawing the logos and writing
		 				// two files happen off this callback's thread.
		 				Bitmap screenshot=image.getBitmap();
		 				Log.d("Before resize","ok");
		 				
		 				ResizeImage resize = new ResizeImage(screenshot);
		 				resize.execute();
		 				
		 				Log.d("After resize","ok");
		
		 			}	
		         	
		         	@Override
		 			public void onRenderEvent(RenderEvent renderEvent) 
		 			{
		 				visible=false;
		 				// Each frame, every model in modelli is checked; a model counts only if
		 				// its geometry is loaded and rendered.
		 				for (int i = 0; i < modelli.size(); i++) 
		 				{
			  				IGeometry g=getGeometryWithName(modelli.get(i).getId_modello());
			  				if (g!=null) 
			  				{
								if (g.getIsRendered()) 
								{
									visible=true;
								}
							}
			  			}
		 				// View changes are posted to the UI thread rather than made from this
		 				// callback, with the value taken now, since visible is reset below.
		 				final Boolean rendered=visible;
		 				getActivity().runOnUiThread(new Runnable() 
		 				{
							
							@Override
							public void run() 
							{
		 						// The crosshair shows while no model is rendered. Once one is, the
		 						// crosshair hides and the screenshot button appears.
		 						mirinoImage.setVisibility(View.VISIBLE);
		 	  					if (rendered) 
		 	  					{
		 	  						btn_screen.setVisibility(View.VISIBLE);
		 	  						mirinoImage.setVisibility(View.INVISIBLE);
								}
		 	  					else
		 	  					{
		 	  						btn_screen.setVisibility(View.INVISIBLE);
		 	  					}
		 	  					
								
							}
						});
		 				visible=false;
		 			}
		 			  
		         });

			
		}
		catch (Exception e) 
		{
			// Any failure while building the views is logged with its stack trace; the action bar
			// setup below still runs.
			MetaioDebug.log(Log.ERROR, "Error creating views: "+e.getMessage());
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
  		
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity)getActivity()).enableGesture();

    }
	/**
	 * Adds one image button per model to the scroll row. A tap loads that model and its shadow if
	 * they are not yet loaded, marks the button active and refreshes the colour buttons.
	 */
	public void setObjectsMenuItem()
  	{
  		for (int i = 0; i <modelli.size(); i++) 
  		{
  			Modello m=modelli.get(i);
  			// 45 dp square, converted to pixels with pxFromDp for the current density.
  			ActionBar.LayoutParams params = new ActionBar.LayoutParams(pxFromDp(45), pxFromDp(45));
  			ImageButton btn=new ImageButton(getActivity());
  			btn.setLayoutParams(params);
  			// The button id is the numeric model id plus 100; for example, model "7" gets id 107.
  			// Other methods find the button this way, so model ids must parse as integers.
  			btn.setId(Integer.valueOf(m.getId_modello())+100);
  			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Lookup ignores case; the geometry lookups below compare names exactly.
					final Modello mod=getModelloWithName(m.getId_modello());
					// Geometry creation runs on the GL thread through the surface's event queue,
					// not on the UI thread.
					mSurfaceView.queueEvent(new Runnable() 
					{	@Override
						public void run() 
						{
							// Creates the model only when no geometry with its name is loaded, so
							// repeated taps do not add duplicates.
							if (getGeometryWithName(m.getId_modello())==null) 
							{
								final String modello_path=mod.getModello();
				 				if (modello_path != null)
				 				{
					         		final IGeometry geometry = metaioSDK.createGeometry(modello_path);
					 				if (geometry != null) 
					 				{
					 					// Rotates the model by a quarter turn (pi/2) about the
					 					// first axis before placing it at the origin.
					 					Rotation rotation = new Rotation((float)Math.PI / 2.0f, 0.0f, 0.0f);
					 					// The scale string may use a decimal comma: "0,5" becomes
					 					// "0.5" and parses to 0.5f.
					 					float scale=Float.valueOf(mod.getScale().replace(",", "."));
					 					geometry.setTexture(getFirstTexture(mod));
					 					geometry.setName(mod.getId_modello());
					 					geometry.setPickingEnabled(true);
					 					geometry.setRotation(rotation);
					 			 		geometry.setScale(scale);		
					 			 		geometry.setTranslation(new Vector3d(0.0f, 0.0f,0.0f));
					 			 		int id_group=Integer.parseInt(mod.getId_modello());
					 			 		// Model and shadow share the group id, the model's numeric
					 			 		// id, so the gesture handler moves them together.
					 			 		mGestureHandler.addObject(geometry, id_group);
					 			 		
				 				 			 scale=Float.valueOf(mod.getScaleOmbra().replace(",", "."));
				 				 			
				 					         IGeometry	mImagePlane = metaioSDK.createGeometryFromImage(mod.getOmbra(), false);
				 					         mImagePlane.setName("ombra_"+mod.getId_modello());
				 					         mImagePlane.setScale(scale);
				 					         // Places the shadow below the model by 5 plus half
				 					         // the maximum Z of its bounding box; with a max Z of
				 					         // 40 the offset is -(5 + 20) = -25.
				 					         mImagePlane.setTranslation(new Vector3d(0.0f, 0.0f, -(5.0f + (geometry.getBoundingBox2D().getMax().getZ() / 2.0f))));
				 					         mGestureHandler.addObject(mImagePlane, id_group);
							         		
					 				}
				 				}
							}
							
						}
					});
					// These UI updates run at once, before the queued GL work has necessarily
					// created the geometry.
					Bitmap bmp=BitmapFactory.decodeFile(m.getIconaActive());
					ImageButton b=(ImageButton)scroll_layout.findViewById(Integer.valueOf(m.getId_modello())+100);
	    	      	Drawable drawable = new BitmapDrawable(getResources(), bmp);
	    	      	b.setBackground(drawable);
	    	      	b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					hideTextureButton(mod.getId_modello());
					
				}
			});
  			Bitmap bmp=BitmapFactory.decodeFile(m.getIconaUnActive());
  			Drawable drawable = new BitmapDrawable(getResources(), bmp);
  			btn.setBackground(drawable);
  			btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
  	  		scroll_layout.addView(btn);
		}
  		
  		
  	}

	/**
	 * Binds the four colour buttons. Each sends an analytics event and queues a texture change on
	 * the picked geometry, using texture index 3 for btn_nero, 1 for btn_bronzo, 0 for btn_argento
	 * and 2 for btn_marrone.
	 */
	public void setTextureButton()
	{
		btn_nero=(Button)color_menu_inner.findViewById(R.id.button_nero);
		btn_nero.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (currentGeometry!=null) 
				{
					final Modello mod=getModelloWithName(currentGeometry.getName());
					String name ="";
					try {
						name =mod.getName().getString(lang);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
					// The event category is the language, the action the model's localised name,
					// and the label the colour name.
					t.send(new HitBuilders.EventBuilder().setCategory(lang).setAction(name).setLabel("Pure White").build());
					mSurfaceView.queueEvent(new Runnable() 
					{	
						@Override
						public void run() 
						{
							
							// currentGeometry is read when the runnable runs on the GL thread, not
							// at the time of the click.
							currentGeometry.setTexture(mod.getTextures().get(3).get("file"));
							
						}
					});
				
				}
				
			}
		});
		
		btn_nero.bringToFront();
		
		btn_bronzo=(Button)color_menu_inner.findViewById(R.id.button_bronzo);
		btn_bronzo.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (currentGeometry!=null) 
				{
					final Modello mod=getModelloWithName(currentGeometry.getName());
					String name="";
					try {
						name =mod.getName().getString(lang);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory(lang).setAction(name).setLabel("Style Copper").build());
					mSurfaceView.queueEvent(new Runnable() 
					{	
						@Override
						public void run() 
						{
							currentGeometry.setTexture(mod.getTextures().get(1).get("file"));
						}
					});
				
				}
				
			}
			});
		btn_bronzo.bringToFront();
		
		btn_argento=(Button)color_menu_inner.findViewById(R.id.button_argento);
		btn_argento.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (currentGeometry!=null) 
				{
					final Modello mod=getModelloWithName(currentGeometry.getName());
					String name="";
					try {
						name =mod.getName().getString(lang);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory(lang).setAction(name).setLabel("Future Bronze").build());
					mSurfaceView.queueEvent(new Runnable() 
					{	
						@Override
						public void run() 
						{
							currentGeometry.setTexture(mod.getTextures().get(0).get("file"));
						}
					});
				}
				
			}
			});
		btn_argento.bringToFront();
		
		btn_marrone=(Button)color_menu_inner.findViewById(R.id.button_marrone);
		btn_marrone.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (currentGeometry != null)
				 {
						final Modello mod = getModelloWithName(currentGeometry
								.getName());
						String name ="";
						try {
							name =mod.getName().getString(lang);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
						t.send(new HitBuilders.EventBuilder().setCategory(lang).setAction(name).setLabel("Elegance Blck").build());
						mSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() 
							{

								currentGeometry.setTexture(mod.getTextures().get(2).get("file"));
							}

						});
						
					}
				
			}
			});
		btn_marrone.bringToFront();
		
		
		// Opens the detail page of the picked model and logs a "Detail" analytics event with the
		// model's name.
		btn_info=(Button)color_menu.findViewById(R.id.info_button);			
		btn_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentGeometry!=null) 
				{
					Modello m=getModelloWithName(currentGeometry.getName());
					String name="";
					try {
						name = m.getName().getString(lang);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Tracker t = ((MainActivity)getActivity()).getTracker(MainActivity.TrackerName.APP_TRACKER);
					t.send(new HitBuilders.EventBuilder().setCategory(lang).setAction("Detail").setLabel(name).build());
					
					FragmentManager fragmentManager=getFragmentManager();
					DetailFragment myFrag = new DetailFragment();
					myFrag.setModello(m);
					// The detail fragment is added over the AR view and pushed on the "metaio"
					// back stack, so Back removes it again.
					fragmentManager
								    .beginTransaction()
								    .add(R.id.layout, myFrag,"product_detail").addToBackStack("metaio")
								    .commitAllowingStateLoss();
					// Applies the transaction now rather than on a later pass of the main loop.
					fragmentManager.executePendingTransactions();
				}
			}
		});
		btn_info.bringToFront();
		
	}
	/**
	 * Marks the named model's button active and shows only the colour buttons that the model's
	 * "referenze_" entry for the current language enables, then shows the model's outline image.
	 */
	public void hideTextureButton(String name)
	{
		final Modello m=getModelloWithName(name);
		
		Bitmap bmp=BitmapFactory.decodeFile(m.getIconaActive());
		ImageButton b=(ImageButton)scroll_layout.findViewById(Integer.valueOf(m.getId_modello())+100);
    	Drawable drawable = new BitmapDrawable(getResources(), bmp);
    	b.setBackground(drawable);
    	b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// Defaults of "0" hide every colour whose reference could not be read; a failure partway
		// keeps the values read before it.
		String ref_1="0",ref_2="0",ref_3="0",ref_4="0";
		try 
		{

			JSONObject object=m.getReferenze();
			JSONObject o=object.getJSONObject("referenze_"+lang);
			ref_1=o.getString("Nero");
			ref_2=o.getString("Marrone");
			ref_3=o.getString("Bronzo");
			ref_4=o.getString("Bianco");
			
		}
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		
		// Mapping of reference keys to buttons: "Nero" to btn_nero, "Marrone" to btn_marrone,
		// "Bronzo" to btn_bronzo and "Bianco" to btn_argento. Only the exact value "0" (ignoring
		// case) hides a button.
		if (ref_1.equalsIgnoreCase("0")) 
		{
			btn_nero.setVisibility(View.GONE);
		}
		else
		{
			btn_nero.setVisibility(View.VISIBLE);
		}
		if (ref_2.equalsIgnoreCase("0")) 
		{
			btn_marrone.setVisibility(View.GONE);
		}
		else
		{
			btn_marrone.setVisibility(View.VISIBLE);
		}
		if (ref_3.equalsIgnoreCase("0")) 
		{
			btn_bronzo.setVisibility(View.GONE);
		}
		else
		{
			btn_bronzo.setVisibility(View.VISIBLE);
		}
		if (ref_4.equalsIgnoreCase("0")) 
		{
			btn_argento.setVisibility(View.GONE);
		}
		else
		{
			btn_argento.setVisibility(View.VISIBLE);
		}
	
		bmp=BitmapFactory.decodeFile(m.getIconaSagoma());
		sagomaImage.setImageBitmap(bmp);
		sagomaImage.setBackgroundColor(Color.TRANSPARENT);
		
		
	}
	/**
	 * Binds the remove and screenshot buttons and sets the localised remove text and active-label
	 * text from the "label_varie" preference.
	 */
	public void setObjectMenuButtons()
	{
		
		btn_remove=(Button)object_view.findViewById(R.id.button_remove);			
		
		btn_remove.setText(getLabelFor("label_varie", "remove_btn"));
		textViewActive.setText(getLabelFor("label_varie", "active_label"));
		btn_remove.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Sets the model's button back to the inactive icon on the UI thread, then unloads
				// the geometry and shadow on the GL thread.
				if (currentGeometry!=null) 
				{
					Modello m=getModelloWithName(currentGeometry.getName());
					
					Bitmap bmp=BitmapFactory.decodeFile(m.getIconaUnActive());
					ImageButton b=(ImageButton)scroll_layout.findViewById(Integer.valueOf(m.getId_modello())+100);
	    	      	Drawable drawable = new BitmapDrawable(getResources(), bmp);
	    	      	b.setBackground(drawable);
	    	      	b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					mSurfaceView.queueEvent(new Runnable() 
					{	
						@Override
						public void run() 
						{
							// Checked again because the runnable runs later on the GL thread,
							// where earlier queued work may already have cleared the fields.
							if (currentGeometry!=null) 
							{
								mGestureHandler.removeObject(currentGeometry);
								metaioSDK.unloadGeometry(currentGeometry);
								currentGeometry=null;
							}
							if (currentGeometry_ombra!=null) 
							{
								mGestureHandler.removeObject(currentGeometry_ombra);
								metaioSDK.unloadGeometry(currentGeometry_ombra);
								currentGeometry_ombra=null;
							}
						}
					});
				
					
				}
				
			}
		});
		
		
		btn_remove.bringToFront();
		
		btn_screen=(Button)objects_menu_out.findViewById(R.id.camera_button);
		
		// Shows a localised "saved" dialog, then asks the SDK for a screenshot; onScreenshotImage
		// and ResizeImage then save it and close the dialog.
		btn_screen.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String lang=pref.getString("lingua", "");
				
				String label_varie_str=pref.getString("label_varie", "");
				
				JSONObject snap_title = new JSONObject();
				JSONObject snap_text = new JSONObject();
				try {
					JSONObject label_varie=new JSONObject(label_varie_str);
					snap_title=label_varie.getJSONObject("snap_title");
					snap_text=label_varie.getJSONObject("snap_text");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Narrows each object to its language entry. If that fails, the objects keep their
				// previous level, and reading "text" below usually fails as well.
				try {
					snap_title=snap_title.getJSONObject(lang);
					snap_text=snap_text.getJSONObject(lang);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String title  ="";
				String text= "";
				
				try {
					title=snap_title.getString("text");
					text=snap_text.getString("text");
				} catch (JSONException e) 
				{
					// English defaults are used only when reading "text" fails.
					title="Save screenshot";
					text="Your screenshot is saved.";
					e.printStackTrace();
				}
				
				builderOnScreenShot = new AlertDialog.Builder(getActivity());
				builderOnScreenShot.setMessage(text);
				builderOnScreenShot.setTitle(title);
				alertOnScreenShot = builderOnScreenShot.create();
				// The dialog stays open until ResizeImage.onPostExecute dismisses it after both
				// files are written.
				alertOnScreenShot.show();
				// Request screenshot, the result will be returned in the callback method onScreenshotImage()
				metaioSDK.requestScreenshot();
			}
		
		
		});
		btn_screen.bringToFront();
		
	}
	
	
	public Drawable getDrawableFromPath(String filePath)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		return new BitmapDrawable(getResources(), bitmap);
	}

	
	@Override
	public void onResume()
	{
		// Nothing extra happens on resume; the camera and views are restored in onStart.
		super.onResume();  
	}

	/** onStart starts the camera and adds the views and the model buttons again. */
	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			// Reverses onStart: stops the camera and removes the surface, the WebView and every
			// model button, so the next onStart does not add duplicates.
			metaioSDK.stopCamera();
			frameLayout.removeView(mSurfaceView);
			frameLayout.removeView(mWebView);
			scroll_layout.removeAllViews();
		} 
		catch (Exception e) 
		{
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
	}

	@Override
	public void onDestroy()
	{
		// Releases native objects in order: the interpreter, the gesture handler, then the SDK and
		// finally the sensors. Each reference is set to null after it is deleted.
		super.onDestroy();
		try
		{
			mARELInterpreter.release();
        	mARELInterpreter.delete();
        	mARELInterpreter = null;
        	mRendererInitialized = false;
        	mWebView.setOnTouchListener(null);
        	mWebView = null;
			mGestureHandler.delete();
			mGestureHandler = null;
		} 
		catch (Exception e) 
		{
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}
		MetaioDebug.log("ARViewActivity.onDestroy");
   
		if (metaioSDK != null)
		{
			metaioSDK.delete();
			metaioSDK = null;
		}
 
		MetaioDebug.log("ARViewActivity.onDestroy releasing sensors");
		if (mSensors != null)
		{
			// The sensors' callback is cleared before release so nothing calls back into a deleted
			// component.
			mSensors.registerCallback(null);
			mSensors.release();
			mSensors.delete();
			mSensors = null;
		}
		
	}
	
	private Modello getModelloWithName(String name)
	{
		for (int i = 0; i < modelli.size(); i++) 
		{
			// Model ids are matched ignoring case here, while getGeometryWithName compares geometry
			// names exactly.
			if (modelli.get(i).getId_modello().equalsIgnoreCase(name))
				return modelli.get(i);
		}
		// Returns null when no model id matches.
		return null;
	}
	/**
	 * Scans the SDK's loaded geometries for an exact name match. Any exception, such as the SDK
	 * being gone, is swallowed and null is returned.
	 */
	public IGeometry getGeometryWithName(String name)
	{
		try 
 		{
 			IGeometryVector geometries = metaioSDK.getLoadedGeometries();
 			for (int i = 0; i < geometries.size(); i++) 
 			{
 				IGeometry geometry = geometries.get(i);
				if (geometry.getName().equals(name))
				{
					return geometry;
				}
 				
			}
 		}
 		catch (Exception e) 
 		{
		}
 		
 		return null;
	}
	@Override
	public void onDrawFrame()
	{
		// The AREL interpreter updates only after the renderer exists, so frames drawn before
		// onSurfaceCreated are skipped.
		if (mRendererInitialized)
		{
            mARELInterpreter.update();
		}
	}

	@Override
	public void onSurfaceCreated()
	{
		MetaioDebug.log("ARViewActivity.onSurfaceCreated: GL thread: " + Thread.currentThread().getId());
    

		try
		{
	        // Defer the initialization of the renderer until now because we need the handle to the GLSurfaceView.
			if (!mRendererInitialized)
			{
				// Uses the surface's current pixel size and the screen rotation, with OpenGL ES
				// 2.0 as the render system.
				metaioSDK.initializeRenderer(mSurfaceView.getWidth(), mSurfaceView.getHeight(), Screen.getRotation(activity), ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);
				mRendererInitialized = true;
		    }
		
			// Registered on every surface creation, including the new surfaces built by later
			// onStart calls.
			mGestureHandler.registerCallback(mGestureCallback);
			MetaioDebug.log("ARViewActivity.onSurfaceCreated");
		} 
		catch (Exception e) 
		{
			MetaioDebug.log(Log.ERROR, "ARViewActivity.onSurfaceCreated: " + e.getMessage());
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) 
	{
		MetaioDebug.log("ARViewActivity.onSurfaceChanged: "+ width + ", " + height);
	}

	@Override
	public void onSurfaceDestroyed() 
	{
		// Dropping the reference matches onStart, which always builds a new surface view.
		mSurfaceView = null;	
	}
	
	/** Load the geometry and tracking configuration */
	protected void loadContent()
	{
		// Called from onSDKReady. It sets up tracking, then creates the first model with its
		// shadow and highlights its button, following the same steps as a model-button tap.
		try 
		{
         // Extract all assets without overwriting existing files
			AssetsManager.extractAllAssets(getActivity(), false);		
	        // Assets are extracted without overwriting existing files, and the instant-tracking
	        // configuration is read from the extracted copy.
	        String trackingConfigFile  = AssetsManager.getAssetPath(getActivity(), "TrackingConfig_Instant.xml");
	        		
	        boolean result = metaioSDK.setTrackingConfiguration(trackingConfigFile);
	        if (result)
	        {
	         MetaioDebug.log("Tracking data loaded: " + result);
	         
	 		// Only the first model is placed. With an empty list this throws, and the catch below
	 		// only logs it.
	 		Modello modello=modelli.get(0);
	 		String modello_path=modello.getModello();
	 		
	 		
	         if (modello_path != null)
		         {
		         	final IGeometry geometry = metaioSDK.createGeometry(modello_path);
		 			if (geometry != null) 
		 			{
		 				Rotation rotation = new Rotation((float)Math.PI / 2.0f, 0.0f, 0.0f);
		 				geometry.setRotation(rotation);
		 				float scale=Float.valueOf(modello.getScale().replace(",","."));
		 				geometry.setScale(scale);
		 				geometry.setPickingEnabled(true);
		 				geometry.setName(modello.getId_modello());
		 				geometry.setTexture(getFirstTexture(modello));
		 				
		 				geometry.setTranslation(new Vector3d(0.0f, 0.0f,0.0f));
		 				int id_group=Integer.parseInt(modello.getId_modello());
		 				mGestureHandler.addObject(geometry, id_group);
		 			
		 				IGeometry	mImagePlane = metaioSDK.createGeometryFromImage(modello.getOmbra(), false);	
		 					         
				         scale=Float.valueOf(modello.getScaleOmbra().replace(",", "."));
				         mImagePlane.setScale(scale);
				         mImagePlane.setName("ombra_"+modello.getId_modello());
				         // Unlike a model-button tap, this shadow has picking enabled, so touching
				         // it selects the model through the shadow-name path in the touch
				         // listener.
				         mImagePlane.setPickingEnabled(true);
				         mImagePlane.setTranslation(new Vector3d(0.0f, 0.0f, -(5.0f + (geometry.getBoundingBox2D().getMax().getZ() / 2.0f))));
				         mGestureHandler.addObject(mImagePlane, id_group);
		 		        // Highlights the button of the model that was just placed, using the same
		 		        // id rule of model id plus 100.
		 		        ImageButton b=(ImageButton)scroll_layout.findViewById(Integer.valueOf(modello.getId_modello())+100);
						Bitmap bmp=BitmapFactory.decodeFile(modello.getIconaActive());
		    	      	Drawable drawable = new BitmapDrawable(getResources(), bmp);
		    	      	b.setBackground(drawable);
		    	      	b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		 				
		 			}   
		 			else 
		 			{
		         		MetaioDebug.log(Log.ERROR, "Error loading geometry: "+modello_path);
		 			}           	 		
		         }
	        }
	         
	     } 
		catch (Exception e) 
		{
			 MetaioDebug.printStackTrace(Log.ERROR, e);
		}
		
	}
	@Override
	public void onLowMemory()
	{
		MetaioDebug.log(Log.ERROR, "Low memory");
		MetaioDebug.logMemory(activity.getApplicationContext());
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Consumes every event it receives without acting on it; picking is handled by the WebView
		// listener set in onCreate.
		return true;
	}

	
	/**
	 * Replaces modelli with a fresh list for the stored language and stores that language in the
	 * lang field.
	 */
	public void loadModelli()
	{
		//Check lingua
		lang=pref.getString("lingua", "");
		//provo a caricare l'oggetto
		modelli = LoadModelli.parseJsonFileWithLang(lang,getActivity());
	}
	/**
	 * Returns the model's texture at index 0 as soon as any colour is "1" in the current
	 * language's references, or "" when none is. For example, Nero "0" and Bianco "1" stop the
	 * loop at Bianco. A value such as "2" shows a button in hideTextureButton but does not count
	 * here.
	 */
	public String  getFirstTexture(Modello mod)
	{
		String texture="";
		String[] colors={"Nero","Bianco","Bronzo","Marrone"};
		// As soon as one colour is enabled for the current language, the model's first texture is used
		for (int i = 0; i < colors.length; i++) 
		{
			String ref="0";
			try 
			{
				JSONObject object=mod.getReferenze();
				JSONObject o=object.getJSONObject("referenze_"+lang);
				ref=o.getString(colors[i]);
			}
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
			if (ref.equalsIgnoreCase("1")) 
			{
				texture = mod.getTextures().get(0).get("file");
				break;
			}
		}
		return texture;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		// Clearing the menu removes items added by the activity before this fragment's own menu is
		// inflated.
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear(); //Pulisco tutto il menu
		inflater.inflate(R.menu.menu_metaio, menu); 
		// Before the first download (the drawer's first selection) no labels are stored, and the
		// lookup below would throw: the help item keeps its plain title.
		if (!pref.contains("label_varie")) {
			return;
		}
		
		String pagine_str=pref.getString("label_varie", "");
		
		JSONObject label_varie = new JSONObject();
		JSONObject label_send = new JSONObject();
		try {
			label_varie = new JSONObject(pagine_str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("Object",label_varie.toString());
		String helpStr="";
		try {
			helpStr=label_varie.getString("help_btn");
		} catch (JSONException ex) {
			 
		}
		try {
			label_send=new JSONObject(helpStr);
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		try {
			// Uses the lang field set by loadModelli, with the same fallback to "en" as
			// getLabelFor.
			label_send=label_send.getJSONObject(lang);
		} catch (JSONException e2) {
			try {
				label_send=label_send.getJSONObject("en");
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
		}
		String text="";
		try {
			text=label_send.getString("text");
		} catch (JSONException e4) {
			
			e4.printStackTrace();
		}
		MenuItem item1=menu.findItem(R.id.help);
		// Gives the help item the localised title; an empty result leaves it without text.
		item1.setTitle(text);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Help toggles between two states: open adds the help fragment and switches to a close
		// icon, closed removes it and restores the localised title.
		int id = item.getItemId();		
		switch (id) 
		{
		  case R.id.help:
			if (!helpVisible) {
				item.setTitle("");
				item.setIcon(R.drawable.close_tutorial);
				FragmentManager fragmentManager=getFragmentManager();
				helpFragment=new HelpFragment();
				fragmentManager
							    .beginTransaction()
							    .add(R.id.layout, helpFragment,"help_fragment")
							    .commitAllowingStateLoss();
				// Applies the add at once, so the fragment can be found by its "help_fragment" tag
				// when help is closed.
				fragmentManager.executePendingTransactions();
				helpVisible=true;
			}
			else
			{
				
				String pagine_str=pref.getString("label_varie", "");
				
				JSONObject label_varie = new JSONObject();
				JSONObject label_send = new JSONObject();
				try {
					label_varie = new JSONObject(pagine_str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("Object",label_varie.toString());
				String helpStr="";
				try {
					helpStr=label_varie.getString("help_btn");
				} catch (JSONException ex) {
					 
				}
				try {
					label_send=new JSONObject(helpStr);
				} catch (JSONException e1) {
					
					e1.printStackTrace();
				}
				try {
					label_send=label_send.getJSONObject(lang);
				} catch (JSONException e2) {
					try {
						label_send=label_send.getJSONObject("en");
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
				}
				String text="";
				try {
					text=label_send.getString("text");
				} catch (JSONException e4) {
					
					e4.printStackTrace();
				}
				
				// Removes the help fragment by tag if it is still attached, with a normal commit.
				Fragment fragment=getFragmentManager().findFragmentByTag("help_fragment");
	            if (fragment != null) 
	            {
	                //create a fragment transaction to commit the removal
	                
	                getFragmentManager().beginTransaction().remove(fragment).commit();
	            }
	            item.setIcon(null);
	            item.setTitle(text);
	            
				helpVisible=false;
			}
			
			return true;
		  default:
			  return super.onOptionsItemSelected(item);
		}
		
	}
	
	/**
	 * Compares the screen-size bits with LARGE: large and xlarge screens count as tablets, and
	 * small and normal screens do not.
	 */
	public static boolean isTablet(Context context) 
	{
	    return (context.getResources().getConfiguration().screenLayout & 
	    		Configuration.SCREENLAYOUT_SIZE_MASK) >= 
	    		Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Registered with the gesture handler in onSurfaceCreated; both events are received and
	 * ignored.
	 */
	class GestureHandlerCallback extends IGestureHandlerCallback 
	{
		@Override
		public void onGestureEvent(EGESTURE_STATE state, IGeometryVector geometries, int groupID) 
		{
		}
		@Override
		public void onGeometryPicked(ETOUCH_STATE state, IGeometry geometry) 
		{
		}
	}
	/**
	 * Converts dp to pixels and truncates the result: at density 1.5, 45 dp gives 67.5, which
	 * becomes 67.
	 */
	private int pxFromDp(int dp) 
	{
		return (int) (dp * getActivity().getResources().getDisplayMetrics().density);
	}

	IGestureHandlerCallback mGestureCallback; 
	
	/** Draws the logos on the screenshot and saves it with a thumbnail to external storage */
	private class ResizeImage extends AsyncTask<String, Void, String> 
	{
		
	    /**
	     * The screenshot bitmap passed in from onScreenshotImage.
	     */
	    Bitmap bottomImage;

	    public ResizeImage(Bitmap image)
	    {
	    	 bottomImage=image;
	    }

	    protected void onPreExecute() 
	    {
	    }

	    @Override
	    protected String doInBackground(String... args) {

            // Draws into a new ARGB_8888 bitmap of the screenshot's size, with the screenshot as
            // the bottom layer.
            Bitmap output = Bitmap.createBitmap(bottomImage.getWidth(),bottomImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bottomImage, 0,0, paint);
            Bitmap distintaLogo=BitmapFactory.decodeResource(getResources(), R.drawable.distinta_logo);
            // One logo is drawn at the top-left corner.
            canvas.drawBitmap( distintaLogo,0,0, paint);
            Bitmap zensalioLogo=BitmapFactory.decodeResource(getResources(), R.drawable.zensalio_logo);
            // The second logo sits 20 px from the right edge and 30 px from the bottom; on a 1080
            // px wide image with a 200 px logo, x = 1080 - 220 = 860.
            canvas.drawBitmap( zensalioLogo,bottomImage.getWidth()-(zensalioLogo.getWidth()+20),bottomImage.getHeight()-(zensalioLogo.getHeight()+30), paint);
            
            String outputString=Environment.getExternalStorageDirectory().getPath()+"/distinta/";
    		File folder_thumb=new File(outputString);
    		if(!folder_thumb.exists())
    		{
    			folder_thumb.mkdirs();
    		}
    		// The current time in milliseconds names the file, and the same name is reused for the
    		// thumbnail in the thumb subfolder.
    		String tmpImg = String.valueOf(System.currentTimeMillis()) + ".png";
        	try 
            {
        		OutputStream os = new FileOutputStream(outputString+tmpImg);
                output.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            }
            catch (IOException e) 
            {
                Log.e("combineImages", "problem saving images", e);
            }
        	outputString=Environment.getExternalStorageDirectory().getPath()+"/distinta/thumb/";
    		File folder_thumb1=new File(outputString);
    		if(!folder_thumb1.exists())
    		{
    			folder_thumb1.mkdirs();
    		}
        	try 
            {
        		OutputStream os = new FileOutputStream(outputString+tmpImg);
                // The thumbnail is a quarter of each side, filtered; a 1080x1920 image gives
                // 270x480.
                Bitmap resized = Bitmap.createScaledBitmap(output, (output.getWidth() / 4), (output.getHeight() / 4), true);
                resized.compress(Bitmap.CompressFormat.PNG, 50, os);
                os.close();
            }
            catch (IOException e) 
            {
                Log.e("combineImages", "problem saving thumb", e);
            }
        	
	            // The result is always "Executed", even when a write failed and was only logged.
	            return "Executed";
      
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// Runs on the UI thread after both writes, closing the dialog opened by the screenshot
	    	// button.
	    	alertOnScreenShot.dismiss();
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	}

  }
