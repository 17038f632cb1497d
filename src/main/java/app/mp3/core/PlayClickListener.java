/*
 * View click handler on a result row that opens the row's file in PopupPlayer and then clears the
 * row.
 */
package app.mp3.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.act.PopupPlayer;

/**
 * Plays the result row's file in the popup player and clears the row.
 */
public class PlayClickListener implements View.OnClickListener {
    public final ActivityHome activity;
    public final File file;

    public PlayClickListener(ActivityHome activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // PopupPlayer reads this file URI from the intent data and uses the file path to look up
        // the song's album.
        activity.startActivity(new Intent(activity, PopupPlayer.class).setData(Uri.fromFile(file)));
        ActivityHome.clearOutputView(activity);
    }
}
