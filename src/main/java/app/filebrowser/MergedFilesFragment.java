/*
 * Lists the readable audio files in the merged-output directory, newest first. It lets the user
 * play them, run media actions on them, or pass them to the host activity for merging. A
 * background SongScanTask fills the retained FileListAdapter, and the "filecretd" and "filedel"
 * string events trigger a rescan while no scan is running. A tap opens the popup player, or
 * toggles a row while an action mode is open; a long press opens that action mode. The adapter,
 * toggleSelection and the action-mode callback share one selectedPositions list, and every merge
 * request goes to the MergeListener captured in onAttach.
 */
package app.filebrowser;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.extras.RecyclerViewFastScroller;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.songs.FileListAdapter;
import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.media.MediaItem;
import app.mp3.tools.ItemClickSupport;
import c.a.a.listener.MergeListener;

/**
 * Adapter click callbacks arrive in onItemClick and onItemLongClick through the ItemClickListener
 * interface. Row taps registered through ItemClickSupport in onCreateView are handled separately.
 */
public class MergedFilesFragment extends BaseFragment implements FileListAdapter.ItemClickListener {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public FileListAdapter adapter;
    public TextView directoryText;
    public ProgressBar progressBar;
    public ActionMode actionMode;
    /**
     * Holds the adapter positions of the checked rows. The same instance is handed to the adapter
     * in onCreate and is afterwards only edited or cleared, never reassigned.
     */
    public ArrayList<Integer> selectedPositions;
    /**
     * Mirrors the select-all checkbox. toggleSelection resets it when a row is unchecked, and
     * onPrepareActionMode reads it to set the box.
     */
    public boolean allSelected = false;
    /**
     * Holds the most recent scan. loadSongFiles, cancelLoadTask and onMessageEvent all check its
     * status.
     */
    public SongScanTask loadTask;
    public MergeListener mergeListener;
    public Handler handler;

    public MergedFilesFragment() {
        // Required empty public constructor
    }


