/*
 * Dialog click handler that makes one MediaStore audio row the phone's default ringtone. It first
 * asks MediaUtils about write-settings permission. It then reads the row's path, title and MIME
 * type, marks the row as a ringtone only, sets it as the default ringtone URI, and toasts the
 * title. If the row is not found exactly once, nothing changes.
 */
package app.audio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import java.util.Locale;

import cydano.fusionmaker.mp3cutter.R;

public final class SetRingtoneListener implements DialogInterface.OnClickListener {
  public final Context context;
  /**
   * Unboxed when the URI is built, so a null id throws.
   */
  public final Long audioId;

  public SetRingtoneListener(Context context, Long id) {
    this.context = context;
    this.audioId = id;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // When this returns false the click does nothing further, and nothing here retries it.
    if (!MediaUtils.requestWriteSettingsPermission(context)) {
      return;
    }

    final ContentResolver resolver = context.getContentResolver();
    final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
    final String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE};
    // The numeric id is concatenated in, giving for example "_id=42".
    final String selection = MediaStore.Audio.Media._ID + "=" + audioId;
    //query the media store for the track
    final Cursor cursor = MediaUtils.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
    try {
      // Zero or several matching rows leave the ringtone and the database unchanged.
      if (cursor != null && cursor.getCount() == 1) {
        cursor.moveToFirst();
        //set the ringtone
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        values.put(MediaStore.MediaColumns.TITLE, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)));
        values.put(MediaStore.MediaColumns.MIME_TYPE, cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        // Only IS_RINGTONE is set to true; the notification, alarm and music flags are all
        // cleared.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        //update it in the database
        resolver.update(uri, values, null, null);
        // Writing the system ringtone setting needs the write-settings permission checked above.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

        final String message = String.format(Locale.getDefault(), context.getString(R.string.ringtone_set), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
    } finally {
      // The cursor is closed even when the update or the ringtone call throws.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
