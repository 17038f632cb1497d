/*
 * Backs a list screen for the trimmed-files directory. startLoad runs LoadFilesTask on the thread
 * pool, where scanFiles filters the directory. onPostExecute then posts pendingRefresh through
 * handler 300 ms later, which sorts the files and gives them to the FileListAdapter. Selection
 * lives in selectedPositions and changes through toggleSelection while actionMode is non-null, or
 * through the select-all checkbox; ending action mode clears it. String events from EventBus start
 * a rescan, and chosen files reach the host activity through callback.onMergeItem.
 */
package app.filebrowser;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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
import android.view.MenuInflater;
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

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.media.MediaItem;
import app.mp3.tools.ItemClickSupport;
import app.songs.FileListAdapter;
import c.a.a.listener.MergeListener;
import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;
import cydano.fusionmaker.mp3cutter.extras.RecyclerViewFastScroller;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the audio files in MediaSettings.trimmedDir, newest first. A tap plays the file in the popup
 * player. A long press starts multi-select action mode. Chosen files go to the host activity as
 * MediaItems through MergeListener.
 */
public class TrimmedFilesFragment extends BaseFragment implements FileListAdapter.ItemClickListener 
{
    /**
     * Latest scan task. cancelLoad and startLoad cancel it only while it has not finished.
     */
    public LoadFilesTask loadTask;
    /**
     * Mirrors the select-all checkbox. onPrepareActionMode restores the box from it, and
     * toggleSelection clears it when a row is deselected.
     */
    public boolean allSelected = false;

    public FileListAdapter adapter;
    public TextView pathText;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LinearLayoutManager layoutManager;
    /**
     * Adapter positions currently selected, passed to FileListAdapter in onCreate. They are boxed
     * Integers, which is why toggleSelection removes by Integer.valueOf.
     */
    public ArrayList<Integer> selectedPositions;
    public Handler handler;
    /**
     * Kept so onDestroyView can remove the refresh if it is still queued.
     */
    public Runnable pendingRefresh;
    /**
     * Non-null only while the contextual bar is shown. While it is set, taps toggle selection
     * instead of playing.
     */
    public ActionMode actionMode;


    public MergeListener callback;
    @Override
    public void onAttach(Context context) 
    {
        // BaseFragment registers this fragment with EventBus here first, so registration has
        // already happened if the cast below throws.
        super.onAttach(context);
        try 
		{
            // The host activity must implement MergeListener; if it does not, attaching fails at
            // once with ClassCastException.
            this.callback = (MergeListener) context;
        	} 
		catch (ClassCastException e) 
		{
            	throw new ClassCastException(context.toString() + " must implement TextClicked");
        	}
    	}

