/*
 * Runs the crop screen that CropImage starts. onCreate reads the aspect ratio and output URI from
 * the intent, wires the cancel and crop buttons, loads a downsampled copy of the source image into
 * the CropView, and hands frame setup to a CropInitializer. saveCrop needs that frame
 * (cropOverlay) to exist, so a tap on the crop button does nothing until setup has set the field.
 * Both the button handlers and the loaded bitmap share the activity's fields, and each path ends
 * the activity with a result.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.logging.UiConfigHandler;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen: shows the source image (data URI) with a crop frame of the asked aspect; the crop
 * button writes the framed part as JPEG to EXTRA_OUTPUT and returns RESULT_OK, cancel returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends ListenableActivity {
    /**
     * Longest side, in pixels, that the loaded bitmap may keep. Larger sources are decoded at a
     * power-of-two reduction until they fit.
     */
    private static final int MAX_SIZE = 1024;
    final Handler handler = new Handler();
    CropView imageView;
    Bitmap image;
    CropOverlay cropOverlay;
    int aspectX, aspectY;
    private Uri output;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both values stay 0 unless the caller asked for a ratio. CropImage.asSquare puts 1 and 1
        // here.
        aspectX = intent.getIntExtra("aspect_x", 0);
        aspectY = intent.getIntExtra("aspect_y", 0);
        // A missing output URI makes saveCrop return without doing anything.
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        imageView = (CropView) findViewById(R.id.cropimage_cropview);
        setLeftText(UiConfigHandler.getInstance().getValueOrDefault(getString(R.string.create_an_account_23)), 16);
        findViewById(R.id.actionbar_lft_text_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.cropimage_crop_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCrop();
            }
        });
        // When the source cannot be read, the screen closes at once with RESULT_CANCELED.
        image = loadImage(intent.getData());
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(image);
        // The crop frame is created later through CropInitializer, so cropOverlay stays null until
        // then.
        new CropInitializer(this).scheduleCropSetup();
    }

    private Bitmap loadImage(Uri source) {
        try {
            int sampleSize = 1;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Integer division keeps halving the decoded size. For example, a 3000x2000 source
            // gives 3000 at a sample size of 1, then 1500 at 2, then 750 at 4, so the image is
            // decoded at sample size 4.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
                sampleSize *= 2;
            }
            // A new Options object is needed because the first one had inJustDecodeBounds set,
            // which would decode only the bounds again.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void saveCrop() {
        if (cropOverlay == null || output == null) {
            return;
        }
        Rect rect = cropOverlay.getScaledRect(1f);
        // Clamps the frame to the bitmap so createBitmap is never asked for pixels outside the
        // image.
        rect.intersect(0, 0, image.getWidth(), image.getHeight());
        Bitmap cropped = Bitmap.createBitmap(image, rect.left, rect.top, rect.width(), rect.height());
        try {
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // The reply carries the same output URI that the caller gave, so the caller can read
            // the saved JPEG from it.
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            // Any failure to open or write the output reports a cancel instead of OK.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
