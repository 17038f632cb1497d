/*
 * Confirm handler for removing one output file; the file and the activity are fixed at
 * construction, so each dialog needs its own instance.
 */
package app.mp3.core;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import app.audio.util.MediaUtils;
import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;

/**
 * Deletes the confirmed file, has the media store rescan its path and tells the result.
 */
public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final ActivityHome activity;
    public final File file;

    public DeleteClickListener(ActivityHome activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // File.delete reports failure by returning false rather than throwing, for example when
        // the file is already gone, so a failure only shows the else-branch toast.
        if (file.delete()) {
            // The rescan runs only after a successful delete, so that the media store drops its
            // entry for the path that no longer exists.
            MediaUtils.scanFile(activity, file);
            Toast.makeText(activity, activity.getString(R.string.delete) + " : " + file.getName(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
    }
}
