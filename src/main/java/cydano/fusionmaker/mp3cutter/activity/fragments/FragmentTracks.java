/*
 * Lists every MP3 file known to MediaStore's external audio table, sorted by title, in a
 * RecyclerView with a fast scroller. getAllSongCursor builds the query by MIME type, with an
 * optional title filter, and sends it through query and queryContentResolver, which turn any
 * failure into a null cursor. One AsyncTask loader held in smsloader feeds the view. onCreateView
 * starts it, onQueryTextChange swaps in a new one, and onDestroyView and onDestroy cancel it.
 * Unlike the trimmed and merged lists, this one has no refresh method.
 */
package cydano.fusionmaker.mp3cutter.activity.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import cydano.fusionmaker.mp3cutter.adapter.adapter_details_recyclerview;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class FragmentTracks
        extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Columns read for every row: file path, title, artist and album id, shared by both cursor
     * methods.
     */
    private static final String[] projection = new String[]{"_data", "title", "artist", "album_id"};
    adapter_details_recyclerview trackAdapter;
    RecyclerView recyclerView;
    TrackSongLoader smsloader;
    VerticalRecyclerViewFastScroller scroller;

    /**
     * Gives null both when the context has no ContentResolver and when the query throws, so
     * callers check one value.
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
     * Only an unfinished loader is cancelled and cleared. A finished one stays referenced, which
     * keeps onQueryTextChange able to start the next search.
     */
    private void cancelLoader() {
        if (this.smsloader != null && this.smsloader.getStatus() != AsyncTask.Status.FINISHED) {
            this.smsloader.cancel(true);
            this.smsloader = null;
        }
    }

    public static Cursor getAllSongCursor(Context context) {
        // The MIME type for "mp3" comes from the platform's MimeTypeMap and is bound to the single
        // placeholder, so only files whose stored type equals it exactly are listed.
        String[] arrstring = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3")};
        Cursor cursor = FragmentTracks.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "mime_type=?", arrstring, "title");
        if (cursor != null) {
            return cursor;
        }
        return null;
    }

    public static Cursor getAllSongCursor(Context context, String string2) {
        // Placeholder order matters: the title pattern comes first and the MIME type second,
        // matching the argument array below. A search for "live" binds "%live%".
        String string3 = "title LIKE ? AND " + "mime_type" + "=?";
        String[] arrstring = new String[]{"%" + string2 + "%", MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3")};
        Cursor cursor = FragmentTracks.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, string3, arrstring, "title");
        if (cursor != null) {
            return cursor;
        }
        return null;
    }

    /**
     * The text is kept in the arguments under EXTRA_MESSAGE rather than in a field, so it survives
     * the fragment being recreated.
     */
    public static final FragmentTracks newInstance(String string2) {
        FragmentTracks fragment2 = new FragmentTracks();
        Bundle bundle = new Bundle(1);
        bundle.putString("EXTRA_MESSAGE", string2);
        fragment2.setArguments(bundle);
        return fragment2;
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String string, String[] strings, String string2) {
        return FragmentTracks.queryContentResolver(context, uri, projection, string, strings, string2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.getArguments().getString("EXTRA_MESSAGE");
        View viewRoot = inflater.inflate(2130903075, viewGroup, false);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this.getActivity());
        this.recyclerView = (RecyclerView) viewRoot.findViewById(2131493024);
        this.recyclerView.setLayoutManager(linearLayout);
        // The scroller is kept in a field and starts disabled. It is wired to the list only above
        // API 13.
        if (Build.VERSION.SDK_INT > 13) {
            this.scroller = (VerticalRecyclerViewFastScroller) viewRoot.findViewById(2131493025);
            this.scroller.setEnabled(false);
            this.scroller.setRecyclerView(this.recyclerView);
            this.recyclerView.setOnScrollListener(this.scroller.getOnScrollListener());
        }
        this.smsloader = new TrackSongLoader(this, (byte) 0);
        if (Build.VERSION.SDK_INT >= 11) {
            // The first load gets an empty string as its only parameter.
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
        // While the current loader reports isLoading, new text is dropped rather than queued.
        // Otherwise the old loader is cancelled and replaced by one that runs the text on the
        // thread pool.
        if (this.smsloader != null && !this.smsloader.isLoading) {
            this.cancelLoader();
            String[] arrstring = new String[]{string2};
            this.smsloader = new TrackSongLoader(this, (byte) 0);
            this.smsloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrstring);
        }
    }

}
