/*
 * Drives ActivityHome on Robolectric through the home helper inherited from AppCase. The tests
 * cover browsing folders and the remembered folder, the popup menus for a song or a folder, and
 * selection mode. They also cover the merge list and its save dialog, the options menu with its
 * permission path, the rating prompt on back, and exit on a double back. Most checks read the
 * browser adapter's displayed paths or the next intent the activity started. Some state is static
 * and outlives a single test, so merges are awaited before the next step: MediaSettings fields,
 * ActivityHome.cmdService and the default EventBus.
 */
package cydano.fusionmaker.mp3cutter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.audio.util.MediaSettings;
import app.filebrowser.FileBrowserFragment;
import app.media.MediaItem;
import com.franmontiel.attributionpresenter.entities.Attribution;
import cydano.fusionmaker.mp3cutter.act.Activity_Tagger;
import cydano.fusionmaker.mp3cutter.act.Fileaccessaudio;
import cydano.fusionmaker.mp3cutter.cut.AudioEditor;
import devicestub.DeviceMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppCase {


    /**
     * Paths exactly as the browser shows them; index 0 is the "..." row whenever the folder has a
     * parent.
     */
    String[] rows() {
        return home.browser().adapter.displayedPaths;
    }

    /**
     * Robolectric takes the intent off its queue, so each call returns the next started activity
     * and each menu pick must be read exactly once.
     */
    Intent started() {
        return shadowOf(home.activity).getNextStartedActivity();
    }

    /**
     * Fails unless the intent is a chooser, then returns the intent it wraps.
     */
    Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browseOpensFoldersGoesUpAndKeepsTheLastFolder() throws Exception {
        // At storage level, the "..." row comes first and the songs folder second.
        assertEquals("...", rows()[0]);
        assertEquals(home.folder.getName(), new File(rows()[1]).getName());
        home.openSongs();
        assertEquals(3, rows().length);
        assertTrue(rows()[1].endsWith("/First.mp3"));
        assertTrue(rows()[2].endsWith("/Second.mp3"));
        String songs = home.browser().currentDir.getAbsolutePath();
        // Opening a folder stores its absolute path as STICKDPATH in the "aby" preferences; "--"
        // only shows up if nothing was saved.
        assertEquals(songs, home.activity.getSharedPreferences("aby", Context.MODE_PRIVATE).getString("STICKDPATH", "--"));

        // Back goes up a folder, and so does the "..." row.
        home.browser().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the songs folder returns to the external storage root.
        assertEquals(Environment.getExternalStorageDirectory(), home.browser().currentDir);
        home.openSongs();
        home.click(0);
        assertEquals(Environment.getExternalStorageDirectory(), home.browser().currentDir);

        // A deleted song goes from the list on "filedel".
        home.openSongs();
        // Deleting on disk alone leaves the row in place; only the "filedel" event makes the
        // browser drop it, taking the list from 3 rows to 2.
        new File(rows()[2]).delete();
        EventBus.getDefault().post("filedel");
        assertEquals(2, rows().length);

        // Going up into a folder that is gone shows it empty, not the rows of the folder left.
        File inner = new File(Environment.getExternalStorageDirectory(), "Outer/Inner");
        // Creates Outer/Inner/Deep.mp3 and registers it with the device media store stub.
        DeviceMedia.scan(home.activity, Tones.make(inner, "Deep", 1, "mp3"));
        home.click(0);
        // Tells the browser that a file was created, so the storage listing picks up Outer.
        EventBus.getDefault().post("filecretd");
        // Clicks the row whose path is Outer, wherever it sorts.
        home.click(java.util.Arrays.asList(rows()).indexOf(inner.getParent()));
        // Row 1 inside Outer is Inner, since row 0 is "...".
        home.click(1);
        // File.delete removes only empty folders, so the song, then Inner, then Outer go in that
        // order.
        new File(inner, "Deep.mp3").delete();
        inner.delete();
        inner.getParentFile().delete();
        home.click(0);
        // Going up lands on the vanished Outer, and only its "..." row is shown.
        assertEquals(inner.getParentFile(), home.browser().currentDir);
        assertEquals(1, rows().length);
    }

    @Test
    public void savedFolderReopensAndAnEmptyOneFallsBackToStorage() throws Exception {
        home.openSongs();
        String songs = home.browser().currentDir.getAbsolutePath();
        // A fresh activity reads STICKDPATH and must reopen the songs folder.
        ActivityHome again = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The listing fills in later, so the checks wait until currentFiles is set.
        AppStart.waitFor(() -> ((FileBrowserFragment) again.currentFragment).currentFiles != null, 5000);
        assertEquals(songs, ((FileBrowserFragment) again.currentFragment).currentDir.getAbsolutePath());

        File empty = new File(Environment.getExternalStorageDirectory(), "empty");
        empty.mkdirs();
        // commit writes at once, so the activity built next reads the empty folder's path.
        again.getSharedPreferences("aby", Context.MODE_PRIVATE).edit().putString("STICKDPATH", empty.getPath()).commit();
        ActivityHome third = Robolectric.buildActivity(ActivityHome.class).setup().get();
        AppStart.waitFor(() -> ((FileBrowserFragment) third.currentFragment).currentFiles != null, 5000);
        FileBrowserFragment browser = (FileBrowserFragment) third.currentFragment;
        // An empty saved folder is not shown; the browser falls back to the storage root, where
        // the songs folder is the first file.
        assertEquals(Environment.getExternalStorageDirectory(), browser.currentDir);
        assertEquals(home.folder.getName(), browser.currentFiles[0].getName());

        // A saved "/" has no parent, so it gets no "..." row.
        third.getSharedPreferences("aby", Context.MODE_PRIVATE).edit().putString("STICKDPATH", "/").commit();
        ActivityHome top = Robolectric.buildActivity(ActivityHome.class).setup().get();
        AppStart.waitFor(() -> ((FileBrowserFragment) top.currentFragment).currentFiles != null, 5000);
        FileBrowserFragment root = (FileBrowserFragment) top.currentFragment;
        assertEquals("/", root.currentDir.getPath());
        assertFalse(root.hasParentItem);
        assertFalse("...".equals(root.adapter.displayedPaths[0]));
    }

    /**
     * Only the first pick opens the menu through the row's menu icon; the rest call showItemMenu
     * directly, each followed by one pick.
     */
    @Test
    public void songMenuReachesEveryAction() throws Exception {
        home.openSongs();
        FileBrowserFragment browser = home.browser();
        String path = rows()[1];

        home.row(1).findViewById(R.id.img_menu).performClick();
        home.pick(R.id.action_send);
        Intent send = chosen(started());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Shared songs go out as content URIs under the app's provider authority.
        assertEquals("cydano.fusionmaker.mp3cutter.provider", streams.get(0).getAuthority());

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_details);
        assertTrue(Home.message(Home.dialog()).contains(path));

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_search);
        assertEquals("android.intent.action.MEDIA_SEARCH", chosen(started()).getAction());

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_cut);
        Intent cut = started();
        assertEquals(AudioEditor.class.getName(), cut.getComponent().getClassName());
        assertEquals(path, cut.getStringExtra("path"));
        // The cutter gets the full path and the title without its .mp3 extension.
        assertEquals("First", cut.getStringExtra("title"));

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_edittag);
        Intent tags = started();
        assertEquals(Activity_Tagger.class.getName(), tags.getComponent().getClassName());
        // The tag editor receives one media id for a single song.
        assertEquals(1, tags.getLongArrayExtra("items").length);

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_play);
        Intent play = started();
        assertEquals("cydano.fusionmaker.mp3cutter.act.PopupPlayer", play.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, play.getAction());

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_delete);
        Intent delete = started();
        assertEquals(Fileaccessaudio.class.getName(), delete.getComponent().getClassName());
        // Delete goes to Fileaccessaudio with the operation code read from "oprtn".
        assertEquals(502, delete.getIntExtra("oprtn", 0));

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_setasring);
        // Set as ringtone shows a dialog rather than starting an activity.
        TextView title = Home.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(home.activity.getString(R.string.setasringtone), title.getText().toString());

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_merge);
        // Merge adds the song to the merge list, with its name taken from the file name.
        assertEquals(1, home.activity.mergeList.size());
        assertEquals("First", home.activity.mergeList.get(0).name);
        assertEquals(path, home.activity.mergeList.get(0).path);
    }

    @Test
    public void folderMenuActsOnAllItsSongs() throws Exception {
        // Row 1 at storage level is the songs folder, so each action below covers both songs
        // inside it.
        FileBrowserFragment browser = home.browser();
        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_send);
        ArrayList<Uri> streams = chosen(started()).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_delete);
        assertEquals(2, started().getLongArrayExtra("items").length);

        browser.showItemMenu(home.row(1), 1);
        home.pick(R.id.action_merge);
        assertEquals(2, home.activity.mergeList.size());
    }

    @Test
    public void selectionModeSelectsMergesAndSends() throws Exception {
        home.openSongs();
        FileBrowserFragment browser = home.browser();
        // A long press starts action mode with the pressed song as the one selection.
        home.row(1).performLongClick();
        ActionMode mode = browser.actionMode;
        assertNotNull(mode);
        assertEquals("1 " + home.activity.getString(R.string.selected), mode.getTitle());
        // Clicking the "..." row selects nothing; with row 2 added, the count is 2, and clicking
        // row 2 again deselects it.
        home.row(0).performClick();
        home.row(2).performClick();
        assertEquals(2, browser.selectedPositions.size());
        home.row(2).performClick();
        assertEquals("1 " + home.activity.getString(R.string.selected), mode.getTitle());

        // The menu is prepared by hand so the select-all checkbox exists before it is ticked.
        browser.actionModeCallback.onPrepareActionMode(mode, mode.getMenu());
        ((CheckBox) mode.getMenu().findItem(R.id.action_selectall).getActionView()).setChecked(true);
        // Select-all takes only the two song rows and leaves the "..." row out.
        assertEquals(2, browser.selectedPositions.size());
        assertFalse(browser.selectedPositions.contains(0));

        // Merge keeps action mode open, while send ends it once the chooser starts.
        browser.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_merge));
        assertEquals(2, home.activity.mergeList.size());
        assertNotNull(browser.actionMode);

        MenuItem send = mode.getMenu().findItem(R.id.action_send);
        browser.actionModeCallback.onActionItemClicked(mode, send);
        AppStart.waitFor(() -> browser.actionMode == null, 1000);
        assertEquals(2, ((ArrayList<?>) chosen(started()).getParcelableArrayListExtra(Intent.EXTRA_STREAM)).size());
        assertNull(browser.actionMode);

        // The next selection starts with select-all off.
        home.row(1).performLongClick();
        // A new action mode must not keep the earlier select-all tick, so clicking row 2 simply
        // adds a second selection.
        browser.actionModeCallback.onPrepareActionMode(browser.actionMode, browser.actionMode.getMenu());
        assertFalse(((CheckBox) browser.actionMode.getMenu().findItem(R.id.action_selectall).getActionView()).isChecked());
        home.row(2).performClick();
        assertEquals(2, browser.selectedPositions.size());
    }

    @Test
    public void mergeListShowsReordersAndDeletesCards() {
        ActivityHome activity = home.activity;
        activity.onMergeItem(new MediaItem("One", "Artist A", "/a.mp3"));
        activity.onMergeItem(new MediaItem("Two", "Artist B", "/b.mp3"));
        AppStart.waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(1) != null, 2000);
        // The sliding layer must reach state 1 once the list holds items.
        assertEquals(1, activity.slidingLayer.state);
        RecyclerView.ViewHolder first = activity.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("One", ((TextView) first.itemView.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Artist A", ((TextView) first.itemView.findViewById(R.id.txt_artist)).getText().toString());

        // onMove followed by clearView stands in for a finished drag of the first card onto the
        // second, which swaps their places.
        app.mp3.tools.ItemTouchCallback drag = new app.mp3.tools.ItemTouchCallback(activity.adapter);
        drag.onMove(activity.recyclerView, first, activity.recyclerView.findViewHolderForAdapterPosition(1));
        drag.clearView(activity.recyclerView, first);
        assertEquals("Two", activity.mergeList.get(0).name);
        AppStart.waitFor(() -> false, 500);

        // Deleting the card now at position 0 removes "Two" and leaves "One".
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        AppStart.waitFor(() -> false, 500);
        assertEquals(1, activity.mergeList.size());
        assertEquals("One", activity.mergeList.get(0).name);
        activity.mergeText.performClick();
        // A merge needs at least two items, so one item gives only a toast.
        assertEquals(activity.getString(R.string.twofileneeded), ShadowToast.getTextOfLatestToast());
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_delete).performClick();
        // Deleting the last card shows the add-songs warning.
        assertEquals(android.view.View.VISIBLE, activity.addWarningLayout.getVisibility());
    }

    @Test
    public void saveDialogRefusesEmptyAndTakenNamesAndMapsTheQuality() throws Exception {
        ActivityHome activity = home.activity;
        // Registers the merge service so that the binding made by the save dialog connects.
        Home.bindableMergeService();
        addSongs(activity);
        activity.mergeText.performClick();
        android.app.Dialog dialog = Home.dialog();
        EditText name = dialog.findViewById(R.id.edt_filename);
        name.setText("");
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.enterfilename), ShadowToast.getTextOfLatestToast());

        // A file already in mergedDir under the chosen name blocks the merge with a toast.
        new File(activity.mergedDir, "Taken.mp3").createNewFile();
        activity.mergeText.performClick();
        dialog = Home.dialog();
        ((EditText) dialog.findViewById(R.id.edt_filename)).setText("Taken");
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.alreadyexistfile), ShadowToast.getTextOfLatestToast());

        // Each pair is a radio button id and the bitrate it should set; -1 leaves the group
        // untouched, which must give 320.
        int[][] choices = {{R.id.radbtn_low, 96}, {R.id.radbtn_mid, 192}, {-1, 320}};
        for (int[] choice : choices) {
            // A started merge can leave the list empty, so the two songs are added again before
            // each round.
            if (activity.mergeList.isEmpty()) addSongs(activity);
            activity.mergeText.performClick();
            dialog = Home.dialog();
            ((EditText) dialog.findViewById(R.id.edt_filename)).setText("Q" + choice[1]);
            if (choice[0] != -1) ((RadioGroup) dialog.findViewById(R.id.rad_group_aq)).check(choice[0]);
            Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
            // The dialog stores the chosen bitrate as a string in MediaSettings, along with the
            // title.
            assertEquals(String.valueOf(choice[1]), MediaSettings.defaultBitrate);
            assertEquals("Q" + choice[1], MediaSettings.defaultTitle);
            // Waits for the running mark and the service run to end, so merges never overlap
            // between rounds.
            AppStart.waitFor(() -> Home.mergeDone(), 10000);
        }
    }

    /**
     * Uses the device copies of the test songs, so the merge reads files that exist.
     */
    void addSongs(ActivityHome activity) {
        activity.onMergeItem(new MediaItem("One", "A", home.song("First").getPath()));
        activity.onMergeItem(new MediaItem("Two", "B", home.song("Second").getPath()));
    }

    @Test
    public void menuItemsShareLicencesAndOpenPages() {
        ActivityHome activity = home.activity;
        shadowOf(activity).clickMenuItem(R.id.action_sendapp);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("cydano.fusionmaker.mp3cutter"));

        shadowOf(activity).clickMenuItem(R.id.action_licence);
        ListView list = ((android.support.v7.app.AlertDialog) Home.dialog()).getListView();
        // The licence dialog lists 13 attributions; the first three are checked in order.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Android Open Source Project", ((Attribution) list.getAdapter().getItem(0)).name);
        assertEquals("Apache Commons IO", ((Attribution) list.getAdapter().getItem(1)).name);
        assertEquals("AttributionPresenter", ((Attribution) list.getAdapter().getItem(2)).name);

        shadowOf(activity).clickMenuItem(R.id.action_moreapps);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        shadowOf(activity).clickMenuItem(R.id.action_privacypolicy);
        assertTrue(started().getDataString().startsWith("http://privacypolicy.example/"));

        // With storage read denied, sharing the app asks for the permission first, under request
        // code 123.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_sendapp);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied for good: the settings dialog names the need and offers the settings page.
        AppStart.answerPermissions(activity, false);
        android.app.AlertDialog settings = (android.app.AlertDialog) Home.dialog();
        assertEquals(activity.getString(R.string.prem_required), shadowOf(settings).getTitle().toString());
        assertEquals(activity.getString(R.string.sd_permi), Home.message(settings));
        assertEquals(activity.getString(android.R.string.cancel), settings.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button of the settings dialog opens the app's details page in system
        // settings.
        Home.press(settings, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
    }

    @Test
    public void backOffersTheRatingOnceAResultExists() {
        ActivityHome activity = home.activity;
        // The used flag makes back show the rating prompt instead of counting toward exit.
        activity.prefs.edit().putBoolean(MediaSettings.usedLabel, true).commit();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog dialog = (android.app.AlertDialog) Home.dialog();
        assertTrue(dialog.isShowing());
        // The prompt and the empty stars start light on the dark dialog background.
        assertTrue(android.graphics.Color.luminance(app.ui.TextCodec.rateText.getCurrentTextColor()) > 0.5f);
        assertEquals(activity.getResources().getColor(R.color.lightwhite), app.ui.TextCodec.ratingBar.getProgressBackgroundTintList().getDefaultColor());
        // One star shows the hate text in red.
        app.ui.TextCodec.ratingBar.setRating(1);
        assertEquals(activity.getString(R.string.hate) + " !", app.ui.TextCodec.rateText.getText().toString());
        assertEquals(android.graphics.Color.RED, app.ui.TextCodec.rateText.getCurrentTextColor());
        app.ui.TextCodec.ratingBar.setRating(0);
        // With no stars, the positive button only toasts and keeps the dialog open.
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.clickstar), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        app.ui.TextCodec.ratingBar.setRating(5);
        assertEquals(android.graphics.Color.YELLOW, app.ui.TextCodec.rateText.getCurrentTextColor());
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        // Five stars followed by positive opens the store page for this package and clears the
        // flag that would show the prompt again; the activity keeps running.
        assertTrue(started().getDataString().endsWith("id=cydano.fusionmaker.mp3cutter"));
        assertFalse(activity.getSharedPreferences("android_rate_pref_file", 0).getBoolean("android_rate_is_agree_show_dialog_1", true));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoBackPressesWithinTwoSecondsExit() {
        ActivityHome activity = home.activity;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        AppStart.waitFor(() -> false, 300);
        // Letting 2.5 s pass closes the two-second window, so the next press counts as a first
        // press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A press within two seconds of the one before finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
