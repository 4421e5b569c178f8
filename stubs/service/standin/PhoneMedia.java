// Stand-in for the phone's media store (content://media/...): each inserted row is a file in the
// cache, "_data" gives its path, the row's file opens for reading and writing (camera, gallery, crop
// screen) through the content resolver, and delete removes the file. Install with install().
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

public class PhoneMedia extends ContentProvider {
    private static final AtomicInteger rows = new AtomicInteger();

    /** Puts the media store on the phone. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.incrementAndGet()));
        File file = file(row);
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        resolver.registerInputStreamSupplier(row, () -> {
            try {
                return file.exists() ? new FileInputStream(file) : null;
            } catch (IOException e) {
                return null;
            }
        });
        resolver.registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Unlike the Android media store, which honours the projection and selection, this stub
        // always answers with the _data column alone and at most one row.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        if (file(uri).exists()) cursor.addRow(new Object[] {file(uri).getPath()});
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report no rows, unlike the real media store.
        return 0;
    }
}
