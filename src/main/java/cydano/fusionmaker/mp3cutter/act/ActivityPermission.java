/*
 * A screen that asks for one kind of permission, picked by the integer extra "what_permission",
 * and goes to ActivityHome once it is granted. Before Marshmallow, or with no intent or extras, it
 * closes at once. For storage and recording it shows a non-cancelable rationale dialog when the
 * platform says to; otherwise it requests the permission directly. onRequestPermissionsResult then
 * starts ActivityHome on a grant, or shows a toast and closes on a denial.
 */
package cydano.fusionmaker.mp3cutter.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.i.CancelClickListener;
import c.a.a.i.RecordPermissionListener;
import c.a.a.i.StoragePermissionListener;
import app.audio.util.MediaSettings;

import cydano.fusionmaker.mp3cutter.ActivityHome;
import cydano.fusionmaker.mp3cutter.R;

public class ActivityPermission extends AppCompatActivity {

    /**
     * Both storage permissions are requested together under code 2424.
     */
    public static String[] storagePermissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public TextView messageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        this.messageView = findViewById(R.id.textView);
        // Runtime permissions exist only from Marshmallow on, so older versions need nothing from
        // this screen.
        if (!MediaSettings.isMarshmallowOrLater) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // A missing "what_permission" extra reads as 0, matches no case, and leaves the screen
        // showing only the layout.
        switch (extras.getInt("what_permission")) {
            // Shows a message with a non-cancelable dialog; no permission request is made for this
            // code.
            case 2423:
                this.messageView.setText(getString(R.string.grant_per_ring));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.grant_per_ring));
                builder.setPositiveButton(android.R.string.ok, new CancelClickListener(this));
                builder.create().show();
                return;
            case 2424:
                this.messageView.setText(getString(R.string.sd_permi));
                // Only READ_EXTERNAL_STORAGE is checked (0 is PERMISSION_GRANTED), though both
                // storage permissions are requested.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                    // True after an earlier denial without "don't ask again", so a rationale
                    // dialog comes before the request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder storageDialogBuilder = new AlertDialog.Builder(this);
                        storageDialogBuilder.setCancelable(false);
                        storageDialogBuilder.setMessage(getString(R.string.sd_permi));
                        storageDialogBuilder.setPositiveButton(android.R.string.ok, new StoragePermissionListener(this));
                        storageDialogBuilder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, storagePermissions, 2424);
                    }
                }
                // If storage is already granted, nothing else happens: the screen stays and
                // ActivityHome is not started.
                return;
            case 2425:
                this.messageView.setText(getString(R.string.rec_permi));
                // As with storage, an existing grant leads to no request and no move to
                // ActivityHome.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != 0) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        AlertDialog.Builder recordDialogBuilder = new AlertDialog.Builder(this);
                        recordDialogBuilder.setCancelable(false);
                        recordDialogBuilder.setMessage(getString(R.string.rec_permi));
                        recordDialogBuilder.setPositiveButton(android.R.string.ok, new RecordPermissionListener(this));
                        recordDialogBuilder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2425);
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than 2424 and 2425 are ignored.
        if (requestCode != 2424) {
            if (requestCode == 2425) {
                // An empty result, as when the request is interrupted, counts as a denial, as does
                // any nonzero first result.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    this.messageView.setText(getString(R.string.rec_permi));
                    Toast.makeText(this, getString(R.string.rec_permi), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                startActivity(new Intent(this, ActivityHome.class));
                finish();
            }
        } else if (grantResults.length <= 0 || grantResults[0] != 0) {
            this.messageView.setText(getString(R.string.sd_permi));
            Toast.makeText(this, getString(R.string.sd_permi), Toast.LENGTH_LONG).show();
            finish();
        } else {
            startActivity(new Intent(this, ActivityHome.class));
            finish();
        }
    }
}
