/*
 * Lists the audio files that MediaStore holds under the FusionMaker/Trimmed folder on external
 * storage, newest first, in a RecyclerView with a fast scroller. The two getAllSongCursor methods
 * build the folder query, one with a title filter, and route it through query and
 * queryContentResolver, which return null on any failure. One AsyncTask loader in smsloader fills
 * the view. onCreateView starts it, onQueryTextChange and refreshFragment replace it, and
 * onDestroyView and onDestroy cancel it.
 */
package cydano.fusionmaker.mp3cutter.activity.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class FragmentTrimmed
        extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Path, title, artist and album id are the only columns fetched, the same for both cursor
     * methods.
     */
    private static final String[] projection = new String[]{"_data", "title", "artist", "album_id"};
    RecyclerView recyclerView;
    TrimmedSongLoader smsloader;

    /**
     * A missing ContentResolver and a thrown query both end as a null cursor.
     */
    private static Cursor queryContentResolver(Context context, Uri uri, String[] arrstring, String string2, String[] arrstring2, String string3) {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver == null ? null : contentResolver.query(uri, arrstring, string2, arrstring2, string3);
        }
        catch (Exception resolver) {
            // a failed query yields a null cursor
        }
        return cursor;
    }

    /**
     * A loader that has finished is left in place, so later searches and refreshes still see a
     * non-null loader. A running one is cancelled with interruption and cleared.
     */
    private void cancelLoader() {
        if (this.smsloader != null && this.smsloader.getStatus() != AsyncTask.Status.FINISHED) {
            this.smsloader.cancel(true);
            this.smsloader = null;
        }
    }

    public static Cursor getAllSongCursor(Context context) {
        // The selection keeps music entries whose path starts with "<external
        // storage>/FusionMaker/Trimmed/". Because % spans slashes, files in subfolders match too.
        // date_added DESC puts the newest file first.
        String string3 = "is_music != 0 AND _data LIKE '" + Environment.getExternalStorageDirectory() + "/FusionMaker/Trimmed/%'";
        Cursor cursor = FragmentTrimmed.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, string3, null, "date_added DESC");
        if (cursor != null) {
            return cursor;
        }
        return null;
    }

    public static Cursor getAllSongCursor(Context context, String string2) {
        String string4 = "is_music != 0 AND _data LIKE '" + Environment.getExternalStorageDirectory() + "/FusionMaker/Trimmed/%' AND title LIKE ?";
        // The title filter is a bound argument with wildcards on both sides: "cut" becomes
        // "%cut%".
        String[] arrstring = new String[]{"%" + string2 + "%"};
        Cursor cursor = FragmentTrimmed.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, string4, arrstring, "date_added DESC");
        if (cursor != null) {
            return cursor;
        }
        return null;
    }

    /**
     * The text goes into the arguments under EXTRA_MESSAGE, so it is restored when the fragment is
     * recreated.
     */
    public static final FragmentTrimmed newInstance(String string2) {
        FragmentTrimmed fragment2 = new FragmentTrimmed();
        Bundle bundle = new Bundle(1);
        bundle.putString("EXTRA_MESSAGE", string2);
        fragment2.setArguments(bundle);
        return fragment2;
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String string, String[] strings, String string2) {
        return FragmentTrimmed.queryContentResolver(context, uri, projection, string, strings, string2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.getArguments().getString("EXTRA_MESSAGE");
        View viewRoot = inflater.inflate(2130903075, viewGroup, false);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this.getActivity());
        this.recyclerView = (RecyclerView) viewRoot.findViewById(2131493024);
        this.recyclerView.setLayoutManager(linearLayout);
        // Only above API 13 is the fast scroller attached and given the list's scroll events.
        if (Build.VERSION.SDK_INT > 13) {
            VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) viewRoot.findViewById(2131493025);
            fastScroller.setRecyclerView(this.recyclerView);
            this.recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
        }
        this.smsloader = new TrimmedSongLoader(this, (byte) 0);
        if (Build.VERSION.SDK_INT >= 11) {
            // The first load passes an empty string as its one parameter.
            this.smsloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        return viewRoot;
    }

    @Override
    public void onDestroy() {
        this.cancelLoader();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.cancelLoader();
        super.onDestroyView();
    }

    public void onQueryTextChange(String string2) {
        // Text that arrives while the loader reports isLoading is ignored, not held for later.
        // Otherwise a fresh loader runs the text on the thread pool.
        if (this.smsloader != null && !this.smsloader.isLoading) {
            this.cancelLoader();
            String[] arrstring = new String[]{string2};
            this.smsloader = new TrimmedSongLoader(this, (byte) 0);
            this.smsloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrstring);
        }
    }

    public void refreshFragment() {
        // Skipped when smsloader is null, as after a running loader was cancelled. The new loader
        // runs through the default execute.
        if (this.smsloader != null) {
            // A task runs only once, so each refresh starts a new loader.
            this.smsloader = new TrimmedSongLoader(this, (byte) 0);
            this.smsloader.execute(new String[0]);
            return;
        }
    }
}
