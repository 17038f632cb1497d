/*
 * View click handler that passes its file to ActivityHome.shareMergedFile and then empties the
 * result row.
 */
package app.mp3.core;

import android.view.View;

import java.io.File;

import cydano.fusionmaker.mp3cutter.ActivityHome;

/**
 * Shares the result row's file and clears the row.
 */
public class ShareClickListener implements View.OnClickListener {
    public final ActivityHome activity;
    public final File file;

    public ShareClickListener(ActivityHome activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        ActivityHome.shareMergedFile(activity, file);
        // The row is cleared after the share call, so one tap does both.
        ActivityHome.clearOutputView(activity);
    }
}
