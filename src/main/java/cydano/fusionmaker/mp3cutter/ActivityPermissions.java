/*
 * Requests storage permission through EasyPermissions, without the EventBus registration of the
 * sibling class. Denial of both storage permissions either opens the app settings dialog, when one
 * was permanently denied, or closes the activity. Any other denial goes to onPermissionsMissing,
 * an empty hook that subclasses can override. Coming back from the settings dialog asks for
 * storage again only if it has been granted by then.
 */
package cydano.fusionmaker.mp3cutter;

import android.Manifest;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivityPermissions extends AdActivity implements EasyPermissions.PermissionCallbacks {

    public static final String[] storagePermissions;

    static {
        storagePermissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    // Permissions denied callback
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Both storage permissions must be among the denied ones; e.g. a denial of only
        // RECORD_AUDIO falls through to onPermissionsMissing.
        if (perms.containsAll(Arrays.asList(storagePermissions))) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                // The theme id -1 and request code 16061 are passed to AppSettingsDialog;
                // onActivityResult looks for that same 16061.
                int themeId = -1;
                int requestCode1 = 16061;
                String rationale = getString(R.string.sd_permi);
                String title = getString(R.string.prem_required);
                String positiveButton = getString(android.R.string.ok);
                String negativeButton = getString(android.R.string.cancel);
                new AppSettingsDialog(this, themeId, rationale, title, positiveButton, negativeButton, requestCode1, null).show();
            }
            else {
                // The activity closes when storage is refused without being permanently denied.
                finish();
            }
        }
        else {
            onPermissionsMissing();
        }
    }

    // Permissions granted callback
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Do Nothing.
    }

    public  boolean hasStoragePermissions() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public  void requestStoragePermissions() {
          EasyPermissions.requestPermissions(this, getString(R.string.sd_permi), 123,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Storage is asked for again only when the user granted it in settings; otherwise the
        // activity stays open with no request made.
        if (requestCode == 16061 && hasStoragePermissions()) {
            requestStoragePermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Exceptions from onRequestPermissionsResult are printed and swallowed, so the activity keeps running.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; called only for denials that do not cover both storage permissions.
     */
    public void onPermissionsMissing() {
    }
}
