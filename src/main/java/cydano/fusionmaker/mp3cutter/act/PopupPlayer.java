package cydano.fusionmaker.mp3cutter.act;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Receives a song to play (ACTION_VIEW with its URI) and hands it to the floating player service.
 */
public class PopupPlayer extends AppCompatActivity {
    public static final String ACTION_START = "music.search.player.mp3player.cut.music.ACTION_START";
    public static final String PROVIDER = "cydano.fusionmaker.mp3cutter.provider";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            } else {
                startService(new Intent(this, fltService.class).setAction(ACTION_START)
                        .putExtra("uri", uri.toString()).putExtra("id", albumId(uri)));
            }
        }
        finish();
    }

    // The album of the song in the media store, "" when it has none. A URI of this app's
    // FileProvider names its file under the "external" root of provider_paths.
    public String albumId(Uri uri) {
        String path = "file".equals(uri.getScheme()) ? uri.getPath()
                : PROVIDER.equals(uri.getAuthority()) ? new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", "")).getPath()
                : null;
        if (path == null) return "";
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }
}
