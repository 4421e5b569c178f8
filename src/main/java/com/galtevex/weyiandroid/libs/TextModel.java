package com.galtevex.weyiandroid.libs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Models class
 */
public abstract class TextModel {
	/**
	 * Id
	 */
	public int id;
	/**
	 * Title
	 */
	public String title;
	/**
	 * Subtitle
	 */
	public String subtitle;
	/**
	 * Language
	 */
	public String language;
	/**
	 * Scale
	 */
	public float scale;
	/**
	 * User state
	 */
	UserState userState;
	/**
	 * Items
	 */
	public ArrayList items;
	/**
	 * Author name
	 */
	public String author;
	/**
	 * Source
	 */
	public String source;
	/**
	 * Version
	 */
	public String version;
	/**
	 * Notes
	 */
	public String notes;
	/**
	 * Thumbnail
	 */
	public Bitmap thumbnail;
	/**
	 * Url
	 */
	public String url;
	/**
	 * Extra containers
	 */
	public HashMap extras;
	
	/**
	 * 
	 * @param id
	 */
	public void setId(int id){
		// Setters assign without validation. items, extras and thumbnail are only set through
		// their public fields.
		this.id = id;
	}
	
	/**
	 * 
	 * @param title
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * 
	 * @param subtitle
	 */
	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}
	
	/**
	 * 
	 * @param userState
	 */
	public void setUserState(UserState userState){
		// userState is package-private, so code outside this package can only set it here.
		this.userState = userState;
	}
	
	/**
	 * 
	 * @param language
	 */
	public void setLanguage(String language){
		this.language = language;
	}
	
	/**
	 * 
	 * @param scale
	 */
	public void setScale(float scale){
		// No range check: zero or negative scales are stored as given.
		this.scale = scale;
	}
	
	/**
	 * 
	 * @param author
	 */
	public void setAuthor(String author){
		this.author = author;
	}
	
	/**
	 * 
	 * @param source
	 */
	public void setSource(String source){
		this.source = source;
	}
	
	/**
	 * 
	 * @param version
	 */
	public void setVersion(String version){
		this.version = version;
	}
	
	/**
	 * 
	 * @param notes
	 */
	public void setNotes(String notes){
		this.notes = notes;
	}
	
	/**
	 * 
	 * @param thumbnail
	 */
	public void setThumbnail(Bitmap thumbnail){
		this.thumbnail = thumbnail;
	}
	
	/**
	 * 
	 * @param url
	 */
	public void setUrl(String url){
		this.url = url;
	}
}
