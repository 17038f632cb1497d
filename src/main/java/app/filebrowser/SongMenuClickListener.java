/*
 * Handles the popup menu for one track row. Each menu id maps to one MediaUtils action applied to
 * the stored media id, using the fragment's activity as the context. The merge entry instead looks
 * up the song's details and hands a MediaItem to the fragment's MergeListener callback.
 */
package app.filebrowser;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.audio.util.MediaUtils;
import app.media.MediaItem;

import cydano.fusionmaker.mp3cutter.R;

public class SongMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final TrackListFragment fragment;
    public final long itemId;
    public final String songPath;

    public SongMenuClickListener(TrackListFragment fragment, long id, String songPath) {
        this.fragment = fragment;
        this.itemId = id;
        this.songPath = songPath;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_send: {
                // The single id is wrapped in a one-element array because these helpers take a
                // batch of ids, the same form the multi-select path in TrackListFragment passes.
                MediaUtils.shareSongsByIds(fragment.getActivity(), new long[]{itemId}, false);
                break;
            }
            case R.id.action_details: {
                MediaUtils.showSongInfoDialog(fragment.getActivity(), itemId);
                break;
            }
            case R.id.action_search:{
                MediaUtils.launchSearch(fragment.getActivity(), itemId, 103);
                break;
            }

            case R.id.action_play: {
                MediaUtils.openInPopupPlayer(fragment.getActivity(), itemId);
                break;
            }
            case R.id.action_setasring: {
                MediaUtils.showSetRingtoneDialog(fragment.getActivity(), itemId);
                break;
            }
            case R.id.action_cut: {
                MediaUtils.openEditorById(fragment.getActivity(), itemId);
                break;
            }
            case R.id.action_delete: {
                MediaUtils.startFileOperation(fragment.getActivity(), new long[]{itemId});
                break;
            }
            case R.id.action_merge: {
                String ar[] = MediaUtils.getSongDetails(fragment.getContext(), itemId);
                // The three strings from getSongDetails are passed in the order element 1, element
                // 0, element 2, which is the same order the batch merge in TrackListFragment uses.
                fragment.callback.onMergeItem(new MediaItem(ar[1], ar[0], ar[2]));
                break;
            }
            case R.id.action_edittag: {
                MediaUtils.startTagEditor(fragment.getActivity(), new long[]{itemId});
            }
        }

        // True is returned for every item id, matched or not, so PopupMenu treats each click as
        // consumed.
        return true;
    }

}
