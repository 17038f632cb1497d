/*
 * View click handler that hides the result row and then opens ActivityHome's delete confirmation
 * for the row's file.
 */
package app.mp3.core;

import android.view.View;

import java.io.File;

import cydano.fusionmaker.mp3cutter.ActivityHome;

/**
 * Clears the result row and asks to delete its file.
 */
public class TrashClickListener implements View.OnClickListener {
    public final ActivityHome activity;
    public final File file;

    public TrashClickListener(ActivityHome activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // The row is cleared before the dialog opens, so it is gone whatever the user answers.
        ActivityHome.clearOutputView(activity);
        ActivityHome.showDeleteDialog(activity, file);
    }
}
