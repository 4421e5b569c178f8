/*
 * Represents one photo message in a chat. savePhoto writes a bitmap as a JPEG under
 * weyi_saved_images and records its orientation, and both loaders read that file back by fileName.
 * inflateInto builds the row view, picking a layout from the orientation and showing a blinking
 * placeholder while none is set. A tap goes through PhotoClickListener to dispatchPhoto, which
 * decodes the full-size image again and hands it to a fragment target. Only the small thumbnail is
 * cached, in bitmap.
 */
package com.galtevex.weyiandroid.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtevex.weyiandroid.ChatFragment;
import com.galtevex.weyiandroid.TextChatDialogFragment;
import com.galtevex.weyiandroid.TextChatFragment;
import com.galtevex.weyiandroid.TextChatFragment2;
import com.galtevex.weyiandroid.customer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ChatPhoto extends ChatMessage {

    private String fileName;
    /**
     * Null until savePhoto or setOrientation sets it; while null, inflateInto shows the blinking
     * placeholder layout.
     */
    private String orientation;
    public int index;
    private Activity activity;
    /**
     * Downsampled thumbnail cached by loadBitmap; it stays null after a missing or undecodable
     * file, so later calls try again.
     */
    private Bitmap bitmap;
    /**
     * Last view given to bindView; inflateInto clears its click listener before binding a new one.
     */
    private ImageButton button;
    private TextChatFragment2 firstTarget;
    private ChatFragment secondTarget;
    private TextChatDialogFragment thirdTarget;
    private TextChatFragment fallbackTarget;



    /**
     * fallbackTarget is not set here; dispatchPhoto takes the first non-null of firstTarget,
     * secondTarget and thirdTarget before falling back to it.
     */
    public ChatPhoto(String fileName, Activity activity, TextChatFragment2 firstTarget, ChatFragment secondTarget, TextChatDialogFragment thirdTarget) {
        this.setType("photo");
        this.activity = activity;
        this.bitmap = null;
        this.button = null;
        this.firstTarget = firstTarget;
        this.secondTarget = secondTarget;
        this.thirdTarget = thirdTarget;
        this.fileName = fileName;
    }

    /**
     * firstTarget is cleared and secondTarget is not set, so dispatchPhoto goes to thirdTarget
     * when non-null and to fallbackTarget otherwise.
     */
    public ChatPhoto(String fileName, Activity activity, TextChatFragment fallbackTarget, TextChatDialogFragment thirdTarget){
        this.setType("photo");
        this.activity = activity;
        this.bitmap = null;
        this.button = null;
        this.firstTarget = null;
        this.fallbackTarget = fallbackTarget;
        this.thirdTarget = thirdTarget;
        this.fileName = fileName;
    }

    public void setOrientation(String orientation){
        this.orientation = orientation;
    }

    public String getOrientation(){
        return this.orientation;
    }

    // Halves both dimensions until either would fall below 30 px, then scales to that size.
    private Bitmap downsample(Bitmap bitmap){
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        int compressRate = 1;
        int desWidth = orgWidth;
        int desHeight = orgHeight;
        // Example: 400x300 becomes 200x150, 100x75, then 50x37; halving again would give a width
        // of 25, so 50x37 is kept. A side under 60 stops the loop before any halving.
        while ((desWidth / 2) >= 30){
            if ((desHeight / 2) >= 30){
                desWidth = desWidth / 2;
                desHeight = desHeight / 2;
                compressRate = compressRate * 2;
                Log.i("WeyiImage", "downsize...");
            } else {
                break;
            }
        }
        // Integer halving makes these factors only close to 1/2^n: a height of 300 scaled to 37
        // gives 0.1233, not 0.125.
        float scaleWidth = ((float) desWidth) / bitmap.getWidth();
        float scaleHeight = ((float) desHeight) / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * A square photo counts as portrait, since only a strictly greater width gives landscape. The
     * passed bitmap is recycled after writing, so the caller must not use it afterwards.
     */
    public void savePhoto(Bitmap photo){
        if (photo != null){
            if (photo.getWidth()>photo.getHeight()) setOrientation("landscape");
            else setOrientation("portrait");
            writeToFile(photo);
            photo.recycle();
        }
    }

    /**
     * Picks the same root the loaders use, external storage when mounted and the app files
     * directory otherwise. A same-named file is deleted first, and write errors are only printed,
     * never thrown to the caller.
     */
    private void writeToFile(Bitmap photo){
        String dirPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            dirPath = Environment.getExternalStorageDirectory().toString();
        } else {
            dirPath = activity.getFilesDir().toString();
        }
        File dir = new File(dirPath+"/weyi_saved_images");
        dir.mkdirs();
        File file = new File(dir, fileName);
        if (file.exists()) file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (out != null) try { out.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Returns a small cached thumbnail. The first successful load is kept for later calls.
     * Returns null when the file is absent, opening it throws, or it does not decode as an image.
     */
    public Bitmap loadBitmap(){
        if (bitmap != null){
            return bitmap;
        }
        String dstDirPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            dstDirPath = Environment.getExternalStorageDirectory().toString();
        } else {
            dstDirPath = activity.getFilesDir().toString();
        }

        File image = new File(dstDirPath, "/weyi_saved_images/"+ fileName);
        if (!image.exists()) return null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(image);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e){ return null; }
        finally {
            if (in != null) try { in.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        if (bitmap == null) return null;
        // The cache holds the downsampled copy, so later calls never return the full decode.
        bitmap = downsample(bitmap);
        return bitmap;
    }

    /**
     * Full-size decode with no caching or scaling; each call rereads the file and returns null
     * when it is missing, fails to open or does not decode.
     */
    public Bitmap decodeSavedImage(){
        String dstDirPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            dstDirPath = Environment.getExternalStorageDirectory().toString();

        } else {
            dstDirPath = activity.getFilesDir().toString();
        }

        File image = new File(dstDirPath, "/weyi_saved_images/"+ fileName);
        if (!image.exists()) return null;
        Bitmap photo = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(image);
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e){ return null; }
        finally {
            if (in != null) try { in.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return photo;
    }

    /**
     * The cast requires an ImageButton, and keeping it lets a later inflateInto detach this
     * listener.
     */
    public void bindView(View v){
        button = (ImageButton) v;
        v.setOnClickListener(new PhotoClickListener(this));
    }

    /**
     * Runs on each tap; the target receives null when the saved file is missing or undecodable.
     */
    public void dispatchPhoto(){
        if (firstTarget != null){
            firstTarget.showImageDialog(decodeSavedImage());
        } else if (secondTarget != null){
            secondTarget.showImageDialog(decodeSavedImage());
        } else if (thirdTarget != null){
            thirdTarget.showImageDialog(decodeSavedImage());
        } else {
            fallbackTarget.showImageDialog(decodeSavedImage());
        }
    }

    public void inflateInto(ViewGroup parent, Context mContext){
        if (parent == null) return;
        // The parent is made visible even when mContext is null and nothing gets added.
        if (parent.getVisibility() == View.GONE) parent.setVisibility(View.VISIBLE);
        if (mContext == null) return;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        if (getOrientation() == null) v = mInflater.inflate(R.layout.chat_photo_layout, null);
        else {
            if (getOrientation().equals("portrait")) v = mInflater.inflate(R.layout.chat_photo_p_layout, null);
            if (getOrientation().equals("landscape")) v = mInflater.inflate(R.layout.chat_photo_ls_layout, null);
        }
        // Stops the previously bound view from dispatching this photo once a new view is built.
        if (button != null) button.setOnClickListener(null);

        if (getOrientation() == null) {
            // No click listener is set in this branch, unlike the branch with an orientation.
            ImageView img = (ImageView) v.findViewById(R.id.photo);
            bitmap = this.loadBitmap();

            parent.addView(v);

            // Blinking placeholder while the photo has no orientation yet
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            // Fades between opaque and transparent every 500 ms, reversing forever, so each blink
            // cycle lasts one second.
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            img.startAnimation(anim);
        } else {
            ImageButton mImage = (ImageButton) v.findViewById(R.id.photo);
            // Binding happens before loading, so the button takes taps even when no thumbnail
            // loads.
            this.bindView(mImage);
            bitmap = this.loadBitmap();
            if (bitmap != null) {
                mImage.setImageBitmap(this.loadBitmap());
                // FIT_XY stretches the small thumbnail to the button's bounds without keeping its
                // aspect ratio.
                mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                parent.addView(v);
            } else {
                parent.addView(v);
            }
        }

    }



}
