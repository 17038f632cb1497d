/*
 * Handles runtime permissions through EasyPermissions for an activity that is also registered with
 * EventBus. Subclasses call hasStoragePermissions before storage work and the request methods when
 * access is missing. Results come back through onRequestPermissionsResult, which hands them to
 * EasyPermissions, which then calls onPermissionsDenied or onPermissionsGranted. A permanent
 * storage denial opens the app settings dialog; when the user comes back from it, onActivityResult
 * asks for storage again only if it has been granted by then.
 */
package cydano.fusionmaker.mp3cutter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivityPermissionWithEventBus extends Act_Eventbus_compat implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Used only to check whether a denial covers both storage permissions.
     */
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
        // Returns unless both storage permissions are among the denied ones, so a denied
        // RECORD_AUDIO request (code 124) gets no reaction here.
        if (!perms.containsAll(Arrays.asList(storagePermissions))) {
            return;
        }
        // When a permission is permanently denied a dialog is shown with request code 16061.
        // Otherwise the activity closes.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String rationale = getString(R.string.sd_permi);
            String title = getString(R.string.prem_required);
            String positiveButton = getString(android.R.string.ok);
            String negativeButton = getString(android.R.string.cancel);
            // The value -1 is passed to AppSettingsDialog as the theme id.
            int themeId = -1;
            int requestCode1 = 16061;
            new AppSettingsDialog(this, themeId, rationale, title, positiveButton, negativeButton, requestCode1, null).show();
        }
        else {
            finish();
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

    public   void requestRecordAudioPermission() {
        String permission = Manifest.permission.RECORD_AUDIO;
        // Record audio uses request code 124 and storage uses 123. Both results pass through
        // EasyPermissions in onRequestPermissionsResult.
        EasyPermissions.requestPermissions(this, getString(R.string.rec_permi),
                124, permission);

    }

    public  void requestStoragePermissions() {
        EasyPermissions.requestPermissions(this, getString(R.string.sd_permi), 123,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If storage is still not granted after the settings screen, nothing happens and the
        // activity stays open.
        if (requestCode == 16061 && hasStoragePermissions()) {
            requestStoragePermissions();
        }
    }

    @Override
    public void onCreate(Bundle arg) {
        // Only delegates; the EventBus registration happens in the parent's onCreate.
        super.onCreate(arg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The framework result goes up the chain first, then EasyPermissions turns it into the
        // denied and granted callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Exceptions from onRequestPermissionsResult are printed and swallowed, so a failing result callback cannot crash
        // the activity.
        try {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
