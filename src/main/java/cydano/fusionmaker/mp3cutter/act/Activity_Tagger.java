/*
 * Tag editor screen with two ways to save. onCreate loads one song's columns from the media store
 * by the first id, fills the fields and reads the lyrics straight from the file with jaudiotagger.
 * The OK button builds a TrackInfo from the fields; picking a cover copies the image into the
 * cache and builds a TrackInfo that holds only the cover, path and album id. Both go through save
 * to MediaSettings.writeTrackTags: success finishes with RESULT_OK, and failure shows a toast and
 * keeps the screen open.
 */
package cydano.fusionmaker.mp3cutter.act;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.audio.util.MediaSettings;
import app.audio.util.MediaUtils;
import app.mp3.tools.TrackInfo;
import cydano.fusionmaker.mp3cutter.R;

/**
 * Edits the tags of the first song given by id under "items": title, artist, album, year, track,
 * lyrics and the cover.
 */
public class Activity_Tagger extends AppCompatActivity {
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public static final int PICK_COVER = 1;

    public String path;
    public long albumId;
    public EditText titleField, artistField, albumField, yearField, trackField, lyricsField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long[] ids = getIntent().getLongArrayExtra("items");
        // A missing or empty id array skips the query, and the screen finishes before any layout
        // is set.
        Cursor cursor = ids == null || ids.length == 0 ? null : MediaUtils.querySongInfo(this, ids[0]);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            finish();
            return;
        }
        setContentView(R.layout.activity_tagger);
        titleField = findViewById(R.id.edt_title);
        artistField = findViewById(R.id.edt_artist);
        albumField = findViewById(R.id.edt_album);
        yearField = findViewById(R.id.edt_year);
        trackField = findViewById(R.id.edt_track);
        lyricsField = findViewById(R.id.edt_lyrics);
        // Columns are read by position: 0 title, 1 artist, 2 album, 3 year, 4 track, 5 file path,
        // 6 album id.
        titleField.setText(cursor.getString(0));
        artistField.setText(cursor.getString(1));
        albumField.setText(cursor.getString(2));
        yearField.setText(cursor.isNull(3) ? "" : cursor.getString(3));
        trackField.setText(cursor.isNull(4) ? "" : cursor.getString(4));
        path = cursor.getString(5);
        albumId = cursor.getLong(6);
        // The cursor is closed once every value has been copied out, before the file read that may
        // throw.
        cursor.close();
        try {
            // Any failure to read the file is only logged, and the lyrics field then stays empty.
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            if (tag != null) lyricsField.setText(tag.getFirst(FieldKey.LYRICS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.img_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_COVER);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // writeTrackTags writes album as the title, title as the artist and artist as the
                // album, the year from sampleRate and the track from bitrate.
                save(new TrackInfo(artistField.getText().toString(), albumField.getText().toString(),
                        titleField.getText().toString(), null, path, albumId, number(trackField),
                        number(yearField), lyricsField.getText().toString()));
            }
        });
    }

    /**
     * Blank or non-numeric input such as "" or "12a" gives 0; surrounding spaces are trimmed, so "
     * 7 " gives 7.
     */
    public static int number(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void save(TrackInfo track) {
        if (MediaSettings.writeTrackTags(this, track)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler ignores cancelled picks, other request codes and results that carry no URI.
        if (requestCode != PICK_COVER || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // The cover is always copied to the same cache file, so each pick overwrites the one
        // before.
        File cover = new File(getCacheDir(), "cover");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(cover)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Apart from the cover, this TrackInfo carries only the path and album id; its text fields
        // are null and its year and track are 0.
        save(new TrackInfo(null, null, null, cover, path, albumId, 0, 0, null));
    }
}
