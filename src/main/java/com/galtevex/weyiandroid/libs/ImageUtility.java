package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading, downsampling, rotating and deleting images reached through a content Uri.
 */
public class ImageUtility {

    private Context context;
    private boolean debugLogging = false;
    private Uri uri;
    public ImageUtility(Context context){
        this.context = context;
        // Orientation and downsizing messages are logged only in debug builds.
        if(AppConfig.isDebugBuild(this.context)){
            debugLogging = true;
        }
    }

    /**
     * @param uri The uri of the image
     * @return Path of the image referenced by the <i>uri</i>
     */
    public String getImagePath(Uri uri){
        // Only the first row of the query result is read.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the given image
     * @param source Image to rotate
     * @param angle Angle by which the image is to be rotated <b><i>degrees</i></b>
     * @return <b>Bitmap</b> - Newly rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Computes the rotation in degrees from the EXIF orientation of the image on disk
     * @param uri The uri pointing to the image
     * @param realPath The full image path on disk as a string
     * @return The degrees to rotate (0, 90, 180 or 270)
     */
    public int getExifRotation(Uri uri, String realPath){
        int compensatedDegrees = 0;
        try {
            context.getContentResolver().notifyChange(uri, null);
            File file = new File(realPath);
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            // A missing orientation tag reads as normal. Flipped or transposed orientations fall
            // to default and give 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    compensatedDegrees = 90;
                    if(debugLogging) Log.e("Weyi-ImageUtility...", "Orientation was: 90 Degrees");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    compensatedDegrees = 180;
                    if(debugLogging) Log.e("Weyi-ImageUtility...", "Orientation was: 180 Degrees");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    compensatedDegrees = 270;
                    if(debugLogging) Log.e("Weyi-ImageUtility...", "Orientation was: 270 Degrees");
                    break;
                default:
                    if(debugLogging) Log.e("Weyi-ImageUtility...", "Orientation was: 0 Degrees");
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return compensatedDegrees;
    }

    /**
     * Decodes the image at the uri, downsampled by a power of two while half of each side stays at least 400 px
     * @param uri The uri of the image
     * @return the scaled bitmap
     * @throws FileNotFoundException
     */
    public Bitmap decodeScaled(Uri uri) throws FileNotFoundException {
        int IMAGE_MAX_SIZE = 400;
        // Remembered for deleteCurrentUri.
        this.uri = uri;

        // Read the image bounds only
        BitmapFactory.Options o = new BitmapFactory.Options();

        o.inJustDecodeBounds = true;
        InputStream in2 = context.getContentResolver().openInputStream(uri);
        // This pass fills only outWidth and outHeight; the bitmap is decoded from a second stream
        // further down. If the bounds cannot be read, the sizes stay negative and scale stays 1.
        BitmapFactory.decodeStream(in2, null, o);
        closeQuietly(in2);

        // Find the correct scale value. It should be the power of 2.

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {

            // Halving stops once either half side would drop below 400, so the shorter side stays
            // at or above 400 unless it started smaller. Example: 3000x2000 gives scale 4 and
            // decodes at 750x500.
            if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {

                break;

            } else {

                if(debugLogging) Log.e("Weyi-ImageUtility...", "***DOWNSIZING BITMAP FROM IMAGE RETRIEVED...FILE TOO LARGE...***");

            }

            width_tmp /= 2;

            height_tmp /= 2;

            scale *= 2;

        }

        // Decode with inSampleSize

        BitmapFactory.Options o2 = new BitmapFactory.Options();

        o2.inSampleSize = scale;

        in2 = context.getContentResolver().openInputStream(uri);
        Bitmap b2 = BitmapFactory.decodeStream(in2, null, o2);
        closeQuietly(in2);
        return b2;
    }

    /**
     * Applies rotation to the image
     * @param b The bitmap to rotate
     * @param realPath The image path on disk
     * @param compensatedDegrees The degrees to rotate by
     * @return new rotated image
     */
    public Bitmap applyRotation(Bitmap b, String realPath, int compensatedDegrees){
        Bitmap b2 = b;
        int rotation = compensatedDegrees;
        // Any value other than 90, 180 or 270 goes through a 0-degree rotation.
        switch (rotation){
            case 90:
                b2 = rotateBitmap(b2, 90);
                break;
            case 180:
                b2 = rotateBitmap(b2, 180);
                break;
            case 270:
                b2 = rotateBitmap(b2, 270);
                break;
            default: b2 = rotateBitmap(b2, 0); break;
        }

        return b2;
    }

    /**
     * Deletes the content at the uri last passed to decodeScaled.
     */
    public void deleteCurrentUri(){
        // Does nothing before decodeScaled has been called.
        if(uri != null) context.getContentResolver().delete(uri,null,null);
    }

    /**
     * Deletes the content at the given uri.
     * @param u The uri of the content to delete
     */
    public void deleteUri(Uri u){
        if(u != null) context.getContentResolver().delete(u,null,null);
    }
}
