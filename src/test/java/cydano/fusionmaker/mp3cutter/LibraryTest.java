/*
 * Drives the library screen under Robolectric. Setup writes one trimmed and one merged tone, scans
 * both into the media store and shows a LibraryFragment in the home container. Each test then
 * switches the pager to a tab and checks that tab's list. The helpers tab, row and title are
 * shared by all tests. row waits up to 3 s for a view holder, because the adapters fill
 * asynchronously and a row read too early would have no holder. The track tab is expected to hold
 * four rows: these two files plus songs the base case provides.
 */
package cydano.fusionmaker.mp3cutter;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.Supplier;

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.filebrowser.FileBrowserFragment;
import app.filebrowser.LibraryFragment;
import app.filebrowser.MergedFilesFragment;
import app.filebrowser.TrackListFragment;
import app.filebrowser.TrimmedFilesFragment;
import devicestub.DeviceMedia;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppCase {
    LibraryFragment library;

    @Before
    public void setUpScreen() throws Exception {
        // Each file is one second long, which the track row later shows as 0:01. The scans put
        // them in the media store, where the track tab's query finds them.
        Tones.make(MediaSettings.trimmedDir, "Cut", 1, "mp3");
        Tones.make(MediaSettings.mergedDir, "Joined", 1, "mp3");
        DeviceMedia.scan(home.activity, new File(MediaSettings.trimmedDir, "Cut.mp3"));
        DeviceMedia.scan(home.activity, new File(MediaSettings.mergedDir, "Joined.mp3"));
        library = new LibraryFragment();
        // commitNow attaches the fragment synchronously, so its pager and tab layout exist before
        // any test reads them.
        home.activity.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, library).commitNow();
    }

    /**
     * Selects page index, pauses so the page change settles, and returns that page's fragment from
     * the pager adapter. The result is cast to whatever type the caller assigns it to, so a wrong
     * target type throws ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    <T> T tab(int index) {
        library.viewPager.setCurrentItem(index);
        // The condition never holds, so this call only waits out its 400 ms limit.
        AppStart.waitFor(() -> false, 400);
        return (T) ((LibraryFragment.LibraryPagerAdapter) library.viewPager.getAdapter()).getItem(index);
    }

    /**
     * Returns the item view at an adapter position once its holder is bound. If the wait times
     * out, the lookup yields null and reading itemView throws.
     */
    static View row(RecyclerView list, int position) {
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a row's txt_title text, so it gets row's wait for free.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void tabsShowTheirIconsAndTitles() {
        // The tabs are: track at index 0, folders at 1, the trimmed list at 2 (as fileTab(2) uses
        // it) and merged at 3. Only the third tab's icon is checked.
        assertEquals(4, library.tabLayout.getTabCount());
        assertEquals(home.activity.getString(R.string.track), library.tabLayout.getTabAt(0).getText().toString());
        assertEquals(home.activity.getString(R.string.merged), library.tabLayout.getTabAt(3).getText().toString());
        assertNotNull(library.tabLayout.getTabAt(2).getIcon());
        // The folder browser lists the app's FusionMaker folder first and the folder of the test
        // songs second.
        FileBrowserFragment folders = tab(1);
        AppStart.waitFor(() -> folders.currentFiles != null, 3000);
        assertEquals("FusionMaker", folders.currentFiles[0].getName());
        assertEquals(home.folder.getName(), folders.currentFiles[1].getName());
    }

    @Test
    public void tracksListBindsSortsSearchesAndActs() {
        TrackListFragment tracks = tab(0);
        RecyclerView list = tracks.recyclerView;
        // Four rows are expected: Cut and Joined from setup plus two fixture songs, one of them
        // Second.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 4, 3000);
        View first = row(list, 0);
        assertEquals("Cut", title(list, 0));
        assertEquals("Tester", ((TextView) first.findViewById(R.id.txt_subtitle)).getText().toString());
        assertEquals("0:01", ((TextView) first.findViewById(R.id.txt_dur)).getText().toString());
        // After a pause, the merge hint text must appear somewhere in the window's view tree.
        AppStart.waitFor(() -> false, 600);
        assertTrue(AppStart.texts(home.activity.getWindow().getDecorView()).contains(home.activity.getString(R.string.clictomerger)));

        // The list began with Cut. Choosing the ascending action reverses the title order, so
        // Second comes first.
        tracks.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_asc));
        AppStart.waitFor(() -> "Second".equals(title(list, 0)), 3000);
        assertEquals("Second", title(list, 0));
        // the album order flips alone
        MediaUtils.toggleSortAscending(home.activity, 101);
        // MediaUtils keeps one ascending flag per numeric key, and the test reads back three
        // neighbouring keys after toggling only 101.
        assertFalse(MediaUtils.isSortAscending(home.activity, 101));
        assertTrue(MediaUtils.isSortAscending(home.activity, 100));
        assertFalse(MediaUtils.isSortAscending(home.activity, 99));
        // After the duration action, column 4 of the first cursor row must be about 3000 and of
        // the last row about 1000, each within 100, so the values run from high to low.
        tracks.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_duration));
        AppStart.waitFor(() -> false, 500);
        tracks.adapter.cursor.moveToFirst();
        assertEquals(3000, tracks.adapter.cursor.getLong(4), 100);
        tracks.adapter.cursor.moveToLast();
        assertEquals(1000, tracks.adapter.cursor.getLong(4), 100);

        // a ringtone, not music, whose artist matches stays out of the search
        android.content.ContentValues ring = new android.content.ContentValues();
        // This row is inserted straight into the media store with is_music 0 and the artist
        // Joiner. The search for "Join" must still return only Joined, so the query filters on the
        // music flag as well as the text.
        ring.put("_data", "/ring.mp3");
        ring.put("title", "Ring");
        ring.put("artist", "Joiner");
        ring.put("is_music", 0);
        home.activity.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ring);
        tracks.startQuery("Join");
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Joined", title(list, 0));

        // The add icon appends the row's song to the activity's mergeList. The menu's cut action
        // starts an activity whose path extra points at the file in the Merged folder.
        row(list, 0).findViewById(R.id.img_add_merger).performClick();
        assertEquals("Joined", home.activity.mergeList.get(0).name);
        row(list, 0).findViewById(R.id.img_menu).performClick();
        home.pick(R.id.action_cut);
        Intent cut = shadowOf(home.activity).getNextStartedActivity();
        assertTrue(cut.getStringExtra("path").endsWith("Merged/Joined.mp3"));

        // A null query clears the search, and all four rows come back.
        tracks.startQuery(null);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 4, 3000);
        // A long click opens the action mode with row 0 selected, and a plain click in that mode
        // adds row 1, hence the title "2 selected". Merging then appends both to mergeList, which
        // already held Joined, so 1 + 2 = 3.
        row(list, 0).performLongClick();
        ActionMode mode = tracks.actionMode;
        row(list, 1).performClick();
        assertEquals("2 " + home.activity.getString(R.string.selected), mode.getTitle());
        tracks.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_merge));
        assertEquals(3, home.activity.mergeList.size());
    }

    @Test
    public void listsLoadAgainWhenTurnedDuringTheirFirstLoad() {
        // Builds a separate ActivityHome, whose current fragment is the folder browser, and adds
        // the merged and trimmed fragments to it. It then recreates the activity at once, so the
        // first loads may still be running. The checks read the instances captured before
        // recreate, and each must still receive its file list within 3 s.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        // Running the main looper's pending tasks lets the activity settle before currentFragment
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FileBrowserFragment folders = (FileBrowserFragment) controller.get().currentFragment;
        MergedFilesFragment merged = new MergedFilesFragment();
        TrimmedFilesFragment trimmed = new TrimmedFilesFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, merged).add(android.R.id.content, trimmed).commitNow();
        controller.recreate();
        AppStart.waitFor(() -> folders.currentFiles != null && merged.adapter.files != null && trimmed.adapter.files != null, 3000);
        assertEquals("FusionMaker", folders.currentFiles[0].getName());
        assertEquals("Joined.mp3", merged.adapter.files[0].getName());
        assertEquals("Cut.mp3", trimmed.adapter.files[0].getName());
    }

    /**
     * Shared checks for a file tab whose list holds one entry, name + ".mp3". They cover the add
     * icon, the details dialog, a click that starts the popup player and a long click that selects
     * the file. The adapter comes through a Supplier so it is fetched after the long click, from
     * whatever fragment tab returns at that moment.
     */
    void fileTab(int index, Supplier<app.songs.FileListAdapter> adapter, String name) {
        RecyclerView list = ((android.support.v4.app.Fragment) tab(index)).getView().findViewById(R.id.rv);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000);
        assertEquals(name + ".mp3", title(list, 0));

        row(list, 0).findViewById(R.id.img_add_merger).performClick();
        // The adapter's toString serves as the failure message. Clearing mergeList afterwards lets
        // later steps count from zero.
        assertEquals(list.getAdapter().toString(), 1, home.activity.mergeList.size());
        home.activity.mergeList.clear();

        row(list, 0).findViewById(R.id.img_menu).performClick();
        home.pickListed(R.string.details);
        assertTrue(Home.message(Home.dialog()).contains(name));

        row(list, 0).performClick();
        AppStart.waitFor(() -> false, 200);
        Intent play = shadowOf(home.activity).getNextStartedActivity();
        assertEquals("cydano.fusionmaker.mp3cutter.act.PopupPlayer", play.getComponent().getClassName());

        // The long click leaves the action mode open, and the caller uses it for its send or merge
        // action.
        row(list, 0).performLongClick();
        assertEquals(1, adapter.get().getSelectedPaths().length);
        assertTrue(adapter.get().getSelectedPaths()[0].endsWith(name + ".mp3"));
    }

    @Test
    public void trimmedAndMergedListsPlayAddShowTheMenuAndSelect() {
        fileTab(2, () -> ((TrimmedFilesFragment) tab(2)).adapter, "Cut");
        TrimmedFilesFragment trimmed = tab(2);
        // Send on the one selected trimmed file opens a chooser.
        trimmed.actionModeCallback.onActionItemClicked(trimmed.actionMode, trimmed.actionMode.getMenu().findItem(R.id.action_send));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home.activity).getNextStartedActivity().getAction());

        fileTab(3, () -> ((MergedFilesFragment) tab(3)).adapter, "Joined");
        MergedFilesFragment merged = tab(3);
        // fileTab cleared mergeList, so merging the single selected merged file gives size 1.
        merged.actionCallback.onActionItemClicked(merged.actionMode, merged.actionMode.getMenu().findItem(R.id.action_merge));
        assertEquals(1, home.activity.mergeList.size());
    }
}
