/*
 * Covers the tag editor, the delete confirmation, setting a ringtone and the trimmed-files list.
 * Songs are addressed by their media store id, looked up from their paths. The write-settings
 * permission is switched through the shadow AppOpsManager. The test object subscribes itself to
 * EventBus to catch the delete event. Dialogs are fetched with Home.dialog and answered with
 * Home.press, so each check reads the dialog the step before opened.
 */
package cydano.fusionmaker.mp3cutter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import cydano.fusionmaker.mp3cutter.act.Activity_Tagger;
import cydano.fusionmaker.mp3cutter.act.Fileaccessaudio;
import cydano.fusionmaker.mp3cutter.cut.Activity_trimOut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongScreensTest extends AppCase {
    /**
     * Strings posted on EventBus while this object is registered, which is only around the
     * confirmed delete.
     */
    final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }


    // The write-settings permission, as the settings page grants it.
    void canWriteSettings(boolean allowed) {
        // Sets the write-settings op for this uid and package; MODE_ERRORED acts as a refusal.
        android.app.AppOpsManager ops = (android.app.AppOpsManager) home.activity.getSystemService(android.content.Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), home.activity.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /**
     * Indexing [0] throws if the path has no media row.
     */
    long id(File song) {
        return MediaUtils.getIdsForFilePaths(home.activity, new String[]{song.getPath()})[0];
    }

    @Test
    public void taggerWritesTheChangedTagsAndTheCover() throws Exception {
        File song = home.song("First");
        Intent intent = new Intent().putExtra("items", new long[]{id(song)});
        Activity_Tagger tagger = Robolectric.buildActivity(Activity_Tagger.class, intent).setup().get();
        // The fields are filled from the file's tags on open. After OK the screen finishes with
        // RESULT_OK, and each edited field is read back from the file with jaudiotagger.
        assertEquals("First", tagger.titleField.getText().toString());
        assertEquals("Tester", tagger.artistField.getText().toString());
        assertEquals("Tones", tagger.albumField.getText().toString());
        tagger.titleField.setText("New title");
        tagger.artistField.setText("New artist");
        tagger.albumField.setText("New album");
        tagger.yearField.setText("1999");
        tagger.trackField.setText("7");
        tagger.lyricsField.setText("la la");
        tagger.findViewById(R.id.btn_ok).performClick();
        assertTrue(tagger.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tagger).getResultCode());
        Tag tag = AudioFileIO.read(song).getTag();
        assertEquals("New title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("New album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("1999", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        assertEquals("la la", tag.getFirst(FieldKey.LYRICS));

        // A second screen on the same id picks a cover. Clicking the image asks for content, and
        // the result is fed straight to onActivityResult with an 8x8 PNG. Artwork must be added
        // while the title written before stays.
        Activity_Tagger cover = Robolectric.buildActivity(Activity_Tagger.class, intent).setup().get();
        cover.findViewById(R.id.img_cover).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(cover).getNextStartedActivity().getAction());
        File image = temp.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        cover.onActivityResult(Activity_Tagger.PICK_COVER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertFalse(AudioFileIO.read(song).getTag().getArtworkList().isEmpty());
        assertEquals("New title", AudioFileIO.read(song).getTag().getFirst(FieldKey.TITLE));

        // Both an intent without items and one holding the id 9999 make the screen finish during
        // setup.
        assertTrue(Robolectric.buildActivity(Activity_Tagger.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(Activity_Tagger.class, new Intent().putExtra("items", new long[]{9999})).setup().get().isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheFilesAndRows() {
        File first = home.song("First");
        Intent intent = new Intent().putExtra("items", new long[]{id(first)}).putExtra("oprtn", 502);
        Fileaccessaudio cancelled = Robolectric.buildActivity(Fileaccessaudio.class, intent).setup().get();
        // The negative button finishes the screen with RESULT_CANCELED and leaves the file in
        // place.
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(first.exists());

        // Registering before the screen is built lets the delete event be caught, and
        // unregistering follows the press. A confirmed delete removes the file and its media row,
        // posts "filedel" and returns RESULT_OK.
        EventBus.getDefault().register(this);
        Fileaccessaudio delete = Robolectric.buildActivity(Fileaccessaudio.class, intent).setup().get();
        Dialog dialog = Home.dialog();
        assertTrue(Home.message(dialog).contains("First"));
        Home.press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
        EventBus.getDefault().unregister(this);
        assertFalse(first.exists());
        assertEquals(0, MediaUtils.getIdsForFilePaths(home.activity, new String[]{first.getPath()}).length);
        assertTrue(events.contains("filedel"));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }

    @Test
    public void ringtoneNeedsTheSettingsPermissionThenBecomesTheDefault() {
        File first = home.song("First");
        long id = id(first);
        // Without the permission, the dialog asks for it and its positive button opens the system
        // write-settings page. A SetRingtoneListener click made directly must still leave the
        // default ringtone unchanged.
        canWriteSettings(false);
        MediaUtils.showSetRingtoneDialog(home.activity, id);
        Dialog grant = Home.dialog();
        assertEquals(home.activity.getString(R.string.grant_per_ring), Home.message(grant));
        Home.press(grant, android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(home.activity).getNextStartedActivity().getAction());
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(home.activity, RingtoneManager.TYPE_RINGTONE);
        new app.audio.util.SetRingtoneListener(home.activity, id).onClick(grant, 0);
        assertEquals(before, RingtoneManager.getActualDefaultRingtoneUri(home.activity, RingtoneManager.TYPE_RINGTONE));

        // With the permission, confirming sets the default ringtone to the song's content URI and
        // shows the ringtone_set toast with its title.
        canWriteSettings(true);
        MediaUtils.showSetRingtoneDialog(home.activity, id);
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                RingtoneManager.getActualDefaultRingtoneUri(home.activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(String.format(home.activity.getString(R.string.ringtone_set), "First"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a 1 s tone into the trimmed folder and sets its modified time before scanning. These
     * times decide the list order.
     */
    File trimmed(String name, long modified) throws Exception {
        File file = Tones.make(MediaSettings.trimmedDir, name, 1, "mp3");
        file.setLastModified(modified);
        devicestub.DeviceMedia.scan(home.activity, file);
        return file;
    }

    /**
     * Clicks a list row to open its action dialog, then picks the action at that index. The
     * assertions below tie the indices to actions: 0 play, 1 share, 2 ringtone, 3 rename, 4
     * delete, 5 tag editor.
     */
    void pickItem(Activity_trimOut screen, int row, int action) {
        ListView list = screen.listView;
        list.performItemClick(list.getChildAt(row), row, row);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) Home.dialog();
        dialog.getListView().performItemClick(null, action, action);
        AppStart.waitFor(() -> false, 200);
    }

    @Test
    public void trimmedScreenListsNewestFirstAndActsOnAnItem() throws Exception {
        canWriteSettings(true);
        // Newer gets the later modified time, so it must be row 0. The row title shows the full
        // path.
        File older = trimmed("Older", 1_000_000_000_000L);
        File newer = trimmed("Newer", 1_600_000_000_000L);
        Activity_trimOut screen = Robolectric.buildActivity(Activity_trimOut.class).setup().get();
        AppStart.waitFor(() -> screen.listView.getChildCount() == 2, 3000);
        assertEquals(newer.getPath(), ((android.widget.TextView) screen.listView.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        pickItem(screen, 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("cydano.fusionmaker.mp3cutter.act.PopupPlayer", play.getComponent().getClassName());
        pickItem(screen, 0, 1);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        pickItem(screen, 0, 5);
        assertEquals(Activity_Tagger.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        pickItem(screen, 0, 2);
        Home.press(Home.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        // The default ringtone URI must resolve to Newer's media row, now flagged is_ringtone 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = screen.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(newer.getPath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }

        pickItem(screen, 0, 3);
        Dialog rename = Home.dialog();
        EditText name = rename.findViewById(R.id.playlist_name);
        Button ok = rename.findViewById(R.id.btn_ok);
        // OK stays disabled until a name is typed. Older.mp3 already exists, so that rename fails
        // with a toast. "Renamed" then becomes Renamed.mp3 in the trimmed folder, and the old file
        // is gone.
        assertFalse(ok.isEnabled());
        name.setText("Older.mp3");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(screen.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        pickItem(screen, 0, 3);
        rename = Home.dialog();
        ((EditText) rename.findViewById(R.id.playlist_name)).setText("Renamed");
        rename.findViewById(R.id.btn_ok).performClick();
        assertFalse(newer.exists());
        assertTrue(new File(MediaSettings.trimmedDir, "Renamed.mp3").exists());

        // After a pause for the list to refresh, row 1 is Older, and the delete dialog names it.
        // Confirming deletes the file and leaves one row whose file is not Older.
        AppStart.waitFor(() -> false, 500);
        pickItem(screen, 1, 4);
        Dialog delete = Home.dialog();
        assertEquals(String.format(screen.getString(R.string.delete_desc), "Older.mp3"), Home.message(delete));
        Home.press(delete, android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(older.exists());
        AppStart.waitFor(() -> screen.listView.getChildCount() == 1, 3000);
        assertEquals(1, screen.listView.getAdapter().getCount());
        assertNotEquals(older.getPath(), screen.audioFiles[0].getPath());
    }
}
