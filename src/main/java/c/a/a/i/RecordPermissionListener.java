/*
 * Dialog button handler that starts the system request for microphone access on its activity.
 */
package c.a.a.i;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for RECORD_AUDIO after the rationale, under request code 2425.
 */
public class RecordPermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RecordPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer arrives in the activity's onRequestPermissionsResult, where code 2425 tells
        // it apart from the storage request's 2424.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 2425);
    }
}
