/*
 * Checks and removes album artwork through the media content provider. hasAlbumArt builds an
 * artwork URI from an album id and reports whether a small sampled decode of that image succeeds.
 * deleteAlbumArt looks up the album's art file path in the albums table and deletes that file. The
 * two shared BitmapFactory option sets are set up once in the static block, and neither method
 * here uses them.
 */
package app.mp3.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;

public class AlbumArtUtil {
    public static final BitmapFactory.Options sDecodeOptions = new BitmapFactory.Options();
    public static final BitmapFactory.Options sDecodeOptionsBackup = new BitmapFactory.Options();
    /**
     * Base URI; an album id appended to it addresses that album's artwork.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public static Boolean hasAlbumArt(Context context, long j) {
        Uri withAppendedId = ContentUris.withAppendedId(sArtworkUri, j);
        ContentResolver contentResolver = context.getContentResolver();
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int i = 1;
        // The first pass reads only outWidth and outHeight, so no pixels are allocated yet.
        options.inJustDecodeBounds = true;
        try {
            ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(withAppendedId, "r");
            if (openFileDescriptor != null) {
                FileDescriptor fileDescriptor = openFileDescriptor.getFileDescriptor();
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                int height = options.outHeight;
                int width = options.outWidth;
                // Picks a power-of-two sample size by doubling i until half a side divided by i
                // reaches 10 or less. For 400x300, the halves 200 and 150 give i=16, since
                // 150/16=9.
                if (!(height <= 10 && width <= 10)) {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;
                    while (true) {
                        if (halfHeight / i <= 10 || halfWidth / i <= 10) {
                            break;
                        }
                        i *= 2;
                    }
                }
                options.inSampleSize = i;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
        } catch (Exception exception) {
        }
        // Exceptions are swallowed, so any failure to open or decode reports false rather than
        // throwing.
        return bitmap != null;
    }

    public static boolean deleteAlbumArt(Context context, long j) {
        ContentResolver contentResolver;
        Cursor query;
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String str = "album_art";
        String[] strArr = {str};
        String selection = "_id=" + Long.valueOf(j);
        try {
            contentResolver = context.getContentResolver();
            query = contentResolver != null ? contentResolver.query(uri, strArr, selection, null, null) : null;
        } catch (UnsupportedOperationException unused) {
            query = null;
        }
        str = null;
        try {
            // Only a single matching row yields a path; zero or several rows leave str null, and
            // the method returns false.
            if (query != null && query.getCount() != 0) {
                if (query.getCount() == 1) {
                    query.moveToNext();
                    str = query.getString(0);
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        if (str == null) {
            return false;
        }
        File file = new File(str);
        return file.exists() ? file.delete() : false;
    }

    static {
        sDecodeOptionsBackup.inPreferredConfig = sDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sDecodeOptions.inDither = false;
        sDecodeOptionsBackup.inDither = false;
    }
}
