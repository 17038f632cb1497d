/*
 * Stand-in for the device's media part that Robolectric lacks: fills the MediaStore stand-in from
 * real audio files (tags and duration read with Debian's ffprobe), answers the media-scanner
 * broadcast by adding, updating or dropping a file's row, and gives MediaMetadataRetriever and
 * MediaPlayer the real files' metadata. The start and the tests install it.
 */
package devicestub;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class DeviceMedia {
    static final String FILE_PROVIDER = "content://cydano.fusionmaker.mp3cutter.provider/external/";

    public static void install(final Application app) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scan runs inside onReceive, so the row exists as soon as the broadcast is
                // delivered, whereas on a device the media scanner works in the background and the
                // row shows up later.
                scan(context, new File(intent.getData().getPath()));
            }
        }, filter);
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                try {
                    Field field = FileDescriptor.class.getDeclaredField("fd");
                    field.setAccessible(true);
                    return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
                } catch (Exception e) {
                    return fd.toString();
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String path = path(app, source);
                Map<String, String> info = path == null ? null : probe(new File(path));
                // A preparation delay of 0 lets the shadow player finish preparing with no
                // waiting, while a real MediaPlayer takes time to open the file.
                return info == null ? null : new ShadowMediaPlayer.MediaInfo(durationMs(info), 0);
            }
        });
    }

    /** Copies the audio files of a folder into external storage under the folder's name and scans them. */
    public static File addFolder(Context context, File folder) throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), folder.getName());
        target.mkdirs();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) continue;
                File copy = new File(target, file.getName());
                Files.copy(file.toPath(), copy.toPath());
                scan(context, copy);
            }
        }
        return target;
    }

    /** What the media scanner does for one file: a row for an audio file, none for a missing one. */
    public static void scan(Context context, File file) {
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
            return;
        }
        Map<String, String> info = probe(file);
        if (info == null) {
            // as on a device, a retriever cannot open a file that holds no audio
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException(path));
            return;
        }
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        // The MIME type comes from the extension, so an mp3 gets "audio/mp3", while Android's
        // media store records "audio/mpeg" for mp3 files.
        values.put("mime_type", "audio/" + name.substring(name.lastIndexOf('.') + 1));
        values.put("title", info.containsKey("title") ? info.get("title") : name.substring(0, name.lastIndexOf('.')));
        values.put("artist", info.containsKey("artist") ? info.get("artist") : "<unknown>");
        values.put("album", info.containsKey("album") ? info.get("album") : file.getParentFile().getName());
        values.put("year", info.get("date"));
        values.put("track", info.get("track"));
        values.put("duration", durationMs(info));
        values.put("date_modified", file.lastModified() / 1000);
        // a rescan updates the file's row in place, keeping its _id
        if (context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data=?", new String[]{path}) == 0) {
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        register(path, info);
    }

    static void register(String path, Map<String, String> info) {
        for (String source : new String[]{path, Uri.fromFile(new File(path)).toString()}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs(info)));
            if (info.containsKey("title")) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, info.get("title"));
            if (info.containsKey("artist")) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, info.get("artist"));
            if (info.containsKey("album")) ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, info.get("album"));
        }
    }

    static int durationMs(Map<String, String> info) {
        return (int) Math.round(Double.parseDouble(info.get("duration")) * 1000);
    }

    // The file behind a data source: a path, a file URI, this app's FileProvider URI or a media store URI.
    static String path(Context context, DataSource source) {
        String text;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            text = (String) field.get(source);
        } catch (Exception e) {
            return null;
        }
        if (text.startsWith(FILE_PROVIDER)) {
            return new File(Environment.getExternalStorageDirectory(), Uri.decode(text.substring(FILE_PROVIDER.length()))).getPath();
        }
        if (text.startsWith("content://media/")) {
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(text), new String[]{"_data"}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }
        return text.startsWith("file://") ? Uri.parse(text).getPath() : text;
    }

    /** The duration and tags of an audio file, null when ffprobe finds no audio. */
    public static Map<String, String> probe(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=title,artist,album,date,track", "-of", "default=nw=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            Map<String, String> info = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    int eq = line.indexOf('=');
                    if (eq > 0) info.put(line.substring(0, eq).replace("TAG:", "").toLowerCase(), line.substring(eq + 1));
                }
            }
            if (process.waitFor() != 0 || !info.containsKey("duration") || "N/A".equals(info.get("duration"))) return null;
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
