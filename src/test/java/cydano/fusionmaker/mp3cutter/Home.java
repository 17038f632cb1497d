package cydano.fusionmaker.mp3cutter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import app.filebrowser.FileBrowserFragment;

import static org.robolectric.Shadows.shadowOf;

/** The started app's home screen and its folder browser, for the tests. */
public class Home {
    public final ActivityHome activity;
    public final File folder;

    public Home(File parent) throws Exception {
        folder = Tones.folder(parent);
        activity = (ActivityHome) AppStart.launch(folder);
        AppStart.waitFor(() -> browser() != null && browser().adapter.getItemCount() > 1 && row(1) != null, 5000);
    }

    /** A song's copy on the device. */
    public File song(String title) {
        return new File(new File(android.os.Environment.getExternalStorageDirectory(), folder.getName()), title + ".mp3");
    }

    public FileBrowserFragment browser() {
        return (FileBrowserFragment) activity.currentFragment;
    }

    public View row(int position) {
        RecyclerView.ViewHolder holder = browser().recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public void click(int position) {
        AppStart.waitFor(() -> row(position) != null, 2000);
        row(position).performClick();
        AppStart.waitFor(() -> row(browser().adapter.getItemCount() - 1) != null, 2000);
    }

    /** Opens the folder of the songs: "...", First.mp3, Second.mp3. */
    public Home openSongs() {
        click(1);
        return this;
    }

    /** Clicks a button of the dialog shown last and lets its handler run. */
    public static void press(android.app.Dialog dialog, int which) {
        android.widget.Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        AppStart.waitFor(() -> false, 200);
    }

    /** The latest dialog, once shown. */
    public static android.app.Dialog dialog() {
        AppStart.waitFor(() -> false, 200);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    public static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The service a merge binds, as the system would create it. */
    public static com.admob.ads.CmdService bindableMergeService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.admob.ads.CmdService service = org.robolectric.Robolectric.setupService(com.admob.ads.CmdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.admob.ads.CmdService.class), service.onBind(null));
        return service;
    }

    /** Asks ActivityHome to merge its list under the name, in the quality of the radio button (-1: none). */
    public void merge(String name, int quality) {
        activity.mergeText.performClick();
        android.app.Dialog dialog = dialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edt_filename)).setText(name);
        if (quality != -1) ((android.widget.RadioGroup) dialog.findViewById(R.id.rad_group_aq)).check(quality);
        press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
    }

    /** No merge runs: the running mark is cleared and the service's run has ended. */
    public static boolean mergeDone() {
        return !app.audio.util.MediaSettings.isProcessing && (ActivityHome.cmdService == null || !ActivityHome.cmdService.isServiceRunning);
    }

    /** Adds songs of the device to the merge list. */
    public void add(File... songs) {
        for (File song : songs) activity.onMergeItem(new app.media.MediaItem(song.getName(), "Tester", song.getPath()));
    }

    /** Clicks the item of the shown support popup menu, a list in a window of its own, with this title. */
    public void pickListed(int titleId) {
        AppStart.waitFor(() -> false, 200);
        String title = activity.getString(titleId);
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        android.widget.ListView list = (android.widget.ListView) find(windows.get(windows.size() - 1), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
        AppStart.waitFor(() -> false, 300);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void pick(int menuItemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
        AppStart.waitFor(() -> false, 300);
    }
}
