/*
 * Runs real merges through the home screen and checks the files they produce. home.add puts songs
 * in mergeList, and home.merge starts a merge under a name and a quality radio id. Each test waits
 * on Home.mergeDone, and usually on a first row in outputLayout, before probing the output. The
 * tests cover three qualities, cancelling from the screen and from the command service, an
 * unreadable input, and an input the media store never scanned. Outputs are expected under
 * FusionMaker/Merged on external storage.
 */
package cydano.fusionmaker.mp3cutter;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.audio.util.MediaSettings;
import cydano.fusionmaker.mp3cutter.act.PopupPlayer;
import devicestub.DeviceMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MergeTest extends AppCase {

    @Before
    public void setUpScreen() throws Exception {
        Home.bindableMergeService();
    }

    /**
     * Path where a merge of this name is expected. It is also used to check that a partial file
     * exists during a merge and is gone after a cancel.
     */
    File merged(String name) {
        return new File(Environment.getExternalStorageDirectory(), "FusionMaker/Merged/" + name + ".mp3");
    }

    /**
     * Writes a tone of the given length next to the fixture songs and scans it into the media
     * store.
     */
    File deviceSong(String title, double seconds) throws Exception {
        File song = Tones.make(home.song(title).getParentFile(), title, seconds, "mp3");
        DeviceMedia.scan(home.activity, song);
        return song;
    }

    /**
     * getChildAt returns null while the layout is empty, and the waits below rely on that.
     */
    View resultRow() {
        return home.activity.outputLayout.getChildAt(0);
    }

    @Test
    public void mergeMakesOneFileOfTheSongsInEachQuality() throws Exception {
        File third = deviceSong("Third", 2);
        // Each row pairs a quality radio id with the expected kilobits per second. The last row
        // passes -1 as the id and expects 320.
        int[][] qualities = {{R.id.radbtn_low, 96}, {R.id.radbtn_mid, 192}, {-1, 320}};
        for (int[] quality : qualities) {
            home.add(home.song("First"), home.song("Second"), third);
            home.merge("M" + quality[1], quality[0]);
            System.gc(); // a collection while ffmpeg runs must not lose the merge's result
            assertTrue(AppStart.waitFor(() -> Home.mergeDone() && resultRow() != null, 20000));
            File out = merged("M" + quality[1]);
            // The merge joins First, Second and the 2 s Third, which must total 8 s within 0.15.
            // The bit rate is checked within 2%; for example, 96 means 96000 ± 1920.
            assertEquals(8.0, Tones.probe(out, "format=duration"), 0.15);
            assertEquals(quality[1] * 1000, Tones.probe(out, "stream=bit_rate"), quality[1] * 20);
            assertEquals(out.getName(), ((TextView) resultRow().findViewById(R.id.txt_filename)).getText().toString());
            assertEquals(home.activity.getString(R.string.mergesucess), ShadowToast.getTextOfLatestToast());
        }
        // the browser reloads with the folder of the merged files
        assertEquals("FusionMaker", home.browser().currentFiles[0].getName());
        File out = merged("M320");
        // Play on the result row starts the popup player with the merged file's URI and hides the
        // output layout.
        resultRow().findViewById(R.id.img_play).performClick();
        Intent play = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(PopupPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(out), play.getData());
        assertEquals(View.GONE, home.activity.outputLayout.getVisibility());

        home.activity.onMessageEvent("exit");
        resultRow().findViewById(R.id.img_share).performClick();
        // The chooser wraps the share intent in EXTRA_INTENT, which carries one stream for the one
        // file.
        Intent share = shadowOf(home.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        home.activity.onMessageEvent("exit");
        resultRow().findViewById(R.id.img_close).performClick();
        // Close removes the row. Trash asks first and deletes the file only on the positive
        // button.
        assertEquals(0, home.activity.outputLayout.getChildCount());

        home.activity.onMessageEvent("exit");
        resultRow().findViewById(R.id.img_trash).performClick();
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(out.exists());
    }

    @Test
    public void closeWhileMergingCancelsAndDeletesThePartialFile() throws Exception {
        // Two 150 s songs keep the merge running long enough to see a whole-number percentage in
        // the progress text and the partial output already on disk.
        home.add(deviceSong("LongA", 150), deviceSong("LongB", 150));
        home.merge("Long", R.id.radbtn_low);
        TextView progress = home.activity.progressText;
        assertTrue(AppStart.waitFor(() -> progress.getText().toString().matches(home.activity.getString(R.string.merging) + " : \\d+ %"), 20000));
        assertTrue(merged("Long").exists());

        home.add(home.song("First"), home.song("Second"));
        // A second merge request while one is running is refused with the busy toast.
        home.activity.mergeText.performClick();
        assertEquals(home.activity.getString(R.string.merge_bsy), ShadowToast.getTextOfLatestToast());

        // Closing cancels at once: the toast shows and progress is hidden. Once the worker ends,
        // the partial file is deleted and no result row is added.
        home.activity.closeButton.performClick();
        assertEquals(home.activity.getString(R.string.mergecanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.activity.progressLayout.getVisibility());
        assertTrue(AppStart.waitFor(() -> Home.mergeDone(), 30000));
        assertFalse(merged("Long").exists());
        assertEquals(0, home.activity.outputLayout.getChildCount());

        // the notification's close action cancels the same way
        home.activity.mergeList.clear();
        home.add(home.song("LongA"), home.song("LongB"));
        home.merge("Again", R.id.radbtn_low);
        assertTrue(AppStart.waitFor(() -> merged("Again").exists(), 20000));
        ShadowToast.reset();
        // Sending the close action straight to the command service must cancel just as the close
        // button does.
        ActivityHome.cmdService.onStartCommand(new Intent(com.admob.ads.CmdService.CLOSE_ACTION), 0, 5);
        AppStart.waitFor(() -> false, 200);
        assertEquals(home.activity.getString(R.string.mergecanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.activity.progressLayout.getVisibility());
        assertTrue(AppStart.waitFor(() -> Home.mergeDone(), 30000));
        assertFalse(merged("Again").exists());
        assertEquals(0, home.activity.outputLayout.getChildCount());
    }

    @Test
    public void unreadableSongEndsInTheErrorAndANewMergeCanStart() throws Exception {
        // A file of bytes that do not decode as audio, scanned so it can be picked like any song.
        File broken = home.song("Broken");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[4096]);
        }
        DeviceMedia.scan(home.activity, broken);
        home.add(home.song("First"), broken);
        // This merge must end with the error toast (with " !!") and no row. A later merge of good
        // songs must still start and finish, so a failure must not leave the merge marked busy.
        home.merge("Bad", -1);
        assertTrue(AppStart.waitFor(() -> Home.mergeDone(), 20000));
        AppStart.waitFor(() -> false, 300);
        assertEquals(home.activity.getString(R.string.errormerge) + " !!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.activity.outputLayout.getChildCount());

        home.add(home.song("First"), home.song("Second"));
        home.merge("Good", -1);
        assertTrue(AppStart.waitFor(() -> Home.mergeDone() && resultRow() != null, 20000));
        assertTrue(merged("Good").exists());

        // a song whose duration the retriever does not know still merges
        home.add(home.song("First"), Tones.make(temp.newFolder("unscanned"), "Untold", 1, "mp3"));
        // The tone lives in a temp folder and is never scanned. First (3 s) plus this 1 s tone
        // gives the expected 4.0 s.
        home.merge("Untold", -1);
        assertTrue(AppStart.waitFor(() -> Home.mergeDone() && resultRow() != null, 20000));
        assertEquals(4.0, Tones.probe(merged("Untold"), "format=duration"), 0.15);
    }
}
