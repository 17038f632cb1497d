/*
 * Shared static state for the app: one image-loader configuration, output folders, preference and
 * process keys, and plain mutable flags that any caller can read or set. It also has static
 * helpers for path checks, unit conversion, file-name decoding, MediaStore lookups, media scanning
 * and action bar tinting. writeTrackTags is the only heavy path. It reads the audio file named by
 * track.genre with jaudiotagger, writes either artwork or text fields, commits the file, and then
 * asks MediaUtils to rescan it. Every helper except scanMediaFile catches its own exceptions and
 * falls back to false, null or an empty string.
 */
package app.audio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.R;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.mp3.tools.AlbumArtUtil;
import app.mp3.tools.TrackInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.AndroidArtwork;

public class MediaSettings {
  /**
   * Built once in the static block: cached in memory but not on disk, decoded as RGB_565, scaled
   * with IN_SAMPLE_INT and reset before each load.
   */
  public static final DisplayImageOptions imageOptions;
  /**
   * Read once at class load; isAllowedPath tests paths against this prefix.
   */
  public static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
  public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  public static boolean interstitialShown;
  public static boolean isBusy;
  public static boolean inBackground;
  public static boolean isProcessing;
  // preference key to store sort choice
  public static String sortPrefKey = "sortprefv2";
  static {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(false)
        .considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
    Bitmap.Config config = Bitmap.Config.RGB_565;
    if(config == null) {
      throw new IllegalArgumentException("bitmapConfig can\'t be null");
    }
    else {
      builder.bitmapConfig(config);
      // A no-argument Handler binds to the Looper of the thread that first loads this class. That
      // thread must have a Looper, or the constructor throws and class initialization fails.
      builder.handler(new Handler());
      imageOptions = builder.build();

    }
  }
  /**
   * Only File objects are built here; the folders are not created.
   */
  public static File mergedDir = new File(Environment.getExternalStorageDirectory()+"/FusionMaker/Merged/");
  public static File trimmedDir = new File(Environment.getExternalStorageDirectory()+"/FusionMaker/Trimmed/");
  public static boolean cancelled = false;
  public static String defaultTitle = "untitled";
  public static String usedLabel = "used";
  public static String processTypeKey = "pt";
  public static String ffmpegName = "abffmpeg";
  public static String dmcName = "abdmc";
  public static String defaultBitrate = "320";
  public static int counter = 0;

  // Returns true if the path is under external storage, or, before KitKat,
  // if it is an existing writable file
  public static boolean isAllowedPath(String path) {
    if (path == null) {
      return false;
    }
    if (path.startsWith("file://")) {
      path = path.substring(7);
    }
    // check if path is valid
    if (!path.startsWith("/")) {
      return false;
    }
    // Check if path starts with legal path
        return (path.startsWith(sdcardPath)) ? true : Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
            && new File(path).exists() && new File(path).canWrite();
  }

