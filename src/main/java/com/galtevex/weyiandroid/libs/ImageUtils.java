/*
 * Converts bitmaps to and from Base64 text and saves a SessionInfo profile through CustomerPrefs.
 * Encoding writes PNG bytes and Base64-encodes them. Decoding reverses that and then shrinks the
 * image, returning null on any failure. saveProfile needs the Context given to the second
 * constructor.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Utilities class used for weyi in general
 */
public class ImageUtils {
	
	
	 /**
	  * Context
	  */	
	
	private Context context;
	
	 /**
	  * Constructor
	  */		

	public ImageUtils() {}
	
    public ImageUtils(Context context) {
    	this.context = context;
	}
			
	
	 /**
	  * Encode base64
	  */		
	
	public String encodeBase64(Bitmap image){
	    
		String encodedImage;
	    // A null bitmap encodes to an empty string.
	    if (image == null) {
	        encodedImage = "";
	    } else {
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		    byte[] byteArrayImage = baos.toByteArray();
		    encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
	    }
	    return encodedImage;
	}
	
	 /**
	  * Downscale bitmap by powers of two
	  */		
	
    private Bitmap downscale(Bitmap bitmapOrg){
    	
    	int width = bitmapOrg.getWidth();
    	int height = bitmapOrg.getHeight();
    	int downFactor = 1;
        
    	// Both sides halve together while each half stays at least 30, so a shorter side that
    	// began at 60 or more ends between 30 and 59. For example, 400x300 goes to 200x150, then
    	// 100x75, then 50x37, and stops there because 25 and 18 are below 30.
    	while ((width/2 >= 30) && (height/2 >= 30)){
    		width = width/2;
    		height = height/2;
    		downFactor = downFactor * 2;
    		Log.i("WeyiImage", "downsize...");
    	}

    	// calculate the scale
        float scaleWidth = ((float) width) / bitmapOrg.getWidth();
        float scaleHeight = ((float) height) / bitmapOrg.getHeight();
 
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
 
        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, false);
    }
    	
	
	 /**
	  * Decode base64
	  */		

	public Bitmap decodeBase64(String encodedImage){
	    
		Bitmap decodedImage = null;
		try {
		    byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		    // Invalid Base64, or bytes that are not an image, end in the catch and null is
		    // returned. For bad image bytes, decodeByteArray returns null and downscale then
		    // throws.
		    decodedImage = downscale(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
		} catch (Exception e) {
			e.getMessage();
			decodedImage = null;
		}
	    return decodedImage;
	}
	
	
	 /**
	  * Save Profile
	  */		
	
    public boolean saveProfile(SessionInfo person){
        boolean returnVal = false;
        // The result is false when there is no Context or when saveCustomer throws.
        if (context != null) {
	        CustomerPrefs od = new CustomerPrefs(context);
			try {
				od.saveCustomer(person);
				returnVal = true;
			} catch (Exception e) {
				Log.i("Login", "Can not save profile into keychain...");
			}
        }
        else{
        	Log.i("Error", "Please set context to utilities class");
        }
        return returnVal;
    }	

}
