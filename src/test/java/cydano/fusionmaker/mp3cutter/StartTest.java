/*
 * Launches the app on a temporary folder of two generated mp3 songs, waits for the home screen to
 * show that folder, checks the file browser's list and saves a screenshot of the window.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.filebrowser.FileBrowserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startShowsTheFolderThatHoldsTheSongs() throws Exception {
        final Activity activity = AppStart.launch(Tones.folder(temp.getRoot()));
        assertTrue(activity instanceof ActivityHome);
        // Polls for up to 5000 ms until some text in the window reads "tunes", the name
        // Tones.folder gives the song folder.
        assertTrue(AppStart.waitFor(() -> AppStart.texts(activity.getWindow().getDecorView()).contains("tunes"), 5000));
        FileBrowserFragment browser = (FileBrowserFragment) ((ActivityHome) activity).currentFragment;
        RecyclerView list = browser.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("...", browser.adapter.displayedPaths[0]);
        File png = new File(temp.getRoot(), "screen.png");
        AppStart.screenshot(activity, png);
        assertTrue(png.length() > 0);
    }
}