    public TrimmedFilesFragment() 
	{
    	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the adapter, selection and
        // loadTask survive while onCreateView rebuilds the views.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        selectedPositions = new ArrayList<>();
        getActivity();
        // The adapter starts without files; LoadFilesTask fills adapter.files later. Setting
        // clickListener routes its item callbacks to onItemClick and onItemLongClick here.
        adapter = new FileListAdapter(null,selectedPositions);
        adapter.clickListener = this;
   	 }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.fragment_song_files, container, false);

        // A fresh Handler per view, bound to the main thread because onCreateView runs there.
        // LoadFilesTask posts pendingRefresh through it.
        handler = new Handler();
        recyclerView = v.findViewById(R.id.rv);
        pathText = v.findViewById(R.id.txt_dir);
        pathText.setText("sdcard/FusionMaker/Trimmed/");

        pathText.setVisibility(View.VISIBLE);
        // tint the compound drawables of the path text with the primary color
        int color = getResources().getColor(R.color.colorPrimary);
        // Sides with no drawable come back as null and are skipped.
        for (Drawable drawable : pathText.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        progressBar = v.findViewById(R.id.progressBar2);

        // initialize the scroller
        RecyclerViewFastScroller fastScroller = v.findViewById(R.id.fastscroller);
        boolean debug = ActivityHome.debug;
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //Click Listener
        ItemClickSupport.get(recyclerView).onItemClickListener = new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClicked(RecyclerView rv, final int pos, View v) 
			{
                if (adapter != null)
				{
                    if (actionMode != null)
					{
                        toggleSelection(TrimmedFilesFragment.this, pos);
                        adapter.notifyItemChanged(pos);
                        return;
                    	}

                    final File file = adapter.getItem(pos);
					if(file != null)
					{
						// The lookup and player launch are posted to run on the main thread after
						// the current click handling returns.
						Handler hnl=new Handler();
						hnl.post(new Runnable() {
							@Override
							public void run()
							{  
								String songPath = file.getAbsolutePath();
						        	long[] ids = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{
						               			songPath});
								if (ids == null)
                								return;
							
								if(ids.length<1)
								{
									return;
								}
								long id = ids[0];
								MediaUtils.openInPopupPlayer(getActivity(),id);

							}
						});
					}
				}
		}};

        //Long Click Listener
        ItemClickSupport.get(recyclerView).onItemLongClickListener = new ItemClickSupport.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClicked(RecyclerView rv, int pos, View v) 
			{
                if (actionMode != null) {
                    return false;
                }
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                if (selectedPositions != null) 
				{
                    toggleSelection(TrimmedFilesFragment.this, pos);
                    adapter.notifyItemChanged(pos);
                }
                MediaSettings.tintActionBar(getActivity());
                return true;
            }
        };
        
		return v;
    	}


    /**
     * Cancel load task
     */
    public final void cancelLoad() 
	{
        // Only an unfinished task is cancelled and the field cleared; a finished task stays
        // referenced.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Execute load task
     */
    public void startLoad(String path)
	{
        // An unfinished earlier task is cancelled first. AsyncTask then skips its onPostExecute,
        // so only the newest scan updates the list. The scan reads MediaSettings.trimmedDir
        // regardless of path.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFilesTask();
        // THREAD_POOL_EXECUTOR keeps the scan from queuing behind other AsyncTasks on the default
        // serial executor. doInBackground ignores the single null argument.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});
    }

    /**
     * Raw AsyncTask: the File[] from scanFiles travels as an Object and is cast back inside
     * pendingRefresh.
     */
    public class LoadFilesTask extends AsyncTask
	{

        public LoadFilesTask() 
		{
       	 }

        @Override
        public Object doInBackground(Object... arg)
		{
            // Skips the scan if cancel was called before the background step began.
            if (isCancelled()) {
                return null;
            }
            return scanFiles(TrimmedFilesFragment.this);
        }

        @Override
        public void onPostExecute(final Object song) 
		{
            super.onPostExecute(song);
            if (isCancelled()) 
			{
                return;
            }

            		 // The update is wrapped in a Runnable so it can be delayed and removed later
            		 // in onDestroyView.
            		 pendingRefresh = new Runnable() {
                  		 		@Override
                    		public void run()
					{
       		     			if (progressBar != null)
							progressBar.setVisibility(View.INVISIBLE);
       		     			// If scanFiles returned null, Arrays.sort throws on the null array,
       		     			// the catch logs it, and adapter.files is set to null.
       		     			File[] files = (File[]) song;
       		     			// newest files first
       		     			try {
       		     				Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
       		     			} catch (Exception e) {
       		     				e.printStackTrace();
       		     			}
       		     			adapter.files = files;
       		     			adapter.notifyDataSetChanged();
                    		}
                	};
                	// With a handler present, the refresh runs on the main thread 300 ms after the
                	// task completes.
                	if(handler == null){
                	handler = new Handler();
            		}else {
            		 handler.postDelayed(pendingRefresh, 300);
            		} 
        		}
			

        @Override
        public void onPreExecute() 
		{
            super.onPreExecute();
            // Shows the spinner before the scan starts; pendingRefresh hides it again.
            progressBar.setVisibility(View.VISIBLE);
        	}
   	 }


    /**
     * Runs on the background thread. It keeps readable non-directories whose names pass
     * MediaSettings.isAudioFile. It returns null if the directory is empty or unlistable or anything
     * throws. With no audio files it returns an empty array.
     */
    public static File[] scanFiles(TrimmedFilesFragment context) 
	{
        try 
		{
            final File dir = MediaSettings.trimmedDir;
            final File[] files = dir.listFiles();
            if (files == null || files.length == 0)
                return null;

            ArrayList<File> songs = new ArrayList<>();
            // For example, a folder holding a.mp3, notes.txt and a subfolder yields just a.mp3,
            // provided MediaSettings.isAudioFile accepts that name and the file is readable.
            for (File f : files) {

                if (!f.canRead() || f.isDirectory())
                    continue;

                String name = f.getName();
                if (MediaSettings.isAudioFile(name))
                    songs.add(f);
            	}
            return songs.toArray(new File[0]);
        	} catch (Exception e)
		{
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drives the contextual bar opened by a long press or restored in onViewCreated. Its menu
     * comes from action_mode_fragments.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() 
	{

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
		{
            // Every action works on the ids of the selected paths. When the lookup returns null,
            // the click is consumed and nothing happens.
            String[] paths = adapter.getSelectedPaths();
            long[] mSelectedIds = MediaUtils.getIdsForFilePaths(getActivity(), paths);
			if(mSelectedIds == null)
				return true;
            // Merge sends each selected song to the host as its own MediaItem built from
            // getSongDetails as (values[1], values[0], values[2]), and the mode stays open. Other
            // items go to MediaUtils.handleMenuAction, whose Completion finishes the mode when it
            // is called.
            if(item.getItemId()== R.id.action_merge){
         	   for(long id: mSelectedIds){
         		   String[] values=MediaUtils.getSongDetails(getContext(),id);
         		   callback.onMergeItem(new MediaItem(values[1],values[0] ,values[2]));
         	   	} 
         	   }else {
            	MediaUtils.handleMenuAction(getActivity(), mSelectedIds, item.getItemId(), false,new MediaUtils.Completion() {
                public void onComplete() {
                if (mode != null)
                mode.finish();
                	}
            		});
		 	}
			return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) 
		{
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_fragments, menu);
            return true;
        	}

        @Override
        public void onDestroyActionMode(ActionMode mode) 
		{
            // Resets the state so the next long press starts a fresh mode with no highlighted rows
            // and the checkbox unchecked.
            actionMode = null;
            allSelected = false;
            if (selectedPositions != null) 
			{
                selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
		{
            // The select-all checkbox is the action view of action_selectall. Its listener is
            // detached before setChecked so that restoring allSelected does not fire it and
            // rebuild the selection.
            final CheckBox menuItem = (CheckBox) menu.findItem(R.id.action_selectall).getActionView();
            menuItem.setOnCheckedChangeListener(null);
            menuItem.setChecked(allSelected);

            menuItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked)
				{
                    // Checking fills the selection with every position from 0 to count-1; for 5
                    // rows that is 0, 1, 2, 3, 4. Unchecking empties it. The title then shows the
                    // count followed by the selected string.
                    allSelected = checked;
                    selectedPositions.clear();
                    if (checked) {
                        for (int i = 0, n = adapter.getItemCount(); i < n; i++) 
                            selectedPositions.add(i);
                            
                    	}
                    actionMode.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                    adapter.notifyDataSetChanged();
                	}
            	});

            // Returns false, which reports the menu as unchanged even though the checkbox was
            // refreshed.
            return false;
        	}
    	};

    /**
     * Moves one position into or out of the selection and retitles the bar with the new count.
     * Deselecting any row while select-all is on clears allSelected and invalidates the mode,
     * which reruns onPrepareActionMode to uncheck the box. Exceptions are logged and swallowed.
     */
    public static void toggleSelection(TrimmedFilesFragment context, int id) {
        try {
            if (context.selectedPositions.contains(id)) {
                // Integer.valueOf makes remove delete the value rather than the index. With a
                // selection of [3, 7], toggling 7 leaves [3], while remove(7) as an int would
                // throw IndexOutOfBoundsException.
                context.selectedPositions.remove(Integer.valueOf(id));

                if (context.allSelected && context.actionMode != null) {
                    context.allSelected = false;
                    context.actionMode.invalidate();
                	}
            	} 
		else {
                    context.selectedPositions.add(id);
            	}
            context.actionMode.setTitle(context.selectedPositions.size() + " " + context.getString(R.string.selected));
        	} catch (Exception e) {
           	 e.printStackTrace();
        	}
    	}
    
    
    @Override
    public void onResume() {
        super.onResume();
    	}

    @Override
    public void onDestroyView() {
        // Stops the scan and drops any queued refresh, because both touch the progress bar and
        // adapter of the view being destroyed.
        cancelLoad();
        handler.removeCallbacks(pendingRefresh);
        super.onDestroyView();
    	}

    @Override
    public void onDestroy() {

        // Cancels again when the fragment itself is destroyed; cancelLoad does nothing if the task
        // is absent or finished.
        cancelLoad();
        super.onDestroy();
    	}

    /**
     * EventBus delivers this on the main thread; registration is done in BaseFragment. Both event
     * strings reload the list. An event is ignored unless MediaSettings.isTaskFinished(loadTask)
     * holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {

        if (event == null) {
            return;
        }

        if (!MediaSettings.isTaskFinished(loadTask)) {
            return;
        }

        // Strings other than these two fall through the switch and do nothing.
        switch (event) {
            case "filecretd":
                startLoad(null);
                break;
            case "filedel":
                startLoad(null);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether action mode was open is saved, under the key read back in onViewCreated.
        if (outState != null)
            outState.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A scan starts on a fresh start, or with saved state when the adapter holds no files yet.
        if (savedInstanceState == null || adapter.files == null)
            startLoad(null);

        // Reopens the contextual bar after recreation if it was open when the state was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            MediaSettings.tintActionBar(getActivity());
        }
    }

    /*
     * Item click: passes the file's title, artist and path to the callback
     */
    @Override
    public void onItemClick(View v, int pos) {
        // Title and artist come from the file's tags through MediaMetadataRetriever. A read error
        // is logged and the fallbacks below apply; for example, an untagged cut.mp3 gives the
        // title cut.mp3 and the unknown string in angle brackets as the artist.
        String match = null;
        String song = null;
        // Files are read from the RecyclerView's current adapter and indexed by the clicked
        // position.
        File[] list = ((FileListAdapter) recyclerView.getAdapter()).files;
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(list[pos].getPath());
            song = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            match = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            metadataRetriever.release();

        } 
		catch (Exception ex) 
			{
            		ex.printStackTrace();
       		 	}
        if(song==null)
            song=list[pos].getName();
        	if(match == null)
            		match = "<" + getString(R.string.unknown) + ">";
		// The item is built as (title, artist, path).
		callback.onMergeItem(new MediaItem(song,match,list[pos].getPath()));
		}
  
    
