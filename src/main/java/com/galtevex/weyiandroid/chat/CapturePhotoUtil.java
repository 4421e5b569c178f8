/*
 * Saves a bitmap as a JPEG row in the shared MediaStore image collection and returns that row's
 * content URI as a string, or null when nothing was kept. saveImageToGallery inserts the row first
 * and then streams the JPEG into it; if the bitmap is null or a later step throws, the row is
 * deleted again. After the write it fetches the system MINI_KIND thumbnail and passes it to
 * addThumbnail, which stores a 50 by 50 MICRO_KIND copy. Progress and errors go to FileLogger.
 */
package com.galtevex.weyiandroid.chat;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import com.galtevex.weyiandroid.logging.FileLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class CapturePhotoUtil {
	public static final String saveImageToGallery(ContentResolver cr, Bitmap source, String title, String description) {
		// Save image into the gallery
		String savedImageURL = null;

		ContentValues values = new ContentValues();
		values.put(Media.TITLE, title);
		values.put(Media.DISPLAY_NAME, title);
		values.put(Media.DESCRIPTION, description);
		values.put(Media.MIME_TYPE, "image/jpeg");
		values.put(Media.DATE_ADDED, System.currentTimeMillis());
		values.put(Media.DATE_TAKEN, System.currentTimeMillis());

		Uri imageURI = null;

		try {
			FileLogger.getInstance().log("Attempting to insert copy of Image into gallery...", 'i', "Zorvo-CapturePhotoUtl", false);
			imageURI = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
			try {
				if(source != null) {
					// Write the image into the new gallery entry
					OutputStream imageOut = cr.openOutputStream(imageURI);
					try {
						FileLogger.getInstance().log("Image source size is " + source.getByteCount(), 'e', "Zorvo-CapturePhotoUtl", false);
                        // Quality 100 is the highest JPEG quality; the stream is closed in finally
                        // even if compress throws.
                        source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
					} finally {
						imageOut.close();
					}

					// The new image's numeric id is the last path segment of its URI, used to link
					// thumbnails.
					long id = ContentUris.parseId(imageURI);
					// Prepare a thumbnail for the new image
					Bitmap miniThumb = Images.Thumbnails.getThumbnail(cr, id, Images.Thumbnails.MINI_KIND, null);
					if (miniThumb != null) {
						addThumbnail(cr, miniThumb, id, 50F, 50F, Images.Thumbnails.MICRO_KIND);
					}
				} else {
					FileLogger.getInstance().log("Image source is null. Unable to save image...", 'e', "Zorvo-CapturePhotoUtl", false);
					// A null bitmap leaves no empty row behind and gives a null result.
					cr.delete(imageURI, null, null);
					imageURI = null;
				}
			} catch (Exception error) {
				FileLogger.getInstance().log("Error occurred when adding image to gallery: " + error, 'e', "Zorvo-CapturePhotoUtl", false);
				// Any exception from the write or the thumbnail step that reaches here removes the
				// new row, so the method returns null.
				if (imageURI != null) {
					cr.delete(imageURI, null, null);
					imageURI = null;
				}
			}
		} finally {
			// With no catch on the outer try, an exception from insert itself propagates to the
			// caller.
			if (imageURI != null) {
				savedImageURL = imageURI.toString();
			}
		}

		return savedImageURL;
	}

	private static final Bitmap addThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind) {
		// Create the thumbnail
		Matrix matrix = new Matrix();
		FileLogger.getInstance().log("Preparing Thumbnail of Image...", 'i', "Zorvo-CapturePhotoUtl", false);
		// Scales each axis separately, e.g. a 512 by 384 thumbnail gives factors of about 0.098
		// and 0.130, both yielding 50 pixels, so the aspect ratio is not kept.
		float scaleX = width / source.getWidth();
		float scaleY = height / source.getHeight();
		matrix.setScale(scaleX, scaleY);
		Bitmap thumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

		ContentValues values = new ContentValues(4);
		values.put(Images.Thumbnails.KIND, kind);
		values.put(Images.Thumbnails.IMAGE_ID, (int) id);
		values.put(Images.Thumbnails.HEIGHT, thumb.getHeight());
		values.put(Images.Thumbnails.WIDTH, thumb.getWidth());

		Uri uri = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

		try {
			FileLogger.getInstance().log("Attempting to add image thumbnail...", 'i', "Zorvo-CapturePhotoUtl", false);
			OutputStream thumbOut = cr.openOutputStream(uri);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
			return thumb;
		} catch (FileNotFoundException ex) {
			FileLogger.getInstance().log("FileNotFound Error occurred when attempting to add thumbnail: " + ex, 'e', "Zorvo-CapturePhotoUtl", false);
			return null;
		} catch (IOException ex) {
			FileLogger.getInstance().log("IO Error occurred when attempting to add thumbnail: " + ex, 'e', "Zorvo-CapturePhotoUtl", false);
			return null;
		}
	}


}