    /**
     * The host activity must implement MergeListener, because every merge request is handed to
     * it. Any other host fails on attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mergeListener = (MergeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TextClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter and its files across configuration changes,
        // which lets onViewCreated skip a rescan.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<Integer>();
        getActivity();
        // The adapter starts with no files; SongScanTask.onPostExecute sets them later.
        adapter = new FileListAdapter(null, selectedPositions);
        adapter.clickListener=this;
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps an unfinished scan from delivering its result to a destroyed
        // fragment.
        cancelLoadTask();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_files, container,
                false);
        // A new handler is made for each view on the main thread; onDestroyView drops its pending
        // callbacks.
        handler= new Handler();
        recyclerView = view.findViewById(R.id.rv);
        progressBar = view.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller fastScroller = view.findViewById(R.id.fastscroller);
        boolean showbubbleonscrool=ActivityHome.debug;
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.recyclerview_fast_scrol_thumbs,
                R.id.fastscroller_bubble, R.id.fastscroller_handle);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView=view.findViewById(R.id.rv);
        directoryText=view.findViewById(R.id.txt_dir);
        directoryText.setText("sdcard/FusionMaker/Merged/");
        directoryText.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        // With an action mode open, a tap toggles the row and redraws just that row. Otherwise it
        // resolves the file's media id and opens the popup player.
        ItemClickSupport.get(recyclerView).onItemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
               if (adapter==null) return;
                if(actionMode!=null){
                    toggleSelection(MergedFilesFragment.this,position);
                    adapter.notifyItemChanged(position);
                }else {
                    final File file = adapter.getItem(position);
                    if (file==null) return;
                    // The lookup runs in a Runnable posted to the main thread, after the current
                    // click dispatch returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                             file.getAbsolutePath();
                            long[] ids = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{file.getAbsolutePath()});
                            // A null or empty id array leaves the tap without effect.
                            if (ids == null) return;
                            if (ids.length < 1) return;
                            MediaUtils.openInPopupPlayer(getActivity(), ids[0]);
                        }
                    });
                }
            }
        };
        // A long press opens the action mode only when none is open. While one is open it returns
        // false, so the press is not consumed.
        ItemClickSupport.get(recyclerView).onItemLongClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                if(actionMode!=null)return false;
                actionMode = ((AppCompatActivity) getActivity())
                        .startSupportActionMode(actionCallback);
                // The long-pressed row becomes the first selection, so the title reads "1
                // selected".
                if(selectedPositions!=null){
                    toggleSelection(MergedFilesFragment.this,position);
                    adapter.notifyItemChanged(position);
                }
                MediaSettings.tintActionBar(MergedFilesFragment.this.getActivity());
                return true;
            }
        };
        return view;
    }

    @Override
    public void onItemClick(View v, int position) {
        File[] fileslist=((FileListAdapter) recyclerView.getAdapter()).files;
        String title=null,artist=null;
        // Any failure while reading tags is printed and leaves title and artist null, so the
        // fallbacks below apply.
        try {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            metaRetriver.setDataSource(fileslist[position].getPath());
            title=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            metaRetriver.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(title==null)title=fileslist[position].getName();
        if(artist==null)artist="<"+getString(R.string.unknown)+">";
        MediaItem item = new MediaItem(title,artist,fileslist[position].getPath());
        mergeListener.onMergeItem(item);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        if (adapter==null) return;
        File file=adapter.getItem(position);
        if (file==null) return;
        String fileName = file.getName();
        final long[] ids = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{file.getAbsolutePath()});
        if (ids == null) return;
        if (ids.length < 1) return;
        final long id = ids[0];
        PopupMenu popupMenu = new PopupMenu(getActivity(), v.findViewById(R.id.img_menu));
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_songs, popupMenu.getMenu());
        //registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_merge:
                                // MediaItem takes title, artist, path as in onItemClick, so
                                // details is read here as artist at 0, title at 1 and path at 2.
                                String[] details=MediaUtils.getSongDetails(getContext(),id);
                                MediaItem itm = new MediaItem(details[1],details[0],details[2]);
                                mergeListener.onMergeItem(itm);
                                break;
                            case R.id.action_play:
                                MediaUtils.openInPopupPlayer(getActivity(), id);
                                break;
                            case R.id.action_cut:
                                MediaUtils.openEditorById(getActivity(), id);
                                break;
                            case R.id.action_send:
                                MediaUtils.shareSongsByIds(getActivity(), new long[]{id}, false);
                                break;
                            case R.id.action_delete:
                                MediaUtils.startFileOperation(getActivity(),new long[]{id});
                                break;
                            case R.id.action_details:
                                MediaUtils.showSongInfoDialog(getActivity(), id);
                                break;
                            case R.id.action_edittag:
                                MediaUtils.startTagEditor(getActivity(), new long[]{id});
                                break;
                            case R.id.action_setasring:
                                MediaUtils.showSetRingtoneDialog(getActivity(), id);
                                break;
                            case R.id.action_search:
                                MediaUtils.launchSearch(getActivity(), id, 103);
                                break;
                            default:
                                break;
                        }
                        // Every item, including unmatched ids, is reported as handled.
                        return true;
                    }
                }
        );
        popupMenu.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the retained adapter keeps its files, so a scan runs on a first creation
        // or when the adapter holds no files yet.
        if(savedInstanceState==null || adapter.files==null)
        loadSongFiles(null);
        // Reopens the action mode when onSaveInstanceState recorded that one was open.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            MediaSettings.tintActionBar(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a flag is stored under "actnmd"; onViewCreated reads it back.
        if(outState!=null)
            outState.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        cancelLoadTask();
        // Drops pending runnables, including the delayed list update from onPostExecute, so none
        // of them touches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Cancels only an unfinished scan and then forgets it. A finished task stays in loadTask.
     */
    public final void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Cancelling the earlier scan first means only the newest scan's result reaches the adapter.
     * The path argument is not read.
     */
    public void loadSongFiles(String path) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new SongScanTask();
        // The thread pool executor lets this scan run without queueing behind other AsyncTasks on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Adds the position if it is absent and removes it if present. Removing a row while
     * allSelected is set clears the flag and invalidates the mode, so onPrepareActionMode unchecks
     * the box. The title then shows the count: with three rows checked, one toggle gives "2
     * selected". With actionMode null, setTitle throws after the list has already changed, and the
     * catch prints the exception.
     */
    public static void toggleSelection(MergedFilesFragment songFilesFragment, int position) {
        try {
            if (songFilesFragment.selectedPositions.contains(position)) {
                // Boxing selects remove(Object). With list [2, 5] and position 5, it removes the
                // value 5 instead of the element at index 5.
                songFilesFragment.selectedPositions.remove(Integer.valueOf(position));
                if (songFilesFragment.allSelected && songFilesFragment.actionMode != null) {
                    songFilesFragment.allSelected = false;
                    songFilesFragment.actionMode.invalidate();
                }
            } else songFilesFragment.selectedPositions.add(position);
            songFilesFragment.actionMode.setTitle(songFilesFragment.selectedPositions.size() + " " + songFilesFragment.getString(R.string.selected));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Drives the multi-select action bar. It maps the selection to media ids for each action, and
     * it resets all selection state when the mode closes.
     */
    public final android.support.v7.view.ActionMode.Callback actionCallback = new android.support.v7.view.ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(final android.support.v7.view.ActionMode mode, MenuItem item) {
            String[] paths = adapter.getSelectedPaths();
            long[] ids = MediaUtils.getIdsForFilePaths(getActivity(), paths);
            if (ids == null) return true;
            // Every item except merge goes to handleMenuAction, whose completion closes the mode.
            // Merge sends each song to the listener and leaves the mode open.
            if (! (item.getItemId() == R.id.action_merge)) {
                MediaUtils.handleMenuAction(getActivity(), ids, item.getItemId(), false,
                        new MediaUtils.Completion() {
                            @Override
                            public void onComplete() {
                                if (mode != null) {
                                    mode.finish();  // closes action mode
                                }
                            }
                        });
                return true;
            } else {
                // The listener gets one onMergeItem call for each resolved id, in the order the
                // ids were returned.
                for (long id : ids) {
                    String[] details=MediaUtils.getSongDetails(getContext(),id);
                    MediaItem itm = new MediaItem(details[1],details[0],details[2]);
                    mergeListener.onMergeItem(itm);
                }
                return true;
            }
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_fragments, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // Resets the mode, the flag and the selection together. notifyDataSetChanged then
            // redraws every row without its check.
            actionMode = null;
            allSelected = false;
            if (selectedPositions != null) {
                selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            CheckBox checkBox = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
            // The listener is detached before setChecked, so syncing the box does not fire
            // onCheckedChanged and rewrite the selection.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(allSelected);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    allSelected = isChecked;
                    selectedPositions.clear();
                    // Checking the box selects every index from 0 to itemCount - 1; with four
                    // files that is [0, 1, 2, 3] and "4 selected". Unchecking it leaves the list
                    // empty.
                    if (isChecked) {
                        int itemCount = adapter.getItemCount();
                        for (int i = 0; i < itemCount; ++i) {
                            selectedPositions.add(i);
                        }
                    }
                    actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                }
            });
            // Returning false reports the menu as unchanged.
            return false;
        }
    };

    /**
     * Scans the directory off the main thread, then hands the sorted files to the adapter through
     * the fragment's handler.
     */
    public class SongScanTask extends AsyncTask<Void, Void, File[]> {
        public SongScanTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until the posted runnable in onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public File[] doInBackground(Void... params) {
            if (isCancelled()) return null;
                return scanSongFiles(MergedFilesFragment.this);
        }

        @Override
        public void onPostExecute(final File[] result) {
            super.onPostExecute(result);
            // The result of a cancelled scan is discarded.
            if (isCancelled()) return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                    // newest files first
                    try {
                        // A null result makes the sort throw. The catch lets the adapter still
                        // receive null as its files.
                        Arrays.sort(result, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.files = result;
                    adapter.notifyDataSetChanged();
                }
            };
            // The update is posted 300 ms later on the fragment's handler, whose callbacks
            // onDestroyView removes.
            if (handler==null)
                handler = new Handler();
            else
                handler.postDelayed(runnable,300);
        }
    }

    /**
     * Keeps the readable, non-directory entries of the merged directory whose names pass
     * isAudioFile. It returns null when the directory lists nothing or on any exception, and an
     * empty array when entries exist but none qualify.
     */
    public static File[] scanSongFiles(MergedFilesFragment selectionFragment) {
        File[] fileslist=null;
        try {
            File mergedDir = MediaSettings.mergedDir;
            File[] mergedFiles = mergedDir.listFiles();
            if (mergedFiles == null || mergedFiles.length == 0) return null;

            List<File> list = new ArrayList<File>();
            for (File file : mergedFiles) {
                if (file.canRead()) {
                    if (!file.isDirectory()) {
                        if (MediaSettings.isAudioFile(file.getName())) {
                            list.add(file);
                        }
                    }
                }
            }
            // The array is sized to the list, so toArray fills it in place.
            fileslist = new File[list.size()];
            fileslist = list.toArray(fileslist);

        }catch (Exception ignored){
            ignored.printStackTrace();
        }
        return fileslist;
    }

    /**
     * Runs on the main thread. It rescans for "filecretd" or "filedel" and ignores other strings.
     * Any event is also ignored while isTaskFinished rejects the current scan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message==null) return;
        if (!MediaSettings.isTaskFinished(loadTask)) return;
        switch (message){
            case "filecretd":  loadSongFiles(null); break;
            case "filedel" :
                loadSongFiles(null); break;
            default:
        }
}
}
