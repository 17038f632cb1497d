/*
 * Lets the user pick a span of one audio file, then play that span or save it as a new file.
 * onCreate wires the views. It then loads the file named in the intent extras through
 * loadFromFile, or, for a recording, opens the record dialog instead. Loading runs on a worker
 * thread and hands the opened AudioProcessor back to the main thread through handler. positionToMs
 * turns marker pixel positions into milliseconds for display, playback and export. The marker
 * views report moves and focus back through the EditorRef callbacks, and every move or export
 * calls stopPlayer first.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.audio.AudioProcessor;
import app.audio.ExportThread;
import app.audio.InterstitialListener;
import app.audio.PlaybackCompletionListener;
import app.audio.TitleQueryHandler;
import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.filebrowser.RecordDialogFragment;
import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.AdActivity;
import cydano.fusionmaker.mp3cutter.R;

/**
 * Cuts a song: two markers on a track select the part to keep, play plays it and save writes it
 * into FusionMaker/Trimmed. With the artist "key_recordfilesxc" it records first and then edits
 * the recording.
 */
public class AudioEditor extends AdActivity implements CVMarkerGripView.EditorRef {
    /**
     * Passed as the artist extra to mean "record first". onCreate clears artist afterwards, so
     * this value is not stored as the artist of a saved cut.
     */
    public static final String RECORD_MODE = "key_recordfilesxc";

    /**
     * Path of the file being edited. Its extension, from the last '.', is reused for the saved
     * cut.
     */
    public String filePath;
    public String title;
    /**
     * artist and album go into the media-store row of the saved cut in onExportComplete.
     */
    public String artist;
    public String album;
    // The title a recording is saved under; null when editing a song.
    public String fileTitle;
    /**
     * Created with the activity on the main thread, so the loading thread's posts and the delayed
     * stop both run there.
     */
    public final Handler handler = new Handler();
    /**
     * Null until a file has loaded. While it is null, updateDisplay, play and askSaveName return
     * at once.
     */
    public AudioProcessor audioProcessor;
    /**
     * Shared by loading and saving; each of them replaces it with a new dialog.
     */
    public ProgressDialog progressDialog;
    public CVMarkerGripView startMarker;
    public CVMarkerGripView endMarker;
    // Marker positions in pixels along the track, 0 to maxPos, linear in the song's milliseconds.
    public int startPos;
    public int endPos;
    /**
     * Largest marker position. It is set when a file loads: at least 1, or 1000 when the track has
     * not been laid out.
     */
    public int maxPos;
    /**
     * keyDown and the touch fields below hold key and drag state for the marker views; this class
     * itself only clears keyDown.
     */
    public boolean keyDown;
    public boolean touchDragging;
    public float touchStartX;
    public int touchInitialStartPos;
    public int touchInitialEndPos;
    public View track;
    public TextView startText;
    public TextView endText;
    /**
     * Set by play and cleared by stopPlayer. play treats a non-null player as a request to stop.
     */
    public MediaPlayer player;
    public InterstitialAd interstitialAd;

