/*
 * Dialog button handler for the permission rationale that dismisses the dialog and then finishes
 * the activity, so declining leaves that screen.
 */
package c.a.a.i;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the permission screen.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
