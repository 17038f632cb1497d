/*
 * Dialog button handler that asks the system for the storage permissions listed in
 * ActivityPermission, on behalf of its activity.
 */
package c.a.a.i;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import cydano.fusionmaker.mp3cutter.act.ActivityPermission;

/**
 * Asks for storage after the rationale, under request code 2424.
 */
public class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public StoragePermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer comes back through the activity's onRequestPermissionsResult with code 2424,
        // which keeps it apart from 2425 for recording.
        ActivityCompat.requestPermissions(activity, ActivityPermission.storagePermissions, 2424);
    }
}
