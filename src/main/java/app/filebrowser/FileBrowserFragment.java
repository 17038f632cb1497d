/*
 * Lists the audio files and media folders of one directory in a RecyclerView, and lets the user
 * move up and down the tree, open files, and act on single rows or on multi-row selections.
 * listFiles builds the filtered, sorted array kept in currentFiles. getDisplayPaths turns that
 * array into adapter rows, with a leading "..." row when hasParentItem is true, and saves the
 * directory under the "STICKDPATH" preference so the next view starts there. Every lookup into
 * currentFiles shifts the row position down by one while that "..." row exists. The first load
 * runs in LoadFilesTask off the main thread and posts its result later; navigation and refreshes
 * list the directory synchronously, while selections live in selectedPositions, shared with the
 * adapter and driven by the action mode callback.
 */
package app.filebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.songs.FileAdapter;
import c.a.a.listener.MergeListener;
import app.media.MediaItem;
import app.mp3.tools.ItemClickSupport;
import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.extras.RecyclerViewFastScroller;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives adapter callbacks because onCreate sets adapter.listener to this fragment.
 */
public class FileBrowserFragment extends BaseFragment implements FileAdapter.FileAdapterListener {

    /**
     * True when currentDir has a parent; it adds the "..." row at position 0, so a row at position
     * p maps to currentFiles[p - 1].
     */
    public boolean hasParentItem = true;
    /**
     * Mirrors the select-all checkbox; cleared when any row is deselected or the action mode ends.
     */
    public boolean allSelected = false;
    public FileAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ActionMode actionMode;
    public File currentDir;
    /**
     * Filtered and sorted listing of currentDir from listFiles; it can be null when listFiles
     * found no entries.
     */
    public File[] currentFiles;
    public MergeListener mergeListener;
    /**
     * Holds adapter positions, not currentFiles indexes; the same list instance is handed to the
     * adapter so it can draw the selection.
     */
    public ArrayList<Integer> selectedPositions;
    /**
     * Static, so shared by every instance; filled lazily from MediaUtils.listMusicFolders in
     * listFiles, and only directories found in it are shown.
     */
    public static ArrayList<String> bookmarkPaths;
    public SharedPreferences prefs;
    public LinearLayoutManager layoutManager;
    public Handler handler;
    /**
     * Last update runnable posted by LoadFilesTask; kept so onDestroyView can remove it before it
     * runs.
     */
    public Runnable pendingUpdate;
    public LoadFilesTask loadTask;

    /**
     * Lets resetStoragePath act at most once per instance.
     */
    public boolean storageResetDone = false;

