/*
 * Static helpers around the MediaStore audio table. They build selection strings and run queries
 * through queryMedia, which returns null instead of throwing. They then turn the cursors into id
 * arrays, paths, titles or display text, and hand the results to intents for sharing, searching,
 * tag editing, file operations and the editor. Sort column and direction live in the private
 * "sortprefv2" preferences: saveSortPrefs and toggleSortAscending write them, and queryMusicCursor
 * reads them to build its ORDER BY. Two pieces of static state are shared by every caller: the
 * formatter trio used by formatDuration, and the pendingFolders list that collectParentDirs fills
 * and listMusicFolders drains.
 */
package app.audio.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.act.Activity_Tagger;
import cydano.fusionmaker.mp3cutter.act.Fileaccessaudio;
import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

public class MediaUtils {
    /**
     * Scratch list filled by collectParentDirs and read, then cleared, by listMusicFolders.
     * Because it is static, every caller shares one list, so its contents only mean something
     * between a clear and the read that follows it.
     */
    public static ArrayList<String> pendingFolders = new ArrayList<>();
    /**
     * A projection returns columns in the order listed, so the index noted beside each entry is
     * that column's position in the cursor; inserting or reordering entries shifts those
     * positions.
     */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, // 0
            MediaStore.Audio.AudioColumns.TITLE, // 1
            MediaStore.Audio.AudioColumns.ARTIST, // 2
            MediaStore.Audio.AudioColumns.ALBUM_ID, // 3
            MediaStore.Audio.AudioColumns.DURATION, // 4
            MediaStore.Audio.AudioColumns.DATA, //5

    };

    /**
     * Shared zero-length result for null, empty or failed id lookups, so callers get an array they
     * can iterate; getIdsForFilePaths still returns null when its query yields no cursor.
     */
    public static final long[] EMPTY_IDS = new long[0];
    /**
     * formatter writes into formatBuilder, and formatDuration resets the builder and refills
     * formatArgs on each call, so every formatted duration is built in this one shared buffer,
     * including calls made from different threads.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public static final Object[] formatArgs = new Object[5];

    /**
     * Callback that handleMenuAction runs after it dispatches a delete or send, and also when the
     * id array is empty, so the caller learns that handling has ended.
     */
    public interface Completion {void onComplete();}

    /**
     * Any Throwable from the resolver is swallowed, and a missing resolver also yields null, so
     * every caller must null-check the cursor before use.
     */
    public static Cursor queryMedia(Context context, Uri uri, String projection[], String selection, String[] selectionArgs, String sortOrder) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Builds a music-only query. When obj is present and its string form is non-empty, it is
     * matched as a substring against title, artist or album; obj "rock" gives three arguments
     * "%rock%". The ORDER BY is the stored key_songsort clause (default title, case-insensitive)
     * plus " DESC" when isSortAscending reports false for code 99. If reading preferences fails,
     * sortOrder stays null and the query runs without an explicit order.
     */
    public static Cursor queryMusicCursor(Context context, Object obj) {
        String[] selectionArgs = null;
        StringBuilder selection = new StringBuilder();
        selection.append("is_music=1");
        if (obj != null) {
            String queryString = String.valueOf(obj);
            if (!queryString.isEmpty()) {
                selection.append(" AND (title LIKE ? OR artist LIKE ? OR album LIKE ?) ");
                selectionArgs = new String[]{"%" + queryString + "%", "%" + queryString + "%", "%" + queryString + "%"};
            }
        }
        String sortOrder = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            sortOrder = prefs.getString("key_songsort", "title COLLATE NOCASE") + (MediaUtils.isSortAscending(context, 99) ? "" : " DESC");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return MediaUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection.toString(), selectionArgs, sortOrder);
    }

    public static long[] getIdsByPathGlob(Context context, String[] paths) {
        StringBuilder where = new StringBuilder();
        if (paths == null) return EMPTY_IDS;
        if (paths.length < 1) return EMPTY_IDS;
        for (int i = 0; i < paths.length; i++) {
            where.append("_data GLOB ");
            DatabaseUtils.appendEscapedSQLString(where, paths[i]);
            where.deleteCharAt(where.length() - 1);
            where.append("/*'");
            // Puts OR between clauses only, so the last clause is left without a trailing
            // connector.
            if (paths.length > 1 && i < paths.length - 1) where.append(" OR ");
        }
        // Queried directly rather than through queryMedia, so a provider exception reaches the
        // caller instead of turning into a null cursor.
        Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, where.toString(), null, MediaStore.Audio.Media.DATA);
        if (cur != null) {
            // The array is sized from the row count and filled by one pass over the cursor; for an
            // empty result the loop never runs and a zero-length array is returned.
            final long[] list = new long[cur.getCount()];
            cur.moveToFirst();
            int colidx = -1;
            try {
                colidx = cur.getColumnIndexOrThrow(BaseColumns._ID);
            } catch (IllegalArgumentException e) {
                colidx = cur.getColumnIndexOrThrow(BaseColumns._ID);
            }
            for (int i = 0; i < list.length; i++) {
                long id2 = cur.getLong(colidx);
                list[i] = id2;
                cur.moveToNext();
            }
            cur.close();
            return list;
        }
        return EMPTY_IDS;
    }

    /**
     * Maps list positions to row ids by moving the cursor to each position in turn, so the ids
     * keep the order of positions: positions [3, 0] give the ids of rows 3 and 0 in that order. A
     * null cursor or a position outside it makes the whole result EMPTY_IDS. The caller's cursor
     * is left at the last requested row.
     */
    public static long[] getIdsFromPositions(FragmentActivity activity, Cursor data, List<Integer> positions) {
        try {
            if (positions == null) return EMPTY_IDS;
            final long[] ids = new long[positions.size()];
            data.moveToFirst();
            int colidx = -1;
            try {
                colidx = data.getColumnIndexOrThrow(BaseColumns._ID);
            } catch (IllegalArgumentException e) {
                colidx = data.getColumnIndexOrThrow(BaseColumns._ID);
            }
            for (int i = 0; i < ids.length; i++) {
                data.moveToPosition(positions.get(i));
                ids[i] = data.getLong(colidx);
            }
            return ids;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return EMPTY_IDS;
    }

    /**
     * Uses the short resource format under one hour and the long one from 3600 seconds up. It
     * supplies five arguments the format strings can pick by index: hours, total minutes, minutes
     * within the hour, total seconds and seconds within the minute. For 3725 seconds these are 1,
     * 62, 2, 3725 and 5.
     */
    public static String formatDuration(Context context, long seconds) {
        String durationformat = context.getString(seconds < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
        // Clears the shared buffer first, since formatter appends to formatBuilder and each result
        // would otherwise contain all earlier ones.
        formatBuilder.setLength(0);
        Object[] timeArgs = formatArgs;
        timeArgs[0] = (seconds / 3600);
        timeArgs[1] = (seconds / 60);
        timeArgs[2] = ((seconds / 60) % 60);
        timeArgs[3] = (seconds);
        timeArgs[4] = (seconds % 60);
        return formatter.format(durationformat, timeArgs).toString();
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 1999 ms shows as 1 second; a
     * failing format or resource lookup yields an empty string.
     */
    public static String formatDurationMs(Context context, long ms) {
        try {
            return MediaUtils.formatDuration(context, ms / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the ascending flag for one of three list codes: 99 reads key_songasc, 100 reads
     * key_artistasc and 101 reads key_albumasc, each defaulting to true. Any other code, or a
     * preference error, also returns true.
     */
    public static boolean isSortAscending(Context context, int data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            switch (data) {
                case 99:
                    return prefs.getBoolean("key_songasc", true);
                case 100:
                    return prefs.getBoolean("key_artistasc", true);
                case 101:
                    return prefs.getBoolean("key_albumasc", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Flips the stored flag for the same three codes by reading the current value through
     * isSortAscending and writing its negation with commit. commit writes synchronously, so a read
     * right afterwards sees the new value; other codes change nothing.
     */
    public static void toggleSortAscending(Context context, int data) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("sortprefv2", Context.MODE_PRIVATE);
            switch (data) {
                case 99:
                    prefs.edit().putBoolean("key_songasc", !MediaUtils.isSortAscending(context, data)).commit();
                    break;
                case 101:
                    prefs.edit().putBoolean("key_albumasc", !MediaUtils.isSortAscending(context, data)).commit();
                    break;
                case 100:
                    prefs.edit().putBoolean("key_artistasc", !MediaUtils.isSortAscending(context, data)).commit();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up one audio row by id and builds a query from its title, artist and album, skipping
     * null values and the literal <unknown>. Title "Song", artist "Band" and album <unknown> give
     * "Song Band", with only the artist extra set. When act is 104, the query plus " lyrics" is
     * opened as a web search in a browser; any other act shows a chooser of apps that handle media
     * search. If every field is skipped, the query stays null.
     */
    public static void launchSearch(Context context, Long audioId, int act) {
        if (audioId == null) return;
        try {
            String columns[] = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.COMPOSER, MediaStore.Audio.AudioColumns.YEAR};
            String where = "_id=" + audioId;
            Cursor c = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    Intent intent = new Intent();
                    String query = null;
                    intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String sTitle = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    String artistsAndAlbum = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String album = c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    if (sTitle != null && !"<unknown>".equals(sTitle)) query = sTitle;
                    if (artistsAndAlbum != null && !"<unknown>".equals(artistsAndAlbum)) {
                        query = query == null ? artistsAndAlbum : query + " " + artistsAndAlbum;
                        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistsAndAlbum);
                    }
                    if (album != null && !"<unknown>".equals(album)) {
                        query = query == null ? album : query + " " + album;
                        intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
                    }
                    intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
                    String reslvtitle = context.getString(R.string.search) + " " + sTitle;
                    if (act == 104) {
                        try {
                            Uri uri = Uri.parse("http://www.google.com/#q=" + query + " lyrics");
                            Intent browsableIntent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(browsableIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        intent.putExtra(SearchManager.QUERY, query);
                        context.startActivity(Intent.createChooser(intent, reslvtitle));
                    }
                }
                // The cursor is closed whether or not the id matched a row.
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an unread cursor over one row, with columns in the listed order: title, artist,
     * album, year, track, data, album id. The caller owns the cursor and must close it. A null id
     * or a failed query gives null.
     */
    public static Cursor querySongInfo(Context context, Long audioId) {
        if (audioId == null) return null;
        try {
            String columns[] = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID};
            Cursor mCursor;
            final String where = "_id=" + audioId;
            mCursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
            return mCursor;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Pairs each cursor column with the label at the same index in titles, so the columns and
     * titles must stay in the same order. Each field becomes a "Label : value" line followed by a
     * blank line, and the dialog title is the song title from column 0.
     */
    public static void showSongInfoDialog(Context context, Long audioId) {
        if (audioId == null) return;
        try {
            final String columns[] = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.COMPOSER, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA};
            final String where = "_id=" + audioId;
            Cursor mCursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
            final String titles[] = {context.getString(R.string.title), context.getString(R.string.artist), context.getString(R.string.album), context.getString(R.string.composer), context.getString(R.string.year), context.getString(R.string.track), context.getString(R.string.location)};
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    StringBuilder sbuilder = new StringBuilder();
                    int what = mCursor.getColumnNames().length;
                    for (int i = 0; i < what; i++) {
                        // String concatenation turns a null column value into the text "null" in
                        // the message.
                        sbuilder.append(titles[i] + " : " + mCursor.getString(i));
                        sbuilder.append(System.getProperty("line.separator"));
                        sbuilder.append(System.getProperty("line.separator"));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    builder.setTitle(mCursor.getString(0));
                    String message = sbuilder.toString();
                    builder.setMessage(message);
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                mCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recursively appends every ancestor of dir to pendingFolders, nearest first, by cutting at
     * the last slash. "/a/b/c" adds "/a/b", then "/a", then the empty string, since "/a" is cut at
     * index 0. It never clears the list, so callers clear it before and after.
     */
    public static void collectParentDirs(String dir) {
        if (dir != null) {
            int st = dir.lastIndexOf("/");
            if (st != -1) {
                String d = dir.substring(0, st);
                pendingFolders.add(d);
                collectParentDirs(d);
            }
        }
    }

    /**
     * Walks the _data path of every audio row and collects each new parent folder followed by all
     * its ancestors, in first-seen order, skipping duplicates with a linear contains check. For
     * /m/a/x.mp3 and /m/b/y.mp3 the list becomes /m/a, /m, the empty string, /m/b. Returns null
     * when the query fails or finds no rows.
     */
    public static ArrayList<String> listMusicFolders(Context context) {
        String columns[] = {MediaStore.Audio.AudioColumns.DATA};
        Cursor cur = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cur != null) if (cur.moveToFirst()) {
            ArrayList<String> data = new ArrayList<>();
            int count = cur.getCount();
            for (int i = 0; i < count; i++) {
                File f = new File(cur.getString(0));
                String dir = f.getParent();
                if (dir != null) {
                    if (!data.contains(dir)) {
                        data.add(dir);
                        // The shared list is cleared before each walk, so only this folder's
                        // ancestors are merged into data.
                        pendingFolders.clear();
                        collectParentDirs(dir);
                        if (pendingFolders != null) {
                            for (String p : pendingFolders) {
                                if (!data.contains(p)) data.add(p);
                            }
                            pendingFolders.clear();
                        }
                    }
                }
                cur.moveToNext();
            }
            cur.close();
            return data;
        }
        if (cur != null) cur.close();
        return null;
    }

    public static String getTitleForPath(Context context, String path) {
        String title = "";
        Cursor cursor = null;
        if (path == null) return title;
        ContentResolver cr = context.getContentResolver();
        String columns[] = {"audio." + MediaStore.Audio.AudioColumns._ID + " AS " + BaseColumns._ID, MediaStore.Audio.AudioColumns.DATA};
        Uri uri;
        String where = null;
        String whereVal[] = null;
        if (path.startsWith("content://media/")) {
            uri = Uri.parse(path);
        } else {
            uri = MediaStore.Audio.Media.getContentUriForPath(path);
            where = MediaStore.Audio.AudioColumns.DATA + "=?";
            whereVal = new String[]{path};
        }
        try {
            cursor = cr.query(uri, columns, where, whereVal, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();
                title = cursor.getString(1);
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
        }
        // Still set here when the query matched no rows, or failed after returning a cursor; the
        // success path has already closed it and set it to null.
        if (cursor != null) cursor.close();
        return title;
    }

    /**
     * Builds one placeholder per path, so three paths give _data IN (?,?,?), and binds the paths
     * as arguments so they need no escaping. Ids come back in the provider's order, not the order
     * of key. Paths absent from the store are simply missing, so the result may be shorter than
     * key.
     */
    public static long[] getIdsForFilePaths(Context context, String[] key) {
        String where = "";
        final long[] ids;
        if (key == null) return EMPTY_IDS;
        if (key.length < 1) return EMPTY_IDS;
        try {
            String kfileFormat = "_data";
            String inClause = kfileFormat + " IN (" + TextUtils.join(",", Collections.nCopies(key.length, "?")) + ")";
            Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, where + inClause, key, null);
            if (cur == null) return null;
            ids = new long[cur.getCount()];
            if (cur.moveToFirst()) {
                int colidx = cur.getColumnIndexOrThrow(BaseColumns._ID);
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = cur.getLong(colidx);
                    cur.moveToNext();
                }
            }
            cur.close();
            return ids;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return EMPTY_IDS;
    }

    /**
     * Returns the _data path of the row with this id, or null when the query fails or no row
     * matches. The finally block closes the cursor on every exit, including a throw while reading.
     */
    public static String getFilePathById(Context context, long ids) {
        final String where = "_id=" + ids;
        final String filePath;
        {
            final String columns[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE};
            Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
            String flPaths = null;
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int flpath = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                    flPaths = cursor.getString(flpath);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            filePath = flPaths;
        }
        return filePath;
    }

    /**
     * Returns a four-element array in the fixed order artist, title, data path, album; every entry
     * is null when no row matches. openEditorById reads the array by these indices, so the order
     * must not change.
     */
    public static String[] getSongDetails(Context context, long ids) {
        final String where = "_id=" + ids;
        final String[] songDetails;
        {
            String flPaths = null, tfName = null, filename = null, asaName = null;
            final String columns[] = {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM};
            Cursor cursor = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    asaName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    tfName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    flPaths = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            songDetails = new String[]{asaName, tfName, flPaths, filename};
        }
        return songDetails;
    }

    /**
     * Builds _id IN (...) from the numeric ids, so {4, 9} gives _id IN (4,9). It returns the
     * absolute paths of matching rows whose files still exist on disk, in the provider's order.
     * Null or empty ids, a failed query or no matching row give null. Rows with a null path throw
     * inside the loop, are printed and are skipped.
     */
    public static ArrayList<String> getFilePaths(Context context, long[] ids) {
        if (ids == null) return null;
        if (ids.length < 1) return null;
        ArrayList<String> data = null;
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {MediaStore.Audio.AudioColumns.DATA};
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.AudioColumns._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(ids[i]);
            if (i < ids.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        final Cursor cursor = queryMedia(context, uri, projection, selection.toString(), null, null);
        if (cursor != null) {
            data = new ArrayList<>();
            if (cursor.moveToFirst()) {
                int passes = cursor.getCount();
                for (int i = 0; i < passes; i++) {
                    try {
                        int flpath = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                        File f = new File(cursor.getString(flpath));
                        if (f.exists()) {
                            String path = f.getAbsolutePath();
                            data.add(path);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                return data;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Wraps each existing file in a FileProvider content uri and sends all of them in one
     * ACTION_SEND_MULTIPLE chooser. Files that are missing or rejected by getUriForFile are
     * dropped, and the chooser still opens if none remain.
     */
    public static void shareFilePaths(Context ctx, ArrayList<String> paths) {
        if (paths.size() < 1) return;
        final ArrayList<Uri> data = new ArrayList<>();
        for (String p : paths) {
            try {
                File f = new File(p);
                if (f.exists()) {
                    Uri u = FileProvider.getUriForFile(ctx, "cydano.fusionmaker.mp3cutter.provider", f);
                    data.add(u);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, data);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.send)));
    }

    /**
     * Same flow as shareFilePaths but starting from ids. When video is true, the ids are looked up
     * in the video table instead of audio, still reading the _data column. The chooser opens only
     * when at least one row matched, though its uri list may be empty if none of the files exist.
     */
    public static void shareSongsByIds(Context context, long[] ids, boolean video) {
        if (ids == null) return;
        if (ids.length < 1) return;
        final Uri uri = (video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        final String[] projection = {MediaStore.Audio.AudioColumns.DATA};
        StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(ids[i]);
            if (i < ids.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        final Cursor cursor = queryMedia(context, uri, projection, selection.toString(), null, null);
        if (cursor != null) {
            final ArrayList<Uri> data = new ArrayList<>();
            if (cursor.moveToFirst()) {
                int passes = cursor.getCount();
                for (int i = 0; i < passes; i++) {
                    try {
                        int flpath = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                        File f = new File(cursor.getString(flpath));
                        if (f.exists()) {
                            Uri u = FileProvider.getUriForFile(context, "cydano.fusionmaker.mp3cutter.provider", f);
                            data.add(u);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cursor.moveToNext();
                }
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, data);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
            }
            cursor.close();
        }
    }

    /**
     * Stores the ORDER BY clause that queryMusicCursor later appends a direction to, plus d under
     * key_songitmid. ty is used as raw SQL, so it must be a valid sort clause for the audio table.
     */
    public static void saveSortPrefs(Context mcontext, String ty, int d) {
        try {
            String sortPrefs = "sortprefv2";
            SharedPreferences prefs = mcontext.getSharedPreferences(sortPrefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("key_songitmid", d);
            ed.putString("key_songsort", ty);
            ed.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the media scanner, by broadcast, to index one file so later MediaStore queries can
     * include it; errors are printed and ignored.
     */
    public static void scanFile(Context mcontext, File sddir) {
        try {
            Uri data = Uri.fromFile(sddir);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
            mcontext.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same broadcast built from a path string, except that exceptions propagate to the caller.
     */
    public static void scanPath(Context mcontext, String sddir) {
        Uri data = Uri.fromFile(new File(sddir));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        mcontext.sendBroadcast(intent);
    }

    /**
     * Passes the ids under "items" and operation code 502 to Fileaccessaudio, started for a result
     * with request code 134, so the calling activity's onActivityResult receives that code.
     */
    public static void startFileOperation(Activity fa, long []ids) {
        try {
            Intent fecintent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLongArray("items", ids);
            bundle.putInt("oprtn", 502);
            fecintent.setClass(fa, Fileaccessaudio.class);
            fecintent.putExtras(bundle);
            fa.startActivityForResult(fecintent, 134);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the ids under "items" to Activity_Tagger, started for a result with request code 112,
     * so the calling activity's onActivityResult receives that code.
     */
    public static void startTagEditor(Activity fa, long []ids) {
        try {
            Intent tagIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLongArray("items", ids);
            tagIntent.setClass(fa, Activity_Tagger.class);
            tagIntent.putExtras(bundle);
            fa.startActivityForResult(tagIntent, 112);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts AudioEditor with an empty album, path and title and the value key_recordfilesxc under
     * "artist". These are the same four keys that openEditorById fills from a real song.
     */
    public static void openRecorderEditor(Context mcontext) {
        try {
            Bundle b = new Bundle();
            b.putString("album", "");
            b.putString("path", "");
            b.putString("title", "");
            b.putString("artist", "key_recordfilesxc");
            Intent intent = new Intent(mcontext, AudioEditor.class).putExtras(b);
            mcontext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks, in order, that the song has a path, that the file exists and that
     * MediaSettings.isAudioFile accepts the path, showing a toast and stopping at the first
     * failure. Only then does it pass album, path, title and artist from getSongDetails (indices
     * 3, 2, 1, 0) to AudioEditor.
     */
    public static void openEditorById(final Context mcontext, final long ids) {
        try {
            final String[] songinfo = MediaUtils.getSongDetails(mcontext, ids);
            if (songinfo[2] == null || !new File(songinfo[2]).exists()) {
                Toast.makeText(mcontext, mcontext.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
                return;
            }
            if(!MediaSettings.isAudioFile(songinfo[2])){
                Toast.makeText(mcontext, mcontext.getResources().getString(R.string.filenotsupport), Toast.LENGTH_LONG).show();
                return;
            }
            Bundle b = new Bundle();
            b.putString("album", songinfo[3]);
            b.putString("path", songinfo[2]);
            b.putString("title", songinfo[1]);
            b.putString("artist", songinfo[0]);
            Intent intent = new Intent(mcontext, AudioEditor.class).putExtras(b);
            mcontext.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openInPopupPlayer(Context mcontext, long ids) {
        try {
            String fn = MediaUtils.getFilePathById(mcontext, ids);
            if (fn != null) {
                File f = new File(fn);
                if (f.exists()) {
                    Uri u = FileProvider.getUriForFile(mcontext, "cydano.fusionmaker.mp3cutter.provider", f);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(mcontext.getPackageName(), mcontext.getPackageName() + ".act.PopupPlayer"));
                    intent.setDataAndType(u, "audio/*");
                    mcontext.startActivity(intent);
                    return;
                }
            }
            Toast.makeText(mcontext, mcontext.getResources().getString(R.string.filenotfound), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the confirm dialog, whose OK button gets a SetRingtoneListener built from the context
     * and id. It then calls requestWriteSettingsPermission right away, which may open its own
     * dialog on top when write access to system settings is missing.
     */
    public static void showSetRingtoneDialog(Context mcontext, Long ids) {
        if (ids == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext, R.style.MyAlertDialogStyle);
        builder.setTitle(mcontext.getResources().getString(R.string.setasringtone));
        builder.setNegativeButton(android.R.string.cancel, new DismissListener());
        builder.setPositiveButton(mcontext.getResources().getString(android.R.string.ok), new SetRingtoneListener(mcontext, ids));
        builder.create().show();
        requestWriteSettingsPermission(mcontext);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean requestWriteSettingsPermission(final Context context) {
        if (MediaSettings.isMarshmallowOrLater) {
            if (!Settings.System.canWrite(context)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setCancelable(false);
                dialog.setMessage(context.getString(R.string.grant_per_ring));
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse(new StringBuilder("package:").append(context.getPackageName()).toString()));
                        context.startActivity(intent);
                    }
                });
                dialog.create().show();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Null ids return without calling completion, while an empty array calls completion and shows
     * the empty-list toast. action_delete casts context to Activity for startFileOperation, so it
     * needs an activity context. action_send shares the ids and passes istracklist as the video
     * flag of shareSongsByIds. Any other itemId does nothing and does not call completion.
     */
    public static void handleMenuAction(Context context, long []ids, int itemId, boolean istracklist, Completion completion) {
        if (ids == null) return;
        if (ids.length < 1) {
            completion.onComplete();
            Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (itemId) {
            case R.id.action_delete: {
                MediaUtils.startFileOperation((Activity) context, ids);
                completion.onComplete();
                break;
            }
            case R.id.action_send: {
                MediaUtils.shareSongsByIds(context, ids, istracklist);
                completion.onComplete();
                break;
            }
        }
    }

    /**
     * Produces a numbered list of matched titles, with a count header only when more than one row
     * matched. Two ids give "(2 <track label>)", then a blank line, then "1.Title" and "2.Title"
     * on separate lines. Null or empty ids give null; a failed query, no matching row or an
     * exception give an empty string.
     */
    public static String getTrackListText(Context context, long[] ids) {
        if (ids == null) return null;
        try {
            if (ids.length < 1) return null;
            final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String str = context.getString(R.string.track);
            String tracktxt = str;
            final String[] projection = {MediaStore.Audio.AudioColumns.TITLE};
            StringBuilder selection = new StringBuilder();
            selection.append(BaseColumns._ID + " IN (");
            for (int i = 0; i < ids.length; i++) {
                selection.append(ids[i]);
                if (i < ids.length - 1) {
                    selection.append(",");
                }
            }
            selection.append(")");
            final Cursor cursor = queryMedia(context, uri, projection, selection.toString(), null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int passes = cursor.getCount();
                    StringBuilder trackList = new StringBuilder();
                    if (passes > 1) {
                        trackList.append("(" + passes + " " + tracktxt + ")");
                    }
                    trackList.append(System.getProperty("line.separator"));
                    for (int i = 0; i < passes; i++) {
                        trackList.append(System.getProperty("line.separator"));
                        trackList.append((i + 1) + "." + cursor.getString(0));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return trackList.toString();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
