/*
 * Holds one model's localized texts as JSON objects and string paths to its files under the app's
 * files directory, in modelli/<id_modello>/. setId_modello has to run first: it stores the id,
 * creates the folders and sets the model path to <id>.mfbx. The setters that take a Context use
 * that id to fill their value from disk when passed null; with a null id the File constructor
 * throws NullPointerException. Images and textures are listed from the "images" and "textures"
 * subfolders in sorted path order, and icons and the shadow are found in "icona" by file name
 * without extension.
 */
package com.zensalio.distinta;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class Modello implements Serializable{
	
	
	private JSONObject name;
	private JSONObject title;
	private JSONObject subTitle;
	private JSONObject text;
	/**
	 * Absolute path of the .mfbx file, set by setId_modello.
	 */
	private String modello;
	/**
	 * Each map holds "file" (absolute path) and "name" (file name with extension).
	 */
	private ArrayList<HashMap<String,String>> images;
	private ArrayList<HashMap<String,String>> textures;
	private JSONObject referenze;
	private JSONObject lingue;
    /**
     * Scale values are kept as strings; nothing here parses them.
     */
    private String scala;
    private String scalaOmbra;
    
    /**
     * The icon and shadow paths are "" after a disk lookup that finds no match or no folder.
     */
    private String iconaActive;
    private String iconaUnActive;
    private String iconaSagoma;
    private String ombra;
    private String id_modello; 
    
    /**
     * The same paths as images, in the same order, filled only when setImages builds the list from
     * disk.
     */
    private ArrayList<String> simple_images;
    
    
	
	public Modello(){
	
	}

	public JSONObject getName() {
		return name;
	}

	public void setName(JSONObject name) {
		this.name = name;
	}

	public JSONObject getTitle() {
		return title;
	}

	public void setTitle(JSONObject title) {
		this.title = title;
	}

	public JSONObject getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(JSONObject subTitle) {
		this.subTitle = subTitle;
	}

	public JSONObject getText() {
		return text;
	}

	public void setText(JSONObject text) {
		this.text = text;
	}

	public String getModello() {
		return modello;
	}

	public void setModello(String modello) {
		this.modello = modello;
	}

	public ArrayList<HashMap<String,String>> getImages() {
		return images;
	}

	/**
	 * A non-null list is stored as given and simple_images is left untouched. With null, the
	 * images folder is scanned, creating any missing folders, so a new model gets an empty list.
	 * Subfolders are skipped. With files b.jpg and a.png the list is a.png then b.jpg.
	 */
	public void setImages(ArrayList<HashMap<String,String>> images, Context cx) {
		
		if (images == null){
			ArrayList<HashMap<String,String>> _images = new ArrayList<HashMap<String,String>>();
			this.simple_images = new ArrayList<String>();
	 		
	 		File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    if(!subDir.exists())subDir.mkdir();
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    if(!subDir1.exists())subDir1.mkdir();
		    
		    File subDir2 = new File(subDir1,"images");
		    if(!subDir2.exists())subDir2.mkdir();
	         
	        File[] files = subDir2.listFiles();
	        // Files sort by path text, so within one folder the order is by name and "img10" comes
	        // before "img2".
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                    if (!file.isDirectory()) {
	                    	HashMap<String, String> hash = new HashMap<String, String>();
	                        hash.put("file", file.getAbsolutePath());
	                        hash.put("name", getFileName(file.getAbsolutePath()));
	                        _images.add(hash);
	                        this.simple_images.add(file.getAbsolutePath());
	                        
	                    }
	                
	                
	            }
	            
	        }
			
			this.images = _images;
				
		}else{
			this.images = images;
		}
		
		
	}

	public ArrayList<HashMap<String,String>> getTextures() {
		return textures;
	}

	/**
	 * Works like setImages but reads the "textures" subfolder and fills no list of plain paths.
	 */
	public void setTextures(ArrayList<HashMap<String,String>> textures, Context cx) {
		
		
		if (textures == null){
			ArrayList<HashMap<String,String>> _textures = new ArrayList<HashMap<String,String>>();
			
	 		File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    if(!subDir.exists())subDir.mkdir();
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    if(!subDir1.exists())subDir1.mkdir();
		    
		    File subDir2 = new File(subDir1,"textures");
		    if(!subDir2.exists())subDir2.mkdir();
	         
	        File[] files = subDir2.listFiles();
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                    if (!file.isDirectory()) {
	                    	HashMap<String, String> hash = new HashMap<String, String>();
	                        hash.put("file", file.getAbsolutePath());
	                        hash.put("name", getFileName(file.getAbsolutePath()));
	                        _textures.add(hash);
	                        
	                    }
	                
	                
	            }
	            
	        }
			
			this.textures = _textures;
				
		}else{
			this.textures = textures;
		}
		
		
	}

	public JSONObject getReferenze() {
		return referenze;
	}

	public void setReferenze(JSONObject referenze) {
		this.referenze = referenze;
	}

	public JSONObject getLingue() {
		return lingue;
	}

	public void setLingue(JSONObject lingue) {
		this.lingue = lingue;
	}

	public String getScale() {
		return scala;
	}
	
	public void setScale (String _scala) {
		this.scala = _scala;
		
	}

	public String getScaleOmbra() {
		return scalaOmbra;
	}
	
	public void setScaleOmbra (String _scalaOmbra) {
		this.scalaOmbra = _scalaOmbra;
		
	}

	public String getIconaActive() {
		return iconaActive;
	}

	/**
	 * When null, takes the first file in "icona", in sorted path order, whose name without
	 * extension is "icona_active", ignoring case. If none matches, or the folder is missing, the
	 * value is "". Unlike setImages, this does not create the folders.
	 */
	public void setIconaActive(String _iconaActive, Context cx) {
		
		if (_iconaActive == null){
			
			// Set before the scan so the early return below, and a scan with no match, both leave
			// "" rather than an earlier value.
			this.iconaActive = "";
			 File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    
		    File subDir2 = new File(subDir1,"icona");
		    
		    File[] files = subDir2.listFiles();
		    // listFiles gives null when "icona" is missing or is not a folder; returning here
		    // keeps "".
		    if (files == null) return;
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                if (getFileNameWithOutExt(file.getAbsolutePath()).equalsIgnoreCase("icona_active") == true){
						this.iconaActive = file.getAbsolutePath();
						break;
					}
	                
	            }
	            
	        }
	        
		}else{
			this.iconaActive = _iconaActive;
		}
		
		
	}

	public String getId_modello() {
		return id_modello;
	}

	/**
	 * Creates modelli/<id> if needed and points modello at the model file inside it. For the id
	 * "chair" the path is .../modelli/chair/chair.mfbx; whether that file exists is not checked.
	 */
	public void setId_modello(String id_modello, Context cx) {
		this.id_modello = id_modello;
		
		File appDir = new File(cx.getFilesDir().getAbsolutePath());
	    File subDir = new File(appDir,"modelli");
	    if(!subDir.exists())subDir.mkdir();
	    
	    File subDir1 = new File(subDir,this.id_modello);
	    if(!subDir1.exists())subDir1.mkdir();
	    
	    File modelFile = new File(subDir1,this.id_modello+".mfbx");
	    
	    this.setModello(modelFile.getAbsolutePath());
	}
	
	public String getFileName(String url){
			
			
			String fileName = url.substring(url.lastIndexOf("/")+1);
			if (fileName.contains("?")){
				
				fileName = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("?")); 
			
			}
			
			return fileName;
			
		}
		
		/**
		 * Does the same as getFileName, then drops everything from the last "." on.
		 * "x/icona_active.png" gives "icona_active" and "a.b.png" gives "a.b"; a name with no dot
		 * is kept whole.
		 */
		public String getFileNameWithOutExt(String url){
			
			
			String fileName = url.substring(url.lastIndexOf("/")+1);
			if (fileName.contains("?")){
				
				fileName = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("?")); 
			
			}
			
			if (fileName.contains(".")){
				
				fileName = fileName.substring(0, fileName.lastIndexOf(".")); 
			
			}
			
			return fileName;
			
		}

	public String getIconaUnActive() {
		return iconaUnActive;
	}

	/**
	 * Works like setIconaActive but matches the name "icona_unactive".
	 */
	public void setIconaUnActive(String _iconaUnactive, Context cx) {
		
		if (_iconaUnactive == null){
			
			this.iconaUnActive = "";
			 File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    
		    File subDir2 = new File(subDir1,"icona");
		    
		    File[] files = subDir2.listFiles();
		    if (files == null) return;
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                if (getFileNameWithOutExt(file.getAbsolutePath()).equalsIgnoreCase("icona_unactive") == true){
						this.iconaUnActive = file.getAbsolutePath();
						break;
					}
	                
	            }
	            
	        }
	        
		}else{
			this.iconaUnActive = _iconaUnactive;
		}
		
		
	}

	public String getIconaSagoma() {
		return iconaSagoma;
	}

	/**
	 * Works like setIconaActive but matches the name "icona_sagoma" in the same "icona" folder.
	 */
	public void setIconaSagoma(String _iconaSagoma, Context cx) {
		
		if (_iconaSagoma == null){
			
			this.iconaSagoma = "";
			 File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    
		    File subDir2 = new File(subDir1,"icona");
		    
		    File[] files = subDir2.listFiles();
		    if (files == null) return;
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                if (getFileNameWithOutExt(file.getAbsolutePath()).equalsIgnoreCase("icona_sagoma") == true){
						this.iconaSagoma = file.getAbsolutePath();
						break;
					}
	                 
	            }
	            
	        }
	        
		}else{
			this.iconaSagoma = _iconaSagoma;
		}
		
		
		
	}

	public String getOmbra() {
		return ombra;
	}

	/**
	 * Works like setIconaActive but matches the name "ombra", also looked for in the "icona"
	 * folder.
	 */
	public void setOmbra(String _ombra, Context cx) {
		
		if (_ombra == null){
			
			this.ombra = "";
			 File appDir = new File(cx.getFilesDir().getAbsolutePath());
		    File subDir = new File(appDir,"modelli");
		    
		    File subDir1 = new File(subDir,this.id_modello);
		    
		    File subDir2 = new File(subDir1,"icona");
		    
		    File[] files = subDir2.listFiles();
		    if (files == null) return;
	        Arrays.sort(files);
	        if (files.length > 0) { 
	            for (File file : files) {
	                
	                if (getFileNameWithOutExt(file.getAbsolutePath()).equalsIgnoreCase("ombra") == true){
						this.ombra = file.getAbsolutePath();
						break;
					}
	                 
	            }
	            
	        }
	        
		}else{
			this.ombra = _ombra;
		}
		
		
		
	}

}
