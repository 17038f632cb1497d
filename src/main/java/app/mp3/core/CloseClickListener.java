/*
 * View click handler that empties the home activity's result row by passing the activity it was
 * built with to ActivityHome.clearOutputView.
 */
package app.mp3.core;

import android.view.View;

import cydano.fusionmaker.mp3cutter.ActivityHome;

public class CloseClickListener implements View.OnClickListener {
    public final ActivityHome activity;

    public CloseClickListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityHome.clearOutputView(activity);
    }
}
