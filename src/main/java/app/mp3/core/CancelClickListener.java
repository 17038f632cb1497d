/*
 * Dialog button handler that closes the dialog it belongs to and does nothing more; the stored
 * activity plays no part in the click.
 */
package app.mp3.core;

import android.content.DialogInterface;

import cydano.fusionmaker.mp3cutter.ActivityHome;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final ActivityHome activity;

    public CancelClickListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
