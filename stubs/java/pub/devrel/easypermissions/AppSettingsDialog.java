/* Stand-in for EasyPermissions (only an androidx build is served): the dialog that sends the user to the app's settings page. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {
    private final Object host;
    private final Activity activity;
    private final int themeResId;
    private final String rationale, positiveButton, negativeButton, title;
    private final int requestCode;

    public AppSettingsDialog(Object host, int themeResId, String rationale, String title,
                             String positiveButton, String negativeButton, int requestCode, Object flags) {
        this.host = host;
        this.activity = host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
        this.themeResId = themeResId;
        this.rationale = rationale;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.title = title;
        this.requestCode = requestCode;
    }

    /** Shows the dialog; its positive button opens the settings page for a result. */
    public void show() {
        AlertDialog.Builder builder = themeResId > 0 ? new AlertDialog.Builder(activity, themeResId) : new AlertDialog.Builder(activity);
        // The dialog is built directly on the host activity, and its cancel button only closes it,
        // so no activity result for requestCode arrives. The library instead shows the dialog from
        // an activity of its own, which also reports a cancel as a result.
        builder.setTitle(title).setMessage(rationale).setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (host instanceof Fragment) ((Fragment) host).startActivityForResult(intent, requestCode);
                        else activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(negativeButton, null).show();
    }
}
