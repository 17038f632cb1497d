/*
 * Drives the cutter screen end to end under Robolectric, on top of the app started by AppCase.
 * open starts an editor on a song with title, artist and album extras and waits until it loads or
 * shows a dialog. The tests move the markers by touch and keys and play the selection. They save a
 * cut and check the file, its media-store row and the home screen. They also open an unreadable
 * file and record into the editor from the home menu. AppStart.waitFor lets worker threads and the
 * main looper both progress.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.audio.util.MediaSettings;
import app.filebrowser.RecordDialogFragment;
import cydano.fusionmaker.mp3cutter.cut.AudioEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppCase {


    /**
     * Waits up to 5 s for either outcome of loading: a processor, or a shown dialog such as the
     * read error.
     */
    AudioEditor open(File song) {
        Intent intent = new Intent(home.activity, AudioEditor.class).putExtra("path", song.getPath())
                .putExtra("title", "First").putExtra("artist", "Tester").putExtra("album", "Tones");
        AudioEditor editor = Robolectric.buildActivity(AudioEditor.class, intent).setup().get();
        AppStart.waitFor(() -> editor.audioProcessor != null || Home.dialog() != null && Home.dialog().isShowing(), 5000);
        return editor;
    }

    String text(AudioEditor editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * A one-pointer touch at x, at a fixed height of 10, timed now.
     */
    static MotionEvent event(int action, float x) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    @Test
    public void openShowsTheSongAndTheMarkersMoveByKeysAndTouch() {
        AudioEditor editor = open(home.song("First"));
        assertTrue(editor.maxPos > 0);
        // A freshly opened song is selected whole.
        assertEquals(editor.maxPos, editor.endPos);
        assertEquals("0:00", text(editor, R.id.txt_start));
        assertEquals("0:03", text(editor, R.id.txt_end));
        assertEquals("First", editor.getTitle().toString());

        // touch: the start follows the finger, clamped, and pushes the end before it
        editor.startMarker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0));
        // Moving to maxPos/3 + 1 after a press at 0 moves the start there. With maxPos 1020 that
        // is 341, about a third of the 3 s song, shown as 0:01.
        editor.startMarker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, editor.maxPos / 3f + 1));
        assertEquals(editor.maxPos / 3 + 1, editor.startPos);
        assertEquals("0:01", text(editor, R.id.txt_start));
        // Twice maxPos lies beyond the track, which tests the upper bound.
        editor.startMarker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, editor.maxPos * 2));
        assertEquals(editor.maxPos, editor.startPos);
        assertEquals(editor.maxPos, editor.endPos);
        editor.startMarker.dispatchTouchEvent(event(MotionEvent.ACTION_UP, editor.maxPos * 2));

        // keys: left on the start marker moves the selection as a block, left on the end shrinks it
        editor.startMarker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(editor.maxPos - 1, editor.startPos);
        assertEquals(editor.maxPos - 1, editor.endPos);
        // Two steps right on the end: the first reaches maxPos and the second is clamped there,
        // while the start stays at maxPos-1.
        editor.endMarker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        editor.endMarker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(editor.maxPos, editor.endPos);
        assertEquals(editor.maxPos - 1, editor.startPos);
    }

    @Test
    public void playPlaysTheSelectionAndStopsAtItsEnd() {
        AudioEditor editor = open(home.song("First"));
        // Selects the middle third, about 1 s of the song.
        editor.startPos = editor.maxPos / 3;
        editor.endPos = editor.maxPos * 2 / 3;
        editor.findViewById(R.id.btn_play).performClick();
        assertNotNull(editor.player);
        assertTrue(editor.player.isPlaying());
        // After 50 ms of looper time, the playback position should be start + 50 ms, within 30 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(editor.positionToMs(editor.startPos) + 50, editor.player.getCurrentPosition(), 30);
        assertEquals(editor.getString(R.string.stop), text(editor, R.id.btn_play));
        // The delayed stop fires after the selection's length, well under 3 s, and clears the
        // player.
        AppStart.waitFor(() -> editor.player == null, 3000);
        assertNull(editor.player);
        assertEquals(editor.getString(R.string.play), text(editor, R.id.btn_play));
    }

    @Test
    public void saveWritesTheCutRegistersItAndShowsItInHome() throws Exception {
        AudioEditor editor = open(home.song("First"));
        editor.startPos = editor.maxPos / 3;
        editor.endPos = editor.maxPos * 2 / 3;
        // Expected length of the cut, taken before saving from the same positions that are
        // exported.
        int selection = editor.positionToMs(editor.endPos) - editor.positionToMs(editor.startPos);
        editor.findViewById(R.id.btn_save).performClick();
        Dialog dialog = Home.dialog();
        findEdit(dialog).setText("Cut1");
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        // Waits for the editor to finish, which a completed export does in onExportComplete.
        assertTrue(AppStart.waitFor(editor::isFinishing, 10000));

        File cut = new File(MediaSettings.trimmedDir, "Cut1.mp3");
        // The written file's duration, read with Tones.probe, must match the selection within 0.08
        // s.
        assertEquals(selection / 1000.0, Tones.probe(cut, "format=duration"), 0.08);
        // The row is found by its path, the DATA value onExportComplete inserted.
        try (Cursor row = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_data=?", new String[]{cut.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Cut1", row.getString(0));
        }
        assertTrue(MediaSettings.interstitialShown);
        // The home screen's file browser is expected to list the FusionMaker folder first.
        assertEquals("FusionMaker", home.browser().currentFiles[0].getName());
        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(cut.getPath(), shown.getStringExtra("ot"));
        // Opening ActivityHome with the intent the editor started must show Cut1.mp3 in the first
        // output row.
        ActivityHome again = Robolectric.buildActivity(ActivityHome.class, shown).setup().get();
        assertEquals("Cut1.mp3", ((TextView) again.outputLayout.getChildAt(0).findViewById(R.id.txt_filename)).getText().toString());

        // A second editor on the same song, saved under the same name, must stop at the exists
        // check with its toast.
        AudioEditor second = open(home.song("First"));
        second.findViewById(R.id.btn_save).performClick();
        Dialog again2 = Home.dialog();
        findEdit(again2).setText("Cut1");
        Home.press(again2, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(second.getString(R.string.alreadyexistfile), ShadowToast.getTextOfLatestToast());
    }

    static EditText findEdit(Dialog dialog) {
        return (EditText) Home.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void unreadableFileShowsTheErrorOnly() throws Exception {
        File broken = home.song("Broken");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // 4096 zero bytes under a song's name are not readable audio, so loading must end in
            // the error dialog.
            out.write(new byte[4096]);
        }
        AudioEditor editor = open(broken);
        assertNull(editor.audioProcessor);
        Dialog error = Home.dialog();
        assertEquals(editor.getString(R.string.filenotsupport), Home.message(error));
        Home.press(error, android.app.AlertDialog.BUTTON_POSITIVE);
        // The error's OK finishes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void recordFromTheMenuLoadsTheRecordingIntoTheEditor() throws Exception {
        // The record menu item is expected to ask for a permission first, then start the editor
        // with the record marker as its artist.
        shadowOf(home.activity).clickMenuItem(R.id.action_record);
        AppStart.answerPermissions(home.activity, true);
        Intent record = shadowOf(home.activity).getNextStartedActivity();
        assertEquals(AudioEditor.class.getName(), record.getComponent().getClassName());
        assertEquals("key_recordfilesxc", record.getStringExtra("artist"));

        // 300 ms lets the editor show its record dialog fragment, tagged "record".
        AudioEditor editor = Robolectric.buildActivity(AudioEditor.class, record).setup().get();
        AppStart.waitFor(() -> false, 300);
        RecordDialogFragment recorder = (RecordDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("record");
        FloatingActionButton start = recorder.getView().findViewById(R.id.fab_record);
        // The record button toggles: the first press starts recording, the next pauses and the
        // next resumes.
        start.performClick();
        assertEquals(RecordDialogFragment.RecordState.RECSTARTED, recorder.state);
        AppStart.waitFor(() -> recorder.recorder.recording, 3000);
        File recording = new File(recorder.recordPath);
        start.performClick();
        assertEquals(RecordDialogFragment.RecordState.RECPAUSED, recorder.state);
        assertTrue(recorder.recorder.paused);
        // While paused the file should not grow; its length after 300 ms is the baseline for the
        // resume check.
        AppStart.waitFor(() -> false, 300);
        long paused = recording.length();
        start.performClick();
        assertFalse(recorder.recorder.paused);
        // After resuming, the file must grow past the paused length within 3 s.
        assertTrue(AppStart.waitFor(() -> recording.length() > paused, 3000));
        recorder.getView().findViewById(R.id.fab_stop).performClick();
        assertEquals(RecordDialogFragment.RecordState.RECSTOPPED, recorder.state);
        // Stopping counts as done only when no Mp3RecordThread is left alive.
        assertTrue(AppStart.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof app.mp3.tools.Mp3RecordThread), 3000));
        // The editor then loads the recording. Its filePath is the recording, which has one
        // media-store id, the title is the record string and the duration is positive.
        assertTrue(AppStart.waitFor(() -> editor.audioProcessor != null, 10000));
        assertEquals(new File(recorder.recordPath).getPath(), editor.filePath);
        assertEquals(1, app.audio.util.MediaUtils.getIdsForFilePaths(editor, new String[]{editor.filePath}).length);
        assertEquals(editor.getString(R.string.record), editor.title);
        assertTrue(editor.audioProcessor.getDurationMs() > 0);
    }
}
