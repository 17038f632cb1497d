/*
 * Stand-in for the device's MediaStore provider, which Robolectric lacks: the audio table of the
 * authority "media" in SQLite (internal and external volumes share it), with the albums and
 * album art answered from it.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, "
            + "_size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, "
            + "album TEXT, album_id INTEGER, composer TEXT, year INTEGER, track INTEGER, duration INTEGER, "
            + "date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, "
            + "is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0";

    SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // With a null name SQLiteOpenHelper keeps the database in memory, so rows last only as
        // long as this provider, whereas the device's media store keeps them on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (" + COLUMNS + ")");
                // album_art is NULL for every album here, where the real albums table can hold the
                // path of a cached cover.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art, "
                        + "COUNT(*) AS numsongs FROM audio GROUP BY album_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // content://media/<volume>/audio/<media|albums>[/<id>]
    static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && "albums".equals(segments.get(2))) return "albums";
        return "audio";
    }

    static String withId(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) return selection;
        String idClause = "_id=" + Long.parseLong(segments.get(3));
        return selection == null || selection.isEmpty() ? idClause : idClause + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return builder.query(helper.getReadableDatabase(), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    // album_id and title_key follow the album and the title.
    static ContentValues keyed(ContentValues values) {
        ContentValues row = new ContentValues(values);
        String album = row.getAsString("album");
        // album_id here is the album name's hash, or 0 for a null album, while the real store
        // numbers albums itself. title_key is only the lower-cased title, not the collation key
        // the real store builds.
        if (row.containsKey("album")) row.put("album_id", album == null ? 0 : album.hashCode() & 0x7fffffff);
        if (row.getAsString("title") != null) row.put("title_key", row.getAsString("title").toLowerCase());
        return row;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = keyed(values);
        if (!row.containsKey("album_id")) row.put("album_id", 0);
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        long id = helper.getWritableDatabase().insertWithOnConflict("audio", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().path("external/audio/media").build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("audio", keyed(values), withId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("audio", withId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the same type here, where the real provider answers by the kind of URI.
        return "audio/*";
    }

    // content://media/external/audio/albumart/<album_id>: the picture embedded in a song of that
    // album, copied out with Debian's ffmpeg.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4 && "albumart".equals(segments.get(2))) {
            File art = new File(getContext().getCacheDir(), "albumart-" + Long.parseLong(segments.get(3)));
            try (Cursor songs = helper.getReadableDatabase().query("audio", new String[]{"_data"}, "album_id=?",
                    new String[]{segments.get(3)}, null, null, null)) {
                while (songs.moveToNext()) {
                    Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", songs.getString(0), "-an",
                            "-c:v", "copy", "-frames:v", "1", "-f", "image2", art.getPath())
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    if (ffmpeg.waitFor() == 0 && art.length() > 0) return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } catch (IOException | InterruptedException e) {
                throw new FileNotFoundException(e.toString());
            }
        }
        throw new FileNotFoundException(uri.toString());
    }
}