  /**
   * applyDimension multiplies by the display density and the cast truncates. At density 1.5, 10 dp
   * gives 15 px and 3 dp gives 4.5, which becomes 4.
   */
  public static int dpToPx(Context context, final int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  /**
   * Null gives "". A name without "/" comes back unchanged and is not URL-decoded. Otherwise the
   * last segment is decoded, so "/music/My%20Song.mp3" gives "My Song.mp3", and a "+" also becomes
   * a space. A malformed "%" escape throws inside decode, and the outer catch turns that into "".
   */
  public static String decodeFileName(final String name) {
    String value = "";
    try {
      if (name != null) {
        value = name;
        if (name.contains("/")) {
          value = name.substring(name.lastIndexOf("/") + 1);
          try {
            value = URLDecoder.decode(value, "UTF-8");
          }
          catch(UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }
    }
    catch(Exception e) {
      e.printStackTrace();
      value = "";
    }
    return value;
  }

  /**
   * Reads the _data column from the first row. It returns null when the resolver gives no cursor,
   * there are no rows, or anything throws. The finally block closes the cursor on every path.
   */
  public static String getRealPathFromUri(Context ctx, Uri uri) {
    Cursor cursor = null;
    try {
      String[] proj = {MediaStore.Images.Media.DATA};
      cursor = ctx.getContentResolver().query(uri, proj, null, null, null);
      if (cursor == null) {
        return null;
      }
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      if (!cursor.moveToFirst()) {
        return null;
      }
      return cursor.getString(column_index);
    } catch (Exception e) {
      System.out.println("getRealPathFromURI error");
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  public static int getScreenHeight(WindowManager windowManager) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    return displayMetrics.heightPixels;
  }


  /**
   * Matches the lower-cased path against six suffixes, so "Song.MP3" matches ".mp3". A null path
   * throws inside the try and yields false.
   */
  public static boolean isAudioFile(String filePath) {
    String[] AUDIO_TYPES = { ".mp3", ".ogg", ".wav", ".aac",
        ".amr", ".m4a" };
    boolean flag = false;
    try {
      final String filepath = filePath.toLowerCase(Locale.getDefault());
      for (String AUDIO_TYPE : AUDIO_TYPES) {
        flag = filepath.endsWith(AUDIO_TYPE);
        if (flag) {
          break;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return flag;
  }
  /**
   * Null and any task not yet finished both give false.
   */
  public static boolean isTaskFinished(final AsyncTask task) {
    return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
  }

  public static void scanMediaFile(final Context context, final String path) {
    final Uri data = Uri.fromFile(new File(path));
    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
  }
  /**
   * The action mode bar only exists in the decor view while an action mode is shown; when it is
   * absent, nothing happens.
   */
  public static void tintActionBar(Activity context) {
    try {
      int abId = R.id.action_mode_bar;
      View actionBar = context.getWindow().getDecorView().findViewById(abId);
      if(actionBar != null) actionBar.setBackgroundColor(Color.parseColor("#1DA8D1"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * track.genre is the file path. In artwork mode (track.file set), only the picture is replaced.
   * Otherwise album, title and artist go to TITLE, ARTIST and ALBUM, and path, sampleRate and
   * bitrate go to LYRICS, YEAR and TRACK. The method returns true only if the commit and the scan
   * call finish without an exception.
   */
  public static boolean writeTrackTags(final Activity activity, final TrackInfo track) {
    AudioFile audioFile;
    if (track != null && track.genre != null && !"".equals(track.genre)) {
      File file = new File(track.genre);
      Tag tag = null;
      try {
        // On a read failure audioFile and tag stay null. The next tag call then throws, and the
        // outer catch returns false.
        audioFile = AudioFileIO.read(file);
      }
      catch(Exception e) {
        e.printStackTrace();
        audioFile = null;
      }
      try {
        if(audioFile != null) {
          // Files with no tag get the format's default tag, so the field writes below have a
          // target.
          if (audioFile.getTag() == null) {
            audioFile.setTag(audioFile.createDefaultTag());
          }
          tag = audioFile.getTag();
          // This option is global in jaudiotagger and stays set for all later reads and writes in
          // the process.
          TagOptionSingleton.getInstance().setAndroid(true);
        }
        if(track.file != null) {
          AndroidArtwork artwork = new AndroidArtwork();
          artwork.setFromFile(track.file);

          try {
            // Existing artwork is removed first so the new image replaces it rather than being
            // added beside it. A failure here is ignored.
            if(tag.getArtworkList() != null) {
              tag.deleteArtworkField();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          tag.setField(artwork);
        }
        else {
          tag.setField(FieldKey.TITLE, track.album);
          tag.setField(FieldKey.ARTIST, track.title);
          tag.setField(FieldKey.ALBUM, track.artist);
          if (track.path != null && track.path.length() > 0) {
            try {
              // A lyrics failure only shows a toast on the UI thread; the other fields are still
              // written and committed.
              tag.setField(FieldKey.LYRICS, track.path);
            }
            catch(Exception e) {
              e.printStackTrace();
              activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                  Toast.makeText(activity, activity.getString(cydano.fusionmaker.mp3cutter.R.string.lyricfail), Toast.LENGTH_LONG).show();
                }
              });
            }
          }
          // YEAR is written only for four-digit values, so 2015 is written while 999 and 10000 are
          // skipped.
          if (track.sampleRate > 999 && track.sampleRate < 10000) {
            tag.setField(FieldKey.YEAR, String.valueOf(track.sampleRate));
          }
          if (track.bitrate > 0) {
            tag.setField(FieldKey.TRACK, String.valueOf(track.bitrate));
          }
        }

        // The commit must happen before the rescan, or the scanner would read the old tags.
        audioFile.commit();
        // Only in artwork mode, and only when duration is zero or more, track.duration is passed
        // to AlbumArtUtil.deleteAlbumArt.
        if(track.file != null && track.duration > -1) {
          AlbumArtUtil.deleteAlbumArt(activity, track.duration);
        }
        MediaUtils.scanPath(activity, track.genre);
        return true;
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
