/*
 * Shows the device's music tracks in a RecyclerView backed by a MediaStore cursor, with search,
 * sorting, multi-selection and a one-time hint on the first row. startQuery runs a SongQueryTask
 * in the background, and its result is swapped into the SongListAdapter on the main thread,
 * replacing and closing the previous cursor. The position list is shared with the adapter and
 * holds the selected row indexes. A long-press starts an action mode, later clicks toggle entries,
 * and the action mode's callback applies batch actions or forwards each track to the MergeListener
 * host. Sort and search menu items, and two string events received on the main thread, lead to a
 * new query.
 */
package app.filebrowser;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.media.MediaItem;
import app.mp3.tools.ItemClickSupport;
import app.songs.SongListAdapter;
import c.a.a.listener.MergeListener;
import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.extras.RecyclerViewFastScroller;

import org.greenrobot.eventbus.ThreadMode;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.PrefsManager;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;

public class TrackListFragment extends BaseFragment implements
        SongListAdapter.ItemListener {

    /**
     * Created once in onCreate; because the instance is retained, it is reused when the view is
     * rebuilt. Its cursor is replaced only inside the runnable built in
     * SongQueryTask.onPostExecute.
     */
    public SongListAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public SongQueryTask queryTask;
    /**
     * Selected row indexes, stored as Integer objects and shared by reference with SongListAdapter
     * so both see the same selection. Removal must go through Integer.valueOf so an entry is
     * removed by value rather than by list index.
     */
    public ArrayList<Integer> position;
    public ActionMode actionMode;
    /**
     * True while the select-all checkbox is checked. toggleSelection clears it when any row is
     * deselected, so the checkbox is redrawn unchecked.
     */
    public boolean all_selected = false;
    public MergeListener callback;
    public MaterialShowcaseView showcaseView;
    public Handler handler;
    public Runnable showcaseRunnable;


    public final ActionMode.Callback actionModeCallback =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.action_mode_fragments, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    final CheckBox checkBox = (CheckBox) menu.findItem(
                            R.id.action_selectall).getActionView();
                    // The listener is detached before setChecked so that syncing the checkbox to
                    // all_selected does not fire the handler and rebuild the selection.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(all_selected);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton,
                                                     boolean isChecked) {
                            all_selected = isChecked;
                            // The selection is rebuilt from scratch. Checking the box fills it
                            // with 0 to itemCount-1, so 5 rows give [0,1,2,3,4]; unchecking leaves
                            // it empty.
                            position.clear();
                            if (isChecked) {
                                int items = adapter.getItemCount();
                                for (int i = 0; i < items; i++) {
                                    position.add(i);
                                }
                            }
                            actionMode.setTitle(position.size() + " " + getString(R.string.selected));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Returning false reports that the menu itself was not changed; only the
                    // checkbox state was refreshed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    Cursor cursor = ((SongListAdapter) recyclerView.
                            getAdapter()).cursor;
                    // Without a cursor, selected positions cannot be mapped to media ids, so the
                    // click is consumed and nothing else happens.
                    if(cursor == null) return true;
                    // Actions other than merge go through handleMenuAction and close the action
                    // mode only when its completion fires. Merge sends the tracks to the host and
                    // leaves the mode open.
                    if(item.getItemId() != R.id.action_merge) {
                        final long ids[] = MediaUtils.getIdsFromPositions(getActivity(), cursor, position);
                        MediaUtils.handleMenuAction(getActivity(), ids, item.getItemId(), false,
                                new MediaUtils.Completion() {
                            @Override
                            public void onComplete() {
                                if(mode != null)
                                    mode.finish();
                            }
                        });
                    }else{
                        long ids[] = MediaUtils.getIdsFromPositions(getActivity(), cursor, position);
                        // Each selected track is sent to the host separately, in the order
                        // getIdsFromPositions returns the ids.
                        for(long currentid : ids) {
                            String ar[] = MediaUtils.getSongDetails(getContext(), currentid);
                            callback.onMergeItem(new MediaItem(ar[1], ar[0], ar[2]));
                        }
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clearing the field lets the next long-press start a new mode. The selection
                    // is then emptied and all rows redrawn so no row stays marked.
                    TrackListFragment.this.actionMode = null;
                    if (position != null) {
                        position.clear();
                        recyclerView
                                .getAdapter().notifyDataSetChanged();
                    }
                }
            };


    /**
     * Runs the MediaStore query off the main thread. The single parameter is the search text, or
     * null for an unfiltered list, and the result is a Cursor typed as Object.
     */
    public class SongQueryTask extends AsyncTask<Object, Integer, Object> {

        @Override
        public Object doInBackground(Object... params) {
            return MediaUtils.queryMusicCursor(getActivity(), params[0]);
        }

        @Override
        public void onCancelled(Object results) {
            // A cancelled query's cursor is never shown, so it is closed here.
            if (results != null) ((Cursor) results).close();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(final Object results) {
            super.onPostExecute(results);
            // A cancelled task's cursor goes to onCancelled instead, so only a live, non-null
            // result is displayed.
            if (!isCancelled() && results != null) {
                showcaseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null)
                            progressBar.setVisibility(View.INVISIBLE);
                        // Swap the new cursor into the adapter and close the old one
                        Cursor newCursor = (Cursor) results;
                        Cursor oldCursor = adapter.cursor;
                        // When the same cursor comes back, it is kept and oldCursor is set to
                        // null, so the close below does not close the cursor that is now in use.
                        if (newCursor == oldCursor) {
                            oldCursor = null;
                        } else {
                            // The adapter's observer moves from the old cursor to the new one, so
                            // only the displayed cursor notifies the adapter of changes.
                            if (oldCursor != null) {
                                DataSetObserver observer = adapter.dataSetObserver;
                                if (observer != null) {
                                    oldCursor.unregisterDataSetObserver(observer);
                                }
                            }
                            adapter.cursor = newCursor;
                            if (newCursor != null) {
                                DataSetObserver observer = adapter.dataSetObserver;
                                if (observer != null) {
                                    newCursor.registerDataSetObserver(observer);
                                }
                                // The _ID column index is cached for the adapter.
                                // getColumnIndexOrThrow throws at once if the query result lacks
                                // _ID.
                                adapter.rowIdColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                                adapter.dataValid = true;
                                adapter.notifyDataSetChanged();
                            } else {
                                // A null cursor marks the adapter's data invalid, with no id
                                // column.
                                adapter.rowIdColumn = -1;
                                adapter.dataValid = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (oldCursor != null) {
                            oldCursor.close();
                        }
                        // The first row is looked up 100 ms later so the RecyclerView has time to
                        // lay it out after notifyDataSetChanged. If no holder exists for row 0 by
                        // then, no hint is shown.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                                View view = null;
                                if (viewHolder != null) {
                                    view = viewHolder.itemView;
                                }
                                if (view != null) {
                                    try {
                                        // Point the showcase at the merge button of the first row
                                        view = view.findViewById(R.id.img_add_merger);
                                        MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(getActivity());
                                        // Builder fields are set directly on its showcaseView
                                        // rather than through builder setters, so each text view
                                        // is null-checked before use.
                                        showcaseBuilder.showcaseView.setTarget(new ViewTarget(view));

                                        String dismissText = getString(android.R.string.ok).toUpperCase();
                                        MaterialShowcaseView materialShowcaseView = showcaseBuilder.showcaseView;
                                        TextView textView = materialShowcaseView.dismissButton;
                                        if (textView != null) {
                                            textView.setText(dismissText);
                                            materialShowcaseView.updateDismissButton();
                                        }
                                        String contentText = showcaseBuilder.activity.getString(R.string.clictomerger);
                                        materialShowcaseView = showcaseBuilder.showcaseView;
                                        textView = materialShowcaseView.contentTextView;
                                        if (textView != null)
                                            textView.setText(contentText);
                                        showcaseBuilder.showcaseView.delayInMillis = 500;
                                        // singleUse, together with a PrefsManager under a fixed
                                        // id, has the library record that this hint was shown so
                                        // that it appears only once.
                                        showcaseBuilder.showcaseView.singleUse = true;
                                        showcaseBuilder.showcaseView.prefsManager = new PrefsManager(showcaseBuilder.showcaseView.getContext(), "1000");
                                        showcaseView = showcaseBuilder.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 100);
                    }
                };
                // When a handler exists, the runnable is posted 300 ms later. It is kept in
                // showcaseRunnable so onDestroyView can remove it if the view goes away first.
                if (handler == null)
                    handler = new Handler();
                else
                    handler.postDelayed(showcaseRunnable, 300);
            }
        }
    }

    @Nullable
    @Override
    public final Cursor getCursorAt(int position) {
        Cursor cursor = ((SongListAdapter) recyclerView.
                getAdapter()).cursor;
        if(cursor == null) return null;
        if(cursor.getCount() < 1) return null;
        try {
            cursor.moveToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    public void startQuery(String input) {
        // Any unfinished query is cancelled first, so an earlier, slower search cannot replace
        // newer results. For example, typing "ab" cancels the task started for "a", and its cursor
        // is closed in onCancelled.
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED)
            queryTask.cancel(true);
        queryTask = new SongQueryTask();
        // THREAD_POOL_EXECUTOR lets the new task start without waiting behind other AsyncTasks on
        // the default serial executor.
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);
    }

    public final void cancelQuery() {
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
            // Unlike startQuery, this also drops the reference, so nothing pending remains tied to
            // the fragment.
            queryTask = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement MergeListener. Merge results are delivered through
            // this callback.
            callback = (MergeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TextClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, selection and query task across configuration
        // changes. The view, RecyclerView and handler are rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        position = new ArrayList<>();
        // The adapter starts with no cursor and receives this same position list, so selection
        // changes made here are what it draws.
        adapter = new SongListAdapter(getActivity(), null, position);
        adapter.listener = TrackListFragment.this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_songs, menu);
        SearchView searchView = (SearchView) menu.
                findItem(R.id.action_search).getActionView();
        // Both each text change and submit restart the query with the current text; an earlier
        // unfinished search is cancelled by startQuery.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                startQuery(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                startQuery(s);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_files,
                container, false);
        // A new handler is created per view. onDestroyView removes the pending showcase runnable
        // from it.
        handler = new Handler();
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller ms = view.findViewById(R.id.fastscroller);
        ms.setRecyclerView(recyclerView);
        ms.setViews(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        ItemClickSupport.get(recyclerView).onItemClickListener =
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView,
                                              int position, View v) {
                        // In action mode, a click toggles the row's selection and redraws only
                        // that row; otherwise the click opens the editor for that track.
                        if (actionMode != null) {
                            toggleSelection(TrackListFragment.this, position);
                            ((SongListAdapter) TrackListFragment.this.recyclerView.getAdapter())
                                    .notifyItemChanged(position);
                        } else {
                            Cursor cursor = ((SongListAdapter) TrackListFragment.this.recyclerView.
                                    getAdapter()).cursor;
                            if (cursor != null) {
                                final Cursor finalCursor = cursor;
                                final int finalPosition = position;
                                // The cursor and position are captured at click time and read in a
                                // posted runnable. If moveToPosition fails, for example because
                                // the row no longer exists, the editor is not opened.
                                new Handler().post(new Runnable() {

                                    public void run() {
                                        if (finalCursor.moveToPosition(finalPosition)) {
                                            long id = finalCursor.getLong(finalCursor.getColumnIndex(
                                                    MediaStore.Audio.Media._ID));
                                            MediaUtils.openEditorById(getActivity(), id);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };

        ItemClickSupport.get(recyclerView).onItemLongClickListener =
                new ItemClickSupport.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                        // A long-press while a mode is already active does not start a second one.
                        if (TrackListFragment.this.actionMode != null) {
                            return false;
                        }
                        // The mode must be assigned before toggleSelection runs, because
                        // toggleSelection writes the selected count into its title.
                        TrackListFragment.this.actionMode = ((AppCompatActivity) getActivity())
                                .startSupportActionMode(actionModeCallback);
                        if (TrackListFragment.this.position != null) {
                            toggleSelection(TrackListFragment.this, position);
                            TrackListFragment.this.recyclerView.getAdapter().notifyItemChanged(position);
                        }
                        MediaSettings.tintActionBar(getActivity());
                        return true;
                    }
                };

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A back key-down is consumed only while action mode is active. Key-up events
                    // and all other keys are not consumed.
                    return event.getAction() == KeyEvent.ACTION_DOWN && actionMode != null;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        cancelQuery();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        cancelQuery();
        // Removing the pending runnable stops it from running against the destroyed view's
        // progress bar and RecyclerView.
        handler.removeCallbacks(showcaseRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (showcaseView != null) {
            showcaseView.clearAnimation();
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Each sort choice saves a sort order together with the menu item id, then reloads the
            // full list. Title, album and artist sort case-insensitively through COLLATE NOCASE.
            case R.id.action_defaulto:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.TITLE_KEY, item.getItemId());
                startQuery(null);
                return true;

            case R.id.action_asc:
                // Flips the stored direction and reloads; onPrepareOptionsMenu reads the same flag
                // back to check this item.
                MediaUtils.toggleSortAscending(getActivity(), 99);
                startQuery(null);
                return true;

            case R.id.action_title:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.TITLE + " COLLATE NOCASE", item.getItemId());
                startQuery(null);
                return true;

            case R.id.action_album:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE", item.getItemId());
                startQuery(null);
                return true;

            case R.id.action_artist:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE", item.getItemId());
                startQuery(null);
                return true;

            case R.id.action_duration:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.DURATION, item.getItemId());
                startQuery(null);
                return true;

            case R.id.action_date:
                MediaUtils.saveSortPrefs(getActivity(),
                        MediaStore.Audio.Media.DATE_ADDED, item.getItemId());
                startQuery(null);
                return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String s) {
        if (s != null) {
            if (!MediaSettings.isTaskFinished(queryTask)) return;
            // Both recognised event strings cause the same full reload, and other strings are
            // ignored. The check above skips the reload unless isTaskFinished accepts the current
            // task.
            switch (s) {
                case "filedel":
                    startQuery(null);
                    break;
                case "filecretd":
                    startQuery(null);
                    break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_asc).setChecked(MediaUtils.isSortAscending(getContext(), 99));

        final String key;
        // Defaults to the default-sort item, so if reading the saved id throws, an item still ends
        // up checked.
        int keyId = R.id.action_defaulto;
        try {
            key = MediaSettings.sortPrefKey;
            keyId = getActivity().getSharedPreferences("sortprefv2", Context.MODE_PRIVATE).
                    getInt("key_songitmid", R.id.action_defaulto);
        } catch (Exception e) {
            e.printStackTrace();
        }

        menu.findItem(keyId).setChecked(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only whether action mode was active is saved, not which rows were selected.
            outState.putBoolean("actnmd", (actionMode != null));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is loaded only on a first creation. On recreation no query is started here, and
        // an action mode that was active is started again with the same callback.
        if (savedInstanceState == null) {
            startQuery(null);
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("actnmd", false)) {
                actionMode = ((AppCompatActivity) getActivity()).
                        startSupportActionMode(actionModeCallback);
                MediaSettings.tintActionBar(getActivity());
            }
        }
    }

    /**
     * Adds pos if absent and removes it by value if present; for example, [2,5] with pos 5 becomes
     * [2]. Deselecting also turns off select-all and invalidates the mode, so onPrepareActionMode
     * unchecks the box. The title is updated at the end, so actionMode must be non-null when this
     * is called.
     */
    public static void toggleSelection(TrackListFragment fragment, int pos) {
        if (fragment.position.contains(pos)) {
            fragment.position.remove(Integer.valueOf(pos));
            if (fragment.all_selected && fragment.actionMode != null) {
                fragment.all_selected = false;
                fragment.actionMode.invalidate();
            }
        } else {
            fragment.position.add(pos);
        }
        fragment.actionMode.setTitle(fragment.position.
                size() + " " + fragment.getString(R.string.selected));
    }
}