/**
 * Shows the per-file popup menu anchored on the row's img_menu view. Nothing is shown if the file
 * or its id cannot be found. Each choice passes that one id to a MediaUtils action, and merge
 * builds its MediaItem from getSongDetails in the same order as the action-mode merge.
 */
@Override
public void onItemLongClick(View v,final int pos) {
	if(adapter!=null){
		final File file = adapter.getItem(pos);
        if(file==null)return;
		String fileName = file.getName();
        long[] ids = MediaUtils.getIdsForFilePaths(getActivity(), new String[]{file.getAbsolutePath()});
        if(ids==null)return;
        if(ids.length<1)return;
        final long id = ids[0];
		PopupMenu popupMenu=new PopupMenu(getActivity(),v.findViewById(R.id.img_menu));
		 popupMenu.getMenuInflater().inflate(R.menu.popup_menu_songs,popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_delete:
				MediaUtils.startFileOperation(getActivity(),new long[]{id});
				break;
				case R.id.action_merge:{
				String[] values=MediaUtils.getSongDetails(getContext(),id);
				callback.onMergeItem(new MediaItem(values[1],values[0] ,values[2]));
			}
				break;
				case R.id.action_send:
				MediaUtils.shareSongsByIds(getActivity(),new long[]{id},false);
				break;
				case R.id.action_details:
				MediaUtils.showSongInfoDialog(getActivity(),id);
				break;
				case R.id.action_play:
				MediaUtils.openInPopupPlayer(getActivity(),id);
				break;
				case R.id.action_edittag:
				MediaUtils.startTagEditor(getActivity(),new long[]{id});
				break;
				case R.id.action_setasring:
				MediaUtils.showSetRingtoneDialog(getActivity(),id);
				break;
				case R.id.action_search:
				MediaUtils.launchSearch(getActivity(),id,103);
				break;
				case R.id.action_cut:
				MediaUtils.openEditorById(getActivity(),id);
				break;
    }
    return true;
    }
    });
			popupMenu.show();
}
}
}