    /**
     * Posted by play with the selection's length as its delay, so playback ends at the end marker;
     * stopPlayer removes it again.
     */
    public final Runnable stopPlayback = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        track = findViewById(R.id.track);
        startMarker = findViewById(R.id.marker_start);
        endMarker = findViewById(R.id.marker_end);
        startMarker.editor = this;
        endMarker.editor = this;
        startText = findViewById(R.id.txt_start);
        endText = findViewById(R.id.txt_end);
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSaveName();
            }
        });

        // Loaded at creation so it may be ready by the time a cut is saved; onExportComplete shows
        // it only if it has loaded.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialListener(this));
        interstitialAd.loadAd();

        // Missing extras leave the matching fields null.
        Bundle extras = getIntent().getExtras();
        filePath = extras == null ? null : extras.getString("path");
        title = extras == null ? null : extras.getString("title");
        artist = extras == null ? null : extras.getString("artist");
        album = extras == null ? null : extras.getString("album");
        // Record mode: the marker value is dropped from artist, and loadFromFile is not called
        // here. The editor stays empty until a recording is loaded.
        if (RECORD_MODE.equals(artist)) {
            artist = "";
            // Only on first creation. After a recreation the fragment manager restores the dialog
            // itself, and a second show would add another one.
            if (savedInstanceState == null)
                new RecordDialogFragment().show(getSupportFragmentManager(), "record");
        } else {
            loadFromFile();
        }
    }

    /**
     * Reads filePath on a worker thread under the progress dialog, then shows the whole song
     * selected. A file that cannot be read ends in showError.
     */
    public void loadFromFile() {
        // A recording's own title wins and skips the media-store lookup.
        if (fileTitle != null) {
            title = fileTitle;
        } else {
            // Without a title, the file name with its extension is used, e.g. "song.mp3".
            if (title == null || title.isEmpty()) title = new File(filePath).getName();
            // Starts an asynchronous query for the title, artist and album of the media-store row
            // whose DATA column equals filePath; TitleQueryHandler receives the result.
            new TitleQueryHandler(this, getContentResolver()).startQuery(0, null,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{filePath}, null);
        }
        setTitle(title);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.opening));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Copied into a final local so the worker thread reads the path as it was when loading
        // began.
        final String path = filePath;
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread while the file is read, and returns null when the file
                // cannot be opened.
                final AudioProcessor processor = AudioProcessor.open(path, new AudioProcessor.ProgressListener() {
                    @Override
                    public boolean onProgress(double fractionComplete) {
                        progressDialog.setProgress((int) (fractionComplete * 100));
                        // Returns false once the activity is finishing.
                        return !isFinishing();
                    }
                });
                // Back on the main thread, where views and fields may be touched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (processor == null) {
                            showError(AudioEditor.this, "ReadError", getString(R.string.filenotsupport), null);
                            return;
                        }
                        audioProcessor = processor;
                        // A marker's position is its translation, so the marker's width is taken
                        // off the track. A 1080-pixel track with 60-pixel markers gives maxPos
                        // 1020.
                        maxPos = Math.max(1, track.getWidth() - startMarker.getWidth());
                        // Before layout the width is 0, so a fixed 1000 steps is used instead of
                        // 1.
                        if (track.getWidth() == 0) maxPos = 1000;
                        // A newly loaded file starts with its whole length selected.
                        startPos = 0;
                        endPos = maxPos;
                        updateDisplay();
                    }
                });
            }
        }.start();
    }

    /**
     * Scales a pixel position to milliseconds in long arithmetic, so pos times duration cannot
     * overflow int. For example, pos 340 of maxPos 1020 in a 3000 ms song gives 340*3000/1020 =
     * 1000 ms.
     */
    public int positionToMs(int pos) {
        return maxPos == 0 ? 0 : (int) ((long) pos * audioProcessor.getDurationMs() / maxPos);
    }

    /**
     * Keeps a marker position within 0..maxPos: -5 gives 0, and maxPos+7 gives maxPos.
     */
    public int clampPosition(int pos) {
        return Math.max(0, Math.min(maxPos, pos));
    }

    public void onMarkerFocus(CVMarkerGripView marker) {
        keyDown = false;
        updateDisplay();
    }

    /**
     * Any marker move stops the playback, because it was timed for the old selection.
     */
    public void onStartMarkerMoved() {
        stopPlayer();
        updateDisplay();
    }

    public void onEndMarkerMoved() {
        stopPlayer();
        updateDisplay();
    }

    /**
     * Places both markers and writes their times.
     */
    public void updateDisplay() {
        if (audioProcessor == null) return;
        startMarker.setTranslationX(startPos);
        endMarker.setTranslationX(endPos);
        startText.setText(MediaUtils.formatDurationMs(this, positionToMs(startPos)));
        endText.setText(MediaUtils.formatDurationMs(this, positionToMs(endPos)));
    }

    /** Plays the selection from the start marker to the end marker, or stops a playback. */
    public void play() {
        if (audioProcessor == null) return;
        // A second press while playing acts as stop.
        if (player != null) {
            stopPlayer();
            return;
        }
        int startMs = positionToMs(startPos);
        try {
            player = new MediaPlayer();
            // The player opens the file itself; in this class the processor only supplies the
            // duration used to map pixels to time.
            player.setDataSource(filePath);
            player.setOnCompletionListener(new PlaybackCompletionListener());
            // prepare is synchronous, so seekTo and start act on a ready player.
            player.prepare();
            player.seekTo(startMs);
            player.start();
            // The stop is scheduled after the selection's length. Start 1000 ms and end 2000 ms
            // stop it after 1000 ms; an end at or before the start stops it at once.
            handler.postDelayed(stopPlayback, positionToMs(endPos) - startMs);
            ((TextView) findViewById(R.id.btn_play)).setText(R.string.stop);
        } catch (Exception e) {
            // Releases a half-made player and resets the button before the error dialog, whose OK
            // closes the editor.
            stopPlayer();
            showError(this, "PlayError", getString(R.string.failed), e);
        }
    }

    public void stopPlayer() {
        // The pending stop is removed first, so it cannot cut short a later playback.
        handler.removeCallbacks(stopPlayback);
        if (player != null) {
            player.release();
            // Nulled so the next press starts a new playback.
            player = null;
        }
        ((TextView) findViewById(R.id.btn_play)).setText(R.string.play);
    }

    /** Asks the name of the cut, then writes it with ExportThread. */
    public void askSaveName() {
        if (audioProcessor == null) return;
        final EditText input = new EditText(this);
        // Suggests the title with "-cut" appended, e.g. "First-cut".
        input.setText(title + "-cut");
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.filename).setView(input)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // The dialog has already closed by now, so an empty name ends with a toast
                        // and the user must press save again.
                        if (name.isEmpty()) {
                            Toast.makeText(AudioEditor.this, R.string.enterfilename, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The cut keeps the source's extension, dot included: "/music/a.mp3" gives
                        // ".mp3", so "Cut1" is saved as "Cut1.mp3".
                        String extension = filePath.substring(filePath.lastIndexOf('.'));
                        // Creates the output folder when it is missing; an existing folder is left
                        // as it is.
                        MediaSettings.trimmedDir.mkdirs();
                        File out = new File(MediaSettings.trimmedDir, name + extension);
                        // An existing file is not overwritten; the user gets a toast instead.
                        if (out.exists()) {
                            Toast.makeText(AudioEditor.this, R.string.alreadyexistfile, Toast.LENGTH_LONG).show();
                            return;
                        }
                        stopPlayer();
                        progressDialog = new ProgressDialog(AudioEditor.this);
                        progressDialog.setMessage(getString(R.string.saving));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The export receives the output path, the selection in milliseconds and
                        // the chosen name, while the saving dialog stays up.
                        new ExportThread(AudioEditor.this, out.getPath(), positionToMs(startPos), positionToMs(endPos), name).start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Any error ends the editor: the alert cannot be cancelled, and its only button finishes the
     * activity. When an exception is given, its message is appended below the text and its stack
     * trace is printed.
     */
    public static void showError(final AudioEditor editor, String tag, CharSequence text, Exception exception) {
        if (exception != null) exception.printStackTrace();
        new AlertDialog.Builder(editor, R.style.MyAlertDialogStyle).setTitle(R.string.failed)
                .setMessage(exception == null ? text : text + "\n" + exception.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.finish();
                    }
                }).show();
    }

    /**
     * Registers the cut in the media store, has it scanned and shows it in ActivityHome's result
     * row.
     */
    public static void onExportComplete(AudioEditor editor, CharSequence title, String path, File file, int duration) {
        // Builds the new audio row: path, title, byte size, the editor's artist and album, the
        // duration and the music flag.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, editor.artist);
        values.put(MediaStore.Audio.Media.ALBUM, editor.album);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // getContentUriForPath picks the internal or the external audio table from the path.
        editor.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
        MediaSettings.scanMediaFile(editor, path);
        // Subscribers to String events on the default bus receive this notice.
        EventBus.getDefault().post("filecretd");
        // The ad is shown only if it has finished loading; nothing waits for it.
        if (editor.interstitialAd.isAdLoaded()) editor.interstitialAd.show();
        // CLEAR_TOP removes the activities above an existing ActivityHome in the task, and the
        // "ot" extra carries the cut's path.
        editor.startActivity(new Intent(editor, ActivityHome.class).putExtra("ot", path)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        editor.finish();
    }

    @Override
    public void onDestroy() {
        // Releases the player and drops the pending stop, so neither outlives the activity.
        stopPlayer();
        super.onDestroy();
    }
}
