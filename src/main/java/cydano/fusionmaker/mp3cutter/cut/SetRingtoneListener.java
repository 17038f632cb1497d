/*
 * On confirmation, makes the chosen trimmed file the default ringtone. It writes a media store
 * entry for the file's path and passes that entry's URI to RingtoneManager.
 */
package cydano.fusionmaker.mp3cutter.cut;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import app.audio.util.MediaUtils;

import java.io.File;

import cydano.fusionmaker.mp3cutter.R;

public class SetRingtoneListener
   implements DialogInterface.OnClickListener
{
   private final ItemActionDialogListener parent;
   
   public SetRingtoneListener(ItemActionDialogListener parent)
   {
      this.parent = parent;
   }
   
   public void onClick(DialogInterface dialog, int which)
   {
	  
      // Without the write-settings permission, the method stops before touching the media store.
      if(!MediaUtils.requestWriteSettingsPermission(parent.itemListener.activity)) {
    	  
    	  return;
      }
      
      final File file = parent.itemListener.activity.audioFiles[parent.position];
      // If the file was removed since the scan, the dialog closes without changes.
      if (!file.exists())
      {
         dialog.dismiss();
         return;
      }
      ContentValues values = new ContentValues();
      values.put("_data", file.getAbsolutePath());
      // Every ringtone set this way gets the title "ring", and only the ringtone flag is true.
      values.put("title", "ring");
      values.put("mime_type", "audio/mp3");
      values.put("_size", Long.valueOf(file.length()));
      values.put("artist", parent.itemListener.activity.getString(R.string.app_name));
      values.put("is_ringtone", true);
      values.put("is_notification", false);
      values.put("is_alarm", false);
      values.put("is_music", false);
      Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
      // Deleting any row with the same path before the insert keeps a single entry per file.
      parent.itemListener.activity.getContentResolver().delete(contentUri, "_data=?", new String[] { file.getAbsolutePath() });
      Uri ringtoneUri = parent.itemListener.activity.getContentResolver().insert(contentUri, values);
      try
      {
         // A null URI from the insert or a failure here shows the failed toast instead.
         if (ringtoneUri == null) throw new IllegalStateException(file.getPath());
         // Sets the default for TYPE_RINGTONE only; notification and alarm sounds are not changed
         // here.
         RingtoneManager.setActualDefaultRingtoneUri(parent.itemListener.activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
         Toast.makeText(parent.itemListener.activity, String.format(parent.itemListener.activity.getResources().getString(R.string.ringtone_set), file.getName()), Toast.LENGTH_LONG).show();
      }
      catch (Throwable e) {
         Toast.makeText(parent.itemListener.activity, R.string.failed, Toast.LENGTH_LONG).show();
      }
   }
}