    /**
     * Setting the list to null rather than only emptying it makes listFiles query the music
     * folders again on the next directory it meets.
     */
    public final void clearBookmarkPaths(){
        if(bookmarkPaths != null){
            bookmarkPaths.clear();
            bookmarkPaths = null;
        }
    }

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_fragments, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The select-all item's action view is a CheckBox; its listener is detached before
            // setChecked so that restoring allSelected does not run the select-all logic.
            MenuItem item = menu.findItem(R.id.action_selectall);
            View part = item.getActionView();
            CheckBox mHeaderSwitch = (CheckBox) part;
            mHeaderSwitch.setOnCheckedChangeListener(null);
            mHeaderSwitch.setChecked(allSelected);
            mHeaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    allSelected = isChecked;
                    selectedPositions.clear();
                    // Selecting all adds every adapter position except 0 when the "..." row
                    // exists; for example, 5 rows with a parent item select positions 1 to 4 and
                    // set the title to "4 selected".
                    if(allSelected) {
                        int itemCount = adapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            if(!hasParentItem || i != 0)
                                selectedPositions.add(i);
                        }
                    }
                    actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                }
            });
            // Returning false tells the action mode the menu items were not changed; only the
            // checkbox state was refreshed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Selected directories and selected files are collected separately; a failure in
            // either leaves that array null.
            String[] paths = null;
            try {
                paths = getSelectedPaths();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] filePaths = null;
            try {
                filePaths = getSelectedFilePaths();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Directory paths are expanded to every media id under them by glob, while file paths
            // map to their own ids; either result may be null.
            long[] folderIds = MediaUtils.getIdsByPathGlob(getActivity(), paths);
            long[] fileIds = MediaUtils.getIdsForFilePaths(getActivity(), filePaths);
            boolean hasFolder = folderIds != null;
            boolean hasFile = fileIds != null;

            if(hasFolder || hasFile) {
                // Folder ids go first, then file ids; for example, 3 folder ids and 2 file ids
                // give an array of 5, with the file ids copied in at offset 3.
                int length = (hasFolder ? folderIds.length : 0) + (hasFile ? fileIds.length : 0);
                long[] ids = new long[length];
                if (hasFolder)
                    System.arraycopy(folderIds, 0, ids, 0, hasFolder ? folderIds.length : 0);
                if (hasFile)
                    System.arraycopy(fileIds, 0, ids, hasFolder ? folderIds.length : 0, hasFile ? fileIds.length : 0);

                // Actions other than merge go to handleMenuAction, which finishes the action mode
                // when it completes; merge hands each id to mergeListener and leaves the action
                // mode open.
                if(item.getItemId() != R.id.action_merge)
                MediaUtils.handleMenuAction(getActivity(), ids, item.getItemId(), false, new MediaUtils.Completion() {
                    @Override
                    public void onComplete() {
                        if(mode != null){
                            mode.finish();
                        }
                    }
                });
                else{
                    for(long id : ids){
                        String[] songDetails = MediaUtils.getSongDetails(getContext(),id);
                        // MediaItem takes the song details in the order [1], [0], [2].
                        MediaItem mergeItem = new MediaItem(songDetails[1], songDetails[0], songDetails[2]);
                        mergeListener.onMergeItem(mergeItem);
                    }
                }
            }

            // The click is consumed even when no ids were found.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection state and redraws all rows so their highlight disappears.
            actionMode = null;
            allSelected = false;
            if (selectedPositions != null) {
                selectedPositions.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns true when the back key is consumed. Only inside ActivityHome with no action mode
     * open does it act: it moves up one directory when a parent exists, or returns false at the
     * root so the activity handles back. With an action mode open, under another activity, or
     * after an exception, it returns true.
     */
    public static boolean handleBack(FileBrowserFragment fragment){
        boolean handled = true;
        try {
            if (fragment.getActivity() instanceof ActivityHome && fragment.actionMode == null) {
                if (fragment.hasParentItem)
                    fragment.reloadDirectory();
                else handled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Only the constant names matter; isAudioFile matches upper-cased extensions against them
     * through valueOf, and the string argument is not stored.
     */
    public enum AudioFormat {
        AAC("aac"), M4A("m4a"), MP3("mp3"), WAV("wav"), FLAC("flac"), AMR("amr"), OGG("ogg");

        AudioFormat(String type) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement MergeListener; merge picks from every menu are
            // delivered to it.
            mergeListener = (MergeListener) context;
        } catch (ClassCastException e) {
            // Replaces the cast failure with one that names the context that lacks the interface.
            throw new ClassCastException(context.toString()
                    + " must implement TextClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps currentDir, currentFiles, selectedPositions and the adapter
        // across recreation, which lets onViewCreated reuse the listing instead of reloading.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Starts at the external storage root; onCreateView may replace this with the saved path.
        currentDir = Environment.getExternalStorageDirectory();
        prefs = getActivity().getSharedPreferences("aby", Context.MODE_PRIVATE);

        selectedPositions = new ArrayList<>();

        // The adapter starts with no rows and shares the selectedPositions list.
        adapter = new FileAdapter(null, selectedPositions);
        handler = new Handler();
        adapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dir, container, false);

        recyclerView = v.findViewById(R.id.recyclerview_folder);
        recyclerView.setAdapter(adapter);
        progressBar = v.findViewById(R.id.progressBar2);
        RecyclerViewFastScroller fastScroller = v.findViewById(R.id.fastscroller);

        boolean showFastScroller = ActivityHome.debug;
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.recyclerview_fast_scrol_thumbs,
                R.id.fastscroller_bubble,
                R.id.fastscroller_handle);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // Restores the directory that getDisplayPaths saved under "STICKDPATH", where "--" means
        // nothing is saved; the path is used only if it exists and is readable, and hasParentItem
        // is recomputed because a root has no parent. Any exception falls back to external
        // storage.
        try{
            if(prefs != null && !prefs.getString("STICKDPATH","--").equals("--")){
            File file = new File(prefs.getString("STICKDPATH","--"));
            if(file.exists() && file.canRead()) {
                currentDir = new File(prefs.getString("STICKDPATH","--"));
                hasParentItem = (currentDir.getParent() != null);
            }

            }
        } catch (Exception e) {
            currentDir = Environment.getExternalStorageDirectory();
            e.printStackTrace();
        }

        ItemClickSupport.get(recyclerView).onItemClickListener =
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView parent, int position, View v) {

                        synchronized (this) {
                            // While the action mode is open, a tap toggles the row's selection
                            // instead of navigating.
                            if (actionMode != null) {
                                toggleSelection(FileBrowserFragment.this, position);
                                ((FileAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                                return;
                            }
                            // The "..." row moves up one level.
                            if (hasParentItem && position == 0)
                                reloadDirectory();
                            else
                                try {
                                    if (currentFiles == null)
                                        return;
                                    if (currentFiles.length < 1)
                                        return;

                                    // Position shift example: with a parent item, position 3 maps
                                    // to currentFiles[2]; without one, it maps to currentFiles[3].
                                    if (currentFiles[hasParentItem ? position - 1 : position].isDirectory()) {
                                        currentDir = currentFiles[hasParentItem ? position - 1 : position];
                                        hasParentItem = true;
                                        // A child directory always has a parent, so the "..." row
                                        // is turned on; the adapter is refreshed only when the
                                        // child's listing is not null.
                                        currentFiles = listFiles();
                                        if (currentFiles != null) {
                                            adapter.displayedPaths = getDisplayPaths();
                                            adapter.selectedPositions = selectedPositions;
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        final int songPosition = position;
                                        // Opening the editor is posted to a new Handler, so it
                                        // runs after the click callback returns; it looks up the
                                        // media id for the file and opens the first one, and a
                                        // missing id throws inside the try and is only printed.
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String path = currentFiles[hasParentItem ? songPosition - 1 : songPosition].getAbsolutePath();
                                                    long id[] = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{path});
                                                    MediaUtils.openEditorById(getActivity(), id[0]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                };

        // A long press starts the action mode and selects the pressed row; when an action mode is
        // already open it returns false and does nothing.
        ItemClickSupport.get(recyclerView).onItemLongClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView parent, int position, View v) {
                if (actionMode != null) {
                    return false;
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);

                if(selectedPositions != null) {
                    toggleSelection(FileBrowserFragment.this, position);
                    ((FileAdapter) recyclerView.getAdapter()).notifyItemChanged(position);
                }

                MediaSettings.tintActionBar(getActivity());
                return true;
            }
        };
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleBack(FileBrowserFragment.this);
                    }
                    // other back key actions are consumed too
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Takes the text after the last dot, upper-cases it, and matches it to an AudioFormat name.
     * For example, "song.Mp3" gives "MP3" and returns true; ".mp3" has its dot at index 0, so
     * there is no extension and it returns false; "a.txt" makes valueOf throw and returns false.
     */
    public static boolean isAudioFile(String path) {
        String extension = null;

        int i = path.lastIndexOf('.');

        if (i > 0) {
            extension = path.substring(i + 1);
        }

        if (extension == null) {
            return false;
        }

        // valueOf throws for extensions that are not listed
        try {
            if (FileBrowserFragment.AudioFormat.valueOf(extension.toUpperCase()) != null) {
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Orders files by name, ignoring case; declared as a raw Comparator, so both arguments are
     * cast to File.
     */
    public static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;

            return (file1.getName()
                    .toLowerCase())
                    .compareTo(file2.getName()
                            .toLowerCase());
        }

    }

    /**
     * Builds the adapter rows and, as a side effect, saves currentDir as the sticky path. Rows are
     * "..." followed by absolute paths, and an unreadable entry leaves a null slot; for example, 3
     * files with a parent item give 4 rows. When currentFiles is null, the length lookup throws
     * and the empty array set up front is returned.
     */
    public final String[] getDisplayPaths() {
        String[] selectedFiles = new String[0];
        try {
            if(adapter != null && prefs != null) {
                // Writes the preference only when the directory differs from the one already
                // saved.
                if (currentDir.getAbsolutePath().equals(prefs.getString("STICKDPATH", "--"))) {
                    // no adapter change for the saved path
                } else prefs.edit().putString("STICKDPATH", currentDir.getAbsolutePath()).apply();
            }
            selectedFiles = new String[currentFiles.length + (hasParentItem ? 1 : 0)];
            if (hasParentItem) selectedFiles[0] = "...";
            for (int i = 0; i < currentFiles.length; i++)
                if(currentFiles[i].canRead())
                    selectedFiles[hasParentItem ? i + 1 : i] = currentFiles[i].getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedFiles;
    }

    /**
     * Returns the absolute paths of selected directories only; with a parent item, position 0
     * becomes index -1 and is skipped. It returns null when currentFiles is null or any lookup
     * throws.
     */
    private String[] getSelectedPaths() {
        if (currentFiles == null) {
            return null;
        }
        try {
            ArrayList<String> selectedFiles = new ArrayList<>();
            for (int pos : selectedPositions) {
                int positn = hasParentItem ? pos - 1 : pos;
                if (positn < 0)
                    continue;
                if (currentFiles[positn].isDirectory()) {
                    String path = currentFiles[hasParentItem ? pos - 1 : pos].getAbsolutePath();
                    if (path == null) {
                        continue;
                    }
                    selectedFiles.add(currentFiles[hasParentItem ? pos - 1 : pos].getAbsolutePath());
                }
            }
            return selectedFiles.toArray(new String[selectedFiles.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the absolute paths of selected non-directories, or null for the whole set if any
     * lookup throws.
     */
    private String[] getSelectedFilePaths() {
        if (currentFiles == null) {
            return null;
        }
        try {
            ArrayList<String> selectedFiles = new ArrayList<>();
            for (int pos : selectedPositions) {
                if(!currentFiles[hasParentItem ? pos - 1 : pos].isDirectory())
                selectedFiles.add(currentFiles[hasParentItem ? pos - 1 : pos].getAbsolutePath());
            }
            return selectedFiles.toArray(new String[selectedFiles.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves up one level and relists; hasParentItem is recomputed, so at the root the "..." row
     * disappears.
     */
    public final void reloadDirectory() {
        try {
            currentDir = currentDir.getParentFile();
            hasParentItem = (currentDir.getParent() != null);
            File [] files = listFiles();
            // An empty or unreadable parent is shown with no rows but the "..." one.
            if(files == null)
                files = new File[0];

            currentFiles = files;
            adapter.displayedPaths = getDisplayPaths();
            adapter.selectedPositions = selectedPositions;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Relists the current directory while keeping the scroll position; passing true drops
     * bookmarkPaths first, so the music folders are queried again after files change.
     */
    public final void refreshList(boolean clenuei) {
        if(clenuei)
            clearBookmarkPaths();

        try {
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = recyclerView.getChildAt(0);
            // The offset is the first child's top relative to the padding; for example, a top of
            // -40 with no padding restores the list scrolled 40 pixels into that row.
            int offset = firstVisibleView == null ? 0 : (firstVisibleView.getTop() - recyclerView.getPaddingTop());

            currentFiles = listFiles();
            adapter.displayedPaths = getDisplayPaths();
            adapter.selectedPositions = selectedPositions;
            adapter.notifyDataSetChanged();

            if(position != RecyclerView.NO_POSITION){
                layoutManager.scrollToPositionWithOffset(position, offset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Position 0 never gets a menu. A directory gets the folder menu, whose actions apply to every
     * media id found under its path by glob; a file gets the song menu, which acts on its single
     * id, and no menu is shown when no id is found.
     */
    public void showItemMenu(View v, final int position) {
        if (position == 0) {
            return;
        }
        if (currentFiles == null) {
            return;
        }
        if (currentFiles[hasParentItem ? position - 1 : position].isDirectory()) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v.findViewById(R.id.img_menu));
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_folder, popupMenu.getMenu());
            final int folderPosition = position;//position is same as path array
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        String path = currentFiles[hasParentItem ? folderPosition - 1 : folderPosition].getAbsolutePath();

                        long[] idsToModify = MediaUtils.getIdsByPathGlob(getActivity(), new String[]{path});

                        switch (item.getItemId()) {
                            case R.id.action_send:
                                MediaUtils.shareSongsByIds(getActivity(), idsToModify, false);
                                break;
                            case R.id.action_delete:
                                MediaUtils.startFileOperation(getActivity(), idsToModify);
                                break;
                            case R.id.action_merge:
                                for (long id : idsToModify) {
                                    String[] songDetails = MediaUtils.getSongDetails(getContext(), id);
                                    MediaItem mergeItem = new MediaItem(songDetails[1], songDetails[0], songDetails[2]);
                                    mergeListener.onMergeItem(mergeItem);
                                }
                                break;

                            default:
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            popupMenu.show();
        } else {
            try {
                String path = currentFiles[hasParentItem ? position - 1 : position].getAbsolutePath();

                long[] idToModify = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{path});

                if (idToModify == null) {
                    return;
                }
                if (idToModify.length < 1) {
                    return;
                }

                // Only the first id matched for the path is used by every song action.
                final long songId = idToModify[0];
                PopupMenu popupMenu = new PopupMenu(getActivity(), v.findViewById(R.id.img_menu));
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_songs, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_cut:
                                MediaUtils.openEditorById(getActivity(), songId);
                                break;
                            case R.id.action_send:
                                MediaUtils.shareSongsByIds(getActivity(), new long[]{songId}, false);
                                break;
                            case R.id.action_edittag:
                                MediaUtils.startTagEditor(getActivity(), new long[]{songId});
                                break;
                            case R.id.action_play:
                                MediaUtils.openInPopupPlayer(getActivity(), songId);
                                break;
                            case R.id.action_details:
                                MediaUtils.showSongInfoDialog(getActivity(), songId);
                                break;
                            case R.id.action_setasring:
                                MediaUtils.showSetRingtoneDialog(getActivity(), songId);
                                break;
                            case R.id.action_delete:
                                MediaUtils.startFileOperation(getActivity(), new long[]{songId});
                                break;
                            case R.id.action_merge:
                                String[] songDetails = MediaUtils.getSongDetails(getContext(), songId);
                                MediaItem mergeItem = new MediaItem(songDetails[1], songDetails[0], songDetails[2]);
                                mergeListener.onMergeItem(mergeItem);
                                break;
                            case R.id.action_search:
                                MediaUtils.launchSearch(getActivity(), songId, 103);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores the "..." row. Deselecting while allSelected is set clears the flag and invalidates
     * the action mode, so onPrepareActionMode unchecks the box. The title is then updated; if
     * actionMode is null, setTitle throws inside the try and the list change stays.
     */
    public static void toggleSelection(FileBrowserFragment fragment, int position) {
        try {
            if (fragment.hasParentItem && position == 0)
                return;

            if (fragment.selectedPositions.contains(position)) {
                fragment.selectedPositions.remove(Integer.valueOf(position));
                if (fragment.allSelected && fragment.actionMode != null) {
                    fragment.allSelected = false;
                    fragment.actionMode.invalidate();
                }
            } else {
                fragment.selectedPositions.add((Integer) position);
            }

            fragment.actionMode.setTitle(fragment.selectedPositions.size() + " " + fragment.getString(R.string.selected));
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that LoadFilesTask calls from its background thread.
     */
    public static File[] fetchFiles(FileBrowserFragment fragment){
        return fragment.listFiles();
    }

    /**
     * Returns null for an empty or unreadable directory, but may return an empty array when every
     * entry is filtered out. Only readable entries are kept: directories must be visible, have no
     * ".nomedia" file, lie outside /proc, /sys and /dev, and appear in bookmarkPaths, while files
     * must pass isAudioFile. For example, [b.mp3, Music, a.wav] becomes [Music, a.wav, b.mp3].
     */
    public final File[] listFiles(){
        try {
            File[] listFiles = currentDir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return null;
            }

            ArrayList<File> dirs = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>();

            for (File file : listFiles) {
                if (!file.canRead()) {
                    continue;
                }
                if (file.isDirectory()) {
                    try{
                        // If this check throws, the directory still goes on to the bookmark test.
                        if (file.isHidden() ||
                                new File(file.getAbsolutePath() + "/.nomedia").exists()
                                || file.getAbsolutePath().startsWith("/proc/")
                                || file.getAbsolutePath().startsWith("/sys/")
                                || file.getAbsolutePath().startsWith("/dev/")
                                ) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String path = file.getAbsolutePath();
                    // The first directory met fills the shared music folder list; when called
                    // through LoadFilesTask this query runs on the background thread.
                    if(bookmarkPaths == null) {
                        bookmarkPaths = new ArrayList<>();
                        bookmarkPaths = MediaUtils.listMusicFolders(getActivity());
                    }
                    boolean visible = bookmarkPaths != null && bookmarkPaths.contains(path);
                    if(visible)
                        dirs.add(file);
                } else if (FileBrowserFragment.isAudioFile(file.getName())) {
                    files.add(file);
                }
            }

            Collections.sort(files, new FileBrowserFragment.FileNameComparator());
            Collections.sort(dirs, new FileBrowserFragment.FileNameComparator());
            // Directories are placed ahead of the files, each group already sorted.
            files.addAll(0, dirs);
            return files.toArray(new File[files.size()]);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cancels any unfinished earlier task so that only the newest load posts its result, then runs
     * the new task on the shared thread pool.
     */
    public final void loadFileList(){
        try{
            if(loadTask != null){
                if(loadTask.getStatus() != AsyncTask.Status.FINISHED){
                    loadTask.cancel(true);
                }
            }
            loadTask = new LoadFilesTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class LoadFilesTask extends AsyncTask{

        public LoadFilesTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the progress bar is visible
            // while listing.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object... params) {
            if(isCancelled()){
                return null;
            }
            return fetchFiles(FileBrowserFragment.this);
        }

        @Override
        public void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // A task cancelled by loadFileList or the lifecycle methods posts nothing.
            if(isCancelled()){
                return;
            }
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    if(progressBar!= null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    // A null result means the directory listed nothing, so resetStoragePath may
                    // fall back to external storage.
                    if(result==null){
                        resetStoragePath(FileBrowserFragment.this);
                        return;
                    }
                    currentFiles = (File[]) result;
                    adapter.displayedPaths = getDisplayPaths();
                    adapter.selectedPositions = selectedPositions;
                    adapter.notifyDataSetChanged();
                }
            };
            // The update is posted 300 ms later through the fragment's handler and kept in
            // pendingUpdate, so onDestroyView can remove it.
            if(handler == null){
                handler = new Handler();

            }
            else
                handler.postDelayed(pendingUpdate,300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        // Events are ignored unless MediaSettings.isTaskFinished reports the load task finished, so
        // a refresh does not run alongside a load.
        if(message == null || ! MediaSettings.isTaskFinished(loadTask))
            return;
        // Both a deletion and a creation message relist the directory and drop bookmarkPaths; any
        // other string is ignored.
        switch (message){
            case "filedel" : refreshList(true);break;
            case "filecretd" : refreshList(true);break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the delayed update so it does not touch the views being destroyed, then cancels
        // an unfinished load and clears the shared folder list.
        if(handler != null && pendingUpdate != null){
            handler.removeCallbacks(pendingUpdate);
        }

        try{
            if(loadTask != null){
                if(loadTask.getStatus() != AsyncTask.Status.FINISHED){
                    loadTask.cancel(true);
                    loadTask = null;
                }
            }
            clearBookmarkPaths();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels a load task that is still unfinished when the fragment itself is destroyed.
        if(loadTask != null){
            if(loadTask.getStatus() != AsyncTask.Status.FINISHED){
                loadTask.cancel(true);
                loadTask = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records whether the action mode was open; onViewCreated reads this flag to restart it.
        if(outState != null)
            outState.putBoolean("actnmd",actionMode != null);
        super.onSaveInstanceState(outState);
    }

    /**
     * If currentDir is the saved sticky path, the saved path is forgotten and the listing reloads
     * from the external storage root. The flag is set even when the paths differ, so the method
     * acts at most once. For example, if a saved folder now lists nothing, the app falls back to
     * the root; if the root also lists nothing, the second call does nothing, which stops the
     * reload from repeating.
     */
    public static void resetStoragePath(FileBrowserFragment that){
        if(!that.storageResetDone) {
            try {
                if (that.prefs != null && that.currentDir.getAbsolutePath().equals(that.prefs.getString("STICKDPATH", "--"))) {
                    that.prefs.edit().putString("STICKDPATH", "--").apply();
                    that.currentDir = Environment.getExternalStorageDirectory();
                    that.loadFileList();
                }
                that.storageResetDone = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view loads the directory. After a recreate the retained listing is reused when
        // there is one, and the action mode is restarted only if it was open when state was saved.
        if(savedInstanceState == null || currentFiles == null)
            loadFileList();
        if(savedInstanceState != null && savedInstanceState.getBoolean("actnmd",false)){
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            MediaSettings.tintActionBar(getActivity());
        }
    }
}
