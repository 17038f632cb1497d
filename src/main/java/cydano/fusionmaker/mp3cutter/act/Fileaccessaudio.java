/*
 * Delete screen with no layout of its own. onCreate checks the extras and shows a dialog listing
 * the tracks; OK deletes them and finishes with RESULT_OK, and Cancel finishes with
 * RESULT_CANCELED.
 */
package cydano.fusionmaker.mp3cutter.act;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.audio.util.MediaUtils;
import cydano.fusionmaker.mp3cutter.R;

/**
 * Deletes the songs given by id under "items" ("oprtn" 502) after a confirmation: their files and
 * media store rows.
 */
public class Fileaccessaudio extends AppCompatActivity {
    public static final int OPERATION_DELETE = 502;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        final long[] ids = extras == null ? null : extras.getLongArray("items");
        // Missing extras, an empty id list or any other operation code finish the screen at once
        // without setting a result.
        if (ids == null || ids.length == 0 || extras.getInt("oprtn") != OPERATION_DELETE) {
            finish();
            return;
        }
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // it closes only through OK or Cancel, each of which sets a result.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.delete)
                .setMessage(String.format(getString(R.string.delete_desc), MediaUtils.getTrackListText(this, ids)))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(ids);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).show();
    }

    public void delete(long[] ids) {
        for (long id : ids) {
            String path = MediaUtils.getFilePathById(this, id);
            // The media store row is removed whether or not a path was found and whether or not
            // the file was deleted.
            if (path != null) new File(path).delete();
            getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
        // A single "filedel" string event is posted after the whole batch, not once per song.
        EventBus.getDefault().post("filedel");
    }
}
